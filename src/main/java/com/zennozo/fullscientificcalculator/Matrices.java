/*
 * Builds a matrix expression from button ids as a sequence of entities: matrices, two-operand
 * operators and one-operand operators. onMatrixInput maps an id to a type and subtype, and
 * addEntity checks where the entity may go. formatText then appends the matching tags to the
 * static TagText state, using MainActivity.jumpAllocator for jump numbers. Cell values and scalar
 * or power values arrive later through fillMatrix and fillOperator, which fill the first unfilled
 * entity in sequence order. calculateMatrixEquation folds the sequence left to right with EJML
 * SimpleMatrix, writes the result table into MainActivity.complexAnswer and sets
 * MainActivity.mathError on any exception. Each rejected input records a SyntaxInvalidity that
 * callers read through getSyntaxInvalidity.
 */
package com.zennozo.fullscientificcalculator;

import java.util.Arrays;
import java.util.LinkedList;

import org.ejml.simple.SimpleMatrix;

class Matrices {

    // fields
    boolean matrixCalculation = false;
    /**
     * Expression in input order; addEntity keeps each matrix after a two-operand operator and each
     * operator after a matrix or one-operand operator.
     */
    private LinkedList<MatrixEntity> entitySequence = new LinkedList<>();

    // matrix and operation lists
    private LinkedList<Integer> matrixList = new LinkedList<>
            (Arrays.asList(R.id.matrix1x1, R.id.matrix1x2,
            R.id.matrix1x3, R.id.matrix3x1, R.id.matrix3x2, R.id.matrix3x3,
            R.id.matrix2x1, R.id.matrix2x2, R.id.matrix2x3));
    /**
     * Button ids grouped by category; isMatrix, isUniOperation and isMonoOperation test membership
     * in these lists to choose the entity type.
     */
    private LinkedList<Integer> uniOperationsList = new LinkedList<>(Arrays.asList
            (R.id.addition, R.id.subtraction, R.id.multiplication));
    private LinkedList<Integer> monoOperationsList = new LinkedList<>(Arrays.asList
            (R.id.inverse, R.id.transpose, R.id.power, R.id.diagonalmatrix, R.id.scalar));

    // subtype describes the matrix size or the kind of operation
    private enum Subtype {
        /**
         * Sizes and operator kinds share one enum; NONE marks that no two-operand operator is
         * pending during calculation.
         */
        MATRIX_3x3, MATRIX_3x2, MATRIX_3x1, MATRIX_2x1, MATRIX_2x2,
        MATRIX_2x3,MATRIX_1x3, MATRIX_1x2, MATRIX_1x1,

        ADDITION, SUBTRACTION, MULTIPLICATION, INVERSION, TRANSPOSITION,
        POWER, DIAGONAL, SCALAR, NONE
    }

    // type describes whether an entity is a matrix or an operator
    private enum EntityType {
        MATRIX, UNIOPERATOR, MONOOPERATOR
    }

    // element of [entitySequence]
    class MatrixEntity {
        /**
         * val holds the scalar or power value, cells holds the matrix values once declareCells has
         * sized them, and filled records whether that input has been supplied.
         */
        EntityType type;
        Subtype subtype;
        double val;
        double[][] cells;
        boolean filled = false;

        /**
         * Allocates a zero-filled array; fillMatrix reads its dimensions, so it must run before
         * any fill, which formatText ensures right after the matrix is added.
         */
        void declareCells(int rows, int cols){
            cells = new double[rows][cols];
        }
    }

    // uni-operations
    private class UniOperation extends MatrixEntity{
        UniOperation(Subtype subtype) {
            this.type = EntityType.UNIOPERATOR;
            this.subtype = subtype;
        }

    }

    // mono-operations
    private class MonoOperation extends MatrixEntity{
        /**
         * Inversion, transposition and diagonal need no input and start filled; power and scalar
         * stay unfilled until fillOperator gives them a value.
         */
        MonoOperation(Subtype subtype) {
            this.type = EntityType.MONOOPERATOR;
            this.subtype = subtype;
            this.filled = true;
            switch (this.subtype){
                case POWER:
                case SCALAR:
                    this.filled = false;
                    break;
            }
        }
    }

    // matrices
    private class Matrix extends MatrixEntity{
        Matrix(Subtype subtype) {
            this.type = EntityType.MATRIX;
            this.subtype = subtype;
        }
    }

