// Stand-in for the game's native library (not the game): a Robolectric shadow of JNIHelper's
// natives that Java calls. Each prints one line of what the game received and keeps it.
package stubs;

import com.jalnedex.util.JNIHelper;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(JNIHelper.class)
public class ShadowJNIHelper {
    /** What the game received, one line a call, in order. */
    public static final List<String> received = new ArrayList<>();

    private static void receive(String call) {
        System.out.println("game received: " + call);
        received.add(call);
    }

    @Implementation
    protected static void onLoginCallBack(boolean isSuccess) {
        receive("onLoginCallBack(" + isSuccess + ")");
    }

    @Implementation
    protected static void setEntries(int port, String ip) {
        receive("setEntries(" + port + ", " + ip + ")");
    }

    @Implementation
    protected static void setUserInfo(long id, String userName, int gender, int level, int ac,
                                      int wp, int dp) {
        receive("setUserInfo(" + id + ", " + userName + ", " + gender + ", " + level + ", " + ac
                + ", " + wp + ", " + dp + ")");
    }
}
