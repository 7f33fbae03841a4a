/*
 * A medal row with two styles. Style 1 shows a row of stars, lit or greyed to the medal's
 * progress, and a "current" marker. Style 2 shows two reward images with counts, marks them
 * claimable or claimed from the award status, and on tap claims a status-1 reward over HTTP. A
 * successful claim sets the status to 2, posts message 153, switches the boxes to claimed on the
 * UI thread and may open an AwardLayer listing the goods. The medal image is loaded for any style.
 */
package com.pelviro.bd.gourmet.item;

import android.app.Activity;
import android.content.Context;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.Target;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.pelviro.bd.gourmet.layer.AwardLayer;
import com.pelviro.bd.gourmet.manager.CUtils;
import com.pelviro.bd.gourmet.message.HandleManager;
import com.pelviro.bd.gourmet.model.CAwardGoods;
import com.pelviro.bd.gourmet.model.CMedal;
import com.pelviro.bd.gourmet.network.HttpCallback;
import com.pelviro.bd.gourmet.network.HttpRequest;
import com.pelviro.bd.gourmet.view.StrokeTextView;
import com.pelviro.coll.app.R;

import java.util.List;

import org.json.JSONArray;

public class TitleItem extends RelativeLayout {
    private ImageView mImg,mRewardImg1,mRewardImg2;
    private LinearLayout mStarBox,mRewardBox,
            mRewardGetBox1,mRewardGetBox2,
            mRewardAllowGetBox1, mRewardAllowGetBox2;
    private StrokeTextView mRewardNum1,mRewardNum2;
    private View mTitleNow,mTitleTip;
    private CMedal mCMedal;
    private Context mContext;
    /**
     * Holds the goods parsed from the last successful claim response; they are passed to the
     * AwardLayer.
     */
    List<CAwardGoods> mAwardGoods;

