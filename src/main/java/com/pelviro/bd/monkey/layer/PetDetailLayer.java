/*
 * Shows one pet's detail panel in one of three modes and keeps it in step with server data and
 * game events. setPetItemData must be called first: it stores the Pet, and for status 0 it fills
 * the horizontal evolution list at once. For other statuses, onEnter calls petDetail, which
 * fetches the pet's details and copies attributes, costs and the evolution flag into the Pet.
 * updateView then picks the level panel or the evolution panel. The handler registered with
 * HandleManager delivers messages 256 to 258, which update the Pet, show a result dialog and fetch
 * again; onLeave releases that registration.
 */
package com.pelviro.bd.monkey.layer;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.pelviro.bd.monkey.manager.CUtils;
import com.pelviro.bd.monkey.message.HandleManager;
import com.pelviro.bd.monkey.model.CAttr;
import com.pelviro.bd.monkey.model.CConstants;
import com.pelviro.bd.monkey.model.CEvolution;
import com.pelviro.bd.monkey.model.Pet;
import com.pelviro.bd.monkey.network.HttpCallback;
import com.pelviro.bd.monkey.network.HttpRequest;
import com.pelviro.bd.monkey.view.CustomView;
import com.pelviro.bd.monkey.view.PetItemView;
import com.pelviro.bd.monkey.view.PetOperationView;
import com.pelviro.bd.monkey.view.StrokeTextView;
import com.pelviro.coll.app.R;
import com.pelviro.coll.app.handler.Handle;
import com.pelviro.coll.app.handler.WeakHandler;

