/*
 * Drives the single action button under a pet, whose meaning depends on the pet's state.
 * getOperationType turns status, evolution need, level status and the owned-versus-required counts
 * into a code. Codes 1–3 send a hatch, level-up or evolution request. Codes 4–6 ask the player to
 * go get more, and code 7 does nothing. updateView repeats the same state checks to choose the
 * label, red dot and requirement counter. Server results are passed on to HandleManager as
 * messages 256, 257 or 258, and this view is not updated directly. setPet must run before a click
 * can do anything.
 */
package com.pelviro.bd.monkey.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.google.gson.Gson;
import com.pelviro.bd.monkey.PurchaseActivity;
import com.pelviro.bd.monkey.TaskActivity;
import com.pelviro.bd.monkey.layer.BoxLayer;
import com.pelviro.bd.monkey.layer.RankLayer;
import com.pelviro.bd.monkey.manager.CUtils;
import com.pelviro.bd.monkey.message.HandleManager;
import com.pelviro.bd.monkey.model.CAttr;
import com.pelviro.bd.monkey.model.CConstants;
import com.pelviro.bd.monkey.model.Pet;
import com.pelviro.bd.monkey.network.HttpCallback;
import com.pelviro.bd.monkey.network.HttpRequest;
import com.pelviro.coll.app.MainHostApplication;
import com.pelviro.coll.app.R;

