/*
 * Shows one dan's mines at a time, up to three ranked slots plus a loser slot, and lets the player
 * open a slot's details, collect its goods, step between dans and read mine messages. onCreate
 * builds one view holder per slot, then asks the server for the dans info, takes its recommended
 * dan and loads that dan's mines and the message list. mineWorkSpace puts each server mine into
 * the holder at the same position, records which dan is current, and updateMineView draws the
 * holders on the UI thread. Clicks, message 153 and goods collection all reload through
 * mineWorkSpace using mCDansInfo and mCurrentDanIndex. Server callbacks check the lists that
 * onDestroy sets to null, and return early once the screen is gone.
 */
package com.pelviro.bd.monkey;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.pelviro.bd.monkey.layer.AwardLayer;
import com.pelviro.bd.monkey.layer.MineDetailLayer;
import com.pelviro.bd.monkey.layer.MineNewsLayer;
import com.pelviro.bd.monkey.manager.CUtils;
import com.pelviro.bd.monkey.manager.UserInfo;
import com.pelviro.bd.monkey.message.HandleManager;
import com.pelviro.bd.monkey.model.CDansInfo;
import com.pelviro.bd.monkey.model.CGoods;
import com.pelviro.bd.monkey.model.CMine;
import com.pelviro.bd.monkey.model.CMsg;
import com.pelviro.bd.monkey.model.MineViewHolder;
import com.pelviro.bd.monkey.network.HttpCallback;
import com.pelviro.bd.monkey.network.HttpRequest;
import com.pelviro.coll.app.BaseActivity;
import com.pelviro.coll.app.R;
import com.pelviro.coll.app.handler.Handle;
import com.pelviro.coll.app.handler.WeakHandler;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import me.grantland.widget.AutofitTextView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MineActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Parsed dans info from the server. It stays null until the first reply arrives, and the click
     * and refresh paths check it before they use the dan list.
     */
    private CDansInfo mCDansInfo;
    /**
     * Holders in the order lv1, lv2, lv3, loser. A slot whose root view is missing is skipped,
     * which shifts the later ones down. Set to null in onDestroy, and callbacks read that null as
     * "screen destroyed".
     */
    private CopyOnWriteArrayList<MineViewHolder> mMineViewList;
    private TextView mTitle;
    /**
     * Latest mine messages. The same list object is handed to MineNewsLayer and is cleared and
     * refilled in place by mineMessage.
     */
    private CopyOnWriteArrayList<CMsg> mMsgList;
    /**
     * Position of the shown dan in mCDansInfo.getDans(). It changes only when a workspace load
     * succeeds, so the switch buttons step from the last dan that loaded.
     */
    private int mCurrentDanIndex;
    /**
     * Dan whose name updateMineView writes into the title.
     */
    private CDansInfo.CDan mCDan;
    /**
     * Written on the network callback and read in the UI runnable to show or hide the message news
     * dot.
     */
    private boolean mRedHot;
    private ImageView mMessageNews;
    /**
     * Kept so the collect callback can cast back to Activity and post its award layer to the UI
     * thread.
     */
    private Context mContext;
    /**
     * handleMessage returns early when getHolder() is null or the activity is finishing. Only
     * message 153 does anything, and it calls onRefreshView.
     */
    static class MyHandler<T> extends WeakHandler<T> {
        public MyHandler(T rf) {
            super(rf);
        }
        @Override
        public void handleMessage(Message msg) {
            if(getHolder() == null){
                return;
            }
            MineActivity activity = (MineActivity) getHolder();
            if(activity == null || activity.isFinishing()){
                return;
            }
            // 153: refresh the mine view
            if(msg.what == 153) {
                activity.onRefreshView();
            }
        }
    }
    /**
     * onCreate passes this activity to HandleManager.paste and onDestroy passes it to free, with
     * this annotated handler as the field that receives messages.
     */
    @Handle(name = "MineActivity")
    public MyHandler<Activity> handler = new MyHandler<>(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.monkey_mine_layout);
        // If registration fails, the error is only logged and the screen still loads.
        try {
            HandleManager.getInstance().paste(this, getClass());
        } catch (HandleManager.HandleException e) {
            e.printStackTrace();
        }
        mContext = this;
        // Both lists are created before initView, because initView returns at once when the holder
        // list is null.
        mMsgList = new CopyOnWriteArrayList<>();
        mMineViewList = new CopyOnWriteArrayList<>();
        initView();

        // Parses the whole reply into CDansInfo, takes the recommended dan for the title and its
        // index in the dan list, then asks for that dan's mines and for the messages. The two
        // requests are sent one after the other and answer on their own.
        HttpRequest.getInstance().mineDansInfo(new HttpCallback.HttpClientListener() {
            @Override
            public void onCallback(Object object) {
                // 获取推荐编号
                JSONObject responseJson = (JSONObject) object;
                Gson gson = new Gson();
                mCDansInfo = gson.fromJson(object.toString(), CDansInfo.class);
                mCDan = mCDansInfo.getRecommendDan();
                // For example, if the recommended type is the third entry of getDans(), the index
                // becomes 2 and the left and right buttons step from there.
                mCurrentDanIndex = mCDansInfo.getDanIndexForType(mCDansInfo.getRecommend());
                mineWorkSpace(mCDansInfo.getRecommend());
                mineMessage();
            }
        });


    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Lists are cleared and set to null after unregistering, so late server callbacks meet the
        // null checks and stop.
        HandleManager.getInstance().free(this, getClass());
        if(mMineViewList != null){
            mMineViewList.clear();
            mMineViewList = null;
        }
        if(mMsgList != null){
            mMsgList.clear();
            mMsgList = null;
        }
    }

    private void initView(){
        if(mMineViewList == null){
            return;
        }

        // lv1
        View lv1 = findViewById(R.id.mine_content_lv1);
        if(lv1 != null){
            lv1.setOnClickListener(this);
            MineViewHolder viewHolder = new MineViewHolder();
            viewHolder.txt_name = (AutofitTextView) findViewById(R.id.mine_content_lv1_name);
            viewHolder.txt_time = (TextView) findViewById(R.id.mine_content_lv1_time);
            viewHolder.view_goods = (RelativeLayout) findViewById(R.id.mine_content_lv1_goods);
            viewHolder.view_goods.setOnClickListener(this);
            viewHolder.img = (ImageView) findViewById(R.id.mine_content_lv1_img);
            viewHolder.goods_img  = (ImageView) findViewById(R.id.mine_content_lv1_goods_img);
            // img_url is stored on the holder as well as loaded, because onClick passes it to
            // MineDetailLayer.
            viewHolder.img_url = CUtils.getResUrl("/art/UI/zf_gj.png");
            viewHolder.goods_img_url = CUtils.getResUrl("/art/icon/icon_pet_food.png");
            mMineViewList.add(viewHolder);
        }
        // lv2
        View lv2 = findViewById(R.id.mine_content_lv2);
        if(lv2 != null){
            lv2.setOnClickListener(this);
            MineViewHolder viewHolder = new MineViewHolder();
            viewHolder.txt_name = (AutofitTextView) findViewById(R.id.mine_content_lv2_name);
            viewHolder.txt_time = (TextView) findViewById(R.id.mine_content_lv2_time);
            viewHolder.view_goods = (RelativeLayout) findViewById(R.id.mine_content_lv2_goods);
            viewHolder.view_goods.setOnClickListener(this);
            viewHolder.img = (ImageView) findViewById(R.id.mine_content_lv2_img);
            viewHolder.goods_img  = (ImageView) findViewById(R.id.mine_content_lv2_goods_img);
            viewHolder.img_url = CUtils.getResUrl("/art/UI/zf_zj.png");
            viewHolder.goods_img_url = CUtils.getResUrl("/art/icon/icon_pet_food.png");
            mMineViewList.add(viewHolder);
        }
        // lv3
        View lv3 = findViewById(R.id.mine_content_lv3);
        if(lv3 != null){
            lv3.setOnClickListener(this);
            MineViewHolder viewHolder = new MineViewHolder();
            viewHolder.txt_name = (AutofitTextView) findViewById(R.id.mine_content_lv3_name);
            viewHolder.txt_time = (TextView) findViewById(R.id.mine_content_lv3_time);
            viewHolder.view_goods = (RelativeLayout) findViewById(R.id.mine_content_lv3_goods);
            viewHolder.view_goods.setOnClickListener(this);
            viewHolder.img = (ImageView) findViewById(R.id.mine_content_lv3_img);
            viewHolder.goods_img  = (ImageView) findViewById(R.id.mine_content_lv3_goods_img);
            viewHolder.img_url = CUtils.getResUrl("/art/UI/zf_dj.png");
            viewHolder.goods_img_url = CUtils.getResUrl("/art/icon/icon_pet_food.png");
            mMineViewList.add(viewHolder);
        }

        // loser
        View loser = findViewById(R.id.mine_content_loser);
        // The loser slot has no img view; its img_url is still set for the detail layer, but only
        // its goods icon is loaded below.
        if(loser != null){
            loser.setOnClickListener(this);
            MineViewHolder viewHolder = new MineViewHolder();
            viewHolder.txt_name = (AutofitTextView) findViewById(R.id.mine_content_loser_name);
            viewHolder.txt_time = (TextView) findViewById(R.id.mine_content_loser_time);
            viewHolder.view_goods = (RelativeLayout) findViewById(R.id.mine_content_loser_goods);
            viewHolder.view_goods.setOnClickListener(this);
            viewHolder.goods_img  = (ImageView) findViewById(R.id.mine_content_loser_goods_img);
            viewHolder.img_url = CUtils.getResUrl("/art/UI/baizhe.png");
            viewHolder.goods_img_url = CUtils.getResUrl("/art/icon/icon_pet_food.png");
            mMineViewList.add(viewHolder);
        }

        // switch
        findViewById(R.id.mine_switch_left).setOnClickListener(this);
        findViewById(R.id.mine_switch_right).setOnClickListener(this);
        findViewById(R.id.mine_message).setOnClickListener(this);
        findViewById(R.id.btn_close).setOnClickListener(this);
        mTitle = (TextView) findViewById(R.id.mine_title);
        mMessageNews = (ImageView)findViewById(R.id.mine_message_news);

        // Loads each slot's picture and goods icon, skipping views that are absent. An
        // IllegalArgumentException from Glide stops the remaining loads and is only logged.
        try {
            for (int i = 0; i < mMineViewList.size(); ++i){
                MineViewHolder viewHolder = mMineViewList.get(i);
                if(viewHolder.img != null){
                    Glide.with(this).load(viewHolder.img_url).into(viewHolder.img);
                }
                if(viewHolder.goods_img != null){
                    Glide.with(this).load(viewHolder.goods_img_url).into(viewHolder.goods_img);
                }
            }
        }
        catch (IllegalArgumentException e){
            e.printStackTrace();
        }
    }
    /**
     * Reloads the mines of the dan at mCurrentDanIndex and the messages. It does nothing before
     * the dans info has arrived or when the index is past the end of the dan list.
     */
    public void onRefreshView(){

        if(mCDansInfo != null) {
            // 获取全部分部
            List<CDansInfo.CDan> cDans = mCDansInfo.getDans();
            if (cDans.size() > mCurrentDanIndex) {
                CDansInfo.CDan generals = cDans.get(mCurrentDanIndex);
                mineWorkSpace(generals.getDanType());
                mineMessage();
            }
        }

    }
    /**
     * Holders without a mine, which is every holder before the first successful load, are left
     * untouched. The work is posted to the UI thread because the caller is a network callback.
     */
    private void updateMineView(){

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(mMineViewList == null){
                    return;
                }
                mTitle.setText(mCDan.getDanName());
                // The user id is a String and the mine's owner is an int, so the owner is turned
                // into text before comparing; owner 42 becomes "42" and matches a user id of "42".
                String strPlayerId = UserInfo.getInstance().getUser().getPlayerId();
                for(int i = 0; i < mMineViewList.size(); ++i) {
                    MineViewHolder viewHolder = mMineViewList.get(i);
                    CMine mine = viewHolder.mine;
                    if(mine == null) {
                        continue;
                    }
                    String holderPlayerId = Integer.toString(mine.getPlayerId());
                    // When the player's own mine has leave status 1, the server is told through
                    // mineLeave and the local copy is reset. Clearing holderPlayerId then keeps the
                    // entry from being drawn in the player's green colour below.
                    if(holderPlayerId.equals(strPlayerId) && mine.getLeaveStatus() == 1){ //自己的drop掉
                        HttpRequest.getInstance().mineLeave(mine.getMineId());
                        mine.reset();
                        //主动来个网络请求让后台知道
                        holderPlayerId = "";
                    }
                    // An owned slot shows "<nickname> 占领" and an empty one shows "无人占领". An owned
                    // slot with a null nickname keeps its earlier text.
                    if (mine.getPlayerId() > 0) {
                        String player_name = mine.getNickname();
                        if(player_name != null) {
                            viewHolder.txt_name.setSizeToFit(false);
                            viewHolder.txt_name.setText(String.format("%s 占领", player_name));
                            viewHolder.txt_name.setSizeToFit(true);
                        }
                    }
                    else{
                        viewHolder.txt_name.setSizeToFit(false);
                        viewHolder.txt_name.setText("无人占领");
                        viewHolder.txt_name.setSizeToFit(true);
                    }
                    // Mines held by the current player are drawn in green and all others in white.
                    if(holderPlayerId.equals(strPlayerId)){
                        viewHolder.txt_name.setTextColor(Color.parseColor("#00ff12"));
                    }
                    else{
                        viewHolder.txt_name.setTextColor(Color.parseColor("#ffffff"));
                    }
                    // A null hold time clears the label so no time from an earlier dan stays on
                    // screen.
                    String hold_time = mine.getHoldTime();
                    if(hold_time != null) {
                        viewHolder.txt_time.setText(hold_time);
                    }
                    else{
                        viewHolder.txt_time.setText("");
                    }
                    // INVISIBLE rather than GONE keeps the goods button's space in the layout when
                    // there is nothing to collect.
                    if(mine.isCollectHint()){
                        viewHolder.view_goods.setVisibility(View.VISIBLE);
                    }
                    else{
                        viewHolder.view_goods.setVisibility(View.INVISIBLE);
                    }
                }
            }
        });

    }
    @Override
    public void onClick(final View view){
        // Any click that CUtils.click rejects is dropped before the switch runs.
        if(!CUtils.click(view)){
            return;
        }
        switch (view.getId()){
            case R.id.btn_close:{
                finish();
                break;
            }
            case R.id.mine_content_lv1:
            case R.id.mine_content_lv2:
            case R.id.mine_content_lv3:
            case R.id.mine_content_loser:{

                // Maps the tapped slot to its holder index: lv1 0, lv2 1, lv3 2, loser 3. For
                // example, tapping lv3 reads the third holder.
                int index = 0;
                if(view.getId() == R.id.mine_content_lv2) {
                    index = 1;
                }
                else if(view.getId() == R.id.mine_content_lv3) {
                    index = 2;
                }
                else if(view.getId() == R.id.mine_content_loser) {
                    index = 3;
                }
                if(mMineViewList.size() <= index){
                    return;
                }
                // No second detail layer opens while a view tagged MineDetailLayer is reported,
                // which is the tag set just below.
                if(CUtils.isStayView(this, "MineDetailLayer")){
                    break;
                }
                MineViewHolder viewHolder = mMineViewList.get(index);
                // Nothing opens until a workspace load has filled this holder's mine.
                if(viewHolder.mine != null) {
                    // 衰神不能主动点
                    if(index == 3) {
                        // The loser slot opens only when it is occupied and its owner id equals
                        // the current player's id. Other players' loser slots ignore the tap.
                        if (viewHolder.mine.getPlayerId() <= 0) {
                            return;
                        }
                        String myPlayerId = UserInfo.getInstance().getUser().getPlayerId();
                        String holderPlayerId = Integer.toString(viewHolder.mine.getPlayerId());
                        if(!holderPlayerId.equals(myPlayerId)) {
                            return;
                        }
                    }

                    final MineDetailLayer layer = new MineDetailLayer(this);
                    layer.setTag("MineDetailLayer");
                    layer.setItemData(viewHolder.img_url, viewHolder.mine);
                    layer.show();
                }
                break;
            }
            case R.id.mine_content_lv1_goods:
            case R.id.mine_content_lv2_goods:
            case R.id.mine_content_lv3_goods:
            case R.id.mine_content_loser_goods:{
                // Same index mapping as the slot taps, applied to each slot's goods button.
                int index = 0;
                if(view.getId() == R.id.mine_content_lv2_goods) {
                    index = 1;
                }
                else if(view.getId() == R.id.mine_content_lv3_goods) {
                    index = 2;
                }
                else if(view.getId() == R.id.mine_content_loser_goods) {
                    index = 3;
                }
                if(mMineViewList.size() <= index){
                    return;
                }
                MineViewHolder viewHolder = mMineViewList.get(index);
                if(viewHolder.mine != null) {

                    // Collects the slot's goods. On reply it parses each array entry into CGoods,
                    // shows the goods in an AwardLayer on the UI thread, and then reloads the
                    // current dan so the slot's collect hint and details update.
                    HttpRequest.getInstance().mineCollect(viewHolder.mine.getMineId(), new HttpCallback.HttpClientListener() {
                        @Override
                        public void onCallback(Object object) {
                            JSONArray jsonArray = (JSONArray) object;
                            try {
                                final List<CGoods> goodsList = new ArrayList<>();
                                Gson gson = new Gson();
                                for (int i = 0; i < jsonArray.length(); ++i) {
                                    JSONObject goodJson = (JSONObject) jsonArray.get(i);
                                    final CGoods goods = gson.fromJson(goodJson.toString(), CGoods.class);
                                    goodsList.add(goods);
                                }
                                if(mContext != null){
                                    ((Activity)mContext).runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            CUtils.playSound("/sound/reward");
                                            // The sound plays on every collect, but a new award
                                            // layer opens only when none tagged AwardLayer is
                                            // shown.
                                            if(!CUtils.isStayView(mContext, "AwardLayer")){
                                                final AwardLayer awardLayer = new AwardLayer(mContext);
                                                awardLayer.setTag("AwardLayer");
                                                awardLayer.setGoodList(goodsList);
                                                awardLayer.showWithScale();
                                            }
                                        }
                                    });
                                }

                            } catch (JSONException e) {
                                // A parse error skips the award layer, but the reload below still
                                // runs.
                                e.printStackTrace();
                            }
                            // 获取全部分部
                            List<CDansInfo.CDan> cDans = mCDansInfo.getDans();
                            if (cDans.size() > mCurrentDanIndex) {
                                CDansInfo.CDan generals = cDans.get(mCurrentDanIndex);
                                int danType = generals.getDanType();
                                mineWorkSpace(danType);
                            }
                        }
                    });

                }

                break;
            }
            case R.id.mine_message:{

                // Opens at most one message layer, and only after the message list exists.
                if(CUtils.isStayView(this, "MineNewsLayer")){
                    break;
                }
                if(mMsgList != null) {
                    final MineNewsLayer layer = new MineNewsLayer(this);
                    layer.setTag("MineNewsLayer");
                    layer.setList(mMsgList);
                    layer.showWithScale();
                }

                break;
            }
            case R.id.mine_switch_left:{
                // Loads the previous dan, so index 2 requests getDans().get(1). The index moves
                // only when that load succeeds, so repeated taps before the reply request the same
                // dan.
                if(mCurrentDanIndex > 0 && mCDansInfo != null){

                    // 获取全部分部
                    List<CDansInfo.CDan> cDans = mCDansInfo.getDans();
                    if (cDans.size() > mCurrentDanIndex - 1) {
                        CDansInfo.CDan generals = cDans.get(mCurrentDanIndex - 1);
                        int danType = generals.getDanType();
                        mineWorkSpace(danType);
                    }

                }
                break;
            }
            case R.id.mine_switch_right:{
                // Loads the next dan while one exists; at the last index, where size equals index
                // + 1, the tap does nothing.
                if(mCDansInfo != null){

                    // 获取全部分部
                    List<CDansInfo.CDan> cDans = mCDansInfo.getDans();
                    if (cDans.size() > mCurrentDanIndex + 1) {
                        CDansInfo.CDan generals = cDans.get(mCurrentDanIndex + 1);
                        int danType = generals.getDanType();
                        mineWorkSpace(danType);
                    }

                }
                break;
            }
        }
    }

    /**
     * Asks the server for the mines of one dan type. A reply with status 1 fills the holders,
     * moves the current dan to danType and redraws. Any other status is passed whole to
     * CUtils.showMsgVoice on the UI thread, and the current dan stays as it was.
     */
    private void mineWorkSpace(final int danType){
        HttpRequest.getInstance().mineWorkSpaceList(danType, new HttpCallback.HttpClientListener() {
            @Override
            public void onCallback(Object object) {

                if(mMineViewList == null){
                    return;
                }

                final JSONObject json = (JSONObject) object;
                int status = json.optInt("status");
                if(status == 1) {
                    Gson gson = new Gson();
                    JSONArray array = json.optJSONArray("mines");
                    try {
                        for (int i = 0; i < array.length(); ++i) {
                            JSONObject obj = (JSONObject) array.get(i);
                            // Entry i fills holder i, so the server's mine list must follow the
                            // slot order and hold no more entries than there are holders.
                            MineViewHolder viewHolder = mMineViewList.get(i);
                            viewHolder.mine = gson.fromJson(obj.toString(), CMine.class);
                        }
                        // The index and title dan are updated only after every holder has been
                        // filled; a parse error leaves them pointing at the previous dan.
                        mCurrentDanIndex = mCDansInfo.getDanIndexForType(danType);
                        mCDan = mCDansInfo.getDanForIndex(mCurrentDanIndex);

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    // Runs even after a parse error, drawing whatever mines were stored before the
                    // error.
                    updateMineView();
                }
                else{
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            CUtils.showMsgVoice(json);
                        }
                    });

                }

            }
        });
    }
    /**
     * Fetches the mine messages and the news flag. The list object stays the same one already
     * handed to MineNewsLayer, and only its contents change.
     */
    private void mineMessage(){
        HttpRequest.getInstance().mineMessage(new HttpCallback.HttpClientListener() {
            @Override
            public void onCallback(Object object) {
                if(mMsgList == null){
                    return;
                }

                JSONObject json = (JSONObject) object;
                // optBoolean gives false when redHot is absent, which hides the news dot.
                mRedHot = json.optBoolean("redHot");
                Gson gson = new Gson();
                JSONArray  array = json.optJSONArray("messageList");
                try {
                    // Clears before refilling so the list matches the latest reply. A parse error
                    // partway through leaves only the entries read before it.
                    mMsgList.clear();
                    for (int i = 0; i < array.length(); ++i) {
                        JSONObject obj = (JSONObject) array.get(i);
                        CMsg msg = gson.fromJson(obj.toString(), CMsg.class);
                        mMsgList.add(msg);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The dot is set on the UI thread from the flag stored by this callback.
                        mMessageNews.setVisibility(mRedHot ? View.VISIBLE : View.INVISIBLE);
                    }
                });

            }
        });
    }
}
