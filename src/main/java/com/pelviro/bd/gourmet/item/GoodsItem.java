/*
 * Clickable compound view for one CGoods entry in a list. setGoodsItemData stores the item and a
 * type, then fills the image, name, level, new marker, lost overlay and empty tip on the UI
 * thread. A tap later opens a GoodsDetailLayer with that same item and type. Taps before any data
 * is set do nothing.
 */
package com.pelviro.bd.gourmet.item;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.Target;
import com.pelviro.bd.gourmet.layer.GoodsDetailLayer;
import com.pelviro.bd.gourmet.manager.CUtils;
import com.pelviro.bd.gourmet.model.CGoods;
import com.pelviro.bd.gourmet.view.StrokeTextView;
import com.pelviro.coll.app.R;

public class GoodsItem extends RelativeLayout implements View.OnClickListener {

    private Context mContext;
    private CGoods mCGoods;
    /**
     * Passed through unchanged to GoodsDetailLayer on click.
     */
    private int mType;

    private StrokeTextView mStLevel;
    private ImageView mIvNews;
    private ImageView mIvImg;
    private TextView mTvName;
    private View mVLose;
    private StrokeTextView mStNone;

    public GoodsItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
        this.mContext = context;
    }

    private void init(Context context, AttributeSet attrs) {
        View v = LayoutInflater.from(context).inflate(R.layout.gourmet_model_list_item, this);
        mStLevel = v.findViewById(R.id.goods_lv);
        mIvNews = v.findViewById(R.id.goods_news);
        mIvImg = v.findViewById(R.id.goods_img);
        mTvName = v.findViewById(R.id.goods_name);
        mVLose = v.findViewById(R.id.goods_lose);
        mStNone = v.findViewById(R.id.goods_none);
        // inflate with a root returns that root, so v is this view and the listener covers the
        // whole item.
        v.setOnClickListener(this);
    }

    public void setGoodsItemData(CGoods item, int type) {
        mCGoods = item;
        mType = type;
        // mContext is cast to Activity, so the view must be created with an Activity context;
        // posting through runOnUiThread lets callers invoke this from a non-UI thread.
        if (mContext != null) {
            ((Activity) mContext).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        Glide.with(mContext).load(mCGoods.getImg()).override(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL).into(mIvImg);
                    } catch (IllegalArgumentException e) {
                        e.printStackTrace();
                    }
                    mTvName.setText(mCGoods.getMaterialsName());
                    mStLevel.setText(Integer.toString(mCGoods.getLevel()));
                    // A remind value of 0 hides the new marker; any other value shows it.
                    mIvNews.setVisibility(mCGoods.getRemind() == 0 ? INVISIBLE : VISIBLE);
                    // Status -1 swaps the level label for the lost overlay; every other status
                    // shows the level.
                    if (mCGoods.getStatus() == -1) {
                        mStLevel.setVisibility(INVISIBLE);
                        mVLose.setVisibility(VISIBLE);
                    } else {
                        mStLevel.setVisibility(VISIBLE);
                        mVLose.setVisibility(INVISIBLE);
                    }
                    // A null tip leaves the text from earlier calls in place.
                    if (mCGoods.getNoneTips() != null) {
                        mStNone.setText(mCGoods.getNoneTips());
                    }
                }
            });
        }
    }

    @Override
    public void onClick(View v) {
        // CUtils.click gates the tap; when it returns false the click is ignored.
        if (!CUtils.click(null)) {
            return;
        }
        if (mCGoods != null&& mContext != null) {
            // The tag set below is the same string checked here, so the two must stay equal for
            // this check to find an open detail layer.
            if (CUtils.isStayView(mContext, "GoodsDetailLayer")) {
                return;
            }
            GoodsDetailLayer dialog = new GoodsDetailLayer(mContext);
            dialog.setTag("GoodsDetailLayer");
            dialog.setGoodsItemData(mCGoods, mType);
            dialog.show();
        }
    }

}
