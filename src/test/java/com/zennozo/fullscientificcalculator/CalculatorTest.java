/*
 * Checks the calculator's evaluator and solvers directly, with no keys or display, by feeding
 * keypad-style strings (× ÷ π § and the other symbols as escapes) to Calculator.evaluate through
 * eval. Numbers are compared within a tolerance, and failures go through assertError, which checks
 * the exact exception class. Some tests switch the static SettingsActivity.angleType part way
 * through, so setUp restores it and integralStep before every test. The last tests call
 * solveLinear, solvePolynomial, pol and rec on raw coefficient arrays.
 */
package com.zennozo.fullscientificcalculator;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

@RunWith(RobolectricTestRunner.class)
public class CalculatorTest {
    /**
     * Default tolerance. Integrals, derivatives and large results pass their own looser
     * tolerances.
     */
    private static final double EPS = 1e-9;

    @Before
    public void setUp() {
        // 0 is degrees, as sin(30) = 0.5 shows. The field is static, so a unit set by one test
        // would otherwise carry into the next.
        SettingsActivity.angleType = 0;
        SettingsActivity.integralStep = 0.001;
    }

    private static double eval(String expression) {
        return eval(expression, 0);
    }

    private static double eval(String expression, double ans) {
        // ans is the value the Ans token stands for. For example, Ans+2 with ans 5 gives 7.
        return Calculator.evaluate(expression, ans);
    }

    /** Asserts that evaluating throws exactly the expected kind of error. */
    private static void assertError(Class<? extends RuntimeException> kind, String expression) {
        try {
            eval(expression);
            // fail throws an AssertionError, which is not a RuntimeException, so it escapes the
            // catch below and the test fails.
            fail(expression + " should fail");
        } catch (RuntimeException e) {
            // The class is compared exactly, so a subclass of the expected exception also fails.
            assertEquals(expression, kind, e.getClass());
        }
    }

    @Test
    public void precedenceParenthesesAndSigns() {
        assertEquals(14, eval("2+3\u00D74"), EPS);
        assertEquals(20, eval("(2+3)\u00D74"), EPS);
        // Unclosed parentheses are closed at the end, and a trailing space is ignored.
        assertEquals(5, eval("(2+3 "), EPS);
        assertEquals(2.5, eval("10\u00F7(2+2"), EPS);
        assertEquals(1, eval("10-4-5"), EPS);
        // Unary minus applies after ^, giving -(2^2).
        assertEquals(-4, eval("-2^2"), EPS);
        assertEquals(4, eval("(-2)^2"), EPS);
        assertEquals(-6, eval("2\u00D7-3"), EPS);
        // ^ groups from the right: 2^(3^2) = 2^9.
        assertEquals(512, eval("2^3^2"), EPS);
        assertEquals(0.5, eval("2^-1"), EPS);
        assertEquals(1, eval("7\u00A73"), EPS);
        assertEquals(7, eval("Ans+2", 5), EPS);
    }

    @Test
    public void implicitMultiplicationNotationPercentAndConversions() {
        // A number directly before π, a parenthesis, a function, Ans or a constant multiplies it.
        assertEquals(2 * Math.PI, eval("2\u03C0"), EPS);
        assertEquals(6, eval("2(3)"), EPS);
        assertEquals(6, eval("(2)(3)"), EPS);
        assertEquals(1, eval("2sin(30"), EPS);
        assertEquals(15, eval("Ans3", 5), EPS);
        assertEquals(3 * ConstantValues.CONSTANTS[12], eval("3c12"), 1e-3);
        // ^ binds tighter than the implied product: 2·(π^2).
        assertEquals(2 * Math.PI * Math.PI, eval("2\u03C0^2"), EPS);
        assertEquals(2000, eval("2E3"), EPS);
        assertEquals(0.0015, eval("1.5E-3"), 1e-15);
        // E with no digits before it counts as 1×10^3.
        assertEquals(1000, eval("E3"), EPS);
        // 2E3 is read as a single number, 2000, before ^ squares it.
        assertEquals(4e6, eval("2E3^2"), 1e-3);
        assertEquals(0.5, eval("50%"), EPS);
        // 5 × 2.54. The display shows this entry as in→cm.
        assertEquals(12.7, eval("5_00"), EPS);
        assertEquals(2.54, eval("_00"), EPS);
        assertEquals(0.5, eval("((1)/(2))"), EPS);
    }

