package com.zennozo.fullscientificcalculator;

/**
 * <p>
 * Custom Math methods. For handling Math.cos, sin, and tan
 * rounding errors
 * </p>
 */
public class CustomMath {

	private CustomMath() {
	}

	/**
	 * cos
	 *
	 * @param val angle in radians
	 * @return cos(val)
	 */
	public static double cos(double val) {
		// Going through degrees and reducing into (-360, 360) puts whole turns on the same angles
		// the checks compare against, e.g. 7π becomes 1260° and then 180°.
		val = StrictMath.toDegrees(val);
		val %= 360;
		val = StrictMath.cos(StrictMath.toRadians(val));
		// cos of 90° in radians is about 6.1e-17, not 0. Only results exactly equal to these
		// residues are snapped to 0.
		if (val == StrictMath.cos(Math.toRadians(90)) ||
				val == StrictMath.cos(Math.toRadians(270)) ||
				val == StrictMath.cos(Math.toRadians(-90)) ||
				val == StrictMath.cos(Math.toRadians(-270))) {
			val = 0;
		}
		return val;
	}

	/**
	 * sin
	 *
	 * @param val angle in radians
	 * @return sin(val)
	 */
	public static double sin(double val) {
		val = StrictMath.toDegrees(val);
		val %= 360;
		val = StrictMath.sin(StrictMath.toRadians(val));
		if (val == StrictMath.sin(Math.toRadians(180)) ||
				val == StrictMath.sin(Math.toRadians(360)) ||
				val == StrictMath.sin(Math.toRadians(-180)) ||
				val == StrictMath.sin(Math.toRadians(-360))) {
			val = 0;
		}
		return val;
	}

	/**
	 * tan
	 *
	 * @param val angle in radians
	 * @return tan(val)
	 */
	public static double tan(double val) {
		val = StrictMath.toDegrees(val);
		val %= 360;
		val = StrictMath.tan(StrictMath.toRadians(val));
		if (val == StrictMath.tan(Math.toRadians(360)) ||
				val == StrictMath.tan(Math.toRadians(180)) ||
				val == StrictMath.tan(Math.toRadians(-360)) ||
				val == StrictMath.tan(Math.toRadians(-180))) {
			val = 0;
		} else if (val == StrictMath.tan(Math.toRadians(270)) ||
				val == StrictMath.tan(Math.toRadians(90)) ||
				val == StrictMath.tan(Math.toRadians(-270)) ||
				val == StrictMath.tan(Math.toRadians(-90))) {
			throw new ArithmeticException();
		}
		return val;
	}
}
