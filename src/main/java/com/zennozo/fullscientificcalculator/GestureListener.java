/*
 * Extends the framework's simple gesture listener with an onFling that returns false for every
 * fling, and declares two swipe thresholds of 100.
 */
package com.zennozo.fullscientificcalculator;

import android.view.GestureDetector;
import android.view.MotionEvent;

class GestureListener extends GestureDetector.SimpleOnGestureListener {
    static final int SWIPE_THRESHOLD = 100;
    static final int SWIPE_VELOCITY_THRESHOLD = 100;

    @Override
    public boolean onFling(MotionEvent event1, MotionEvent event2, final float velocityX, float velocityY) {
        return false;
    }

}
