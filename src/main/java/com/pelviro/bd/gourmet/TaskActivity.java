/*
 * Shows a paged list of task instances fetched from the server and starts FightActivity for an
 * unlocked one. onCreate registers the handler and loads either one instance or the default page
 * through taskPage. taskPage's reply merges the returned CTask objects into mTaskList by id,
 * re-sorts the list and refreshes the free-play tip and the adapter. MyHandler routes messages
 * 128, 130 and 133 to the award or failure popups, the background story and the newbie guide.
 * mTaskList is shared by the adapter and every callback; onDestroy nulls it and each callback
 * returns early once it is null.
 */
package com.pelviro.bd.gourmet;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.pelviro.bd.gourmet.item.TaskAdapter;
import com.pelviro.bd.gourmet.layer.AwardLayer;
import com.pelviro.bd.gourmet.layer.FightFailLayer;
import com.pelviro.bd.gourmet.layer.NewbieGuide;
import com.pelviro.bd.gourmet.layer.StoryLayer;
import com.pelviro.bd.gourmet.layer.UserGradeLayer;
import com.pelviro.bd.gourmet.manager.CUtils;
import com.pelviro.bd.gourmet.manager.UserInfo;
import com.pelviro.bd.gourmet.message.HandleManager;
import com.pelviro.bd.gourmet.model.CAwardGoods;
import com.pelviro.bd.gourmet.model.CTask;
import com.pelviro.bd.gourmet.network.HttpCallback;
import com.pelviro.bd.gourmet.network.HttpRequest;
import com.pelviro.bd.gourmet.view.CustomDialog;
import com.pelviro.bd.gourmet.view.CustomListView;
import com.pelviro.bd.gourmet.view.CustomView;
import com.pelviro.coll.app.BaseActivity;
import com.pelviro.coll.app.MainHostApplication;
import com.pelviro.coll.app.R;
import com.pelviro.coll.app.handler.Handle;
import com.pelviro.coll.app.handler.WeakHandler;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import me.grantland.widget.AutofitTextView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TaskActivity extends BaseActivity {

    private CustomListView mBox;
    private TaskAdapter mAdapter = null;
    /**
     * The same instance is handed to TaskAdapter, so taskPage refills it in place instead of
     * replacing it. It is null after onDestroy, which makes late callbacks and list() stop.
     */
    private CopyOnWriteArrayList<CTask> mTaskList = null;
    private AutofitTextView mFreeView;
    private TextView mVipTake;
    /**
     * Free plays left today, taken from the last reply's todayFreeNum. While it is positive, a tap
     * starts an unlocked task without checking diamonds.
     */
    private int mFreeNum = 0;
    /**
     * Set when FightActivity is launched, so that a later award or failure reloads only that
     * instance with taskPage(3, id); 0 means none.
     */
    private long mCurrentInstanceId = 0;
    private Context mContext; // 主Activity上下文
    //会员一天免费游戏进行的次数
    private int mMemberFreeNum;
    //背景故事
    private int mPlotId;
    /**
     * -1 means no grade is set: item taps and the guide open UserGradeLayer instead of starting a
     * fight, and that layer's leave listener re-reads the grade.
     */
    private int mGrade = -1;

    @Handle(name = "TaskActivity")
    public MyHandler<Activity> handler = new MyHandler<>(this);

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        setContentView(R.layout.gourmet_task_layout);
        initView(getWindow().getDecorView());
        try {
            // Registration failure is only printed, so the activity still loads but receives no
            // messages; onPause frees the handler once finishing.
            HandleManager.getInstance().paste(this, this.getClass());
        } catch (HandleManager.HandleException exception) {
            exception.printStackTrace();
        }
        mTaskList = new CopyOnWriteArrayList<>();
        mGrade = UserInfo.getInstance().getAccount().getGrade();
        // Guide ids below 1002 advance to the next id when this screen opens, and exactly 1002
        // advances when it finishes (see onPause); e.g. a stored 1001 selects 1002.
        int gourmetGuide = CUtils.getGuideId();
        if (gourmetGuide < 1002) {
            HttpRequest.getInstance().selectGuide(gourmetGuide + 1, null);
        }
        if (getIntent().getExtras() != null) {
            Bundle bundle = getIntent().getExtras();
            try {
                // An absent "instanceId" key makes getInt return 0, which falls through to the
                // default load below.
                mCurrentInstanceId = bundle.getInt("instanceId");
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
        }
        if (mCurrentInstanceId > 0) {
             // 当前副本id大于0时，加载当前副本数据
            taskPage(3, mCurrentInstanceId);
        } else {
             // 否则默认刷新副本数据
            taskPage(5, 0);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Runs only on a real finish, not when another activity merely covers this one, so the
        // handler stays registered while a fight is in front.
        if (isFinishing()) {
            HandleManager.getInstance().free(this, this.getClass());
            int gourmetGuide = CUtils.getGuideId();
            if (gourmetGuide == 1002) {
                HttpRequest.getInstance().selectGuide(gourmetGuide + 1, null);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mTaskList != null) {
            // Clearing then nulling the shared list is the signal pending taskPage replies and
            // list() check before touching views.
            mTaskList.clear();
            mTaskList = null;
        }
    }

    protected void initView(View view) {
        mFreeView = view.findViewById(R.id.task_free_tip);
        mVipTake = view.findViewById(R.id.task_vip_take);
        mVipTake.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CUtils.startShop(mContext);
            }
        });
        mBox = view.findViewById(R.id.listView);
        // upUpdateListData asks for type 1, keyed on the last loaded id, and downUpdateListData
        // asks for type 2, keyed on the first loaded id.
        mBox.setCallback(new CustomListView.ICustomUpdateListViewBack() {
            @Override
            public void upUpdateListData() {
                taskPage(1, 0);
            }

            @Override
            public void downUpdateListData() {
                taskPage(2, 0);
            }
        });
        view.findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When CUtils.click returns false the tap is a no-op; every click handler in this
                // class uses the same guard.
                if (!CUtils.click(v)) {
                    return;
                }
                finish();
            }
        });
    }


    /**
     * 创建赛事奖励
     */
    public void onFightEventAward(Bundle bundle) {
        // Only sceneType 1 is handled. A winStatus of 3 or below shows the reward layer; anything
        // higher shows the failure layer.
        int winStatus = bundle.getInt("winStatus");
        int sceneType = bundle.getInt("sceneType");
        int popType = bundle.getInt("popType");
        if (sceneType == 1) {
            String resultGoods = bundle.getString("resultGoods");
            Gson gson = new Gson();
            if (winStatus <= 3) {
                if (resultGoods != null && mContext != null && !isFinishing()) {
                    try {
                        // A parse error is caught below and only printed, and an empty goods list
                        // shows nothing, so in both cases no 153 is posted and nothing is
                        // reloaded.
                        List<CAwardGoods> replaceForGoods = gson.fromJson(resultGoods, new TypeToken<List<CAwardGoods>>() {
                        }.getType());
                        if (replaceForGoods.size() > 0) {
                            AwardLayer awardLayer = new AwardLayer.Builder(mContext).create();
                            awardLayer.setGoodList(replaceForGoods);
                            awardLayer.setLeaveListener(new AwardLayer.LeaveListen() {
                                @Override
                                public void onLeave() {
                                    // Only on closing the award layer is 153 posted (TourActivity
                                    // refreshes its reminder icons on it) and the played instance
                                    // reloaded.
                                    HandleManager.getInstance().postMessage(153);
                                    if (mCurrentInstanceId > 0) {
                                        taskPage(3, mCurrentInstanceId);
                                    }
                                }
                            });
                            awardLayer.show();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } else {
                if (mContext != null && !isFinishing()) {
                    try {
                        FightFailLayer fightFailLayer = new FightFailLayer.Builder(mContext).create();
                        fightFailLayer.setScene(1);
                        fightFailLayer.setPopType(popType);
                        fightFailLayer.setEventListener(new FightFailLayer.LeaveListen() {
                            @Override
                            public void onLeave() {
                                // Closing the failure layer finishes this activity.
                                finish();
                            }
                        });
                        fightFailLayer.show();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // On failure the 153 post and the reload happen at once, not on close, and still
                // run if the layer could not be built.
                HandleManager.getInstance().postMessage(153);
                if (mCurrentInstanceId > 0) {
                    taskPage(3, mCurrentInstanceId);
                }
            }
        }
    }

    /**
     * 背景故事
     */
    public void onStoryInfo(Bundle bundle) {
        if (bundle != null) {
            int plotId = bundle.getInt("plotId");
            String storyInfo = bundle.getString("story");
            // A story whose plotId differs from the one in the last taskPage reply is ignored; a
            // newer reply can change mPlotId.
            if (plotId == mPlotId && storyInfo != null) {
                StoryLayer storyLayer = new StoryLayer.Builder(mContext).create();
                storyLayer.setData(storyInfo);
                storyLayer.show();
            }
        }
    }

    /**
     * 更新视图信息
     */
    private void updateView() {
        // updateView is also called from code already on the UI thread, where runOnUiThread runs
        // the Runnable immediately.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                //更新显示每天副本游戏可以进行的次数
                mFreeView.setText(String.format("今日剩余免费次数:%d", mFreeNum));
                // Example: a non-VIP user with 0 free plays sees the member daily count in place
                // of the tip, plus the shop button; a VIP at 0 keeps the plain count.
                if (mFreeNum == 0 && (!UserInfo.getInstance().getUser().hasVip())) {
                    mFreeView.setText(String.format("开通特权每日免费%d次", mMemberFreeNum));
                    mVipTake.setVisibility(View.VISIBLE);
                } else {
                    mVipTake.setVisibility(View.GONE);
                }
                list();
            }
        });
    }

    public void list() {
        // The first call creates the adapter over mTaskList and installs the tap handler; later
        // calls only notify the adapter.
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        } else {
            if (mTaskList == null) {
                return;
            }
            mAdapter = new TaskAdapter(mContext, R.layout.gourmet_model_task_item, mTaskList);
            mBox.setAdapter(mAdapter);
            mBox.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    if (!CUtils.click(view)) {
                        return;
                    }
                    // Adapter positions are offset by one: position 0 is ignored and position 3
                    // maps to index 2, while the size check drops taps past the end.
                    if (position > 0) {
                        int indexPosition = position - 1;
                        if (mTaskList.size() > indexPosition) {
                            if (mGrade == -1) {
                                String tag = "UserGradeLayer" ;
                                if (!CUtils.isStayView(mContext,tag)) {
                                    UserGradeLayer userGradeLayer = new UserGradeLayer(mContext);
                                    userGradeLayer.setTag(tag);
                                    userGradeLayer.setLeaveListen(new CustomView.LeaveListen() {
                                        @Override
                                        public void onLeave() {
                                            mGrade = UserInfo.getInstance().getAccount().getGrade();
                                        }
                                    });
                                    userGradeLayer.showWithScale();
                                }
                                // The toast shows whether or not a new grade layer was opened, and
                                // this tap never starts a fight.
                                Toast.makeText(MainHostApplication.getContext(), "请先设置年级", Toast.LENGTH_SHORT).show();
                                return;
                            }
                            CTask task = mTaskList.get(indexPosition);
                            // The task must have unlock == 1, and then a free play must remain or
                            // the diamonds must reach the task's cost. Example: 0 free plays, 20
                            // diamonds and a cost of 30 opens the recharge dialog.
                            if (task.getUnlock() == 1) {
                                if (mFreeNum > 0 || UserInfo.getInstance().getUser().getDiamond() >= task.getDiamond()) {
                                    mCurrentInstanceId = task.getId();
                                    Intent intent = new Intent(mContext, FightActivity.class);
                                    // The activity is started from the application context, which
                                    // Android only allows with FLAG_ACTIVITY_NEW_TASK.
                                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    Bundle bundle = new Bundle();
                                    bundle.putLong("instanceId", task.getId());
                                    bundle.putInt("sceneType", 1);
                                    intent.putExtras(bundle);
                                    MainHostApplication.getContext().startActivity(intent);
                                } else {
                                    makeDouDou();
                                }
                            } else {
                                Toast.makeText(MainHostApplication.getContext(), "请先解锁前面关卡", Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                }
            });
        }
    }

    /**
     * 请求数据
     */
    private void taskPage(int type, long start) {
        // The request carries playerId and a page size of 10. Types 1 and 2 on a non-empty list,
        // and type 3, also send a type and a reference instanceId; any other case sends neither.
        // Example: ids [4, 7] with type 1 send 7, with type 2 send 4.
        JSONObject p = new JSONObject();
        if (mTaskList == null) {
            return;
        }
        try {
            p.put("playerId", UserInfo.getInstance().getAccount().getPlayerId());
            p.put("size", 10);
            if (type == 3) {
                p.put("type", type);
                p.put("instanceId", start);
            } else {
                if (mTaskList.size() == 0) { // 默认上拉更新
                } else {
                    if (type == 1) {
                        p.put("type", type);
                        p.put("instanceId", mTaskList.get(mTaskList.size() - 1).getId());
                    } else if (type == 2) {
                        p.put("type", type);
                        p.put("instanceId", mTaskList.get(0).getId());
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The reply is applied on the UI thread, and non-JSONObject replies are ignored.
        HttpRequest.getInstance().getTaskList(p, new HttpCallback.HttpClientListener() {
            @Override
            public void onCallback(Object object) {
                if (object instanceof JSONObject) {
                    final JSONObject object1 = (JSONObject) object;
                    ((Activity) mContext).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (mTaskList == null) {
                                return;
                            }
                            // These fields are overwritten by every reply, and a missing key
                            // becomes 0 through optInt.
                            mFreeNum = object1.optInt("todayFreeNum");
                            mMemberFreeNum = object1.optInt("memberEverydayFreeNum");
                            mPlotId = object1.optInt("plotId");
                            int recordTotal = 0;
                            JSONArray array = object1.optJSONArray("instanceInfos");
                            if (array != null) {
                                recordTotal = array.length();
                                try {
                                    Gson gson = new Gson();
                                    for (int i = 0; i < array.length(); i++) {
                                        String insJson = ((JSONObject) array.get(i)).toString();
                                        CTask task = gson.fromJson(insJson, CTask.class);

                                        // A task whose id is already listed replaces its row, so
                                        // reloading one instance refreshes it in place. A new id
                                        // is added at the end, or at the front for type 2.
                                        int taskListIndex = getTaskListIndexWithId(task.getId());
                                        if (taskListIndex >= 0) {
                                            mTaskList.set(taskListIndex, task);
                                        } else {
                                            if (type == 1) {
                                                mTaskList.add(task);
                                            } else if (type == 2) {
                                                mTaskList.add(0, task);
                                            } else {
                                                mTaskList.add(task);
                                            }
                                        }
                                    }
                                } catch (JSONException e) {
                                    // A bad element stops the loop, but the tasks merged before it
                                    // are still sorted and shown.
                                    e.printStackTrace();
                                }
                            }
                            // Sorting uses CTask's natural ordering, which overrides the insertion
                            // positions chosen above. The sort works on a copy, then the shared
                            // list is cleared and refilled so the adapter keeps the same instance.
                            Object[] objs = mTaskList.toArray();
                            List objList = Arrays.asList(objs);
                            Collections.sort(objList);

                            mTaskList.clear();
                            for (Object aObjList : objList) {
                                mTaskList.add((CTask) aObjList);
                            }
                            if (type == 1) {
                                // recordTotal == 0 tells the list that this bottom load returned
                                // nothing.
                                mBox.updateBottomResult(recordTotal == 0);
                                if (mAdapter != null) {
                                    mAdapter.notifyDataSetChanged();
                                }
                            } else if (type == 2) { //更新下拉列表视图
                                mBox.updateHeaderResult();
                                if (mAdapter != null) {
                                    mAdapter.notifyDataSetChanged();
                                }
                                // The header is closed only when items already exist and this
                                // reply added none.
                                if (mTaskList.size() > 0 && recordTotal == 0) {
                                    mBox.closeHeaderStatus();
                                }
                            } else { // 更新视图及列表
                                // Types 3 and 5 go through updateView, which refreshes the tip and
                                // creates the adapter on first load.
                                updateView();
                            }
                            //获取背景故事
                            if (mPlotId != 0) {
                                // The story is requested with a null callback for every reply with
                                // a non-zero plot id; onStoryInfo shows only a story matching
                                // mPlotId.
                                HttpRequest.getInstance().storyDetail(mPlotId, null);
                            }
                        }
                    });
                }
            }
        });
    }


    private void showTaskGuide() {
        NewbieGuide newbieGuide = new NewbieGuide(this, R.layout.gourmet_guide_task);
        newbieGuide.setOnLayoutListener(new NewbieGuide.OnLayoutListener() {
            @Override
            public void onLeave() {
                // Closing the guide saves 1002 locally and on the server. It then asks for a grade
                // if none is set, or starts the first task in sorted order with sceneType 1
                // without checking lock or cost.
                CUtils.saveGuide(1002);
                HttpRequest.getInstance().saveGuide(1002, null);
                if (mGrade == -1) {
                    String tag =  "UserGradeLayer";
                    if (!CUtils.isStayView(mContext,  tag)) {
                        UserGradeLayer userGradeLayer = new UserGradeLayer(mContext);
                        userGradeLayer.setTag(tag);
                        userGradeLayer.setLeaveListen(new CustomView.LeaveListen() {
                            @Override
                            public void onLeave() {
                                mGrade = UserInfo.getInstance().getAccount().getGrade();
                            }
                        });
                        userGradeLayer.showWithScale();
                    }
                } else {
                    if (mTaskList != null && mTaskList.size() > 0) {
                        CTask task = mTaskList.get(0);
                        mCurrentInstanceId = task.getId();
                        Intent intent = new Intent(mContext, FightActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        Bundle bundle = new Bundle();
                        bundle.putLong("instanceId", task.getId());
                        bundle.putInt("sceneType", 1);
                        intent.putExtras(bundle);
                        MainHostApplication.getContext().startActivity(intent);
                    }
                }
            }

            @Override
            public void onEnter(View view) {

            }
        });
        newbieGuide.show();
    }

    /**
     * 返回当前id的副本索引
     */
    private int getTaskListIndexWithId(long instanceId) {
        // A linear search by id; it returns -1 when the id is absent or after onDestroy.
        if (mTaskList == null) {
            return -1;
        }
        for (int i = 0; i < mTaskList.size(); i++) {
            if (mTaskList.get(i).getId() == instanceId) {
                return i;
            }
        }
        return -1;
    }

    /**
     * 豆豆不足，提醒去充值
     */
    public void makeDouDou() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Confirm opens the shop, and the cancel listener does nothing of its own.
                CustomDialog.Builder dialog = new CustomDialog.Builder(mContext);
                dialog.setInfo("宝石不足，是否前往获取?");
                dialog.setButtonCancel("取消", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        //关闭提示框
                    }
                });
                dialog.setButtonConfirm("确定", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        CUtils.startShop(mContext);
                    }
                });
                dialog.create().show();
            }
        });
    }

    static class MyHandler<T> extends WeakHandler<T> {

        public MyHandler(T holder) {
            super(holder);
        }

        @Override
        public void handleMessage(Message msg) {
            // Messages are dropped once the holder is gone or the activity is finishing.
            if (getHolder() == null) {
                return;
            }
            TaskActivity activity = (TaskActivity) getHolder();
            if (activity == null || activity.isFinishing()) {
                return;
            }
            // 128 goes to the fight result, 130 to the story and 133 to the guide; other codes are
            // ignored.
            switch (msg.what) {
                case 128: {
                    activity.onFightEventAward(msg.getData());
                }
                break;
                case 130: {
                    activity.onStoryInfo(msg.getData());
                }
                break;
                case 133: {
                    activity.onGuideStart(msg.getData());
                }
                break;
            }
        }
    }

    public void onGuideStart(Bundle bundle) {
        // Only bizType 1002 with isUsed false shows the guide; anything else does nothing.
        int bizType = bundle.getInt("bizType");
        boolean isUsed = bundle.getBoolean("isUsed");
        switch (bizType) {
            case 1002: {
                if (!isUsed) {
                    showTaskGuide(); // 引导用户点击第一个副本进行挑战
                }
            }
            break;
        }
    }

}
