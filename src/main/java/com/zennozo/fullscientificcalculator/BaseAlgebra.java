package com.zennozo.fullscientificcalculator;

import java.util.LinkedList;

/**
 * Class for algebra in number systems
 * <p>
 *     Calculate, store, input and output base algebra. Basically all of the base calculations occurs here.
 *     Can handle bases 2 to 16. Also binary and unary operations. The answer must fit in 32 bits.
 * </p>
 */
class BaseAlgebra {
	/**
	 * While false, onBaseInput rejects every button and only records an invalidity.
	 */
	boolean baseCalculation = false;
	private LinkedList<BooleanEntity> entitySequence = new LinkedList<>();
	private SyntaxInvalidity invalidty;

	/**
	 * Default initialization
	 */
	BaseAlgebra(){

	}

	/**
	 * Used to copy the whole object
	 */
	BaseAlgebra(BaseAlgebra copyBase){
		this.baseCalculation = copyBase.baseCalculation;
		// The list is new but its entities are shared, so filling figure and base on the copy also
		// changes the original's entities.
		this.entitySequence = new LinkedList<>(copyBase.entitySequence);
	}

	/**
	 * For calculator reset
	 */
	void reset(){
		baseCalculation = false;
		entitySequence.clear();//resets/clears the whole object
	}

	/**
	 * Calculates the input
	 * <p>
	 *		Only complete algebra is calculated. The answer is written to
	 *		MainActivity.complexAnswer, errors set the flags in MainActivity.
	 * </p>
	 *
	 * @see MainActivity
	 */
	void calculateBaseEquation(){
		// Evaluates strictly left to right with no precedence, e.g. 2+3×4 gives 20. NOT
		// complements the running answer where it occurs.
		boolean fail = false;
		if (fillBooleanEquation()){
			try{
				long answer = 0;
				boolean first = true;
				// base ends as the base of the last number, so the result is printed in that base,
				// e.g. 10_2 + 10_10 gives 12_10.
				int base = 0, booleanLength = 0;
				String num;
				Subtype operator = Subtype.NONE;
				for (BooleanEntity entity: entitySequence){
					if(entity.type == Type.NUMBER){
						Number boolNum = (Number)entity;
						//convert to decimal
						base = Integer.valueOf(boolNum.base);
						// A base outside 2..16 is a math error, but an empty or non-numeric base
						// throws NumberFormatException and becomes a syntax error.
						if(base > 16 || base < 2)
							throw new ArithmeticException();
						// Keeps the digit count of the last binary figure so the result can keep
						// its leading zeroes.
						if (base == 2)
							booleanLength = boolNum.figure.length();
						// BASE_ONLY numbers have no figure and add no value; they only change the
						// output base.
						if (entity.subtype == Subtype.TRUE_NUMBER) {
							if (first) {
								answer = Long.valueOf(boolNum.figure, Integer.valueOf(boolNum.base));
								first = false;
							} else {
								switch (operator) {
									case ADDITION:
										answer += Long.valueOf(boolNum.figure, Integer.valueOf(boolNum.base));
										break;
									case SUBSTRACT:
										answer -= Long.valueOf(boolNum.figure, Integer.valueOf(boolNum.base));
										break;
									case MULTIPLICATION:
										answer *= Long.valueOf(boolNum.figure, Integer.valueOf(boolNum.base));
										break;
									case DIVISION:
										answer /= Long.valueOf(boolNum.figure, Integer.valueOf(boolNum.base));
										break;
									case OR:
										answer |= Long.valueOf(boolNum.figure, Integer.valueOf(boolNum.base));
										break;
									case AND:
										answer &= Long.valueOf(boolNum.figure, Integer.valueOf(boolNum.base));
										break;
									case XOR:
										answer ^= Long.valueOf(boolNum.figure, Integer.valueOf(boolNum.base));
										break;
								}
								operator = Subtype.NONE;
							}
						}
					} else if (entity.type == Type.UNIOPERATOR){
						operator = entity.subtype;
					} else if (entity.type == Type.MONOOPERATOR){
						answer = ~answer;
					}
				}
				// A trailing operator with no number after it leaves the algebra incomplete and
				// goes to the syntax-error path.
				if(operator != Subtype.NONE)
					throw new IllegalArgumentException();
				//finalize answer and dealing with numbers having leading zeroes
				int intAnswer = (int)answer;
				// The long is narrowed to 32 bits; any result outside the int range, such as from
				// multiplying, is a math error.
				if(answer != intAnswer)//if loses bits
					throw new ArithmeticException();
				num = Long.toString(intAnswer, base);
				// Pads or trims a binary result to the longer of the result and the last binary
				// operand, e.g. 0011 AND 0001 gives 0001 and 0011 + 1 gives 100.
				if(base == 2) {
					int tmpBooleanLength = num.length();
					if (tmpBooleanLength != booleanLength) {
						if (booleanLength < tmpBooleanLength) {
							booleanLength = tmpBooleanLength;
						}
						// Pads the 64-bit two's-complement string with zeroes, then drops leading
						// digits down to booleanLength.
						num = String.format("%64s",Long.toBinaryString(intAnswer)).replace(" ", "0");
						while (num.length() > booleanLength) {
							num = num.substring(1, num.length());
						}
					}
				}
				num = num.toUpperCase();
				String baseStr = Integer.toString(base);
				MainActivity.syntaxError = true;
				MainActivity.complexAnswer.isComplex = true;
				MainActivity.complexAnswer.answer = "\\text\"Answer\"= \\text\""+num+"\"_"+baseStr;
			} catch (IllegalArgumentException e){
				//Not complete algebra
				fail = true;
				MainActivity.syntaxError = true;
			} catch (Exception e){
				//Math error
				fail = true;
				MainActivity.mathError = true;
			}
		}

		if(!fail)
			MainActivity.syntaxError = true;
	}

