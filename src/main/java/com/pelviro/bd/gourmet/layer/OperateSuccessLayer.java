/*
 * Shows a success dialog after an operation, filled from values the caller stores first with
 * setGoodsItemData or setStatus. show() calls updateView before displaying the layer, and
 * updateView posts its work through runOnUiThread. The status picks which one of the building,
 * level or step sections is visible and fills it from the stored CGoodsDetail; status 99 instead
 * shows the match section and hides the confirm button. The type picks the title wording for
 * statuses -1 and 2, and whether the step section shows a name or a row of stars.
 */
package com.pelviro.bd.gourmet.layer;

import static com.bumptech.glide.request.target.Target.SIZE_ORIGINAL;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.pelviro.bd.gourmet.manager.CUtils;
import com.pelviro.bd.gourmet.model.CGoodsDetail;
import com.pelviro.bd.gourmet.view.CustomView;
import com.pelviro.bd.gourmet.view.StrokeTextView;
import com.pelviro.coll.app.R;

import java.util.ArrayList;
import java.util.List;

public class OperateSuccessLayer extends CustomView {

    private Context mContext;

    /**
     * Branch selector for updateView: -1, 1, 2 and 99 each have a case, and any other value leaves
     * the title and sections as they were.
     */
    private int mStatus;
    /**
     * For status -1, the values 1, 2 and 3 each pick a title, and any other value leaves the title
     * empty; for status 2 only 1 versus anything else matters.
     */
    private int mType;
    /**
     * Read without a null check by updateBuilding, updateStep and updateLevelUp, so it must be set
     * before show() whenever the status is -1, 1 or 2.
     */
    private CGoodsDetail mCGoodsDetail;

    private StrokeTextView mTitle;
    private LinearLayout mBuildingBox;
    private LinearLayout mStepBox;
    private LinearLayout mLevelBox;
    private LinearLayout mMatchBox;

    private View mBtnConfirm;

    public OperateSuccessLayer(Context context) {
        super(context, null, R.layout.gourmet_model_successful);

        mContext = context;
    }