    @Test
    public void trigonometryAndFunctions() {
        assertEquals(0.5, eval("sin(30"), EPS);
        assertEquals(30, eval("asin(0.5)"), EPS);
        assertEquals(90, eval("acot(0)"), EPS);
        // At 90 and 450 degrees tan must raise an error rather than return a huge number.
        assertError(ArithmeticException.class, "tan(90");
        assertError(ArithmeticException.class, "tan(450");
        assertError(ArithmeticException.class, "cot(0");
        SettingsActivity.angleType = 1;
        assertEquals(0.5, eval("sin(\u03C0\u00F76)"), EPS);
        assertEquals(0, eval("cos(\u03C0\u00F72)"), EPS);
        // In this unit a right angle is 100, so sin(100) = 1. The unit stays set for the rest of
        // the test.
        SettingsActivity.angleType = 2;
        assertEquals(1, eval("sin(100)"), EPS);
        assertEquals(3, eval("logab(2,8)"), EPS);
        // frac and int cut toward zero and keep the sign: -2.5 splits into -2 and -0.5.
        assertEquals(-0.5, eval("frac(-2.5)"), EPS);
        assertEquals(-2, eval("int(-2.5)"), EPS);
        // The sign of the whole part covers the fraction: -(1 + 1/2).
        assertEquals(-1.5, eval("mixed(-1,1,2)"), EPS);
        // 10 + 30/60 = 10.5.
        assertEquals(10.5, eval("dms(10,30,0)"), EPS);
        assertEquals(6, eval("gcf(12,18,24)"), EPS);
        assertEquals(12, eval("lcm(4,6)"), EPS);
        // Both bounds are inclusive.
        double r = eval("ranint(1,3)");
        assertTrue(r == 1 || r == 2 || r == 3);
    }

    @Test
    public void permutationsSeriesIntegralsAndDerivatives() {
        // 5$2 = 5·4 = 20. 5&2 = 20/2! = 10, and 5&0 = 1.
        assertEquals(20, eval("5$2"), EPS);
        assertEquals(10, eval("5&2"), EPS);
        assertEquals(1, eval("5&0"), EPS);
        // A second operand above the first, or one that is not an integer, is a math error.
        assertError(ArithmeticException.class, "5&6");
        assertError(ArithmeticException.class, "5$1.5");
        assertEquals(55, eval("sum(1,10,x"), EPS);
        // A lower bound above the upper gives the empty sum, 0.
        assertEquals(0, eval("sum(3,1,x)"), EPS);
        assertEquals(120, eval("prod(1,5,x)"), EPS);
        // The inner sum rebinds x. For x = 1, 2 and 3 it gives 1, 3 and 6, totalling 10.
        assertEquals(10, eval("sum(1,3,sum(1,x,x))"), EPS);
        assertEquals(1.0 / 3, eval("integ(0,1,x^(2))"), 1e-7);
        // Swapping the bounds negates the integral.
        assertEquals(-1.0 / 3, eval("integ(1,0,x^(2))"), 1e-7);
        // ddx(f, a) is the derivative at a: 2·3 = 6.
        assertEquals(6, eval("ddx(x^(2),3)"), 1e-7);
        SettingsActivity.angleType = 1;
        assertEquals(1, eval("ddx(sin(x),0)"), 1e-7);
        assertEquals(2, eval("integ(0,\u03C0,sin(x))"), 1e-7);
    }

    @Test
    public void statistics() {
        // Sorted, the values are 1, 2, 3, 4. With an even count, the two middle ones are averaged.
        assertEquals(2.5, eval("median(4,1,3,2)"), EPS);
        // Mean 5, squared deviations total 32, and sqrt(32/7) ≈ 2.1381, so the divisor is n−1.
        assertEquals(2.138089935, eval("sd(2,4,4,4,5,5,7,9)"), 1e-9);
        assertEquals(4, eval("ir(1,2,3,4,5,6,7,8)"), EPS);
        // Mean 2.5, m2 = 1.25 and m4 = 2.5625. Then 2.5625/1.25² = 1.64, and 1.64 − 3 = -1.36.
        assertEquals(-1.36, eval("kurtosis(1,2,3,4)"), EPS);
        assertError(ArithmeticException.class, "variance(5)");
        // Only top-level commas split the items, not those inside mean(...) or sum(...). Each item
        // is evaluated on its own.
        assertArrayEquals(new double[]{1, 5, 2.5, 6}, Calculator.evaluateList("1,2+3,mean(2,3),sum(1,3,x) ", 0), EPS);
    }

