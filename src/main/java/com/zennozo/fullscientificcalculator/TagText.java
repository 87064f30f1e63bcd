/*
 * Keeps a calculator expression as one shared StringBuilder of bracketed entities, such as
 * [2][+][EMPTY], along with an entity-index cursor and a running entity count, and provides the
 * editing, navigation and rendering steps over it. Powers, fractions, roots and multi-slot
 * functions are runs of tag entities that share one COMMON id taken from
 * MainActivity.jumpAllocator: SJS and SJE mark the outer start and end, JE and JS mark the breaks
 * between parts, and EMPTY entities act as empty slots and pads. Single inserts go through
 * addText, which writes before the entity under the cursor. Whole-structure edits rebuild text
 * from entity substrings and then adjust entities and cursorPos by hand. Every lookup rescans the
 * text from its start through getContent, which also records the character span of the entity it
 * returns, and initialFunc renders markup from a temporary rewrite before putting the stored text
 * back.
 */
package com.zennozo.fullscientificcalculator;

import android.widget.Button;

/**
 * All members are static and the private constructor blocks instances, so every caller works on
 * the same expression, cursor and counters.
 */
final class TagText {
    /**
     * Entities are stored as [content] runs; content must hold no bracket, because every position
     * lookup counts '[' or ']' characters. The text starts as one EMPTY entity for the cursor to
     * rest on.
     */
    static volatile StringBuilder text = new StringBuilder("[EMPTY]");
    /**
     * Index of the entity just right of the caret; addText inserts before it and then adds one, so
     * it keeps naming the same entity after the insert.
     */
    static volatile int cursorPos = 0;
    /**
     * Number of bracketed entities in text, kept by hand: each insert or erase here adjusts it,
     * and every scan bounded by it would skip or overrun entities if it drifted from the real
     * count.
     */
    static volatile int entities = 1;
    /**
     * Character offsets of the '[' and ']' of the entity most recently found by getContent;
     * addText reads cursorSpanStart as its insert point, so it depends on the getContent call made
     * just before.
     */
    static volatile int cursorSpanStart = 0;
    static volatile int cursorSpanEnd = 0;
    /**
     * Set by delimit: lEnd is the first entity of the operand left of the caret and rEnd the
     * exclusive end of the operand to its right, so addFraction takes lEnd..cursorPos-1 as
     * numerator and cursorPos..rEnd-1 as denominator.
     */
    static volatile int lEnd, rEnd;

    private TagText(){}

    /**
     * Counts '[' characters to reach entity pos, then swaps its inner text or, when string is
     * empty, removes the entity with both brackets and lowers entities. A pos past the last entity
     * changes nothing, and replacement text holding a bracket would shift every later index.
     */
    static void replaceContent(int pos, String string){
        int cursor = 0;
        for (int i = 0; i < text.length(); i++)
            if (text.charAt(i) == '[') {
                if (cursor == pos) {
                    if (string.equals("")) { //Removes an entire entity
                        // The +1 makes the delete take the closing bracket as well, so no stray
                        // ']' is left behind.
                        text.delete(i, text.toString().indexOf(']',i)+1);
                        entities--;
                        break;
                    }
                    // The brackets stay and only the text between them changes, so entities needs
                    // no update here.
                    text.replace(i+1, text.toString().indexOf(']',i),string);
                    break;
                }
                cursor++;
            }
    }

    /**
     * Moves the caret one editable step for direction l, r, u or d; any other char does nothing.
     * Horizontal moves recurse past tag entities, while vertical moves jump between stacked parts
     * of the same structure, found by matching COMMON ids.
     */
    static void moveCursor(char direction){
        String test, common;
        switch (direction) {
            case 'l':
                // isValidMove only confirms that an editable entity exists that way; the step
                // itself is always one entity, and the recursion below handles tags.
                if(isValidMove('l')) {
                    --cursorPos;
                    test = getContent(cursorPos);
                    // Outer SKIP tags are never left under the caret on a left move, so the move
                    // repeats.
                    if (test.contains("SKIP"))
                        moveCursor('l');
                    else if (test.contains("JS")) {
                        // Takes the text between the tag's first two colons (COMMON in every tag
                        // built in this class) and walks left to the nearest entity containing JE:
                        // followed by it, then steps once more. Example: from the first
                        // denominator entity, the step lands on JS, the JE just before it is
                        // found, and the recursive step leaves the caret on the EMPTY that ends
                        // the numerator.
                        int idx = test.indexOf(':');
                        test = test.substring(idx + 1, test.indexOf(':', idx + 1));
                        // The walk starts at the JS itself, which holds no JE, and includes index
                        // 0.
                        for (int i = cursorPos; i >= 0; i--) {
                            if (getContent(i).contains("JE:" + test)) {
                                cursorPos = i;
                                moveCursor('l');
                                break;
                            }
                        }
                    }
                }
                break;
            case 'r':
                if(isValidMove('r')) {
                    // Mirror of the left case: landing on a JE walks right to the nearest entity
                    // containing JS: plus the same word and steps once more. From the EMPTY ending
                    // a numerator the caret thus passes JE and JS and reaches the first
                    // denominator entity.
                    ++cursorPos;
                    test = getContent(cursorPos);
                    if (test.contains("SKIP"))
                        moveCursor('r');
                    else if (test.contains("JE")) {
                        int idx = test.indexOf(':');
                        test = test.substring(idx + 1, test.indexOf(':', idx+1));
                        for (int i = cursorPos; i < entities - 1; i++) {
                            if (getContent(i).contains("JS:" + test)) {
                                cursorPos = i;
                                moveCursor('r');
                                break;
                            }
                        }
                    }
                }
                break;
            case 'u':
                //Determine if the current position is within a vertical entity, regardless of X and Y indexing
                for(int i = cursorPos; i < entities; i++) {
                    test = getContent(i);
                    // Finds the first vertical JS at or after the caret; a same-id vertical JS at
                    // or before it (the structure's SJS counts, as it also contains JS and
                    // VERTICAL) means the caret is inside that stacked structure.
                    if (test.contains("JS") && test.contains("VERTICAL")) {
                        common = getSubContent(test, "COMMON");
                        for (int j = cursorPos; j > 0; j--) { //If it is, jump into it
                            test = getContent(j);
                            if (test.contains("COMMON:" + common) && test.contains("JS") && test.contains("VERTICAL")) {
                                // Lands on the first entity of the part this JS opens. Example:
                                // from the summation slot rendered after x=, i is the JS FIRST
                                // VERTICAL tag and the caret moves into the slot that initialFunc
                                // renders after ↖.
                                cursorPos = i+1;
                                return;
                            }
                        }
                    }
                }
                //If there are no vertical entities to XY jump into above the cursor position, search upward.
                for(int i = cursorPos; i > 0; i--) {
                    test = getContent(i);
                    //Look for a JS of an entity
                    if (test.contains("JS") && (test.contains("FRACTION") || (test.contains("REALF") && test.contains("SECOND")))) {
                        common = getSubContent(test, "COMMON");
                        //Search downward for the JE
                        for (int j = cursorPos; j < entities; j++) {
                            test = getContent(j);
                            // A same-id JE at or after the caret confirms the caret lies in that
                            // bottom part; SJE tags also match, since they contain JE.
                            if (test.contains("COMMON:" + common) && test.contains("JE") && (test.contains("FRACTION") || (test.contains("REALF") && test.contains("SJE")))) {
                                //If we find the JE, search upward for the first JE
                                for (int k = i; k > 0; k--) {
                                    test = getContent(k);
                                    if (test.contains("COMMON:" + common) && test.contains("JE") && ((test.contains("FRACTION") || (test.contains("REALF") && test.contains("FIRST"))))) {
                                        // k-1 is the EMPTY that ends the top part. Example: a
                                        // denominator whose JS is at 8 has its JE at 7, so
                                        // cursorPos becomes 6, the EMPTY closing the numerator.
                                        cursorPos = k-1;
                                        return;
                                    }
                                }
                                // Leaves the search for this candidate; the outer loop goes on to
                                // earlier JS tags.
                                break;
                            }
                        }
                    }
                }
                //Determine if the current position is within a special function, regardless of X and Y indexing
                if(text.toString().contains("SPECIAL") || text.toString().contains("MATRIX")) {
                    for(int i = cursorPos; i >= 0; i--) {
                        test = getContent(i);
                        // The nearest SERTICAL JE at or before the caret, matched by a same-id
                        // SERTICAL JE at or after it (the SERTICAL SJE counts), means a row lies
                        // above.
                        if (test.contains("JE") && test.contains("SERTICAL")) {
                            common = getSubContent(test, "COMMON");
                            for (int j = cursorPos; j < entities; j++) {
                                test = getContent(j);
                                if (test.contains("COMMON:" + common) && test.contains("JE") && test.contains("SERTICAL")) {
                                    // i-1 is the EMPTY just before that row break, the last slot
                                    // of the row above.
                                    cursorPos = i-1;
                                    return;
                                }
                            }
                        }
                    }
                }
                break;
            case 'd':
                for (int i = cursorPos; i > 0; i--) {
                    test = getContent(i);
                    // For an untagged entity getSubContent returns the whole content, so the
                    // COMMON test below fails for it.
                    common = getSubContent(test, "COMMON");
                    // A vertical JE at or before the caret whose id also has a vertical JE at or
                    // after it means the caret sits in the second stacked part.
                    if (test.contains("COMMON:" + common) && test.contains("JE") && test.contains("VERTICAL")) {
                        //If we find the JE, search downward for the matching JE
                        for (int j = cursorPos; j < entities; j++) {
                            test = getContent(j);
                            if (test.contains("COMMON:" + common) && test.contains("JE") && test.contains("VERTICAL")) {
                                // i-1 is the EMPTY that ends the first stacked part.
                                cursorPos = i-1;
                                return;
                            }
                        }
                    }
                }
                for (int i = cursorPos; i < entities; i++) {
                    test = getContent(i);
                    //Look for a JE of an entity
                    if (test.contains("JE") && (test.contains("FRACTION") || (test.contains("REALF") && test.contains("FIRST")))) {
                        common = getSubContent(test, "COMMON");
                        //Search upward for the JS
                        for (int j = cursorPos; j > 0; j--) {
                            test = getContent(j);
                            if (test.contains("COMMON:" + common) && test.contains("JS") && (test.contains("FRACTION") || (test.contains("REALF") && test.contains("FIRST")))) {
                                //If we find the JS, search downward for the second JS
                                for (int k = i; k < entities; k++) {
                                    test = getContent(k);
                                    if (test.contains("COMMON:" + common) && test.contains("JS") && ((test.contains("FRACTION") || (test.contains("REALF") && test.contains("SECOND"))))) {
                                        // k+1 is the first entity of the bottom part. Example: a
                                        // numerator ending with JE at 6 has its JS at 7, so
                                        // cursorPos becomes 8.
                                        cursorPos = k+1;
                                        return;
                                    }
                                }
                                // Only the first matching opener is used for this JE; the outer
                                // loop then tries later JE tags.
                                break;
                            }
                        }
                    }
                }
                if(text.toString().contains("SPECIAL") || text.toString().contains("MATRIX")) {
                    //Search for a JS
                    for (int i = cursorPos; i < entities; i++) {
                        test = getContent(i);
                        // The next SERTICAL JS after the caret opens a row; a same-id SERTICAL JS
                        // at or before the caret confirms the caret is inside that structure.
                        if (test.contains("JS") && test.contains("SERTICAL")) {
                            common = getSubContent(test, "COMMON");
                            for (int j = cursorPos; j >= 0; j--) {
                                test = getContent(j);
                                if (test.contains("COMMON:" + common) && test.contains("JS") && test.contains("SERTICAL")) {
                                    // i+1 is the first slot of the row below.
                                    cursorPos = i+1;
                                    return;
                                }
                            }
                        }
                    }
                }
                break;
        }
    }