	/**
	 * Handles the calls from buttons. Uses helper methods for specific purposes like input of a
	 * number and operations.
	 * @return successful/false
	 *
	 * @see #addNumber()
	 * @see #addLetter(int)
	 * @see #addUniOperator(int)
	 * @see #addMonoOperator()
	 */
	boolean onBaseInput(int inputId) {
		if (baseCalculation) {
			switch (inputId) {
				//Number
				case R.id.addbasenumber:
					return addEntity(addNumber());
				case R.id.A:
				case R.id.B:
				case R.id.C:
				case R.id.D:
				case R.id.E:
				case R.id.F:
					return addLetter(inputId);

				//UniOperators
				case R.id.division:
				case R.id.addition:
				case R.id.subtraction:
				case R.id.multiplication:
				case R.id.OR:
				case R.id.AND:
				case R.id.XOR:
					// The result of adding the operator is ignored. A number slot is still added,
					// and the return value reflects only that number.
					addEntity(addUniOperator(inputId));
					return addEntity(addNumber());
				//MonoOperator
				case R.id.NOT:
					return addEntity(addMonoOperator());
			}
		}
		//Input errors driver
		switch (inputId) {
			case R.id.A:
			case R.id.B:
			case R.id.C:
			case R.id.D:
			case R.id.E:
			case R.id.F:
				setSyntaxInvalidity(SyntaxInvalidity.NEED_BASE_NUMBER_FOR_HEX);
				break;
			default:
				setSyntaxInvalidity(SyntaxInvalidity.NEED_BASE_NUMBER);
		}
		return false;
	}

	/**
	 * @see #invalidty
	 * @return invalidty
	 */
	SyntaxInvalidity getSyntaxInvalidity() {
		return invalidty;
	}

	//SECONDARY METHODS

	/**
	 * @see #invalidty
	 */
	private void setSyntaxInvalidity(SyntaxInvalidity invalidty) {
		this.invalidty = invalidty;
	}

