/*
 * Shows the detail panel for one goods item and lets the user run the item's single action from
 * it. setGoodsItemData stores the item and a type code (1, 2 or 3), and it must be called before
 * the view is entered, because onEnter calls detail(). detail() fetches the item's details by its
 * mark, parses the JSON into mCGoodsDetail with Gson, and calls updateView. updateView chooses one
 * of four layouts by status (-1, 1, 2 or 3). The action button calls building(), which sends the
 * action request, shows OperateSuccessLayer, fetches the details again, and sets the flag that
 * onLeave checks.
 */
package com.pelviro.bd.gourmet.layer;

import android.app.Activity;
import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.Target;
import com.google.gson.Gson;
import com.pelviro.bd.gourmet.manager.CUtils;
import com.pelviro.bd.gourmet.message.HandleManager;
import com.pelviro.bd.gourmet.model.CGoods;
import com.pelviro.bd.gourmet.model.CGoodsDetail;
import com.pelviro.bd.gourmet.network.HttpCallback;
import com.pelviro.bd.gourmet.network.HttpRequest;
import com.pelviro.bd.gourmet.view.CustomView;
import com.pelviro.bd.gourmet.view.StrokeTextView;
import com.pelviro.coll.app.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 详细信息
 */
public class GoodsDetailLayer extends CustomView {
    /**
     * Outer container whose top margin updateTop sets. Its layout params are cast to
     * RelativeLayout.LayoutParams, so its parent must be a RelativeLayout.
     */
    private LinearLayout mGoodsBox;
    /**
     * Inner container whose top margin updateTop sets. Its parent must be a LinearLayout for the
     * cast in updateTop to hold.
     */
    private LinearLayout mGoodsDetailBox;

    /**
     * Header row. Only the status -1 layout makes it VISIBLE. The other layouts set it INVISIBLE,
     * which hides it but still reserves its space.
     */
    private RelativeLayout mRlTop;
    private StrokeTextView mStTitle;
    /**
     * Each of the four layout methods sets the visibility of all six content boxes. This way
     * nothing left over from a previous status stays on screen.
     */
    private LinearLayout mGoodsUseBox;
    private LinearLayout mGoodsMaxLevelBox;
    private LinearLayout mGoodsNowBox;
    private LinearLayout mGoodsNextBox;
    private LinearLayout mGoodsStepBox;
    private LinearLayout mGoodsLevelBox;


    /**
     * Item passed in through setGoodsItemData. Its mark is the key for both the detail request and
     * the action request.
     */
    private CGoods mCGoods;
    /**
     * Replaced by each detail() response and read by every update method. It is null until the
     * first response arrives, and updateView returns early while it is null.
     */
    private CGoodsDetail mCGoodsDetail;
    /**
     * Type code 1, 2 or 3. It selects the button label set, and it also decides whether the
     * current stars and the explanation text are shown.
     */
    private int mType;
    /**
     * Set once building() runs and never cleared in this class. After that, every onLeave posts
     * the refresh message.
     */
    private boolean mNeedRefresh;

    /**
     * Cast to Activity for runOnUiThread, so the constructor must receive an Activity.
     */
    private Context mContext;

    /**
     * The CustomView superclass builds the view from the gourmet_model_detail layout. It passes
     * null as its second argument.
     */
    public GoodsDetailLayer(Context context) {
        super(context, null, R.layout.gourmet_model_detail);
        this.mContext = context;
    }

    @Override
    protected void initView(View view) {
        // The superclass runs first, then the lookups below cache every box the update methods
        // use. The title view is found by the title id from the androidx.loader R class.
        super.initView(view);
        mGoodsBox = (LinearLayout) view.findViewById(R.id.goods_box);
        mGoodsDetailBox = (LinearLayout) view.findViewById(R.id.goods_detail_box);

        mRlTop = (RelativeLayout) view.findViewById(R.id.dialog_top);
        mStTitle = (StrokeTextView) view.findViewById(androidx.loader.R.id.title);
        mGoodsUseBox = (LinearLayout) view.findViewById(R.id.materials_use_box);
        mGoodsMaxLevelBox = (LinearLayout) view.findViewById(R.id.materials_max_level_box);
        mGoodsNowBox = (LinearLayout) view.findViewById(R.id.goods_now_detail_box);
        mGoodsNextBox = (LinearLayout) view.findViewById(R.id.goods_next_detail_box);
        mGoodsStepBox = (LinearLayout) view.findViewById(R.id.goods_step_detail_box);
        mGoodsLevelBox = (LinearLayout) view.findViewById(R.id.goods_lv_detail_box);
    }