    /**
     * Inserts one entity just before the one under the caret and keeps the caret on that same
     * entity. Example: text [EMPTY] with cursorPos 0 and addText("2") gives [2][EMPTY], cursorPos
     * 1 and entities 2.
     */
    static void addText(String string){
        getContent(cursorPos); //Updates cursorSpanStart to the insertion point
        // The increment can come before the insert because the character offset was already
        // captured by getContent.
        cursorPos++;
        text.insert(cursorSpanStart, "[" + string + "]");
        entities++;
    }

    /**
     * Result goes to lEnd and rEnd. Example: with [1][+][2][3][EMPTY], the caret on EMPTY at 4,
     * and digits that match none of the listed cases, the right scan stops at once because nothing
     * follows the EMPTY, so rEnd stays 4; the left scan takes 3 and 2 and stops at +, so lEnd is
     * 2.
     */
    static void delimit() { //A function that guesses how much text gets applied when adding special functions to the screen
        // subScope counts parentheses and function names, superScope SJS/SJE pairs, and megaScope
        // JS/JE pairs; each scan stops at a boundary met while none of the three is positive.
        int subScope = 0, superScope = 0, megaScope = 0;
        String test;
        // Both ends start at the caret, so a side with no operand yields an empty range.
        lEnd = cursorPos;
        rEnd = cursorPos;
        //Setting i to entities ends the scan
        for(int i = cursorPos; i < entities; i++){
            test = getContent(i);
            // An outer end tag with no scope open is counted into rEnd and the scan stops there.
            if(test.contains("SJE")) {
                superScope--;
                if(!((subScope>0)||(superScope>0)||(megaScope>0))) {
                    rEnd++;
                    break;
                }
            } else if(test.contains("JE")) {
                megaScope--;
                if(!((subScope>0)||(superScope>0)||(megaScope>0))) {
                    rEnd++;
                    break;
                }
            } else if(test.contains("UNLIMITING")){
                // An unlimiting structure opened to the right is taken whole: rEnd moves just past
                // its SJE, and the scan resumes after it.
                if(test.contains("SJS")){
                    int temp = getContentPos("SJE:COMMON:" + getSubContent(test, "COMMON"));
                    rEnd=temp+1;
                    i=temp; //The loop step moves past the entity end
                    continue;
                }
            }else
                switch (test) {
                    case "(":
                        subScope++;
                        break;
                    // A ')' that balances one opened in this scan is taken into the range; one
                    // closing an enclosing pair leaves subScope negative and is not taken.
                    case ")":
                        subScope--;
                        if(!((subScope>0)||(superScope>0)||(megaScope>0))) {
                            if(subScope==0)
                                rEnd++;
                            i = entities;
                        }
                        break;
                    // An EMPTY pad is looked past when a parenthesis or structure starts right
                    // after it, which opens the matching scope; otherwise it ends the scan if
                    // nothing is open.
                    case "EMPTY":
                        test = getContent(i+1); //Check the following entity for an opening scope
                        if (test.contains("("))
                            subScope++;
                        else if(test.contains("SJS"))
                            superScope++;
                        else if(test.contains("JS"))
                            megaScope++;
                        else if(!((subScope>0)||(superScope>0)||(megaScope>0)))
                            i = entities;
                        break;
                    // Operators end the operand only at top level; inside an open scope they are
                    // taken along.
                    case "+":
                    case "-":
                    case "×":
                    case "÷":
                        if(!((subScope>0)||(superScope>0)||(megaScope>0)))
                            i = entities;
                        break;
                }
            // Each entity the scan moves past is added to the range; the stopping cases set i to
            // entities so this step is skipped.
            if(i!=entities)
                rEnd++;
        }
        //Setting i to -1 ends the scan
        subScope = 0; megaScope = 0; superScope = 0;
        for(int i = cursorPos - 1; i >= 0; i--) {
            test = getContent(i);
            // An SJS with no open scope ends the scan; if it closes a structure counted on the way
            // (superScope back at 0), lEnd takes it and the EMPTY pad in front, and if the caret
            // was inside it (negative), nothing is taken.
            if(test.contains("SJS")) {
                superScope--;
                if(!((subScope>0)||(superScope>0)||(megaScope>0))) {
                    if(superScope==0)
                        lEnd-=2;
                    i = -1;
                }
            }else if(test.contains("JS")) {
                // A JS ends the scan once no scope is open and is never taken into the range.
                megaScope--;
                if(!((subScope>0)||(superScope>0)||(megaScope>0)))
                    i = -1;
            }else if(test.contains("UNLIMITING")){
                if(test.contains("SJE")){
                    // An unlimiting structure ending just left is taken whole: lEnd moves to the
                    // entity before its SJS, the EMPTY pad, and the scan goes on to the left of
                    // that.
                    int temp = getContentPos("SJS:COMMON:" + getSubContent(test,"COMMON"))-1;
                    lEnd=temp;
                    i=temp; //The loop step moves before the entity start
                    continue;
                }
            }else if(ConstantValues.ALL_SEMI_FUNCTIONS.contains(test)) {
                subScope--;
                if(!((subScope>0)||(superScope>0)||(megaScope>0))) {
                    if(subScope==0)
                        lEnd--;
                    i = -1;
                }
            }else if((test.contains("SJE") && lEnd == cursorPos) || (test.contains("SJE") && !getContent(i+1).equals("EMPTY")))
                superScope++;
            else if((test.contains("JE") && lEnd == cursorPos) || (test.contains("SJE") && !getContent(i+1).equals("EMPTY")))
                megaScope++;
            else
                switch (test) {
                    // A '(' with no matching ')' seen on the way belongs to an enclosing pair, so
                    // it ends the scan without being taken.
                    case "(":
                        subScope--;
                        if(!((subScope>0)||(superScope>0)||(megaScope>0))) {
                            if(subScope == 0)
                                lEnd--;
                            i = -1;
                        }
                        break;
                    case ")":
                        subScope++;
                        break;
                    // Mirror of the right scan: the EMPTY is looked past when a parenthesis or
                    // structure closes just before it.
                    case "EMPTY":
                        test = getContent(i-1); //Check the preceding entity for a closing scope
                        if (test.contains(")"))
                            subScope++;
                        else if(test.contains("SJE"))
                            superScope++;
                        else if(test.contains("JE"))
                            megaScope++;
                        else if(!((subScope>0)||(superScope>0)||(megaScope>0)))
                            i=-1;
                        break;
                    case "+":
                    case "-":
                    case "×":
                    case "÷":
                        if(!((subScope>0)||(superScope>0)||(megaScope>0)))
                            i=-1;
                        break;
                }
            // Every entity passed is added to the range by moving lEnd left; stopping cases set i
            // to -1 so this is skipped.
            if(i!=-1)
                lEnd--;
        }
    }

    static void addPower(int pow){ //Apply an exponential entity
        // Nothing is built when the entity left of the caret belongs to a power, so no second
        // power is created right after one.
        if(!getContent(cursorPos - 1).contains("POWER")) {
            // Every tag of this power carries the new id, which moveCursor, delimit and eraseScope
            // match on.
            String common = MainActivity.jumpAllocator.addJump();
            addText("EMPTY"); //Pad left with empty value

            // SKIP makes horizontal moves pass the tag, and UNLIMITING makes delimit take the
            // whole power as one operand.
            addText("SJS:COMMON:" + common + ":POWER:SKIP:UNLIMITING"); //Add the first tag

            // pow selects the exponent: 0 gives an empty slot, 1 the digit 2, 2 the digit 3, and 3
            // the entities - and 1; other values leave the exponent with no entities.
            if (pow == 0)
                addText("EMPTY"); //Add empty first power
            else if (pow == 1) {
                addText("2");
                addText("EMPTY"); //Add empty first power
            } else if (pow == 2) {
                addText("3");
                addText("EMPTY"); //Add empty first power
            } else if (pow == 3) {
                addText("-");
                addText("1");
            }
            addText("SJE:COMMON:" + common + ":POWER:SKIP:UNLIMITING"); //Add the final tag
            // Only the empty exponent keeps the caret inside. Example: inserting at 5 fills 5 to 8
            // and leaves cursorPos at 9, and minus 2 gives 7, the exponent's EMPTY.
            if (pow == 0)
                cursorPos -= 2;
        }
    }

