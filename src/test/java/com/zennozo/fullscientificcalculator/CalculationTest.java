/*
 * Checks the = key end to end by feeding space-separated key names to calculate and comparing the
 * answer text it returns. Some tests change static SettingsActivity fields and set them back
 * afterwards, so other tests see the starting settings.
 */
package com.zennozo.fullscientificcalculator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * The = key, through MainActivity's keys.
 */
public class CalculationTest extends KeyTestBase {

    @Test
    public void precedenceAndParentheses() {
        assertEquals("14", calculate("two addition three multiplication four"));
        // The shown answer carries the Answer label while answerText is on; compare the test at
        // 247.
        assertTrue(display(), display().contains("$$\\text\"Answer\"=14$$"));
        assertEquals("20", calculate("openbracket two addition three closebracket multiplication four"));
        // An unclosed bracket is accepted: -(2+3) = -5.
        assertEquals("-5", calculate("subtraction openbracket two addition three"));
    }

    @Test
    public void trigInTheAngleUnit() {
        // In the starting angle unit sin 30 = 0.5, so that unit is degrees.
        assertEquals("0.5", calculate("sin three zero"));
        // Unit 1 behaves as radians: sin(π/2) = 1.
        SettingsActivity.angleType = 1;
        assertEquals("1", calculate("sin pi fraction two"));
        assertEquals("Math ERROR", calculate("sin one E four zero zero")); // an infinite angle in radians: NaN, not an endless reduction
        assertEquals("Math ERROR", calculate("cos one E four zero zero"));
        assertEquals("Math ERROR", calculate("tan one E four zero zero"));
        SettingsActivity.angleType = 0;
        // Back in degrees, tan 90 has no finite value.
        assertEquals("Math ERROR", calculate("tan nine zero"));
    }

    @Test
    public void rootsPowersConstantsAndConversions() {
        assertEquals("4", calculate("sqrt one six"));
        assertEquals("3", calculate("root three right two seven"));
        assertEquals("1024", calculate("two power one zero"));
        assertEquals("299792458", calculate("c12"));
        assertEquals("12.7", calculate("five _00"));
    }

    @Test
    public void sumIntegralAndDerivative() {
        // 1 + 2 + 3 = 6.
        assertEquals("6", calculate("sum one right three right variable"));
        // ∫₀¹ x² dx = 1/3, shown to six digits.
        assertEquals("0.333333", calculate("integral zero right one right variable square"));
        // d/dx x² at 3 is 2·3 = 6.
        assertEquals("6", calculate("ddx variable square right three"));
        // (1+2+3+4)/4 = 2.5.
        assertEquals("2.5", calculate("mean one comma two comma three comma four"));
    }

    @Test
    public void answerFormats() {
        SettingsActivity.fractionDefault = 1;
        assertEquals("1/3", calculate("one division three"));
        SettingsActivity.fractionDefault = 2;
        // Mode 2 gives mixed fractions: 3/2 becomes 1 and 1/2, with a space between them.
        assertEquals("1\\;1/2", calculate("three division two"));
        SettingsActivity.fractionDefault = 0;
        assertEquals("1.2×10^{-7}", calculate("one point two E subtraction seven"));
        SettingsActivity.answerText = false;
        calculate("two");
        // With the label off, only the bare value is displayed.
        assertTrue(display(), display().contains("$$2$$"));
        SettingsActivity.answerText = true;
    }

    @Test
    public void errorsAndAns() {
        assertEquals("Syntax ERROR", calculate("one addition"));
        // The failed calculation leaves this flag false.
        assertFalse(MainActivity.successfullCalculation);
        assertEquals("Math ERROR", calculate("one division zero"));
        assertEquals("5", calculate("two addition three"));
        // Order matters: memorize recalls the previous answer 5, so 5 × 2 = 10.
        assertEquals("10", calculate("memorize multiplication two"));
        // Percent alone works on that answer: 10 / 100 = 0.1.
        assertEquals("0.1", calculate("percent"));
    }
}