    /**
     * Names each cell separator by its index; a 3x3 matrix uses the first eight, since its last
     * cell gets no separator.
     */
    private LinkedList<String> positions = new LinkedList<>(Arrays.asList
            ("FIRST", "SECOND", "THIRD", "FOURTH", "FIFTH", "SIXTH", "SEVENTH",
                    "EIGHTH", "NINTH", "TENTH", "ELEVENTH", "TWELFTH"));

    /**
     * Last rejection reason; a later accepted input does not clear it.
     */
    private SyntaxInvalidity invalidty;

    Matrices() {

    }

    // Copy Constructor
    Matrices(Matrices matrices){
        matrixCalculation = matrices.matrixCalculation;
        // The list is new but holds the same MatrixEntity objects, so changes to filled, cells or
        // val show in both copies.
        entitySequence = new LinkedList<>(matrices.entitySequence);
    }

    public void reset() {
        // Only the sequence and the flag are reset; TagText and the stored invalidity stay as they
        // are.
        entitySequence.clear();
        matrixCalculation = false;
    }

    // calculation of the whole matrix equation with simple matrix
    void calculateMatrixEquation() {

        // The fold has no operator precedence: A + B × C gives (A + B) × C, which matches the
        // brackets formatText puts around earlier text for multiplication.
        try {
            // temporarily save an operated Matrix
            SimpleMatrix current = null;

            // subtype describes the type of operation that will be applied
            Subtype subtype = Subtype.NONE;

            // loop through matrix entity sequence, apply matrix operation
            for (MatrixEntity entity : entitySequence) {

                // Every visited entity, operators included, is marked unfilled whether or not the
                // calculation succeeds.
                entity.filled = false;

                if (entity.type == EntityType.MATRIX) {

                    SimpleMatrix simpleMatrix = new SimpleMatrix(entity.cells);

                    // if current matrix is empty assign this matrix to it
                    if (current == null) {
                        // The first matrix seeds the running result; later ones combine with it
                        // through the pending operator.
                        current = simpleMatrix;
                        continue;
                    }

                    // operate matrices
                    if (subtype == Subtype.ADDITION) {
                        current = current.plus(simpleMatrix);
                    }else if (subtype == Subtype.SUBTRACTION) {
                        current = current.minus(simpleMatrix);
                    }else if (subtype == Subtype.MULTIPLICATION) {
                        current = current.mult(simpleMatrix);
                    }else {
                        // A matrix with no pending operator before it is rejected; this and any
                        // exception from the EJML operations, such as mismatched sizes, reach the
                        // catch below.
                        throw new IllegalArgumentException();
                    }

                    // reset operator type
                    subtype = Subtype.NONE;

                }else if (entity.type == EntityType.UNIOPERATOR) {
                    if (entity.subtype == Subtype.ADDITION) {
                        subtype = Subtype.ADDITION;
                    }else if (entity.subtype == Subtype.SUBTRACTION) {
                        subtype = Subtype.SUBTRACTION;
                    }else if (entity.subtype == Subtype.MULTIPLICATION) {
                        subtype = Subtype.MULTIPLICATION;
                    }
                }else if (entity.type == EntityType.MONOOPERATOR) {

                    // matrix can't be empty, because it's impossible only to have a monoOperation
                    if (current == null) {
                        // A one-operand operator with no matrix before it.
                        throw new NullPointerException();
                    }

                    // operate with current matrix assign entity.val to val
                    switch (entity.subtype) {
                        case INVERSION:
                            current = current.invert();
                            break;
                        case TRANSPOSITION:
                            current = current.transpose();
                            break;
                        case DIAGONAL:
                            current = current.extractDiag();
                            break;
                        case POWER:
                            // The exponent must be a finite whole number of at least 1: 0 and 2.5
                            // are rejected, and NaN passes the first test but fails the floor test
                            // because NaN never equals itself.
                            if (entity.val < 1 || Double.isInfinite(entity.val)) {
                                throw new ArithmeticException();
                            }

                            if (Math.floor(entity.val) != entity.val) {
                                throw new ArithmeticException();
                            }

                            int exponent = (int)entity.val;
                            // tmpCurrent keeps the base, so the loop multiplies exponent - 1
                            // times; for exponent 3 the result is A·A·A.
                            SimpleMatrix tmpCurrent = new SimpleMatrix(current);

                            // TODO: Implement a faster exponentiation algorithm
                            for (int i = 1; i < exponent; i++) {
                                current = current.mult(tmpCurrent);
                            }

                            break;
                        case SCALAR:
                            current = current.scale(entity.val);
                            break;
                    }
                }

            }

            // A trailing operator, as in "A +", leaves subtype pending, and a sequence with no
            // matrix leaves current null; both count as errors.
            if (subtype != Subtype.NONE || current == null) {
                throw new IllegalArgumentException();
            }

            // syntaxError is cleared only on success; the catch leaves it unchanged.
            MainActivity.syntaxError = false;

            // Creation of the complex Answer thorough MatrixText
            MainActivity.complexAnswer.isComplex = true;
            // Cells go row by row, joined by commas within a row and semicolons between rows, so a
            // 2x2 result gives a,b;c,d before the closing bracket, each cell as formatExponent
            // formats it.
            String front = "\\text\"Answer\"=(\\table";
            for (int i = 0; i < current.numRows(); i++){
                for (int j = 0; j < current.numCols(); j++){
                    front = front + MainActivity.formatExponent(current.get(i, j));
                    if (j + 1 != current.numCols()) {
                        front = front + ",";
                    }
                }
                if (i + 1 != current.numRows()) {
                    front = front + ";";
                }
            }
            front = front + ")";
            MainActivity.complexAnswer.answer = front;

            //unfill all matrices and monoOperations
            int idx = 0;
            // Only matrices and one-operand operators are reset here; set writes the same object
            // back at its index.
            for (MatrixEntity entity : entitySequence) {
                if (entity instanceof Matrix) {
                    entity.filled = false;
                }else if (entity instanceof MonoOperation) {
                    entity.filled = false;
                }
                entitySequence.set(idx, entity);
                idx++;
            }

        } catch (Exception e) {
            // Any exception, from the input checks or from EJML, only sets mathError.
            MainActivity.mathError = true;
        }
    }