    static void addFraction(boolean addText){ //Apply a division entity
        // The entity left of the caret decides: nothing is built after a REALF or FRACTION SJE
        // when addText is false, and nothing after a REALF SJS in either mode.
        String test = getContent(cursorPos - 1);

        //Conditions which would cause the code to make no sense
        if(!addText && test.contains("SJE") && (test.contains("REALF") || test.contains("FRACTION"))){
        }else if(!(test.contains("SJS") && test.contains("REALF"))) {

            //Code that will choose the finish index
            delimit();

            String common = MainActivity.jumpAllocator.addJump();
            // Both parts are copied as bracketed text, numerator from lEnd to cursorPos-1 and
            // denominator from cursorPos to rEnd-1.
            String numerator = entitySubString(lEnd, cursorPos);
            String denumerator = entitySubString(cursorPos, rEnd);

            if(addText){
                // Rebuilds text as everything before lEnd's '[', the new tags with the old
                // entities placed inside, and everything after the ']' of entity rEnd-1. When rEnd
                // is 0, getContentEndPos(-1) returns -1, so the tail starts at character 0 and the
                // head is empty.
                text = new StringBuilder(text.substring(0, getContentStartPos(lEnd))
                        + "[EMPTY][SJS:COMMON:" + common + ":SKIP:FRACTION]" //Add the first tag
                        + numerator
                        + "[EMPTY][JE:COMMON:" + common + ":FRACTION][JS:COMMON:" + common + ":FRACTION]"
                        + denumerator
                        + "[EMPTY][SJE:COMMON:" + common + ":SKIP:FRACTION]"
                        + text.substring(getContentEndPos(rEnd-1) + 1, text.length()));
                // Seven entities are new: EMPTY, SJS, EMPTY, JE, JS, EMPTY and SJE.
                entities+=7;
                // With an empty numerator the caret moves +2 to the numerator's EMPTY, with an
                // empty denominator +5 to the denominator's EMPTY, otherwise past the whole
                // fraction. Example: [1][+][2][3][EMPTY] with caret 4, lEnd 2 and rEnd 4 has an
                // empty denominator, so cursorPos becomes 9, the EMPTY between JS at 8 and SJE at
                // 10.
                int numeratorLength=cursorPos-lEnd, denumeratorLength=rEnd-cursorPos;
                if(numeratorLength==0)
                    cursorPos+=2;
                else if(denumeratorLength==0)
                    cursorPos+=5;
                else
                    cursorPos=cursorPos+denumeratorLength+7;
            }
            //Fraction entity with three parts
            else {
                // With only a denominator selected, the moved text goes into the SECOND part and
                // the first two parts stay empty.
                if(numerator.length() == 0 && denumerator.length() != 0) {
                    //The selected text goes into the last part
                    text = new StringBuilder(text.substring(0, getContentStartPos(lEnd))
                            + "[EMPTY][SJS:COMMON:" + common + ":SKIP:REALF]"
                            + "[EMPTY][JE:COMMON:" + common + ":REALF][JS:COMMON:" + common + ":REALF:FIRST]"
                            + "[EMPTY][JE:COMMON:" + common + ":REALF:FIRST][JS:COMMON:" + common + ":REALF:SECOND]"
                            + denumerator
                            + "[EMPTY][SJE:COMMON:" + common + ":SKIP:REALF]"
                            + text.substring(getContentEndPos(rEnd-1) + 1, text.length()));
                }
                else{
                    //The selected text goes into the first two parts
                    text = new StringBuilder(text.substring(0, getContentStartPos(lEnd))
                            + "[EMPTY][SJS:COMMON:" + common + ":SKIP:REALF]"
                            + numerator
                            + "[EMPTY][JE:COMMON:" + common + ":REALF][JS:COMMON:" + common + ":REALF:FIRST]"
                            + denumerator
                            + "[EMPTY][JE:COMMON:" + common + ":REALF:FIRST][JS:COMMON:" + common + ":REALF:SECOND]"
                            + "[EMPTY][SJE:COMMON:" + common + ":SKIP:REALF]"
                            + text.substring(getContentEndPos(rEnd-1) + 1, text.length()));
                }
                // Both layouts add ten tag and pad entities.
                entities+=10;
                //Code that will choose the finish index
                int numeratorLength=cursorPos-lEnd, denumeratorLength=rEnd-cursorPos;
                // The first two cases land on the EMPTY of the first part or of the FIRST part;
                // otherwise +d+8 passes the moved denominator text and lands on the empty SECOND
                // part.
                if(numeratorLength==0)
                    cursorPos+=2;
                else if(denumeratorLength==0)
                    cursorPos+=5;
                else
                    cursorPos=cursorPos+denumeratorLength+8;
            }
        }
   }

    /**
     * Maps indexes 0 to 17 to function-name entities; any other index adds nothing.
     */
    static void addTrigo(int trigFunc){ //Add a trigonometric entity
        switch (trigFunc) {
            case 0:
                addText("sin");
                break;
            case 1:
                addText("cos");
                break;
            case 2:
                addText("tan");
                break;
            case 3:
                addText("asin");
                break;
            case 4:
                addText("acos");
                break;
            case 5:
                addText("atan");
                break;
            case 6:
                addText("sinh");
                break;
            case 7:
                addText("cosh");
                break;
            case 8:
                addText("tanh");
                break;
            case 9:
                addText("asinh");
                break;
            case 10:
                addText("acosh");
                break;
            case 11:
                addText("atanh");
                break;
            case 12:
                addText("cot");
                break;
            case 13:
                addText("sec");
                break;
            case 14:
                addText("csc");
                break;
            case 15:
                addText("acot");
                break;
            case 16:
                addText("asec");
                break;
            case 17:
                addText("acsc");
                break;
        }
    }

    /**
     * Indexes 0 and 1 add one name entity. Indexes 2 to 11 build tagged structures, each led by an
     * EMPTY pad, and step the caret back to the structure's first slot; any other index adds
     * nothing.
     */
    static void addFunction(int i){ //Apply a special function entity
        String common;
        switch (i) {
            case 0:
                addText("ln");
                break;
            case 1:
                addText("log");
                break;
            case 2: //log_a(b)
                common = MainActivity.jumpAllocator.addJump();
                addText("EMPTY");
                addText("SJS:COMMON:" + common + ":SKIP:LOG");
                addText("EMPTY");
                addText("JE:COMMON:" + common + ":LOG");
                addText("JS:COMMON:" + common + ":LOG");
                addText("EMPTY");
                addText("SJE:COMMON:" + common + ":SKIP:LOG");

                // Seven entities go in at k..k+6 and leave the caret at k+7, so minus 5 gives k+2,
                // the EMPTY after SJS.
                cursorPos -= 5;
                break;
            case 3:
                common = MainActivity.jumpAllocator.addJump();
                addText("EMPTY");
                // The absolute value has one slot and no JE/JS pair, so four entities go in and
                // minus 2 again gives k+2.
                addText("SJS:COMMON:" + common + ":SKIP:ABS:UNLIMITING");
                addText("EMPTY");
                addText("SJE:COMMON:" + common + ":SKIP:ABS:UNLIMITING");

                cursorPos -= 2;
                break;
            case 4: //Summation
                common = MainActivity.jumpAllocator.addJump();
                addText("EMPTY");
                // The SJS and the JE/JS tags around the second slot carry VERTICAL for
                // moveCursor's u and d cases; the JS before the body and the SJE lack it, so the
                // body is not a vertical target.
                addText("SJS:COMMON:" + common + ":SKIP:SUM:UNLIMITING:VERTICAL");
                addText("EMPTY");
                addText("JE:COMMON:" + common + ":SUM:FIRST:VERTICAL");
                addText("JS:COMMON:" + common + ":SUM:FIRST:VERTICAL");
                addText("EMPTY");
                addText("JE:COMMON:" + common + ":SUM:SECOND:VERTICAL");
                addText("JS:COMMON:" + common + ":SUM:SECOND");
                addText("EMPTY");
                addText("SJE:COMMON:" + common + ":SKIP:SUM:UNLIMITING");

                // Ten entities go in, so minus 8 also lands on k+2.
                cursorPos -= 8;
                break;
            case 5: //Deriviative function
                common = MainActivity.jumpAllocator.addJump();
                addText("EMPTY");
                addText("SJS:COMMON:" + common + ":SKIP:DDX:UNLIMITING");
                addText("EMPTY");
                addText("JE:COMMON:" + common + ":DDX");
                addText("JS:COMMON:" + common + ":DDX");
                addText("EMPTY");
                addText("SJE:COMMON:" + common + ":SKIP:DDX:UNLIMITING");

                cursorPos -= 5;
                break;
            case 6: //Integral function
                common = MainActivity.jumpAllocator.addJump();
                addText("EMPTY");
                addText("SJS:COMMON:" + common + ":SKIP:INTEGRAL:UNLIMITING:VERTICAL"); //Add the first tag
                addText("EMPTY");
                addText("JE:COMMON:" + common + ":INTEGRAL:FIRST:VERTICAL");
                addText("JS:COMMON:" + common + ":INTEGRAL:FIRST:VERTICAL");
                addText("EMPTY");
                addText("JE:COMMON:" + common + ":INTEGRAL:SECOND:VERTICAL");
                addText("JS:COMMON:" + common + ":INTEGRAL:SECOND");
                addText("EMPTY");
                addText("SJE:COMMON:" + common + ":SKIP:INTEGRAL:UNLIMITING");

                cursorPos -= 8;
                break;
            case 7: //Random integer generator
                common = MainActivity.jumpAllocator.addJump();
                addText("EMPTY");
                addText("SJS:COMMON:" + common + ":SKIP:RANDOM:UNLIMITING");
                addText("EMPTY");
                addText("JE:COMMON:" + common + ":RANDOM");
                addText("JS:COMMON:" + common + ":RANDOM");
                addText("EMPTY");
                addText("SJE:COMMON:" + common + ":SKIP:RANDOM:UNLIMITING");

                cursorPos -= 5;
                break;
            case 8: //Greatest common factor function
                common = MainActivity.jumpAllocator.addJump();
                addText("EMPTY");
                addText("SJS:COMMON:" + common + ":SKIP:GCF:UNLIMITING");
                addText("EMPTY");
                addText("JE:COMMON:" + common + ":GCF");
                addText("JS:COMMON:" + common + ":GCF");
                addText("EMPTY");
                addText("SJE:COMMON:" + common + ":SKIP:GCF:UNLIMITING");

                cursorPos -= 5;
                break;
            case 9: //Least common multiple function
                common = MainActivity.jumpAllocator.addJump();
                addText("EMPTY");
                addText("SJS:COMMON:" + common + ":SKIP:LCM:UNLIMITING");
                addText("EMPTY");
                addText("JE:COMMON:" + common + ":LCM");
                addText("JS:COMMON:" + common + ":LCM");
                addText("EMPTY");
                addText("SJE:COMMON:" + common + ":SKIP:LCM:UNLIMITING");

                cursorPos -= 5;
                break;
            case 10: //Degrees, minutes, seconds function
                common = MainActivity.jumpAllocator.addJump();
                addText("EMPTY");
                // Same three-slot layout as the summation but with no VERTICAL tags, so it is
                // reached only by horizontal moves.
                addText("SJS:COMMON:" + common + ":SKIP:SEXY:UNLIMITING"); //Add the first tag
                addText("EMPTY");
                addText("JE:COMMON:" + common + ":SEXY:FIRST");
                addText("JS:COMMON:" + common + ":SEXY:FIRST");
                addText("EMPTY");
                addText("JE:COMMON:" + common + ":SEXY:SECOND");
                addText("JS:COMMON:" + common + ":SEXY:SECOND");
                addText("EMPTY");
                addText("SJE:COMMON:" + common + ":SKIP:SEXY:UNLIMITING");

                cursorPos -= 8;
                break;
            case 11: //product function
                common = MainActivity.jumpAllocator.addJump();
                addText("EMPTY");
                addText("SJS:COMMON:" + common + ":SKIP:BIGPI:UNLIMITING:VERTICAL");
                addText("EMPTY");
                addText("JE:COMMON:" + common + ":BIGPI:FIRST:VERTICAL");
                addText("JS:COMMON:" + common + ":BIGPI:FIRST:VERTICAL");
                addText("EMPTY");
                addText("JE:COMMON:" + common + ":BIGPI:SECOND:VERTICAL");
                addText("JS:COMMON:" + common + ":BIGPI:SECOND");
                addText("EMPTY");
                addText("SJE:COMMON:" + common + ":SKIP:BIGPI:UNLIMITING");

                cursorPos -= 8;
                break;
        }
    }

