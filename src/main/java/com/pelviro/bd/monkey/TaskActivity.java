/*
 * Shows the player's list of stages (tasks), pages it from the server and starts fights from it.
 * taskPage fills the shared mTaskList: mode 0 is the first load, 1 appends after the last entry, 2
 * prepends before the first, and 3 refreshes one stage after a fight. list() binds that list to
 * the adapter. The handler receives fight results, story data and guide triggers, and only works
 * between the HandleManager paste in onCreate and the free in onDestroy. onDestroy sets mTaskList
 * to null, and every later callback checks for that before touching the list.
 */
package com.pelviro.bd.monkey;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.pelviro.bd.monkey.adapter.TaskAdapter;
import com.pelviro.bd.monkey.layer.AwardLayer;
import com.pelviro.bd.monkey.layer.FightFailLayer;
import com.pelviro.bd.monkey.layer.NewbieGuide;
import com.pelviro.bd.monkey.layer.StoryLayer;
import com.pelviro.bd.monkey.manager.CUtils;
import com.pelviro.bd.monkey.manager.UserInfo;
import com.pelviro.bd.monkey.message.HandleManager;
import com.pelviro.bd.monkey.model.CGoods;
import com.pelviro.bd.monkey.model.CStory;
import com.pelviro.bd.monkey.model.Task;
import com.pelviro.bd.monkey.network.HttpCallback;
import com.pelviro.bd.monkey.network.HttpRequest;
import com.pelviro.bd.monkey.view.CustomDialog;
import com.pelviro.bd.monkey.view.CustomListView;
import com.pelviro.coll.app.BaseActivity;
import com.pelviro.coll.app.MainHostApplication;
import com.pelviro.coll.app.R;
import com.pelviro.coll.app.handler.Handle;
import com.pelviro.coll.app.handler.WeakHandler;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TaskActivity extends BaseActivity {

	private TextView mFreeText;
    private CustomListView list_task;
	private Context mContext;
	private int mStartPlotId;
    private TaskAdapter mAdapter = null;
    /**
     * Holds the stages in the order set by Task's own comparison. It is null before onCreate and
     * after onDestroy, which is why each user checks for null first.
     */
    private CopyOnWriteArrayList<Task> mTaskList = null;
    /**
     * Remaining free fights. It is overwritten by each taskPage response, and a value of 0 or less
     * blocks new fights.
     */
    private int mFreeNum = 5;
    
    @Handle(name = "TaskActivity")
    public MyHandler<Activity> handler = new MyHandler<Activity>(this);
	static class MyHandler<T> extends WeakHandler<T> {
		public MyHandler(T owner) {
			super(owner);
		}

		@Override
		public void handleMessage(Message msg) {
			// Messages can arrive after the owner is gone, so both a missing holder and a
			// finishing activity are ignored.
			if( getHolder() == null ){
				return;
			}
			TaskActivity taskActivity = (TaskActivity)getHolder();
			if( taskActivity == null || taskActivity.isFinishing()){
				return;
			}
			switch (msg.what) {
			case 113:
				taskActivity.onFightResult(msg.getData());
	            break;
			case 513:
	        	taskActivity.onStoryInfo(msg.getData());
	            break;
			case 515:
				// For message 515, arg1 picks which newbie guide to show; any other id is ignored.
				int guideId = msg.arg1;
	        	if(guideId == 1003){
	        		taskActivity.showTaskGuide();
	        	}else if( guideId == 1004 ){
	        		taskActivity.showRewardGuide();
	        	}
				break;
			default:
				break;
			}
		}
	}

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.monkey_task_layout);
        mContext = TaskActivity.this;
        try {
			HandleManager.getInstance().paste(this, this.getClass());
		} catch (HandleManager.HandleException e1) {
			e1.printStackTrace();
		}
        initView();
        // The list must exist before taskPage runs, because taskPage returns at once when the list
        // is null.
        mTaskList = new CopyOnWriteArrayList<Task>();
        // An empty list means the request carries only playerId, so the server returns the first
        // page.
        taskPage(0, 0);
        HttpRequest.getInstance().selectGuide(1003, null);
    }

    private void initView(){
    	this.mFreeText = (TextView)this.findViewById(R.id.task_free_num);
    	this.list_task = (CustomListView)this.findViewById(R.id.listView);
    	// Pulling up at the bottom loads the next page (mode 1), and pulling down at the top loads
    	// the previous page (mode 2).
    	list_task.setCallback(new CustomListView.ICustomUpdateListViewBack() {
			@Override
			public void upUpdateListData() {//底部，上拉加载更多
				TaskActivity.this.taskPage(1, 0);
			}
			@Override
			public void downUpdateListData() {//顶部，下拉加载更新
				TaskActivity.this.taskPage(2, 0);
			}
		});
    	
    	this.findViewById(R.id.btn_close).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				TaskActivity.this.finish();
			}
		});
    }

    @Override
    protected void onDestroy() {
    	super.onDestroy();
    	HandleManager.getInstance().free(this, this.getClass());
    	HandleManager.getInstance().postMessage(49);
    	HttpRequest.getInstance().newsList();
    	// Clearing the list and then nulling it makes any late network callback or click find null
    	// and stop.
    	if( mTaskList != null ){
    		mTaskList.clear();
    		mTaskList = null;
    	}
    }

	@SuppressWarnings("unchecked")
	public void onFightResult(Bundle args) {
		String from = args.getString("from");
		// Only fights started from this screen carry "task", so results meant for other screens
		// are ignored.
		if (from.equals("task")) {
			boolean result = args.getBoolean("combatResult");
			String combatGoods = args.getString("combatGoods");
			// 星评级，初始为0
			int staradate = args.getInt("stars", 0);
			int customsId = args.getInt("customsId");
			Gson gson = new Gson();
			// combatGoods is a JSON array turned into the reward list that the award layer shows.
			List<CGoods> awardsList = gson.fromJson(combatGoods,new TypeToken<List<CGoods>>() {}.getType());
			if (result) {
				CUtils.playSound("/sound/reward");
				// The layer tag stops a second award layer from stacking on one that is already
				// shown.
				if( !CUtils.isStayView(mContext, "AwardLayer") ){
					AwardLayer awardLayer = new AwardLayer(mContext);
					awardLayer.setTag("AwardLayer");
					awardLayer.setGoodList(awardsList);
					awardLayer.setStars(staradate);
					awardLayer.showWithScale();
				}
				HttpRequest.getInstance().selectGuide(1004,null);
			} else {
				CUtils.playSound("/sound/lose");
				if( !CUtils.isStayView(mContext, "FightFailLayer") ){
					FightFailLayer fightFailLayer = new FightFailLayer(mContext);
					fightFailLayer.setTag("FightFailLayer");
					fightFailLayer.showWithScale();
				}
			}
			// After either outcome, the stage is fetched again in mode 3 so that its lock state
			// and stars are replaced in place.
			if( customsId > 0 ){
				this.taskPage(3, customsId);
			}
		}
	}

	public void onStoryInfo(Bundle bundle) {
		if( bundle != null ){
			String json = bundle.getString("story");
			Gson gson = new Gson();
			CStory storyData = gson.fromJson(json, CStory.class);
			int status = storyData.getStatus();
			// Status 2 is skipped, so no story layer is shown for it.
			if( status == 2 ){
				return ;
			}
			// Only the plot id from the last taskPage response opens the story layer; other story
			// replies are ignored.
			if( storyData.getPlotId() == mStartPlotId ){//剧情开始
	        	StoryLayer storyLayer = new StoryLayer(mContext);
	        	storyLayer.setTag("StoryLayer");
	        	storyLayer.setData(storyData);
	        	storyLayer.show();
			}
		}
	}
    
    public void updateView(){
    	// The free count is formatted as a number, so mFreeNum 5 shows "当天剩余次数:5".
    	this.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				TaskActivity.this.mFreeText.setText(String.format("当天剩余次数:%d", Integer.valueOf(TaskActivity.this.mFreeNum)));
				TaskActivity.this.list();
			}
    	});
    }
    
    public void list() {
		// The first call creates the adapter over mTaskList, and later calls only redraw it, since
		// the adapter reads the same list object.
		if( mAdapter != null ){
        	mAdapter.notifyDataSetChanged();
        }else{
        	if( mTaskList == null ){
        		return;
        	}
        	mAdapter = new TaskAdapter(mContext, R.layout.monkey_task_item, mTaskList);
        	this.list_task.setAdapter(mAdapter);
        	this.list_task.setOnItemClickListener(new AdapterView.OnItemClickListener() {
        		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        			 if(!CUtils.click(view)){
     	                 return;
     	            }
        			 // 第 0 项为列表头
        			 if( position <= 0 ){
        				 return ;
        			 }
        			 if( mTaskList == null ){
        				 return ;
        			 }
        			 // Position is one ahead of the task index because of the header. For example,
        			 // position 3 maps to mTaskList.get(2); a position past the end is ignored.
        			 if( mTaskList.size() <= position - 1 ){
        				 return ;
        			 }
        			 final Task curTask = mTaskList.get(position - 1);
                     int lockStatus = curTask.getLock();
                     if (lockStatus == 2) {//解锁
                    	 // Free fights are tried first, then VIP users get a come-back-tomorrow
                    	 // toast, and anyone else gets a dialog that leads to PurchaseActivity.
                    	 if( mFreeNum > 0 ){
     	                	Intent intentFight = new Intent(mContext,FightActivity.class);
     	                    intentFight.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
     	                    Bundle bundle = new Bundle();
     	                    bundle.putInt("playerSectionId", curTask.getPlayerSectionId());
     	                    bundle.putInt("customsId", curTask.getCustomsId());
     	                    bundle.putString("from", "task");
     	                    intentFight.putExtras(bundle);
     	                    mContext.startActivity(intentFight);
     	                }else if( UserInfo.getInstance().getUser().hasVip() ){
     	                	Toast.makeText(MainHostApplication.getContext(), "请明天再来挑战", Toast.LENGTH_SHORT).show();
     	                }else{
     	                	CUtils.playSound("/sound/needcishu");
     	                	CustomDialog.Builder builder = new CustomDialog.Builder(mContext);
							builder.setInfo("冒险次数不足，开通特权增加挑战次数");
							builder.setButtonConfirm("确定", new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									Intent vipIntent = new Intent(mContext, PurchaseActivity.class);
									vipIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
									mContext.startActivity(vipIntent);
								}
							});
							builder.create().show();
     	                }
                     }else{
     	            	runOnUiThread(new Runnable() {
							@Override
							public void run() {
								Toast.makeText(MainHostApplication.getContext(), "请先解锁前面关卡", Toast.LENGTH_SHORT).show();
							}
						});
                     }
	             }
	        });
        }
    }
    
    
    /**
	 * 关卡
	 */
	public void taskPage(final int type, int customsId2){
		JSONObject params = new JSONObject();
		if( mTaskList == null ){
			return ;
		}
		try {
			params.put("playerId", UserInfo.getInstance().getAccount().getPlayerId());
			// With an empty list, the type and customsId are left out, so any mode acts as a first
			// load.
			if (mTaskList.size() != 0) {
				params.put("type", type);
				// Mode 1 sends the last id and mode 2 the first id as paging anchors. For example,
				// with ids [3,4], mode 1 sends 4 and mode 2 sends 3.
				if (type == 1) {
					params.put("customsId", mTaskList.get(mTaskList.size() - 1).getCustomsId());
				}
				else if (type == 2 ) {
					params.put("customsId", mTaskList.get(0).getCustomsId());
				}else if(type == 3 ){
					params.put("customsId", customsId2);
				}
			}
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		final JSONObject data = params;
		HttpRequest.getInstance().getTaskPage(data, new HttpCallback.HttpClientListener() {
			@Override
			public void onCallback(Object data) {
				final JSONObject json = (JSONObject)data;
				// These fields are set inside the callback before the UI runnable, so updateView
				// reads the new free count.
				TaskActivity.this.mFreeNum = json.optInt("freeNum");
				TaskActivity.this.mStartPlotId = json.optInt("startPlotId");
				TaskActivity.this.runOnUiThread(new Runnable() {
					public void run() {
						// The activity may have been destroyed while the request was in flight.
						if( mTaskList == null ){
							return;
						}
						JSONArray array = json.optJSONArray("customsList");
						if( array == null ){
							array = new JSONArray();
						}
						try {
							// In modes 0 and 1, new ids are added at the end, and ids already held
							// are skipped so that repeated pages add no duplicates.
							if (type == 0 || type == 1 ) {
								for (int i = 0; i < array.length(); ++i) {
									String jsonStr = ((JSONObject) array.get(i)).toString();
									Task task = new Gson().fromJson(jsonStr, Task.class);
									if (getTaskListIndexWithId(task.getCustomsId()) < 0) {
										mTaskList.add(task);
									}
								}
							}
							else if (type == 2) {
								// Walking backwards while inserting at 0 keeps the server's order.
								// For example, reply [1,2] in front of [3,4] inserts 2 and then 1,
								// which gives [1,2,3,4].
								for (int i = array.length() - 1; i >= 0; --i) {
									String jsonStr = ((JSONObject) array.get(i)).toString();
									Task task = new Gson().fromJson(jsonStr, Task.class);
									if (getTaskListIndexWithId(task.getCustomsId()) < 0) {
										mTaskList.add(0, task);
									}
								}
							}else if( type == 3 ){
								// Mode 3 only replaces stages already in the list, at their
								// current index, and never adds new ones.
								for (int i = array.length() - 1; i >= 0; --i) {
									String jsonStr = ((JSONObject) array.get(i)).toString();
									Task task = new Gson().fromJson(jsonStr, Task.class);
									int taskIndex = getTaskListIndexWithId(task.getCustomsId());
									if( taskIndex >= 0 ){
										mTaskList.set(taskIndex, task);
									}
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}catch (ArrayIndexOutOfBoundsException e) {
							e.printStackTrace();
						}
						// The list is sorted through an array copy and then refilled, so its
						// contents end up in Task's sort order whichever mode merged them.
						List<Task> listx = Arrays.asList(mTaskList.toArray(new Task[mTaskList.size()]));
                        Collections.sort(listx);
                        mTaskList.clear();
                        mTaskList.addAll(listx);
						// Only the first load asks for the opening story and builds the adapter
						// through updateView; the paging modes just finish the pull state and
						// redraw.
						if (type == 0 ) {
							if( mStartPlotId > 0 ){
								HttpRequest.getInstance().storyDetail(mStartPlotId, null);
							}
							TaskActivity.this.updateView();
						}
						else if (type == 1 ) {
							TaskActivity.this.list_task.updateBottomResult();
							if( mAdapter != null ){
								mAdapter.notifyDataSetChanged();
							}
						}
						else if (type == 2 ) {
							TaskActivity.this.list_task.updateHeaderResult();
							if( mAdapter != null ){
								mAdapter.notifyDataSetChanged();
							}
							// When the top stage has id 1, there is nothing earlier to load, so
							// the pull-down header is closed.
							if( mTaskList != null && mTaskList.size() > 0 && mTaskList.get(0).getCustomsId() == 1 ){
								TaskActivity.this.list_task.closeHeaderStatus();
							}
						}else if( type == 3 ){
							TaskActivity.this.updateView();
	                    }
					}
				});
			}
		});
	}
	
	private void showRewardGuide(){
		NewbieGuide newbieGuide = new NewbieGuide(this, R.layout.monkey_guide_fight_success);
		newbieGuide.setOnLayoutListener(new NewbieGuide.OnLayoutListener() {
			@Override
			public void onEnter(View view) {}
			@Override
			public void onLeave() {
				// The guide is saved as done only when the player leaves it.
				HttpRequest.getInstance().saveGuide(1004,null);
			}
		});
		newbieGuide.show();
	}
	
	private void showTaskGuide(){
		NewbieGuide newbieGuide = new NewbieGuide(this, R.layout.monkey_guide_task);
		newbieGuide.setOnLayoutListener(new NewbieGuide.OnLayoutListener() {
			@Override
			public void onEnter(View view) {}
			@Override
			public void onLeave() {
				// Leaving the stage guide starts a fight on the first stage in the list, and the
				// guide is saved only when such a stage exists.
				if( mTaskList == null ){
					return;
				}
				if( mTaskList.size() > 0 ){
					Task task = mTaskList.get(0);
	                Intent intentFight = new Intent(MainHostApplication.getContext(),FightActivity.class);
	                intentFight.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	                Bundle bundle = new Bundle();
	                bundle.putInt("playerSectionId", task.getPlayerSectionId());
	                bundle.putInt("customsId", task.getCustomsId());
	                bundle.putString("from", "task");
	                intentFight.putExtras(bundle);
	                MainHostApplication.getContext().startActivity(intentFight);
	                HttpRequest.getInstance().saveGuide(1003,null);
				}
			}
		});
		newbieGuide.show();
	}
	
	/**
	 * This is a linear search by customsId that returns -1 when the id is absent or the list is
	 * null. The merge steps use it both to skip duplicates and to find the slot for replacement.
	 */
	private int getTaskListIndexWithId(int id){
		if( mTaskList == null ){
			return -1;
		}
		for(int i = 0; i < mTaskList.size(); i++) {
			if( mTaskList.get(i).getCustomsId() == id ){
				return i;
			}
	    }
		return -1;
	}
}
