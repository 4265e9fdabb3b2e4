/*
 * Logs in through the game-center SDK, checks the returned session with the game's login server,
 * and reports the result to native code. login stores the Activity and a main-looper handler, then
 * starts the SDK login. On SDK success, the listener passes the session id and uid to loginCheck,
 * which POSTs them on a background thread and posts the result back to the handler. The handler
 * parses the reply in startGame; a resultCode of 1001 lets initGameData push server entries and
 * user info to native code. Every outcome then reaches JNIHelper.onLoginCallBack through
 * enterGameActivity. login must run before the SDK callback fires, since it sets mHandler and
 * mContext.
 */
package com.jalnedex;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.xiaomi.gamecenter.sdk.MiCommplatform;
import com.xiaomi.gamecenter.sdk.OnLoginProcessListener;
import com.xiaomi.gamecenter.sdk.entry.MiAccountInfo;
import com.jalnedex.util.AppData;
import com.jalnedex.util.JNIHelper;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class PlatformLoginUtil {
    /**
     * Created on the first login and reused after that; it is bound to the main looper so replies
     * from the network thread are handled on the UI thread.
     */
    private Handler mHandler = null;
    /**
     * Set by login; the cast there means callers must pass an Activity, or a ClassCastException is
     * thrown.
     */
    private Activity mContext;
    private static final PlatformLoginUtil instance = new PlatformLoginUtil();
    public static PlatformLoginUtil getInstance()
    {
        return instance;
    }
    private PlatformLoginUtil()
    {
    }
    /**
     * The handler is created before the SDK call so that it already exists when the success
     * callback passes it to loginCheck.
     */
    public void login(Context context) {
        if(mHandler == null)
        {
            mHandler = new LoginCheckHandler();
        }
        mContext = (Activity) context;
        MiCommplatform.getInstance().miLogin(mContext,
                mLoginCallback);
    }

    /**
     * A field initializer, so the listener exists before any login; it reads mContext and mHandler
     * only when the SDK calls back.
     */
    private OnLoginProcessListener mLoginCallback = new OnLoginProcessListener() {

        @Override
        public void finishLoginProcess(int code, MiAccountInfo account) {
            switch(code){
                // No outcome is reported here, so native code keeps waiting for a later callback.
                case -18006:
                    // login still in progress
                    Log.e("login","login ing.... ");
                    break;
                case -102:
                    Log.e("login", "login fail code:-102");

                    enterGameActivity(false , "");
                    break;
                case -12:
                    Log.e("login","login cancel ");

                    enterGameActivity(false , "");
                    break;
                case 0:
                    // Prefixing with "" turns each value into a String, whatever its declared
                    // type.
                    String token = "" + account.getSessionId();
                    String ssoid = "" + account.getUid();

                    Log.e("login", "ssoid = " + ssoid);

                    loginCheck(token, ssoid, mContext, mHandler);
                    break;
                default:
                    Log.e("login", "login fail default");
                    enterGameActivity(false, "");
                    break;
            }
        }};

    /**
     * Every login outcome ends here. When isSuccess is true, data must be the JSON text of the
     * server's resultMsg object, and isSuccess is replaced by whether initGameData could read all
     * of its fields.
     */
    private void enterGameActivity(boolean isSuccess, String data) {
        if (isSuccess) {
            try {
                JSONObject jsonObject = new JSONObject(data);
                isSuccess = initGameData(jsonObject);
            } catch (JSONException e) {
                initGameData(null);
                e.printStackTrace();
            }
        } else {
            initGameData(null);
        }
        // Native code always gets user info from initGameData before this callback, so on failure
        // it sees zeroed info rather than stale values; a record that fails to parse is a failure.
        JNIHelper.onLoginCallBack(isSuccess);
    }

    @SuppressLint("HandlerLeak")
    private class LoginCheckHandler extends Handler {
        public LoginCheckHandler() {
            super(Looper.getMainLooper());
        }

        @Override
        public void dispatchMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    Bundle b = msg.getData();
                    if (b != null) {
                        // A bundle without "data" yields null, which startGame reports as a
                        // failure.
                        String data = b.getString("data");
                        startGame(data);
                        Log.e("login", "Login  success ...");
                    }
                    break;
                case -1:
                    enterGameActivity(false, "");
                    Log.e("login","Login  failed ...");
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Success needs a JSON object such as {"resultCode":1001,"resultMsg":{...}}. Any other code,
     * text that is not JSON, or a missing or non-object resultMsg is caught and reported as a
     * failure.
     */
    private void startGame(String data) {
        if (data != null) {
            try {
                Log.i("login", "login data = " + data);
                JSONObject jsonObject = new JSONObject(data);
                if (jsonObject.getInt("resultCode") == 1001) {
                    enterGameActivity(true, jsonObject.getJSONObject("resultMsg").toString());
                    Log.e("login","goToGame success ...");
                } else {
                    enterGameActivity(false, "");
                    Log.e("login","goToGame failed ...json result code = " + jsonObject.getInt("resultCode"));
                }
            } catch (Exception e) {
                Log.e("login","goToGame exception ...");
                enterGameActivity(false, "");
                e.printStackTrace();
            }
        } else {
            enterGameActivity(false, "");
            Log.e("login", "login data is null");
       }
    }

    /**
     * Returns whether every field was read. A null object, or any missing or mistyped field, sends
     * zeroed user info to native code and returns false.
     */
    public boolean initGameData(JSONObject jsonObj){
        if (jsonObj ==null) {
            JNIHelper.setUserInfo(0, "", 0, 0, 0, 0, 0);
            return false;
        } else {
            try {
                Log.i("login obj", "" + jsonObj);
                long uId = jsonObj.getLong("id");
                String userName = jsonObj.getString("n");
                int level = jsonObj.getInt("b");

                int port = jsonObj.getInt("p");
                String ip = jsonObj.getString("i");

                // Entries are sent before the remaining fields are read, so a record that lacks s,
                // ac, wp or dp still updates port and ip even though the user info is then zeroed.
                JNIHelper.setEntries(port, ip);

                String str = jsonObj.getString("s");
                // "m" maps to 1 and "f" to 2; anything else, including "M", maps to 3, while the
                // zeroed failure record uses 0.
                int sex = 3;
                if (str.equals("m")) {
                    sex = 1;
                } else if (str.equals("f")) {
                    sex = 2;
                }
                int attack = jsonObj.getInt("ac");
                int weapon = jsonObj.getInt("wp");
                int armor = jsonObj.getInt("dp");

                JNIHelper.setUserInfo(uId, userName, sex, level, attack, weapon, armor);
                return true;
            } catch (JSONException e) {
                JNIHelper.setUserInfo(0, "", 0, 0, 0, 0, 0);
                e.printStackTrace();
                return false;
            }
        }
    }

    /**
     * Used as both the connect timeout and the socket read timeout in milliseconds, so each phase
     * may take up to 5 seconds.
     */
    private static final int SOCKET_CONNECTION_TIMEOUT = 5000;

    /**
     * Each request gets a new client, and loginCheck shuts down its connection manager when it is
     * done.
     */
    private DefaultHttpClient createHttpClient() {
        DefaultHttpClient httpClient = new DefaultHttpClient();
        httpClient.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT,
                SOCKET_CONNECTION_TIMEOUT);
        httpClient.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT,
                SOCKET_CONNECTION_TIMEOUT);
        return httpClient;
    }

    /**
     * Each call starts a new thread, so the caller is never blocked. The result reaches the
     * handler as what 0 with the body for a 2xx status, or as what -1 for any other status or any
     * exception.
     */
    public void loginCheck(final String token, final String ssoid,
                           final Activity activity, final Handler mHandler) {
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                DefaultHttpClient httpClient = createHttpClient();
                HttpPost httpPost = new HttpPost();
                try {
                    Log.e("login", "login request params: sd="
                            + ssoid + ", ver=" + AppData.getInstance().getVer() + ", did=" + AppData.getInstance().getDid());

                    // Common.getLoginAddr must give a valid URI; a URISyntaxException goes to the
                    // catch and is reported as a failure.
                    httpPost.setURI(new URI(Common.getLoginAddr()));
                    List<NameValuePair> nvps = new ArrayList<NameValuePair>();
                    nvps.add(new BasicNameValuePair("tn", token));
                    nvps.add(new BasicNameValuePair("sd", ssoid));
                    //固定参数
                    nvps.add(new BasicNameValuePair("did", AppData.getInstance()
                            .getDid()));
                    nvps.add(new BasicNameValuePair("ver", AppData.getInstance()
                            .getVer() + ""));
                    nvps.add(new BasicNameValuePair("ch", "" + AppData.getInstance().getCh()));
                    nvps.add(new BasicNameValuePair("aid", "" + AppData.getInstance()
                            .getAid()));

                    // Sends a UTF-8 form body with tn, sd, did, ver, ch and aid.
                    httpPost.setEntity(new UrlEncodedFormEntity(nvps, "UTF-8"));
                    HttpResponse resp = httpClient.execute(httpPost);
                    int statusCode = resp.getStatusLine().getStatusCode();

                    Log.e("login", "login status = " + statusCode + "");

                    // Any 2xx status passes the body on, even if it is not the expected JSON;
                    // startGame then decides success from its resultCode.
                    if (statusCode >= 200 && statusCode < 300) {
                        HttpEntity entity = resp.getEntity();
                        String value = EntityUtils.toString(entity);
                        Bundle b = new Bundle();
                        b.putString("data", value);
                        Message msg = new Message();
                        msg.setData(b);
                        msg.what = 0;
                        mHandler.sendMessage(msg);
                        Log.e("login", "login resp success: " + value);
                    } else {
                        Message msg = new Message();
                        msg.what = -1;
                        mHandler.sendMessage(msg);
                        Log.e("login","login  resp failed");
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    Message msg = new Message();
                    msg.what = -1;
                    // Only this path checks for a null handler. A null handler in either status
                    // branch throws, lands here, and is only logged.
                    if(mHandler != null)
                    {
                        mHandler.sendMessage(msg);
                    }else{
                        Log.e("debug", "mhandler is null ..");
                    }
                    Log.e("login","login  resp failed 2" + e.toString());
                } finally {
                    // Runs after success and failure alike, releasing the connections of this
                    // request's own client.
                    httpClient.getConnectionManager().shutdown();
                }
            }
        });
        t.start();
    }
}
