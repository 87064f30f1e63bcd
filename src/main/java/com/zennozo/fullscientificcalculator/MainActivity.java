/*
 * Each keypad button goes to one click handler, which sends the key to text entry through TagText,
 * to matrix or base-n input, to history browsing, or to the = key; after every key the display is
 * redrawn. The = key turns the bracketed entities into evaluator text, passes it to Calculator or
 * to a solver, and formats the result as a decimal, a fraction, a mixed number or solver output.
 * Static fields hold the state that key handling, calculate and refresh share: TagText's text,
 * cursor and entity count, the answer, the error flags and the reset flag. refresh writes the
 * expression and answer as jqMath markup into an HTML template that is read once from the assets.
 */
package com.zennozo.fullscientificcalculator;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.support.v7.widget.GridLayout;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebSettings;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.zennozo.fullscientificcalculator.util.IabHelper;

import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Locale;
import java.util.Scanner;

/**
 * The calculator screen: the display, the keypads, and what each key does.
 */
public class MainActivity extends Activity implements View.OnClickListener {
    /**
     * Set to the current activity in onCreate.
     */
    static Context context;
    static SharedPreferences saved_values;
    static ExtendedWebView webView;
    static WebSettings webSettings;
    static GridLayout[] funcPad = new GridLayout[6];
    static GridLayout numeralPad;
    static RelativeLayout relativeLayout;
    static View adSpace;
    static AdView mAdView;
    static float dpHeight;
    static IabHelper mHelper;
    static Matrices matrices = new Matrices();
    static JumpAllocator jumpAllocator = new JumpAllocator();
    static BaseAlgebra baseAlgebra = new BaseAlgebra();
    static ComplexAnswer complexAnswer = new ComplexAnswer();
    /**
     * Evaluator text built by evaluatorText; after a matrix or base-n calculation it holds the
     * typed markup instead, and clear empties it.
     */
    static String funcText = "";
    /**
     * Display text of the last result; an empty string means there is nothing to show, which
     * refresh and the percent key both test.
     */
    static String answer = "";
    /**
     * False only after an error that did not also produce a solver answer; calculate sets it and
     * the two flags below.
     */
    static boolean successfullCalculation = true;
    static boolean syntaxError = false;
    static boolean mathError = false;
    /**
     * True while the display holds a finished calculation (or nothing): the next entry starts a
     * new expression, and up/down step through the history.
     */
    static volatile boolean reset = true;

    /**
     * The value Calculator uses for Ans; only the plain evaluation branch of calculate updates it,
     * so solver, matrix and base-n results leave it unchanged.
     */
    private static double ans = 0;
    /**
     * The display.html template, read once and kept across activity recreation; refresh does
     * nothing while it is null.
     */
    private static String page;
    private Tooltips tooltips;
    private InterstitialAd interstitialAd;
    /**
     * shownPad is the visible function pad; returnPad is where the conversion pad (4) or constant
     * pad (5) goes back to.
     */
    private int shownPad = 0, returnPad = 0;

