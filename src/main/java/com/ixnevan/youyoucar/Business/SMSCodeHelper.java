package com.ixnevan.youyoucar.Business;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.TimeUnit;

/**
 * The lock of a "send code" button after a code was sent. The send time is saved under the tag,
 * so the lock goes on when the screen is left and opened again, and screens with the same tag
 * share it. The callbacks run on the main thread, once a second while locked.
 */
public class SMSCodeHelper {
    private static final String SAVE_FILE = "SMSCodeHelper";

    private final String tag;
    private final long lockMillis;
    private final CodeStatusCallBack callBack;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private long startTime;
    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            long left = lockMillis - (System.currentTimeMillis() - startTime);
            if (left > 0) {
                // Rounded up: the first tick shows the whole time, e.g. 60.
                callBack.disEnable((int) ((left + 999) / 1000));
                handler.postDelayed(this, 1000);
            } else {
                callBack.enable();
            }
        }
    };

    public SMSCodeHelper(String tag, long duration, TimeUnit unit, CodeStatusCallBack callBack) {
        this.tag = tag;
        this.lockMillis = unit.toMillis(duration);
        this.callBack = callBack;
    }

    /**
     * Shows the state kept from before: the countdown if a lock still runs, else enable().
     */
    public void onCreateDo(Activity activity) {
        startTime = getPreferences(activity).getLong(tag, 0);
        tick.run();
    }

    /**
     * Starts the lock; call it once the server has accepted the send.
     */
    public void start(Context context) {
        startTime = System.currentTimeMillis();
        getPreferences(context).edit().putLong(tag, startTime).apply();
        handler.removeCallbacks(tick);
        tick.run();
    }

    public void onDestroyDo() {
        handler.removeCallbacks(tick);
    }

    private static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(SAVE_FILE, Context.MODE_PRIVATE);
    }

    public interface CodeStatusCallBack {
        void enable();

        /**
         * @param lastTime seconds left, e.g. 42 for "重新发送(42)"
         */
        void disEnable(int lastTime);
    }
}