    /**
     * Builds a system or solver structure with no leading pad, erases the entity that was under
     * the caret, and sets the caret to 1, which is the first slot only when the structure began at
     * index 0.
     */
    static void addSpecialFunction(int i){
        String common;
        switch (i) {
            case 1: //System of two linear equations
                common = MainActivity.jumpAllocator.addJump();
                // The SJS carries SPECIAL, which deleteText checks, and SERTICAL; the JE tags
                // marked SERTICAL are the row breaks used by moveCursor's u and d cases and
                // rendered as '};'.
                addText("SJS:COMMON:" + common + ":SKIP:LINEAR:UNLIMITING:SPECIAL:SERTICAL");
                addText("EMPTY");
                // Two equations: six slots, three per row, with the row break on the THIRD tags.
                addText("JE:COMMON:" + common + ":LINEAR:FIRST");
                addText("JS:COMMON:" + common + ":LINEAR:FIRST");
                addText("EMPTY");
                addText("JE:COMMON:" + common + ":LINEAR:SECOND");
                addText("JS:COMMON:" + common + ":LINEAR:SECOND");
                addText("EMPTY");
                addText("JE:COMMON:" + common + ":LINEAR:THIRD:SERTICAL");
                addText("JS:COMMON:" + common + ":LINEAR:THIRD:SERTICAL");
                addText("EMPTY");
                addText("JE:COMMON:" + common + ":LINEAR:FOURTH");
                addText("JS:COMMON:" + common + ":LINEAR:FOURTH");
                addText("EMPTY");
                addText("JE:COMMON:" + common + ":LINEAR:FIFTH");
                addText("JS:COMMON:" + common + ":LINEAR:FIFTH");
                addText("EMPTY");
                addText("SJE:COMMON:" + common + ":SKIP:LINEAR:UNLIMITING:SERTICAL");
                // The entity that was under the caret now sits right after the SJE and is removed.
                eraseContent(cursorPos);
                break;
            case 2: //System of three linear equations
                common = MainActivity.jumpAllocator.addJump();
                // Three equations: twelve slots, four per row, with row breaks on the FOURTH and
                // EIGHTH tags.
                addText("SJS:COMMON:" + common + ":SKIP:LINEAR:UNLIMITING:SPECIAL:SERTICAL");
                addText("EMPTY");
                addText("JE:COMMON:" + common + ":LINEAR:FIRST");
                addText("JS:COMMON:" + common + ":LINEAR:FIRST");
                addText("EMPTY");
                addText("JE:COMMON:" + common + ":LINEAR:SECOND");
                addText("JS:COMMON:" + common + ":LINEAR:SECOND");
                addText("EMPTY");
                addText("JE:COMMON:" + common + ":LINEAR:THIRD");
                addText("JS:COMMON:" + common + ":LINEAR:THIRD");
                addText("EMPTY");
                addText("JE:COMMON:" + common + ":LINEAR:FOURTH:SERTICAL");
                addText("JS:COMMON:" + common + ":LINEAR:FOURTH:SERTICAL");
                addText("EMPTY");
                addText("JE:COMMON:" + common + ":LINEAR:FIFTH");
                addText("JS:COMMON:" + common + ":LINEAR:FIFTH");
                addText("EMPTY");
                addText("JE:COMMON:" + common + ":LINEAR:SIXTH");
                addText("JS:COMMON:" + common + ":LINEAR:SIXTH");
                addText("EMPTY");
                addText("JE:COMMON:" + common + ":LINEAR:SEVENTH");
                addText("JS:COMMON:" + common + ":LINEAR:SEVENTH");
                addText("EMPTY");
                addText("JE:COMMON:" + common + ":LINEAR:EIGHTH:SERTICAL");
                addText("JS:COMMON:" + common + ":LINEAR:EIGHTH:SERTICAL");
                addText("EMPTY");
                addText("JE:COMMON:" + common + ":LINEAR:NINTH");
                addText("JS:COMMON:" + common + ":LINEAR:NINTH");
                addText("EMPTY");
                addText("JE:COMMON:" + common + ":LINEAR:TENTH");
                addText("JS:COMMON:" + common + ":LINEAR:TENTH");
                addText("EMPTY");
                addText("JE:COMMON:" + common + ":LINEAR:ELEVENTH");
                addText("JS:COMMON:" + common + ":LINEAR:ELEVENTH");
                addText("EMPTY");
                addText("SJE:COMMON:" + common + ":SKIP:LINEAR:UNLIMITING:SERTICAL");
                eraseContent(cursorPos);
                break;
            case 3: //System of four linear equations
                common = MainActivity.jumpAllocator.addJump();
                // Four equations: twenty slots, five per row, with row breaks on the FIFTH, TENTH
                // and FIFTEENTH tags.
                addText("SJS:COMMON:" + common + ":SKIP:LINEAR:UNLIMITING:SPECIAL:SERTICAL");
                addText("EMPTY");
                addText("JE:COMMON:" + common + ":LINEAR:FIRST");
                addText("JS:COMMON:" + common + ":LINEAR:FIRST");
                addText("EMPTY");
                addText("JE:COMMON:" + common + ":LINEAR:SECOND");
                addText("JS:COMMON:" + common + ":LINEAR:SECOND");
                addText("EMPTY");
                addText("JE:COMMON:" + common + ":LINEAR:THIRD");
                addText("JS:COMMON:" + common + ":LINEAR:THIRD");
                addText("EMPTY");
                addText("JE:COMMON:" + common + ":LINEAR:FOURTH");
                addText("JS:COMMON:" + common + ":LINEAR:FOURTH");
                addText("EMPTY");
                addText("JE:COMMON:" + common + ":LINEAR:FIFTH:SERTICAL");
                addText("JS:COMMON:" + common + ":LINEAR:FIFTH:SERTICAL");
                addText("EMPTY");
                addText("JE:COMMON:" + common + ":LINEAR:SIXTH");
                addText("JS:COMMON:" + common + ":LINEAR:SIXTH");
                addText("EMPTY");
                addText("JE:COMMON:" + common + ":LINEAR:SEVENTH");
                addText("JS:COMMON:" + common + ":LINEAR:SEVENTH");
                addText("EMPTY");
                addText("JE:COMMON:" + common + ":LINEAR:EIGHTH");
                addText("JS:COMMON:" + common + ":LINEAR:EIGHTH");
                addText("EMPTY");
                addText("JE:COMMON:" + common + ":LINEAR:NINTH");
                addText("JS:COMMON:" + common + ":LINEAR:NINTH");
                addText("EMPTY");
                addText("JE:COMMON:" + common + ":LINEAR:TENTH:SERTICAL");
                addText("JS:COMMON:" + common + ":LINEAR:TENTH:SERTICAL");
                addText("EMPTY");
                addText("JE:COMMON:" + common + ":LINEAR:ELEVENTH");
                addText("JS:COMMON:" + common + ":LINEAR:ELEVENTH");
                addText("EMPTY");
                addText("JE:COMMON:" + common + ":LINEAR:TWELFTH");
                addText("JS:COMMON:" + common + ":LINEAR:TWELFTH");
                addText("EMPTY");
                addText("JE:COMMON:" + common + ":LINEAR:THIRTEENTH");
                addText("JS:COMMON:" + common + ":LINEAR:THIRTEENTH");
                addText("EMPTY");
                addText("JE:COMMON:" + common + ":LINEAR:FOURTEENTH");
                addText("JS:COMMON:" + common + ":LINEAR:FOURTEENTH");
                addText("EMPTY");
                addText("JE:COMMON:" + common + ":LINEAR:FIFTEENTH:SERTICAL");
                addText("JS:COMMON:" + common + ":LINEAR:FIFTEENTH:SERTICAL");
                addText("EMPTY");
                addText("JE:COMMON:" + common + ":LINEAR:SIXTEENTH");
                addText("JS:COMMON:" + common + ":LINEAR:SIXTEENTH");
                addText("EMPTY");
                addText("JE:COMMON:" + common + ":LINEAR:SEVENTEENTH");
                addText("JS:COMMON:" + common + ":LINEAR:SEVENTEENTH");
                addText("EMPTY");
                addText("JE:COMMON:" + common + ":LINEAR:EIGHEENTH");
                addText("JS:COMMON:" + common + ":LINEAR:EIGHEENTH");
                addText("EMPTY");
                addText("JE:COMMON:" + common + ":LINEAR:NINETEENTH");
                addText("JS:COMMON:" + common + ":LINEAR:NINETEENTH");
                addText("EMPTY");
                addText("SJE:COMMON:" + common + ":SKIP:LINEAR:UNLIMITING:SERTICAL");
                eraseContent(cursorPos);
                break;
            case 4: //Quadratic equation
                common = MainActivity.jumpAllocator.addJump();
                // Polynomial slot counts are three, four and five for the quadratic, cubic and
                // quartic; initialFunc finds the degree by whether THIRD or FOURTH appears
                // anywhere in text.
                addText("SJS:COMMON:" + common + ":SKIP:POLYNOMINAL:UNLIMITING:SPECIAL");
                addText("EMPTY");
                addText("JE:COMMON:" + common + ":POLYNOMINAL:FIRST");
                addText("JS:COMMON:" + common + ":POLYNOMINAL:FIRST");
                addText("EMPTY");
                addText("JE:COMMON:" + common + ":POLYNOMINAL:SECOND");
                addText("JS:COMMON:" + common + ":POLYNOMINAL:SECOND");
                addText("EMPTY");
                addText("SJE:COMMON:" + common + ":SKIP:POLYNOMINAL:UNLIMITING");
                eraseContent(cursorPos);
                break;
            case 5: //Cubic equation
                common = MainActivity.jumpAllocator.addJump();
                addText("SJS:COMMON:" + common + ":SKIP:POLYNOMINAL:UNLIMITING:SPECIAL");
                addText("EMPTY");
                addText("JE:COMMON:" + common + ":POLYNOMINAL:FIRST");
                addText("JS:COMMON:" + common + ":POLYNOMINAL:FIRST");
                addText("EMPTY");
                addText("JE:COMMON:" + common + ":POLYNOMINAL:SECOND");
                addText("JS:COMMON:" + common + ":POLYNOMINAL:SECOND");
                addText("EMPTY");
                addText("JE:COMMON:" + common + ":POLYNOMINAL:THIRD");
                addText("JS:COMMON:" + common + ":POLYNOMINAL:THIRD");
                addText("EMPTY");
                addText("SJE:COMMON:" + common + ":SKIP:POLYNOMINAL:UNLIMITING");
                eraseContent(cursorPos);
                break;
            case 6: //Quartic equation
                common = MainActivity.jumpAllocator.addJump();
                addText("SJS:COMMON:" + common + ":SKIP:POLYNOMINAL:UNLIMITING:SPECIAL");
                addText("EMPTY");
                addText("JE:COMMON:" + common + ":POLYNOMINAL:FIRST");
                addText("JS:COMMON:" + common + ":POLYNOMINAL:FIRST");
                addText("EMPTY");
                addText("JE:COMMON:" + common + ":POLYNOMINAL:SECOND");
                addText("JS:COMMON:" + common + ":POLYNOMINAL:SECOND");
                addText("EMPTY");
                addText("JE:COMMON:" + common + ":POLYNOMINAL:THIRD");
                addText("JS:COMMON:" + common + ":POLYNOMINAL:THIRD");
                addText("EMPTY");
                addText("JE:COMMON:" + common + ":POLYNOMINAL:FOURTH");
                addText("JS:COMMON:" + common + ":POLYNOMINAL:FOURTH");
                addText("EMPTY");
                addText("SJE:COMMON:" + common + ":SKIP:POLYNOMINAL:UNLIMITING");
                eraseContent(cursorPos);
                break;
            case 7: //Polar function
                common = MainActivity.jumpAllocator.addJump();
                // Polar and rectangular forms each have two slots split by one JE/JS pair.
                addText("SJS:COMMON:" + common + ":SKIP:POLAR:UNLIMITING:SPECIAL");
                addText("EMPTY");
                addText("JE:COMMON:" + common + ":POLAR");
                addText("JS:COMMON:" + common + ":POLAR");
                addText("EMPTY");
                addText("SJE:COMMON:" + common + ":SKIP:POLAR:UNLIMITING");
                eraseContent(cursorPos);
                break;
            case 8: //Rectangular function
                common = MainActivity.jumpAllocator.addJump();
                addText("SJS:COMMON:" + common + ":SKIP:REC:UNLIMITING:SPECIAL");
                addText("EMPTY");
                addText("JE:COMMON:" + common + ":REC");
                addText("JS:COMMON:" + common + ":REC");
                addText("EMPTY");
                addText("SJE:COMMON:" + common + ":SKIP:REC:UNLIMITING");
                eraseContent(cursorPos);
                break;
        }
        // Runs for every index, including ones no case handled.
        cursorPos=1;
    }