    public TitleItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
        // Assigned after init, which uses the parameter. Star creation, Glide loads and the claim
        // callback read mContext, and the callback casts it to Activity.
        mContext=context;
    }

    private void init(Context context, AttributeSet attrs){
        View v = LayoutInflater.from(context).inflate(R.layout.gourmet_model_match_title_item,this);
        mImg = v.findViewById(R.id.title_img);
        mTitleNow = v.findViewById(R.id.title_now);
        mTitleTip = v.findViewById(R.id.title_tip);
        mRewardBox = v.findViewById(R.id.title_reward);
        mStarBox = v.findViewById(R.id.title_star_box);
        mRewardImg1 = v.findViewById(R.id.reward1_img);
        mRewardImg2 = v.findViewById(R.id.reward2_img);

        mRewardNum1 = v.findViewById(R.id.reward1_num);
        mRewardNum2 = v.findViewById(R.id.reward2_num);
        mRewardGetBox1 = v.findViewById(R.id.reward1_box_get);
        mRewardGetBox2 = v.findViewById(R.id.reward2_box_get);
        mRewardAllowGetBox1 = v.findViewById(R.id.reward1_box_need_get);
        mRewardAllowGetBox2 = v.findViewById(R.id.reward2_box_need_get);
    }


    /**
     * style 1 builds the star row and uses isNow; style 2 builds the reward boxes and click
     * handling. Any other style only loads the medal image and leaves the rest of the layout as it
     * was.
     */
    public void setMedalItem(CMedal CMedal,int style,Boolean isNow){
        mCMedal=CMedal;
        switch (style){
            case 1:
                mRewardBox.setVisibility(GONE);
                mTitleNow.setVisibility(isNow?VISIBLE:INVISIBLE);
                mStarBox.setVisibility(VISIBLE);
                mTitleTip.setVisibility(GONE);
                // Stars are created once per tag ("star1", "star2", ...) and reused on later
                // calls. Stars beyond the current count, left from an earlier larger medal, are
                // hidden.
                for (int i = 1; i <=mCMedal.getStarNum() ; i++) {
                    ImageView ImgStar;
                    String tag="star"+i;
                    View view=mStarBox.findViewWithTag(tag);
                    if(view==null){
                        ImgStar=new ImageView(mContext);
                        ImgStar.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                        ImgStar.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT));
                        ImgStar.setImageResource(R.drawable.gourmet_star);
                        ImgStar.setAdjustViewBounds(true);
                        ImgStar.setTag(tag);
                        mStarBox.addView(ImgStar);
                    }else
                        ImgStar=(ImageView)view;
                    //灰阶
                    ColorMatrix cm = new ColorMatrix();
                    cm.setSaturation(0);
                    ColorMatrixColorFilter cmcf = new ColorMatrixColorFilter(cm);
                    // Example: 5 stars with 3 lit leave stars 1 to 3 in colour and grey out stars
                    // 4 and 5.
                    ImgStar.setColorFilter(i<=mCMedal.getLightStarNum()?null:cmcf);
                    ImgStar.setVisibility(VISIBLE);
                }
                // Example: a row first drawn with 5 stars and now with 3 hides star4 and star5,
                // then stops at star6, which was never created.
                for (int i = mCMedal.getStarNum()+1; mStarBox.findViewWithTag("star"+i)!=null; i++) {
                    mStarBox.findViewWithTag("star"+i).setVisibility(GONE);
                }
                break;
        }

        try {
            Glide.with(mContext)
                    .load(mCMedal.getImg())
                    .override(Target.SIZE_ORIGINAL,Target.SIZE_ORIGINAL)
                    .into(mImg);
        }catch (IllegalArgumentException ex){
            ex.printStackTrace();
        }

        if(style==2){
            // Status 2 shows the claimed boxes and status 1 the claimable ones. Any other status
            // hides all four.
            mRewardGetBox1.setVisibility(mCMedal.getAwardStatus()==2?VISIBLE:INVISIBLE);
            mRewardGetBox2.setVisibility(mCMedal.getAwardStatus()==2?VISIBLE:INVISIBLE);
            mRewardAllowGetBox1.setVisibility(mCMedal.getAwardStatus()==1?VISIBLE:INVISIBLE);
            mRewardAllowGetBox2.setVisibility(mCMedal.getAwardStatus()==1?VISIBLE:INVISIBLE);
            mTitleNow.setVisibility(INVISIBLE);
            mStarBox.setVisibility(GONE);
            mTitleTip.setVisibility(VISIBLE);

            try {
                Glide.with(mContext)
                        .load(mCMedal.getAward1Img())
                        .override(Target.SIZE_ORIGINAL,Target.SIZE_ORIGINAL)
                        .into(mRewardImg1);
            }catch (IllegalArgumentException ex){
                ex.printStackTrace();
            }
            try {
                Glide.with(mContext)
                        .load(mCMedal.getAward2Img())
                        .override(Target.SIZE_ORIGINAL,Target.SIZE_ORIGINAL)
                        .into(mRewardImg2);
            }catch (IllegalArgumentException ex){
                ex.printStackTrace();
            }



            // Example: award counts 5 and 3 display as "5" and "x3".
            mRewardNum1.setText(String.format("%d", mCMedal.getAward1Num()));
            mRewardNum2.setText(String.format("x%d", mCMedal.getAward2Num()));

            // Set on the whole item, so a later call replaces the listener. It reads mCMedal at
            // tap time, so it uses whichever medal was set last.
            setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(!CUtils.click(v)){
                        return;
                    }

                    // Only a claimable medal sends the request; taps on claimed or unclaimable
                    // medals just pass the click check and stop.
                    if(mCMedal.getAwardStatus()==1){
                        HttpRequest.getInstance().playerMedalTakeAward(mCMedal.getId(), new HttpCallback.HttpClientListener() {
                            @Override
                            public void onCallback(Object o) {
                                // Only a JSONArray result is handled; any other result leaves the
                                // status and boxes unchanged.
                                if(o instanceof JSONArray){
                                    Gson gson= new Gson();
                                    JSONArray jo = (JSONArray)o;
                                    mAwardGoods = gson.fromJson(jo.toString(), new TypeToken<List<CAwardGoods>>() {}.getType());
                                    // The local status becomes 2 right away, so a further tap
                                    // sends no second request.
                                    mCMedal.setAwardStatus(2);
                                    HandleManager.getInstance().postMessage(153);

                                    // runOnUiThread moves the view changes onto the UI thread,
                                    // whichever thread delivers the callback. A finishing Activity
                                    // skips them, but the status change above has already been
                                    // made.
                                    if(mContext!=null && !( (Activity)(mContext)).isFinishing()){
                                        ((Activity)mContext).runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                mRewardGetBox1.setVisibility(VISIBLE);
                                                mRewardGetBox2.setVisibility(VISIBLE);
                                                mRewardAllowGetBox1.setVisibility(INVISIBLE);
                                                mRewardAllowGetBox2.setVisibility(INVISIBLE);

                                                // The reward popup opens only when CUtils.isStayView
                                                // returns false for "AwardLayer" and the parsed list
                                                // is not null.
                                                if(!CUtils.isStayView(mContext,"AwardLayer") && mAwardGoods!=null){
                                                    AwardLayer awardLayer=new AwardLayer.Builder(mContext).create();
                                                    awardLayer.setGoodList(mAwardGoods);
                                                    awardLayer.show();
                                                }
                                            }
                                        });
                                    }

                                }
                            }
                        });
                    }
                }
            });

        }
    }

    private void updateStatusView(){

    }

}
