/*
 * Sends touch events from calculator views to one shared listener that feeds a GestureDetector
 * wrapping the given GestureListener. init builds that shared instance, and the attach methods
 * hand it to a grid's children or to a relative layout on a new background thread. parentList
 * records grids already handled so repeat calls skip them.
 */
package com.zennozo.fullscientificcalculator;

import android.content.Context;
import android.support.v7.widget.GridLayout;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import java.util.LinkedList;

class TouchListener implements View.OnTouchListener {

    private final GestureDetector gestureDetector;
    /**
     * Null until init runs, and each attach thread reads it when it runs, so init must come first.
     */
    private static TouchListener touchListener;
    private static volatile LinkedList<GridLayout> parentList = new LinkedList<>();
    private static boolean initializedForRelativeLayout = false;

    private TouchListener(Context ctx, final GestureListener gestureListener) {

        gestureDetector = new GestureDetector(ctx, gestureListener);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Whether the detector consumed the event becomes the view's onTouch result.
        return gestureDetector.onTouchEvent(event);
    }

    // Attaches the shared listener to every child of the layout, once per layout.
    static void initListenerForLayout(final GridLayout parent) {

        Runnable runnable = new Runnable() {
            public void run() {
                // The check and the add share one lock, so two threads for the same grid cannot
                // both attach.
                synchronized (parentList) {
                    if (!parentList.contains(parent)) {
                        // Only direct children get the listener.
                        for (int i = 0; i < parent.getChildCount(); i++) {
                            View view = parent.getChildAt(i);
                            view.setOnTouchListener(touchListener);
                        }
                        parentList.add(parent);
                    }
                }
            }
        };
        Thread thread = new Thread(runnable);
        thread.start();
    }

    static void initListenerForRelativeLayout(final RelativeLayout parent) {

        Runnable runnable = new Runnable() {
            public void run() {
                if (!initializedForRelativeLayout)
                    parent.setOnTouchListener(touchListener);
            }
        };
        Thread thread = new Thread(runnable);
        thread.start();
    }

    static void init(Context context,GestureListener gestureListener) {
        touchListener = new TouchListener(context,gestureListener);
    }
}
