/*
 * Wraps the game's server API: each public method builds a JSON body, mostly from the account and
 * player ids held in UserInfo, and sends it by POST or GET through one shared HttpClient. Every
 * response from postRequest and getRequest goes through the shared httpCallback first. It checks
 * the response code and hands only the "data" part to the per-call listener, and only on success.
 * Many listeners then update shared UserInfo state, such as the account, user, stamina record or
 * news, and post numbered HandleManager messages so other screens refresh. Most requests read the
 * account from UserInfo, so the account stored by loginDefault's callback has to exist before they
 * are called.
 */
package com.pelviro.bd.island.network;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.google.gson.Gson;
import com.pelviro.bd.island.manager.CUtils;
import com.pelviro.bd.island.manager.UserInfo;
import com.pelviro.bd.island.message.HandleManager;
import com.pelviro.bd.island.message.HandleManager.HandleException;
import com.pelviro.bd.island.model.Account;
import com.pelviro.bd.island.model.CAttr;
import com.pelviro.bd.island.model.CNews;
import com.pelviro.bd.island.model.CQuestionResult;
import com.pelviro.bd.island.model.CRiskRecord;
import com.pelviro.bd.island.model.User;
import com.pelviro.bd.island.network.HttpCallback.HttpClientListener;
import com.pelviro.bd.island.network.HttpCallback.HttpRequestListener;
import com.pelviro.coll.app.handler.Handle;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HttpRequest {

	/**
	 * Private, so the only instance is the one SingletonHolder builds. Field initializers,
	 * including httpClient and handler, run before this body, so paste already sees them set. A
	 * HandleException from paste is only printed, and construction still finishes.
	 */
	private HttpRequest() {
		try {
			HandleManager.getInstance().paste(this, getClass());
		} catch (HandleException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 单例
	 * @return HttpRequest
	 */
	public static HttpRequest getInstance() {
		// The holder class is loaded on the first call, so the instance is created lazily, and the
		// JVM's class-initialization locking builds it exactly once even under concurrent calls.
		return SingletonHolder.instance;
	}
	
	/**
	 * POST请求
	 */
	private void postRequest(String url, JSONObject params, HttpClientListener listener) {
		// The shared httpCallback receives the response together with this listener, and it
		// decides whether the listener is reached at all, so per-call listeners only ever see the
		// unwrapped data of a code-200 response.
		httpClient.post(url, params, httpCallback, listener);
	}
	
	/**
	 * GET请求
	 */
	private void getRequest(String url, JSONObject params, HttpClientListener listener) {
		// Same routing as postRequest: the listener is reached only through httpCallback's code
		// check.
		httpClient.get(url, params, httpCallback, listener);
	}
	/**
	 * Unlike getRequest, this passes no httpCallback, so the listener gets whatever HttpClient.get
	 * delivers, without the code dispatch or remind handling.
	 */
	public void get(String url, HttpClientListener listener) {
		httpClient.get(url, listener);
	}

	/**
	 * 用户登录记录
	 */
	public void userLoginRecord() {
		// Fire-and-forget: the empty listener below ignores the result, and only a failure code
		// reaches the user through httpCallback's messages.
		JSONObject obj = new JSONObject();
		try {
			// Requires an account in UserInfo; only JSONException is caught here.
			obj.put("userId", UserInfo.getInstance().getAccount().getUserId());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		postRequest("cif/login/userLoginRecord", obj, new HttpClientListener() {
			@Override
			public void onCallback(Object result) {
				
			}
		});
	}
	
	/**
	 * 用户登录
	 * @param params
	 * @param callback
	 */
	public void loginDefault(JSONObject params, final HttpClientListener callback) {
		// 用户登录
		postRequest("cif/login/accountLoginWithDefault", params, new HttpClientListener() {
			@Override
			public void onCallback(Object result) {
				// The whole data object is mapped onto Account by Gson, and then the ids are
				// overridden from the first entry of "users".
				JSONObject jsObj = (JSONObject) result;	
				Gson gson = new Gson();

				Account account = gson.fromJson(jsObj.toString(), Account.class);
				try {
					// If "users" is missing or empty, getJSONArray or get(0) throws JSONException.
					// The exception is printed and the account keeps whatever ids Gson mapped from
					// the top level.
					JSONArray ary = jsObj.getJSONArray("users");
					JSONObject obj = (JSONObject) ary.get(0);
					account.setPlayerId(obj.getString("playerId"));
					account.setUserId(obj.getString("userId"));
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
				// Stored before the follow-up requests below, because each of them reads the user
				// or player id back from UserInfo.
				UserInfo.getInstance().setAccount(account);

				// 保存用户登录记录
				userLoginRecord();
				// 获取风险记录
				UserInfo.getInstance().setRiskRecord(CUtils.getLocalRiskRecord());
				// 获取人物信息
				getPlayerInfo();
				// The follow-ups run in this order: login record, local stamina record, player
				// info, growth info, story 1 and the "vip" QR voice. All of them pass null
				// callbacks and rely on their own side effects and messages. They are only issued
				// here, so the caller's callback below can run before they answer.
				getPlayerCenterInfo(null);

				//获取剧情
				getInstance().storyDetail(1, null);
				// 二维码
				qrCode("vip", null);
				
				// The caller gets the full login data object, not the Account built from it.
				if (callback != null) {
					callback.onCallback(jsObj);				
				}
			}
		});			
	}
	
	/**
	 * 二维码
	 * @param sceneId
	 * @param callback
	 */
	public void qrCode(String sceneId, final HttpClientListener callback) {
		JSONObject params = new JSONObject();
		try {
			params.put("sceneId", sceneId);
			params.put("userId", UserInfo.getInstance().getAccount().getUserId());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		postRequest("cif/qrcode", params, new HttpClientListener() {
			@Override
			public void onCallback(Object result) {
	            // Only an object result updates the stored VIP voice; a missing voiceUrl stores
	            // optString's default. Any result is still forwarded.
	            if (result instanceof JSONObject) {
					JSONObject obj = (JSONObject) result;
					String voice = obj.optString("voiceUrl");
					UserInfo.getInstance().setVipVoice(voice);
				}
	            if (callback != null) {
					callback.onCallback(result);
	            }
			}
		});
	}

	/**
	 * 跑马灯
	 */
	public void marqueeList(final HttpClientListener callback) {
		JSONObject params = new JSONObject();
		try {
			// Uses a literal app code here, while selectAward and takeAward send
			// HttpClient.AppCode.
			params.put("appCode", "island");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		getRequest("cif/order/record/list", params, new HttpClientListener() {
			@Override
			public void onCallback(Object result) {
				if (callback != null) {
					callback.onCallback(result);
	            }
			}
		});
	}
	
	/**
	 * 礼包列表
	 */
	public void gePurchaseList(final HttpClientListener callback) {
		JSONObject params = new JSONObject();
		try {
			params.put("userId", UserInfo.getInstance().getAccount().getUserId());
			params.put("playerId", UserInfo.getInstance().getAccount().getPlayerId());
			// Always asks for the first page of 20 items; there is no paging parameter.
			params.put("page", 1);
			params.put("size", 20);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		postRequest("cif/member/goods/api/list", params, new HttpClientListener() {
			@Override
			public void onCallback(Object result) {
	            if (callback != null) {
					callback.onCallback(result);
	            }
			}
		});
	}
	
	/**
	 * 创建订单
	 */
	public void createOrder(JSONObject params, final HttpClientListener callback) {
		// The endpoint is picked per call from xunPay(): true sends to createXmH5Order, false to
		// createOrder. The caller's params are sent unchanged in both cases.
		postRequest(com.pelviro.coll.app.util.CUtils.xunPay() ? "cif/order/api/createXmH5Order" : "cif/order/api/createOrder", params, 
			new HttpClientListener() {
				@Override
				public void onCallback(Object result) {
		            if (callback != null) {
						callback.onCallback(result);
		            }
				}
			});		
	}
	
	/**
	 * Keyed by the device id and app code only, so unlike most calls it does not read UserInfo and
	 * needs no signed-in account.
	 */
	public void selectAward(Activity activity, final HttpClientListener callback) {
		JSONObject params = new JSONObject();
		try {
			params.put("account", com.pelviro.coll.app.util.CUtils.getDeviceId(activity));
			params.put("appCode", HttpClient.AppCode);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		getRequest("cif/memberGoodsAwardRecord/api/count", params, new HttpClientListener() {
			@Override
			public void onCallback(Object result) {
	            if (callback != null) {
					callback.onCallback(result);
	            }
			}
		});
	}
	
	/**
	 * 领取奖励
	 */
	public void takeAward(Activity activity, final HttpClientListener callback) {
		JSONObject params = new JSONObject();
		try {
			// Same device id and app code as selectAward, plus the user id.
			params.put("userId", UserInfo.getInstance().getAccount().getUserId());
			params.put("account", com.pelviro.coll.app.util.CUtils.getDeviceId(activity));
			params.put("appCode", HttpClient.AppCode);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		postRequest("cif/memberGoodsAwardRecord/api/takeAward", params, new HttpClientListener() {
			@Override
			public void onCallback(Object result) {
	            if (callback != null) {
					callback.onCallback(result);
	            }
			}
		});	
	}	
	
	/**
	 * 详情
	 * @param callback
	 */
	public void lotteryDetail(final HttpClientListener callback) {
		JSONObject params = new JSONObject();
		try {
			params.put("userId", UserInfo.getInstance().getAccount().getUserId());
			// The dial type is fixed at 1 here, whereas lotteryAward takes type from its caller.
			params.put("type", 1);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		getRequest("operating/lottery/api/dial", params, new HttpClientListener() {
			@Override
			public void onCallback(Object result) {
				JSONObject obj = (JSONObject) result;
				if (callback != null) {
					callback.onCallback(obj);
				}
			}
		});
	}
	
	/**
	 * 领取
	 * @param groupId
	 * @param lotteryId
	 * @param type
	 * @param callback
	 */
	public void lotteryAward(int groupId, long lotteryId, int type, final HttpClientListener callback) {
		JSONObject params = new JSONObject();
		try {
			params.put("groupId", groupId);
			params.put("lotteryId", lotteryId);
			params.put("userId", UserInfo.getInstance().getAccount().getUserId());
			params.put("type", type);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		postRequest("operating/lottery/api/draw", params, new HttpClientListener() {
			@Override
			public void onCallback(Object result) {
				// The data is cast to JSONObject, so this endpoint is expected to return an
				// object.
				JSONObject obj = (JSONObject) result;
				if (callback != null) {
					callback.onCallback(obj);
				}
				// Posted after the caller's callback, so the caller handles the draw result before
				// 153 is dispatched. The same message follows goodsOperation, addDiamond,
				// shareAward, permitAward, getRankAward and rankChallenge.
				HandleManager.getInstance().postMessage(153);
			}
		});
	}

	/**
	 * 获取题目
	 * @param callback
	 */
	public void getQuestion(final HttpClientListener callback) {
		JSONObject params = new JSONObject();
		try {
			params.put("playerId", UserInfo.getInstance().getAccount().getPlayerId());
			params.put("userId", UserInfo.getInstance().getAccount().getUserId());
			// bizType 4 is fixed and must match the value saveQuestion sends for the same question
			// set.
			params.put("bizType", 4);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		postRequest("mission/question/record/api/get", params, new HttpClientListener() {
			@Override
			public void onCallback(Object result) {
	            if (callback != null) {
					callback.onCallback(result);
	            }
			}
		});
	}
	
	/**
	 * 提交答案
	 * @param courseSectionId 章节ID
	 * @param questionResultList 答题结果
	 * @param callback
	 */
	public void saveQuestion(String courseSectionId, List<CQuestionResult> questionResultList, final HttpClientListener callback) {
		JSONObject params = new JSONObject();
		try {
			params.put("userId", UserInfo.getInstance().getAccount().getUserId());
			params.put("bizType", 4);
			
			JSONArray ary = new JSONArray();
			// Each CQuestionResult becomes one object holding its answer, question id and time,
			// kept in list order. An empty list sends an empty array.
			int len = questionResultList.size();
			for (int i = 0; i < len; ++i) {
				JSONObject obj = new JSONObject();
				obj.put("playerAnswer", questionResultList.get(i).getPlayerAnswer());
				obj.put("questionId", questionResultList.get(i).getQuestionId());
				obj.put("time", questionResultList.get(i).getTime());
				ary.put(obj);
			}
			params.put("questionResultList", ary);
			// The section id goes at the top level, next to the array rather than inside each
			// entry.
			params.put("courseSectionId", courseSectionId);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		postRequest("mission/question/record/api/save", params, new HttpClientListener() {
			@Override
			public void onCallback(Object result) {
	            if (callback != null) {
					callback.onCallback(result);
	            }
			}
		});
	}
	
	/**
	 * 获取人物信息
	 */
	public void getPlayerInfo() {
		JSONObject params = new JSONObject();
		try {
			params.put("id", UserInfo.getInstance().getAccount().getPlayerId());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		getRequest("island/playerInfo/detail", params, new HttpClientListener() {
			@Override
			public void onCallback(Object result) {
				// The same data object is parsed twice by Gson, once as User and once as CAttr,
				// and the attribute part is attached to the new user.
				JSONObject obj = (JSONObject) result;
				
				Gson gson = new Gson();
				User user = gson.fromJson(obj.toString(), User.class);
				CAttr ca = gson.fromJson(obj.toString(), CAttr.class);
				user.setAttr(ca);
				
				// The old VIP flag must be read before setUser replaces the user; this needs a
				// user already present in UserInfo.
				boolean oldHasVip = UserInfo.getInstance().getUser().hasVip();
				boolean newHasVip = user.hasVip();
				
				UserInfo.getInstance().setUser(user);
				
				//更新人物属性
				HandleManager.getInstance().postMessage(32);
				// Message 32 is posted on every refresh, but 39 only when VIP status flips, for
				// example false before and true after.
				if (oldHasVip != newHasVip) {
					//VIP状态变化
					HandleManager.getInstance().postMessage(39);
				}
			}
		});
	}

	/**
	 * 学习进度
	 * @param listener
	 */
	public void getStudyPec(HttpClientListener listener) {
		JSONObject params = new JSONObject();
		try {
			params.put("userId", UserInfo.getInstance().getAccount().getUserId());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// The caller's listener is passed straight through, so it receives the data exactly as
		// httpCallback forwards it.
		getRequest("question/course/progress/api/list/v2", params, listener);
	}	
	
	/**
	 * 获取装备列表
	 * @param packageType
	 * @param callback
	 */
	public void getDecorateList(int packageType, final HttpClientListener callback) {
		JSONObject params = new JSONObject();
		try {
			params.put("playerId", UserInfo.getInstance().getAccount().getPlayerId());
			// packageType picks which kind of equipment list the server returns; it is passed
			// through unchanged.
			params.put("packageType", packageType);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		postRequest("island/playerPackage/decorateList", params, new HttpClientListener() {
			@Override
			public void onCallback(Object result) {
	            if (callback != null) {
					callback.onCallback(result);
	            }
			}
		});
	}
	
	/**
	 * 装扮包
	 * @param sceneType 场景
	 * @param page 分页
	 * @param callback
	 */
	public void getPackageList(int sceneType, int page, final HttpClientListener callback) {
		JSONObject params = new JSONObject();
		try {
			params.put("playerId", UserInfo.getInstance().getAccount().getPlayerId());
			params.put("sceneType", sceneType);
			params.put("page", page);
			// Page size is fixed at 10; page is passed through, so the caller tracks which page
			// comes next.
			params.put("size", 10);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		postRequest("island/playerPackage/page", params, new HttpClientListener() {
			@Override
			public void onCallback(Object result) {
	            if (callback != null) {
					callback.onCallback(result);
	            }
			}
		});
	}	
	
	/**
	 * 探险包
	 * @param materialsType 
	 * @param page 分页
	 * @param callback
	 */
	public void getGoodsPageList(int materialsType, int page, final HttpClientListener callback) {
		JSONObject params = new JSONObject();
		try {
			params.put("playerId", UserInfo.getInstance().getAccount().getPlayerId());
			// Same endpoint as getPackageList, but filtered by materialsType instead of sceneType.
			params.put("materialsType", materialsType);
			params.put("page", page);
			params.put("size", 10);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		postRequest("island/playerPackage/page", params, new HttpClientListener() {
			@Override
			public void onCallback(Object result) {
	            if (callback != null) {
					callback.onCallback(result);
	            }
			}
		});
	}	
	
	/**
	 * 道具操作
	 * @param playerPackageId
	 * @param callback
	 */
	public void goodsOperation(long playerPackageId, final HttpClientListener callback) {
		JSONObject params = new JSONObject();
		try {
			params.put("playerId", UserInfo.getInstance().getAccount().getPlayerId());
			params.put("playerPackageId", playerPackageId);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		postRequest("island/playerPackage/handler", params, new HttpClientListener() {
			@Override
			public void onCallback(Object result) {
                // The stamina fields are applied to the local risk record, and the response's
                // "stamina" is then rewritten to the gain that was actually applied.
                if (result instanceof JSONObject) {
					JSONObject obj = (JSONObject) result;
					int stamina = obj.optInt("stamina");
					boolean isTop = obj.optBoolean("eatTop");
					int newStamina = obj.optInt("totalStamina");
					
					CRiskRecord riskRecord = UserInfo.getInstance().getRiskRecord();
					if (riskRecord != null) {
						int oldStamina = riskRecord.getStamina();
						// When eatTop is true, the server's totalStamina replaces the local value
						// and the reported gain becomes the difference. For example, old 80 and
						// total 100 give a record of 100 and a stamina of 20. Otherwise the gain
						// is added, so 80 plus 15 gives 95.
						if (isTop) {
							riskRecord.setStamina(newStamina);
							stamina = newStamina - oldStamina;
						} else {
							int tmpStamina = riskRecord.getStamina() + stamina;
							riskRecord.setStamina(tmpStamina);	
						}
						// Persisted through CUtils and put back into UserInfo, so the stored
						// record and the in-memory record agree.
						CUtils.saveRiskRecord(riskRecord);
						UserInfo.getInstance().setRiskRecord(riskRecord);
						try {
							// obj is the same object as result, so this rewrite is also what the
							// caller's callback sees.
							obj.put("stamina", stamina);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					
					// Message 48 carries the whole (possibly rewritten) response as a string, plus
					// the sale price and the package id that was used.
					Bundle bundle = new Bundle();
					bundle.putString("attr", obj.toString());
					bundle.putInt("salePrice", obj.optInt("salePrice"));
					bundle.putLong("playerPackageId", playerPackageId);
					HandleManager.getInstance().postMessage(48, bundle);
				}
                if (callback != null) {
					callback.onCallback(result);
                }
                HandleManager.getInstance().postMessage(153);
			}
		});
	}
	
	/**
	 * 背包任务列表
	 */
	public void getTaskList(int page, final HttpClientListener callback) {
		JSONObject params = new JSONObject();
		try {
			params.put("playerId", UserInfo.getInstance().getAccount().getPlayerId());
			params.put("page", page);
			// Fixed page size of 10, as in the package lists.
			params.put("size", 10);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		postRequest("island/instanceInfo/page", params, new HttpClientListener() {
			@Override
			public void onCallback(Object result) {
	            if (callback != null) {
					callback.onCallback(result);
	            }
			}
		});
	}
	
	/**
	 * 游戏场景开始
	 */
	public void startGameScene(int instanceId, final HttpClientListener callback) {
		JSONObject params = new JSONObject();
		try {
			params.put("playerId", UserInfo.getInstance().getAccount().getPlayerId());
			params.put("instanceId", instanceId);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		postRequest("island/playerInstance/start", params, new HttpClientListener() {
			@Override
			public void onCallback(Object result) {
	            if (callback != null) {
					callback.onCallback(result);
	            }
			}
		});
	}

	/**
	 * 退出游戏场景
	 */
	public void leaveGameScene(long instanceId, final HttpClientListener callback) {
		JSONObject params = new JSONObject();
		try {
			params.put("playerId", UserInfo.getInstance().getAccount().getPlayerId());
			params.put("playerInstanceId", instanceId);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		postRequest("island/playerInstance/leave", params, new HttpClientListener() {
			@Override
			public void onCallback(Object result) {
				// Runs only after a code-200 response, and clears the stamina record both in
				// storage and in UserInfo before the caller sees the result.
				CUtils.saveRiskRecord(null);
				UserInfo.getInstance().setRiskRecord(null);
				
				if (callback != null) {
					callback.onCallback(result);
				}
			}
		});
	}

	/**
	 * 游戏场景
	 */
	public void selectGameScene(final HttpClientListener callback) {
		JSONObject params = new JSONObject();
		try {
			params.put("playerId", UserInfo.getInstance().getAccount().getPlayerId());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Looks up the player's current instance by player id alone.
		getRequest("island/playerInstance/queryInstanceIdByPlayerId", params, new HttpClientListener() {
			@Override
			public void onCallback(Object result) {
	            if (callback != null) {
					callback.onCallback(result);
	            }
			}
		});
	}
	
	/**
	 * 移动人物位置
	 * @param instanceId
	 * @param x
	 * @param y
	 * @param callback
	 */
	public void moveGameHero(int instanceId, int x, int y, final HttpClientListener callback) {
		JSONObject params = new JSONObject();
		try {
			params.put("playerId", UserInfo.getInstance().getAccount().getPlayerId());
			params.put("playerInstanceId", instanceId);
			params.put("playerX", x);
			params.put("playerY", y);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		postRequest("island/playerInstance/move", params, new HttpClientListener() {
			@Override
			public void onCallback(Object result) {
				// The caller's callback runs first. Message 98 then carries currentNum, which
				// optInt gives as 0 if it is missing. A null data value skips the message.
				if (callback != null) {
					callback.onCallback(result);
	            }     
				if (result != null) {
		            JSONObject obj = (JSONObject) result;
		            Bundle args = new Bundle();
		            args.putInt("currentNum", obj.optInt("currentNum"));
		            HandleManager.getInstance().postMessage(98, args);
				}
			}
		});
	}
	
	/**
	 * 游戏事件详情
	 * @param eventId
	 * @param callback
	 */
	public void gameEventDetail(int eventId, final HttpClientListener callback) {
		// The int event id widens to long. The -1 sentinels make the full overload leave out the
		// position and stamina fields.
		gameEventDetail(-1, -1, -1, eventId, callback);
	}
	
	/**
	 * 开始事件
	 */
	public void gameEventDetail(int x, int y, int stamaina, long eventId, final HttpClientListener callback) {
		JSONObject params = new JSONObject();
		try {
			params.put("playerId", UserInfo.getInstance().getAccount().getPlayerId());
			params.put("playerInstanceEventId", eventId);
			// Coordinates are sent only when positive, but stamina is sent from 0 up. For example,
			// (0, 5, 0, id) sends playerY 5 and stamina 0 and leaves out playerX.
			if (x > 0) {
				params.put("playerX", x);
			}
			if (y > 0) {
				params.put("playerY", y);
			}
			if (stamaina >= 0) {
				params.put("stamina", stamaina);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		getRequest("island/playerInstanceEvent/detail", params, new HttpClientListener() {
			@Override
			public void onCallback(Object result) {
	            if (callback != null) {
					callback.onCallback(result);
	            }
			}
		});
	}
	
	/**
	 * 提交事件
	 * @param params
	 * @param callback
	 */
	public void gameEventCommit(JSONObject params, boolean isToast, final HttpClientListener callback) {
		// -1 marks a commit that is not a question, which turns on the award and stamina handling
		// below.
		gameEventCommit(params, isToast, -1, callback);
	}

	/**
	 * 提交事件（-1表示非答题类，0错误，1表示正确）
	 * @param params
	 * @param questionRight
	 * @param callback
	 */
	public void gameEventCommit(JSONObject params, final boolean isToast, final int questionRight, final HttpClientListener callback) {
		try {
			// Writes into the caller's params object, so the caller's JSONObject gains these keys.
			params.put("playerId", UserInfo.getInstance().getAccount().getPlayerId());
			if (questionRight >= 0) {
				// Any non-negative value except 1 is sent as false. For example, 0 gives false and
				// 1 gives true.
				params.put("questionRight", questionRight == 1);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		postRequest("island/playerInstanceEvent/commit", params, new HttpClientListener() {
			@Override
			public void onCallback(Object result) {
				// Question commits (0 or 1) skip the local award and stamina updates and go
				// straight to the callback and the news refresh.
				if (questionRight == -1) {		
					if (result != null) {
						JSONObject obj = (JSONObject) result;
			            JSONArray ary = obj.optJSONArray("addEventAwardVos");
			            if (ary != null) {
				        	try {
								for (int i = 0; i < ary.length(); ++i) {
									JSONObject tmpObj = (JSONObject) ary.get(i);
									if (tmpObj != null) {
										// Only the first award of type 4 adds its awardNum to
										// stamina, and break stops the scan. For example, stamina
										// 50 with awardNum 10 becomes 60, and a later type-4 entry
										// is not added.
										if (tmpObj.optInt("awardType") == 4) {
											CRiskRecord riskRecord = UserInfo.getInstance().getRiskRecord();
											if (riskRecord != null) {
												int tmpStamina = riskRecord.getStamina() + tmpObj.optInt("awardNum");
												riskRecord.setStamina(tmpStamina);	
												CUtils.saveRiskRecord(riskRecord);
												UserInfo.getInstance().setRiskRecord(riskRecord);
											}
											break;
										}
									}
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
							// Message 97 is posted whenever the award array exists, even when it
							// holds no type-4 entry, and carries the isToast flag and the "risk"
							// source.
							Bundle args = new Bundle();
							args.putString("addEventAwardVos", ary.toString());
							args.putBoolean("isToast", isToast);
							args.putString("from", "risk");
							HandleManager.getInstance().postMessage(97, args);
			            }
					}
		            
		            if (result != null) {
			            JSONObject obj = (JSONObject) result;
			            // subtractNum is added to stamina as sent. For example, 60 with
			            // subtractNum -3 gives 57. optInt yields 0 when it is missing, which
			            // leaves stamina unchanged.
			            int subtractNum = obj.optInt("subtractNum");
						CRiskRecord riskRecord = UserInfo.getInstance().getRiskRecord();
						if (riskRecord != null) {
							int tmpStamina = riskRecord.getStamina() + subtractNum;
							riskRecord.setStamina(tmpStamina);
							CUtils.saveRiskRecord(riskRecord);
							UserInfo.getInstance().setRiskRecord(riskRecord);
						}
			            
			            // Message 96 carries the event position, the event and instance status and
			            // the same subtractNum, so listeners can redraw the map cell.
			            Bundle args = new Bundle();
			            args.putInt("eventX", obj.optInt("eventX"));
			            args.putInt("eventY", obj.optInt("eventY"));
			            args.putInt("eventStatus", obj.optInt("eventStatus"));
			            args.putInt("instanceStatus", obj.optInt("instanceStatus"));
			            args.putInt("subtractNum", subtractNum);
			            if (obj.optString("voice") != null) {
			            	args.putString("voice", obj.optString("voice"));
			            }
			            HandleManager.getInstance().postMessage(96, args);
		            }
				}
	            if (callback != null) {
					callback.onCallback(result);
	            }
	            //更新消息列表
	            getInstance().newsList(null);
			}
		});
	}
	
	/**
	 * 装扮
	 * @param callback
	 */
	public void gameHeroPetImg(final HttpClientListener callback) {
		JSONObject params = new JSONObject();
		try {
			params.put("playerId", UserInfo.getInstance().getAccount().getPlayerId());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		getRequest("island/playerPackage/petAndWeaponImg", params, new HttpClientListener() {
			@Override
			public void onCallback(Object result) {
				if (callback != null) {
					callback.onCallback(result);
	            }
			}
		});
	}	
	
	/**
	 * 刷新游戏事件
	 * @param playerInstanceId
	 */
	public void gameRefresh(long playerInstanceId, final HttpClientListener callback) {
		JSONObject params = new JSONObject();
		try {
			params.put("playerId", UserInfo.getInstance().getAccount().getPlayerId());
			params.put("playerInstanceId", playerInstanceId);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		getRequest("island/playerInstance/detail", params, new HttpClientListener() {
			@Override
			public void onCallback(Object result) {
				if (callback != null) {
					callback.onCallback(result);
	            }
			}
		});
	}	
	
	/**
	 * 恢复列表
	 * @param callback
	 */
	public void getRecoverInfo(int type, final HttpClientListener callback) {
		JSONObject params = new JSONObject();
		try {
			params.put("playerId", UserInfo.getInstance().getAccount().getPlayerId());
			params.put("type", type);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		getRequest("island/playerInstance/getRecover", params, new HttpClientListener() {
			@Override
			public void onCallback(Object result) {
	            if (callback != null) {
					callback.onCallback(result);
	            }
			}
		});
	}
	
	/**
	 * 恢复
	 * @param type
	 * @param callback
	 */
	public void doRecover(int type, final HttpClientListener callback) {
		JSONObject params = new JSONObject();
		try {
			params.put("playerId", UserInfo.getInstance().getAccount().getPlayerId());
			params.put("type", type);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		postRequest("island/playerInstance/recover", params, new HttpClientListener() {
			@Override
			public void onCallback(Object result) {
	            if (callback != null) {
					callback.onCallback(result);
	            }
			}
		});
	}
	
	public void addDiamond(final int num) {
		JSONObject params = new JSONObject();
		try {
			params.put("playerId", UserInfo.getInstance().getAccount().getPlayerId());
			params.put("num", num);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		postRequest("island/playerInfo/exchangeJewel", params, new HttpClientListener() {
			@Override
			public void onCallback(Object result) {
				// Needs a user in UserInfo. Diamonds are raised locally by the server's "amount"
				// only when it is positive. A missing amount throws JSONException, which is
				// printed and leaves the count as it was.
				User user = UserInfo.getInstance().getUser();
				if (result instanceof JSONObject) {
					JSONObject obj = (JSONObject) result;
					try {
						int amount = obj.getInt("amount");
						if (amount > 0) {
							user.setDiamond(user.getDiamond() + amount);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				// Posted even when the result is not an object or the amount was not applied.
				HandleManager.getInstance().postMessage(153);
			}
		});
	}
	
	public void diamondRatio(final HttpClientListener callback) {
		JSONObject params = new JSONObject();
		try {
			params.put("playerId", UserInfo.getInstance().getAccount().getPlayerId());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		getRequest("island/playerInfo/exchangeJewelProportion", params, new HttpClientListener() {
			@Override
			public void onCallback(Object result) {
	            if (callback != null) {
					callback.onCallback(result);
	            }
			}
		});
	}
	
	/**
	 * 消息列表
	 * @param callback
	 */
	public void newsList(final HttpClientListener callback) {
		JSONObject params = new JSONObject();
		try {
			params.put("playerId", UserInfo.getInstance().getAccount().getPlayerId());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		getRequest("island/playerPackage/remind", params, new HttpClientListener() {
			@Override
			public void onCallback(Object result) {
				// Only an object result replaces the stored CNews, but message 33 is posted after
				// the callback in every case.
				if (result instanceof JSONObject) {
					JSONObject obj = (JSONObject) result;
			
					Gson gson = new Gson();
					CNews news = gson.fromJson(obj.toString(), CNews.class);
					
					UserInfo.getInstance().setNews(news);
				}
				
	            if (callback != null) {
					callback.onCallback(result);
	            }
	            //更新消息数量列表
	            HandleManager.getInstance().postMessage(33);
			}
		});
	}
	
	/**
	 * 成长信息
	 * @param callback
	 */
	public void getPlayerCenterInfo(final HttpClientListener callback) {
		JSONObject params = new JSONObject();
		try {
			params.put("playerId", UserInfo.getInstance().getAccount().getPlayerId());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		getRequest("island/playerInfo/getPlayerCenterInfo", params, new HttpClientListener() {
			@Override
			public void onCallback(Object result) {
				if (result instanceof JSONObject) {
					JSONObject obj = (JSONObject) result;
					// The grade sits nested at data.grade.grade. It is copied to the account only
					// when the inner value is present and not JSON null, so a missing grade keeps
					// the old one.
					JSONObject gradeObj = obj.optJSONObject("grade");
					if (gradeObj != null && !gradeObj.isNull("grade")) {
						int grade = gradeObj.optInt("grade");
						UserInfo.getInstance().getAccount().setGrade(grade);
					}
				}
	            if (callback != null) {
					callback.onCallback(result);
	            }
			}
		});
	}
	
	/**
	 * 提交年级
	 * @param callback
	 */
	public void saveGrade(final int grade, final HttpClientListener callback) {
		JSONObject params = new JSONObject();
		try {
			params.put("playerId", UserInfo.getInstance().getAccount().getPlayerId());
			params.put("grade", grade);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		postRequest("island/playerInfo/saveGrade", params, new HttpClientListener() {
			@Override
			public void onCallback(Object result) {
				// Stores the requested grade, not a value from the response, and only after the
				// server accepted it with code 200.
				UserInfo.getInstance().getAccount().setGrade(grade);
	            if (callback != null) {
					callback.onCallback(result);
	            }
			}
		});
	}
	
	/**
	 * 修改用户信息
	 * @param nickname
	 * @param callback
	 */
	public void changePlayerInfo(String nickname, final HttpClientListener callback) {
		JSONObject params = new JSONObject();
		try {
			params.put("playerId", UserInfo.getInstance().getAccount().getPlayerId());
			// Only the server is updated; the local user keeps its old nickname until
			// getPlayerInfo runs again.
			params.put("nickname", nickname);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		postRequest("island/playerInfo/update/nickname", params, new HttpClientListener() {
			@Override
			public void onCallback(Object result) {
	            if (callback != null) {
					callback.onCallback(result);
	            }
			}
		});
	}
	
	/**
	 * 分享详情
	 */
	public void shareDetail(final HttpClientListener callback) {
		JSONObject params = new JSONObject();
		try {
			params.put("playerId", UserInfo.getInstance().getAccount().getPlayerId());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		getRequest("island/playerShare/detail", params, new HttpClientListener() {
			@Override
			public void onCallback(Object result) {
	            if (callback != null) {
					callback.onCallback(result);
	            }
			}
		});
	}
	
	/**
	 * 分享
	 */
	public void shareAward(final HttpClientListener callback) {
		JSONObject params = new JSONObject();
		try {
			params.put("playerId", UserInfo.getInstance().getAccount().getPlayerId());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Sent as a GET even though it grants a share reward; message 153 follows the callback.
		getRequest("island/playerShare/share", params, new HttpClientListener() {
			@Override
			public void onCallback(Object result) {
	            if (callback != null) {
					callback.onCallback(result);
	            }
	            HandleManager.getInstance().postMessage(153);
			}
		});
	}
	
	/**
	 * 特权列表
	 */
	public void permit(final HttpClientListener callback) {
		JSONObject params = new JSONObject();
		try {
			params.put("userId", UserInfo.getInstance().getAccount().getUserId());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		getRequest("operating/permit/api/list", params, new HttpClientListener() {
			@Override
			public void onCallback(Object result) {
	            if (callback != null) {
					callback.onCallback(result);
	            }
			}
		});
	}
	
	/**
	 * 领取特权奖励
	 */
	public void permitAward(final int prizeId, final HttpClientListener callback) {
		JSONObject params = new JSONObject();
		try {
			params.put("prizeId", prizeId);
			params.put("userId", UserInfo.getInstance().getAccount().getUserId());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Also a GET. After the callback, message 149 carries the claimed prizeId and is followed
		// by 153.
		getRequest("operating/permit/api/draw", params, new HttpClientListener() {
			@Override
			public void onCallback(Object result) {
	            if (callback != null) {
					callback.onCallback(result);
	            }
	            Bundle bundle = new Bundle();
	            bundle.putInt("prizeId", prizeId);
	            HandleManager.getInstance().postMessage(149, bundle);
	            HandleManager.getInstance().postMessage(153);
			}
		});
	}
	
	/**
	 * 剧情
	 */
	public void storyDetail(final int plotId, final HttpClientListener callback) {
		JSONObject params = new JSONObject();
		try {
			params.put("playerId", UserInfo.getInstance().getAccount().getPlayerId());
			params.put("plotId", plotId);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		getRequest("island/configPlotDialogue/list", params, new HttpClientListener() {
			@Override
			public void onCallback(Object result) {
				// The story arrives as an array and is posted as message 129 with its plotId. Any
				// other shape posts nothing but still reaches the callback.
				if (result instanceof JSONArray) {
					JSONArray ary = (JSONArray) result;
					Bundle bundle = new Bundle();
					bundle.putString("story", ary.toString());
					bundle.putInt("plotId", plotId);
					HandleManager.getInstance().postMessage(129, bundle);
				}
	            if (callback != null) {
					callback.onCallback(result);
	            }
			}
		});
	}
	
	/**
	 * 剧情完成
	 */
	public void storyFinish(final int plotId, final HttpClientListener callback) {
		JSONObject params = new JSONObject();
		try {
			params.put("playerId", UserInfo.getInstance().getAccount().getPlayerId());
			params.put("plotId", plotId);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		postRequest("island/configPlotDialogue/commit", params, new HttpClientListener() {
			@Override
			public void onCallback(Object result) {
	            if (callback != null) {
					callback.onCallback(result);
	            }
			}
		});
	}
	
	/**
	 * 检测引导
	 */
	public void selectGuide(final int bizType, final HttpClientListener listener) {
		JSONObject params = new JSONObject();
		try {
			params.put("playerId", UserInfo.getInstance().getAccount().getPlayerId());
			params.put("bizType", bizType);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		getRequest("island/playerGuide/getGuide", params, new HttpClientListener() {
			@Override
			public void onCallback(Object result) {
				// The data is taken to be a Boolean. When the server returns false, message 132 is
				// posted with bizType as its argument to show the guide for that area.
				boolean isShow = (Boolean) result;
				if (!isShow) {
					//显示新手指引
					HandleManager.getInstance().postMessage(132, bizType);
				}
			}
		});
	}	
	
	/**
	 * 保存引导
	 */
	public void saveGuide(final int bizType, final HttpClientListener callback) {
		JSONObject params = new JSONObject();
		try {
			params.put("playerId", UserInfo.getInstance().getAccount().getPlayerId());
			params.put("bizType", bizType);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		postRequest("island/playerGuide/saveGuide", params, new HttpClientListener() {
			@Override
			public void onCallback(Object result) {
	            if (callback != null) {
					callback.onCallback(result);
	            }
			}
		});
	}

	/**
	 * 排行信息
	 */
	public void rankList(int rankType, final HttpClientListener callback) {
		JSONObject params = new JSONObject();
		try {
			params.put("playerId", UserInfo.getInstance().getAccount().getPlayerId());
			params.put("rankType", rankType);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		getRequest("island/rank/list", params, new HttpClientListener() {
			@Override
			public void onCallback(Object result) {
	            if (callback != null) {
					callback.onCallback(result);
	            }
			}
		});		
	}
	
	/**
	 * 排行点赞
	 */
	public void rankLike(final int type, final int p2PlayerId, final HttpClientListener callback) {
		JSONObject params = new JSONObject();
		try {
			params.put("playerId", UserInfo.getInstance().getAccount().getPlayerId());
			// type is not sent to the server; it travels only in the message 38 bundle, together
			// with the liked player's id.
			params.put("p2PlayerId", p2PlayerId);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		postRequest("island/rank/like", params, new HttpClientListener() {
			@Override
			public void onCallback(Object result) {
	            if (callback != null) {
					callback.onCallback(result);
	            }
	            Bundle bundle = new Bundle();
	            bundle.putInt("type", type);
	            bundle.putInt("playerId", p2PlayerId);
	            HandleManager.getInstance().postMessage(38, bundle);
			}
		});
	}
	
	/**
	 * 检测版本模块
	 */
	public void getModuleList(final HttpClientListener listener) {
		JSONObject params = new JSONObject();
		try {
			params.put("userId", UserInfo.getInstance().getAccount().getUserId());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// The module list goes straight to the caller's listener through the normal code check.
		postRequest("operating/app/module/api/list", params, listener);
	}	

	/**
	 * 消息列表
	 * @param callback
	 */
	public void msgList(final HttpClientListener callback) {
		JSONObject params = new JSONObject();
		try {
			params.put("playerId", UserInfo.getInstance().getAccount().getPlayerId());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		getRequest("island/friendMsg/list", params, new HttpClientListener() {
			@Override
			public void onCallback(Object result) {
	            if (callback != null) {
					callback.onCallback(result);
	            }
			}
		});
	}

	/**
	 * 检测支付方式
	 * @param callback
	 */
	public void checkPayWay(final HttpClientListener callback) {
		// Only builds whose "channel" meta-data contains union_xm ask the server. All others get
		// an immediate null callback and no request.
		boolean checkPay = com.pelviro.coll.app.util.CUtils.getMetaData("channel").contains("union_xm");
		if (!checkPay) {
			if (callback != null) {
				callback.onCallback(null);
			}
			return; 
		}
		
		JSONObject params = new JSONObject();
		try {
			params.put("userId", UserInfo.getInstance().getAccount().getUserId());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		getRequest("cif/order/api/getXmPayWay", params, new HttpClientListener() {
			@Override
			public void onCallback(Object result) {
				// Only an Integer result is saved as the pay way; the result is forwarded to the
				// callback either way.
				if (result instanceof Integer) {				
					com.pelviro.coll.app.util.CUtils.setPayWay((int)result);
				}
				
				if (callback != null) {
					callback.onCallback(result);
				}
			}
		});
	}
	
	
	/**
	 * 排位赛
	 * @param listener
	 */
	public void getRankSeason(HttpClientListener listener) {
		JSONObject params = new JSONObject();
		try {
			params.put("playerId", UserInfo.getInstance().getAccount().getPlayerId());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		getRequest("island/api/fight/rank/season", params, listener);
	}

	/**
	 * 排位赛段位领取
	 * @param danId
	 * @param dropDetailIds
	 * @param callback
	 */
	public void getRankAward(final int danId, JSONArray dropDetailIds, final HttpClientListener callback) {
		JSONObject params = new JSONObject();
		try {
			params.put("playerId", UserInfo.getInstance().getAccount().getPlayerId());
			params.put("danId", danId);
			// The drop detail ids are nested as a JSON array exactly as the caller built them.
			params.put("dropDetailIds", dropDetailIds);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		postRequest("island/api/fight/rank/receiveDanAward", params, new HttpClientListener() {
			@Override
			public void onCallback(Object result) {
	            if (callback != null) {
					callback.onCallback(result);
	            }
	            HandleManager.getInstance().postMessage(153);
			}
		});
	}
	
	/**
	 * 排位匹配
	 * @param type
	 * @param callback
	 */
	public void rankChallenge(final boolean type, final HttpClientListener callback) {
		JSONObject params = new JSONObject();
		try {
			params.put("playerId", UserInfo.getInstance().getAccount().getPlayerId());
			// The boolean argument goes out under the questionRight key.
			params.put("questionRight", type);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		postRequest("island/api/fight/rank/match", params, new HttpClientListener() {
			@Override
			public void onCallback(Object result) {
	            if (callback != null) {
					callback.onCallback(result);
	            }
	            // Message 116 comes before 153, and both come after the caller's callback.
	            HandleManager.getInstance().postMessage(116);
	            HandleManager.getInstance().postMessage(153);
			}
		});
	}
	
	/**
	 * Holder idiom: the instance field is initialized when this nested class first loads, during
	 * the first getInstance call.
	 */
	private static class SingletonHolder {
		private static HttpRequest instance = new HttpRequest();
	}
	

	/**
	 * Codes are compared as strings. optString turns a numeric code such as 200 into "200", so
	 * numeric and string codes in JSON match alike.
	 */
	private final String RESPONSE_OK = "200";//返回成功
	private final String RESPONSE_GAME_MORE_ERROR = "91009";//超过关卡
	private final String RESPONSE_MOVE_ERROR = "92001";//移动异常
	private final String RESPONSE_MOVE_POWER_ERROR = "92002";	//移动错误，超过权重
	private final String RESPONSE_MOVE_OUT_BOUNDS_ERROR = "92003";	//移动错误，超边界
	private final String RESPONSE_EVENT_TOO_FAR_ERROR = "91006";	//事件超过范围
	private final String RESPONSE_EVENT_ERROR = "91007";			//事件错误
	private final String RESPONSE_STORY_END = "95001";	//剧情结束
	private final String RESPONSE_TOKEN_EXPIRE = "598";	//TOKEN已过期
	
	/**
	 * The single dispatcher for postRequest and getRequest responses. The data field is passed on
	 * only for code 200, and every other code becomes a numbered message.
	 */
	private HttpRequestListener httpCallback = new HttpRequestListener() {
		@Override
		public void onCallback(JSONObject result, HttpClientListener listener) {
			String code = result.optString("code");
			String message = result.optString("message");
			String voice = result.optString("voice");
			
			// If data is an object with a non-empty remind, the remind is shown through message 16
			// and the method returns. The listener is skipped even when the code is 200.
			Object data = result.opt("data");
			if (data instanceof JSONObject) {
				JSONObject obj = (JSONObject) data;
				String remind = obj.optString("remind");
				// voice is replaced by the data object's voice, so a top-level voice is dropped
				// whenever data is an object.
				voice = obj.optString("voice");
				// The literal text "null" counts as no remind, along with an empty string.
				if (remind != null && remind.length() > 0 && !remind.equals("null")) {
					Bundle args = new Bundle();
					if (voice != null && voice.length() > 0) {
						args.putString("voice", voice);
					}
					args.putString("message", remind);
					HandleManager.getInstance().postMessage(16, args);
					return;
				}
			}
			
			if (code.equals(RESPONSE_OK)) {
				try {
					// data may be an object, an array, a Boolean, an Integer or null, depending on
					// the endpoint. A NullPointerException thrown by the listener, or by a null
					// listener, is printed instead of escaping the callback.
					listener.onCallback(data);
				} catch (NullPointerException e) {
					e.printStackTrace();
				}
			} else if (code.equals(RESPONSE_TOKEN_EXPIRE)) {
				//TOKEN已过期
				Bundle args = new Bundle();
				args.putString("message", message);
				if (voice != null) {
					args.putString("voice", voice);
				}
				// An expired token (598) posts message 17 with the server message and voice
				// instead of calling the listener.
				HandleManager.getInstance().postMessage(17, args);
			} else if (code.equals(RESPONSE_GAME_MORE_ERROR)) {
				//超过关卡
				Bundle args = new Bundle();
				args.putString("message", message);
				if (voice != null) {
					args.putString("voice", voice);
				}
				// Code 91009 posts message 36 with the server message and voice.
				HandleManager.getInstance().postMessage(36, args);
			} else if (code.equals(RESPONSE_MOVE_ERROR) || code.equals(RESPONSE_MOVE_POWER_ERROR) || code.equals(RESPONSE_MOVE_OUT_BOUNDS_ERROR)
					|| code.equals(RESPONSE_EVENT_TOO_FAR_ERROR) || code.equals(RESPONSE_EVENT_ERROR)) {
				//移动或事件异常
				Bundle args = new Bundle();
				// All five move and event codes share message 35, and only the code is passed, so
				// the receiver tells them apart by it.
				args.putString("code", code);
				HandleManager.getInstance().postMessage(35, args);
			} else if (code.equals(RESPONSE_STORY_END)) {
				//剧情结束
				HandleManager.getInstance().postMessage(131);
			} else {
				// Any other code, including an empty one, falls back to message 16 with the server
				// message and voice.
				Bundle args = new Bundle();
				args.putString("message", message);
				if (voice != null) {
					args.putString("voice", voice);
				}
				HandleManager.getInstance().postMessage(16, args);				
			}
		};
	};
	
	@SuppressLint("HandlerLeak")
	@Handle(name = "HttpRequest")
	public Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 16 : {
				Bundle args = msg.getData();
				// Message 16 is the one handled here: it shows the message text together with the
				// optional voice. Other message numbers are ignored by this handler.
				CUtils.showMsgVoice(args.getString("message"), args.getString("voice"));
			} break;
			default:
				break;
			}
		}
	};
	
	/**
	 * Shared by all requests; postRequest, getRequest and get all go through this single client.
	 */
	private HttpClient httpClient = new HttpClient();
}
