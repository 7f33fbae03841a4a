/*
 * Shows one friend's profile panel with a single challenge button whose mode drives both the
 * button and the profile area. doFriend, doSearch and searching set the mode and then redraw
 * through updateBtnView and updateView, which post their view work to the activity's UI thread. In
 * mode 3, tapping the button starts a friend search whose result comes back through refreshDetail
 * into doFriend. In modes 1 and 2, the tap opens FightActivity when a free challenge or enough
 * diamonds are available. The host context must be a GourmetActivity, since onClick casts to it.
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
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.request.target.Target;
import com.pelviro.bd.gourmet.FightActivity;
import com.pelviro.bd.gourmet.GourmetActivity;
import com.pelviro.bd.gourmet.TakeOutActivity;
import com.pelviro.bd.gourmet.manager.CUtils;
import com.pelviro.bd.gourmet.manager.FriendManager;
import com.pelviro.bd.gourmet.manager.UserInfo;
import com.pelviro.bd.gourmet.message.HandleManager;
import com.pelviro.bd.gourmet.model.CFriendUser;
import com.pelviro.bd.gourmet.network.HttpCallback;
import com.pelviro.bd.gourmet.network.HttpRequest;
import com.pelviro.bd.gourmet.view.CustomDialog;
import com.pelviro.bd.gourmet.view.StrokeTextView;
import com.pelviro.coll.app.MainHostApplication;
import com.pelviro.coll.app.R;

import org.json.JSONObject;

public class FriendLayer extends RelativeLayout implements View.OnClickListener {

    private int mBtnType = 1; // 免费交流(1) 付费交流(2) 探索(3) 探索中(4)
    private View mView;
    private ImageView mImgRemove;
    /**
     * Null until doFriend receives a friend. While it is null, the remove, building and take-out
     * taps and updateBuilding do nothing.
     */
    private CFriendUser mFriendUser;
    private Context mContext;

    private TextView mTextName;
    private ImageView mImgVip;
    private View mViewCoin;
    private StrokeTextView mTextCoin;
    private ImageView mImgTakeOut;
    private ImageView mImgBuilding;

    private View mBtnViewPay;
    private StrokeTextView mTextPayDiamond;
    private StrokeTextView mTextChallenge;

    private View mBtnViewFree;
    private TextView mTextFree;

    public FriendLayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.init(context);
        this.mContext = context;
    }

    @Override
    public boolean onTouchEvent(MotionEvent motionEvent) {
        // Returns false for every touch, so this layout itself never reports a touch as consumed.
        return false;
    }

    private void init(Context context) {
        // Inflating with this as the root attaches the layout and returns this same
        // RelativeLayout, so mView and this are one object.
        mView = LayoutInflater.from(context).inflate(R.layout.gourmet_main_friend, this);
        // consume clicks so they do not reach the views underneath
        mView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });
        mImgRemove = (ImageView) mView.findViewById(R.id.friend_remove);
        mImgRemove.setOnClickListener(this);

        View imgBack = mView.findViewById(R.id.friend_back);
        imgBack.setOnClickListener(this);

        View btnChallenge = mView.findViewById(R.id.friend_challenge);
        btnChallenge.setOnClickListener(this);

        mImgTakeOut = (ImageView) mView.findViewById(R.id.friend_take_out);
        mImgTakeOut.setOnClickListener(this);

        mTextName = (TextView) mView.findViewById(R.id.friend_name);
        mImgVip = (ImageView) mView.findViewById(R.id.friend_vip);
        mViewCoin = mView.findViewById(R.id.friend_coin);

        mTextCoin = (StrokeTextView) mView.findViewById(R.id.friend_coin_text);

        mBtnViewPay = (View) mView.findViewById(R.id.friend_challenge_pay);
        mTextPayDiamond = (StrokeTextView) mView.findViewById(R.id.friend_challenge_pay_diamond);
        mTextChallenge = (StrokeTextView) mView.findViewById(R.id.friend_challenge_text);
        mBtnViewFree = (View) mView.findViewById(R.id.friend_challenge_free);
        mTextFree = (TextView) mView.findViewById(R.id.friend_challenge_free_text);

        mImgBuilding = (ImageView) mView.findViewById(R.id.friend_building_lg);
        mImgBuilding.setOnClickListener(this);
    }

    public void updateView() {
        ((Activity)mContext).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Saturation 0 turns the VIP icon grey. It is applied in the search modes and for
                // friends without membership.
                ColorMatrix matrix = new ColorMatrix();
                matrix.setSaturation(0);

                ColorMatrixColorFilter filter = new ColorMatrixColorFilter(matrix);
                // Modes 3 and 4 show a placeholder name and hide the remove, coin and take-out
                // views; the friend's data is kept but not drawn.
                if (mBtnType >= 3) {
                    mImgVip.setColorFilter(filter);
                    mTextName.setText("找不到好友了");
                    mImgRemove.setVisibility(View.INVISIBLE);
                    mViewCoin.setVisibility(View.INVISIBLE);
                    mImgTakeOut.setVisibility(View.INVISIBLE);
                } else {
                    // With no friend set, the profile views keep whatever they showed last.
                    if (mFriendUser != null) {
                        mImgVip.setColorFilter(mFriendUser.hasMember() ? null : filter);
                        mTextName.setText(mFriendUser.getUserName());
                        mImgRemove.setVisibility(View.VISIBLE);
                        // The coin badge appears only for positive income. For example, income 0
                        // hides it, while its text is still updated to "0".
                        mViewCoin.setVisibility(mFriendUser.getIncome() > 0 ? View.VISIBLE : View.INVISIBLE);
                        mTextCoin.setText(String.format("%d", mFriendUser.getIncome()));
                        mImgTakeOut.setVisibility(View.VISIBLE);

                        // This runs on the UI thread but only starts a network request; the image
                        // is loaded later in its callback.
                        updateBuilding();
                    }
                }
                // The take-out icon is reloaded on every redraw, even in the search modes where it
                // is hidden. SIZE_ORIGINAL asks Glide for the image at its own pixel size, and the
                // catch covers Glide refusing a load, such as for a destroyed activity.
                try {
                    final RequestBuilder img = Glide.with(mContext).load(String.format("%s%s", "https://cdn.example", "/art_food/main-img/icon_waimai.png"))
                            .override(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL);
                    img.into(mImgTakeOut);
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private void updateBtnView() {
        ((Activity)mContext).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Counts are read at redraw time, so the labels show the user's current free
                // challenges and diamond price; for example, a price of 5 becomes "x5".
                int free = UserInfo.getInstance().getUser().getFreeChallengeNum();
                int pay = UserInfo.getInstance().getUser().getFriendInstancePayJewel();
                // Mode 1 shows only the free counter, and mode 2 only the diamond price. Modes 3
                // and 4 hide both and change the label text, and any other value changes nothing.
                if (mBtnType == 1) {
                    mBtnViewPay.setVisibility(View.GONE);
                    mBtnViewFree.setVisibility(View.VISIBLE);
                    mTextChallenge.setText("交流");
                    mTextFree.setText(Integer.toString(free));
                } else if (mBtnType == 2) {
                    mBtnViewPay.setVisibility(View.VISIBLE);
                    mBtnViewFree.setVisibility(View.GONE);
                    mTextChallenge.setText("交流");
                    mTextPayDiamond.setText(String.format("x%d", pay));
                } else if (mBtnType == 3) {
                    mBtnViewPay.setVisibility(View.GONE);
                    mBtnViewFree.setVisibility(View.GONE);
                    mTextChallenge.setText("探索");
                } else if (mBtnType == 4) {
                    mBtnViewPay.setVisibility(View.GONE);
                    mBtnViewFree.setVisibility(View.GONE);
                    mTextChallenge.setText("探索中...");
                }
            }
        });
    }

    public void updateBuilding() {
        if (mFriendUser == null) {
            return;
        }

        // Only a String result is used, as the image URL; other results leave the building image
        // as it was. The load is posted to the UI thread because it touches a view.
        HttpRequest.getInstance().buildingBrand(mFriendUser.getFriendPlayerId(), new HttpCallback.HttpClientListener() {
            @Override
            public void onCallback(Object arg) {
                if( arg instanceof String )
                {
                    final String url = (String)arg;
                    ((Activity)mContext).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                final RequestBuilder icon = Glide.with(mContext).load(url)
                                        .override(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL);
                                icon.into(mImgBuilding);
                            } catch (IllegalArgumentException e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }
            }
        });
    }

    public int getBtnType() {
        return mBtnType;
    }

    public void doSearch() {
        mBtnType = 3;
        updateBtnView();
        updateView();
    }

    public void searching() {
        mBtnType = 4;
        updateBtnView();
        updateView();
    }

    /**
     * Picks the mode from the current free challenges: 2 free gives mode 1, and 0 free gives mode
     * 2. A null friend is stored as is, and updateView then leaves the profile area unchanged.
     */
    public void doFriend(CFriendUser friendUser) {
        int free = UserInfo.getInstance().getUser().getFreeChallengeNum();
        mFriendUser = friendUser;
        mBtnType = free > 0 ? 1 : 2;
        updateBtnView();
        updateView();
    }

    /**
     * Only changes the mode; nothing is redrawn until the next update call.
     */
    public void reset() {
        mBtnType = 1;
    }

    public void refresh() {
        if (mFriendUser != null)
            refreshDetail(mFriendUser.getFriendPlayerId());
    }

    /**
     * A JSONObject result is only the signal to redraw, and the JSON itself is not read. The
     * friend is looked up in FriendManager under the decimal id string, so 42 becomes "42". Any
     * other result is ignored.
     */
    private void refreshDetail(final Integer id) {
        HttpRequest.getInstance().friendDetail(id, new HttpCallback.HttpClientListener() {
            @Override
            public void onCallback(Object arg) {
                if( arg instanceof JSONObject )
                {
                    String key = String.format("%d", id);
                    doFriend(FriendManager.getInstance().getFriend(key));
                }
            }
        });
    }

    @Override
    public void onClick(View view) {
        // Three gates come first: a tap that is part of a touch move, a logged-out user or a click
        // refused by CUtils.click is dropped.
        if (((GourmetActivity)mContext).hasEventTouchMove()) {
            return;
        }
        if( !UserInfo.getInstance().isLogin() ) {
            return;
        }
        if( !CUtils.click(view) )
        {
            return;
        }

        switch (view.getId()) {
            case R.id.friend_back: {
                HandleManager.getInstance().postMessage(35);
            }
            break;
            case R.id.friend_building_lg: {
                if (mFriendUser != null) {
                    Bundle bundle = new Bundle();
                    bundle.putLong("playerId", mFriendUser.getFriendPlayerId());
                    HandleManager.getInstance().postMessage(39, bundle);
                }
            }
            break;
            case R.id.friend_challenge: {
                // Mode 3 switches to mode 4 before the request, and mode 4 matches neither branch,
                // so further taps start no second search while one is pending.
                if (mBtnType == 3) {
                    searching();
                    HttpRequest.getInstance().searchFriend(new HttpCallback.HttpClientListener() {
                        @Override
                        public void onCallback(Object arg) {
                            // An Integer result is a friend id. Details are fetched only when
                            // putFriendId returns true; otherwise the button returns to mode 3.
                            if (arg instanceof Integer) {
                                final Integer id = (Integer) arg;
                                boolean put = FriendManager.getInstance().putFriendId(id);
                                if (put) {
                                    refreshDetail(id);
                                } else {
                                    ((Activity)mContext).runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            doSearch();
                                        }
                                    });
                                }
                            } else {
                                ((Activity)mContext).runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        doSearch();
                                        CUtils.showToast("暂时找不到好友");
                                    }
                                });
                            }
                        }
                    });
                } else if (mBtnType != 4) {
                    int diamond = UserInfo.getInstance().getUser().getDiamond();
                    int pay = UserInfo.getInstance().getUser().getFriendInstancePayJewel();
                    boolean is_enough_gems = false;
                    // A free challenge is enough on its own. Otherwise, with 0 free, 10 diamonds
                    // and a price of 20, the check fails, and the button returns to search mode
                    // with a toast.
                    if (UserInfo.getInstance().getUser().getFreeChallengeNum() > 0) {
                        is_enough_gems = true;
                    } else if (diamond >= pay) {
                        is_enough_gems = true;
                    }
                    // When the user can afford a challenge but no friend is set, the panel also
                    // returns to search mode, without the toast.
                    if (is_enough_gems && mFriendUser != null) {
                        Intent intent = new Intent(mContext, FightActivity.class);
                        // The flag is needed because the activity is started from the application
                        // context.
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                        Bundle bd = new Bundle();
                        bd.putLong("friendId", mFriendUser.getFriendPlayerId());
                        bd.putInt("sceneType", 2);
                        intent.putExtras(bd);
                        MainHostApplication.getContext().startActivity(intent);
                    } else {
                        final boolean enough = is_enough_gems;
                        ((Activity)mContext).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                doSearch();
                                if (!enough) {
                                    CUtils.showToast("钻石不够");
                                }
                            }
                        });
                    }
                }
            }
            break;
            case R.id.friend_remove: {
                if (mFriendUser != null) {
                    // The friend is captured now, so the confirm action removes this one even if
                    // mFriendUser changes while the dialog is open.
                    final CFriendUser friend = mFriendUser;
                    ((Activity)mContext).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            CustomDialog.Builder builder = new CustomDialog.Builder(mContext);
                            builder.setInfo("删除后,好友将不可见!");
                            builder.setButtonCancel("取消", new android.view.View.OnClickListener() {
                                @Override
                                public void onClick(View v) {

                                }
                            });
                            builder.setButtonConfirm("确定", new android.view.View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // The local removal runs on any callback result (HttpRequest calls
                                    // back only for code 200). It uses the friend shown when the remove
                                    // button was tapped.
                                    HttpRequest.getInstance().friendRemove(friend.getFriendPlayerId(), new HttpCallback.HttpClientListener() {
                                        @Override
                                        public void onCallback(Object arg) {
                                            String key = String.format("%d", friend.getFriendPlayerId());
                                            // The friend is dropped both from the id list and from
                                            // the friend map keyed by its decimal id string.
                                            FriendManager.getInstance().removeFriendId(friend.getFriendPlayerId());
                                            FriendManager.getInstance().removeFriend(key);
                                            HandleManager.getInstance().postMessage(36);
                                        }
                                    });
                                }
                            });
                            builder.create().show();
                        }
                    });
                }
            }
            break;
            case R.id.friend_take_out: {
                if (mFriendUser == null) {
                    break;
                }
                // Started from the application context, so FLAG_ACTIVITY_NEW_TASK is required; the
                // friend's id travels as "playerId".
                Context context = MainHostApplication.getContext();
                Intent intent = new Intent(context, TakeOutActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                Bundle bd = new Bundle();
                bd.putLong("playerId", mFriendUser.getFriendPlayerId());
                intent.putExtras(bd);
                context.startActivity(intent);
            }
            break;
        }
    }
}
