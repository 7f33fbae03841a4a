/*
 * Shows a paged list of tasks, free attempt counts and a membership prompt, and starts
 * RiskActivity for a chosen task. The constructor registers the handler with HandleManager, reads
 * the grade and asks for guide 1002. onEnter loads the current page; detail merges each page into
 * mTaskList on the UI thread and then calls updateView. The adapter shares that same list. The
 * handler reloads from page 1 or closes the layer on message 104, and it runs the guide on message
 * 132 for 1002. onLeave unregisters the handler, so messages stop after the layer leaves.
 */
package com.pelviro.bd.island.layer;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.pelviro.bd.island.RiskActivity;
import com.pelviro.bd.island.adapter.TaskAdapter;
import com.pelviro.bd.island.manager.CUtils;
import com.pelviro.bd.island.manager.UserInfo;
import com.pelviro.bd.island.message.HandleManager;
import com.pelviro.bd.island.model.CTask;
import com.pelviro.bd.island.network.HttpCallback;
import com.pelviro.bd.island.network.HttpRequest;
import com.pelviro.bd.island.view.CustomDialog;
import com.pelviro.bd.island.view.CustomListView;
import com.pelviro.bd.island.view.CustomView;
import com.pelviro.coll.app.MainHostApplication;
import com.pelviro.coll.app.R;
import com.pelviro.coll.app.handler.Handle;
import com.pelviro.coll.app.handler.WeakHandler;

import java.util.concurrent.CopyOnWriteArrayList;