	/**
	 * Adds an entity (number, uniOperator, monoOperator)
	 * @return successful/false
	 */
	private boolean addEntity(BooleanEntity entity) {
		if (entity == null) {
			return false;
		}

		//*isolate entities
		if (!TagText.getContent(TagText.entities - 1).equals("EMPTY")) {
			TagText.text.append("[EMPTY]");
			TagText.entities++;
		}
		int tmpCursorPos = TagText.cursorPos;
		TagText.cursorPos = TagText.entities - 1;

		//add the string format
		if (entity.type == Type.NUMBER) {
			String common = MainActivity.jumpAllocator.addJump();
			if (entity.subtype == Subtype.TRUE_NUMBER) {
				//figure
				TagText.addText("SJS:COMMON:" + common + ":BASE:BASE_FIGURE:SKIP");
				TagText.addText("EMPTY");
				TagText.addText("JE:COMMON:" + common + ":BASE:BASE_FIGURE:SKIP");

				//base
				TagText.addText("JS:COMMON:" + common + ":BASE:BASE_NUM:SKIP");
				TagText.addText("EMPTY");
				TagText.addText("SJE:COMMON:" + common + ":BASE:BASE_NUM:SKIP");
			} else{//BASE_ONLY
				//parentheses
				TagText.addText("):SKIP");

				//base
				TagText.addText("SJS:COMMON:" + common + ":BASE:BASE_NUM:SKIP");
				TagText.addText("EMPTY");
				TagText.addText("SJE:COMMON:" + common + ":BASE:BASE_NUM:SKIP");
				//parentheses
				TagText.text = new StringBuilder("[(:SKIP]").append(TagText.text);
				TagText.entities++;
			}
			//save the tagId for the future reference
			((Number)entity).common = common;
			//move the cursor to the first empty slot
			TagText.cursorPos = 0;
			TagText.cursorPos = TagText.skipToEmpty();
		} else if(entity.type == Type.MONOOPERATOR){
			TagText.entities++;
			tmpCursorPos++;
			// Both cursors move by one to stay on the same entity after the prefix is inserted.
			TagText.cursorPos++;
			TagText.text = new StringBuilder("[(:SKIP]").append(TagText.text);
			//parentheses
			TagText.addText("):SKIP");

			//operator
			TagText.addText("^\\text\"NOT\":SKIP");

			TagText.cursorPos = tmpCursorPos;
		} else if(entity.type == Type.UNIOPERATOR){
			//isolation
			boolean isolate;
			// Addition and subtraction need no brackets because evaluation is already left to
			// right. Other operators wrap everything before them, so the display reads (a+b)×c as
			// it is computed.
			switch (entity.subtype){
				case ADDITION:
				case SUBSTRACT:
					isolate = false;
					break;
				default :
					isolate = true;
			}
			if(isolate){
				TagText.entities++;
				tmpCursorPos++;
				TagText.cursorPos++;
				TagText.text = new StringBuilder("[(:SKIP]").append(TagText.text);
				TagText.addText("):SKIP");
			}

			switch (entity.subtype){
				case ADDITION:
					TagText.addText("+:SKIP");
					break;
				case SUBSTRACT:
					TagText.addText("-:SKIP");
					break;
				case MULTIPLICATION:
					TagText.addText("×:SKIP");
					break;
				case DIVISION:
					TagText.addText("÷:SKIP");
					break;
				case OR:
					TagText.addText("\\;\\text\"OR\"\\::SKIP");
					break;
				case AND:
					TagText.addText("\\;\\text\"AND\"\\::SKIP");
					break;
				case XOR:
					TagText.addText("\\;\\text\"XOR\"\\::SKIP");
					break;
			}
			//reset
			TagText.cursorPos = tmpCursorPos;
		}
		TagText.replaceContent(TagText.entities - 1, "");

		//*add the instance
		entitySequence.add(entity);

		return true;
	}

	/**
	 * Adds letters to the figure of a number
	 *
	 * @see #addEntity(BooleanEntity entity)
	 * @see #onBaseInput(int)
	 * @return successful/false
	 */
	private boolean addLetter(int input) {
		// Letters are accepted only while the cursor is inside a figure region, never in the base
		// field.
		if (TagText.withinBoundsOf("BASE_FIGURE")) {
			switch (input) {
				case R.id.A:
					TagText.addText("A");
					break;
				case R.id.B:
					TagText.addText("B");
					break;
				case R.id.C:
					TagText.addText("C");
					break;
				case R.id.D:
					TagText.addText("D");
					break;
				case R.id.E:
					TagText.addText("E");
					break;
				case R.id.F:
					TagText.addText("F");
					break;
			}
			return true;
		} else{
			setSyntaxInvalidity(SyntaxInvalidity.OUT_OF_BOUNDS_FOR_BASE);
			return false;
		}
	}

	/**
	 * sets the instanced numbers figure and base from algebra string
	 * @return successful/false
	 */
	private boolean fillBooleanEquation(){
		// Any failure to find the tags leaves this false, and calculateBaseEquation then computes
		// nothing.
		boolean result = false;
		try{
			for (BooleanEntity entity: entitySequence){
				if(entity.type == Type.NUMBER){
					Number num = (Number)entity;
					if(num.subtype == Subtype.TRUE_NUMBER){
						//figure
						int start = TagText.getContentPos("SJS:COMMON:"+ num.common+":BASE:BASE_FIGURE");
						int end = TagText.getContentPos("JE:COMMON:"+ num.common+":BASE:BASE_FIGURE");
						String f = TagText.entitySubString(start + 1, end);
						f = f.replace("[", "");
						f = f.replace("]", "");
						f = f.replace("EMPTY", "");
						num.figure = f;

						//base
						start = TagText.getContentPos("JS:COMMON:"+ num.common+":BASE:BASE_NUM");
						end = TagText.getContentPos("SJE:COMMON:"+ num.common+":BASE:BASE_NUM");
						String b = TagText.entitySubString(start + 1, end);
						b = b.replace("]", "");
						b = b.replace("[", "");
						b = b.replace("EMPTY", "");
						num.base = b;

					} else{//BASE_ONLY
						int start = TagText.getContentPos("SJS:COMMON:"+ num.common+":BASE:BASE_NUM");
						start+=1;
						int end = TagText.getContentPos("SJE:COMMON:"+ num.common+":BASE:BASE_NUM");
						num.base = TagText.entitySubString(start, end);
						num.base = num.base.replace("[", "");
						num.base = num.base.replace("]", "");
						num.base = num.base.replace("EMPTY", "");
					}
				}
			}
			result = true;
		} catch (Exception e){
			//silently ignore the exception, result will default as false
		}
		return result;
	}