    /**
     * showPad uses indexes into this order: 0 to 2 are the pads the more keys cycle through, 4
     * holds conversions and 5 constants.
     */
    private static final int[] PADS = {R.id.funcPad0, R.id.funcPad1, R.id.funcPad2, R.id.funcPad3,
            R.id.funcPad4, R.id.funcPad5};
    // Keys that insert one entity, beside the text they insert.
    private static final int[] TEXT_KEYS = {R.id.zero, R.id.one, R.id.two, R.id.three, R.id.four,
            R.id.five, R.id.six, R.id.seven, R.id.eight, R.id.nine, R.id.point, R.id.addition,
            R.id.subtraction, R.id.multiplication, R.id.division, R.id.openbracket,
            R.id.closebracket, R.id.pi, R.id.E, R.id.memorize, R.id.variable, R.id.comma,
            R.id.npr, R.id.ncr, R.id.remainder, R.id.frac, R.id.intpart, R.id.gcflist,
            R.id.lcmlist, R.id.trimean, R.id.mean, R.id.sos, R.id.median, R.id.range,
            R.id.variance, R.id.ginicoeff, R.id.midrange, R.id.kurtosis, R.id.skewness, R.id.md,
            R.id.sd, R.id.sme, R.id.rsd, R.id.rms, R.id.im, R.id.ir};
    /**
     * Parallel to TEXT_KEYS; "$", "&" and "§" are the evaluator's nPr, nCr and remainder
     * operators.
     */
    private static final String[] TEXTS = {"0", "1", "2", "3", "4", "5", "6", "7", "8", "9", ".",
            "+", "-", "\u00D7", "\u00F7", "(", ")", "\u03C0", "E", "Ans", "x", ",", "$", "&", "\u00A7",
            "frac", "int", "gcf", "lcm", "trimen", "mean", "sos", "median", "range", "variance",
            "ginicoeff", "midrnge", "kurtosis", "skewness", "md", "sd", "sme", "rstandev", "rms",
            "im", "ir"};
    // The index in each list is the code TagText takes.
    private static final int[] TRIGO_KEYS = {R.id.sin, R.id.cos, R.id.tan, R.id.asin, R.id.acos,
            R.id.atan, R.id.sinh, R.id.cosh, R.id.tanh, R.id.asinh, R.id.acosh, R.id.atanh,
            R.id.cot, R.id.sec, R.id.csc, R.id.acot, R.id.asec, R.id.acsc};
    /**
     * The index in this list is the code passed to TagText.addFunction.
     */
    private static final int[] FUNCTION_KEYS = {R.id.ln, R.id.log, R.id.logab, R.id.abs, R.id.sum,
            R.id.ddx, R.id.integral, R.id.ranint, R.id.gcf, R.id.lcm, R.id.dms, R.id.product};
    private static final int[] POWER_KEYS = {R.id.power, R.id.square, R.id.cube, R.id.inverse};
    private static final int[] ROOT_KEYS = {R.id.root, R.id.sqrt, R.id.cuberoot};
    /**
     * The leading 0 keeps the codes passed to addSpecialFunction between 1 and 8; onKey's special
     * > 0 test stops it from ever being used.
     */
    private static final int[] SPECIAL_KEYS = {0, R.id.linear2, R.id.linear3, R.id.linear4,
            R.id.poly2, R.id.poly3, R.id.poly4, R.id.pol, R.id.rec};
    private static final int[] MATRIX_KEYS = {R.id.matrix1x1, R.id.matrix1x2, R.id.matrix1x3,
            R.id.matrix2x1, R.id.matrix2x2, R.id.matrix2x3, R.id.matrix3x1, R.id.matrix3x2,
            R.id.matrix3x3, R.id.transpose, R.id.diagonalmatrix, R.id.scalar};
    private static final int[] BASE_KEYS = {R.id.addbasenumber, R.id.A, R.id.B, R.id.C, R.id.D,
            R.id.F, R.id.OR, R.id.AND, R.id.XOR, R.id.NOT};
    /**
     * Labels for the solutions of a linear system, one for each of up to four unknowns.
     */
    private static final String[] NAMES = {"x", "y", "z", "w"};
    // What the evaluator reads for the SJS of each entity kind; any other SJS opens "((".
    private static final String[][] OPENS = {{"POWER", "^("}, {"FRACTION", "(("}, {"LOG", "logab("},
            {"ABS", "abs("}, {"SUM", "sum("}, {"BIGPI", "prod("}, {"INTEGRAL", "integ("}, {"DDX", "ddx("},
            {"RANDOM", "ranint("}, {"GCF", "gcf("}, {"LCM", "lcm("}, {"SEXY", "dms("}, {"REALF", "mixed("}};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Settings must be loaded before the layout is built, because font size and premium are
        // read further down.
        context = this;
        saved_values = PreferenceManager.getDefaultSharedPreferences(this);
        SettingsActivity.loadSettings(saved_values);
        setContentView(R.layout.activity_main);

        relativeLayout = findViewById(R.id.relativeLayout);
        webView = findViewById(R.id.webView);
        numeralPad = findViewById(R.id.numeralPad);
        adSpace = findViewById(R.id.adSpace);
        mAdView = findViewById(R.id.adView);
        // funcPad is filled in PADS order, so its indexes match the pad numbers used by showPad.
        for (int i = 0; i < PADS.length; i++) funcPad[i] = findViewById(PADS[i]);

