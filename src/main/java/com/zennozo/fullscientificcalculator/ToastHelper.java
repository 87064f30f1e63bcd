package com.zennozo.fullscientificcalculator;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.widget.Toast;

/**
 * A toast that stays up for a given number of milliseconds: a {@link Toast} is shown again
 * until the time is up, then cancelled. Works with an application context and from any thread.
 */
public class ToastHelper {
    /** Time between re-shows, shorter than {@link Toast#LENGTH_LONG} (3.5 s). */
    private static final int PERIOD = 3000;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Context context;
    private String text = "";
    private boolean hasGravity = false;
    private int gravity, xOffset, yOffset;
    private int duration = 2000;
    private Toast toast;
    private long end;

    public ToastHelper(Context context){
        this.context = context;
    }

    public static ToastHelper makeText(Context context, String text, int ms){
        ToastHelper toastHelper = new ToastHelper(context);
        toastHelper.setText(text);
        toastHelper.setDuration(ms);
        return toastHelper;
    }

    public void setText(String text){
        this.text = text;
    }

    public void setGravity(int gravity, int xOffset, int yOffset){
        hasGravity = true;
        this.gravity = gravity;
        this.xOffset = xOffset;
        this.yOffset = yOffset;
    }

    /**
     * @param ms how long the toast stays up, in milliseconds
     */
    public void setDuration(int ms){
        duration = ms;
    }

    /**
     * Shows the toast, on the main thread.
     */
    public void show(){
        if (Looper.myLooper() == Looper.getMainLooper()) start.run();
        else handler.post(start);
    }

    private final Runnable start = new Runnable() {
        @Override
        public void run() {
            handler.removeCallbacks(tick);
            end = SystemClock.uptimeMillis() + duration;
            tick.run();
        }
    };

    /**
     * Shows a fresh toast while time is left (hiding the previous one), else cancels the last one.
     */
    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            long left = end - SystemClock.uptimeMillis();
            Toast old = toast;
            toast = null;
            if (left > 0) {
                toast = Toast.makeText(context, text, left > 2000 ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT);
                if (hasGravity) toast.setGravity(gravity, xOffset, yOffset);
                toast.show();
                handler.postDelayed(this, left <= 3500 ? left : PERIOD);
            }
            if (old != null) old.cancel();
        }
    };
}
