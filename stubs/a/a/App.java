// Stand-in for the "a.a" ad SDK's start-up: there is no SDK server, so start-up finishes at once (posted) with code 0.
package a.a;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public class App {

    public static void fInit(int appId, Activity activity, String appKey, final RequestListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onFinish(0, "offline");
                }
            }
        });
    }
}