    /**
     * Clears every entity's filled flag; History.addResult calls it before taking a snapshot.
     */
    void unfillEntities() {
        for (MatrixEntity entity : entitySequence) {
            entity.filled = false;
        }
    }

    // if matrix is presented input into this entity function to save the matrix input
    boolean onMatrixInput(int id) {

        Subtype subtype;
        EntityType type;

        // Input is accepted only while matrixCalculation is true; otherwise, or for an id in none
        // of the three lists, NEED_MATRIX is recorded and false returned.
        if (matrixCalculation) {
            if (isMatrix(id)) {
                switch (id) {
                    case R.id.matrix3x3:
                        subtype = Subtype.MATRIX_3x3;
                        break;
                    case R.id.matrix3x2:
                        subtype = Subtype.MATRIX_3x2;
                        break;
                    case R.id.matrix3x1:
                        subtype = Subtype.MATRIX_3x1;
                        break;
                    case R.id.matrix1x3:
                        subtype = Subtype.MATRIX_1x3;
                        break;
                    case R.id.matrix1x2:
                        subtype = Subtype.MATRIX_1x2;
                        break;
                    case R.id.matrix1x1:
                        subtype = Subtype.MATRIX_1x1;
                        break;
                    case R.id.matrix2x3:
                        subtype = Subtype.MATRIX_2x3;
                        break;
                    case R.id.matrix2x2:
                        subtype = Subtype.MATRIX_2x2;
                        break;
                    case R.id.matrix2x1:
                        subtype = Subtype.MATRIX_2x1;
                        break;
                    default:
                        subtype = Subtype.MATRIX_3x3;
                        break;
                }

                type = EntityType.MATRIX;

                // addEntity decides whether the entity fits after the current last one and, if so,
                // formats its text.
                return addEntity(type, subtype);

            } else if (isMonoOperation(id)) {
                switch (id) {
                    case R.id.scalar:
                        subtype = Subtype.SCALAR;
                        break;
                    case R.id.power:
                        subtype = Subtype.POWER;
                        break;
                    case R.id.inverse:
                        subtype = Subtype.INVERSION;
                        break;
                    case R.id.diagonalmatrix:
                        subtype = Subtype.DIAGONAL;
                        break;
                    case R.id.transpose:
                        subtype = Subtype.TRANSPOSITION;
                        break;
                    default:
                        subtype = Subtype.INVERSION;
                        break;
                }

                type = EntityType.MONOOPERATOR;

                return addEntity(type, subtype);

            } else if (isUniOperation(id)) {
                switch (id) {
                    case R.id.addition:
                        subtype = Subtype.ADDITION;
                        break;
                    case R.id.subtraction:
                        subtype = Subtype.SUBTRACTION;
                        break;
                    case R.id.multiplication:
                        subtype = Subtype.MULTIPLICATION;
                        break;
                    default:
                        subtype = Subtype.ADDITION;
                }

                type = EntityType.UNIOPERATOR;

                return addEntity(type, subtype);
            }
        }

        setSyntaxInvalidity(SyntaxInvalidity.NEED_MATRIX);
        return false;
    }