import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PetOperationView extends RelativeLayout implements View.OnClickListener {

    /**
     * 控件
     */
    private StrokeTextView mPOperation;
    private ImageView mPOperationNews;
    /**
     * Shows the required item's icon and an "owned/required" counter.
     */
    private GoodsItemView mPGoods;

    /**
     * 宠物
     */
    private Pet mPet;

    /**
     * 环境
     */
    private Context mContext;

    public PetOperationView(Context context, AttributeSet attrs) {
        super(context, attrs);

        init(context);
        this.mContext = context;
    }

    private void init(Context context) {
        View view = LayoutInflater.from(context).inflate(R.layout.monkey_pet_operation, this);

        mPGoods = view.findViewById(R.id.pet_goods);
        mPOperation = view.findViewById(R.id.pet_btn_operation);
        mPOperation.setOnClickListener(this);
        mPOperationNews = view.findViewById(R.id.pet_btn_operation_news);
    }

    /**
     * Returns 1 (hatch), 2 (level up), 3 (evolve), 4 (too few debris to hatch), 5 (too few debris
     * to evolve), 6 (too little ration to level up) or 7 (max level). For example, a hatched pet
     * that needs evolution with 3 of 5 debris gives 5.
     */
    private int getOperationType() {
        int type = 1;
        // Status 0 is the unhatched state, so only the debris count matters here.
        if (mPet.getStatus() == 0) {
            if (mPet.getDebrisNum() < mPet.getDebrisUseNum()) {
                type = 4;
            }
        } else {
            if (mPet.isNeedEvolution()) {
                type = mPet.getDebrisNum() >= mPet.getDebrisUseNum() ? 3 : 5;
            } else {
                if (mPet.getLevelStatus() != 1) {
                    type = mPet.getIngredientNum() >= mPet.getIngredientUseNum() ? 2 : 6;
                } else {
                    // Level status 1 means max level. onClick has no case for 7, so the button
                    // does nothing.
                    type = 7;
                }
            }
        }
        return type;
    }

    /**
     * The type here is the debris source number, not an operation code. 1 opens TaskActivity, 2
     * opens PurchaseActivity, 3 opens a BoxLayer and 4 opens a RankLayer. Any other value does
     * nothing.
     */
    private void trainsLayer(final int type) {
        // mContext must be an Activity for the cast that posts the work to the UI thread.
        if (mContext != null) {
            ((Activity) mContext).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (type == 1) {
                        Intent intent = new Intent(MainHostApplication.getContext(), TaskActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        MainHostApplication.getContext().startActivity(intent);
                    } else if (type == 2) {
                        Intent intent = new Intent(MainHostApplication.getContext(), PurchaseActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        MainHostApplication.getContext().startActivity(intent);
                    } else if (type == 3) {
                        // Each layer is tagged before it is shown, so a second tap cannot stack a
                        // duplicate.
                        if (!CUtils.isStayView(mContext, "BoxLayer")) {
                            BoxLayer boxLayer = new BoxLayer(PetOperationView.this.mContext);
                            boxLayer.setTag("BoxLayer");
                            boxLayer.show();
                        }
                    } else if (type == 4) {
                        if (!CUtils.isStayView(mContext, "RankLayer")) {
                            RankLayer rankLayer = new RankLayer(PetOperationView.this.mContext);
                            rankLayer.setTag("RankLayer");
                            rankLayer.showWithScale();
                        }
                    }
                }
            });
        }
    }

    /**
     * Mirrors the branches of getOperationType so the label matches what a click will do. The
     * caller can be on any thread because the work is posted to the UI thread.
     */
    private void updateView() {
        if (mContext != null) {

            ((Activity) mContext).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mPet.getStatus() == 0) {
                        int debrisNum = mPet.getDebrisNum();
                        int debrisUseNum = mPet.getDebrisUseNum();
                        // With enough debris the button reads as hatch and gets a red dot.
                        // Otherwise it reads as obtain.
                        mPOperation.setText(debrisNum >= debrisUseNum ? "孵化" : "获取");
                        mPOperationNews.setVisibility(debrisNum >= debrisUseNum ? VISIBLE : INVISIBLE);
                        mPGoods.setPetNeedItemData(mPet.getDebrisIcon(), String.format(Locale.CANADA, "%d/%d", debrisNum, debrisUseNum), "宠物碎片");
                    } else {
                        if (mPet.isNeedEvolution()) {
                            mPOperation.setText("升阶");
                            mPOperationNews.setVisibility(mPet.getEvolutionRedStatus() == 1 ? VISIBLE : INVISIBLE);

                            int debrisNum = mPet.getDebrisNum();
                            int debrisUseNum = mPet.getDebrisUseNum();
                            String debrisIcon = mPet.getDebrisIcon();
                            mPGoods.setPetNeedItemData(debrisIcon, String.format(Locale.CANADA, "%d/%d", debrisNum, debrisUseNum), "宠物碎片");
                        } else {
                            // At max level the label changes, but the ration counter stays
                            // visible.
                            mPOperation.setText(mPet.getLevelStatus() == 1 ? "已满级" : "升级");
                            mPOperationNews.setVisibility(mPet.getUpgradeRedStatus() == 1 ? VISIBLE : INVISIBLE);

                            int ingredientNum = mPet.getIngredientNum();
                            int ingredientUseNum = mPet.getIngredientUseNum();
                            String ingredientIcon = mPet.getIngredientIcon();
                            mPGoods.setPetNeedItemData(ingredientIcon, String.format(Locale.CANADA, "%d/%d", ingredientNum, ingredientUseNum), "宠物口粮");
                        }
                    }
                }
            });
        }
    }

    /**
     * Stores the pet and refreshes the display. The click handler reads this same pet later.
     */
    public void setPet(Pet pet) {
        this.mPet = pet;
        updateView();
    }

    @Override
    public void onClick(View v) {
        // When CUtils.click(null) returns false, the tap is dropped before any work is done.
        if (!CUtils.click(null)) {
            return;
        }

        if (v.getId() == R.id.pet_btn_operation && mPet != null) {

            final int operationType = getOperationType();
            String debrisSource = mPet.getDebrisSource();
            // A null debris source falls back to 1, so the dialog and trainsLayer both use the
            // first destination.
            final int sourceLayer = debrisSource != null ? Integer.parseInt(debrisSource) : 1;

            switch (operationType) {
                case 1:
                    petHatch();
                    break;
                case 2:
                    petLevelUp();
                    break;
                case 3:
                    petEvolutionUp();
                    break;
                case 4:
                case 5:
                case 6: {
                    // Codes 5 and 4 play the debris sound; code 6 plays the ration sound.
                    if (operationType == 5 || operationType == 4) {
                        CUtils.playSound("/sound/needpetsp");
                    } else {
                        CUtils.playSound("/sound/needpetkl");
                    }

                    CustomDialog.Builder builder = new CustomDialog.Builder(mContext);
                    String sourceName = operationType == 5 || operationType == 4 ? "碎片" : "口粮";
                    // The destination name list is 1-based by source. For example, debris source
                    // "3" reads index 2. For code 6 the destination still comes from the debris
                    // source, even though ration is the item that is short.
                    builder.setInfo(String.format("宠物%s不足，是否前往%s获取", sourceName, CConstants.getLayerList().get(sourceLayer - 1)));
                    builder.setButtonConfirm("确定", new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // The confirm button repeats the null fallback to 1 so the screen it
                            // opens matches the name shown in the dialog.
                            if (debrisSource != null) {
                                trainsLayer(Integer.parseInt(debrisSource));
                            } else {
                                trainsLayer(1);
                            }
                        }
                    });
                    builder.create().show();
                    break;
                }
            }
        }
    }

    private void petHatch() {
        // On success the new player pet id is posted as message 256, and other listeners refresh
        // the UI.
        HttpRequest.getInstance().petHatch(mPet.getPackId(), new HttpCallback.HttpClientListener() {
            @Override
            public void onCallback(Object object) {
                JSONObject result = (JSONObject) object;
                int playerPetId = result.optInt("playerPetId");

                HandleManager.getInstance().postMessage(256, playerPetId);
            }
        });
    }

    private void petLevelUp() {
        HttpRequest.getInstance().petLevelUp(mPet.getPackId(), mPet.getPlayerPetId(), new HttpCallback.HttpClientListener() {
            @Override
            public void onCallback(Object object) {
                JSONObject result = (JSONObject) object;
                // A missing bizData array means no message is posted at all.
                JSONArray bizData = result.optJSONArray("bizData");

                if (bizData != null) {
                    Bundle bundle = new Bundle();
                    Gson gson = new Gson();
                    CAttr attr = new CAttr();
                    JSONObject arrElement;
                    try {
                        // Each element maps type 1–4 to life, attack, defense and critic. Other
                        // types are ignored, and stats that are not sent stay at CAttr defaults.
                        for (int i = 0; i < bizData.length(); i++) {
                            arrElement = (JSONObject) bizData.get(i);
                            int type = arrElement.optInt("type");
                            double value = arrElement.optDouble("attrValue");
                            if (type == 1) {
                                attr.setLife((int) value);
                            } else if (type == 2) {
                                attr.setAttack((int) value);
                            } else if (type == 3) {
                                attr.setDefense((int) value);
                            } else if (type == 4) {
                                // Critic arrives as a fraction and is stored as a truncated
                                // percent, so 0.25 becomes 25.
                                attr.setCritic((int) (value*100));
                            }
                        }
                        bundle.putString("attr", gson.toJson(attr));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    // Posted even after a JSONException, in which case the bundle has no "attr"
                    // entry.
                    HandleManager.getInstance().postMessage(257, bundle);
                }
            }
        });
    }

    private void petEvolutionUp()
    {
        HttpRequest.getInstance().petEvolutionUp(mPet.getPlayerPetId(), new HttpCallback.HttpClientListener() {
            @Override
            public void onCallback(Object object) {
                // Message 258 carries no payload, so receivers must fetch the updated pet
                // themselves.
                HandleManager.getInstance().postMessage(258);
            }
        });
    }
}
