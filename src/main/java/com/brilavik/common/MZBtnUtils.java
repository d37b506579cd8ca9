/*
 * Throttles button clicks with one static flag: while it is true a click may run. The first click
 * clears the flag and posts a runnable that sets it back after three seconds.
 */
package com.brilavik.common;

import android.os.Handler;

import java.util.concurrent.Callable;

public class MZBtnUtils {

    /**
     *  버튼 더블 클릭 방지 유틸
     *
     */
    private static boolean isDelayClick = true;

    /**
     * The no-argument Handler binds to the Looper of the thread that loads this class, so the
     * reset runs on that thread.
     */
    static Handler handler = new Handler();

    static Runnable runnable = new Runnable() {
        @Override
        public void run() {
            setDelayClick(true);
        }
    };

    public static boolean getIsDelayClick() {
        return isDelayClick;
    }

    public static void setDelayClick() {
        if (getIsDelayClick()) {
            setDelayClick(false);

            handler.postDelayed(runnable, 3 * 1000);
        }
    }

    /**
     * The callable runs only while clicks are allowed, and its exceptions are logged. Because
     * setDelayClick() acts only when the flag is true, repeated clicks do not extend a running
     * window.
     */
    public static void setDelayClick(final Callable<Boolean> method) {
        if (getIsDelayClick()){
            try {
                method.call();
            } catch (Exception e) {
                MzLog.e(e.getMessage());
            }
        }
        setDelayClick();
    }

    public static void setDelayClick(boolean isDelay) {
        isDelayClick = isDelay;
    }

}