        TouchListener.init(this, new GestureListener());
        TouchListener.initListenerForLayout(numeralPad);
        for (GridLayout pad : funcPad) {
            TouchListener.initListenerForLayout(pad);
            // Every child of every pad reports to onClick, which then tells the keys apart by view
            // id.
            for (int i = 0; i < pad.getChildCount(); i++) pad.getChildAt(i).setOnClickListener(this);
        }
        for (int i = 0; i < numeralPad.getChildCount(); i++) numeralPad.getChildAt(i).setOnClickListener(this);
        TouchListener.initListenerForRelativeLayout(relativeLayout);

        dpHeight = getResources().getDisplayMetrics().heightPixels / getResources().getDisplayMetrics().density;
        int pixels = getResources().getDisplayMetrics().heightPixels;
        // The numeral pad takes about 27% of the screen height and the display a third, e.g. 518
        // and 640 px on a 1920 px screen.
        numeralPad.getLayoutParams().height = (int) (pixels / 3.7);
        webView.getLayoutParams().height = pixels / 3;

        mHelper = new IabHelper(this, Billing.ENCODED_PUBLIC_KEY);
        // With premium the banner view is removed and its space collapsed to zero height;
        // otherwise the interstitial is created, and it stays null for premium users.
        if (SettingsActivity.premium) {
            relativeLayout.removeView(mAdView);
            adSpace.getLayoutParams().height = 0;
        } else {
            Ads.Banner.show(mAdView, new AdRequest.Builder().build());
            interstitialAd = new InterstitialAd(this);
        }