	/**
	 * Creates an instance of Number class
	 * @see Number
	 * @return instance of Number
	 */
	private Number addNumber(){
		// The first number, and any number after an operator, gets a figure and a base. After a
		// number or NOT, only a base is added.
		if(entitySequence.isEmpty()){
			return new Number(BaseAlgebra.Subtype.TRUE_NUMBER);
		}
		BooleanEntity entity = entitySequence.peekLast();
		if(entity.type == BaseAlgebra.Type.NUMBER
				|| entity.type == BaseAlgebra.Type.MONOOPERATOR){
			return new Number(BaseAlgebra.Subtype.BASE_ONLY);
		}
		return new Number(BaseAlgebra.Subtype.TRUE_NUMBER);
	}

	/**
	 * Creates a MonoOperator
	 * <p>
	 *		MonoOperators can only be added after a number or another MonoOperator,
	 *		not at the beginning of the sequence or after a UniOperator
	 * </p>
	 *
	 * @see MonoOperator
	 * @return MonoOperator or null
	 */
	private MonoOperator addMonoOperator(){
		// Returns null at the start or right after an operator, so NOT cannot follow an operator.
		if(!entitySequence.isEmpty()) {
			BooleanEntity entity = entitySequence.peekLast();
			if (entity.type != Type.UNIOPERATOR) {
				return new MonoOperator(Subtype.NOT);
			}
		}
		return null;
	}

	/**
	 * Creates a UniOperator for the given button
	 * <p>
	 * UniOperators can only be added after a number or a MonoOperator
	 * </p>
	 *
	 * @see UniOperator
	 * @return UniOperator or null
	 */
	private UniOperator addUniOperator(int id) {
		if(!entitySequence.isEmpty()) {
			BooleanEntity entity = entitySequence.peekLast();
			if (entity.type != Type.UNIOPERATOR) {
				switch (id) {
					case R.id.division:
						return new UniOperator(Subtype.DIVISION);
					case R.id.addition:
						return new UniOperator(Subtype.ADDITION);
					case R.id.subtraction:
						return new UniOperator(Subtype.SUBSTRACT);
					case R.id.multiplication:
						return new UniOperator(Subtype.MULTIPLICATION);
					case R.id.OR:
						return new UniOperator(Subtype.OR);
					case R.id.AND:
						return new UniOperator(Subtype.AND);
					case R.id.XOR:
						return new UniOperator(Subtype.XOR);
				}
			}
		}
		return null;
	}

	//INSTANCES
	private enum Subtype {TRUE_NUMBER, BASE_ONLY, NONE, OR, AND, NOT, XOR, MULTIPLICATION, ADDITION, SUBSTRACT, DIVISION}
	private enum Type{NUMBER, MONOOPERATOR, UNIOPERATOR}

	/**
	 * BooleanEntity class
	 */
	private class BooleanEntity{
		Subtype subtype;
		Type type;
	}

	/**
	 * Class for storing number data
	 * <p>
	 *		BooleanEntity class instance which determines the number against others. Figure is the
	 * 		value and base the base, with common used in tags to determine the TagText data.
	 * </p>
	 */
	private class Number extends BooleanEntity{
		/**
		 * common is the jump id embedded in this number's tags. fillBooleanEquation finds the
		 * figure and base by it.
		 */
		String figure, base, common;

		/**
		 * Default initialization
		 * @param subtype {@link #subtype}
		 */
		Number(Subtype subtype){
			type = Type.NUMBER;
			this.subtype = subtype;
			this.figure = "";
			this.base = "";
		}
	}

	/**
	 * Class for storing mono operator data
	 */
	private class MonoOperator extends BooleanEntity{

		/**
		 * Default initialization
		 * @param subtype {@link #subtype}
		 */
		MonoOperator(Subtype subtype) {
			this.type = Type.MONOOPERATOR;
			this.subtype = subtype;
		}
	}

	/**
	 * Class for storing uni operator data
	 */
	private class UniOperator extends BooleanEntity{
		UniOperator(Subtype subtype) {
			this.type = Type.UNIOPERATOR;
			this.subtype = subtype;
		}
	}
}
