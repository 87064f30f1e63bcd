package com.zennozo.fullscientificcalculator;

/**
 * Complex answer store.
 * <p>
 * Holds the answer of a calculation.
 * </p>
 */
public class ComplexAnswer{

	boolean isComplex = false;
	String answer = "";
	/**
	 * reset() replaces these four-slot arrays instead of clearing them, so references taken
	 * earlier keep the old values.
	 */
	String[] complexNumber = new String[4];
	String[] realNumber = new String[4];
	BaseAnswer baseAnswer = new BaseAnswer();

	/**
	 * Reset complex number
	 */
	void reset(){
		isComplex = false;
		complexNumber = new String[4];
		realNumber = new String[4];
		baseAnswer = new BaseAnswer();
		answer = "";
	}

	/**
	 * For base calculation answer
	 */
	class BaseAnswer{
		String answer;
		int base;

		BaseAnswer(){
			base = 0;
			answer = "";
		}
	}


}