    @Override
    protected void onEnter() {
        // Details are fetched again each time the view is entered, so the panel reflects the
        // current server state rather than a cached one.
        super.onEnter();
        detail();
    }

    @Override
    protected void onLeave() {
        super.onLeave();
        // Message 64 is posted through HandleManager only if an action was triggered on this
        // instance.
        if (mNeedRefresh) {
            HandleManager.getInstance().postMessage(64);
        }
    }

    /**
     * 更新数值
     * @param v
     */
    private void updateUseBox(View v) {
        // Fills the cost area and the action button from mCGoodsDetail. All views are found inside
        // the box passed in.
        ImageView imgUseMaterialsImg = (ImageView) v.findViewById(R.id.materials_use_img);
        // Glide.with throws IllegalArgumentException when the activity is already destroyed.
        // Catching it leaves the image unset and lets the rest of the box still fill in.
        try {
            Glide.with(mContext).load(mCGoodsDetail.getUseMaterialsImg()).override(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL).into(imgUseMaterialsImg);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
        StrokeTextView tvUseMaterialsNum = (StrokeTextView) v.findViewById(R.id.materials_use_num);
        // Shows the owned amount over the required amount. For example, 3 owned and 5 needed gives
        // "3/5".
        tvUseMaterialsNum.setText(String.format("%d/%d", mCGoodsDetail.getHasMaterialsNum(), mCGoodsDetail.getUseMaterialsNum()));
        TextView tvUseMaterialsName = (TextView) v.findViewById(R.id.materials_use_name);
        tvUseMaterialsName.setText(String.format("%s", mCGoodsDetail.getUseMaterialsName()));

        ImageView imgUseMaterialsMoneyImg = (ImageView) v.findViewById(R.id.materials_use_money_img);
        StrokeTextView tvUseMaterialsMoneyNum = (StrokeTextView) v.findViewById(R.id.materials_use_money_num);
        // The coin check runs after the diamond check, so when both costs are positive the coin
        // icon and value win. When neither is positive, the money views keep whatever they showed
        // before.
        if (mCGoodsDetail.getUseDiamond() > 0) {
            imgUseMaterialsMoneyImg.setImageDrawable(getResources().getDrawable(R.drawable.gourmet_diamond));
            tvUseMaterialsMoneyNum.setText(String.format("%d", mCGoodsDetail.getUseDiamond()));
        }
        if (mCGoodsDetail.getUseCoin() > 0) {
            imgUseMaterialsMoneyImg.setImageDrawable(getResources().getDrawable(R.drawable.gourmet_coin));
            tvUseMaterialsMoneyNum.setText(CUtils.getCoinUnit(mCGoodsDetail.getUseCoin()));
        }
        StrokeTextView tvUseMaterialsBtnName = (StrokeTextView) v.findViewById(R.id.materials_use_btn_name);
        // A new listener is set on each refresh and replaces the old one. The action fires only
        // when CUtils.click(v) returns true.
        tvUseMaterialsBtnName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!CUtils.click(v)) {
                    return;
                }
                building();
            }
        });
        // Label table. Type 1 maps -1/1/2 to build, upgrade and rebuild. Type 2 maps them to
        // recruit, train and star up. Type 3 maps them to develop, upgrade and star up. Any other
        // status gives an empty label. A type outside 1 to 3 never calls setText, so the label
        // keeps its previous text.
        String text = "";
        if (mType == 1) {
            if (mCGoodsDetail.getStatus() == -1) {
                text = "建造";
            } else if (mCGoodsDetail.getStatus() == 1) {
                text = "升级";
            } else if (mCGoodsDetail.getStatus() == 2) {
                text = "重建";
            }
            tvUseMaterialsBtnName.setText(text);
        } else if (mType == 2) {
            if (mCGoodsDetail.getStatus() == -1) {
                text = "招聘";
            } else if (mCGoodsDetail.getStatus() == 1) {
                text = "培训";
            } else if (mCGoodsDetail.getStatus() == 2) {
                text = "升星";
            }
            tvUseMaterialsBtnName.setText(text);
        } else if (mType == 3) {
            if (mCGoodsDetail.getStatus() == -1) {
                text = "研制";
            } else if (mCGoodsDetail.getStatus() == 1) {
                text = "升级";
            } else if (mCGoodsDetail.getStatus() == 2) {
                text = "升星";
            }
            tvUseMaterialsBtnName.setText(text);
        }
        tvUseMaterialsBtnName.refreshText();

        ImageView imgUseMaterialsBtnNews = (ImageView) v.findViewById(R.id.materials_use_btn_news);
        // INVISIBLE keeps the badge's space, so the button layout does not shift when the badge
        // toggles with the remind flag.
        imgUseMaterialsBtnNews.setVisibility(mCGoodsDetail.getRemind() == 1 ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * 更新数值
     * @param v
     */
    private void updateNowBox(View v) {
        // Shows the item as it is now. Both the name and the stars start GONE and are then turned
        // on according to status and type.
        ImageView imgNowMaterialsImg = (ImageView) v.findViewById(R.id.goods_now_detail_img);
        StrokeTextView tvNowMaterialsName = (StrokeTextView) v.findViewById(R.id.goods_now_detail_name);
        tvNowMaterialsName.setText(mCGoodsDetail.getMaterialsName());
        LinearLayout llNowMaterialsStars = (LinearLayout) v.findViewById(R.id.goods_now_detail_stars);

        try {
            Glide.with(mContext).load(mCGoodsDetail.getImg()).override(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL).into(imgNowMaterialsImg);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }

        tvNowMaterialsName.setVisibility(View.GONE);
        llNowMaterialsStars.setVisibility(View.GONE);
        // The name shows for status 1 and above. It stays hidden for status -1, where the header
        // title carries the name instead.
        if (mCGoodsDetail.getStatus() >= 1) {
            tvNowMaterialsName.setVisibility(View.VISIBLE);
        }
        // Current stars are drawn only at status 2 and never for type 1. removeAllViews runs first
        // so repeated refreshes don't stack stars. For example, a star value of 3 adds three
        // equally weighted star images.
        if (mCGoodsDetail.getStatus() == 2 && mType != 1) {
            llNowMaterialsStars.setVisibility(View.VISIBLE);
            llNowMaterialsStars.removeAllViews();
            for (int i = 0; i < mCGoodsDetail.getStar(); i++) {
                ImageView iStar = new ImageView(mContext);
                iStar.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                LinearLayout.LayoutParams lstar = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                lstar.weight = 1;
                iStar.setLayoutParams(lstar);
                iStar.setImageDrawable(getResources().getDrawable(R.drawable.gourmet_star));
                llNowMaterialsStars.addView(iStar);
            }
        }
    }

    /**
     * 更新数值
     * @param v
     */
    private void updateStepBox(View v) {
        // Shows the next star stage. Its image and name come from the next-star fields of
        // mCGoodsDetail.
        ImageView imgStepMaterialsImg = (ImageView) v.findViewById(R.id.goods_step_detail_img);
        StrokeTextView tvStepMaterialsName = (StrokeTextView) v.findViewById(R.id.goods_step_detail_name);
        tvStepMaterialsName.setText(mCGoodsDetail.getNextStarName());
        LinearLayout llStepMaterialsStars = (LinearLayout) v.findViewById(R.id.goods_step_detail_stars);

        try {
            Glide.with(mContext).load(mCGoodsDetail.getNextStarImg()).override(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL).into(imgStepMaterialsImg);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }

        tvStepMaterialsName.setVisibility(View.GONE);
        llStepMaterialsStars.setVisibility(View.GONE);
        // Statuses 1 and 3 show only the name. Status 2 also redraws the next-star row, with one
        // image per next star after clearing the old ones.
        if (mCGoodsDetail.getStatus() == 1 || mCGoodsDetail.getStatus() == 3) {
            tvStepMaterialsName.setVisibility(View.VISIBLE);
        } else if (mCGoodsDetail.getStatus() == 2) {
            tvStepMaterialsName.setVisibility(View.VISIBLE);
            llStepMaterialsStars.setVisibility(View.VISIBLE);
            llStepMaterialsStars.removeAllViews();
            for (int i = 0; i < mCGoodsDetail.getNextStar(); i++) {
                ImageView iStar = new ImageView(mContext);
                iStar.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                LinearLayout.LayoutParams lstar = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                lstar.weight = 1;
                iStar.setLayoutParams(lstar);
                iStar.setImageDrawable(getResources().getDrawable(R.drawable.gourmet_star));
                llStepMaterialsStars.addView(iStar);
            }
        }
    }

    /**
     * 更新级别属性
     * @param v
     */
    private void updateLevelBox(View v) {
        // Fills the level box. The level is shown as "Lv." plus the number, for example "Lv.7".
        StrokeTextView tvLevel = (StrokeTextView) v.findViewById(R.id.goods_lv_detail);
        tvLevel.setText(String.format("Lv.%d", mCGoodsDetail.getLevel()));
        TextView tvLevelExplain = (TextView) v.findViewById(R.id.goods_lv_detail_explain);
        String explainText = mCGoodsDetail.getExplainText();
        // The explanation is always hidden for type 1. For other types it is shown only when the
        // text is non-null and non-empty.
        if (mType == 1) {
            tvLevelExplain.setVisibility(View.GONE);
        } else {
            if (explainText != null && explainText.length() > 0) {
                tvLevelExplain.setVisibility(View.VISIBLE);
                tvLevelExplain.setText(explainText);
            } else {
                tvLevelExplain.setVisibility(View.GONE);
            }
        }
        // Collects the positive attributes in a fixed order: guests, income, taste, cooking. nums
        // holds at most four values, one per attribute, and i tracks the next free slot.
        List<String> textList = new ArrayList<String>();
        int nums[] = new int[4];
        int i = 0;
        if (mCGoodsDetail.getClient() > 0) {
            textList.add("客人:");
            nums[i] = mCGoodsDetail.getClient();
            i++;
        }
        if (mCGoodsDetail.getIncome() > 0) {
            textList.add("收入:");
            nums[i] = mCGoodsDetail.getIncome();
            i++;
        }
        if (mCGoodsDetail.getDelicacy() > 0) {
            textList.add("美味:");
            nums[i] = mCGoodsDetail.getDelicacy();
            i++;
        }
        if (mCGoodsDetail.getCooking() > 0) {
            textList.add("厨艺:");
            nums[i] = mCGoodsDetail.getCooking();
        }
        // Only the first two collected attributes are displayed. For example, guests 0, income 50
        // and taste 20 puts income 50 in row one and taste 20 in row two.
        LinearLayout llLevelAttr1Box = (LinearLayout) v.findViewById(R.id.goods_lv_detail_attr1_box);
        // Both rows start GONE, so when no attribute is positive the level box shows no attribute
        // rows.
        llLevelAttr1Box.setVisibility(View.GONE);
        TextView tvLevelAttr1Name = (TextView) v.findViewById(R.id.goods_lv_detail_attr1_name);
        StrokeTextView tvLevelAttr1Text = (StrokeTextView) v.findViewById(R.id.goods_lv_detail_attr1_num);

        LinearLayout llLevelAttr2Box = (LinearLayout) v.findViewById(R.id.goods_lv_detail_attr2_box);
        llLevelAttr2Box.setVisibility(View.GONE);
        TextView tvLevelAttr2Name = (TextView) v.findViewById(R.id.goods_lv_detail_attr2_name);
        StrokeTextView tvLevelAttr2Text = (StrokeTextView) v.findViewById(R.id.goods_lv_detail_attr2_num);
        for (int index = 0; index < textList.size(); index++) {
            if (index == 0) {
                llLevelAttr1Box.setVisibility(View.VISIBLE);
                tvLevelAttr1Name.setText(textList.get(index));
                tvLevelAttr1Text.setText(String.format("%d", nums[index]));
            } else if (index == 1) {
                llLevelAttr2Box.setVisibility(View.VISIBLE);
                tvLevelAttr2Name.setText(textList.get(index));
                tvLevelAttr2Text.setText(String.format("%d", nums[index]));
            }
        }
        textList.clear();
    }


    /**
     * 更新建造UI
     */
    private void updateBuildingView() {
        ((Activity)mContext).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Runs on the UI thread because updateView is reached from the HTTP callback. This
                // is the status -1 layout: the cost box, the current item, and the header titled
                // with the item name.
                mGoodsUseBox.setVisibility(View.VISIBLE);
                updateUseBox(mGoodsUseBox);
                mGoodsNowBox.setVisibility(View.VISIBLE);
                updateNowBox(mGoodsNowBox);
                mGoodsMaxLevelBox.setVisibility(View.GONE);
                mGoodsNextBox.setVisibility(View.GONE);
                mGoodsStepBox.setVisibility(View.GONE);
                mGoodsLevelBox.setVisibility(View.GONE);
                mRlTop.setVisibility(View.VISIBLE);
                mStTitle.setText(mCGoodsDetail.getMaterialsName());
                // The visible header uses larger margins (12dp and 18dp) than the 5dp used by the
                // other layouts.
                updateTop(12, 18);
            }
        });
    }

    /**
     * 更新满级UI
     */
    private void updateMaxLevelView() {
        ((Activity)mContext).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Status 3 layout: the max-level box, the current item, and the level box, with no
                // cost box and therefore no action button.
                mGoodsMaxLevelBox.setVisibility(View.VISIBLE);
                mGoodsNowBox.setVisibility(View.VISIBLE);
                updateNowBox(mGoodsNowBox);
                mGoodsLevelBox.setVisibility(View.VISIBLE);
                updateLevelBox(mGoodsLevelBox);
                mGoodsUseBox.setVisibility(View.GONE);
                mGoodsNextBox.setVisibility(View.GONE);
                mGoodsStepBox.setVisibility(View.GONE);
                mRlTop.setVisibility(View.INVISIBLE);
                updateTop(5, 5);
            }
        });
    }

    /**
     * 更新升级界面UI
     */
    private void updateLevelUpView() {
        ((Activity)mContext).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Status 1 layout: the cost box, the current item, and the level box.
                mGoodsUseBox.setVisibility(View.VISIBLE);
                updateUseBox(mGoodsUseBox);
                mGoodsNowBox.setVisibility(View.VISIBLE);
                updateNowBox(mGoodsNowBox);
                mGoodsLevelBox.setVisibility(View.VISIBLE);
                updateLevelBox(mGoodsLevelBox);
                mGoodsMaxLevelBox.setVisibility(View.GONE);
                mGoodsNextBox.setVisibility(View.GONE);
                mGoodsStepBox.setVisibility(View.GONE);
                mRlTop.setVisibility(View.INVISIBLE);
                updateTop(5, 5);
            }
        });
    }

    /**
     * 更新星级UI
     */
    private void updateStepView() {
        ((Activity)mContext).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Status 2 layout: the cost box, the current item, and the next and step boxes
                // showing the next star stage.
                mGoodsUseBox.setVisibility(View.VISIBLE);
                updateUseBox(mGoodsUseBox);
                mGoodsNowBox.setVisibility(View.VISIBLE);
                updateNowBox(mGoodsNowBox);
                mGoodsNextBox.setVisibility(View.VISIBLE);
                mGoodsStepBox.setVisibility(View.VISIBLE);
                updateStepBox(mGoodsStepBox);
                mGoodsLevelBox.setVisibility(View.GONE);
                mGoodsMaxLevelBox.setVisibility(View.GONE);
                mRlTop.setVisibility(View.INVISIBLE);
                updateTop(5, 5);
            }
        });
    }

    /**
     * 更新UI上边距
     */
    private void updateTop(int top, int bottom) {
        // Converts dp values to pixels using the display density, then truncates with the int
        // cast. For example, 12dp at density 2.0 becomes a 24px top margin.
        RelativeLayout.LayoutParams lineParams = (RelativeLayout.LayoutParams) mGoodsBox.getLayoutParams();
        lineParams.topMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, top, getResources().getDisplayMetrics());
        mGoodsBox.setLayoutParams(lineParams);

        // The second value sets the inner box's top margin, not a bottom margin, despite the
        // parameter name.
        LinearLayout.LayoutParams lineParams1 = (LinearLayout.LayoutParams) mGoodsDetailBox.getLayoutParams();
        lineParams1.topMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, bottom, getResources().getDisplayMetrics());
        mGoodsDetailBox.setLayoutParams(lineParams1);
    }

    /**
     * 更新界面
     */
    private void updateView() {
        // Skips any update while no details have arrived yet or no context is held.
        if (mCGoodsDetail == null || mContext == null) {
            return;
        }
        // Statuses outside -1, 1, 2 and 3 fall through to default and leave the current layout
        // unchanged.
        switch (mCGoodsDetail.getStatus()) {
            case -1: // 建造
                updateBuildingView();
                break;
            case 1: // 升级
                updateLevelUpView();
                break;
            case 2: // 升星
                updateStepView();
                break;
            case 3: // 满级
                updateMaxLevelView();
                break;
            default:
                break;
        }

    }

    /**
     * Only stores the values. The fetch happens in onEnter, so calling this after the view is
     * entered does not refresh it.
     */
    public void setGoodsItemData(CGoods mCGoods, int mType) {
        this.mCGoods = mCGoods;
        this.mType = mType;
    }

    /**
     * 详情
     */
    private void detail() {
        // Does nothing when no item has been set. Responses that are not a JSONObject are ignored
        // and leave mCGoodsDetail unchanged.
        if (mCGoods != null) {
            HttpRequest.getInstance().roomInfoDetail(mCGoods.getMark(), new HttpCallback.HttpClientListener() {
                @Override
                public void onCallback(Object response) {
                    if (response instanceof JSONObject) {
                        JSONObject json = (JSONObject) response;
                        Gson gson = new Gson();
                        // Gson maps the JSON fields onto CGoodsDetail, and updateView then
                        // switches to the UI thread itself.
                        mCGoodsDetail = gson.fromJson(json.toString(), CGoodsDetail.class);
                        updateView();
                    }
                }
            });
        }
    }

    /**
     * 建造
     */
    private void building() {
        // The flag is set before the null check, so onLeave posts its message even when no request
        // was sent.
        mNeedRefresh = true;
        if (mCGoods != null) {
            HttpRequest.getInstance().building(mCGoods.getMark(), new HttpCallback.HttpClientListener() {
                @Override
                public void onCallback(Object response) {

                    // The status is read from the details loaded before this action, so the sound
                    // and the success layer reflect the state that was acted on. For example,
                    // status 1 plays the lvup sound, while -1 or 2 plays starup.
                    final int status = mCGoodsDetail.getStatus();

                    if (status == 1) {
                        CUtils.playSound("/sound_food/lvup");
                    } else if (status == -1 || status == 2) {
                        CUtils.playSound("/sound_food/starup");
                    }

                    // Only a JSONObject response opens the success layer. The detail() call after
                    // this block runs whatever the response was, so the panel refetches in either
                    // case.
                    if (response instanceof JSONObject) {
                        JSONObject json = (JSONObject) response;
                        ((Activity)mContext).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Gson gson = new Gson();
                                CGoodsDetail detail = gson.fromJson(json.toString(), CGoodsDetail.class);
                                updateView();

                                // A new success layer is created only when CUtils.isStayView
                                // reports none with this tag. The tag is set so that later checks
                                // can find this layer.
                                if (!CUtils.isStayView(mContext, "OperateSuccessLayer")) {
                                    OperateSuccessLayer operate = new OperateSuccessLayer(mContext);
                                    operate.setTag("OperateSuccessLayer");
                                    operate.setGoodsItemData(status, mType, detail);
                                    operate.show();
                                }
                            }
                        });
                    }
                    // 再次请求一次刷新UI
                    detail();
                }
            });
        }
    }
}
