/*
 * Checks the linear, polynomial and coordinate solvers by filling their cells with keys and
 * comparing the answer markup that calculate returns, as well as the complex parts MainActivity
 * keeps after a polynomial.
 */
package com.zennozo.fullscientificcalculator;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * The equation solvers, cell by cell through MainActivity's keys.
 */
public class SolverTest extends KeyTestBase {

    @Test
    public void linearSystemOfTwo() {
        // Cells are entered row by row as coefficients and then the right side: x+y=3 and x−y=1.
        assertEquals("x=2,\\;y=1", calculate("linear2 one right one right three right one right subtraction one right one"));
        // x+y=1 and 2x+2y=2 have no unique solution, so the answer is Math ERROR.
        assertEquals("Math ERROR", calculate("linear2 one right one right one right two right two right two"));
    }

    @Test
    public void polynomialRootsRealAndComplex() {
        assertEquals("x_1=1i,\\;x_2=-1i", calculate("poly2 one right zero right one"));
        // The real and imaginary parts of each root are kept as strings.
        assertEquals("0", MainActivity.complexAnswer.realNumber[0]);
        assertEquals("1", MainActivity.complexAnswer.complexNumber[0]);
        assertEquals("x_1=-2,\\;x_2=-1,\\;x_3=1,\\;x_4=2",
                calculate("poly4 one right zero right subtraction five right zero right four"));
    }

    @Test
    public void polarAndRectangular() {
        // r is √2 rounded to 6 decimals.
        assertEquals("r=1.414214,\\;\u03B8=45", calculate("pol one right one"));
        assertEquals("x=0,\\;y=2", calculate("rec two right nine zero"));
    }
}
