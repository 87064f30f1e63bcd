/*
 * Opens SettingsActivity after MainActivity and checks that each preference exists, that changing
 * one updates the static SettingsActivity fields the calculator reads, and that the reset, premium
 * and rate preferences act as expected. Preferences are changed through their setters, or by
 * calling their click listeners directly.
 */
package com.zennozo.fullscientificcalculator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Vibrator;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/**
 * The settings screen, opened after MainActivity as a user does.
 */
public class SettingsActivityTest extends KeyTestBase {
    private SettingsActivity settings;
    private PrefsFragment fragment;

    private void openSettings() {
        settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        // The preferences fragment is looked up in the activity's content container.
        fragment = (PrefsFragment) settings.getFragmentManager().findFragmentById(android.R.id.content);
    }

    private void click(String key) {
        Preference preference = fragment.findPreference(key);
        // The listener is called directly, so it must be set on the preference or this throws.
        preference.getOnPreferenceClickListener().onPreferenceClick(preference);
    }

    @Test
    public void showsEveryPreference() {
        openSettings();
        for (String key : new String[]{"PREMIUM", "RESET", "ANGLE_TYPE", "VIBRATION", "REMINDER", "AD_TYPE2",
                "ANSWER_TEXT", "SAVING_RESULTS", "FRACTION_DEFAULT_NEW", "VIBRATION_LENGTH", "DISPLAY_PRECISION",
                "RESULTS_LIMIT", "INTEGRAL_PRECISION", "RATE", "HELP", "CLEAR_RESULTS"})
            assertNotNull(key, fragment.findPreference(key));
    }

    @Test
    public void changesReachTheCalculator() {
        openSettings();
        ((ListPreference) fragment.findPreference("ANGLE_TYPE")).setValue("1");
        assertEquals(1, SettingsActivity.angleType);
        ((SeekerBarPreference) fragment.findPreference("DISPLAY_PRECISION")).setProgress(2);
        // Seek bar progress 2 gives a precision of 3 digits.
        assertEquals(3, SettingsActivity.displayPrecision);
        ((CheckBoxPreference) fragment.findPreference("VIBRATION")).setChecked(true);
        assertTrue(SettingsActivity.vibration);

        // MainActivity is rebuilt so that its key presses reach the Vibrator checked below.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // With angleType 1 (radians), sin(π/2) = 1.
        assertEquals("1", calculate("sin pi fraction two"));
        // The answer is rounded to the 3-digit precision set above.
        assertEquals("0.333", calculate("one division three"));
        // The last vibration lasts as long as vibrationLength.
        assertEquals(SettingsActivity.vibrationLength, shadowOf((Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE))
                .getMilliseconds());

        // Reset restores degrees, 6 digits and no vibration.
        click("RESET");
        assertEquals(0, SettingsActivity.angleType);
        assertEquals(6, SettingsActivity.displayPrecision);
        assertFalse(SettingsActivity.vibration);
        assertEquals("0.5", calculate("sin three zero"));
        ((ListPreference) fragment.findPreference("ANGLE_TYPE")).setValue("1");
        // Back in radians, sin of 30 radians is shown to 6 digits.
        assertEquals("-0.988032", calculate("sin three zero"));
    }

    @Test
    public void premiumEndsInTheBillingError() {
        openSettings();
        click("PREMIUM");
        assertEquals("A billing error has occurred. You have not been charged.", ShadowToast.getTextOfLatestToast());
        // The billing stub reports failure, so nothing is stored under premium.
        assertFalse(MainActivity.saved_values.contains("premium"));
    }

    @Test
    public void rateOpensTheStorePage() {
        openSettings();
        click("RATE");
        Intent intent = shadowOf(settings).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("market://details?id=com.zennozo.fullscientificcalculator", intent.getDataString());
    }
}
