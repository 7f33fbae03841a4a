/*
 * Wraps each game and account server endpoint in a method that builds a JSON parameter object and
 * sends it through one shared HttpClient, mostly reading the logged-in player's ids from UserInfo.
 * Every request made through postRequest or getRequest passes the shared httpCallback listener
 * along with a per-call listener. The shared listener inspects the response "code": a success code
 * hands the "data" payload to the per-call listener, and every other code is turned into a
 * HandleManager message and never reaches that listener. Many per-call listeners also update
 * UserInfo or FriendManager state, or post further messages, before forwarding the data to the
 * caller's optional callback. loginDefault must succeed first, because it stores the Account whose
 * userId and playerId nearly every other method reads.
 */
package com.pelviro.bd.gourmet.network;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.google.gson.Gson;
import com.pelviro.bd.gourmet.manager.CUtils;
import com.pelviro.bd.gourmet.manager.FriendManager;
import com.pelviro.bd.gourmet.manager.UserInfo;
import com.pelviro.bd.gourmet.message.HandleManager;
import com.pelviro.bd.gourmet.model.Account;
import com.pelviro.bd.gourmet.model.CBuild;
import com.pelviro.bd.gourmet.model.CFriendUser;
import com.pelviro.bd.gourmet.model.CHot;
import com.pelviro.bd.gourmet.model.CQuestionResult;
import com.pelviro.bd.gourmet.model.User;
import com.pelviro.coll.app.handler.Handle;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Single shared instance reached through getInstance. Callers never construct it and never see raw
 * responses with a non-success code.
 */
public class HttpRequest {

    /**
     * The server codes are compared as strings because the listener reads "code" with optString,
     * which turns a numeric code into its text form and a missing code into an empty string. An
     * empty string matches none of these constants, so it lands in the generic message branch.
     */
    private final String RESPONSE_OK = "200";
    /**
     * On this code the per-call listener is skipped and message 17 is posted with the server's
     * message and voice.
     */
    private final String RESPONSE_TOKEN_EXPIRE = "598";

    // 建房提示
    private final String RESPONSE_BUILDING_FAIL = "61005";
    // 金币不足
    private final String RESPONSE_COIN_NOT_ENOUGH = "61008";

    // 剧情结束
    private final String RESPONSE_STORY_END = "65001";

    // 厨师 不足
    private final String RESPONSE_COOK_NOT_ENOUGH = "66001";
    // VIP 不足
    private final String RESPONSE_COOK_NOT_ENOUGH_VIP = "66002";