    // fill an unfilled matrix with values from the matrixText linear search through the entities is okay,
    // because they won't be enough matrices to have a noticeable performance impact
    boolean fillMatrix(double... numbers) {
        // Fills the first unfilled matrix in sequence order, reading numbers row by row: for a 2x3
        // matrix numbers[0..2] become the first row and numbers[3..5] the second. numbers must
        // hold at least rows×cols values; extra values are ignored, and false means every matrix
        // is already filled.
        for (int pos = 0; pos < entitySequence.size(); pos++) {
            MatrixEntity entity = entitySequence.get(pos);
            if (entity.type == EntityType.MATRIX) {
                // only fill when matrix is not filled
                if (!entity.filled) {

                    int rows = entity.cells.length;
                    // cells[0] exists because declareCells ran when the matrix was added.
                    int cols = entity.cells[0].length;
                    int idx = 0;

                    for (int i = 0; i < rows; i++) {
                        for (int j = 0; j < cols; j++) {
                            entity.cells[i][j] = numbers[idx];
                            idx++;
                        }
                    }

                    entity.filled = true;
                    entitySequence.set(pos, entity);
                    return true;

                }
            }
        }

        return false;
    }

    // fill an unfilled scalar or power operator with a value, linear search through the entities is okay,
    // because they won't be enough entities to have a noticeable performance impact
    boolean fillOperator(double num) {

        // Gives num to the first unfilled power or scalar operator in sequence order; false when
        // none is waiting.
        int idx = 0;

        for (MatrixEntity entity : entitySequence) {
            if (entity.type == EntityType.MONOOPERATOR &&
                    (entity.subtype == Subtype.SCALAR || entity.subtype == Subtype.POWER)) {
                // only fill when operator is not filled
                if (!entity.filled) {
                    entity.val = num;
                    entity.filled = true;
                    entitySequence.set(idx, entity);
                    return true;
                }
            }
            idx++;
        }

        return false;
    }

    SyntaxInvalidity getSyntaxInvalidity() {
        return this.invalidty;
    }

    // add entity to the end of the sequence
    private void addToSequence(MatrixEntity entity) {
        entitySequence.add(entity);
    }

