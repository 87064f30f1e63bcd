/*
 * Drives MainActivity through its keys to check the start-up state, pad switching, the settings
 * menu, and how key presses build TagText.text and the markup sent to the WebView. The pads,
 * answer, cursor and base mode are static fields on MainActivity and TagText, which the tests read
 * directly after each press.
 */
package com.zennozo.fullscientificcalculator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class MainActivityTest extends KeyTestBase {

    @Test
    public void startsWithDisplayPadsAndSettings() {
        String page = display();
        assertTrue(page.contains("jqmath.js") && page.contains("$$"));
        assertEquals(View.VISIBLE, MainActivity.funcPad[0].getVisibility());
        // Each pad has one child more than its 34 or 44 entries. press skips it by adding one to
        // any index from 31.
        assertEquals(34 + 1, MainActivity.funcPad[4].getChildCount());
        assertEquals(44 + 1, MainActivity.funcPad[5].getChildCount());
        assertNotNull(MainActivity.mHelper);
        assertEquals(-1, MainActivity.relativeLayout.indexOfChild(MainActivity.mAdView)); // premium: no ad

        press("more");
        assertEquals(View.VISIBLE, MainActivity.funcPad[1].getVisibility());
        assertEquals(View.GONE, MainActivity.funcPad[0].getVisibility());
        // The pad keys cycle through the pads and back to pad 0.
        press("more2 more3");
        assertEquals(View.VISIBLE, MainActivity.funcPad[0].getVisibility());

        shadowOf(activity).clickMenuItem(R.id.settings);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(SettingsActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void keysBuildTheExpressionAndItsMarkup() {
        press("two addition sin three zero");
        // The expression holds one bracketed entity per key, with a closing [EMPTY] entity.
        assertEquals("[2][+][sin][3][0][EMPTY]", TagText.text.toString());
        // sin brings its own opening parenthesis, and the cursor is drawn after the last digit.
        assertTrue(display(), display().contains("2+\\text\"sin\"(30\\cl\"cursor\"\\text\"|\""));

        MainActivity.clear();
        press("one fraction two");
        // After fraction, the cursor is in the denominator. right leaves it, so the next digit
        // follows the fraction.
        assertTrue(display(), display().contains("{{1}/{2\\cl\"cursor\""));
        press("right three");
        assertTrue(display(), display().contains("{{1}/{2}}3"));

        MainActivity.clear();
        press("logab two right eight left left nine");
        // Moving left twice puts the cursor back in the base after 2, so nine makes the base 29.
        assertTrue(display(), display().contains("{\\text\"log\"_{29") && display().contains("}(8)}"));
    }

    @Test
    public void padsInsertConstantsAndConversionLabels() {
        press("five _00 addition c12");
        assertEquals("[5][_00][+][c12][EMPTY]", TagText.text.toString());
        assertTrue(display(), display().contains("5\\text\"in→cm\"+\\it\\text\"c\""));
        assertEquals(View.VISIBLE, MainActivity.funcPad[0].getVisibility());
        press("_33");
        assertTrue(TagText.text.toString().contains("[_33]"));
    }

    @Test
    public void deleteAndClear() {
        press("one two three delete");
        assertEquals("[1][2][EMPTY]", TagText.text.toString());
        press("left delete");
        assertEquals("[1][EMPTY]", TagText.text.toString()); // the entity right of the cursor
        press("clear");
        assertEquals("[EMPTY]", TagText.text.toString());
        // clear also returns the cursor to 0.
        assertEquals(0, TagText.cursorPos);
    }

    @Test
    public void baseModeRejectsOtherKeys() {
        press("activate");
        assertTrue(MainActivity.baseAlgebra.baseCalculation);
        String before = TagText.text.toString();
        press("sin");
        // A rejected key leaves the expression unchanged and only shows the toast.
        assertEquals(before, TagText.text.toString());
        assertEquals("This key does not work in base-n mode.", ShadowToast.getTextOfLatestToast());
        press("activate");
        assertFalse(MainActivity.baseAlgebra.baseCalculation);
    }
}