    /**
     * The annotation names this handler "HttpRequest", and the constructor passes this instance to
     * HandleManager.paste. It reacts to message 16, whose bundle has the same "message" and
     * "voice" keys that httpCallback fills in its coin-shortage and generic branches.
     */
    @Handle(name = "HttpRequest")
    @SuppressLint("HandlerLeak")
    public Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Only message 16 is acted on. Any other what value falls through the switch with no
            // effect.
            switch (msg.what) {
                case 16: {
                    Bundle bundle = msg.getData();
                    String message = bundle.getString("message");
                    // The voice entry can be absent if a sender omits it, in which case getString
                    // returns null and that null is what CUtils.showMsgVoice receives.
                    String voice = bundle.getString("voice");
                    CUtils.showMsgVoice(message, voice);
                }
                break;
            }
        }
    };

    /**
     * Central response gate for every postRequest and getRequest call. It reads code, message,
     * voice and data once, then checks the special codes in a fixed order and returns after the
     * first match, so each response produces at most one outcome.
     */
    private HttpCallback.HttpRequestListener httpCallback = new HttpCallback.HttpRequestListener() {
        @Override
        public void onCallback(JSONObject response, HttpCallback.HttpClientListener callback) {
            // optString never returns null, so the equals calls below cannot throw even when the
            // response has no "code" field.
            String code = response.optString("code");
            String msg = response.optString("message");
            String voice = response.optString("voice");
            // Data stays untyped because endpoints return an object, an array, a number, a boolean
            // or nothing. Each per-call listener does its own instanceof check or cast.
            Object data = response.opt("data");

            if (code.equals(RESPONSE_OK)) {
                // A NullPointerException thrown anywhere inside the per-call listener chain, for
                // example from a missing Account in UserInfo, is printed here instead of
                // propagating to HttpClient. Other runtime exceptions, such as a failed cast, are
                // not caught here.
                try {
                    callback.onCallback(data);
                } catch (NullPointerException e) {
                    e.printStackTrace();
                }
                return;
            }
            if (code.equals(RESPONSE_TOKEN_EXPIRE)) {
                Bundle bundle = new Bundle();
                bundle.putString("message", msg);
                // optString returns an empty string rather than null for a missing key, so this
                // condition holds and the bundle always carries a voice entry, possibly an empty
                // one.
                if (null != voice) {
                    bundle.putString("voice", voice);
                }
                HandleManager.getInstance().postMessage(17, bundle);
                return;
            }
            // The building-failure details are forwarded as message 65 only when data is a JSON
            // object. If it is absent or another type, the response is dropped silently and no
            // generic message is shown.
            if (code.equals(RESPONSE_BUILDING_FAIL)) {
                if (data instanceof JSONObject) {
                    JSONObject o = (JSONObject)data;
                    Bundle bundle = new Bundle();
                    // optInt yields 0 and optString yields an empty string for missing fields, so
                    // message 65 always carries all three keys.
                    bundle.putInt("gainPath", o.optInt("gainPath"));
                    bundle.putInt("pathId", o.optInt("pathId"));
                    bundle.putString("materialsName", o.optString("materialsName"));
                    HandleManager.getInstance().postMessage(65, bundle);
                }
                return;
            }
            // A coin shortage posts two messages in this order: first 16 to show the text and
            // voice, then 66 with no bundle.
            if (code.equals(RESPONSE_COIN_NOT_ENOUGH)) {
                Bundle bundle = new Bundle();
                bundle.putString("message", msg);
                if (null != voice) {
                    bundle.putString("voice", voice);
                }
                HandleManager.getInstance().postMessage(16, bundle);
                HandleManager.getInstance().postMessage(66);
                return;
            }
            // The story-end code carries no payload. It only posts message 132 with the argument
            // 1, and the caller's listener is not invoked.
            if (code.equals(RESPONSE_STORY_END)) {
                HandleManager.getInstance().postMessage(132, 1);
                return;
            }
            // Both cook-shortage codes share one branch. The numeric code goes into the bundle so
            // the receiver of message 67 can tell them apart, for example "66002" becomes the int
            // 66002. parseInt cannot fail here because code has just matched one of two digit-only
            // constants.
            if (code.equals(RESPONSE_COOK_NOT_ENOUGH) || code.equals(RESPONSE_COOK_NOT_ENOUGH_VIP)) {
                Bundle bundle = new Bundle();
                bundle.putInt("code", Integer.parseInt(code));
                HandleManager.getInstance().postMessage(67, bundle);
                return;
            }

            // Fallback for every unlisted code, including an empty one. The server's message and
            // voice are shown through message 16, and the per-call listener is not called.
            Bundle bundle = new Bundle();
            bundle.putString("message", msg);
            if (null != voice) {
                bundle.putString("voice", voice);
            }
            HandleManager.getInstance().postMessage(16, bundle);
        }
    };

    /**
     * Created once with the singleton. Every wrapper method funnels through this one client.
     */
    private HttpClient httpClient = new HttpClient();

    /**
     * Lazy holder: HttpRequest is constructed on the first getInstance call, when SingletonHolder
     * is first initialized. The JVM runs that class initialization once.
     */
    public static HttpRequest getInstance() {
        return SingletonHolder.instance;
    }

    /**
     * The constructor is private so SingletonHolder is the only creator. A HandleException from
     * registration is only printed, so the instance still exists even if its handler is not wired.
     */
    private HttpRequest() {
        try {
            HandleManager.getInstance().paste(this, this.getClass());
        } catch (HandleManager.HandleException e) {
            e.printStackTrace();
        }
    }

    private static class SingletonHolder {
        private static HttpRequest instance = new HttpRequest();
    }

    /**
     * Every POST wrapper uses this path so that httpCallback can filter by response code before
     * the per-call listener runs.
     */
    private void postRequest(String path, JSONObject params, final HttpCallback.HttpClientListener callback) {
        httpClient.post(path, params, httpCallback, callback);
    }

    /**
     * GET counterpart of postRequest. It adds the same httpCallback gate and differs only in the
     * HTTP method HttpClient uses.
     */
    private void getRequest(String path, JSONObject params, final HttpCallback.HttpClientListener callback) {
        httpClient.get(path, params, httpCallback, callback);
    }

    /**
     * Unlike getRequest, this overload does not pass httpCallback. The listener therefore receives
     * whatever HttpClient delivers for the path, without the code check and message posting above.
     */
    public void get (String path, final HttpCallback.HttpClientListener callback) {
        httpClient.get(path, callback);
    }

    /**
     * On a successful login the account is stored, then a fixed series of follow-up requests is
     * issued: login record, player info, buildings, center info, remind, friend ids, story plot 1
     * and the "vip" QR code. Only after that is the caller's callback invoked with the full
     * response object.
     */
    public void loginDefault(JSONObject params, final HttpCallback.HttpClientListener callback) {
        final String path = "cif/login/accountLoginWithDefault";
        postRequest(path, params, new HttpCallback.HttpClientListener() {
            @Override
            public void onCallback(Object object) {
                // The cast requires login data to be a JSON object. Gson maps whatever top-level
                // fields Account declares.
                JSONObject response = (JSONObject) object;
                Gson gson = new Gson();
                Account account = gson.fromJson(response.toString(), Account.class);
                try {
                    // playerId and userId are taken from the first element of "users", overriding
                    // anything Gson set. If "users" is missing, is not an array or is empty, get
                    // or getJSONArray throws JSONException, which is printed, and the account
                    // keeps the Gson values.
                    JSONArray users = response.getJSONArray("users");
                    JSONObject user0 = (JSONObject) users.get(0);
                    account.setPlayerId(user0.getLong("playerId"));
                    account.setUserId(user0.getString("userId"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // This must come before the follow-up calls below, because each of them reads
                // userId or playerId from UserInfo's account while building its parameters.
                UserInfo.getInstance().setAccount(account);
                userLoginRecord();
                getPlayerInfo();
                playerBuildingInfo();
                getPlayerCenterInfo(null);

                remind(null);

                friendIdList(null);

                // Loads plot 1. The story dialogue arrives through message 130, posted by
                // storyDetail's listener.
                getInstance().storyDetail(1, null);

                qrCode("vip", null);

                // The caller's callback is optional. Passing null still performs the whole login
                // sequence.
                if (null != callback) {
                    callback.onCallback(response);
                }
            }
        }) ;
    }

    /**
     * Reports the login for the stored userId. The empty listener means a success response is
     * discarded, while error codes are still handled by httpCallback.
     */
    public void userLoginRecord() {
        final String path = "cif/login/userLoginRecord";
        JSONObject params = new JSONObject();
        try {
            params.put("userId", UserInfo.getInstance().getAccount().getUserId());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        postRequest(path, params, new HttpCallback.HttpClientListener() {
            @Override
            public void onCallback(Object o) {

            }
        });
    }

    /**
     * Fetches the QR code for the given scene type and stores its "voiceUrl" as the VIP voice.
     * When data is an object without that field, optString stores an empty string.
     */
    public void qrCode(String type, final HttpCallback.HttpClientListener callback) {
        final String path = "cif/qrcode";
        JSONObject params = new JSONObject();
        try {
            params.put("sceneId", type);
            params.put("userId", UserInfo.getInstance().getAccount().getUserId());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        postRequest(path, params, new HttpCallback.HttpClientListener() {
            @Override
            public void onCallback(Object o) {
                if (o instanceof JSONObject) {
                    JSONObject data = (JSONObject)o;
                    String vipVoice = data.optString("voiceUrl");
                    UserInfo.getInstance().setVipVoice(vipVoice);
                }
                if (null != callback) {
                    callback.onCallback(o);
                }
            }
        });
    }

    /**
     * Uses GET and ignores the response body. Success only triggers getPlayerInfo, which replaces
     * the cached User and posts message 32.
     */
    public void syncMember() {
        final String path = "cif/member/api/syncMember";
        JSONObject params = new JSONObject();
        try {
            params.put("userId", UserInfo.getInstance().getAccount().getUserId());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        getRequest(path, params, new HttpCallback.HttpClientListener() {
            @Override
            public void onCallback(Object o) {
                getPlayerInfo();
            }
        });
    }

    /**
     * Requests a fixed first page of 20 goods. There is no paging parameter, so later pages cannot
     * be fetched through this method.
     */
    public void gePurchaseList(final HttpCallback.HttpClientListener callback) {
        final String path = "cif/member/goods/api/list";
        JSONObject params = new JSONObject();
        try {
            params.put("userId", UserInfo.getInstance().getAccount().getUserId());
            params.put("playerId", UserInfo.getInstance().getAccount().getPlayerId());
            params.put("page", 1);
            params.put("size", 20);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        postRequest(path, params, new HttpCallback.HttpClientListener() {
            @Override
            public void onCallback(Object object) {
                if (null != callback) {
                    callback.onCallback(object);
                }
            }
        });
    }

    /**
     * The endpoint depends on com.pelviro.coll.app.util.CUtils.xunPay(): true selects the H5 order
     * path and false selects the regular one. The parameters are passed through unchanged from the
     * caller.
     */
    public void createOrder(JSONObject params, final HttpCallback.HttpClientListener callback) {
        String path = "";
        if (com.pelviro.coll.app.util.CUtils.xunPay()) {
            path = "cif/order/api/createXmH5Order";
        } else {
            path = "cif/order/api/createOrder";
        }
        postRequest(path, params, new HttpCallback.HttpClientListener() {
            @Override
            public void onCallback(Object object) {
                if (null != callback) {
                    callback.onCallback(object);
                }
            }
        });
    }


    /**
     * Identifies the caller by device id and HttpClient.AppCode only. No account field is read, so
     * this request does not depend on a stored Account.
     */
    public void selectAward(Activity activity, final HttpCallback.HttpClientListener callback) {
        final String path = "cif/memberGoodsAwardRecord/api/count";
        JSONObject params = new JSONObject();
        try {
            params.put("account", com.pelviro.coll.app.util.CUtils.getDeviceId(activity));
            params.put("appCode", HttpClient.AppCode);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        getRequest(path, params, new HttpCallback.HttpClientListener() {
            @Override
            public void onCallback(Object object) {
                if (null != callback) {
                    callback.onCallback(object);
                }
            }
        });
    }

    /**
     * Sends the device id and app code like selectAward, plus the stored userId, which requires a
     * logged-in Account.
     */
    public void takeAward(Activity activity, final HttpCallback.HttpClientListener callback) {
        final String path = "cif/memberGoodsAwardRecord/api/takeAward";
        JSONObject params = new JSONObject();
        try {
            params.put("userId", UserInfo.getInstance().getAccount().getUserId());
            params.put("account", com.pelviro.coll.app.util.CUtils.getDeviceId(activity));
            params.put("appCode", HttpClient.AppCode);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        postRequest(path, params, new HttpCallback.HttpClientListener() {
            @Override
            public void onCallback(Object object) {
                if (null != callback) {
                    callback.onCallback(object);
                }
            }
        });
    }

    /**
     * Requests the dial with type fixed at 1. The cast below requires the success data to be a
     * JSON object or null.
     */
    public void lotteryDetail(final HttpCallback.HttpClientListener callback) {
        final String path = "operating/lottery/api/dial";
        JSONObject params = new JSONObject();
        try {
            params.put("userId", UserInfo.getInstance().getAccount().getUserId());
            params.put("type", 1);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        getRequest(path, params, new HttpCallback.HttpClientListener() {
            @Override
            public void onCallback(Object object) {
                JSONObject data = (JSONObject)object;
                if (null != callback) {
                    callback.onCallback(data);
                }

            }
        });
    }

    /**
     * Draw request for one lottery entry. After the caller's callback, message 153 is posted, the
     * same message building posts after an upgrade.
     */
    public void lotteryAward(int groupId, long lotteryId, int type, final HttpCallback.HttpClientListener callback) {
        final String path = "operating/lottery/api/draw";
        JSONObject params = new JSONObject();
        try {
            params.put("groupId", groupId);
            params.put("lotteryId", lotteryId);
            params.put("userId", UserInfo.getInstance().getAccount().getUserId());
            params.put("type", type);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        postRequest(path, params, new HttpCallback.HttpClientListener() {
            @Override
            public void onCallback(Object object) {
                JSONObject data = (JSONObject)object;
                if (null != callback) {
                    callback.onCallback(data);
                }
                HandleManager.getInstance().postMessage(153);
            }
        });
    }



    /**
     * Fetches questions for the given business type, sending both the player and user ids.
     */
    public void getQuestion(int bizType, final HttpCallback.HttpClientListener callback) {
        final String path = "question/course/package/api/getQuestion";
        JSONObject params = new JSONObject();
        try {
            params.put("playerId", UserInfo.getInstance().getAccount().getPlayerId());
            params.put("userId", UserInfo.getInstance().getAccount().getUserId());
            params.put("bizType", bizType);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        postRequest(path, params, new HttpCallback.HttpClientListener() {
            @Override
            public void onCallback(Object object) {
                if (null != callback) {
                    callback.onCallback(object);
                }
            }
        });
    }

    /**
     * Uploads answers with bizType fixed at 5. The result list must be non-null because size() is
     * called without a check, and an empty list sends an empty "questionResultList" array.
     */
    public void saveQuestion(String courseSectionId, List<CQuestionResult> result, final HttpCallback.HttpClientListener callback) {
        final String path = "question/course/package/api/saveQuestion";
        JSONObject params = new JSONObject();
        try {
            params.put("userId", UserInfo.getInstance().getAccount().getUserId());
            params.put("bizType", 5);

            JSONArray results = new JSONArray();
            // Each CQuestionResult becomes one object with playerAnswer, questionId and time, kept
            // in list order. Three answers produce a three-element array.
            for (int i = 0, len = result.size(); i < len; i++) {
                JSONObject item = new JSONObject();
                item.put("playerAnswer", result.get(i).getPlayerAnswer());
                item.put("questionId", result.get(i).getQuestionId());
                item.put("time", result.get(i).getTime());
                results.put(item);
            }
            params.put("questionResultList", results);
            params.put("courseSectionId", courseSectionId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        postRequest(path, params, new HttpCallback.HttpClientListener() {
            @Override
            public void onCallback(Object object) {
                if (null != callback) {
                    callback.onCallback(object);
                }
            }
        });
    }

    /**
     * Reloads the full player record, replaces UserInfo's User with a fresh Gson-built instance
     * and posts message 32. Fields held in the old User object are not merged, so local edits such
     * as takeCoin's are overwritten.
     */
    public void getPlayerInfo() {
        final String path = "food/playerInfo/detail";
        final long playerId = UserInfo.getInstance().getAccount().getPlayerId();
        JSONObject params = new JSONObject();
        try {
            params.put("playerId", playerId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        getRequest(path, params, new HttpCallback.HttpClientListener() {
            @Override
            public void onCallback(Object object) {
                // Assumes the success data is a JSON object. A null payload would make toString
                // throw NullPointerException, which httpCallback catches, and message 32 would
                // then not be posted.
                JSONObject data = (JSONObject)object;
                Gson gson = new Gson();
                User user = gson.fromJson(data.toString(), User.class);
                UserInfo.getInstance().setUser(user);
                HandleManager.getInstance().postMessage(32);
            }
        });
    }

    /**
     * The caller's listener is passed straight to getRequest, so it receives the raw data payload
     * with no local caching.
     */
    public void getStudyPec(HttpCallback.HttpClientListener listener) {
        final String path = "question/course/progress/api/list/v2";
        JSONObject  params = new JSONObject();
        try {
            params.put("userId", UserInfo.getInstance().getAccount().getUserId());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        getRequest(path, params, listener);
    }

    /**
     * Rebuilds the cached building list: the cache is cleared, then one CBuild is added per array
     * element. Nothing is cleared unless the data is an array, so a non-array response leaves the
     * previous list intact.
     */
    public void playerBuildingInfo() {
        final String path = "food/playerPackage/fitmentIndex";
        final long playerId = UserInfo.getInstance().getAccount().getPlayerId();
        JSONObject params = new JSONObject();
        try {
            params.put("playerId", playerId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        getRequest(path, params, new HttpCallback.HttpClientListener() {

            @Override
            public void onCallback(Object object) {
                try {
                    if (object instanceof JSONArray) {
                        JSONArray data = (JSONArray) object;
                        Gson gson = new Gson();
                        UserInfo.getInstance().clearBuild();
                        // If element i is not an object or cannot be read, the loop stops with
                        // JSONException. Elements before i stay cached and the rest are lost until
                        // the next refresh.
                        for (int i = 0; i < data.length(); i++) {
                            JSONObject items = (JSONObject) data.get(i);
                            CBuild v = gson.fromJson(items.toString(), CBuild.class);
                            UserInfo.getInstance().putBuild(v);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Reads the grade from the nested path data.grade.grade. The caller's callback runs whether or
     * not a grade was found.
     */
    public void getPlayerCenterInfo(final HttpCallback.HttpClientListener callback) {
        final String path = "food/playerInfo/getPlayerCenterInfo";
        JSONObject params = new JSONObject();
        try {
            params.put("playerId", UserInfo.getInstance().getAccount().getPlayerId());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        getRequest(path, params, new HttpCallback.HttpClientListener() {

            @Override
            public void onCallback(Object object) {
                if (object instanceof JSONObject) {
                    JSONObject data = (JSONObject) object;
                    JSONObject gradeObj = data.optJSONObject("grade");
                    if (null != gradeObj) {
                        // The isNull check keeps a JSON null from becoming 0 through optInt. For
                        // example, {"grade":{"grade":null}} leaves the stored grade unchanged,
                        // while {"grade":{"grade":3}} sets it to 3.
                        if (!gradeObj.isNull("grade")) {
                            int grade = gradeObj.optInt("grade");
                            UserInfo.getInstance().getAccount().setGrade(grade);
                        }
                    }
                }

                if (null != callback) {
                    callback.onCallback(object);
                }
            }
        });
    }

    /**
     * The local Account grade is changed only after the server returns success. On any error code
     * the cached grade keeps its old value.
     */
    public void saveGrade(final int grade ,final HttpCallback.HttpClientListener callback) {
        final String path = "food/playerInfo/saveGrade";
        JSONObject params = new JSONObject();
        try {
            params.put("playerId", UserInfo.getInstance().getAccount().getPlayerId());
            params.put("grade", grade);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        postRequest(path, params, new HttpCallback.HttpClientListener() {

            @Override
            public void onCallback(Object object) {
                // The value written is the grade argument captured when the request was made, not
                // anything read from the response.
                UserInfo.getInstance().getAccount().setGrade(grade);
                if (null != callback) {
                    callback.onCallback(object);
                }
            }
        });
    }

    /**
     * Sends the new nickname. The cached User is not changed here, so a getPlayerInfo call is
     * needed to see the new name locally.
     */
    public void changePlayerInfo(String nickName, final HttpCallback.HttpClientListener callback) {
        final String path = "food/playerInfo/update/nickname";
        JSONObject params = new JSONObject();
        try {
            params.put("playerId", UserInfo.getInstance().getAccount().getPlayerId());
            params.put("nickname", nickName);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        postRequest(path, params, new HttpCallback.HttpClientListener() {

            @Override
            public void onCallback(Object object) {
                if (null != callback) {
                    callback.onCallback(object);
                }
            }
        });
    }

    /**
     * POSTs the player id with the combo type and forwards the page data to the caller unchanged.
     */
    public void roomInfoPage(int comboType, final HttpCallback.HttpClientListener callback) {
        final String path = "food/playerPackage/page";
        JSONObject params = new JSONObject();
        try {
            params.put("playerId", UserInfo.getInstance().getAccount().getPlayerId());
            params.put("comboType", comboType);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        postRequest(path, params, new HttpCallback.HttpClientListener() {

            @Override
            public void onCallback(Object object) {
                if (null != callback) {
                    callback.onCallback(object);
                }
            }
        });
    }

    /**
     * GET detail for the package identified by mark. The data is forwarded without caching.
     */
    public void roomInfoDetail(int mark, final HttpCallback.HttpClientListener callback) {
        final String path = "food/playerPackage/detail";
        JSONObject params = new JSONObject();
        try {
            params.put("playerId", UserInfo.getInstance().getAccount().getPlayerId());
            params.put("mark", mark);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        getRequest(path, params, new HttpCallback.HttpClientListener() {

            @Override
            public void onCallback(Object object) {
                if (null != callback) {
                    callback.onCallback(object);
                }
            }
        });
    }

    /**
     * Caches the reminder as a CHot when the data is an object, calls the caller's callback, and
     * then always posts message 151, even when the data was not an object.
     */
    public void remind(final HttpCallback.HttpClientListener callback) {
        final String path = "food/playerPackage/remind";
        JSONObject params = new JSONObject();
        try {
            params.put("playerId", UserInfo.getInstance().getAccount().getPlayerId());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        getRequest(path, params, new HttpCallback.HttpClientListener() {

            @Override
            public void onCallback(Object object) {
                if (object instanceof JSONObject) {
                    JSONObject data = (JSONObject) object;
                    Gson gson = new Gson();
                    CHot v = gson.fromJson(data.toString(), CHot.class);
                    UserInfo.getInstance().setHot(v);
                }

                if (null != callback) {
                    callback.onCallback(object);
                }

                HandleManager.getInstance().postMessage(151);
            }
        });
    }

    /**
     * Upgrade request. On success the order is: caller callback, then message 153, then a
     * playerBuildingInfo refresh, so the cached building list only changes when that second
     * response arrives.
     */
    public void building(final int mark, final HttpCallback.HttpClientListener callback) {
        final String path = "food/playerPackage/up";
        JSONObject params = new JSONObject();
        try {
            params.put("playerId", UserInfo.getInstance().getAccount().getPlayerId());
            params.put("mark", mark);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        postRequest(path, params, new HttpCallback.HttpClientListener() {

            @Override
            public void onCallback(Object object) {
                if (null != callback) {
                    callback.onCallback(object);
                }
                HandleManager.getInstance().postMessage(153);
                playerBuildingInfo();
            }
        });
    }

    /**
     * The caller builds the whole parameter object. No player id is added here.
     */
    public void getTaskList(JSONObject params, final HttpCallback.HttpClientListener callback) {
        final String path = "food/instanceInfo/page";
        postRequest(path, params, new HttpCallback.HttpClientListener() {

            @Override
            public void onCallback(Object object) {
                if (null != callback) {
                    callback.onCallback(object);
                }
            }
        });
    }

    /**
     * Starts a normal instance round for the logged-in player. The three start methods differ only
     * in path and in their second parameter.
     */
    public void startGameScene(long instanceId, final HttpCallback.HttpClientListener callback) {
        final String path = "food/playerInstance/start";
        JSONObject params = new JSONObject();
        try {
            params.put("playerId", UserInfo.getInstance().getAccount().getPlayerId());
            params.put("instanceId", instanceId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        postRequest(path, params, new HttpCallback.HttpClientListener() {

            @Override
            public void onCallback(Object object) {
                if (null != callback) {
                    callback.onCallback(object);
                }
            }
        });
    }

    /**
     * Starts a friend match against friendId, using the same callback pattern as startGameScene.
     */
    public void startGameSceneWithFriend(long friendId, final HttpCallback.HttpClientListener callback) {
        final String path = "food/friend/pk/start";
        JSONObject params = new JSONObject();
        try {
            params.put("playerId", UserInfo.getInstance().getAccount().getPlayerId());
            params.put("friendId", friendId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        postRequest(path, params, new HttpCallback.HttpClientListener() {

            @Override
            public void onCallback(Object object) {
                if (null != callback) {
                    callback.onCallback(object);
                }
            }
        });
    }

    /**
     * Starts a medal-match round. Only the player id is sent, because the server picks the
     * opponent.
     */
    public void startGameSceneWithMatch(final HttpCallback.HttpClientListener callback) {
        final String path = "food/playerMedal/pk/start";
        JSONObject params = new JSONObject();
        try {
            params.put("playerId", UserInfo.getInstance().getAccount().getPlayerId());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        postRequest(path, params, new HttpCallback.HttpClientListener() {

            @Override
            public void onCallback(Object object) {
                if (null != callback) {
                    callback.onCallback(object);
                }
            }
        });
    }

    /**
     * Commits a normal round. The bountId argument is sent under the key "boutId" together with
     * the number of correct answers.
     */
    public void commitGameScene(long bountId, int questionRight, final HttpCallback.HttpClientListener callback) {
        final String path = "food/playerInstance/commit";
        JSONObject params = new JSONObject();
        try {
            params.put("playerId", UserInfo.getInstance().getAccount().getPlayerId());
            params.put("boutId", bountId);
            params.put("questionRight", questionRight);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        postRequest(path, params, new HttpCallback.HttpClientListener() {

            @Override
            public void onCallback(Object object) {
                if (null != callback) {
                    callback.onCallback(object);
                }
            }
        });
    }

    /**
     * Friend-match commit with the same parameters and keys as commitGameScene but a different
     * path.
     */
    public void commitGameSceneWithFriend(long bountId, int questionRight, final HttpCallback.HttpClientListener callback) {
        final String path = "food/friend/pk/commit";
        JSONObject params = new JSONObject();
        try {
            params.put("playerId", UserInfo.getInstance().getAccount().getPlayerId());
            params.put("boutId", bountId);
            params.put("questionRight", questionRight);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        postRequest(path, params, new HttpCallback.HttpClientListener() {

            @Override
            public void onCallback(Object object) {
                if (null != callback) {
                    callback.onCallback(object);
                }
            }
        });
    }

    /**
     * Medal-match commit with the same parameters and keys as commitGameScene but a different
     * path.
     */
    public void commitGameSceneWithMatch(long bountId, int questionRight, final HttpCallback.HttpClientListener callback) {
        final String path = "food/playerMedal/pk/commit";
        JSONObject params = new JSONObject();
        try {
            params.put("playerId", UserInfo.getInstance().getAccount().getPlayerId());
            params.put("boutId", bountId);
            params.put("questionRight", questionRight);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        postRequest(path, params, new HttpCallback.HttpClientListener() {

            @Override
            public void onCallback(Object object) {
                if (null != callback) {
                    callback.onCallback(object);
                }
            }
        });
    }

    /**
     * Adds every id in the returned array to FriendManager without clearing it first. Repeated
     * calls therefore feed the same ids again, and FriendManager's own storage decides how
     * duplicates are handled.
     */
    public void friendIdList(final HttpCallback.HttpClientListener callback) {
        final String path = "food/friend/idList";
        JSONObject params = new JSONObject();
        try {
            params.put("playerId", UserInfo.getInstance().getAccount().getPlayerId());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        getRequest(path, params, new HttpCallback.HttpClientListener() {

            @Override
            public void onCallback(Object object) {
                try {
                    if (object instanceof JSONArray) {
                        JSONArray data = (JSONArray) object;
                        for (int i = 0; i < data.length(); i++) {
                            // Each array element is cast to Integer before it is stored.
                            Integer items = (Integer) data.get(i);
                            FriendManager.getInstance().putFriendId(items);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (null != callback) {
                    callback.onCallback(object);
                }
            }
        });
    }

    /**
     * Fetches one friend's profile and caches it under the friend id written as a decimal string.
     * For example, friendId 1234 becomes the key "1234".
     */
    public void friendDetail(final long friendId, final HttpCallback.HttpClientListener callback) {
        final String path = "food/friend/detail";
        JSONObject params = new JSONObject();
        try {
            params.put("playerId", UserInfo.getInstance().getAccount().getPlayerId());
            params.put("friendPlayerId", friendId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        getRequest(path, params, new HttpCallback.HttpClientListener() {

            @Override
            public void onCallback(Object object) {
                if (object instanceof JSONObject) {
                    JSONObject data = (JSONObject) object;
                    Gson gson = new Gson();
                    // Any exception during Gson parsing or storing is caught here, so the caller's
                    // callback below still runs with the raw data.
                    try {
                        String key = String.format("%d", friendId);
                        CFriendUser v = gson.fromJson(data.toString(), CFriendUser.class);
                        FriendManager.getInstance().putFriend(key, v);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                if (null != callback) {
                    callback.onCallback(object);
                }
            }
        });
    }

    /**
     * Deletes a friend on the server only. FriendManager's cached ids and profiles are not touched
     * here.
     */
    public void friendRemove(long friendId, final HttpCallback.HttpClientListener callback) {
        final String path = "food/friend/delete";
        JSONObject params = new JSONObject();
        try {
            params.put("playerId", UserInfo.getInstance().getAccount().getPlayerId());
            params.put("friendId", friendId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        postRequest(path, params, new HttpCallback.HttpClientListener() {

            @Override
            public void onCallback(Object object) {
                if (null != callback) {
                    callback.onCallback(object);
                }
            }
        });
    }

    /**
     * GETs the next candidate player id for the logged-in player and forwards it unchanged.
     */
    public void searchFriend(final HttpCallback.HttpClientListener callback) {
        final String path = "food/friend/nextPlayerId";
        JSONObject params = new JSONObject();
        try {
            params.put("playerId", UserInfo.getInstance().getAccount().getPlayerId());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        getRequest(path, params, new HttpCallback.HttpClientListener() {

            @Override
            public void onCallback(Object object) {
                if (null != callback) {
                    callback.onCallback(object);
                }
            }
        });
    }

    /**
     * Collects idle income and updates the cached User from the response, then always calls the
     * caller's callback with the raw data.
     */
    public void takeCoin(final HttpCallback.HttpClientListener callback) {
        final String path = "food/playerInfo/takeCoin";
        JSONObject params = new JSONObject();
        try {
            params.put("playerId", UserInfo.getInstance().getAccount().getPlayerId());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        postRequest(path, params, new HttpCallback.HttpClientListener() {

            @Override
            public void onCallback(Object object) {
                if (object instanceof JSONObject) {
                    JSONObject data = (JSONObject) object;
                    try {
                        // getInt throws JSONException when any of the three fields is missing or
                        // not numeric. The whole local update is then skipped, but the callback
                        // still runs.
                        int incomeStopTimeSecond = data.getInt("incomeStopTimeSecond");
                        int income = data.getInt("income");
                        int takeCoinNum = data.getInt("takeCoinNum");
                        // Only a positive amount changes local state. For example, with a cached
                        // coin of 100 and takeCoinNum 25, the User ends with 125 coins, takes the
                        // new income and stop time, and message 34 carries 25. An amount of 0
                        // leaves everything unchanged and posts nothing.
                        if (takeCoinNum > 0) {
                            int coin = UserInfo.getInstance().getUser().getCoin();
                            UserInfo.getInstance().getUser().setCoin(coin + takeCoinNum);
                            UserInfo.getInstance().getUser().setIncome(income);
                            UserInfo.getInstance().getUser().setIncomeStopTimeSecond(incomeStopTimeSecond);
                            Bundle bundle = new Bundle();
                            bundle.putInt("takeCoinNum", takeCoinNum);
                            HandleManager.getInstance().postMessage(34, bundle);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                if (null != callback) {
                    callback.onCallback(object);
                }
            }
        });
    }

    /**
     * GETs the friend message list and forwards it unchanged.
     */
    public void msgList(final HttpCallback.HttpClientListener callback) {
        final String path = "food/friendMsg/list";
        JSONObject params = new JSONObject();
        try {
            params.put("playerId", UserInfo.getInstance().getAccount().getPlayerId());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        getRequest(path, params, new HttpCallback.HttpClientListener() {

            @Override
            public void onCallback(Object object) {
                if (null != callback) {
                    callback.onCallback(object);
                }
            }
        });
    }

    /**
     * Loads the dialogue for one plot. When the data is an array, it is serialized to a string,
     * because a Bundle cannot hold a JSONArray, and posted as message 130 together with the
     * plotId.
     */
    public void storyDetail(final int plotId, final HttpCallback.HttpClientListener callback) {
        final String path = "food/configPlotDialogue/list";
        JSONObject params = new JSONObject();
        try {
            params.put("playerId", UserInfo.getInstance().getAccount().getPlayerId());
            params.put("plotId", plotId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        getRequest(path, params, new HttpCallback.HttpClientListener() {

            @Override
            public void onCallback(Object object) {
                if (object instanceof JSONArray) {
                    JSONArray data = (JSONArray) object;
                    Bundle bundle = new Bundle();
                    bundle.putString("story", data.toString());
                    bundle.putInt("plotId", plotId);
                    HandleManager.getInstance().postMessage(130, bundle);
                }
                if (null != callback) {
                    callback.onCallback(object);
                }
            }
        });
    }

    /**
     * Marks the plot as finished on the server. This does not post any message itself.
     */
    public void storyFinish(final int plotId, final HttpCallback.HttpClientListener callback) {
        final String path = "food/configPlotDialogue/commit";
        JSONObject params = new JSONObject();
        try {
            params.put("playerId", UserInfo.getInstance().getAccount().getPlayerId());
            params.put("plotId", plotId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        postRequest(path, params, new HttpCallback.HttpClientListener() {

            @Override
            public void onCallback(Object object) {
                if (null != callback) {
                    callback.onCallback(object);
                }
            }
        });
    }

    /**
     * Asks whether the guide for bizType has been used. The answer is published only as message
     * 133 with bizType and isUsed.
     */
    public void selectGuide(final int bizType, HttpCallback.HttpClientListener listener) {
        final String path = "food/playerGuide/getGuide";
        JSONObject params = new JSONObject();
        try {
            params.put("playerId", UserInfo.getInstance().getAccount().getPlayerId());
            params.put("bizType", bizType);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        getRequest(path, params, new HttpCallback.HttpClientListener() {

            @Override
            public void onCallback(Object object) {

                // Any payload other than a Boolean, including null, is reported as not used
                // (false).
                boolean isUsed = false;
                if (object instanceof Boolean) {
                    isUsed = (Boolean)object;
                }
                Bundle bundle = new Bundle();
                bundle.putInt("bizType", bizType);
                bundle.putBoolean("isUsed", isUsed);
                HandleManager.getInstance().postMessage(133, bundle);
            }
        });
    }

    /**
     * Records that the guide for bizType was completed. Success is passed to the caller's callback
     * only.
     */
    public void saveGuide(final int bizType, final HttpCallback.HttpClientListener callback) {
        final String path = "food/playerGuide/saveGuide";
        JSONObject params = new JSONObject();
        try {
            params.put("playerId", UserInfo.getInstance().getAccount().getPlayerId());
            params.put("bizType", bizType);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        postRequest(path, params, new HttpCallback.HttpClientListener() {

            @Override
            public void onCallback(Object object) {
                if (null != callback) {
                    callback.onCallback(object);
                }
            }
        });
    }

    /**
     * Takes the player id as an argument instead of reading the Account, so any player's image can
     * be requested.
     */
    public void buildingBrand(final long playerId, final HttpCallback.HttpClientListener callback) {
        final String path = "food/playerPackage/indexImg";
        JSONObject params = new JSONObject();
        try {
            params.put("playerId", playerId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        getRequest(path, params, new HttpCallback.HttpClientListener() {

            @Override
            public void onCallback(Object object) {
                if (null != callback) {
                    callback.onCallback(object);
                }
            }
        });
    }

    /**
     * Asks the server to refresh the build reminder. The success response is discarded, while
     * error codes still go through httpCallback.
     */
    public void refreshHRemind() {
        final String path = "food/playerPackage/buildRemind";
        JSONObject params = new JSONObject();
        try {
            params.put("playerId", UserInfo.getInstance().getAccount().getPlayerId());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        getRequest(path, params, new HttpCallback.HttpClientListener() {

            @Override
            public void onCallback(Object object) {

            }
        });
    }

    /**
     * Starts cooking for one package entry identified by playerPackageId.
     */
    public void cookingFood(int playerPackageId, final HttpCallback.HttpClientListener callback) {
        final String path = "food/playerPackage/cooking";
        JSONObject params = new JSONObject();
        try {
            params.put("playerId", UserInfo.getInstance().getAccount().getPlayerId());
            params.put("playerPackageId", playerPackageId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        postRequest(path, params, new HttpCallback.HttpClientListener() {

            @Override
            public void onCallback(Object object) {
                if (null != callback) {
                    callback.onCallback(object);
                }
            }
        });
    }

    /**
     * GETs the medal list for the logged-in player and forwards it unchanged.
     */
    public void playerMedalList(final HttpCallback.HttpClientListener callback) {
        final String path = "food/playerMedal/list";
        JSONObject params = new JSONObject();
        try {
            params.put("playerId", UserInfo.getInstance().getAccount().getPlayerId());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        getRequest(path, params, new HttpCallback.HttpClientListener() {

            @Override
            public void onCallback(Object object) {
                if (null != callback) {
                    callback.onCallback(object);
                }
            }
        });
    }

    /**
     * GETs the medal reward list and forwards it unchanged.
     */
    public void playerMedalAwardList(final HttpCallback.HttpClientListener callback) {
        final String path = "food/playerMedal/awardList";
        JSONObject params = new JSONObject();
        try {
            params.put("playerId", UserInfo.getInstance().getAccount().getPlayerId());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        getRequest(path, params, new HttpCallback.HttpClientListener() {

            @Override
            public void onCallback(Object object) {
                if (null != callback) {
                    callback.onCallback(object);
                }
            }
        });
    }

    /**
     * Claims the reward of one medal entry. The cached User is not updated here.
     */
    public void playerMedalTakeAward(long playerMedalId, final HttpCallback.HttpClientListener callback) {
        final String path = "food/playerMedal/takeAward";
        JSONObject params = new JSONObject();
        try {
            params.put("playerId", UserInfo.getInstance().getAccount().getPlayerId());
            params.put("playerMedalId", playerMedalId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        postRequest(path, params, new HttpCallback.HttpClientListener() {

            @Override
            public void onCallback(Object object) {
                if (null != callback) {
                    callback.onCallback(object);
                }
            }
        });
    }

    /**
     * Lists takeout orders for the given player id, which need not be the logged-in player.
     */
    public void takeoutOrderList(long playerId, final HttpCallback.HttpClientListener callback) {
        final String path = "food/playerTakeoutOrder/list";
        JSONObject params = new JSONObject();
        try {
            params.put("playerId", playerId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        getRequest(path, params, new HttpCallback.HttpClientListener() {

            @Override
            public void onCallback(Object object) {
                if (null != callback) {
                    callback.onCallback(object);
                }
            }
        });
    }


    /**
     * Sends the order owner, the order id and the logged-in player as the taking player.
     * takingOrder sends exactly the same three fields to its own path.
     */
    public void orderDetail(long orderPlayerId, long takeoutOrderId, final HttpCallback.HttpClientListener callback) {
        final String path = "food/playerTakeoutOrder/detail";
        JSONObject params = new JSONObject();
        try {
            params.put("orderPlayerId", orderPlayerId);
            params.put("takeoutOrderId", takeoutOrderId);
            params.put("takingPlayerId", UserInfo.getInstance().getAccount().getPlayerId());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        postRequest(path, params, new HttpCallback.HttpClientListener() {

            @Override
            public void onCallback(Object object) {
                if (null != callback) {
                    callback.onCallback(object);
                }
            }
        });
    }

    /**
     * Accepts the order for the logged-in player. The parameters match orderDetail; only the path
     * differs.
     */
    public void takingOrder(long orderPlayerId, long takeoutOrderId, final HttpCallback.HttpClientListener callback) {
        final String path = "food/playerTakeoutOrder/taking";
        JSONObject params = new JSONObject();
        try {
            params.put("orderPlayerId", orderPlayerId);
            params.put("takeoutOrderId", takeoutOrderId);
            params.put("takingPlayerId", UserInfo.getInstance().getAccount().getPlayerId());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        postRequest(path, params, new HttpCallback.HttpClientListener() {

            @Override
            public void onCallback(Object object) {
                if (null != callback) {
                    callback.onCallback(object);
                }
            }
        });
    }

    /**
     * GETs the player's land plots and forwards them unchanged.
     */
    public void landList(final HttpCallback.HttpClientListener callback) {
        final String path = "food/playerLand/list";
        JSONObject params = new JSONObject();
        try {
            params.put("playerId", UserInfo.getInstance().getAccount().getPlayerId());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        getRequest(path, params, new HttpCallback.HttpClientListener() {

            @Override
            public void onCallback(Object object) {
                if (null != callback) {
                    callback.onCallback(object);
                }
            }
        });
    }


    /**
     * The mark argument is sent under the key "landId".
     */
    public void unlockLand(int mark, final HttpCallback.HttpClientListener callback) {
        final String path = "food/playerLand/unlock";
        JSONObject params = new JSONObject();
        try {
            params.put("landId", mark);
            params.put("playerId", UserInfo.getInstance().getAccount().getPlayerId());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        postRequest(path, params, new HttpCallback.HttpClientListener() {

            @Override
            public void onCallback(Object object) {
                if (null != callback) {
                    callback.onCallback(object);
                }
            }
        });
    }


    /**
     * GETs the player's seed inventory and forwards it unchanged.
     */
    public void seedList(final HttpCallback.HttpClientListener callback) {
        final String path = "food/playerSeed/list";
        JSONObject params = new JSONObject();
        try {
            params.put("playerId", UserInfo.getInstance().getAccount().getPlayerId());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        getRequest(path, params, new HttpCallback.HttpClientListener() {

            @Override
            public void onCallback(Object object) {
                if (null != callback) {
                    callback.onCallback(object);
                }
            }
        });
    }

    /**
     * Plants the seed playerSeedId on the land playerLandId for the logged-in player.
     */
    public void landCultivate(long playerLandId, long playerSeedId, final HttpCallback.HttpClientListener callback) {
        final String path = "food/playerSeed/cultivate";
        JSONObject params = new JSONObject();
        try {
            params.put("playerLandId", playerLandId);
            params.put("playerSeedId", playerSeedId);
            params.put("playerId", UserInfo.getInstance().getAccount().getPlayerId());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        postRequest(path, params, new HttpCallback.HttpClientListener() {

            @Override
            public void onCallback(Object object) {
                if (null != callback) {
                    callback.onCallback(object);
                }
            }
        });
    }

    /**
     * Harvests the given land plot. Nothing is cached locally.
     */
    public void landReceive(long playerLandId, final HttpCallback.HttpClientListener callback) {
        final String path = "food/playerSeed/receive";
        JSONObject params = new JSONObject();
        try {
            params.put("playerLandId", playerLandId);
            params.put("playerId", UserInfo.getInstance().getAccount().getPlayerId());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        postRequest(path, params, new HttpCallback.HttpClientListener() {

            @Override
            public void onCallback(Object object) {
                if (null != callback) {
                    callback.onCallback(object);
                }
            }
        });
    }

    /**
     * GETs the available speed-up items and forwards them unchanged.
     */
    public void seedSpeedList(final HttpCallback.HttpClientListener callback) {
        final String path = "food/seedSpeed/list";
        JSONObject params = new JSONObject();
        try {
            params.put("playerId", UserInfo.getInstance().getAccount().getPlayerId());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        getRequest(path, params, new HttpCallback.HttpClientListener() {

            @Override
            public void onCallback(Object object) {
                if (null != callback) {
                    callback.onCallback(object);
                }
            }
        });
    }

    /**
     * Applies speed-up item seedSpeedId to land playerLandId.
     */
    public void seedSpeedUp(long playerLandId, long seedSpeedId, final HttpCallback.HttpClientListener callback) {
        final String path = "food/seedSpeed/speedUp";
        JSONObject params = new JSONObject();
        try {
            params.put("playerLandId", playerLandId);
            params.put("seedSpeedId", seedSpeedId);
            params.put("playerId", UserInfo.getInstance().getAccount().getPlayerId());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        postRequest(path, params, new HttpCallback.HttpClientListener() {

            @Override
            public void onCallback(Object object) {
                if (null != callback) {
                    callback.onCallback(object);
                }
            }
        });
    }



    /**
     * Sends an empty parameter object and reads no account field, so it works without a stored
     * Account.
     */
    public void marqueeList(final HttpCallback.HttpClientListener callback) {
        final String path = "cif/order/record/list";
        JSONObject params = new JSONObject();
        getRequest(path, params, new HttpCallback.HttpClientListener() {

            @Override
            public void onCallback(Object object) {
                if (null != callback) {
                    callback.onCallback(object);
                }
            }
        });
    }

    /**
     * GETs the ranking of the given rankType for the logged-in player.
     */
    public void rankList(final int rankType, final HttpCallback.HttpClientListener callback) {
        final String path = "food/rank/list";
        JSONObject params = new JSONObject();
        try {
            params.put("playerId", UserInfo.getInstance().getAccount().getPlayerId());
            params.put("rankType", rankType);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        getRequest(path, params, new HttpCallback.HttpClientListener() {

            @Override
            public void onCallback(Object object) {
                if (null != callback) {
                    callback.onCallback(object);
                }
            }
        });
    }

    /**
     * Only the two player ids are sent; type is not part of the request. After the caller's
     * callback, message 48 carries type and the other player's id.
     */
    public void rankLike(final int type, final long otherPlayerId, final HttpCallback.HttpClientListener callback) {
        final String path = "food/rank/like";
        JSONObject params = new JSONObject();
        try {
            params.put("playerId", UserInfo.getInstance().getAccount().getPlayerId());
            params.put("p2PlayerId", otherPlayerId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        postRequest(path, params, new HttpCallback.HttpClientListener() {

            @Override
            public void onCallback(Object object) {
                if (null != callback) {
                    callback.onCallback(object);
                }
                Bundle bundle = new Bundle();
                bundle.putInt("type", type);
                bundle.putLong("playerId", otherPlayerId);
                HandleManager.getInstance().postMessage(48, bundle);
            }
        });
    }

    /**
     * Fire-and-forget event record. The empty listener discards success data.
     */
    public void trackingRecord(final int type) {
        final String path = "food/trackingRecord/save";
        JSONObject params = new JSONObject();
        try {
            params.put("playerId", UserInfo.getInstance().getAccount().getPlayerId());
            params.put("userId", UserInfo.getInstance().getAccount().getUserId());
            params.put("type", type);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        postRequest(path, params, new HttpCallback.HttpClientListener() {

            @Override
            public void onCallback(Object object) {}
        });
    }

    /**
     * Same endpoint as trackingRecord with an extra orderId field.
     */
    public void trackingFlowRecord(final int type, final long orderId) {
        final String path = "food/trackingRecord/save";
        JSONObject params = new JSONObject();
        try {
            params.put("playerId", UserInfo.getInstance().getAccount().getPlayerId());
            params.put("userId", UserInfo.getInstance().getAccount().getUserId());
            params.put("type", type);
            params.put("orderId", orderId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        postRequest(path, params, new HttpCallback.HttpClientListener() {

            @Override
            public void onCallback(Object object) {}
        });
    }

    /**
     * When the "channel" meta-data does not contain "union_xm", no request is made and the
     * callback is invoked at once, synchronously, with null. Otherwise the server's pay-way value
     * is fetched.
     */
    public void checkPayWay(final HttpCallback.HttpClientListener callback) {
        String chan = com.pelviro.coll.app.util.CUtils.getMetaData("channel");
        if (!chan.contains("union_xm")) {
            if (null != callback) {
                callback.onCallback(null);
            }
            return;
        }
        final String path = "cif/order/api/getXmPayWay";
        JSONObject params = new JSONObject();
        try {
            params.put("userId", UserInfo.getInstance().getAccount().getUserId());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        getRequest(path, params, new HttpCallback.HttpClientListener() {

            @Override
            public void onCallback(Object object) {
                // Only an Integer payload is stored through setPayWay. Any other payload is still
                // forwarded to the callback but leaves the pay way unchanged.
                if (object instanceof Integer) {
                    int type = (Integer)object;
                    com.pelviro.coll.app.util.CUtils.setPayWay(type);
                }
                if (null != callback) {
                    callback.onCallback(object);
                }
            }
        });
    }
}