import me.grantland.widget.AutofitTextView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TaskLayer extends CustomView {
    private Context mContext;
    private AutofitTextView mFreeView;
    private TextView mVipTake;
    private CustomListView mBox;
    private TaskAdapter mAdapter;
    /**
     * The same instance is handed to TaskAdapter, so detail only mutates it in place and then
     * calls notifyDataSetChanged through list.
     */
    private CopyOnWriteArrayList<CTask> mTaskList = null;
    /**
     * Highest page that returned at least one task; reset to 1 by refresh.
     */
    private int mPage = 1;
    private int mFreeNum = 0;
    /**
     * Total task count reported by the server; loading is treated as complete once
     * mTaskList.size() equals it.
     */
    private int mTotal;
    private TextView mGradeView;
    /**
     * A value of -1 means no grade is set; tapping a task, leaving the guide and the grade view
     * all react to it.
     */
    private int mGrade = -1;
    private int mMemberFreeNum;
    // Registered with HandleManager under this name to receive layer messages
    @Handle(name = "AdventureLayer")
    public MyHandler<ViewGroup> handler = new MyHandler<>(this);

    public TaskLayer(Context context) {
        super(context, null, R.layout.island_task);
        mContext = context;

        mTaskList = new CopyOnWriteArrayList<>();
        try {
            // Registration fails only with a logged HandleException, in which case this layer
            // receives no messages.
            HandleManager.getInstance().paste(this, getClass());
        } catch (HandleManager.HandleException e) {
            e.printStackTrace();
        }
        mGrade = UserInfo.getInstance().getAccount().getGrade();

        HttpRequest.getInstance().selectGuide(1002, null);
    }

    @Override
    protected void initView(View v){
        super.initView(v);

        mGradeView = v.findViewById(R.id.top_grade);
        mGradeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!CUtils.click(v)) return;
                // Opens the grade layer only when one tagged "UserGradeLayer" is not already
                // showing, so repeated taps do not stack copies.
                if (!CUtils.isStayView(mContext,"UserGradeLayer")){
                    UserGradeLayer layer = new UserGradeLayer(mContext);
                    layer.setTag("UserGradeLayer");
                    layer.showWithScale();
                }
            }
        });

        mFreeView = v.findViewById(R.id.task_free_tip);

        mVipTake = v.findViewById(R.id.task_vip_take);
        mVipTake.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CUtils.startShop();
            }
        });
        mBox = v.findViewById(R.id.listView);
        mBox.closeHeaderStatus();
        mBox.setCallback(new CustomListView.ICustomUpdateListViewBack() {
            @Override
            public void upUpdateListData() {
                // The next page is requested, and the counter only advances once that page's
                // tasks have loaded, so a failed load is retried on the next pull.
                detail(mPage + 1);
            }

            @Override
            public void downUpdateListData() {
            }
        });
    }

    @Override
    protected void onEnter() {
        // Loads the page held in mPage, which is 1 on first entry.
        detail(mPage);
    }

    @Override
    protected void onLeave() {
        // Pairs with the paste in the constructor; without it the registry would keep delivering
        // messages to a layer that has left.
        HandleManager.getInstance().free(this, getClass());
    }

    private void updateView(){
        ((Activity)mContext).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // This text is overwritten on the next line's branch when there are no free
                // attempts and the user has no VIP.
                mFreeView.setText(String.format("今日剩余免费次数:%d", mFreeNum));

                if (mFreeNum == 0 && !UserInfo.getInstance().getUser().hasVip()) {
                    // For example, a memberEverydayFreeNum of 3 yields the text with 3 in it.
                    mFreeView.setText(String.format("开通特权每日免费%d次", mMemberFreeNum));
                    mVipTake.setVisibility(View.VISIBLE);
                } else {
                    mVipTake.setVisibility(View.GONE);
                }
                mGradeView.setVisibility(mGrade == -1 ? VISIBLE : GONE);
                // Passes true when every reported task is loaded. For example, with a total of 25,
                // the flag turns true only once mTaskList holds 25 items.
                mBox.updateBottomResult(mTaskList.size() == mTotal);
                list();
            }
        });
    }

    /**
     * Creates the adapter and click listener on the first call only; later calls just refresh the
     * shared list.
     */
    private void list(){
        if (mAdapter != null){
            mAdapter.notifyDataSetChanged();
        }else{
            mAdapter = new TaskAdapter(mContext, R.layout.island_task_item, mTaskList);
            mBox.setAdapter(mAdapter);
            mBox.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // List positions run one past the task index because of the list's leading
                    // row: position 0 is rejected and position 3 maps to mTaskList index 2. The
                    // size check guards a stale position after a page-1 reload shrinks the list.
                    if (!CUtils.click(null) || position <= 0 || mTaskList.size() <= position-1){
                        return;
                    }
                    if (mGrade == -1){
                        if (!CUtils.isStayView(mContext,"UserGradeLayer")){
                            UserGradeLayer layer = new UserGradeLayer(mContext);
                            layer.setTag("UserGradeLayer");
                            // Re-reads the grade when the grade layer closes, so the next tap sees
                            // the new value without reloading the tasks.
                            layer.setLeaveListen(new LeaveListen() {
                                @Override
                                public void onLeave() {
                                    mGrade = UserInfo.getInstance().getAccount().getGrade();
                                }
                            });
                            layer.showWithScale();
                        }
                        Toast.makeText(MainHostApplication.getContext(), "请先设置年级", Toast.LENGTH_SHORT).show();
                        return;
                    }

                    CTask task  = mTaskList.get(position-1);
                    // Only unlocked tasks (unlock 1) start. A free attempt lets the task start
                    // regardless of the diamond balance; otherwise the balance must be at least
                    // the task's price, for example 50 diamonds for a price of 50.
                    if (task.getUnlock() == 1) {
                        if (mFreeNum > 0 ||
                                UserInfo.getInstance().getUser().getDiamond() >= task.getPriceBeans()) {
                            Intent intent = new Intent(mContext, RiskActivity.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            Bundle bundle = new Bundle();
                            bundle.putInt("playerInstanceId", mTaskList.get(position - 1).getId());
                            intent.putExtras(bundle);
                            MainHostApplication.getContext().startActivity(intent);
                        } else {
                            makeDouDou();
                        }
                    } else {
                        Toast.makeText(MainHostApplication.getContext(), "请先解锁前面关卡", Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }
    }

    /**
     * Shows a confirm dialog whose confirm button opens the shop and whose cancel button does
     * nothing beyond what CustomDialog does itself.
     */
    public void makeDouDou(){
        if (mContext != null) {
            ((Activity) mContext).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    CustomDialog.Builder builder = new CustomDialog.Builder(mContext);
                    builder.setInfo("宝石不足，是否前往获取?");
                    builder.setButtonCancel("取消", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                        }
                    });
                    builder.setButtonConfirm("确定", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            CUtils.startShop();
                        }
                    });
                    builder.create().show();
                }
            });
        }
    }

    /**
     * Discards loaded pages by reloading page 1, which clears mTaskList inside detail.
     */
    private void refresh(){
        mPage = 1;
        detail(mPage);
    }

    /**
     * Responses that are not a JSONObject are ignored, and in that case updateView is not called.
     * All parsing and list changes run on the UI thread, the same thread the adapter reads from.
     */
    private void detail(final int page){
        HttpRequest.getInstance().getTaskList(page, new HttpCallback.HttpClientListener() {
            @Override
            public void onCallback(Object result) {
                if (result instanceof JSONObject) {
                    final JSONObject object = (JSONObject) result;
                    ((Activity)mContext).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The free counts are updated even when the page info is missing, and
                            // updateView still runs at the end.
                            mFreeNum = object.optInt("todayFreeNum");
                            mMemberFreeNum = object.optInt("memberEverydayFreeNum");
                            JSONObject infoObject = object.optJSONObject("pageInfo");
                            if (infoObject != null){
                                mTotal = infoObject.optInt("total");
                                JSONArray taskArray = infoObject.optJSONArray("list");
                                if (taskArray != null){
                                    try {
                                        // A page-1 response replaces the list; a later page is
                                        // appended. Clearing happens before the tasks are parsed,
                                        // so a parse error partway through leaves a partly filled
                                        // list.
                                        if (page == 1){
                                            mTaskList.clear();
                                        }
                                        Gson gson = new Gson();
                                        for (int index = 0; index < taskArray.length(); index ++) {
                                            CTask task = gson.fromJson(((JSONObject)taskArray.get(index)).toString(), CTask.class);
                                            mTaskList.add(task);
                                        }
                                        // An empty page leaves mPage unchanged, so the next pull
                                        // asks for the same page number again.
                                        if (taskArray.length() > 0) {
                                            mPage = page;
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    } catch (ArrayIndexOutOfBoundsException e){
                                        e.printStackTrace();
                                    }
                                }
                            }
                            updateView();
                        }
                    });
                }
            }
        });
    }

    /**
     * The guide is shown when message 132 carries 1002. Leaving it saves guide 1002, then either
     * asks for a grade or opens the first loaded task.
     */
    private void showTaskGuide(){
        NewbieGuide guide = new NewbieGuide((Activity)mContext, R.layout.island_guide_task);
        guide.setOnLayoutListener(new NewbieGuide.OnLayoutListener() {
            @Override
            public void onEnter(View v) {

            }

            @Override
            public void onLeave() {
                HttpRequest.getInstance().saveGuide(1002, null);
                if (mGrade == -1){
                    if (!CUtils.isStayView(mContext,"UserGradeLayer")){
                        UserGradeLayer layer = new UserGradeLayer(mContext);
                        layer.setTag("UserGradeLayer");
                        layer.setLeaveListen(new LeaveListen() {
                            @Override
                            public void onLeave() {
                                mGrade = UserInfo.getInstance().getAccount().getGrade();
                            }
                        });
                        layer.showWithScale();
                    }
                    // With no grade set, the first task is not opened after the guide, even once a
                    // grade is chosen.
                    return;
                }
                // Opens only when at least one task has loaded; an empty list ends the guide
                // without navigating.
                if (mTaskList.size() > 0) {
                    Intent intent = new Intent(mContext, RiskActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    Bundle bundle = new Bundle();
                    bundle.putInt("playerInstanceId", mTaskList.get(0).getId());
                    intent.putExtras(bundle);
                    MainHostApplication.getContext().startActivity(intent);
                }
            }
        });
        guide.show();
    }

    /**
     * Holds the layer through WeakHandler, so a collected or finished layer makes each message a
     * no-op.
     */
    static class MyHandler<T> extends WeakHandler<T> {
        public MyHandler(T holder) {
            super(holder);
        }

        @Override
        public void handleMessage(Message msg) {
            if (getHolder() != null) {
                TaskLayer layer = (TaskLayer) getHolder();
                if (layer == null || layer.isLayerOver()) {
                    return;
                }
                switch (msg.what){
                    case 104:
                        // If activeLeave is true, the list is reloaded from page 1 and the layer
                        // stays open; otherwise the layer is dismissed.
                        if (msg.getData().getBoolean("activeLeave")){
                            layer.refresh();
                        }else {
                            layer.dismiss();
                        }
                        break;
                    case 132:
                        if (msg.arg1 == 1002){
                            layer.showTaskGuide();
                        }
                        break;
                }
            }
        }
    }
}