        webSettings = webView.getSettings();
        // refresh writes jqMath markup, a script library, so JavaScript must be on for the page to
        // render it.
        webSettings.setJavaScriptEnabled(true);
        Resizer.scale = SettingsActivity.maxFontSize;
        webSettings.setDefaultFontSize(Resizer.scale);
        if (page == null) {
            try (InputStream in = getAssets().open("display.html")) {
                // The "\A" delimiter makes Scanner return the whole asset as one token; a missing
                // asset is fatal.
                page = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
        Resizer.start();

        tooltips = new Tooltips(this);
        tooltips.showHelpDialog();
        refresh();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (!SettingsActivity.premium) Ads.Banner.resume(mAdView);
        // Redraws the display when the activity returns, for example from the settings screen.
        refresh();
    }

    @Override
    protected void onPause() {
        if (!SettingsActivity.premium) Ads.Banner.pauseAd(mAdView);
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        if (mHelper != null) mHelper.dispose();
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        menu.add(Menu.NONE, R.id.settings, Menu.NONE, R.string.settings);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.settings) {
            startActivity(new Intent(this, SettingsActivity.class));
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View v) {
        if (SettingsActivity.vibration)
            ((Vibrator) getSystemService(VIBRATOR_SERVICE)).vibrate(SettingsActivity.vibrationLength);
        onKey(v);
        // The display is redrawn after every key, including keys that only showed a tip.
        refresh();
    }

    private void onKey(View v) {
        int id = v.getId();
        for (int p = 4; p <= 5; p++) {
            // The index of the child becomes a two-digit code after "_" (conversion) or "c"
            // (constant), as Calculator reads them; child 31 is the back key, so later children
            // shift down one, e.g. child 40 on pad 5 inserts "c39".
            if (v.getParent() == funcPad[p]) { // a conversion or constant; child 31 only goes back
                int z = funcPad[p].indexOfChild(v);
                // The previous pad comes back first, for the back key as well as for an insert.
                showPad(returnPad);
                if (z != 31) {
                    startEntry();
                    TagText.addText(String.format(Locale.ENGLISH, p == 4 ? "_%02d" : "c%02d", z > 31 ? z - 1 : z));
                }
                return;
            }
        }
        // In base-n mode, only ids listed in basePassables get through.
        if (baseAlgebra.baseCalculation && !Passables.basePassables.contains(id)) {
            tooltips.showTip("This key does not work in base-n mode.");
            return;
        }
        boolean up = id == R.id.up || id == R.id.up2 || id == R.id.up3;
        int special = indexOf(SPECIAL_KEYS, id);
        boolean matrixKey = indexOf(MATRIX_KEYS, id) >= 0;
        // The index equals the digit's value for the first ten entries.
        int digit = indexOf(TEXT_KEYS, id); // TEXT_KEYS starts with the ten digits
        if (id == R.id.more || id == R.id.more2 || id == R.id.more3) {
            // more shows pad 1, more2 pad 2 and more3 pad 0.
            showPad(id == R.id.more ? 1 : id == R.id.more2 ? 2 : 0);
        } else if (id == R.id.conv || id == R.id.conv2 || id == R.id.consts || id == R.id.consts2) {
            returnPad = shownPad;
            showPad(id == R.id.conv || id == R.id.conv2 ? 4 : 5);
        } else if (id == R.id.clear) {
            clear();
        } else if (id == R.id.equals) {
            calculate();
        } else if (id == R.id.activate) {
            // clear also resets baseAlgebra, so the new mode has to be set after it.
            boolean on = !baseAlgebra.baseCalculation;
            clear();
            baseAlgebra.baseCalculation = on;
        } else if (up || id == R.id.down || id == R.id.down2 || id == R.id.down3) {
            // After a finished calculation up and down browse the history; while editing they move
            // the cursor between the parts of an entity.
            if (reset) History.loadHistory(up);
            else TagText.moveCursor(up ? 'u' : 'd');
        } else if (id == R.id.left || id == R.id.left2 || id == R.id.left3
                || id == R.id.right || id == R.id.right2 || id == R.id.right3) {
            reset = false;
            TagText.moveCursor(id == R.id.left || id == R.id.left2 || id == R.id.left3 ? 'l' : 'r');
        } else if (id == R.id.delete) {
            reset = false;
            // deleteText returning true means the expression is gone, so everything is cleared.
            if (TagText.deleteText()) clear();
        } else if (special > 0) {
            // A solver key always replaces the current expression.
            clear();
            reset = false;
            TagText.addSpecialFunction(special);
        } else if (baseAlgebra.baseCalculation && digit >= 0 && digit <= 9) {
            startEntry(); // digits type into the figure and base slots
            TagText.addText(TEXTS[digit]);
        } else if ((baseAlgebra.baseCalculation && !matrixKey) || indexOf(BASE_KEYS, id) >= 0) {
            startEntry();
            if (!baseAlgebra.onBaseInput(id)) tooltips.showTip(tipFor(baseAlgebra.getSyntaxInvalidity()));
        } else if (matrixKey || (matrices.matrixCalculation && (id == R.id.addition || id == R.id.subtraction
                || id == R.id.multiplication || id == R.id.inverse || id == R.id.power))) {
            // A matrix key clears after a finished calculation, or when the expression has one
            // entity and matrix mode is not on yet; it then turns matrix mode on. Arithmetic keys
            // come here only while matrix mode is on.
            if (reset || (matrixKey && TagText.entities == 1 && !matrices.matrixCalculation)) clear(); // a new expression
            reset = false;
            if (matrixKey && TagText.entities == 1) matrices.matrixCalculation = true;
            if (!matrices.onMatrixInput(id)) tooltips.showTip(tipFor(matrices.getSyntaxInvalidity()));
        } else if (id == R.id.percent) {
            // This has to be decided before startEntry, which clears answer; it is true only when
            // a successful calculation left an answer.
            boolean inline = reset && successfullCalculation && !answer.isEmpty();
            startEntry();
            TagText.addPercent(inline);
        } else {
            startEntry();
            typeKey(v, id);
        }
    }

    /**
     * Inserts what an ordinary key stands for.
     */
    private void typeKey(View v, int id) {
        int i;
        // Each list is searched in turn; an id found in none of them inserts nothing.
        if ((i = indexOf(TEXT_KEYS, id)) >= 0) TagText.addText(TEXTS[i]);
        else if ((i = indexOf(TRIGO_KEYS, id)) >= 0) TagText.addTrigo(i);
        else if ((i = indexOf(FUNCTION_KEYS, id)) >= 0) TagText.addFunction(i);
        else if ((i = indexOf(POWER_KEYS, id)) >= 0) TagText.addPower(i);
        else if ((i = indexOf(ROOT_KEYS, id)) >= 0) TagText.addRoot(i);
        else if (id == R.id.fraction || id == R.id.mixedfraction) TagText.addFraction(id == R.id.fraction);
        // Shown once, the first time the inserted text contains a jump marker.
        if (SettingsActivity.reminder && !tooltips.wasTooltipShown(0) && TagText.text.indexOf("JS:") >= 0)
            tooltips.showTooltip("Use the arrow keys to move between the parts of a function.", v, 0);
    }

    /**
     * After a finished calculation, the next entry starts a new expression in the same mode.
     */
    private static void startEntry() {
        // clear resets base mode, so the mode is saved and put back; this lets a new expression
        // continue in base-n.
        if (reset) {
            boolean base = baseAlgebra.baseCalculation;
            clear();
            baseAlgebra.baseCalculation = base;
        }
        reset = false;
    }

    static void clear() {
        // The expression goes back to one [EMPTY] entity with the cursor on it; reset is true, so
        // the next key starts fresh; font size goes back to the maximum.
        TagText.text = new StringBuilder("[EMPTY]");
        TagText.cursorPos = 0;
        TagText.entities = 1;
        jumpAllocator.reset();
        matrices.reset();
        baseAlgebra.reset();
        complexAnswer.reset();
        History.reset();
        funcText = "";
        answer = "";
        successfullCalculation = true;
        reset = true;
        Resizer.scale = SettingsActivity.maxFontSize;
    }

    private void showPad(int pad) {
        // Hiding before showing keeps the pad visible when it is already the shown one.
        funcPad[shownPad].setVisibility(View.GONE);
        funcPad[pad].setVisibility(View.VISIBLE);
        shownPad = pad;
    }

    private static int indexOf(int[] keys, int id) {
        for (int i = 0; i < keys.length; i++) if (keys[i] == id) return i;
        return -1;
    }

    private static String tipFor(SyntaxInvalidity invalidity) {
        // null and any value not listed fall back to the generic message.
        if (invalidity == null) return "This key can't be used here.";
        switch (invalidity) {
            case NEED_MATRIX: return "Start with a matrix.";
            case OUT_OF_BOUNDS_FOR_BASE: return "Letters go in a number's figure.";
            case NEED_BASE_NUMBER: return "Add a base number first.";
            case NEED_BASE_NUMBER_FOR_HEX: return "Letters need a base number in base-n mode.";
            case NEED_MONO_OPERATOR: return "An operator like Inverse is needed here.";
            case NEED_UNI_OPERATOR: return "An operator like + is needed here.";
            case NEED_OPERATOR: return "An operator is needed here.";
            case HAS_OPERATOR: return "There is an operator already.";
            case HAS_MATRIX: return "Add an operator before the next matrix.";
            case HAS_BASE_NUMBER: return "There is a number already.";
            case HAS_UNI_OPERATOR: return "Add a matrix after the operator.";
            case HAS_MONO_OPERATOR: return "There is an operator already.";
        }
        return "This key can't be used here.";
    }

    // The = key

    private void calculate() {
        // Pressing = again after a finished calculation does nothing.
        if (reset) return;
        syntaxError = false;
        mathError = false;
        complexAnswer.reset();
        String typed = TagText.text.toString();
        // formatRoot, formatFunctions and finalizeFunc rewrite TagText, so the typed state is
        // saved here and restored afterwards.
        int entities = TagText.entities, cursor = TagText.cursorPos;
        try {
            TagText.formatRoot();
            TagText.formatFunctions();
            // The order sets the mode: matrix, then base-n, then a solver (first entity marked
            // SPECIAL), then plain evaluation.
            if (matrices.matrixCalculation) calculateMatrices();
            else if (baseAlgebra.baseCalculation) baseAlgebra.calculateBaseEquation();
            else if (TagText.getContent(0).contains("SPECIAL")) solveSpecial();
            else {
                ans = evaluate(0, TagText.entities);
                answer = formatAnswer(ans);
            }
        } catch (ArithmeticException e) {
            mathError = true;
        } catch (Exception e) {
            // Anything other than ArithmeticException, including Calculator's
            // IllegalArgumentException, counts as a syntax error.
            syntaxError = true;
        }
        if (matrices.matrixCalculation || baseAlgebra.baseCalculation) funcText = typed;
        TagText.text = new StringBuilder(typed);
        TagText.entities = entities;
        TagText.cursorPos = cursor;

        // isComplex is set only at the end of solveSpecial, so a solver that throws still reports
        // its error.
        successfullCalculation = complexAnswer.isComplex || !(syntaxError || mathError);
        if (complexAnswer.isComplex) answer = complexAnswer.answer;
        else if (mathError) answer = "Math ERROR";
        else if (syntaxError) answer = "Syntax ERROR";
        History.addResult();
        // loadHistory overwrites answer, the success flag, jumpAllocator and the text, so what
        // this calculation produced is saved and put back.
        String shown = answer;
        boolean shownSuccess = successfullCalculation;
        JumpAllocator shownJumps = jumpAllocator;
        History.reset();
        History.loadHistory(true); // entry 0 (this calculation or an equal one) counts as shown: ↑ goes to the one before
        answer = shown; // the display keeps what was just typed and computed
        successfullCalculation = shownSuccess;
        jumpAllocator = shownJumps;
        TagText.text = new StringBuilder(typed);
        TagText.entities = entities;
        TagText.cursorPos = cursor;
        reset = true;
        if (SettingsActivity.reminder && !tooltips.wasTooltipShown(1))
            tooltips.showTooltip("Press \u2191 to see earlier calculations.", numeralPad, 1);
        // Shown only to non-premium users with the interstitial setting on, and only while Ads
        // reports none shown.
        if (!SettingsActivity.premium && SettingsActivity.interstitial && !Ads.Interstitial.adShown())
            Ads.Interstitial.show(interstitialAd);
    }

    /**
     * Evaluates entities start..end-1.
     */
    private static double evaluate(int start, int end) {
        return Calculator.evaluate(evaluatorText(start, end), ans);
    }

    private static double[] evaluateCells(int start, int end) {
        // The evaluator splits top-level commas into separate cells.
        return Calculator.evaluateList(evaluatorText(start, end), ans);
    }

    /**
     * Turns entities start..end-1 into the evaluator's text while they are still bracketed, then
     * finalizes it into funcText.
     */
    private static String evaluatorText(int start, int end) {
        StringBuilder s = new StringBuilder();
        // Each token is bracketed the way TagText entities are, and the finalized funcText is
        // returned.
        for (int i = start; i < end; i++) s.append('[').append(evaluatorToken(TagText.getContent(i))).append(']');
        funcText = s.toString();
        TagText.finalizeFunc();
        return funcText;
    }

    private static String evaluatorToken(String c) {
        if (c.contains("SJS")) {
            // Each entity kind opens with its own token; for a fraction, SJS, a, JE, JS, b, SJE
            // read as "((", a, ")", "/(", b, "))", that is ((a)/(b)).
            for (String[] open : OPENS) if (c.contains(open[0])) return open[1];
            return "((";
        }
        if (c.contains("SJE")) return c.contains("FRACTION") ? "))" : ")";
        // Other JE and JS markers vanish, while a root's JE closes the bracket opened before.
        if (c.contains("JE")) return c.contains("FRACTION") || c.contains("ROOT") ? ")" : "";
        if (c.contains("JS")) return c.contains("FRACTION") ? "/(" : "";
        // A list function such as mean gets "(" added, opening its argument list.
        if (ConstantValues.ALL_SEMI_FUNCTIONS.contains(c)) return c + "(";
        return c;
    }

    private static void calculateMatrices() {
        // start is set at each matrix's SJS; at its SJE a power or scalar gives one value, and any
        // other matrix gives its cells.
        matrices.unfillEntities();
        int start = -1;
        for (int i = 0; i < TagText.entities; i++) {
            String c = TagText.getContent(i);
            if (!c.contains("MATRIX")) continue;
            if (c.contains("SJS")) start = i + 1;
            else if (c.contains("SJE")) {
                if (c.contains("MATRIXPOW") || c.contains("SCALAR")) matrices.fillOperator(evaluate(start, i));
                else matrices.fillMatrix(evaluateCells(start, i));
            }
        }
        matrices.calculateMatrixEquation();
    }

    /**
     * Linear systems, polynomial equations, Pol and Rec: the cells are evaluated in order.
     */
    private static void solveSpecial() {
        String kind = TagText.getContent(0);
        // Entity 0 is the solver's SJS and the last entity its SJE; only the cells between them
        // are evaluated.
        double[] cells = evaluateCells(1, TagText.entities - 1); // inside the SJS and SJE
        StringBuilder s = new StringBuilder();
        if (kind.contains("LINEAR")) {
            // n unknowns need n(n+1) cells: 6 for two, 12 for three; any other count is treated as
            // four, and solveLinear rejects a count that is not 20.
            int unknowns = cells.length == 6 ? 2 : cells.length == 12 ? 3 : 4;
            double[] x = Calculator.solveLinear(cells, unknowns);
            // ",\;" is a jqMath thin space, giving for example x=1,\;y=2.
            for (int i = 0; i < x.length; i++) s.append(i > 0 ? ",\\;" : "").append(NAMES[i]).append('=').append(formatExponent(x[i]));
        } else if (kind.contains("POLYNOMINAL")) {
            double[][] roots = Calculator.solvePolynomial(cells);
            for (int i = 0; i < roots[0].length; i++) {
                complexAnswer.realNumber[i] = formatExponent(roots[0][i]);
                complexAnswer.complexNumber[i] = formatExponent(roots[1][i]);
                // An imaginary part of zero shows the real part alone, and a real part of zero is
                // dropped; "+" goes only before a positive imaginary part, since a negative one
                // carries its own sign, e.g. -0.5+0.866i.
                String root = roots[1][i] == 0 ? complexAnswer.realNumber[i]
                        : (roots[0][i] == 0 ? "" : complexAnswer.realNumber[i] + (roots[1][i] > 0 ? "+" : ""))
                        + complexAnswer.complexNumber[i] + "i";
                s.append(i > 0 ? ",\\;" : "").append("x_").append(i + 1).append('=').append(root);
            }
        } else {
            boolean polar = kind.contains("POLAR");
            double[] r = polar ? Calculator.pol(cells[0], cells[1]) : Calculator.rec(cells[0], cells[1]);
            s.append(polar ? "r=" : "x=").append(formatExponent(r[0])).append(polar ? ",\\;\u03B8=" : ",\\;y=").append(formatExponent(r[1]));
        }
        // This makes calculate show s as the answer and count it as a success.
        complexAnswer.isComplex = true;
        complexAnswer.answer = s.toString();
    }

    // The answer

    /**
     * Formats a value with displayPrecision decimals, or as mantissa×10^exponent when it is very
     * large or very small.
     */
    static String formatExponent(double value) {
        // Zero is handled apart because log10(0) is negative infinity.
        if (value == 0) return "0";
        int exponent = (int) Math.floor(Math.log10(Math.abs(value)));
        // Exponents of 10 and up or below -5 switch to mantissa form, e.g. 12345678901 gives
        // exponent 10.
        if (exponent >= 10 || exponent < -5) {
            String mantissa = round(value / Math.pow(10, exponent));
            // Rounding can carry the mantissa to 10, e.g. 9.9996 at three decimals; the exponent
            // then goes up by one and the trailing 0 is dropped, giving 1×10^{13} for 9.9996e12.
            if (mantissa.equals("10") || mantissa.equals("-10")) {
                exponent++;
                mantissa = mantissa.substring(0, mantissa.length() - 1);
            }
            return mantissa + "\u00D710^{" + exponent + "}";
        }
        return round(value);
    }

    private static String round(double value) {
        // The exact binary value is rounded half up to displayPrecision decimals, then trailing
        // zeros are stripped and the result is printed without exponent notation.
        String s = new BigDecimal(value).setScale(SettingsActivity.displayPrecision, RoundingMode.HALF_UP)
                .stripTrailingZeros().toPlainString();
        return s.equals("-0") ? "0" : s;
    }

    /**
     * The answer in the format of fractionDefault: 0 decimal, 1 fraction, 2 mixed number.
     */
    private static String formatAnswer(double value) {
        if (SettingsActivity.fractionDefault != 0) {
            long[] f = fraction(value);
            // Whole numbers (denominator 1) and values with no close fraction stay decimal; the
            // mixed form needs |numerator| > denominator, e.g. -2.75 gives -11/4 and then
            // "-2\;3/4".
            if (f != null && f[1] != 1) {
                if (SettingsActivity.fractionDefault == 2 && Math.abs(f[0]) > f[1])
                    return (f[0] / f[1]) + "\\;" + Math.abs(f[0] % f[1]) + "/" + f[1];
                return f[0] + "/" + f[1];
            }
        }
        return formatExponent(value);
    }

    /**
     * Finds numerator and denominator within 10^-fractionPrecision by continued fractions, or null.
     */
    private static long[] fraction(double value) {
        // The tolerance is relative once |value| exceeds 1; h0/k0 start as the usual seeds 1/0 and
        // h1/k1 as 0/1 for the convergent recurrence.
        double x = value, tolerance = Math.pow(10, -SettingsActivity.fractionPrecision) * Math.max(1, Math.abs(value));
        long h0 = 1, h1 = 0, k0 = 0, k1 = 1;
        for (int i = 0; i < 40 && Math.abs(x) < 1e15; i++) {
            long a = (long) Math.floor(x);
            long h = a * h0 + h1, k = a * k0 + k1;
            h1 = h0; h0 = h; k1 = k0; k0 = k;
            // A denominator over one million gives up, so the answer shows as a decimal.
            if (k > 1000000) return null;
            // e.g. 0.75: the terms 0, 1, 3 give the convergents 0/1, 1/1 and then 3/4, which
            // matches.
            if (Math.abs(value - (double) h / k) <= tolerance) return new long[]{h, k};
            x = 1 / (x - a);
        }
        return null;
    }

    private static String answerLine() {
        // Errors are shown as text; solver answers already contain "=" and go out unchanged;
        // anything else gets the optional "Answer=" prefix.
        if (!successfullCalculation) return "\\text\"" + answer + "\"";
        if (answer.contains("=")) return answer;
        return (SettingsActivity.answerText ? "\\text\"Answer\"=" : "") + answer;
    }

    // The display

    /**
     * Shows the expression with its cursor, and the answer of a finished calculation, as jqMath
     * markup on the display page.
     */
    static void refresh() {
        // Nothing is drawn until onCreate has set the view and loaded the page.
        if (webView == null || page == null) return;
        StringBuilder shown = new StringBuilder(TagText.initialFunc());
        // The cursor shows while editing, or when there is no answer; it goes before the '[' of
        // the entity at cursorPos, counting brackets from 0.
        if (!reset || answer.isEmpty()) {
            int entity = 0;
            for (int i = 0; i < shown.length(); i++) {
                if (shown.charAt(i) == '[' && entity++ == TagText.cursorPos) {
                    shown.insert(i, "\\cl\"cursor\"\\text\"|\"");
                    break;
                }
            }
        }
        // Brackets, EMPTY placeholders and :SKIP markers are stripped only after the cursor is
        // placed, because placing it relies on the brackets.
        String expression = shown.toString().replace("[", "").replace("]", "").replace("EMPTY", "").replace(":SKIP", "");
        // The answer shows only after a finished calculation, as display math between $$.
        String result = reset && !answer.isEmpty() ? "$$" + answerLine() + "$$" : "";
        // The asset base URL lets the page load asset files by relative path.
        webView.loadDataWithBaseURL("file:///android_asset/", page.replace("%EXPRESSION%", html(expression))
                .replace("%ANSWER%", html(result)), "text/html", "utf-8", null);
    }

    private static String html(String s) {
        // "&" is replaced first so the entities added by the later replacements are not escaped
        // again.
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