    @Test
    public void syntaxAndMathErrors() {
        // A top-level comma such as 2,3 is a syntax error for evaluate, though evaluateList
        // accepts it.
        for (String bad : new String[]{"2)", "2+", "2++", "", " ", "foo(2)", "x", "2x", "sin()", "1.2.3", "2,3", "2E", "c99"})
            assertError(IllegalArgumentException.class, bad);
        // A negative base with a fractional power is a math error, not -2.
        for (String bad : new String[]{"1\u00F70", "ln(-1)", "7\u00A70", "asin(2)", "(-8)^(1\u00F73)"})
            assertError(ArithmeticException.class, bad);
        // When both apply, the syntax error is reported instead of the division by zero.
        assertError(IllegalArgumentException.class, "1\u00F70+");
    }

    @Test
    public void linearSystems() {
        // Each row holds n coefficients and then the right side: x+y=3 and x−y=1 give x=2, y=1.
        assertArrayEquals(new double[]{2, 1}, Calculator.solveLinear(new double[]{1, 1, 3, 1, -1, 1}, 2), EPS);
        assertArrayEquals(new double[]{2, 3, -1},
                Calculator.solveLinear(new double[]{2, 1, -1, 8, -3, -1, 2, -11, -2, 1, 2, -3}, 3), EPS);
        try {
            // The second row is twice the first, so there is no unique solution.
            Calculator.solveLinear(new double[]{1, 2, 3, 2, 4, 6}, 2);
            fail("singular");
        } catch (ArithmeticException expected) {
            // no unique solution
        }
    }

    @Test
    public void polynomialsAndCoordinates() {
        // Coefficients run from the highest degree down. Row 0 holds the real parts and row 1 the
        // imaginary parts, so x²+1 gives ±i.
        double[][] roots = Calculator.solvePolynomial(new double[]{1, 0, 1});
        assertArrayEquals(new double[]{0, 0}, roots[0], EPS);
        assertArrayEquals(new double[]{1, -1}, roots[1], EPS);
        roots = Calculator.solvePolynomial(new double[]{1, 0, -5, 0, 4});
        assertArrayEquals(new double[]{-2, -1, 1, 2}, roots[0], EPS);
        // Real roots must have imaginary parts of exactly zero.
        assertArrayEquals(new double[4], roots[1], 0);
        roots = Calculator.solvePolynomial(new double[]{1, 0, 0, -1});
        // x³−1 has the root 1 and the pair −1/2 ± i√3/2.
        assertArrayEquals(new double[]{-0.5, -0.5, 1}, roots[0], EPS);
        assertArrayEquals(new double[]{Math.sqrt(3) / 2, -Math.sqrt(3) / 2, 0}, roots[1], EPS);
        roots = Calculator.solvePolynomial(new double[]{1, -3, 3, -1});
        assertArrayEquals(new double[]{1, 1, 1}, roots[0], EPS);
        assertArrayEquals(new double[3], roots[1], 0);
        try {
            Calculator.solvePolynomial(new double[]{0, 1, 1});
            fail("leading zero");
        } catch (ArithmeticException expected) {
            // not a quadratic
        }
        // pol returns r and θ. With angleType 0, θ is in degrees.
        assertArrayEquals(new double[]{Math.sqrt(2), 45}, Calculator.pol(1, 1), EPS);
        assertArrayEquals(new double[]{0, 2}, Calculator.rec(2, 90), EPS);
        SettingsActivity.angleType = 1;
        assertArrayEquals(new double[]{2, Math.PI / 2}, Calculator.pol(0, 2), EPS);
        assertArrayEquals(new double[]{-1, 0}, Calculator.rec(1, Math.PI), EPS);
    }
}
