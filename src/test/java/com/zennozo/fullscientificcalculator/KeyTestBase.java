package com.zennozo.fullscientificcalculator;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts MainActivity on a fresh expression and presses its keys by id.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class KeyTestBase {
    MainActivity activity;

    @Before
    public void startCalculator() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        MainActivity.clear();
        History.eraseAllResults();
    }

    void press(String keys) {
        press(activity, keys);
    }

    /** Presses keys by id name; c00..c43 and _00.._33 go through the constants and conversions pads. */
    static void press(Activity activity, String keys) {
        for (String key : keys.trim().split("\\s+")) {
            if (key.isEmpty()) continue;
            if (key.matches("[c_]\\d\\d")) {
                int pad = key.charAt(0) == 'c' ? 5 : 4, q = Integer.parseInt(key.substring(1));
                activity.findViewById(pad == 5 ? R.id.consts : R.id.conv).performClick();
                MainActivity.funcPad[pad].getChildAt(q >= 31 ? q + 1 : q).performClick();
            } else {
                activity.findViewById(activity.getResources().getIdentifier(key, "id", activity.getPackageName())).performClick();
            }
        }
    }

    /** Presses the keys, then =, and returns MainActivity.answer. */
    String calculate(String keys) {
        press(keys + " equals");
        return MainActivity.answer;
    }

    /** The display page the WebView was last given. */
    String display() {
        return shadowOf(MainActivity.webView).getLastLoadDataWithBaseURL().data;
    }
}