    // format the displayed text string with a matrix/operation
    private void formatText(EntityType type, Subtype subtype) {
        // Makes sure the text ends with an EMPTY entity, appending "[EMPTY]" and counting it if
        // not.
        if (!(TagText.getContent(TagText.entities - 1).equals("EMPTY"))) {
            TagText.text.append("[EMPTY]");
            TagText.entities++;
        }

        // Saved so operators can put the cursor back where the user was.
        int tmpCursorPos = TagText.cursorPos;

        // The cursor moves to the last entity before any tags are added.
        TagText.cursorPos = TagText.entities - 1;

        if (type == EntityType.MATRIX) {

            // get rows and columns
            int rows = 0;
            int cols = 0;
            // For example, MATRIX_3x2 yields 3 rows and 2 columns.
            switch (subtype){
                case MATRIX_1x1:
                    rows = 1;
                    cols = 1;
                    break;
                case MATRIX_1x2:
                    rows = 1;
                    cols = 2;
                    break;
                case MATRIX_1x3:
                    rows = 1;
                    cols = 3;
                    break;
                case MATRIX_2x1:
                    rows = 2;
                    cols = 1;
                    break;
                case MATRIX_2x2:
                    rows = 2;
                    cols = 2;
                    break;
                case MATRIX_2x3:
                    rows = 2;
                    cols = 3;
                    break;
                case MATRIX_3x1:
                    rows = 3;
                    cols = 1;
                    break;
                case MATRIX_3x2:
                    rows = 3;
                    cols = 2;
                    break;
                case MATRIX_3x3:
                    rows = 3;
                    cols = 3;
                    break;
            }

            // addEntity adds the Matrix before calling formatText, so the last entity is this
            // matrix and the cast holds.
            Matrix matrix = (Matrix) entitySequence.peekLast();
            matrix.declareCells(rows, cols);
            entitySequence.set(entitySequence.size() - 1, matrix);

            // One jump number is shared through COMMON by every tag of this matrix.
            String common = MainActivity.jumpAllocator.addJump();
            int matrixSize = rows * cols;

            // For a 2x2 matrix (MATRIX4) the tags run SJS, EMPTY, JE/JS FIRST, EMPTY, JE/JS SECOND
            // with SERTICAL, EMPTY, JE/JS THIRD, EMPTY, then SJE. That gives four empty cell slots
            // and three separator pairs.
            TagText.addText("SJS:COMMON:" + common + ":SKIP:MATRIX" +
            matrixSize + ":SERTICAL");

            TagText.addText("EMPTY");

            int number = 0;

            for (int i = 0; i < rows; i++) {
                for (int j = 0; j < cols; j++) {

                    // The last cell gets no separator because SJE closes it; number is not
                    // incremented here, but this is the final iteration.
                    if (number + 1 == (rows * cols)) {
                        continue;
                    }

                    String tmp = "JE:COMMON:" + common + ":MATRIX" + matrixSize +
                            ":" + positions.get(number);

                    // SERTICAL marks the end of every row except the last.
                    if (j + 1 == cols && i + 1 != rows) {
                        tmp = tmp + ":SERTICAL";
                    }

                    TagText.addText(tmp);

                    tmp = "JS:COMMON:" + common + ":MATRIX" + matrixSize +
                            ":" + positions.get(number);

                    if (j + 1 == cols && i + 1 != rows) {
                        tmp = tmp + ":SERTICAL";
                    }

                    TagText.addText(tmp);

                    TagText.addText("EMPTY");

                    number++;
                }
            }

            TagText.addText("SJE:COMMON:" + common + ":SKIP:MATRIX" +
            matrixSize + ":SERTICAL");

            // put back text cursor to the front (maybe later let the user choose
            // where to put it)
            TagText.cursorPos = 0;
            // The cursor is then set to what TagText.skipToEmpty() returns when starting from
            // position 0.
            TagText.cursorPos = TagText.skipToEmpty();

        }else if (type == EntityType.MONOOPERATOR) {

            // Put brackets around the whole previous text
            TagText.text = new StringBuilder("[(:SKIP]").append(TagText.text);
            // Prepending one entity shifts every existing index by one, so the entity count, the
            // saved cursor and the live cursor all move up by one.
            TagText.entities++;
            tmpCursorPos++;
            TagText.cursorPos++;

            switch (subtype) {
                case INVERSION:
                    TagText.addText("):SKIP");
                    TagText.addText("^\\text\"Inverse\":SKIP");
                    // Operators with no value to enter return the cursor to its saved place.
                    TagText.cursorPos = tmpCursorPos;
                    break;
                case TRANSPOSITION:
                    TagText.addText("):SKIP");
                    TagText.addText("^\\text\"Transpose\":SKIP");
                    TagText.cursorPos = tmpCursorPos;
                    break;
                case DIAGONAL:
                    TagText.addText("):SKIP");
                    TagText.addText("^\\text\"Diagonal\":SKIP");
                    TagText.cursorPos = tmpCursorPos;
                    break;
                case POWER:
                    // Power gets its own jump-delimited empty slot for the exponent, which
                    // fillOperator later fills.
                    String common = MainActivity.jumpAllocator.addJump();
                    TagText.addText("):SKIP");
                    TagText.addText("SJS:COMMON:" + common + ":MATRIX:MATRIXPOW:SKIP");
                    TagText.addText("EMPTY");
                    TagText.addText("SJE:COMMON:" + common + ":MATRIX:MATRIXPOW:SKIP");

                    // put back text cursor to the front (maybe later let the user get to choose
                    // where to set it)
                    TagText.cursorPos = 0;
                    TagText.cursorPos = TagText.skipToEmpty();

                    break;
                case SCALAR:
                    // common was declared in the POWER case and is in scope here, but needs its
                    // own assignment on this path.
                    common = MainActivity.jumpAllocator.addJump();
                    TagText.addText("):SKIP");
                    TagText.addText("SJS:COMMON:" + common + ":MATRIX:SCALAR:SKIP");
                    TagText.addText("EMPTY");
                    TagText.addText("SJE:COMMON:" + common + ":MATRIX:SCALAR:SKIP");

                    // put back text cursor to the front (maybe later let the user get to choose
                    // where to set it)
                    TagText.cursorPos = 0;
                    TagText.cursorPos = TagText.skipToEmpty();

                    break;
            }

        }else if (type == EntityType.UNIOPERATOR) {

            // Addition and subtraction are appended as they are. Multiplication first brackets all
            // earlier text, so A + B × shows as (A + B)×, matching the left-to-right calculation.
            if (subtype == Subtype.ADDITION) {
                TagText.addText("+:SKIP");
            }else if (subtype == Subtype.SUBTRACTION) {
                TagText.addText("-:SKIP");
            }else if (subtype == Subtype.MULTIPLICATION) {

                // Put brackets around the whole previous text
                TagText.text = new StringBuilder("[(:SKIP]").append(TagText.text);
                TagText.entities++;
                tmpCursorPos++;
                TagText.cursorPos++;
                TagText.addText("):SKIP");
                TagText.addText("\u00D7:SKIP");
            }

            TagText.cursorPos = tmpCursorPos;
        }

        // Clears the content of the last entity once the tags are placed.
        TagText.replaceContent(TagText.entities - 1, "");
    }

