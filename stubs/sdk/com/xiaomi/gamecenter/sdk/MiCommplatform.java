// Stand-in for the sign-in service's SDK (not the real SDK): miLogin reports what a caller set
// beforehand with setNextLogin, or that the user cancelled (-12) when nothing was set.
package com.xiaomi.gamecenter.sdk;

import android.app.Activity;

import com.xiaomi.gamecenter.sdk.entry.MiAccountInfo;

public class MiCommplatform {
    private static final MiCommplatform instance = new MiCommplatform();
    private int nextCode = -12;
    private MiAccountInfo nextAccount;

    public static MiCommplatform getInstance() {
        return instance;
    }

    /** Sets what the next miLogin reports: a code, and for code 0 the signed-in account. */
    public static void setNextLogin(int code, MiAccountInfo account) {
        instance.nextCode = code;
        instance.nextAccount = account;
    }

    public void miLogin(Activity activity, OnLoginProcessListener listener) {
        int code = nextCode;
        MiAccountInfo account = nextAccount;
        setNextLogin(-12, null);
        listener.finishLoginProcess(code, account);
    }
}
