package com.zennozo.fullscientificcalculator;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * History: stepping through earlier calculations, and keeping them across a restart.
 */
public class HistoryTest extends KeyTestBase {

    @Test
    public void upAndDownStepThroughCalculations() {
        calculate("one addition one");
        calculate("two multiplication three");
        press("up");
        assertEquals("2", MainActivity.answer);
        assertEquals("[1][+][1][EMPTY]", TagText.text.toString());
        press("down");
        assertEquals("6", MainActivity.answer);
        press("up");
        assertEquals("3", calculate("right addition one")); // a recalled calculation, edited
        assertEquals("4", calculate("right addition one")); // an answer, edited
        calculate("clear sqrt four right");
        calculate("left left left left delete delete"); // the root deleted: 4
        assertEquals("6", calculate("up right sqrt nine")); // the recalled √4 and the new root have their own numbers
    }

    @Test
    public void savedResultsSurviveARestart() {
        SettingsActivity.savingResults = true;
        MainActivity.saved_values.edit().putBoolean("savingResults", true).apply();
        calculate("four addition four");
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        MainActivity.clear();
        press("up");
        assertEquals("8", MainActivity.answer);
    }
}
