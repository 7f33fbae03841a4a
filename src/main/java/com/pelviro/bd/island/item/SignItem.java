/*
 * Daily sign-in tile that shows one CSign and lets the user claim it. setSignItemData stores the
 * record and calls updateView, which redraws every part from that record on the UI thread. The
 * click handler set in init checks VIP rights, asks the server to grant the reward, marks the
 * record claimed, opens an AwardLayer with the returned goods and redraws. The click path and
 * updateView share the stored record, and the context must be an Activity because both cast it to
 * post work on the UI thread.
 */
package com.pelviro.bd.island.item;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.pelviro.bd.island.layer.AwardLayer;
import com.pelviro.bd.island.manager.CUtils;
import com.pelviro.bd.island.manager.UserInfo;
import com.pelviro.bd.island.model.CGoods;
import com.pelviro.bd.island.model.CSign;
import com.pelviro.bd.island.network.HttpCallback;
import com.pelviro.bd.island.network.HttpRequest;
import com.pelviro.coll.app.R;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 签到item
 */
public class SignItem extends RelativeLayout {

    private ImageView mImgBg;
    private TextView mTextName;
    private ImageView mImgGoods;
    private TextView mTextNum;
    private ImageView mImgVip;
    private ImageView mImgStatusK;
    private ImageView mImgStatusG;
    private View mViewBox;
    private CSign mSignData;
    private Context mContext;

    public SignItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
        mContext = context;
    }

    private void init(Context context, AttributeSet attrs) {
        View view = LayoutInflater.from(context).inflate(R.layout.island_sign_item2, this);
        view.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicks that CUtils.click rejects are dropped before any state is read.
                if(!CUtils.click(v)) {
                    return;
                }
                if (mSignData != null) {
                    // A VIP-only reward tapped by a user without VIP opens the shop instead of
                    // claiming.
                    if (mSignData.isVip() && !UserInfo.getInstance().getUser().hasVip()) {
                        CUtils.startShop();
                        return;
                    }
                    // Only statuses 2 and 4, the two that show a status marker in updateView, can
                    // be claimed; any other status, including 3, ignores the tap.
                    if (mSignData.getStatus() == 2 || mSignData.getStatus() == 4) {
                        HttpRequest.getInstance().permitAward(mSignData.getId(), new HttpCallback.HttpClientListener() {
                            @Override
                            public void onCallback(Object result) {
                                if(mSignData != null) {
                                    // The status becomes 3 whatever the result is, so the tile
                                    // shows the box view next and a second tap does not claim
                                    // again.
                                    mSignData.setStatus(3);
                                }
                                if (result instanceof JSONObject) {
                                    final JSONObject obj = (JSONObject) result;
                                    // Award parsing and the dialog are posted to the UI thread
                                    // through the hosting Activity; without a context no dialog is
                                    // shown, but the tile still redraws.
                                    if (mContext != null) {
                                        ((Activity) mContext).runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                Gson gson = new Gson();
                                                // A missing or non-array awardMenuList shows no
                                                // dialog and plays no sound; otherwise Gson reads
                                                // its JSON into CGoods objects, which are handed to
                                                // a new AwardLayer.
                                                JSONArray array = obj.optJSONArray("awardMenuList");
                                                if (array != null) {
                                                    List<CGoods> list = gson.fromJson(array.toString(), new TypeToken<List<CGoods>>() {
                                                    }.getType());
                                                    CUtils.playSound("/sound_island/reward");
                                                    AwardLayer layer = new AwardLayer.Builder(mContext).create();
                                                    layer.setGoodList(list);
                                                    layer.show();
                                                }
                                            }
                                        });
                                    }
                                }
                                // The redraw runs even when the result is not a JSONObject, so the
                                // status change above is always shown.
                                updateView();
                            }
                        });
                    }
                }
            }
        });
        mImgBg = (ImageView) view.findViewById(R.id.sign_bg);
        mTextName = (TextView) view.findViewById(R.id.sign_name);
        mImgGoods = (ImageView) view.findViewById(R.id.sign_img);
        mTextNum = (TextView) view.findViewById(R.id.sign_num);
        mImgVip = (ImageView) view.findViewById(R.id.sign_vip);
        mImgStatusK = (ImageView) view.findViewById(R.id.sign_status_k);
        mImgStatusG = (ImageView) view.findViewById(R.id.sign_status_g);
        mViewBox = view.findViewById(R.id.sign_get_box);
    }

    private void updateView() {
        if (mContext != null) {
            ((Activity) mContext).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The record is read when the posted task runs, not when it was posted, so the
                    // latest setSignItemData wins; with no record set nothing is drawn.
                    if (mSignData == null) return;
                    mImgBg.setBackground(getResources().getDrawable(mSignData.isVip() ? R.drawable.island_sign_kv : R.drawable.island_sign_kn));
                    mTextName.setText(mSignData.getName());
                    try {
                        if (mSignData.getPic() != null) {
                            Glide.with(mContext).load(mSignData.getPic()).into(mImgGoods);
                        }
                    } catch (IllegalArgumentException e) {
                        e.printStackTrace();
                    }
                    mTextNum.setText(String.format("x%d", mSignData.getNum()));
                    mImgVip.setVisibility(mSignData.isVip() ? VISIBLE : INVISIBLE);
                    // Exactly one of the three status views is visible for status 2, 4 or 3; any
                    // other status hides all three.
                    mImgStatusK.setVisibility(mSignData.getStatus() == 2 ? VISIBLE : INVISIBLE);
                    mImgStatusG.setVisibility(mSignData.getStatus() == 4 ? VISIBLE : INVISIBLE);
                    mViewBox.setVisibility(mSignData.getStatus() == 3 ? VISIBLE : INVISIBLE);
                }
            });
        }
    }

    public void setSignItemData(CSign signData) {
        mSignData = signData;
        updateView();
    }


}