    static void addRoot(int pow){ //Add an entity of root corresponding to the desired base
        //Prepare text for root entities
        String common = MainActivity.jumpAllocator.addJump();
        // The pad lets delimit and eraseScope find an EMPTY right before the SJS.
        addText("EMPTY"); //Pad left with empty value

        addText("SJS:COMMON:" + common + ":SKIP:ROOT:UNLIMITING"); //Add the first tag

        // pow 0 leaves an empty index slot, and 1 and 2 fill it with 2 or 3; other values add no
        // index entities.
        switch (pow){
            case 0:
                addText("EMPTY"); //Add empty first power
                break;
            case 1:
                addText("2");
                addText("EMPTY"); //Add empty first power
                break;
            case 2:
                addText("3");
                addText("EMPTY"); //Add empty first power
                break;
        }
        addText("JE:COMMON:" + common + ":ROOT");
        addText("JS:COMMON:" + common + ":ROOT");
        addText("EMPTY");
        addText("SJE:COMMON:" + common + ":SKIP:ROOT:UNLIMITING"); //Add the last tag
        // With pow 0, seven entities go in at k..k+6, the caret ends at k+7, and minus 5 gives
        // k+2, the empty index. With pow 1, eight go in, the caret ends at k+8, and minus 2 gives
        // k+6, the EMPTY after the JS.
        if(pow == 0)
            cursorPos-=5;
        else
            cursorPos-=2;
    }

    /**
     * Strips EMPTY, brackets, spaces and ':SKIP' from MainActivity.funcText, then appends one
     * space. Example: [2][+][EMPTY] becomes 2+ followed by a single space.
     */
    static void finalizeFunc(){
        // Order matters: EMPTY goes before the brackets so a placeholder leaves nothing behind,
        // and spaces are removed before the trailing one is added.
        String[] filterList = {"EMPTY", "[", "]", " ", ":SKIP"};
        StringBuilder filteredFuncText = new StringBuilder(MainActivity.funcText);
        int charPos;
        String filter;

        //Filtering of undesired content
        for(int i = 0; i < filterList.length; i++) {
            filter = filterList[i];

            // After each removal the search restarts at the same index, because the text after it
            // has shifted left.
            for (charPos = filteredFuncText.indexOf(filter); charPos != -1; charPos = filteredFuncText.indexOf(filter, charPos)) {
                filteredFuncText.replace(charPos, charPos + filter.length(), "");
            }
        }
        filteredFuncText.append(" ");
        MainActivity.funcText = filteredFuncText.toString();
    }

    /**
     * Rewrites each root as its radicand followed by a POWER part holding [1][/][(], the index
     * entities and two [)] entities, all inside outer tags that keep the same id.
     */
    static void formatRoot(){
        for(int i = 0; i < entities; i++){
            String common;
            String test = getContent(i);
            if(test.contains("SJS") && test.contains("ROOT")){
                common = getSubContent(test, "COMMON");
                // Covers the ROOT SJS through its SJE as bracketed text; base is the entities
                // between the SJS and JE, and rooted those between the JS and SJE.
                String rootFunction = entitySubString(i, getContentPos("SJE:COMMON:" + common + ":SKIP:ROOT") + 1);
                String base = entitySubString(i+1, getContentPos("JE:COMMON:" + common + ":ROOT"));
                String rooted = entitySubString(getContentPos("JS:COMMON:" + common + ":ROOT") + 1, getContentPos("SJE:COMMON:" + common + ":SKIP:ROOT"));

                // The new outer SJS no longer contains ROOT, so later passes of this loop do not
                // pick it up again.
                test = "[SJS:COMMON:" + common + ":SKIP]"
                        + rooted
                        + "[JE:COMMON:" + common + ":ROOT]" +
                        "[SJS:COMMON:" + common + ":POWER]" +
                        "[1]" +
                        "[/]" +
                        "[(]" +
                        base
                        + "[)]" +
                        "[)]" +
                        "[SJE:COMMON:" + common + ":SKIP]";
                // String.replace swaps every occurrence of the old run, matched as plain text,
                // which relies on entitySubString rebuilding the stored brackets as they are.
                text = new StringBuilder(text.toString().replace(rootFunction, test));
                // The old run has SJS, b index entities, JE, JS, r radicand entities and SJE,
                // b+r+4 in all; the new one has b+r+9, a difference of 5.
                entities+=5;
            }
        }
    }

