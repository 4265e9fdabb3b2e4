/*
 * Native entry points that Java calls to pass login results, server entries, user info, notices,
 * video results and game exit to native code.
 */
package com.jalnedex.util;

public class JNIHelper {
    public static native void onLoginCallBack(boolean isSuccess);
    public static native void onVideoComplete(boolean result);
    public static native void showNotice(String noticeInfo);
    public static native void setUserInfo(long id, String userName, int gender, int level, int ac, int wp, int dp);
    public static native void setEntries(int port, String ip);
    public static native void exitGame();
}