    @Override
    protected void initView(View view) {
        super.initView(view);

        mTitle = view.findViewById(R.id.title);

        mBuildingBox = view.findViewById(R.id.building_box);
        mStepBox = view.findViewById(R.id.step_box);
        mLevelBox = view.findViewById(R.id.level_box);
        mMatchBox = view.findViewById(R.id.match_box);

        mBtnConfirm = view.findViewById(R.id.btn_confirm);
        // Hidden until updateView picks a status; cases -1, 1 and 2 show it, while case 99 keeps
        // it hidden.
        mBtnConfirm.setVisibility(GONE);
        mBtnConfirm.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // CUtils.click gates the tap; when it returns false the click is ignored and the
                // layer stays open.
                if (!CUtils.click(view)) {
                    return;
                }
                dismiss();
            }
        });
    }

    @Override
    protected void onEnter() {
        super.onEnter();
    }

    @Override
    protected void onLeave() {
        super.onLeave();
    }

    @Override
    public void show() {
        // Activity.runOnUiThread runs at once when called on the UI thread, so in that case the
        // content is set before super.show() displays the layer.
        updateView();

        super.show();
    }

    /**
     * Fills the status -1 section with the material name and the goods image.
     */
    private void updateBuilding(View view) {
        StrokeTextView name = view.findViewById(R.id.building_box_name);
        name.setText(mCGoodsDetail.getMaterialsName());
        ImageView img = view.findViewById(R.id.building_box_img);
        try {
            // SIZE_ORIGINAL makes Glide load the image at its source pixel size rather than the
            // ImageView's size; an IllegalArgumentException from Glide is printed and the text
            // already set stays.
            Glide.with(mContext).load(mCGoodsDetail.getImg()).override(SIZE_ORIGINAL, SIZE_ORIGINAL).into(img);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
    }

    private void updateStep(View view) {
        ImageView img = view.findViewById(R.id.step_box_img);
        try {
            Glide.with(mContext).load(mCGoodsDetail.getImg()).override(SIZE_ORIGINAL, SIZE_ORIGINAL).into(img);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
        LinearLayout stars = view.findViewById(R.id.step_box_stars);
        // Both the star row and the name start hidden, then exactly one is made visible according
        // to the type.
        stars.setVisibility(GONE);

        StrokeTextView name = view.findViewById(R.id.step_box_name);
        name.setVisibility(GONE);
        if (mType == 1) {
            name.setVisibility(VISIBLE);
            // A null material name leaves the name view's existing text in place.
            if (mCGoodsDetail.getMaterialsName() != null) {
                name.setText(mCGoodsDetail.getMaterialsName());
            }
        } else {
            stars.setVisibility(VISIBLE);
            // Adds one star image per point of the star value, e.g. a star value of 3 adds three
            // images; zero or a negative value adds none.
            int max = mCGoodsDetail.getStar();

            for (int i = 0; i < max; i++) {
                ImageView imageView = new ImageView(mContext);
                imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                imageView.setLayoutParams(params);
                imageView.setImageDrawable(getResources().getDrawable(R.drawable.gourmet_star));
                stars.addView(imageView);
            }
        }
    }


    /**
     * Collects the positive stats in fixed order (client, income, delicacy, cooking) and shows
     * only the first two. For example, client 0, income 50 and delicacy 8 put "收入:" 50 in row one
     * and "美味:" 8 in row two. values has four slots, one per check, so index never passes 3.
     */
    private void updateLevelUp(View view) {
        List<String> attrs = new ArrayList<>();
        int[] values = new int[4];
        int index = 0;
        int client = mCGoodsDetail.getClient();
        if (client > 0) {
            attrs.add("客人:");
            values[index++] = client;
        }

        int income = mCGoodsDetail.getIncome();
        if (income > 0) {
            attrs.add("收入:");
            values[index++] = income;
        }

        int delicacy = mCGoodsDetail.getDelicacy();
        if (delicacy > 0) {
            attrs.add("美味:");
            values[index++] = delicacy;
        }

        int cooking = mCGoodsDetail.getCooking();
        if (cooking > 0) {
            attrs.add("厨艺:");
            values[index++] = cooking;
        }

        LinearLayout attrBox1 = view.findViewById(R.id.level_attr1_box);
        // Both rows start hidden so that when no stat is positive, the level section shows no
        // attribute rows.
        attrBox1.setVisibility(GONE);
        TextView attrName1 = view.findViewById(R.id.level_attr1_box_name);
        StrokeTextView attrNum1 = view.findViewById(R.id.level_attr1_box_num);

        LinearLayout attrBox2 = view.findViewById(R.id.level_attr2_box);
        attrBox2.setVisibility(GONE);
        TextView attrName2 = view.findViewById(R.id.level_attr2_box_name);
        StrokeTextView attrNum2 = view.findViewById(R.id.level_attr2_box_num);

        // Indices above 1 match neither branch, so a third or fourth stat is collected but not
        // shown.
        for (int i = 0; i < attrs.size(); i++) {
            if (i == 0) {
                attrBox1.setVisibility(VISIBLE);
                attrName1.setText(attrs.get(i));
                attrNum1.setText(String.format("%d", values[i]));
            } else if (i == 1) {
                attrBox2.setVisibility(VISIBLE);
                attrName2.setText(attrs.get(i));
                attrNum2.setText(String.format("%d", values[i]));
            }
        }
        attrs.clear();
    }

    private void updateView() {
        // mContext is cast to Activity, so the layer must be built with an Activity context.
        if (mContext != null) {
            ((Activity) mContext).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    String title = "";
                    switch (mStatus) {
                        case -1:
                            if (mType == 1) {
                                title = "建造成功";
                            } else if (mType == 2) {
                                title = "招聘成功";
                            } else if (mType == 3) {
                                title = "研制成功";
                            }
                            mTitle.setText(title);

                            mBuildingBox.setVisibility(VISIBLE);
                            mLevelBox.setVisibility(GONE);
                            mStepBox.setVisibility(GONE);
                            mBtnConfirm.setVisibility(VISIBLE);
                            updateBuilding(mBuildingBox);
                            break;
                        case 1:
                            title = "升级成功";
                            mTitle.setText(title);

                            mBuildingBox.setVisibility(GONE);
                            mLevelBox.setVisibility(VISIBLE);
                            mStepBox.setVisibility(GONE);
                            mBtnConfirm.setVisibility(VISIBLE);
                            updateLevelUp(mLevelBox);
                            break;
                        case 2:
                            // Type 1 gets the rebuild title, and every other type gets the star-up
                            // title.
                            String type = mType == 1 ? "重建成功" : "升星成功";
                            mTitle.setText(type);

                            mBuildingBox.setVisibility(GONE);
                            mLevelBox.setVisibility(GONE);
                            mStepBox.setVisibility(VISIBLE);
                            mBtnConfirm.setVisibility(VISIBLE);
                            updateStep(mStepBox);
                            break;
                        case 99:
                            mTitle.setText("挑战成功");

                            // Case 99 changes only the title, the match box and the button, so the
                            // other sections keep whatever visibility they had.
                            mMatchBox.setVisibility(VISIBLE);
                            mBtnConfirm.setVisibility(GONE);
                            break;
                    }
                }
            });
        }
    }

    /**
     * Stores the references as given; call this before show(), because show() reads them.
     */
    public void setGoodsItemData(int status, int type, CGoodsDetail data) {
        mStatus = status;
        mType = type;
        mCGoodsDetail = data;
    }

    /**
     * Changes only the status; the type and goods detail from the last setGoodsItemData stay.
     */
    public void setStatus(int status) {
        mStatus = status;
    }
}