    static void formatFunctions(){
        // The walk reuses cursorPos because addText inserts at it; the saved value is put back at
        // the end.
        int tempCursor=cursorPos; cursorPos=0; String test;
        // Names match by substring, so POL also matches the POLAR and POLYNOMINAL tags.
        String[] specialFunctions = {"LOG", "DDX", "SEXY", "BIGPI",
                "SUM", "INTEGRAL", "RANDOM", "POL", "REC", "GCF",
                "LCM", "LINEAR", "POLYNOMIAL", "MATRIX", "REALF"};
        // addText raises cursorPos onto the JS itself and the increment then moves past it, so
        // each matching JS gets exactly one comma before it.
        while (cursorPos < entities){
            test = getContent(cursorPos);
            for(String function:specialFunctions)
            if(test.contains(function) && test.contains("JS") && !test.contains("SJS")) {
                addText(",");
                break;
            }
            cursorPos++;
        }
        cursorPos=tempCursor;
    }

    /**
     * Inline mode adds Ans and then %. Otherwise one % is added unless the entity left of the
     * caret is already %, in which case nothing changes and false is returned.
     */
    static boolean addPercent(boolean inlinePercent) {
        if(inlinePercent) {
            addText("Ans");
            addText("%");
        }
        else {

            if(getContent(cursorPos-1).equals("%"))
                return false;
            addText("%");
        }
        return true;
    }

    /**
     * Deletes relative to the caret. It returns true only when the caret sits on the EMPTY right
     * after a SPECIAL, MATRIX or BASE SJS at index 0; every other path returns false.
     */
    static boolean deleteText(){
        // On an EMPTY the deletion acts on what lies left of the caret; otherwise the entity under
        // the caret is itself erased.
        if(getContent(cursorPos).contains("EMPTY")){
            if(getContent(cursorPos-1).contains("SJS")) {
                // These structures are never taken apart here; the caret only moves left out of
                // the slot.
                if ((getContent(cursorPos - 1).contains("SPECIAL")) ||  (getContent(cursorPos - 1).contains("MATRIX")) || getContent(cursorPos - 1).contains("BASE")) {
                    if(cursorPos-1==0)
                        return true;
                    moveCursor('l');
                }
                else
                    eraseScope();
            }
            else
                if(cursorPos-getValidPos('l')!=1)
                    moveCursor('l');
                else{
                    // Reached when the entity just left is editable: it is erased, and the caret
                    // stays on the same EMPTY, now one index lower. Example: [2][3][EMPTY] with
                    // caret 2 erases [3], leaving [2][EMPTY] with cursorPos 1.
                    int temp=cursorPos;
                    // At index 0 with nothing to the left, getValidPos gives -1, so the distance
                    // is 1 and this check fails, returning false with no change.
                    if(!isValidMove('l'))
                        return false;
                    moveCursor('l');
                    cursorPos=temp-1;
                    eraseContent(cursorPos);
                }
        }
        else {
            eraseContent(cursorPos);
        }
        return false;
    }

    /**
     * True if search occurs in the nearest JE tag at or after the caret or the nearest JS tag at
     * or before it; SJE and SJS count too, since their names contain JE: and JS:.
     */
    static boolean withinBoundsOf(String search){
        int i;
        String test = "";
        for(i=cursorPos;i<entities;i++){
            String line=getContent(i);
            if(line.contains("JE:")) {
                test += line;
                break;
            }
        }
        for(i=cursorPos;i>=0;i--){
            String line=getContent(i);
            if(line.contains("JS:")) {
                test += line;
                break;
            }
        }
        return test.contains(search);
    }

    /**
     * Returns the index of the first EMPTY that lies between a JS-containing tag and a
     * JE-containing tag, an unfilled slot, or -1 if there is none. At index 0 the left neighbour
     * reads as empty, so index 0 never matches.
     */
    static int skipToEmpty(){
        for(int i=0;i<entities;i++){
            String test=getContent(i);
            if(test.contains("EMPTY") && getContent(i-1).contains("JS")){
                if(getContent(i+1).contains("JE")){
                    return i;
                }

            }
        }
        return -1;
    }

    /**
     * Returns the first entity whose content contains needle as a substring, or -1; each probe
     * rescans the text, so the cost grows with entity count times text length.
     */
    static int getContentPos(String needle){
        for(int i = 0; i < entities; i++){
            if(getContent(i).contains(needle)){
                return i;
            }
        }
        return -1;
    }

    /**
     * Returns the text between the brackets of entity pos and stores that entity's bracket offsets
     * in cursorSpanStart and cursorSpanEnd. A negative pos or one past the end returns an empty
     * string and leaves both offsets unchanged.
     */
    static String getContent(int pos) {
        int cursor = 0;
        for (int i = 0; i < text.length(); i++) {
            try {
                if (text.charAt(i) == '[') {
                    if (cursor == pos) {
                        try {
                            // If no ']' follows, cursorSpanEnd is left at -1, substring throws,
                            // and an empty string is returned.
                            cursorSpanEnd = text.toString().indexOf(']', i);
                            String returnString = text.substring(i + 1, cursorSpanEnd);
                            cursorSpanStart = i;
                            return returnString;
                        } catch (Exception ignore) {
                            return "";
                        }
                    }
                    cursor++;
                }
            }
            catch (Exception e){
                // Any other failure is rethrown as IllegalArgumentException carrying the whole
                // text.
                throw new IllegalArgumentException(text.toString());
            }
        }
        return "";
    }

    /**
     * Returns the character offset of the '[' that opens entity pos, or -1 when pos is out of
     * range.
     */
    private static int getContentStartPos(int pos){
        int cursor = 0;
        for (int i = 0; i < text.length(); i++)
            if (text.charAt(i) == '[') {
                if (cursor == pos)
                    return i;
                cursor++;
            }
        return -1;
    }

    /**
     * Counts ']' characters instead, giving the offset of the closing bracket of entity pos, or
     * -1; a pos of -1 never matches.
     */
    private static int getContentEndPos(int pos){
        int cursor = 0;
        for (int i = 0; i < text.length(); i++)
            if (text.charAt(i) == ']') {
                if (cursor == pos)
                    return i;
                cursor++;
            }
        return -1;
    }

    /**
     * Returns the colon-separated field that follows the field named by substring. Example:
     * ("SJS:COMMON:12:SKIP:LOG", "COMMON") gives 12; ("JS:COMMON:7", "COMMON") has no later colon,
     * so substring throws and the catch returns 7.
     */
    private static String getSubContent(String string, String substring){
        int start = string.indexOf(substring);
        // If substring is missing, indexOf gives -1, which indexOf(':', -1) treats like 0, so the
        // field after the first colon is used; a string with no colon at all comes back whole.
        start = string.indexOf(':',start)+1;
        int end;
        String subContent;
        try {
            end = string.indexOf(':', start);
            subContent = string.substring(start, end);
        }
        catch (Exception ignore){
            subContent = string.substring(start, string.length());
        }
        return subContent;
    }

