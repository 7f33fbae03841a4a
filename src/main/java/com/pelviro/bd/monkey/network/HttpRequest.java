/*
 * Wraps each server endpoint in one method that builds a JSON request, sends it through a single
 * shared HttpClient, and hands the reply to that method's own listener. postRequest and getRequest
 * both pass the shared httpCallback, which reads code, message, voice and data and only calls the
 * endpoint listener when code is "200". Other codes, and any reply whose data carries a non-empty
 * remind text, become HandleManager messages carrying a Bundle instead. Most requests take
 * playerId or userId from the Account that login or loginDefault store in the UserInfo singleton.
 * Several listeners also update cached User, Role, Account or VIP voice state and post further
 * HandleManager codes so other screens can refresh.
 */
package com.pelviro.bd.monkey.network;

import android.app.Activity;
import android.os.Bundle;
import android.os.Message;

import com.google.gson.Gson;
import com.pelviro.bd.monkey.manager.UserInfo;
import com.pelviro.bd.monkey.message.HandleManager;
import com.pelviro.bd.monkey.model.Account;
import com.pelviro.bd.monkey.model.CAttr;
import com.pelviro.bd.monkey.model.CQuestionResult;
import com.pelviro.bd.monkey.model.Role;
import com.pelviro.bd.monkey.model.User;
import com.pelviro.bd.monkey.network.HttpCallback.HttpClientListener;
import com.pelviro.bd.monkey.network.HttpCallback.HttpRequestListener;
import com.pelviro.coll.app.handler.Handle;
import com.pelviro.coll.app.handler.WeakHandler;
import com.pelviro.coll.app.util.CUtils;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Obtained only through getInstance. A method either hands the caller's listener straight to the
 * transport or wraps it in a listener that first updates UserInfo or posts a HandleManager code
 * and then forwards the data.
 */
public class HttpRequest {
    /**
     * Receives the messages posted under code 16. It reads the "message" and "voice" strings from
     * the Bundle and passes both to showMsgVoice. Every other message code is ignored.
     */
    static class MyHandler<T> extends WeakHandler<T> {
        public MyHandler(T t) {
            super(t);
        }

        @Override
        public void handleMessage(Message msg) {
            // httpCallback posts code 16 for reminder texts and for replies whose code is neither
            // "200" nor "598". It fills the same two Bundle keys that are read here.
            if (msg.what == 16) {
                Bundle bundle = msg.getData();
                String message = bundle.getString("message");
                String voice = bundle.getString("voice");
                // The name is written out in full because a different CUtils, from
                // com.pelviro.coll.app.util, is imported above and used for the device id, channel
                // metadata and pay way.
                com.pelviro.bd.monkey.manager.CUtils.showMsgVoice(message, voice);
            }
        }
    }


    /**
     * Codes are compared as strings because httpCallback reads "code" with optString. An integer
     * 200 in the JSON is rendered as "200" and still matches this constant.
     */
    private final String RESPONSE_OK = "200";
    /**
     * A reply with this code goes to the branch that posts message 17 instead of 16.
     */
    private final String RESPONSE_TOKEN_EXPIRE = "598";

    /**
     * Created once in the constructor and shared by every request this class sends.
     */
    private HttpClient httpClient;

    /**
     * Field initialisers run before the constructor body, so this handler and httpCallback both
     * exist by the time the constructor hands this object to HandleManager.paste.
     */
    @Handle(name = "HttpRequest")
    public MyHandler<HttpRequest> handler = new MyHandler<HttpRequest>(this);


    /**
     * The JVM initialises this holder class only on first access, so the single instance is
     * created by the first getInstance call and reused afterwards.
     */
    private static class SingletonHolder {
        private static HttpRequest instance = new HttpRequest();
    }

    public static HttpRequest getInstance() {
        return SingletonHolder.instance;
    }