import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PetDetailLayer extends CustomView {

    @Handle(name = "PetDetailLayer")
    public MyHandler<ViewGroup> handler = new MyHandler<>(this);

    private Context mContext;
    private LinearLayout mBox, mPet_lv_detail, mPet_class_detail;
    private HorizontalScrollView mPet_detail_scroll;
    private PetOperationView mOperation;
    Pet mPet;
    /**
     * Indices into mPet's evolution list, set by updateEvolution; mNextEvolution picks the stage
     * shown by the evolution success dialog.
     */
    private int mNextEvolution, mCurrentEvolution;

    public PetDetailLayer(Context context) {
        super(context, null, R.layout.monkey_pet_detail_layout);
        mContext = context;
        try {
            // A HandleException is printed and construction continues.
            HandleManager.getInstance().paste(this, getClass());
        } catch (HandleManager.HandleException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void initView(View view) {
        super.initView(view);
        mPet_lv_detail = (LinearLayout) view.findViewById(R.id.pet_lv_detail);
        mPet_class_detail = (LinearLayout) view.findViewById(R.id.pet_class_detail);
        mPet_detail_scroll = (HorizontalScrollView) view.findViewById(R.id.pet_detail_scroll);
        mOperation = (PetOperationView) view.findViewById(R.id.pet_detail_operation);
        StrokeTextView preView = (StrokeTextView) view.findViewById(R.id.pet_pre_view);
        preView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // The tap must pass CUtils.click, and then a pet with a non-null evolution list is
                // required.
                if (!CUtils.click(view)) return;
                if (mPet == null) return;
                List<CEvolution> evolutions = mPet.getEvolutions();
                if (evolutions == null) return;
                // A preview is opened only when CUtils.isStayView returns false for the
                // PetPreLayer tag, which the new layer is then given.
                if (!CUtils.isStayView(mContext, "PetPreLayer")) {
                    PetPreLayer petPreLayer = new PetPreLayer(mContext);
                    petPreLayer.setTag("PetPreLayer");
                    petPreLayer.show();
                    petPreLayer.setEvolutionData(evolutions);
                }
            }
        });
    }

    @Override
    protected void onEnter() {
        // Needs mPet from setPetItemData. Status 0 was already drawn there, so only other statuses
        // fetch from the server.
        if (mPet.getStatus() != 0) {
            petDetail();
        }
    }

    @Override
    protected void onLeave() {
        // Releases the handler registration and posts message 259 before clearing the list; mBox
        // is still null if the list was never built.
        HandleManager.getInstance().free(this, getClass());
        HandleManager.getInstance().postMessage(259);
        if (mBox != null) mBox.removeAllViews();
    }

    public void onPetHatch(int playerPetId) {
        // Handles message 256, whose arg1 is the new player pet id. The Pet gets status 1 and that
        // id before petDetail, which requests by that id. The dialog shows stage 0 of the
        // evolution list.
        CUtils.playSound("/sound/hatch");
        List<CEvolution> evolutions = mPet.getEvolutions();
        mPet.setStatus(1);
        mPet.setPlayerPetId(playerPetId);
        if (!CUtils.isStayView(mContext, "PetEvolutionDialog")) {
            PetEvolutionDialog petEvolutionDialog = new PetEvolutionDialog(mContext);
            CEvolution cEvolution = evolutions.get(0);
            petEvolutionDialog.setTag("PetEvolutionDialog");
            petEvolutionDialog.setEvolutionInfo("孵化成功", cEvolution.getIcon(), cEvolution.getName());
            petEvolutionDialog.showWithScale();
        }
        petDetail();
    }

    /**
     * Handles 257. The level is raised locally, and the Bundle's attr string is parsed by Gson
     * into a CAttr for the dialog; petDetail then reloads the values from the server.
     */
    public void onPetLevelUp(Bundle data) {
        CUtils.playSound("/sound/lvup");
        mPet.setLevel(mPet.getLevel() + 1);
        CAttr cAttr = new Gson().fromJson(data.getString("attr"), CAttr.class);
        if (!CUtils.isStayView(mContext, "LevelUpDialog")) {
            LevelUpDialog levelUpDialog = new LevelUpDialog(mContext);
            levelUpDialog.setCAttr(cAttr);
            levelUpDialog.setTag("LevelUpDialog");
            levelUpDialog.showWithScale();
        }
        petDetail();
    }

    /**
     * Handles 258. The dialog shows the stage that was at mNextEvolution as of the last
     * updateEvolution, and petDetail then recomputes the indices.
     */
    public void onPetEvolutionUp() {
        CUtils.playSound("/sound/advanced");
        List<CEvolution> evolutions = mPet.getEvolutions();
        if (!CUtils.isStayView(mContext, "PetEvolutionDialog")) {
            PetEvolutionDialog petEvolutionDialog = new PetEvolutionDialog(mContext);
            CEvolution cEvolution = evolutions.get(mNextEvolution);
            petEvolutionDialog.setTag("PetEvolutionDialog");
            petEvolutionDialog.setEvolutionInfo("进阶成功", cEvolution.getIcon(), cEvolution.getName());
            petEvolutionDialog.showWithScale();
        }
        petDetail();
    }

    private void updateEvolutionList() {
        // mBox is assigned only here, so onLeave clears it only after a list was built.
        mBox = (LinearLayout) findViewById(R.id.pet_detail_list);
        List<CEvolution> cEvolutions = mPet.getEvolutions();
        int size = cEvolutions.size();
        for (int i = 0; i < size; i++) {
            // Items are found again by the tag evolution plus index, so repeated calls update
            // existing views; after onLeave empties the box, the items are recreated.
            String itemTag = "evolution" + i;
            PetItemView petItemView = (PetItemView) mBox.findViewWithTag(itemTag);
            if (petItemView == null) {
                petItemView = new PetItemView(mContext, null);
                petItemView.setTag(itemTag);
                mBox.addView(petItemView);
                // The params object exists only after addView, which gives the child LinearLayout
                // params. The width becomes 140 with a right margin of 5, both in pixels.
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) petItemView.getLayoutParams();
                params.width = 140;
                params.setMargins(0, 0, 5, 0);
                petItemView.setLayoutParams(params);
            }
            CEvolution cEvolution = cEvolutions.get(i);
            petItemView.setEvolutionData(cEvolution);
        }
    }

    /**
     * Fills the current and next columns of the level panel. A column whose CAttr is null is
     * skipped and keeps its old text.
     */
    private void updateAttrs() {
        CAttr cAttr = mPet.getAttr();
        if (cAttr != null) {
            TextView pet_now_detail_lv = (TextView) mPet_lv_detail.findViewById(R.id.pet_now_detail_lv);
            pet_now_detail_lv.setText(String.format(Locale.CHINA, "Lv.%d", mPet.getLevel()));
            TextView pet_now_detail_attack = (TextView) mPet_lv_detail.findViewById(R.id.pet_now_detail_attack);
            pet_now_detail_attack.setText(String.format(Locale.CHINA, "力量：%d", cAttr.getAttack()));
            TextView pet_now_detail_defense = (TextView) mPet_lv_detail.findViewById(R.id.pet_now_detail_defense);
            pet_now_detail_defense.setText(String.format(Locale.CHINA, "耐力：%d", cAttr.getDefense()));
            TextView pet_now_detail_blood = (TextView) mPet_lv_detail.findViewById(R.id.pet_now_detail_blood);
            pet_now_detail_blood.setText(String.format(Locale.CHINA, "生命：%d", cAttr.getLife()));
        }
        CAttr nextAttr = mPet.getNextAttr();
        if (nextAttr != null) {
            TextView pet_next_detail_lv = (TextView) mPet_lv_detail.findViewById(R.id.pet_next_detail_lv);
            // A levelStatus of 1 replaces the next level number with a fixed label; otherwise it
            // shows the level plus one, e.g. Lv.8 for level 7.
            pet_next_detail_lv.setText(mPet.getLevelStatus() == 1 ? "已满级" : String.format(Locale.CHINA, "Lv.%d", mPet.getLevel() + 1));
            TextView pet_next_detail_attack = (TextView) mPet_lv_detail.findViewById(R.id.pet_next_detail_attack);
            pet_next_detail_attack.setText(String.format(Locale.CHINA, "力量：%d", nextAttr.getAttack()));
            TextView pet_next_detail_defense = (TextView) mPet_lv_detail.findViewById(R.id.pet_next_detail_defense);
            pet_next_detail_defense.setText(String.format(Locale.CHINA, "耐力：%d", nextAttr.getDefense()));
            TextView pet_next_detail_blood = (TextView) mPet_lv_detail.findViewById(R.id.pet_next_detail_blood);
            pet_next_detail_blood.setText(String.format(Locale.CHINA, "生命：%d", nextAttr.getLife()));
        }
    }

    private void updateEvolution() {
        int lv = mPet.getLevel();
        int current = 0;
        int next = 1;
        List<CEvolution> cEvolutions = mPet.getEvolutions();
        // With no match, the defaults 0 and 1 are used, so the list must hold at least two stages.
        if (cEvolutions == null) return;
        int size = cEvolutions.size();
        // The first stage the pet hasn't reached yet is the next one; without a match, stages 0 and 1 are shown
        for (int i = 0; i < size; i++) {
            CEvolution cEvolution = cEvolutions.get(i);
            // Example: stages at level 1, 10, 20 with astrictLevel 10, 20, 30, and lv 15. Stage 1
            // fails because 10 < 15, and stage 2 matches because 20 ≥ 15 and 15 < 30, giving
            // current 1 and next 2.
            if (cEvolution.getLevel() >= lv && lv < cEvolution.getAstrictLevel()) {
                current = i - 1;
                next = i;
                break;
            }
        }
        mCurrentEvolution = current;
        mNextEvolution = next;
        CEvolution currentEvolution = cEvolutions.get(current);
        CEvolution nextEvolution = cEvolutions.get(next);
        TextView pet_now_class = (TextView) mPet_class_detail.findViewById(R.id.pet_now_class);
        // Stage names come from CConstants.getEvolutionList at the same indices, so that list must
        // reach at least index next.
        pet_now_class.setText(CConstants.getEvolutionList().get(current));
        TextView pet_next_class = (TextView) mPet_class_detail.findViewById(R.id.pet_next_class);
        pet_next_class.setText(CConstants.getEvolutionList().get(next));
        ImageView pet_now_img = (ImageView) mPet_class_detail.findViewById(R.id.pet_now_img);
        ImageView pet_next_img = (ImageView) mPet_class_detail.findViewById(R.id.pet_next_img);
        // An IllegalArgumentException from Glide is printed, and any icon load after it is
        // skipped.
        try {
            Glide.with(mContext).load(currentEvolution.getIcon()).into(pet_now_img);
            Glide.with(mContext).load(nextEvolution.getIcon()).into(pet_next_img);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
    }

    /**
     * Routes through runOnUiThread, so the HTTP callback that calls it may come from any thread.
     */
    private void updateView() {
        if (mContext != null) {
            ((Activity) mContext).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Status 0 shows only the evolution list, a pet needing evolution shows the
                    // stage panel, and any other pet shows the level panel; mOperation gets the
                    // pet in every branch.
                    if (mPet.getStatus() == 0) {
                        mPet_lv_detail.setVisibility(GONE);
                        mPet_class_detail.setVisibility(GONE);
                        mPet_detail_scroll.setVisibility(VISIBLE);
                        mOperation.setPet(mPet);
                    } else if (mPet.isNeedEvolution()) {
                        mPet_lv_detail.setVisibility(GONE);
                        mPet_class_detail.setVisibility(VISIBLE);
                        mPet_detail_scroll.setVisibility(GONE);
                        mOperation.setPet(mPet);
                        updateEvolution();
                    } else {
                        mPet_lv_detail.setVisibility(VISIBLE);
                        mPet_class_detail.setVisibility(GONE);
                        mPet_detail_scroll.setVisibility(GONE);
                        mOperation.setPet(mPet);
                        updateAttrs();
                    }
                }
            });
        }
    }

    public void setPetItemData(Pet petItem) {
        mPet = petItem;
        updateViewWithStatus();
    }

    /**
     * Acts only for status 0, where it also refreshes the operation view; other statuses are drawn
     * after petDetail returns.
     */
    public void updateViewWithStatus() {
        if (mPet != null && mPet.getStatus() == 0) {
            mPet_lv_detail.setVisibility(GONE);
            mPet_class_detail.setVisibility(GONE);
            mPet_detail_scroll.setVisibility(VISIBLE);
            mOperation.setPet(mPet);
            updateEvolutionList();
        }
    }

    private void petDetail() {
        // Fetches by playerPetId and rewrites mPet's fields. Missing keys give org.json's opt
        // defaults, such as false or 0, and an absent array leaves its fields unchanged.
        HttpRequest.getInstance().gePetDetail(mPet.getPlayerPetId(), new HttpCallback.HttpClientListener() {
            @Override
            public void onCallback(Object data) {
                JSONObject jsonObject = (JSONObject) data;
                Boolean isNeedEvolution = jsonObject.optBoolean("isNeedEvolution");
                mPet.setNeedEvolution(isNeedEvolution);
                JSONArray attrs = jsonObject.optJSONArray("attrs");
                if (attrs != null) {
                    CAttr cAttr = new CAttr();
                    try {
                        // Types 1 to 4 fill life, attack, defense and critic, and other types are
                        // skipped. Values are truncated to int, and critic is multiplied by 100
                        // first: 0.25 becomes 25, and a life of 123.9 becomes 123. A JSONException
                        // stops the loop, but the partial CAttr is still stored.
                        for (int i = 0; i < attrs.length(); i++) {
                            JSONObject object = (JSONObject) attrs.get(i);
                            int type = object.optInt("type");
                            double attrValue = object.optDouble("attrValue");
                            if (type == 1) {
                                cAttr.setLife((int) attrValue);
                            } else if (type == 2) {
                                cAttr.setAttack((int) attrValue);
                            } else if (type == 3) {
                                cAttr.setDefense((int) attrValue);
                            } else if (type == 4) {
                                cAttr.setCritic((int) (attrValue * 100));
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    mPet.setAttr(cAttr);
                }
                JSONArray nextAttrs = jsonObject.optJSONArray("nextAttrs");
                if (nextAttrs != null) {
                    CAttr cAttr = new CAttr();
                    try {
                        // Same type mapping as attrs, for the values shown in the next-level
                        // column.
                        for (int i = 0; i < nextAttrs.length(); i++) {
                            JSONObject object = (JSONObject) nextAttrs.get(i);
                            int type = object.optInt("type");
                            double attrValue = object.optDouble("attrValue");
                            if (type == 1) {
                                cAttr.setLife((int) attrValue);
                            } else if (type == 2) {
                                cAttr.setAttack((int) attrValue);
                            } else if (type == 3) {
                                cAttr.setDefense((int) attrValue);
                            } else if (type == 4) {
                                cAttr.setCritic((int) (attrValue * 100));
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    mPet.setNextAttr(cAttr);
                }
                JSONArray ingredients = jsonObject.optJSONArray("ingredients");
                // Only the first ingredient is read, and the amount needed comes from the
                // top-level needGrain field rather than from the ingredient.
                if (ingredients != null && ingredients.length() >= 1) {
                    try {
                        JSONObject object = (JSONObject) ingredients.get(0);
                        mPet.setPackId(object.optInt("packId"));
                        mPet.setIngredientNum(object.optInt("num"));
                        mPet.setIngredientUseNum(jsonObject.optInt("needGrain"));
                        mPet.setIngredientIcon(object.optString("icon"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                JSONArray evolutionItems = jsonObject.optJSONArray("evolutionItems");
                // Only the first evolution item is used, for the debris count, the amount needed
                // and the icon.
                if (evolutionItems != null && evolutionItems.length() >= 1) {
                    try {
                        JSONObject data1 = (JSONObject) evolutionItems.get(0);
                        mPet.setDebrisNum(data1.optInt("num"));
                        mPet.setDebrisUseNum(data1.optInt("useNum"));
                        mPet.setDebrisIcon(data1.optString("icon"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                // All fields are stored before the redraw, so updateView reads the Pet after every
                // update.
                updateView();
            }
        });
    }

    static class MyHandler<T> extends WeakHandler<T> {

        public MyHandler(T holder) {
            super(holder);
        }

        @Override
        public void handleMessage(Message msg) {
            // Messages are dropped once the holder is gone or isLayerOver returns true, so events
            // after leaving are ignored.
            if (getHolder() == null) return;
            PetDetailLayer viewHandler = (PetDetailLayer) getHolder();
            if (viewHandler != null && !viewHandler.isLayerOver()) {
                switch (msg.what) {
                    // 256 carries the player pet id in arg1, 257 a Bundle holding attr, and 258
                    // nothing; other codes are ignored.
                    case 256:
                        viewHandler.onPetHatch(msg.arg1);
                        break;
                    case 257:
                        viewHandler.onPetLevelUp(msg.getData());
                        break;
                    case 258:
                        viewHandler.onPetEvolutionUp();
                        break;
                    default:
                        break;
                }
            }
        }
    }

}