    /**
     * Builds display markup by rewriting entities in place in two passes, copying the result, then
     * restoring the saved text. Every replacement is non-empty, so entities never changes, and
     * none contains a bracket, so later indexes stay valid.
     */
    static String initialFunc(){
        // Kept as a String so the restore does not depend on the builder being rewritten below.
        String actual = text.toString();
        int i;
        // First pass: an EMPTY becomes □ when it sits between a start tag and a part end, inside
        // an empty power, or as the missing base of a power after an operator, '(', '$', '&', '§',
        // or at the very start.
        for(i=0; i<entities; i++){
            if(getContent(i).contains("EMPTY")){
                // At index 0 getContent(-1) returns an empty string, which the equals("") test
                // below treats as the start.
                String test=getContent(i-1);
                String test2=getContent(i+1);
                if(test.contains("JS") && test2.contains("JE"))
                    replaceContent(i,"□");
                else if(test.contains("JS") && test.contains("POWER") && test2.contains("POWER"))
                    replaceContent(i,"□");
                else if(test2.contains("SJS") && test2.contains("POWER") && (
                        test.contains("+") || test.contains("-") || test.contains("÷") || test.contains("×")
                        || test.equals("") || test.equals("(") || test.equals("$") || test.equals("&") || test.equals("§")
                ))
                    replaceContent(i,"□");
            }
        }
        // Second pass maps each entity to markup by tag kind and structure name; SJS is tested
        // before SJE, JS and JE, and SJE before JS and JE, because SJS contains JS and SJE
        // contains JE.
        for(i=0; i<entities; i++){
            String test = getContent(i);
            if(test.contains("SJS")){
                if(test.contains("POWER"))
                    replaceContent(i,"^{{");
                else if(test.contains("ROOT"))
                    replaceContent(i,"{\u221A^{");
                else if(test.contains("LOG"))
                    replaceContent(i,"{\\text\"log\"_{");
                else if(test.contains("ABS"))
                    replaceContent(i,"|{");
                else if(test.contains("SUM"))
                    replaceContent(i,"{\u2211\u2199{x=");
                else if(test.contains("BIGPI"))
                    replaceContent(i,"{\\text\"\u03A0\"\u2199{x=");
                else if(test.contains("SEXY"))
                    replaceContent(i,"({");
                else if(test.contains("DDX"))
                    replaceContent(i,"{{\\text\"d\"}/{\\text\"dx\"}({");
                else if(test.contains("INTEGRAL"))
                    replaceContent(i,"{\u222B\u2199{x=");
                else if(test.contains("RANDOM"))
                    replaceContent(i,"{\\text\"RanInt\"(");
                else if(test.contains("GCF"))
                    replaceContent(i,"{\\text\"GCF\"(");
                else if(test.contains("LCM"))
                    replaceContent(i,"{\\text\"LCM\"(");
                else if(test.contains("SPECIAL")) {
                    // Special structures choose their opener by kind; a SPECIAL tag matching none
                    // of these four is left as it was.
                    if(test.contains("LINEAR"))
                        replaceContent(i,"{\\table({");
                    else if(test.contains("POLAR"))
                        replaceContent(i,"{\\text\"Pol\"(");
                    else if(test.contains("REC"))
                        replaceContent(i,"{\\text\"Rec\"(");
                    else if(test.contains("POLYNOMINAL"))
                        replaceContent(i, "{(");
                }
                else if(test.contains("MATRIX"))
                    if(test.contains("MATRIXPOW"))
                        replaceContent(i, "^{{");
                    else if(test.contains("SCALAR"))
                        replaceContent(i, "×{{");
                    else
                        replaceContent(i, "(\\table{");
                else if(test.contains("BASE_NUM"))
                    replaceContent(i, "_{{");
                else
                    replaceContent(i, "{{");
            }
            else if(test.contains("SJE")) {
                // Any end tag not listed, including LINEAR, ROOT, POWER, REALF and DDX, closes
                // with }}.
                if(test.contains("LOG"))
                    replaceContent(i, ")}");
                else if(test.contains("POLYNOMINAL"))
                    replaceContent(i, "}=0}");
                else if(test.contains("ABS"))
                    replaceContent(i,"}|");
                else if(test.contains("SUM"))
                    replaceContent(i,"})}");
                else if(test.contains("BIGPI"))
                    replaceContent(i,"})}");
                else if(test.contains("SEXY"))
                    replaceContent(i,"}'')");
                else if(test.contains("INTEGRAL"))
                    replaceContent(i,"})\\text\"dx\"}");
                else if(test.contains("RANDOM"))
                    replaceContent(i,")}");
                else if(test.contains("POLAR"))
                    replaceContent(i,")}");
                else if(test.contains("REC"))
                    replaceContent(i,")}");
                else if(test.contains("GCF"))
                    replaceContent(i,")}");
                else if(test.contains("LCM"))
                    replaceContent(i,")}");
                else if(test.contains("MATRIX")) {
                    // Scalar and power matrix forms close with }}, and others with }) to match
                    // their opener.
                    if(test.contains("SCALAR") || test.contains("MATRIXPOW"))
                        replaceContent(i, "}}");
                    else
                        replaceContent(i, "})");
                }
                else
                    replaceContent(i, "}}");
            }
            else if(test.contains("JS"))
                if(test.contains("LOG"))
                    replaceContent(i,"(");
                else if(test.contains("FRACTION"))
                    replaceContent(i,"/{");
                else if(test.contains("POLYNOMINAL"))
                    if(text.toString().contains("FOURTH"))
                        if(!test.contains("FOURTH"))
                            replaceContent(i,"(");
                        else
                            replaceContent(i,"{");
                    else if(text.toString().contains("THIRD"))
                        if(!test.contains("THIRD"))
                            replaceContent(i,"(");
                        else
                            replaceContent(i,"{");
                    else if(!test.contains("SECOND"))
                        replaceContent(i,"(");
                    else
                        replaceContent(i,"{");
                else if(test.contains("LINEAR"))
                    if(text.toString().contains("NINETEENTH"))
                        if(!test.contains("FOURTH") && !test.contains("NINTH") && !test.contains("FOURTEENTH") && !test.contains("NINETEENTH"))
                            replaceContent(i,"({");
                        else
                            replaceContent(i,"{");
                    else if(text.toString().contains("ELEVENTH"))
                        if(!test.contains("THIRD") && !test.contains("SEVENTH") && !test.contains("ELEVENTH"))
                            replaceContent(i,"({");
                        else
                            replaceContent(i,"{");
                    else if(!test.contains("SECOND") && !test.contains("FIFTH"))
                        replaceContent(i,"({");
                    else
                        replaceContent(i,"{");
                else if(test.contains("SUM"))
                    if(test.contains("FIRST"))
                        replaceContent(i,"↖{");
                    else
                        replaceContent(i,"({");
                else if(test.contains("BIGPI"))
                    if(test.contains("FIRST"))
                        replaceContent(i,"↖{");
                    else
                        replaceContent(i,"({");
                else if(test.contains("SEXY"))
                    if(test.contains("FIRST"))
                        replaceContent(i,"°{");
                    else
                        replaceContent(i,"'{");
                else if(test.contains("DDX"))
                    replaceContent(i,"|_{x=");
                else if(test.contains("INTEGRAL"))
                    if(test.contains("FIRST"))
                        replaceContent(i,"↖{");
                    else
                        replaceContent(i,"({");
                else if(test.contains("RANDOM"))
                    replaceContent(i,",{");
                else if(test.contains("POLAR"))
                    replaceContent(i,",{");
                else if(test.contains("REC"))
                    replaceContent(i,",{");
                else if(test.contains("LCM"))
                    replaceContent(i,",{");
                else if(test.contains("GCF"))
                    replaceContent(i,",{");
                else if(test.contains("BASE_NUM"))
                    replaceContent(i, "_{");
                else if(test.contains("REALF"))
                    if(test.contains("SECOND"))
                        replaceContent(i,"/{");
                    else
                        replaceContent(i,"{");
                else
                    replaceContent(i,"{");
            else if(test.contains("JE"))
                if(test.contains("POLYNOMINAL")) {
                    // The polynomial degree is read from the whole text, not the tag. Example: a
                    // quadratic renders as {(a)x^2+(b)x+{c}=0} from SJS {(, JE FIRST )x^2+, JS
                    // FIRST (, JE SECOND )x+, JS SECOND { and SJE }=0}.
                    if(text.toString().contains("FOURTH")) {
                        if(test.contains("FIRST"))
                            replaceContent(i,")x^4+");
                        else if(test.contains("SECOND"))
                            replaceContent(i,")x^3+");
                        else if(test.contains("THIRD"))
                            replaceContent(i,")x^2+");
                        else if(test.contains("FOURTH"))
                            replaceContent(i,")x+");
                    }
                    else if(text.toString().contains("THIRD")) {
                        if(test.contains("FIRST"))
                            replaceContent(i,")x^3+");
                        else if(test.contains("SECOND"))
                            replaceContent(i,")x^2+");
                        else if(test.contains("THIRD"))
                            replaceContent(i,")x+");
                    }
                    else {
                        if(test.contains("FIRST"))
                            replaceContent(i,")x^2+");
                        else if(test.contains("SECOND"))
                            replaceContent(i,")x+");
                    }
                }
                else if(test.contains("MATRIX"))
                    if(test.contains("SERTICAL"))
                        replaceContent(i,"};");
                    else
                        replaceContent(i, "},");
                else if(test.contains("LINEAR"))
                    if(text.toString().contains("NINETEENTH")) {
                        // Four-equation rows break at FIFTH, TENTH and FIFTEENTH, and within a row
                        // the coefficient slots end with x, y, z and w=.
                        if(test.contains("FIFTH") || test.contains("TENTH") || test.contains("FIFTEENTH"))
                            replaceContent(i,"};");
                        else if(test.contains("FIRST") || test.contains("SIXTH") || test.contains("ELEVENTH") || test.contains("SIXTEENTH"))
                            replaceContent(i,"})x+");
                        else if(test.contains("SECOND") || test.contains("SEVENTH") || test.contains("TWELFTH") || test.contains("SEVENTEENTH"))
                            replaceContent(i,"})y+");
                        else if(test.contains("THIRD") || test.contains("EIGHTH") || test.contains("THIRTEENTH") || test.contains("EIGHEENTH"))
                            replaceContent(i,"})z+");
                        else if(test.contains("FOURTH") || test.contains("NINTH") || test.contains("FOURTEENTH") || test.contains("NINETEENTH"))
                            replaceContent(i,"})w=");
                        else
                            replaceContent(i,"}");
                    }
                    else if(text.toString().contains("ELEVENTH")) {
                        // Three-equation rows break at FOURTH and EIGHTH, and the coefficient
                        // slots end with x, y and z=.
                        if(test.contains("FOURTH") || test.contains("EIGHTH"))
                            replaceContent(i,"};");
                        else if(test.contains("FIRST") || test.contains("FIFTH") || test.contains("NINTH"))
                            replaceContent(i,"})x+");
                        else if(test.contains("SECOND") || test.contains("SIXTH") || test.contains("TENTH"))
                            replaceContent(i,"})y+");
                        else if(test.contains("THIRD") || test.contains("SEVENTH") || test.contains("ELEVENTH"))
                            replaceContent(i,"})z=");
                        else
                            replaceContent(i,"}");
                    }
                    else {
                        // Two equations. Example: slots a to f render as
                        // {\table({a})x+({b})y={c};({d})x+({e})y={f}}, with the THIRD tag falling
                        // through to the '};' row break.
                        if(test.contains("FIRST"))
                            replaceContent(i,"})x+");
                        else if(test.contains("SECOND"))
                            replaceContent(i,"})y=");
                        else if(test.contains("FOURTH"))
                            replaceContent(i,"})x+");
                        else if(test.contains("FIFTH"))
                            replaceContent(i,"})y=");
                        else
                            replaceContent(i,"};");
                    }
                else if(test.contains("DDX"))
                    replaceContent(i,"})");
                else
                    replaceContent(i,"}");
            else if(test.equals("frac"))
                replaceContent(i,"\\text\"frac\"(");
            else if(test.equals("int"))
                replaceContent(i,"\\text\"int\"(");
            else if(test.equals("E"))
                replaceContent(i,"\\text\"E\"");
            else if(test.equals("asin"))
                replaceContent(i,"\\text\"sin\"^{-1}(");
            else if(test.equals("acos"))
                replaceContent(i,"\\text\"cos\"^{-1}(");
            else if(test.equals("atan"))
                replaceContent(i,"\\text\"tan\"^{-1}(");
            else if(test.equals("sin"))
                replaceContent(i,"\\text\"sin\"(");
            else if(test.equals("cos"))
                replaceContent(i,"\\text\"cos\"(");
            else if(test.equals("tan"))
                replaceContent(i,"\\text\"tan\"(");
            else if(test.equals("asinh"))
                replaceContent(i,"\\text\"sinh\"^{-1}(");
            else if(test.equals("acosh"))
                replaceContent(i,"\\text\"cosh\"^{-1}(");
            else if(test.equals("atanh"))
                replaceContent(i,"\\text\"tanh\"^{-1}(");
            else if(test.equals("sinh"))
                replaceContent(i,"\\text\"sinh\"(");
            else if(test.equals("cosh"))
                replaceContent(i,"\\text\"cosh\"(");
            else if(test.equals("tanh"))
                replaceContent(i,"\\text\"tanh\"(");
            else if(test.equals("cot"))
                replaceContent(i,"\\text\"cot\"(");
            else if(test.equals("sec"))
                replaceContent(i,"\\text\"sec\"(");
            else if(test.equals("csc"))
                replaceContent(i,"\\text\"csc\"(");
            else if(test.equals("acot"))
                replaceContent(i,"\\text\"cot\"^{-1}(");
            else if(test.equals("asec"))
                replaceContent(i,"\\text\"sec\"^{-1}(");
            else if(test.equals("acsc"))
                replaceContent(i,"\\text\"csc\"^{-1}(");
            else if(test.equals("log"))
                replaceContent(i,"\\text\"log\"(");
            else if(test.equals("ln"))
                replaceContent(i,"\\text\"ln\"(");
            else if(test.equals("$"))
                replaceContent(i,"\\text\"P\"");
            else if(test.equals("&"))
                replaceContent(i,"\\text\"C\"");
            else if(test.equals("§"))
                replaceContent(i,"\\text\"÷R\"");
            else if(test.equals("A") || test.equals("B") || test.equals("C") || test.equals("D") || test.equals("E") || test.equals("F"))
                    replaceContent(i,"\\text\""+test+"\"");
            else if(!ConstantValues.UNCERTAIN_SEMI_FUNCTIONS.contains(test)) {
                // Tokens _NN name keys in MainActivity.funcPad[4] and cNN keys in funcPad[5],
                // shown by the key's label. Child 31 is passed over, so token numbers from 31 up
                // read the child one place further on. Example: _30 reads child 30, _31 reads
                // child 32.
                int z;
                for (z = 0; z < 35; z++) {
                    int q = z;
                    if (q != 31) {
                        if(q > 31)
                            q--;
                        String test2 = String.format("_%02d", q);
                        if (test2.equals(test)) {
                            Button button = (Button) MainActivity.funcPad[4].getChildAt(z);
                            test = "\\text\"" + button.getText() + "\"";
                            replaceContent(i, test);
                            break;
                        }
                    }
                }

                for(z = 0; z < 45; z++) {
                    int q = z;
                    if (q != 31) {
                        if(q > 31)
                            q--;
                        String test2 = String.format("c%02d", q);
                        if (test2.equals(test)) {
                            Button button = (Button) MainActivity.funcPad[5].getChildAt(z);
                            // Some cNN tokens get a hand-written label with a subscript instead of
                            // the key's own text.
                            switch (test){
                                case "c25":
                                    test = "\\it\\text\"N\"{_A}";
                                    break;
                                case "c40":
                                    test = "\\it\\text\"k\"{_e}";
                                    break;
                                case "c41":
                                    test = "\\it\\text\"R\"{_K}";
                                    break;
                                case "c42":
                                    test = "\\it\\text\"G\"{_F}";
                                    break;
                                case "c43":
                                    test = "\\it\\text\"E\"{_h}";
                                    break;
                                case "c13":
                                    test = "\\it\\text\"G\"{_\\it0}";
                                    break;
                                case "c20":
                                    test = "\\it\\text\"Z\"{_\\it0}";
                                    break;
                                case "c26":
                                    test = "\\it\\text\"\u03bc\"{_\\it0}";
                                    break;
                                case "c27":
                                    test = "\\it\\text\"\u03b5\"{_\\it0}";
                                    break;
                                case "c32":
                                    test = "\\it\\text\"\u0278\"{_\\it0}";
                                    break;
                                case "c33":
                                    test = "\\it\\text\"a\"{_\\it0}";
                                    break;
                                case "c36":
                                    test = "\\it\\text\"C\"{_\\it1}";
                                    break;
                                case "c37":
                                    test = "\\it\\text\"C\"{_\\it2}";
                                    break;
                                default:
                                    test = "\\it\\text\"" + button.getText() + "\"";
                                    break;
                            }
                            replaceContent(i, test);
                            break;
                        }
                    }
                }
            }
            else {
                // Names in ConstantValues.UNCERTAIN_SEMI_FUNCTIONS render as a text label followed
                // by '('; three short names are shown spelled out.
                if(test.equals("trimen"))
                    test="trimean";
                else if(test.equals("midrnge"))
                    test="midrange";
                else if(test.equals("rstandev"))
                    test="rsd";
                replaceContent(i, "\\text\"" + test + "\"(");
            }
        }
        // Read before the restore, which discards every replacement made above.
        String returnString = text.toString();
        text = new StringBuilder(actual);
        return returnString;
    }