    /**
     * The constructor is private, so getInstance is the only way to reach the instance.
     */
    private HttpRequest() {
        httpClient = new HttpClient();
        try {
            // A HandleException from paste is printed and swallowed, so the singleton is still
            // created and can send requests.
            HandleManager.getInstance().paste(this, this.getClass());
        } catch (HandleManager.HandleException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends a POST through the shared httpCallback. The endpoint listener travels along as
     * clientListener and is called only after the response filter accepts the reply.
     */
    private void postRequest(String url, JSONObject jsonRequest, HttpClientListener listener) {
        httpClient.post(url, jsonRequest, httpCallback, listener);
    }

    /**
     * The GET counterpart of postRequest. It also routes the reply through httpCallback before any
     * endpoint listener runs.
     */
    private void getRequest(String url, JSONObject jsonRequest, HttpClientListener listener) {
        httpClient.get(url, jsonRequest, httpCallback, listener);
    }

    /**
     * Unlike postRequest and getRequest, this method does not pass httpCallback. The caller's
     * listener goes directly to HttpClient.get and this class applies no code filtering.
     */
    public void get(String url, HttpClientListener listener) {
        httpClient.get(url, listener);
    }

    /**
     * The response filter for every postRequest and getRequest call. A reminder text takes
     * precedence over the status code. Code "200" forwards data to the endpoint listener, "598"
     * posts 17, and anything else posts 16 with the server message.
     */
    private HttpRequestListener httpCallback = new HttpRequestListener() {
        @Override
        public void onCallback(JSONObject jsonResponse, HttpClientListener clientListener) {
            // optString falls back to an empty string, so a reply without a code is never null
            // here. It takes the final else branch and posts 16 unless a reminder returns first.
            String code = jsonResponse.optString("code");
            String message = jsonResponse.optString("message");
            String voice = jsonResponse.optString("voice");
            // data may be an object, an array, a boxed number or boolean, or null when absent.
            // Endpoint listeners cast it accordingly: newsList expects an array, addCoin an int
            // and selectGuide a boolean.
            Object obj = jsonResponse.opt("data");
            if (obj instanceof JSONObject) {
                JSONObject jsonObject = (JSONObject) obj;
                // optString renders a JSON null as the text "null", which is why that literal is
                // excluded along with the empty string.
                String remind = jsonObject.optString("remind");
                // Whenever data is an object, the voice read here replaces the top-level voice,
                // even if it is empty. The later branches therefore use the voice from data.
                voice = jsonObject.optString("voice");
                if (remind != null && remind.length() > 0 && !remind.equals("null")) {
                    Bundle bundle = new Bundle();
                    if (voice != null && voice.length() > 0) {
                        bundle.putString("voice", voice);
                    }
                    bundle.putString("message", remind);
                    // This branch returns right after posting 16. A reply that carries a reminder
                    // never reaches the endpoint listener, even when its code is "200".
                    HandleManager.getInstance().postMessage(16, bundle);
                    return;
                }
            }

            if (code.equals(RESPONSE_OK)) {
                try {
                    // Only here does an endpoint listener run, and it receives the raw data value.
                    // Any NullPointerException thrown inside that listener chain is caught and
                    // printed, including one from a caller's own callback or from a null
                    // clientListener.
                    clientListener.onCallback(obj);
                } catch (NullPointerException e) {
                    e.printStackTrace();
                }
            } else if (code.equals(RESPONSE_TOKEN_EXPIRE)) {
                Bundle bundle = new Bundle();
                bundle.putString("message", message);
                // optString never returns null, so this check passes every time and the Bundle
                // gets a voice key, possibly empty.
                if (voice != null) {
                    bundle.putString("voice", voice);
                }
                HandleManager.getInstance().postMessage(17, bundle);
            } else {
                // Every code other than "200" and "598" shows the server message through code 16,
                // the same code MyHandler handles.
                Bundle bundle = new Bundle();
                bundle.putString("message", message);
                if (voice != null) {
                    bundle.putString("voice", voice);
                }
                HandleManager.getInstance().postMessage(16, bundle);
            }
        }
    };

    /**
     * On success, Gson builds an Account from the whole data object, and playerId and userId are
     * then copied from the first element of the users array. The account is stored before the
     * follow-up requests because userLoginRecord and getPlayerInfo read their ids from UserInfo.
     */
    public void login(JSONObject jsonRequest, final HttpClientListener callback) {
        postRequest("cif/login/accountLogin", jsonRequest, new HttpClientListener() {
            @Override
            public void onCallback(Object data) {
                JSONObject jsonData = (JSONObject) data;
                Gson gson = new Gson();
                String text = jsonData.toString();
                Account account = gson.fromJson(text, Account.class);
                try {
                    JSONArray users = jsonData.getJSONArray("users");
                    // If users is missing or empty, getJSONArray or get throws JSONException. The
                    // exception is printed, and the account is stored with only the fields Gson
                    // filled.
                    JSONObject user0 = (JSONObject) users.get(0);
                    account.setPlayerId(user0.getString("playerId"));
                    account.setUserId(user0.getString("userId"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                UserInfo.getInstance().setAccount(account);

                // These two calls must follow setAccount. Called earlier, they would read ids from
                // whatever Account UserInfo held before this login.
                userLoginRecord();
                getPlayerInfo();

                if (callback != null) {
                    // The caller receives the same data object that was used to build the Account,
                    // after UserInfo has been updated.
                    callback.onCallback(jsonData);
                }
            }
        });
    }

    /**
     * Records a login for the stored userId. The reply is accepted and ignored, so the caller gets
     * no result.
     */
    public void userLoginRecord() {
        JSONObject jsonRequest = new JSONObject();
        // Like every request builder in this class, a JSONException is printed and the request is
        // still sent with whatever keys were added before the failure.
        try {
            String userId = UserInfo.getInstance().getAccount().getUserId();
            jsonRequest.put("userId", userId);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        postRequest("cif/login/userLoginRecord", jsonRequest, new HttpClientListener() {
            @Override
            public void onCallback(Object data) {

            }
        });
    }

    /**
     * Handles login the same way as login but against the default-account endpoint. After storing
     * the account it also fetches the player centre info and the "vip" QR code, both with null
     * callbacks.
     */
    public void loginDefault(JSONObject jsonRequest, final HttpClientListener callback) {
        postRequest("cif/login/accountLoginWithDefault", jsonRequest, new HttpClientListener() {
            @Override
            public void onCallback(Object data) {
                JSONObject jsonData = (JSONObject) data;
                Gson gson = new Gson();
                String text = jsonData.toString();
                Account account = gson.fromJson(text, Account.class);
                try {
                    JSONArray users = jsonData.getJSONArray("users");
                    JSONObject user0 = (JSONObject) users.get(0);
                    account.setPlayerId(user0.getString("playerId"));
                    account.setUserId(user0.getString("userId"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                UserInfo.getInstance().setAccount(account);

                userLoginRecord();
                getPlayerInfo();
                // Passing null is allowed here because getPlayerCenterInfo and qrCode both check
                // for a null callback before forwarding.
                getPlayerCenterInfo(null);
                qrCode("vip", null);

                if (callback != null) {
                    callback.onCallback(jsonData);
                }
            }
        });
    }

    /**
     * Requests a QR code for the given scene and current user. When data is an object, its
     * voiceUrl is stored as the VIP voice. optString stores an empty string if voiceUrl is
     * missing.
     */
    public void qrCode(String sceneId, HttpClientListener callback) {
        JSONObject jsonRequest = new JSONObject();
        try {
            jsonRequest.put("sceneId", sceneId);
            jsonRequest.put("userId", UserInfo.getInstance().getAccount().getUserId());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        postRequest("cif/qrcode", jsonRequest, new HttpClientListener() {
            @Override
            public void onCallback(Object data) {
                if (data instanceof JSONObject) {
                    JSONObject jsonData = (JSONObject) data;
                    String voiceUrl = jsonData.optString("voiceUrl");
                    UserInfo.getInstance().setVipVoice(voiceUrl);
                }

                if (callback != null) {
                    // The data is forwarded even when it is not an object, so callers must check
                    // its type themselves.
                    callback.onCallback(data);
                }
            }
        });
    }

    /**
     * Does not read UserInfo. It identifies the device by CUtils.getDeviceId together with
     * HttpClient.AppCode and sends them as a GET.
     */
    public void selectAward(Activity context, final HttpClientListener callback) {
        JSONObject jsonRequest = new JSONObject();
        try {
            String deviceId = CUtils.getDeviceId(context);
            jsonRequest.put("account", deviceId);
            jsonRequest.put("appCode", HttpClient.AppCode);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        getRequest("cif/memberGoodsAwardRecord/api/count", jsonRequest, new HttpClientListener() {
            @Override
            public void onCallback(Object data) {
                if (callback != null) {
                    callback.onCallback(data);
                }
            }
        });
    }

    /**
     * Sends the stored userId together with the device id and app code, then forwards the reply
     * unchanged.
     */
    public void takeAward(Activity context, final HttpClientListener callback) {
        JSONObject jsonRequest = new JSONObject();
        try {
            String userId = UserInfo.getInstance().getAccount().getUserId();
            jsonRequest.put("userId", userId);
            String deviceId = CUtils.getDeviceId(context);
            jsonRequest.put("account", deviceId);
            jsonRequest.put("appCode", HttpClient.AppCode);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        postRequest("cif/memberGoodsAwardRecord/api/takeAward", jsonRequest, new HttpClientListener() {
            @Override
            public void onCallback(Object data) {
                if (callback != null) {
                    callback.onCallback(data);
                }
            }
        });
    }

    ///////////////////////////////////////////////////////////////////////////
    // 获取玩家信息
    ///////////////////////////////////////////////////////////////////////////
    public void getPlayerInfo() {
        // Fetches the player's profile, replaces the cached User with a Gson-parsed copy, posts
        // 32, and posts 35 only when the VIP flag changed. For example, old hasVip false and new
        // hasVip true posts both 32 and 35, while true and true posts only 32.
        JSONObject jsonRequest = new JSONObject();
        try {
            String playerId = UserInfo.getInstance().getAccount().getPlayerId();
            jsonRequest.put("playerId", playerId);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        getRequest("monkeydu/app/playerInfo", jsonRequest, new HttpClientListener() {
            @Override
            public void onCallback(Object data) {
                JSONObject jsonData = (JSONObject) data;
                Gson gson = new Gson();
                String dataString = jsonData.toString();
                User user = gson.fromJson(dataString, User.class);

                // The old flag has to be read before setUser on the next lines. Read afterwards,
                // the new User would be compared with itself and 35 would never be posted.
                boolean originVip = UserInfo.getInstance().getUser().hasVip();
                boolean currentVip = user.hasVip();

                UserInfo.getInstance().setUser(user);

                HandleManager.getInstance().postMessage(32);

                if (originVip != currentVip) {
                    HandleManager.getInstance().postMessage(35);
                }
            }
        });
    }

    ///////////////////////////////////////////////////////////////////////////
    // 学习 - 1
    ///////////////////////////////////////////////////////////////////////////
    public void getStudyPec(HttpClientListener callback) {
        // The caller's listener is passed straight to getRequest, so it receives the data field
        // unprocessed.
        JSONObject jsonRequest = new JSONObject();
        try {
            String userId = UserInfo.getInstance().getAccount().getUserId();
            jsonRequest.put("userId", userId);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        getRequest("question/course/progress/api/list/v2", jsonRequest, callback);
    }

    ///////////////////////////////////////////////////////////////////////////
    // 玩家角色详情
    ///////////////////////////////////////////////////////////////////////////
    public void getPlayerRoleInfo(final HttpClientListener callback) {
        // Builds a fresh Role from the detail reply and stores it in UserInfo before forwarding
        // the data. optInt yields 0 for a missing expValue or nextExpValue.
        JSONObject jsonRequest = new JSONObject();
        try {
            String playerId = UserInfo.getInstance().getAccount().getPlayerId();
            jsonRequest.put("playerId", playerId);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        getRequest("monkeydu/app/playerInfo/detail", jsonRequest, new HttpClientListener() {
            @Override
            public void onCallback(Object data) {
                JSONObject jsonData = (JSONObject) data;

                Role role = new Role();
                role.setExpValue(jsonData.optInt("expValue"));
                role.setNextExpValue(jsonData.optInt("nextExpValue"));
                JSONArray attrArray = jsonData.optJSONArray("attrs");
                CAttr cAttr;
                try {
                    cAttr = new CAttr();
                    // The null check sits in the loop condition, so a reply without attrs still
                    // stores a Role with a freshly constructed CAttr.
                    for (int i = 0; attrArray != null && i < attrArray.length(); i++) {
                        JSONObject attrObj = (JSONObject) attrArray.get(i);
                        // Types 1, 2 and 3 set life, attack and defense, truncated to int. Type 4
                        // is scaled by 100 before truncation, so a critic of 0.125 becomes 12.
                        // Other types are ignored, and a repeated type overwrites the earlier
                        // value.
                        int type = attrObj.optInt("type");
                        double attrValue = attrObj.optDouble("attrValue");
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
                    // If get throws mid-loop, this line is skipped. The Role is then stored
                    // without attributes from this reply.
                    role.setAttr(cAttr);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // The Role is stored even when attribute parsing failed, so the exp values are
                // always updated on a successful reply.
                UserInfo.getInstance().setRole(role);

                if (callback != null) {
                    callback.onCallback(jsonData);
                }
            }
        });
    }

    ///////////////////////////////////////////////////////////////////////////
    // 小猴-年级
    ///////////////////////////////////////////////////////////////////////////
    public void getPlayerCenterInfo(final HttpClientListener callback) {
        // Reads the player centre info and copies the nested grade into the stored Account. isNull
        // is true for both a missing and a JSON-null grade, so in those cases the Account's grade
        // is left unchanged.
        JSONObject jsonRequest = new JSONObject();
        try {
            String playerId = UserInfo.getInstance().getAccount().getPlayerId();
            jsonRequest.put("playerId", playerId);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        getRequest("monkeydu/app/playerInfo/getPlayerCenterInfo", jsonRequest, new HttpClientListener() {
            @Override
            public void onCallback(Object data) {
                if (data instanceof JSONObject) {
                    JSONObject jsonData = (JSONObject) data;
                    JSONObject gradeObj = jsonData.optJSONObject("grade");
                    if (gradeObj != null && !gradeObj.isNull("grade")) {
                        int grade = gradeObj.optInt("grade");
                        UserInfo.getInstance().getAccount().setGrade(grade);
                    }
                }

                if (callback != null) {
                    callback.onCallback(data);
                }
            }
        });
    }

    /**
     * Sends the chosen grade for the current player. The reply is forwarded, and the grade in the
     * cached Account is not changed here.
     */
    public void saveGrade(int grade, final HttpClientListener callback) {
        JSONObject jsonRequest = new JSONObject();
        try {
            String playerId = UserInfo.getInstance().getAccount().getPlayerId();
            jsonRequest.put("playerId", playerId);
            jsonRequest.put("grade", grade);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        postRequest("monkeydu/app/playerInfo/saveGrade", jsonRequest, new HttpClientListener() {
            @Override
            public void onCallback(Object data) {
                if (callback != null) {
                    callback.onCallback(data);
                }
            }
        });
    }

    ///////////////////////////////////////////////////////////////////////////
    // 个人 - 修改昵称/头像
    ///////////////////////////////////////////////////////////////////////////
    public void changePlayerInfo(String nickName, String icon, final HttpClientListener callback) {
        // The icon key is added only for a non-empty icon, so a nickname-only change leaves it
        // out. org.json's put with a null nickname removes that key rather than sending a null.
        JSONObject jsonRequest = new JSONObject();
        try {
            String playerId = UserInfo.getInstance().getAccount().getPlayerId();
            jsonRequest.put("playerId", playerId);
            jsonRequest.put("nickname", nickName);
            if (icon != null && icon.length() > 0) {
                jsonRequest.put("icon", icon);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        postRequest("monkeydu/app/playerInfo/update/nickname", jsonRequest, new HttpClientListener() {
            @Override
            public void onCallback(Object data) {
                if (callback != null) {
                    callback.onCallback(data);
                }
            }
        });
    }

    ///////////////////////////////////////////////////////////////////////////
    // 我的 - 等级提升
    ///////////////////////////////////////////////////////////////////////////
    public void roleLevelUp(final HttpClientListener callback) {
        // Requests a level-up, then updates the cached state in place: the User gets the new level
        // and the Role gets new exp values and, when attrs is present, new attributes. Message 33
        // is posted before the data goes to the caller.
        JSONObject jsonRequest = new JSONObject();
        try {
            String playerId = UserInfo.getInstance().getAccount().getPlayerId();
            jsonRequest.put("playerId", playerId);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        getRequest("monkeydu/app/playerInfo/upgrade", jsonRequest, new HttpClientListener() {
            @Override
            public void onCallback(Object data) {
                JSONObject jsonData = (JSONObject) data;
                // Mutates the Role that getPlayerRoleInfo stored earlier rather than building a
                // new one.
                Role role = UserInfo.getInstance().getRole();

                JSONArray attrArray = jsonData.optJSONArray("attrs");
                CAttr cAttr;
                // Without an attrs array the Role keeps its previous attributes. Only level and
                // exp values change.
                if (attrArray != null) {
                    try {
                        cAttr = new CAttr();
                        for (int i = 0; i < attrArray.length(); i++) {
                            JSONObject attrObj = (JSONObject) attrArray.get(i);
                            int type = attrObj.optInt("type");
                            double attrValue = attrObj.optDouble("attrValue");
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
                        role.setAttr(cAttr);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }


                // optInt defaults to 0, so a reply missing level, expValue or nextExpValue writes
                // 0 into the cached User and Role.
                int level = jsonData.optInt("level");
                UserInfo.getInstance().getUser().setLevel(level);

                int expValue = jsonData.optInt("expValue");
                int nextExpValue = jsonData.optInt("nextExpValue");
                role.setExpValue(expValue);
                role.setNextExpValue(nextExpValue);

                HandleManager.getInstance().postMessage(33);

                if (callback != null) {
                    callback.onCallback(data);
                }
            }
        });
    }

    ///////////////////////////////////////////////////////////////////////////
    // 达人 - 拥有的小猴子列表
    ///////////////////////////////////////////////////////////////////////////
    public void gePetList(final HttpClientListener callback) {
        // Posts the current playerId and forwards the reply unchanged.
        JSONObject jsonRequest = new JSONObject();
        try {
            String playerId = UserInfo.getInstance().getAccount().getPlayerId();
            jsonRequest.put("playerId", playerId);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        postRequest("monkeydu/app/player/pet/list", jsonRequest, new HttpClientListener() {
            @Override
            public void onCallback(Object data) {
                if (callback != null) {
                    callback.onCallback(data);
                }
            }
        });
    }

    ///////////////////////////////////////////////////////////////////////////
    // 达人 - 小猴子的详细信息
    ///////////////////////////////////////////////////////////////////////////
    public void gePetDetail(int playerPetId, final HttpClientListener callback) {
        // Identifies the pet only by playerPetId and does not read UserInfo.
        JSONObject jsonRequest = new JSONObject();
        try {
            jsonRequest.put("playerPetId", playerPetId);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        getRequest("monkeydu/app/player/pet/detail", jsonRequest, new HttpClientListener() {
            @Override
            public void onCallback(Object data) {
                if (callback != null) {
                    callback.onCallback(data);
                }
            }
        });
    }

    ///////////////////////////////////////////////////////////////////////////
    // 孵化宠物
    ///////////////////////////////////////////////////////////////////////////
    public void petHatch(int packId, final HttpClientListener callback) {
        // Sends the pack id with the current playerId as a GET and forwards the reply unchanged.
        JSONObject jsonRequest = new JSONObject();
        try {
            jsonRequest.put("packId", packId);
            String playerId = UserInfo.getInstance().getAccount().getPlayerId();
            jsonRequest.put("playerId", playerId);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        getRequest("monkeydu/app/player/pack/hatch", jsonRequest, new HttpClientListener() {
            @Override
            public void onCallback(Object data) {
                if (callback != null) {
                    callback.onCallback(data);
                }
            }
        });
    }

    ///////////////////////////////////////////////////////////////////////////
    // 升级宠物
    ///////////////////////////////////////////////////////////////////////////
    public void petLevelUp(int packId, int playerPetId, final HttpClientListener callback) {
        // Sends the pack, the pet and a fixed type of 1. No player id is included.
        JSONObject jsonRequest = new JSONObject();
        try {
            jsonRequest.put("packId", packId);
            jsonRequest.put("playerPetId", playerPetId);
            jsonRequest.put("type", 1);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        getRequest("monkeydu/app/player/pet/upgrade", jsonRequest, new HttpClientListener() {
            @Override
            public void onCallback(Object data) {
                if (callback != null) {
                    callback.onCallback(data);
                }
            }
        });
    }

    ///////////////////////////////////////////////////////////////////////////
    // 宠物进化
    ///////////////////////////////////////////////////////////////////////////
    public void petEvolutionUp(int playerPetId, final HttpClientListener callback) {
        // Sends only the pet id and forwards the reply unchanged.
        JSONObject jsonRequest = new JSONObject();
        try {
            jsonRequest.put("playerPetId", playerPetId);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        getRequest("monkeydu/app/player/pet/evolution", jsonRequest, new HttpClientListener() {
            @Override
            public void onCallback(Object data) {
                if (callback != null) {
                    callback.onCallback(data);
                }
            }
        });
    }

    ///////////////////////////////////////////////////////////////////////////
    // 我的 - 订单
    ///////////////////////////////////////////////////////////////////////////
    public void gePurchaseList(final HttpClientListener callback) {
        // Always asks for page 1 with a size of 20. Entries beyond the first twenty are not
        // fetched by this method.
        JSONObject jsonRequest = new JSONObject();
        try {
            jsonRequest.put("userId", UserInfo.getInstance().getAccount().getUserId());
            jsonRequest.put("playerId", UserInfo.getInstance().getAccount().getPlayerId());
            jsonRequest.put("page", 1);
            jsonRequest.put("size", 20);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        postRequest("cif/member/goods/api/list", jsonRequest, new HttpClientListener() {
            @Override
            public void onCallback(Object data) {
                if (callback != null) {
                    callback.onCallback(data);
                }
            }
        });
    }

    ///////////////////////////////////////////////////////////////////////////
    // 充值记录
    ///////////////////////////////////////////////////////////////////////////
    public void createDD(int amount) {
        // Adds a coin record for the current user with a fixed type of 1. The reply is accepted
        // and ignored, so callers get no result.
        JSONObject jsonRequest = new JSONObject();
        try {
            String userId = UserInfo.getInstance().getAccount().getUserId();
            jsonRequest.put("userId", userId);
            jsonRequest.put("amount", amount);
            jsonRequest.put("type", 1);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        postRequest("cif/coin/record/api/add", jsonRequest, new HttpClientListener() {
            @Override
            public void onCallback(Object data) {
            }
        });
    }

    ///////////////////////////////////////////////////////////////////////////
    // 充值
    ///////////////////////////////////////////////////////////////////////////
    public void createOrder(JSONObject jsonRequest, final HttpClientListener callback) {
        // The endpoint depends on CUtils.xunPay(). When it returns true, the createXmH5Order path
        // is used, and the caller-built request is sent unchanged in either case.
        String url = "cif/order/api/createOrder";
        if (CUtils.xunPay()) {
            url="cif/order/api/createXmH5Order";
        }
        postRequest(url, jsonRequest, new HttpClientListener() {
            @Override
            public void onCallback(Object data) {
                if (callback != null) {
                    callback.onCallback(data);
                }
            }
        });
    }

    ///////////////////////////////////////////////////////////////////////////
    // 幸运抽奖 - 1
    ///////////////////////////////////////////////////////////////////////////
    public void lotteryDetail(final HttpClientListener callback) {
        // Requests the dial for the current user with a fixed type of 1. Casting the data to
        // JSONObject means a reply whose data is not an object throws before the callback runs.
        JSONObject jsonRequest = new JSONObject();
        try {
            String userId = UserInfo.getInstance().getAccount().getUserId();
            jsonRequest.put("userId", userId);
            jsonRequest.put("type", 1);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        getRequest("operating/lottery/api/dial", jsonRequest, new HttpClientListener() {
            @Override
            public void onCallback(Object data) {
                JSONObject jsonData = (JSONObject) data;
                if (callback != null) {
                    callback.onCallback(jsonData);
                }
            }
        });
    }

    /**
     * Sends the chosen group, lottery and type with the current userId, then forwards the data
     * cast to JSONObject.
     */
    public void lotteryAward(final int groupId, int lotteryId, int type, final HttpClientListener callback) {
        JSONObject jsonRequest = new JSONObject();
        try {
            jsonRequest.put("groupId", groupId);
            jsonRequest.put("lotteryId", lotteryId);
            String userId = UserInfo.getInstance().getAccount().getUserId();
            jsonRequest.put("userId", userId);
            jsonRequest.put("type", type);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        postRequest("operating/lottery/api/draw", jsonRequest, new HttpClientListener() {
            @Override
            public void onCallback(Object data) {
                JSONObject jsonData = (JSONObject) data;
                if (callback != null) {
                    callback.onCallback(jsonData);
                }
            }
        });
    }

    ///////////////////////////////////////////////////////////////////////////
    // 小猴怪-任务列
    ///////////////////////////////////////////////////////////////////////////
    public void getTaskPage(JSONObject jsonRequest, final HttpClientListener callback) {
        // The caller builds the whole request, and no ids are added here.
        postRequest("monkeydu/app/section/customs/pageList", jsonRequest, new HttpClientListener() {
            @Override
            public void onCallback(Object data) {
                if (callback != null) {
                    callback.onCallback(data);
                }
            }
        });
    }

    ///////////////////////////////////////////////////////////////////////////
    // 小猴怪-任务列表
    ///////////////////////////////////////////////////////////////////////////
    public void getTaskList(final HttpClientListener callback) {
        // Posts the current playerId and forwards the original data object to the caller.
        JSONObject jsonRequest = new JSONObject();
        try {
            String playerId = UserInfo.getInstance().getAccount().getPlayerId();
            jsonRequest.put("playerId", playerId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        postRequest("monkeydu/app/section/customs/list", jsonRequest, new HttpClientListener() {
            @Override
            public void onCallback(Object data) {
                JSONObject jsonData = (JSONObject) data;
                if (callback != null) {
                    callback.onCallback(data);
                }
            }
        });
    }

    ///////////////////////////////////////////////////////////////////////////
    // 小猴怪-任务详情
    ///////////////////////////////////////////////////////////////////////////
    public void taskDetail(int customsId, final HttpClientListener callback) {
        // Sends the current playerId with the chosen customs id and forwards the reply unchanged.
        JSONObject jsonRequest = new JSONObject();
        try {
            String playerId = UserInfo.getInstance().getAccount().getPlayerId();
            jsonRequest.put("playerId", playerId);
            jsonRequest.put("customsId", customsId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        postRequest("monkeydu/app/section/customs/detail", jsonRequest, new HttpClientListener() {
            @Override
            public void onCallback(Object data) {
                if (callback != null) {
                    callback.onCallback(data);
                }
            }
        });
    }

    ///////////////////////////////////////////////////////////////////////////
    // 小猴怪-进入任务
    ///////////////////////////////////////////////////////////////////////////
    public void enterTask(int playerSectionId, int customsId, final HttpClientListener callback) {
        // Sends the player, customs and section ids to start a challenge, then forwards the reply
        // unchanged.
        JSONObject jsonRequest = new JSONObject();
        try {
            String playerId = UserInfo.getInstance().getAccount().getPlayerId();
            jsonRequest.put("playerId", playerId);
            jsonRequest.put("customsId", customsId);
            jsonRequest.put("playerSectionId", playerSectionId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        postRequest("monkeydu/app/section/intoChallenge", jsonRequest, new HttpClientListener() {
            @Override
            public void onCallback(Object data) {
                if (callback != null) {
                    callback.onCallback(data);
                }
            }
        });
    }

    ///////////////////////////////////////////////////////////////////////////
    // 小猴怪-挑战任务
    ///////////////////////////////////////////////////////////////////////////
    public void challengeTask(int playerSectionId, int customsId, boolean watchFirst,
                              final HttpClientListener callback) {
        // Sends the same ids as enterTask plus the watchFirst flag to the challenge endpoint, then
        // forwards the reply.
        JSONObject jsonRequest = new JSONObject();
        try {
            String playerId = UserInfo.getInstance().getAccount().getPlayerId();
            jsonRequest.put("playerId", playerId);
            jsonRequest.put("customsId", customsId);
            jsonRequest.put("playerSectionId", playerSectionId);
            jsonRequest.put("watchFirst", watchFirst);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        postRequest("monkeydu/app/section/challenge", jsonRequest, new HttpClientListener() {
            @Override
            public void onCallback(Object data) {
                if (callback != null) {
                    callback.onCallback(data);
                }
            }
        });
    }

    /////////////////////////////////////////////////////////////////////////////
    //// 云管，获取题目
    /////////////////////////////////////////////////////////////////////////////
    public void getQuestion(final HttpClientListener callback) {
        // Posts the current userId with a fixed bizType of 7 and forwards the reply unchanged.
        JSONObject jsonRequest = new JSONObject();
        try {
            String userId = UserInfo.getInstance().getAccount().getUserId();
            jsonRequest.put("userId", userId);
            jsonRequest.put("bizType", 7);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        postRequest("question/course/package/api/getQuestion", jsonRequest, new HttpClientListener() {
            @Override
            public void onCallback(Object data) {
                if (callback != null) {
                    callback.onCallback(data);
                }
            }
        });
    }

    /////////////////////////////////////////////////////////////////////////////
    //// 云管，保存数据
    /////////////////////////////////////////////////////////////////////////////
    public void saveQuestion(String sectionId, List<CQuestionResult> list, final HttpClientListener callback) {
        // Builds questionResultList with one object per result, in list order. An empty list sends
        // an empty array, while a null list throws a NullPointerException that this method does
        // not catch.
        JSONObject jsonRequest = new JSONObject();
        try {
            String userId = UserInfo.getInstance().getAccount().getUserId();
            jsonRequest.put("userId", userId);
            jsonRequest.put("bizType", 7);
            JSONArray jsonArray = new JSONArray();
            for (int index = 0; index < list.size(); index++) {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("playerAnswer", list.get(index).getPlayerAnswer());
                jsonObject.put("questionId", list.get(index).getQuestionId());
                jsonObject.put("time", list.get(index).getTime());
                jsonArray.put(jsonObject);
            }
            jsonRequest.put("questionResultList", jsonArray);
            jsonRequest.put("courseSectionId", sectionId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        postRequest("question/course/package/api/saveQuestion", jsonRequest, new HttpClientListener() {
            @Override
            public void onCallback(Object data) {
                if (callback != null) {
                    callback.onCallback(data);
                }
            }
        });
    }

    ///////////////////////////////////////////////////////////////////////////
    // 小猴子，小猴怪，宝箱有更新时，小红点提示信息
    ///////////////////////////////////////////////////////////////////////////
    public void newsList() {
        // Turns the reminder list into one Bundle and always posts it under 34, even when data is
        // null and the Bundle is empty. Type 1 sets roleStatus and type 7 sets boxStatus; for
        // both, the last entry of that type wins.
        JSONObject jsonRequest = new JSONObject();
        try {
            String playerId = UserInfo.getInstance().getAccount().getPlayerId();
            jsonRequest.put("playerId", playerId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        getRequest("monkeydu/app/red/list", jsonRequest, new HttpClientListener() {
            @Override
            public void onCallback(Object data) {
                JSONArray jsonArray = (JSONArray) data;
                Bundle bundle = new Bundle();
                if (jsonArray != null) {
                    try {
                        for (int index = 0; index < jsonArray.length(); index++) {
                            JSONObject jsonObject = (JSONObject) jsonArray.get(index);
                            int type = jsonObject.optInt("type");
                            int status = jsonObject.optInt("status");
                            if (type == 1) {
                                bundle.putInt("roleStatus", status);
                            } else if (type == 2 || type == 3 || type == 4) {
                                if (status == 1) {
                                    bundle.putInt("petStatus", status);
                                }
                            } else if (type == 7) {
                                bundle.putInt("boxStatus", status);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                HandleManager.getInstance().postMessage(34, bundle);
            }
        });
    }

    ///////////////////////////////////////////////////////////////////////////
    // 小猴怪，充值同步小猴币
    ///////////////////////////////////////////////////////////////////////////
    public void addCoin(int value) {
        // Sends the coin amount to add and expects the new total back as an Integer. The cached
        // coin is updated immediately, then player info is fetched again and message 153 is
        // posted.
        JSONObject jsonRequest = new JSONObject();
        try {
            String playerId = UserInfo.getInstance().getAccount().getPlayerId();
            jsonRequest.put("playerId", playerId);
            jsonRequest.put("num", value);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        getRequest("monkeydu/app/playerInfo/addCoin", jsonRequest, new HttpClientListener() {
            @Override
            public void onCallback(Object data) {
                int coin = (int) data;
                UserInfo.getInstance().getUser().setCoin(coin);

                // getPlayerInfo replaces the cached User when its reply arrives, so the coin set
                // just above holds only until then.
                getPlayerInfo();

                HandleManager.getInstance().postMessage(153);
            }
        });
    }

    ///////////////////////////////////////////////////////////////////////////
    // 小猴怪 - 故事详情
    ///////////////////////////////////////////////////////////////////////////
    public void storyDetail(int plotId, HttpClientListener callback) {
        // Forwards the story to the caller first, then posts 513 with the story as a JSON string
        // plus its status field.
        JSONObject jsonRequest = new JSONObject();
        try {
            String playerId = UserInfo.getInstance().getAccount().getPlayerId();
            jsonRequest.put("playerId", playerId);
            jsonRequest.put("plotId", plotId);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        getRequest("monkeydu/app/plot/detail", jsonRequest, new HttpClientListener() {
            @Override
            public void onCallback(Object data) {
                if (callback != null) {
                    callback.onCallback(data);
                }
                // With null data the callback still runs, then optInt throws. httpCallback's
                // NullPointerException catch absorbs that, so 513 is not posted.
                JSONObject jsonStory = (JSONObject) data;
                int status = jsonStory.optInt("status");

                Bundle bundle = new Bundle();
                bundle.putString("story", jsonStory.toString());
                bundle.putInt("status", status);

                HandleManager.getInstance().postMessage(513, bundle);

            }
        });
    }

    ///////////////////////////////////////////////////////////////////////////
    // 小猴怪 - 故事完成
    ///////////////////////////////////////////////////////////////////////////
    public void storyFinish(int plotId, HttpClientListener callback) {
        // Reports the finished plot for the current player and forwards the reply unchanged.
        JSONObject jsonRequest = new JSONObject();
        try {
            String playerId = UserInfo.getInstance().getAccount().getPlayerId();
            jsonRequest.put("playerId", playerId);
            jsonRequest.put("plotId", plotId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        getRequest("monkeydu/app/plot/finish", jsonRequest, new HttpClientListener() {
            @Override
            public void onCallback(Object data) {
                if (callback != null) {
                    callback.onCallback(data);
                }
            }
        });
    }

    ///////////////////////////////////////////////////////////////////////////
    // 新手教程 - 1
    ///////////////////////////////////////////////////////////////////////////
    public void selectGuide(final int bizType, final HttpClientListener listener) {
        // Asks whether the guide for bizType has been recorded. The data is unboxed as a boolean,
        // and a false reply posts 515 with bizType as its argument.
        JSONObject jsonRequest = new JSONObject();
        try {
            String playerId = UserInfo.getInstance().getAccount().getPlayerId();
            jsonRequest.put("playerId", playerId);
            jsonRequest.put("bizType", bizType);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        getRequest("monkeydu/app/player/task/getGuide", jsonRequest, new HttpClientListener() {
            @Override
            public void onCallback(Object data) {
                boolean bGuide = (boolean) data;
                if (!bGuide) {
                    HandleManager.getInstance().postMessage(515, bizType);
                }
            }
        });
    }

    ///////////////////////////////////////////////////////////////////////////
    // 新手教程 - 2
    ///////////////////////////////////////////////////////////////////////////
    public void saveGuide(int bizType, final HttpClientListener callback) {
        // Records the guide for bizType with a GET and forwards the reply unchanged.
        JSONObject jsonRequest = new JSONObject();
        try {
            String playerId = UserInfo.getInstance().getAccount().getPlayerId();
            jsonRequest.put("playerId", playerId);
            jsonRequest.put("bizType", bizType);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        getRequest("monkeydu/app/player/task/saveGuide", jsonRequest, new HttpClientListener() {
            @Override
            public void onCallback(Object data) {
                if (callback != null) {
                    callback.onCallback(data);
                }
            }
        });
    }

    ///////////////////////////////////////////////////////////////////////////
    // 小猴怪 - 采矿 - 个人段位
    ///////////////////////////////////////////////////////////////////////////
    public void mineDansInfo(final HttpClientListener callback) {
        // Fetches the current player's dan information and forwards the reply unchanged.
        JSONObject jsonRequest = new JSONObject();
        try {
            String playerId = UserInfo.getInstance().getAccount().getPlayerId();
            jsonRequest.put("playerId", playerId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        getRequest("monkeydu/app/mine/dan/select", jsonRequest, new HttpClientListener() {
            @Override
            public void onCallback(Object data) {
                if (callback != null) {
                    callback.onCallback(data);
                }
            }
        });
    }

    ///////////////////////////////////////////////////////////////////////////
    // 小猴怪 - 采矿 - 工地列表
    ///////////////////////////////////////////////////////////////////////////
    public void mineWorkSpaceList(int danType, final HttpClientListener callback) {
        // Lists work spaces for the given danType and forwards the reply unchanged.
        JSONObject jsonRequest = new JSONObject();
        try {
            String playerId = UserInfo.getInstance().getAccount().getPlayerId();
            jsonRequest.put("playerId", playerId);
            jsonRequest.put("danType", danType);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        getRequest("monkeydu/app/mine/list", jsonRequest, new HttpClientListener() {
            @Override
            public void onCallback(Object data) {
                if (callback != null) {
                    callback.onCallback(data);
                }
            }
        });
    }

    ///////////////////////////////////////////////////////////////////////////
    // 小猴怪 - 采矿 - 工地详情
    ///////////////////////////////////////////////////////////////////////////
    public void mineWorkSpaceDetail(int mineId, final HttpClientListener callback) {
        // Fetches one mine's details for the current player.
        JSONObject jsonRequest = new JSONObject();
        try {
            String playerId = UserInfo.getInstance().getAccount().getPlayerId();
            jsonRequest.put("playerId", playerId);
            jsonRequest.put("mineId", mineId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        getRequest("monkeydu/app/mine/info", jsonRequest, new HttpClientListener() {
            @Override
            public void onCallback(Object data) {
                if (callback != null) {
                    callback.onCallback(data);
                }
            }
        });
    }

    ///////////////////////////////////////////////////////////////////////////
    // 小猴怪 - 采矿 - 收獲矿石
    ///////////////////////////////////////////////////////////////////////////
    public void mineCollect(int mineId, final HttpClientListener callback) {
        // Collects ore from a mine with a POST and forwards the reply without touching cached
        // state.
        JSONObject jsonRequest = new JSONObject();
        try {
            String playerId = UserInfo.getInstance().getAccount().getPlayerId();
            jsonRequest.put("playerId", playerId);
            jsonRequest.put("mineId", mineId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        postRequest("monkeydu/app/mine/collect/ore", jsonRequest, new HttpClientListener() {
            @Override
            public void onCallback(Object data) {
                if (callback != null) {
                    callback.onCallback(data);
                }
            }
        });
    }

    ///////////////////////////////////////////////////////////////////////////
    // 小猴怪 - 采矿 - 进入工地
    ///////////////////////////////////////////////////////////////////////////
    public void mineEnter(int mineId, final HttpClientListener callback) {
        // When the reply is an object with status 1, its coin value is added to the cached User's
        // coin before forwarding. For example, a cached 100 and a coin of 30 gives 130. Other
        // statuses leave the coin alone.
        JSONObject jsonRequest = new JSONObject();
        try {
            String playerId = UserInfo.getInstance().getAccount().getPlayerId();
            jsonRequest.put("playerId", playerId);
            jsonRequest.put("mineId", mineId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        postRequest("monkeydu/app/mine/enter", jsonRequest, new HttpClientListener() {
            @Override
            public void onCallback(Object data) {
                if (data instanceof JSONObject) {
                    JSONObject jsonData = (JSONObject) data;
                    int status = jsonData.optInt("status");
                    if (status == 1) {
                        int coin = jsonData.optInt("coin");
                        int value = UserInfo.getInstance().getUser().getCoin();
                        UserInfo.getInstance().getUser().setCoin(value + coin);
                    }
                }
                if (callback != null) {
                    callback.onCallback(data);
                }
            }
        });
    }

    ///////////////////////////////////////////////////////////////////////////
    // 小猴怪 - 采矿 - 离开工地
    ///////////////////////////////////////////////////////////////////////////
    public void mineLeave(int mineId) {
        // Releases the mine for the current player. The reply is accepted and ignored.
        JSONObject jsonRequest = new JSONObject();
        try {
            String playerId = UserInfo.getInstance().getAccount().getPlayerId();
            jsonRequest.put("playerId", playerId);
            jsonRequest.put("mineId", mineId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        postRequest("monkeydu/app/mine/free", jsonRequest, new HttpClientListener() {
            @Override
            public void onCallback(Object data) {
            }
        });
    }

    ///////////////////////////////////////////////////////////////////////////
    // 小猴怪 - 采矿 - 挑战守矿人
    ///////////////////////////////////////////////////////////////////////////
    public void mineChallenge(int mineId, boolean watchFirst, HttpClientListener listener) {
        // Challenges a mine without naming an opponent. The request goes through the private
        // overload, which posts 114 after forwarding.
        JSONObject jsonRequest = new JSONObject();
        try {
            String playerId = UserInfo.getInstance().getAccount().getPlayerId();
            jsonRequest.put("playerId", playerId);
            jsonRequest.put("mineId", mineId);
            jsonRequest.put("watchFirst", watchFirst);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        mineChallenge(jsonRequest, listener);
    }

    ///////////////////////////////////////////////////////////////////////////
    // 小猴怪 - 采矿 - 挑战守矿人
    ///////////////////////////////////////////////////////////////////////////
    public void mineChallenge(int mineId, int challengePlayerId, boolean watchFirst, boolean isNpc,
                              HttpClientListener listener) {
        // Challenges a mine and names the opponent by challengePlayerId, with isNpc marking the
        // kind of opponent. It shares the private overload with the simpler variant.
        JSONObject jsonRequest = new JSONObject();
        try {
            String playerId = UserInfo.getInstance().getAccount().getPlayerId();
            jsonRequest.put("playerId", playerId);
            jsonRequest.put("challengePlayerId", challengePlayerId);
            jsonRequest.put("mineId", mineId);
            jsonRequest.put("watchFirst", watchFirst);
            jsonRequest.put("isNpc", isNpc);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        mineChallenge(jsonRequest, listener);
    }

    ///////////////////////////////////////////////////////////////////////////
    // 小猴怪 - 采矿 - 挑战守矿人
    ///////////////////////////////////////////////////////////////////////////
    private void mineChallenge(JSONObject jsonRequest, final HttpClientListener callback) {
        // Both public overloads send their prepared request here. The caller's callback runs first
        // and message 114 is posted afterwards.
        postRequest("monkeydu/app/mine/challenge", jsonRequest, new HttpClientListener() {
            @Override
            public void onCallback(Object data) {
                if (callback != null) {
                    callback.onCallback(data);
                }
                HandleManager.getInstance().postMessage(114);
            }
        });
    }

    ///////////////////////////////////////////////////////////////////////////
    // 小猴怪 - 采矿 - 攻击记录
    ///////////////////////////////////////////////////////////////////////////
    public void mineMessage(final HttpClientListener callback) {
        // Fetches the current player's mine message list and forwards it unchanged.
        JSONObject jsonRequest = new JSONObject();
        try {
            String playerId = UserInfo.getInstance().getAccount().getPlayerId();
            jsonRequest.put("playerId", playerId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        getRequest("monkeydu/app/mine/message", jsonRequest, new HttpClientListener() {
            @Override
            public void onCallback(Object data) {
                if (callback != null) {
                    callback.onCallback(data);
                }
            }
        });
    }

    ///////////////////////////////////////////////////////////////////////////
    // 小猴怪 - 转化小猴币的比例
    ///////////////////////////////////////////////////////////////////////////
    public void coinRatio(final HttpClientListener callback) {
        // Fetches the coin conversion ratio for the current player and forwards it unchanged.
        JSONObject jsonRequest = new JSONObject();
        try {
            String playerId = UserInfo.getInstance().getAccount().getPlayerId();
            jsonRequest.put("playerId", playerId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        getRequest("monkeydu/app/playerInfo/getCoinRatio", jsonRequest, new HttpClientListener() {
            @Override
            public void onCallback(Object data) {
                if (callback != null) {
                    callback.onCallback(data);
                }
            }
        });
    }

    ///////////////////////////////////////////////////////////////////////////
    // 小猴怪 - 每日赠送小猴币的比例
    ///////////////////////////////////////////////////////////////////////////
    public void dynamicRatio(final HttpClientListener callback) {
        // Fetches the dynamic conversion number for the current player and forwards it unchanged.
        JSONObject jsonRequest = new JSONObject();
        try {
            String playerId = UserInfo.getInstance().getAccount().getPlayerId();
            jsonRequest.put("playerId", playerId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        getRequest("monkeydu/app/playerInfo/getDynamicConversionNum", jsonRequest, new HttpClientListener() {
            @Override
            public void onCallback(Object data) {
                if (callback != null) {
                    callback.onCallback(data);
                }
            }
        });
    }

    ///////////////////////////////////////////////////////////////////////////
    // 获取跑马灯
    ///////////////////////////////////////////////////////////////////////////
    public void getMarquee(final HttpClientListener callback) {
        // Sends an empty request object and does not read UserInfo.
        JSONObject jsonRequest = new JSONObject();
        getRequest("operating/notice/api/queryScrollNotice", jsonRequest, new HttpClientListener() {
            @Override
            public void onCallback(Object data) {
                if (callback != null) {
                    callback.onCallback(data);
                }
            }
        });
    }

    ///////////////////////////////////////////////////////////////////////////
    // 获取模块跳转
    ///////////////////////////////////////////////////////////////////////////
    public void getModuleList(HttpClientListener listener) {
        // The caller's listener is passed straight to postRequest, so it receives the data field
        // unprocessed.
        JSONObject jsonRequest = new JSONObject();
        try {
            String userId = UserInfo.getInstance().getAccount().getUserId();
            jsonRequest.put("userId", userId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        postRequest("operating/app/module/api/list", jsonRequest, listener);
    }

    ///////////////////////////////////////////////////////////////////////////
    // 讯，获取支付通道
    ///////////////////////////////////////////////////////////////////////////
    public void checkPayWay(final HttpClientListener callback) {
        // When the channel metadata lacks the marker text, no request is sent and the callback
        // receives null right away.
        String channel = CUtils.getMetaData("channel");
        if (!(channel.contains("union_xm"))) {
            if (callback != null) {
                callback.onCallback(null);
            }
            return;
        }
        JSONObject jsonRequest = new JSONObject();
        try {
            String userId = UserInfo.getInstance().getAccount().getUserId();
            jsonRequest.put("userId", userId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        getRequest("cif/order/api/getXmPayWay", jsonRequest, new HttpClientListener() {
            @Override
            public void onCallback(Object data) {
                // Only an Integer reply is stored through CUtils.setPayWay. Any other data is
                // still forwarded to the caller without changing the pay way.
                if (data instanceof Integer) {
                    int payWay = (int) data;
                    CUtils.setPayWay(payWay);
                }

                if (callback != null) {
                    callback.onCallback(data);
                }
            }
        });
    }

    ///////////////////////////////////////////////////////////////////////////
    // 排位，获取赛季
    ///////////////////////////////////////////////////////////////////////////

    public void getRankSeason(final HttpClientListener callback) {
        // The caller's listener is passed straight to getRequest.
        JSONObject jsonRequest = new JSONObject();
        try {
            String playerId = UserInfo.getInstance().getAccount().getPlayerId();
            jsonRequest.put("playerId", playerId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        getRequest("monkeydu/api/fight/rank/season", jsonRequest, callback);
    }

    ///////////////////////////////////////////////////////////////////////////
    // 排位，领取赛季奖励
    ///////////////////////////////////////////////////////////////////////////

    public void getRankAward(int danId, JSONArray dropDetailIds, final HttpClientListener callback) {
        // Sends the dan id and the given dropDetailIds array. After forwarding the reply, the
        // cached User is refreshed through getPlayerInfo.
        JSONObject jsonRequest = new JSONObject();
        try {
            String playerId = UserInfo.getInstance().getAccount().getPlayerId();
            jsonRequest.put("playerId", playerId);
            jsonRequest.put("danId", danId);
            jsonRequest.put("dropDetailIds", dropDetailIds);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        postRequest("monkeydu/api/fight/rank/receiveDanAward", jsonRequest, new HttpClientListener() {
            @Override
            public void onCallback(Object data) {
                if (callback != null) {
                    callback.onCallback(data);
                }
                HttpRequest.this.getPlayerInfo();
            }
        });
    }

    ///////////////////////////////////////////////////////////////////////////
    // 排位，挑战
    ///////////////////////////////////////////////////////////////////////////

    public void rankChallenge(boolean watchFirst, final HttpClientListener callback) {
        // Requests a rank match for the current player and forwards the reply. Message 115 is
        // posted after the caller's callback returns.
        JSONObject jsonRequest = new JSONObject();
        try {
            String playerId = UserInfo.getInstance().getAccount().getPlayerId();
            jsonRequest.put("playerId", playerId);
            jsonRequest.put("watchFirst", watchFirst);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        postRequest("monkeydu/api/fight/rank/match", jsonRequest, new HttpClientListener() {
            @Override
            public void onCallback(Object data) {
                if (callback != null) {
                    callback.onCallback(data);
                }
                HandleManager.getInstance().postMessage(115);
            }
        });
    }
}
