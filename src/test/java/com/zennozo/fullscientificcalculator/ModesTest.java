/*
 * Checks matrix mode and base-n mode by pressing keys and comparing the answer markup that
 * calculate returns, or the toast shown for a key pressed out of place.
 */
package com.zennozo.fullscientificcalculator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/**
 * Matrix mode and base-n mode through MainActivity's keys.
 */
public class ModesTest extends KeyTestBase {
    /**
     * Fills a 2×2 matrix row by row, with right moving to the next cell: [[1,2],[3,4]].
     */
    private static final String MATRIX = "matrix2x2 one right two right three right four";

    @Test
    public void matrixProductInverseAndScalar() {
        // Multiplying by [[0,1],[1,0]] swaps the columns.
        assertEquals("\\text\"Answer\"=(\\table2,1;4,3)", calculate(MATRIX + " multiplication matrix2x2 zero right one right one right zero"));
        // The determinant is 1·4 − 2·3 = -2, giving [[4,-2],[-3,1]]/-2.
        assertEquals("\\text\"Answer\"=(\\table-2,1;1.5,-0.5)", calculate(MATRIX + " inverse"));
        assertEquals("\\text\"Answer\"=(\\table3,6;9,12)", calculate(MATRIX + " scalar three"));
        assertFalse(MainActivity.syntaxError);
    }

    @Test
    public void matrixKeyOutOfOrderShowsItsTip() {
        press(MATRIX + " matrix2x2");
        assertEquals("Add an operator before the next matrix.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void baseAndAndHexSum() {
        press("activate");
        // 1100 AND 1010 in base 2 is 1000.
        assertEquals("\\text\"Answer\"= \\text\"1000\"_2", calculate("addbasenumber one one zero zero right two AND one zero one zero right two"));
        // FF + 1 in base 16 is 100.
        assertEquals("\\text\"Answer\"= \\text\"100\"_16", calculate("addbasenumber F F right one six addition one right one six"));
    }

    @Test
    public void letterOutsideAFigureShowsItsTip() {
        press("activate addbasenumber one right A");
        assertEquals("Letters go in a number's figure.", ShadowToast.getTextOfLatestToast());
    }
}