    /**
     * Joins entities start..end-1 back into bracketed form; start ≥ end gives an empty string, and
     * each entity costs one rescan of the text.
     */
    static String entitySubString(int start, int end){
        String returnString = "";
        while (start < end) {
            returnString += "[" + getContent(start++) + "]";
        }
        return returnString;
    }

    // Utility functions \\

    private static void eraseContent(int position){
        // An empty string makes replaceContent remove the whole entity and lower entities.
        replaceContent(position, "");
    }

    /**
     * Removes the tags of the structure whose SJS is just left of the caret, and the EMPTY pads
     * before its SJS and JE tags, while keeping the entities typed into its slots.
     */
    private static void eraseScope(){
        String test = getContent(cursorPos - 1);
        String common = getSubContent(test, "COMMON");
        // Returns the id to the allocator; Integer.valueOf throws NumberFormatException if the id
        // text is not an integer.
        MainActivity.jumpAllocator.deleteJump(Integer.valueOf(common));
        // Two back is the EMPTY pad before the SJS, where the sweep starts.
        cursorPos -= 2;
        int tempCursorPos = cursorPos;

        // Each SJS or JE of this id with an EMPTY right before it is removed together with that
        // EMPTY, by erasing twice at the lower index as the second entity slides down. The sweep
        // ends after the SJE.
        while (cursorPos < entities - 1) {
            String line = getContent(cursorPos);
            if (line.contains("COMMON:" + common)) {
                if(line.contains("SJS")){
                    if(getContent(cursorPos-1).contains("EMPTY")){
                        cursorPos--;
                        eraseContent(cursorPos);
                        eraseContent(cursorPos);
                        continue;
                    }
                }else if(line.contains("JE")) {
                    if (getContent(cursorPos-1).contains("EMPTY")) {
                        cursorPos--;
                        eraseContent(cursorPos);
                        eraseContent(cursorPos);
                        if(line.startsWith("SJE"))
                            break;
                        continue;
                    }
                }
                // Other tags of this id, such as JS, are erased alone; cursorPos stays put, so the
                // entity that shifts down is read next.
                eraseContent(cursorPos);
            }
            else {
                if (cursorPos + 1 < entities)
                    cursorPos++;
            }
        }

        // Example: [x][EMPTY][SJS][EMPTY][SJE][EMPTY] with the caret at 3 ends as [x][EMPTY] with
        // the caret at 1.
        cursorPos = tempCursorPos;
    }

    private static boolean isValidMove(char direction){
        return (getValidPos(direction) != -1);
    }

    /**
     * Returns the index of the nearest editable entity to the right for 'r', or to the left for
     * any other char. If the neighbour is not a tag it is used; otherwise the walk passes SKIP, JE
     * and JS tags, returning -1 when it runs out.
     */
    private static int getValidPos(char direction){
        int checkPos = 0;
        if(direction == 'r')
            checkPos=cursorPos+1;
        else
            checkPos=cursorPos-1;
        String check = getContent(checkPos);
        // An empty neighbour, including a position outside the text, also starts the walk.
        if(check.contains("SKIP") || check.contains("JE") || check.contains("JS") || check.length()==0){
            // The walk steps only while checkPos is within 0..entities-2, so it reaches the last
            // entity at most. Stepping left from 0 reads index -1 as empty, which passes the tag
            // test and returns -1.
            while(checkPos >= 0 && checkPos < entities-1){
                if(direction=='r') {
                    checkPos = checkPos + 1;
                    check = getContent(checkPos);
                    if(!(check.contains("SKIP") || check.contains("JE") || check.contains("JS")))
                        return checkPos;
                }else if(direction=='l'){
                    checkPos = checkPos-1;
                    check = getContent(checkPos);
                    if(!(check.contains("SKIP") || check.contains("JE") || check.contains("JS")))
                        return checkPos;
                }

            }
            return -1;
        }
        else
        if(checkPos >= 0 && checkPos < entities)
            return checkPos;
        else
            return -1;
    }
}
