/*
 * Main-screen overlay: a RelativeLayout that inflates its own layout and binds the icons,
 * counters, reminder dots and marquee. It routes taps to the shop, to dialogs, to activities or to
 * HandleManager messages. Callers use the public update methods to refresh coins, VIP tint,
 * reminders, room coins and marquee text, and most of these post their view changes to the UI
 * thread through the hosting Activity. updateBuilding fetches a building image URL into mUrl,
 * which showBuildGuide reuses later. The context must be a GourmetActivity, because onClick casts
 * to it and the other methods cast to Activity.
 */
package com.pelviro.bd.gourmet.layer;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.Target;
import com.pelviro.bd.gourmet.GourmetActivity;
import com.pelviro.bd.gourmet.TakeOutActivity;
import com.pelviro.bd.gourmet.TourActivity;
import com.pelviro.bd.gourmet.UserCenterActivity;
import com.pelviro.bd.gourmet.manager.CUtils;
import com.pelviro.bd.gourmet.manager.UserInfo;
import com.pelviro.bd.gourmet.message.HandleManager;
import com.pelviro.bd.gourmet.model.CHot;
import com.pelviro.bd.gourmet.model.User;
import com.pelviro.bd.gourmet.network.HttpCallback;
import com.pelviro.bd.gourmet.network.HttpRequest;
import com.pelviro.bd.gourmet.view.MarqueeBox;
import com.pelviro.bd.gourmet.view.StrokeTextView;
import com.pelviro.coll.app.MainHostApplication;
import com.pelviro.coll.app.R;

import java.util.List;

import me.grantland.widget.AutofitTextView;

public class MyLayer extends RelativeLayout implements View.OnClickListener {

    /**
     * The root returned by inflating into this layout, which is this view itself.
     */
    private View mView;
    /**
     * Reminder dots, toggled by updateHotNews.
     */
    private View mMsgNews;
    private View mBoxNews;
    private View mMasterNews;
    private View mTaskNews;

    /**
     * Room coin badge, visible only while updateCoin receives a positive amount.
     */
    private View mRoomCoin;
    private StrokeTextView mRoomCoinText;

    private ImageView mImgSetting;
    private ImageView mImgMsg;
    private ImageView mImgBox;
    private ImageView mImgTakeOut;
    private ImageView mImgVip;

    private AutofitTextView mTextCoin;
    private AutofitTextView mTextDiamond;

    private ImageView mImgBuilding;
    /**
     * Building image URL from the last String response of updateBuilding; showBuildGuide also uses
     * it.
     */
    private String mUrl;
    private Context mContext;
    MarqueeBox mMarqueeBox;
    TextView mMarqueeText;

    public MyLayer(Context context, AttributeSet attrs) {
        super(context, attrs);

        // init needs only the constructor's context, but initRemoteImg reads mContext, so the
        // assignment must come between the two calls.
        init(context);

        mContext = context;

        initRemoteImg();
    }