    // get type of the entity
    private boolean isMonoOperation(int id) {
        return monoOperationsList.contains(id);
    }

    private boolean isUniOperation(int id) {
        return uniOperationsList.contains(id);
    }

    private boolean isMatrix(int id) {
        return matrixList.contains(id);
    }

    // Logic: every operator has to be preceded by a matrix and every matrix has to be preceded by an operation
    // enter entities into [entitySequence]
    private boolean addEntity(EntityType type, Subtype subtype) {

        // A two-operand operator needs a matrix or one-operand operator before it, giving
        // HAS_UNI_OPERATOR otherwise or NEED_MATRIX on an empty sequence. A one-operand operator
        // needs the same. A matrix must come first or follow a two-operand operator, else
        // HAS_MATRIX. E.g. A, +, B is accepted, while A, B and A, +, inverse are rejected.
        if (type == EntityType.UNIOPERATOR) {

            if (!entitySequence.isEmpty()) {

                MatrixEntity lastEntity = entitySequence.peekLast();

                if (lastEntity.type == EntityType.MATRIX || lastEntity.type == EntityType.MONOOPERATOR) {

                    // The entity is added before formatText because formatText reads the last
                    // entity to size the matrix cells.
                    addToSequence(new UniOperation(subtype));
                    formatText(type, subtype);
                    return true;

                }else {
                    setSyntaxInvalidity(SyntaxInvalidity.HAS_UNI_OPERATOR);
                    return false;
                }
            }

            setSyntaxInvalidity(SyntaxInvalidity.NEED_MATRIX);
            return false;

        }else if (type == EntityType.MONOOPERATOR) {

            if (!entitySequence.isEmpty()) {

                MatrixEntity lastEntity = entitySequence.peekLast();

                if (lastEntity.type == EntityType.MATRIX || lastEntity.type == EntityType.MONOOPERATOR) {

                    addToSequence(new MonoOperation(subtype));
                    formatText(type, subtype);
                    return true;

                }else {
                    // Falls through to the NEED_MATRIX below and returns false.
                    setSyntaxInvalidity(SyntaxInvalidity.NEED_MATRIX);
                }

            }

            setSyntaxInvalidity(SyntaxInvalidity.NEED_MATRIX);
            return false;

        }else if (type == EntityType.MATRIX) {

            if (entitySequence.isEmpty()) {
                addToSequence(new Matrix(subtype));
                formatText(type, subtype);
                return true;

            }else {

                MatrixEntity lastEntity = entitySequence.peekLast();

                if (lastEntity.type == EntityType.UNIOPERATOR) {
                    addToSequence(new Matrix(subtype));
                    formatText(type, subtype);
                    return true;
                }else {
                    setSyntaxInvalidity(SyntaxInvalidity.HAS_MATRIX);
                }
            }

            return false;
        }

        return false;
    }

    private void setSyntaxInvalidity(SyntaxInvalidity invalidity) {
        this.invalidty = invalidity;
    }

}