    private void init(Context context) {
        mView = LayoutInflater.from(context).inflate(R.layout.gourmet_main_my, this);
        // A no-op listener makes the root clickable, so taps on empty areas are consumed by this
        // layer instead of passing to views behind it.
        mView.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
            }

        });

        mImgSetting = (ImageView) mView.findViewById(R.id.main_setting);
        mImgSetting.setOnClickListener(this);

        // The diamond, VIP, master, task and friend areas share one local variable, because only
        // their click listener is needed.
        View layout = mView.findViewById(R.id.main_diamond);
        layout.setOnClickListener(this);

        layout = mView.findViewById(R.id.main_vip_lg);
        layout.setOnClickListener(this);

        mImgMsg = (ImageView) mView.findViewById(R.id.main_msg);
        mImgMsg.setOnClickListener(this);

        mImgBox = (ImageView) mView.findViewById(R.id.main_box);
        mImgBox.setOnClickListener(this);

        layout = mView.findViewById(R.id.main_master);
        layout.setOnClickListener(this);

        layout = mView.findViewById(R.id.main_task);
        layout.setOnClickListener(this);

        layout = mView.findViewById(R.id.main_friend_lg);
        layout.setOnClickListener(this);

        mImgTakeOut = (ImageView) mView.findViewById(R.id.main_take_out);
        mImgTakeOut.setOnClickListener(this);

        mTextCoin = (AutofitTextView) mView.findViewById(R.id.main_coin_text);
        mTextDiamond = (AutofitTextView) mView.findViewById(R.id.main_diamond_text);

        mRoomCoin = mView.findViewById(R.id.main_room_coin);
        mRoomCoin.setOnClickListener(this);

        mRoomCoinText = (StrokeTextView) mView.findViewById(R.id.main_room_coin_text);

        mBoxNews = mView.findViewById(R.id.main_box_news);
        mMsgNews = mView.findViewById(R.id.main_msg_news);
        mMasterNews = mView.findViewById(R.id.main_master_news);
        mTaskNews = mView.findViewById(R.id.main_task_news);

        // The same view that got a click listener above, kept as an ImageView so updateView can
        // tint it.
        mImgVip = (ImageView) mView.findViewById(R.id.main_vip_lg);

        mImgBuilding = (ImageView) mView.findViewById(R.id.main_building_lg);
        mImgBuilding.setOnClickListener(this);

        mMarqueeBox = (MarqueeBox) mView.findViewById(R.id.marquee_box);
        mMarqueeBox.setOnClickListener(this);
        mMarqueeText = (TextView) mView.findViewById(R.id.marquee_text);
        // MarqueeBox scrolls its text through this TextView.
        mMarqueeBox.setTextView(mMarqueeText);
    }

    // net source
    private void initRemoteImg() {
        ((Activity) mContext).runOnUiThread(new Runnable() {

            @Override
            public void run() {
                try {
                    // Each icon loads at its original pixel size instead of being scaled to fit
                    // the ImageView.
                    Glide.with(mContext).load(String.format("%s%s",
                            "https://assets.example", "/art_food/main-img/icon_waimai.png")).override(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL).into(mImgTakeOut);

                    Glide.with(mContext).load(String.format("%s%s",
                            "https://assets.example", "/art_food/main-img/icon_toux.png")).override(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL).into(mImgSetting);

                    Glide.with(mContext).load(String.format("%s%s",
                            "https://assets.example", "/art_food/main-img/icon_xiaoxi.png")).override(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL).into(mImgMsg);

                    Glide.with(mContext).load(String.format("%s%s",
                            "https://assets.example", "/art_food/main-img/icon_baox.png")).override(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL).into(mImgBox);
                } catch (IllegalArgumentException e) {
                    // Glide.with throws IllegalArgumentException when the Activity is already
                    // destroyed; the remaining loads are then skipped.
                    e.printStackTrace();
                }
            }

        });
    }

    public void updateView() {
        ((Activity) mContext).runOnUiThread(new Runnable() {

            @Override
            public void run() {
                User user = UserInfo.getInstance().getUser();

                // Both counts are formatted by CUtils.getCoinUnit with the argument 4, the same as
                // the room coin badge.
                mTextCoin.setText(CUtils.getCoinUnit(user.getCoin(), 4));
                mTextDiamond.setText(CUtils.getCoinUnit(user.getDiamond(), 4));

                ColorMatrix cm = new ColorMatrix();
                // 饱和度，0灰色，1正常，2过度增强
                cm.setSaturation(0);
                // The grey filter is rebuilt on every call. Passing null for a VIP removes any
                // grey left from an earlier call.
                ColorMatrixColorFilter fl = new ColorMatrixColorFilter(cm);
                mImgVip.setColorFilter(user.hasVip() ? null : fl);
            }

        });

        // This runs right away, outside the posted runnable, so its network request may start
        // before the counters are updated.
        updateBuilding();
    }

    public void updateHotNews() {
        ((Activity) mContext).runOnUiThread(new Runnable() {

            @Override
            public void run() {
                CHot hot = UserInfo.getInstance().getHot();
                // Leaves the dots unchanged when no reminder state is available.
                if (hot == null) {
                    return;
                }

                // INVISIBLE rather than GONE keeps each dot's space, so the surrounding layout
                // does not shift.
                mBoxNews.setVisibility(hot.isBoxRemind() ? View.VISIBLE : View.INVISIBLE);

                mMsgNews.setVisibility(hot.isMsgRemind() ? View.VISIBLE : View.INVISIBLE);

                mMasterNews.setVisibility(hot.isTotalRemind() ? View.VISIBLE : View.INVISIBLE);

                mTaskNews.setVisibility(hot.isFoodTripRemind() ? View.VISIBLE : View.INVISIBLE);
            }

        });
    }

    public void updateBuilding() {
        // The response is used only when it is a String; anything else leaves mUrl and the image
        // unchanged.
        HttpRequest.getInstance().buildingBrand(UserInfo.getInstance().getAccount().getPlayerId(), new HttpCallback.HttpClientListener() {

            @Override
            public void onCallback(Object data) {
                if (data instanceof String) {
                    // Stored in the field so that the posted runnable and a later showBuildGuide
                    // both see it.
                    mUrl = (String) data;

                    ((Activity) mContext).runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            try {
                                Glide.with(mContext).load(mUrl).override(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL).into(mImgBuilding);
                            } catch (IllegalArgumentException e) {
                                e.printStackTrace();
                            }
                        }

                    });
                }
            }

        });
    }

    /**
     * Unlike the other updaters, this touches views directly, so the caller must already be on the
     * UI thread. A coin of 0 or less hides the badge; 1500 shows it with CUtils.getCoinUnit(1500,
     * 4) as text.
     */
    public void updateCoin(int coin) {
        if (coin > 0) {
            mRoomCoin.setVisibility(View.VISIBLE);

            mRoomCoinText.setText(CUtils.getCoinUnit(coin, 4));
        } else {
            mRoomCoin.setVisibility(View.GONE);
        }
    }

    /**
     * Replaces the marquee messages and starts scrolling; clear() stops it again.
     */
    public void updateMarquee(List<String> messages) {
        if (mMarqueeBox != null) {
            mMarqueeBox.setMsgList(messages);
            mMarqueeBox.startMarquee();
        }
    }

    public void clear() {
        if (mMarqueeBox != null) {
            mMarqueeBox.stopMarquee();
        }
    }

    @Override
    public void onClick(View view) {
        // Three guards run before any action. The tap is ignored if GourmetActivity reports a
        // touch move, if no user is logged in, or if CUtils.click rejects the view.
        if (((GourmetActivity) mContext).hasEventTouchMove()) {
            return;
        }
        if (!UserInfo.getInstance().isLogin()) {
            return;
        }
        if (!CUtils.click(view)) {
            return;
        }

        switch (view.getId()) {
            case R.id.main_room_coin:
                HttpRequest.getInstance().takeCoin(new HttpCallback.HttpClientListener() {

                    @Override
                    public void onCallback(Object data) {
                        // The sound plays whenever the callback fires, whatever data it carries.
                        CUtils.playSound("/sound_food/money");
                    }

                });
                break;
            // The diamond counter and the VIP icon both open the shop, as does the marquee below.
            case R.id.main_diamond:
            case R.id.main_vip_lg:
                CUtils.startShop(mContext);
                break;
            case R.id.main_box:
                new BoxLayer.Builder(mContext).create().show();
                break;

            case R.id.main_msg:
                new MsgLayer.Builder(mContext).create().show();
                break;

            case R.id.main_master:
                new MasterLayer.Builder(mContext).create().show();
                break;

            case R.id.main_task: {
                // These activities are started from the application context, which requires
                // FLAG_ACTIVITY_NEW_TASK.
                Intent intent = new Intent(MainHostApplication.getContext(), TourActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                MainHostApplication.getContext().startActivity(intent);
            }
            break;

            case R.id.main_setting: {
                Intent intent = new Intent(MainHostApplication.getContext(), UserCenterActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                MainHostApplication.getContext().startActivity(intent);
            }
            break;

            case R.id.main_take_out: {
                Intent intent = new Intent(MainHostApplication.getContext(), TakeOutActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                Bundle data = new Bundle();
                // The take-out screen receives the current player id under the key playerId.
                data.putLong("playerId", UserInfo.getInstance().getAccount().getPlayerId());
                intent.putExtras(data);
                MainHostApplication.getContext().startActivity(intent);
            }
            break;

            case R.id.main_friend_lg:
                // Friend and building taps are not handled here; they are forwarded as
                // HandleManager messages, and the building tap sends the player id in a Bundle.
                HandleManager.getInstance().postMessage(37, -1);
                break;

            case R.id.main_building_lg: {
                Bundle data = new Bundle();
                data.putLong("playerId", UserInfo.getInstance().getAccount().getPlayerId());
                HandleManager.getInstance().postMessage(39, data);
            }
            break;

            case R.id.marquee_box:
                CUtils.startShop(mContext);
                break;

            default:
                break;
        }
    }

    /**
     * Shows the build tutorial overlay with the building image from mUrl, which holds whatever
     * updateBuilding last stored.
     */
    public void showBuildGuide() {
        NewbieGuide guide = new NewbieGuide((Activity) mContext, R.layout.gourmet_guide_build);
        guide.setOnLayoutListener(new NewbieGuide.OnLayoutListener() {

            @Override
            public void onEnter(View root) {
                try {
                    ImageView image = (ImageView) root.findViewById(R.id.guide_content);
                    Glide.with(mContext).load(mUrl).override(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL).into(image);
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onLeave() {
                // Leaving marks guide 1003 as done both locally and on the server. It then posts
                // the same message 39 with the player id that a tap on the building sends.
                CUtils.saveGuide(1003);
                HttpRequest.getInstance().saveGuide(1003, null);

                Bundle data = new Bundle();
                data.putLong("playerId", UserInfo.getInstance().getAccount().getPlayerId());
                HandleManager.getInstance().postMessage(39, data);
            }

        });
        guide.show();
    }

}
