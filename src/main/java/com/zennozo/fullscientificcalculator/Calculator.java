package com.zennozo.fullscientificcalculator;

import org.ejml.data.Complex64F;
import org.ejml.simple.SimpleEVD;
import org.ejml.simple.SimpleMatrix;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

/**
 * Evaluator and equation solvers.
 * <p>
 *     The expression is parsed into a small tree first, so Σ, Π, ∫ and d/dx can evaluate their
 *     body for many x, and only then evaluated. Syntax errors throw IllegalArgumentException,
 *     math errors ArithmeticException.
 * </p>
 */
final class Calculator {
    private static final Random RANDOM = new Random();
    /** Binary operators from loosest to tightest; '/' comes from fractions and roots. */
    private static final String[] LEVELS = {"+-", "\u00D7\u00F7/\u00A7", "$&"};
    private static final List<String> FUNCTIONS = new ArrayList<>(Arrays.asList(
            "sin", "cos", "tan", "asin", "acos", "atan", "sinh", "cosh", "tanh",
            "asinh", "acosh", "atanh", "cot", "sec", "csc", "acot", "asec", "acsc",
            "ln", "log", "logab", "abs", "frac", "int", "sum", "prod", "integ", "ddx",
            "ranint", "dms", "mixed"));

    static {
        FUNCTIONS.addAll(ConstantValues.UNCERTAIN_SEMI_FUNCTIONS);
    }

    private Calculator() {
    }

    /** A parsed expression; x is the value of the innermost Σ/Π/∫/d/dx variable. */
    private interface Node {
        double eval(double x);
    }

    /** Evaluates a whole expression; Ans stands for ans. */
    static double evaluate(String expression, double ans) {
        return evaluate(expression, ans, false)[0];
    }

    /** Evaluates each top-level comma separated expression, e.g. the cells of a solver. */
    static double[] evaluateList(String commaList, double ans) {
        return evaluate(commaList, ans, true);
    }

    /** Parses all of the text before evaluating, so a syntax error wins over a math error. */
    private static double[] evaluate(String text, double ans, boolean list) {
        Parser parser = new Parser(text, ans);
        List<Node> nodes = new ArrayList<>();
        do nodes.add(parser.parseLevel(0)); while (list && parser.eat(','));
        parser.end();
        double[] values = new double[nodes.size()];
        for (int i = 0; i < values.length; i++) values[i] = checked(nodes.get(i).eval(Double.NaN));
        return values;
    }

    /**
     * Recursive descent parser. From loosest to tightest: + -, × ÷ §, nPr nCr, unary sign,
     * implicit multiplication, ^ (right associative), postfix % and _NN, E, operands.
     */
    private static final class Parser {
        private final String s;
        private final double ans;
        private int pos;
        /** How many Σ/Π/∫/d/dx bodies enclose the current position; x is allowed only inside. */
        private int bodies;

        Parser(String text, double ans) {
            s = text.replaceAll("\\s", "");
            this.ans = ans;
        }

        private char peek() {
            return pos < s.length() ? s.charAt(pos) : '\0';
        }

        boolean eat(char c) {
            if (pos >= s.length() || s.charAt(pos) != c) return false;
            pos++;
            return true;
        }

        private boolean digitAt(int i) {
            return i < s.length() && s.charAt(i) >= '0' && s.charAt(i) <= '9';
        }

        /** Anything left over, e.g. a stray ')', is a syntax error. */
        void end() {
            if (pos < s.length()) throw new IllegalArgumentException();
        }

        /** A ')' or the end of the text, which closes every bracket still open. */
        private void close() {
            if (!eat(')')) end();
        }

        Node parseLevel(int level) {
            if (level == LEVELS.length) return parseSigned(2);
            Node left = parseLevel(level + 1);
            while (pos < s.length() && LEVELS[level].indexOf(s.charAt(pos)) >= 0) {
                char op = s.charAt(pos++);
                left = binary(op, left, parseLevel(level + 1));
            }
            return left;
        }

        /**
         * Signs, then an operand: mode 2 is a chain of implicitly multiplied powers (unary
         * level), 1 a single power (exponent), 0 a bare operand (right side of E).
         */
        private Node parseSigned(int mode) {
            if (eat('-')) {
                Node a = parseSigned(mode);
                return x -> -a.eval(x);
            }
            if (eat('+')) return parseSigned(mode);
            if (mode == 0) return parseOperand();
            Node left = parsePower();
            while (mode == 2 && startsOperand()) left = binary('\u00D7', left, parsePower());
            return left;
        }

        private boolean startsOperand() {
            char c = peek();
            return digitAt(pos) || c == '.' || c == '\u03C0' || c == '(' || c == 'E' || c == 'A'
                    || (c >= 'a' && c <= 'z');
        }

        private Node parsePower() {
            Node base = parsePostfix();
            return eat('^') ? binary('^', base, parseSigned(1)) : base;
        }

        private Node parsePostfix() {
            Node v = peek() == '_' ? x -> 1 : parseScientific();
            while (true) {
                Node a = v;
                if (eat('%')) v = x -> a.eval(x) / 100;
                else if (eat('_')) {
                    double factor = entry(ConstantValues.CONVERSIONS);
                    v = x -> a.eval(x) * factor;
                } else return v;
            }
        }

        /** a E b; a missing a means 1. */
        private Node parseScientific() {
            Node v = peek() == 'E' ? x -> 1 : parseOperand();
            while (eat('E')) v = binary('E', v, parseSigned(0));
            return v;
        }

        /** Two digits indexing table. */
        private double entry(double[] table) {
            if (!digitAt(pos) || !digitAt(pos + 1)) throw new IllegalArgumentException();
            int index = Integer.parseInt(s.substring(pos, pos + 2));
            pos += 2;
            if (index >= table.length) throw new IllegalArgumentException();
            return table[index];
        }

        private Node parseOperand() {
            char c = peek();
            if (digitAt(pos) || c == '.') {
                int start = pos;
                while (digitAt(pos) || peek() == '.') pos++;
                String number = s.substring(start, pos);
                if (number.equals(".") || number.indexOf('.') != number.lastIndexOf('.'))
                    throw new IllegalArgumentException();
                double value = Double.parseDouble(number);
                return x -> value;
            }
            if (eat('\u03C0')) return x -> Math.PI;
            if (eat('(')) {
                Node inner = parseLevel(0);
                close();
                return inner;
            }
            if (s.startsWith("Ans", pos)) {
                pos += 3;
                double value = ans;
                return x -> value;
            }
            if (c == 'c' && digitAt(pos + 1)) {
                pos++;
                double value = entry(ConstantValues.CONSTANTS);
                return x -> value;
            }
            for (String name : FUNCTIONS) {
                if (s.startsWith(name + "(", pos)) {
                    pos += name.length() + 1;
                    return parseFunction(name);
                }
            }
            if (c == 'x' && bodies > 0) {
                pos++;
                return x -> x;
            }
            throw new IllegalArgumentException();
        }

        /** The arguments after "name(" and the closing bracket. */
        private Node parseFunction(String name) {
            int body = name.equals("ddx") ? 0
                    : name.equals("sum") || name.equals("prod") || name.equals("integ") ? 2 : -1;
            List<Node> list = new ArrayList<>();
            do {
                if (list.size() == body) bodies++;
                list.add(parseLevel(0));
                if (list.size() - 1 == body) bodies--;
            } while (eat(','));
            close();
            Node[] a = list.toArray(new Node[0]);
            int min = 1, max = 1;
            switch (name) {
                case "sum": case "prod": case "integ":
                    arity(a, 3, 3);
                    if (name.equals("integ")) return x -> integrate(a, x);
                    return x -> series(name.equals("sum"), a, x);
                case "ddx":
                    arity(a, 2, 2);
                    return x -> derivative(a[0], a[1].eval(x));
                case "logab": case "ranint":
                    min = max = 2;
                    break;
                case "dms": case "mixed":
                    min = max = 3;
                    break;
                case "gcf": case "lcm":
                    min = 2;
                    max = Integer.MAX_VALUE;
                    break;
                default:
                    if (ConstantValues.UNCERTAIN_SEMI_FUNCTIONS.contains(name)) max = Integer.MAX_VALUE;
            }
            arity(a, min, max);
            return x -> {
                double[] values = new double[a.length];
                for (int i = 0; i < a.length; i++) values[i] = a[i].eval(x);
                return apply(name, values);
            };
        }

        private static void arity(Node[] args, int min, int max) {
            if (args.length < min || args.length > max) throw new IllegalArgumentException();
        }
    }

    private static Node binary(char op, Node a, Node b) {
        return x -> operate(op, a.eval(x), b.eval(x));
    }

    private static double operate(char op, double a, double b) {
        switch (op) {
            case '+': return a + b;
            case '-': return a - b;
            case '\u00D7': return a * b;
            case '\u00F7': case '/': return divide(a, b);
            case '\u00A7':
                if (b == 0) throw new ArithmeticException();
                return a % b;
            case '^': return Math.pow(a, b);
            // Dividing by an exact power of ten rounds like the literal, e.g. 1.5E-3 is 0.0015.
            case 'E': return b < 0 ? a / Math.pow(10, -b) : a * Math.pow(10, b);
            case '$': return arrangements(a, b, false);
            default: return arrangements(a, b, true);
        }
    }

    /** nPr, or nCr when choose; n and r whole with 0 <= r <= n. */
    private static double arrangements(double n, double r, boolean choose) {
        whole(n);
        whole(r);
        if (r < 0 || r > n) throw new ArithmeticException();
        if (choose) r = Math.min(r, n - r);
        double result = 1;
        // Each partial nCr is whole, so the products stay exact while they fit in 53 bits.
        for (double i = 0; i < r && !Double.isInfinite(result); i++)
            result = choose ? result * (n - i) / (i + 1) : result * (n - i);
        return result;
    }

    /** Functions whose arguments are plain values. */
    private static double apply(String name, double[] v) {
        double a = v[0];
        switch (name) {
            case "sin": return CustomMath.sin(toRadians(a));
            case "cos": return CustomMath.cos(toRadians(a));
            case "tan": return CustomMath.tan(toRadians(a));
            case "cot": return divide(1, CustomMath.tan(toRadians(a)));
            case "sec": return divide(1, CustomMath.cos(toRadians(a)));
            case "csc": return divide(1, CustomMath.sin(toRadians(a)));
            case "asin": return fromRadians(Math.asin(a));
            case "acos": return fromRadians(Math.acos(a));
            case "atan": return fromRadians(Math.atan(a));
            // 1/0 is infinite here on purpose: acot 0 is 90°, asec 0 and acsc 0 end as NaN.
            case "acot": return fromRadians(Math.atan(1 / a));
            case "asec": return fromRadians(Math.acos(1 / a));
            case "acsc": return fromRadians(Math.asin(1 / a));
            case "sinh": return Math.sinh(a);
            case "cosh": return Math.cosh(a);
            case "tanh": return Math.tanh(a);
            case "asinh": return Math.copySign(Math.log(Math.abs(a) + Math.hypot(a, 1)), a);
            case "acosh": return Math.log(a + Math.sqrt(a - 1) * Math.sqrt(a + 1));
            case "atanh": return 0.5 * Math.log1p(2 * a / (1 - a));
            case "ln": return Math.log(a);
            case "log": return Math.log10(a);
            case "logab": return divide(Math.log(v[1]), Math.log(a));
            case "abs": return Math.abs(a);
            case "int": return truncate(a);
            case "frac": return a - truncate(a);
            case "dms": return a + v[1] / 60 + v[2] / 3600;
            case "mixed": return a < 0 ? a - divide(v[1], v[2]) : a + divide(v[1], v[2]);
            case "ranint": {
                double low = whole(a), high = whole(v[1]);
                if (low > high) throw new ArithmeticException();
                return low + Math.floor(RANDOM.nextDouble() * (high - low + 1));
            }
            case "gcf": case "lcm": {
                double result = Math.abs(whole(a));
                for (int i = 1; i < v.length; i++) {
                    double b = Math.abs(whole(v[i]));
                    if (name.equals("gcf")) result = gcd(result, b);
                    else result = result == 0 || b == 0 ? 0 : result / gcd(result, b) * b;
                }
                return result;
            }
            default: return statistic(name, v);
        }
    }

    /** Statistics over a list; quartiles are medians of the halves without the middle value. */
    private static double statistic(String name, double[] values) {
        double[] v = values.clone();
        Arrays.sort(v);
        int n = v.length;
        double mean = 0;
        for (double d : v) mean += d;
        mean /= n;
        double m2 = 0, m3 = 0, m4 = 0, deviation = 0, squares = 0;
        for (double d : v) {
            double e = d - mean;
            m2 += e * e;
            m3 += e * e * e;
            m4 += e * e * e * e;
            deviation += Math.abs(e);
            squares += d * d;
        }
        double median = median(v, 0, n);
        double q1 = n == 1 ? v[0] : median(v, 0, n / 2), q3 = n == 1 ? v[0] : median(v, (n + 1) / 2, n);
        switch (name) {
            case "mean": return mean;
            case "sos": return m2;
            case "median": return median;
            case "range": return v[n - 1] - v[0];
            case "midrnge": return (v[n - 1] + v[0]) / 2;
            case "variance": return divide(m2, n - 1);
            case "sd": return Math.sqrt(divide(m2, n - 1));
            case "sme": return Math.sqrt(divide(m2, n - 1) / n);
            case "rstandev": return divide(Math.sqrt(divide(m2, n - 1)), mean);
            case "kurtosis": return divide(m4 / n, (m2 / n) * (m2 / n)) - 3;
            case "skewness": return divide(m3 / n, Math.pow(m2 / n, 1.5));
            case "md": return deviation / n;
            case "rms": return Math.sqrt(squares / n);
            case "trimen": return (q1 + 2 * median + q3) / 4;
            case "ir": return q3 - q1;
            case "im": {
                double total = 0;
                int count = 0;
                for (double d : v) {
                    if (d < q1 || d > q3) continue;
                    total += d;
                    count++;
                }
                return total / count;
            }
            case "ginicoeff": {
                double total = 0;
                for (double p : v) for (double q : v) total += Math.abs(p - q);
                return divide(total, 2.0 * n * n * mean);
            }
            default: throw new IllegalArgumentException();
        }
    }

    /** Median of the sorted v[from..to-1]. */
    private static double median(double[] v, int from, int to) {
        int mid = (from + to) / 2;
        return (to - from) % 2 == 1 ? v[mid] : (v[mid - 1] + v[mid]) / 2;
    }

    /** Σ (or Π) of the body a[2] for x = a[0]..a[1] in steps of 1. */
    private static double series(boolean sum, Node[] a, double x) {
        double from = whole(a[0].eval(x)), to = whole(a[1].eval(x));
        double result = sum ? 0 : 1;
        for (double i = from; i <= to; i++) result = sum ? result + a[2].eval(i) : result * a[2].eval(i);
        return result;
    }

    /** Composite Simpson of a[2] from a[0] to a[1], the step close to the integral step setting. */
    private static double integrate(Node[] a, double x) {
        double low = finite(a[0].eval(x)), high = finite(a[1].eval(x));
        if (low == high) return 0;
        long n = 2 * Math.max(1, Math.round(Math.abs(high - low) / SettingsActivity.integralStep / 2));
        double h = (high - low) / n, total = a[2].eval(low) + a[2].eval(high);
        for (long i = 1; i < n; i++) total += (i % 2 == 0 ? 2 : 4) * a[2].eval(low + i * h);
        return total * h / 3;
    }

    /** Five point central difference of f at p. */
    private static double derivative(Node f, double p) {
        finite(p);
        double h = 1e-3 * Math.max(Math.abs(p), 1e-3);
        h = (p + h) - p;
        return (8 * (f.eval(p + h) - f.eval(p - h)) - (f.eval(p + 2 * h) - f.eval(p - 2 * h))) / (12 * h);
    }

    /**
     * Solves a linear system of 2 to 4 unknowns; each row holds the coefficients, then the right
     * hand side.
     */
    static double[] solveLinear(double[] cells, int unknowns) {
        if (unknowns < 2 || unknowns > 4 || cells.length != unknowns * (unknowns + 1))
            throw new IllegalArgumentException();
        double[][] a = new double[unknowns][unknowns], b = new double[unknowns][1];
        double bound = 1;
        for (int i = 0; i < unknowns; i++) {
            double length = 0;
            for (int j = 0; j < unknowns; j++) {
                a[i][j] = cells[i * (unknowns + 1) + j];
                length = Math.hypot(length, a[i][j]);
            }
            b[i][0] = cells[i * (unknowns + 1) + unknowns];
            bound *= length;
        }
        SimpleMatrix matrix = new SimpleMatrix(a);
        // |det| is at most the product of the row lengths; far below that it is rounding noise.
        if (!(Math.abs(matrix.determinant()) > 1e-12 * bound)) throw new ArithmeticException();
        SimpleMatrix solution = matrix.solve(new SimpleMatrix(b));
        double[] result = new double[unknowns];
        for (int i = 0; i < unknowns; i++) result[i] = checked(solution.get(i, 0));
        return result;
    }

    /** Every root of a polynomial of degree 2 to 4, highest power first, as {re[], im[]}. */
    static double[][] solvePolynomial(double[] coefficients) {
        int degree = coefficients.length - 1;
        if (degree < 2 || degree > 4) throw new IllegalArgumentException();
        double largest = 0;
        for (double c : coefficients) largest = Math.max(largest, Math.abs(finite(c)));
        if (coefficients[0] == 0) throw new ArithmeticException();
        double[] c = new double[degree + 1], re = new double[degree], im = new double[degree];
        // Scaling by a power of two keeps the coefficients exact.
        for (int i = 0; i <= degree; i++) c[i] = Math.scalb(coefficients[i], -Math.getExponent(largest));
        if (degree == 2) {
            double discriminant = c[1] * c[1] - 4 * c[0] * c[2];
            if (discriminant < 0) {
                re[0] = re[1] = -c[1] / (2 * c[0]);
                im[0] = Math.abs(Math.sqrt(-discriminant) / (2 * c[0]));
                im[1] = -im[0];
            } else {
                // The stable form: no cancellation between -b and the root of the discriminant.
                double q = -(c[1] + Math.copySign(Math.sqrt(discriminant), c[1])) / 2;
                re[0] = q / c[0];
                re[1] = q == 0 ? 0 : c[2] / q;
            }
        } else {
            // The eigenvalues of the companion matrix are the roots; Newton then polishes the
            // simple ones.
            SimpleMatrix companion = new SimpleMatrix(degree, degree);
            for (int j = 0; j < degree; j++) companion.set(0, j, -c[j + 1] / c[0]);
            for (int i = 1; i < degree; i++) companion.set(i, i - 1, 1);
            SimpleEVD<?> evd = companion.eig();
            for (int i = 0; i < degree; i++) {
                Complex64F z = evd.getEigenvalue(i);
                re[i] = z.real;
                im[i] = z.imaginary;
            }
            boolean[] multiple = mergeClusters(re, im);
            for (int i = 0; i < degree; i++) if (!multiple[i]) polish(c, re, im, i);
        }
        double scale = magnitude(re, im);
        for (int i = 0; i < degree; i++) {
            double size = Math.max(Math.hypot(re[i], im[i]), 1e-3 * scale);
            if (Math.abs(im[i]) < 1e-9 * size) im[i] = 0;
            if (Math.abs(re[i]) < 1e-12 * size) re[i] = 0;
            re[i] = checked(re[i]);
            im[i] = checked(im[i]);
        }
        Integer[] order = new Integer[degree];
        for (int i = 0; i < degree; i++) order[i] = i;
        Arrays.sort(order, (i, j) -> re[i] != re[j] ? Double.compare(re[i], re[j]) : Double.compare(im[j], im[i]));
        double[][] roots = new double[2][degree];
        for (int i = 0; i < degree; i++) {
            roots[0][i] = re[order[i]];
            roots[1][i] = im[order[i]];
        }
        return roots;
    }

    /** Complex Newton steps on root k while they lower |p|. */
    private static void polish(double[] c, double[] re, double[] im, int k) {
        double[] now = horner(c, re[k], im[k]);
        for (int step = 0; step < 20; step++) {
            double d = now[2] * now[2] + now[3] * now[3];
            if (d == 0) return;
            double r = re[k] - (now[0] * now[2] + now[1] * now[3]) / d;
            double i = im[k] - (now[1] * now[2] - now[0] * now[3]) / d;
            double[] next = horner(c, r, i);
            if (!(Math.hypot(next[0], next[1]) < Math.hypot(now[0], now[1]))) return;
            re[k] = r;
            im[k] = i;
            now = next;
        }
    }

    /** {Re p(z), Im p(z), Re p'(z), Im p'(z)} at z = re + im i. */
    private static double[] horner(double[] c, double re, double im) {
        double pr = 0, pi = 0, dr = 0, di = 0;
        for (double coefficient : c) {
            double t = dr * re - di * im + pr;
            di = dr * im + di * re + pi;
            dr = t;
            t = pr * re - pi * im + coefficient;
            pi = pr * im + pi * re;
            pr = t;
        }
        return new double[]{pr, pi, dr, di};
    }

    /**
     * An m-fold root comes out as m roots scattered about eps^(1/m) around it, e.g. 1 ± 1e-8 i
     * for a double root; their centroid is accurate, so such tight clusters are replaced by it.
     * Returns which roots were merged.
     */
    private static boolean[] mergeClusters(double[] re, double[] im) {
        int n = re.length;
        double scale = magnitude(re, im);
        boolean[] merged = new boolean[n];
        for (int i = 0; i < n; i++) {
            boolean[] near = new boolean[n];
            int m = 0;
            double cr = 0, ci = 0, radius = 0;
            for (int j = i; j < n; j++) {
                near[j] = !merged[j] && Math.hypot(re[j] - re[i], im[j] - im[i]) < 3e-3 * scale;
                if (!near[j]) continue;
                m++;
                cr += re[j];
                ci += im[j];
            }
            cr /= m;
            ci /= m;
            for (int j = i; j < n; j++) if (near[j]) radius = Math.max(radius, Math.hypot(re[j] - cr, im[j] - ci));
            if (m < 2 || radius > 4 * Math.pow(1e-14, 1.0 / m) * scale) continue;
            for (int j = i; j < n; j++) {
                if (!near[j]) continue;
                re[j] = cr;
                im[j] = ci;
                merged[j] = true;
            }
        }
        return merged;
    }

    /** The largest |root|. */
    private static double magnitude(double[] re, double[] im) {
        double largest = 0;
        for (int i = 0; i < re.length; i++) largest = Math.max(largest, Math.hypot(re[i], im[i]));
        return largest;
    }

    /** Rectangular to polar: {r, θ}, θ in the angle unit. */
    static double[] pol(double x, double y) {
        return new double[]{checked(Math.hypot(x, y)), checked(fromRadians(Math.atan2(y, x)))};
    }

    /** Polar to rectangular: {x, y}, θ in the angle unit. */
    static double[] rec(double r, double theta) {
        double t = toRadians(finite(theta));
        return new double[]{checked(r * CustomMath.cos(t)), checked(r * CustomMath.sin(t))};
    }

    /** Whole turns are removed in the angle unit first, so tan 450° is the error tan 90° is. */
    private static double toRadians(double angle) {
        switch (SettingsActivity.angleType) {
            case 1: return angle;
            case 2: return Math.toRadians(angle % 400 * 9 / 10);
            default: return Math.toRadians(angle % 360);
        }
    }

    private static double fromRadians(double radians) {
        switch (SettingsActivity.angleType) {
            case 1: return radians;
            case 2: return Math.toDegrees(radians) * 10 / 9;
            default: return Math.toDegrees(radians);
        }
    }

    private static double divide(double a, double b) {
        if (b == 0) throw new ArithmeticException();
        return a / b;
    }

    private static double truncate(double v) {
        return v < 0 ? Math.ceil(v) : Math.floor(v);
    }

    private static double gcd(double a, double b) {
        while (b != 0) {
            double t = a % b;
            a = b;
            b = t;
        }
        return a;
    }

    /** v itself when it is a whole number, else a math error. */
    private static double whole(double v) {
        if (Double.isInfinite(v) || v != Math.rint(v)) throw new ArithmeticException();
        return v;
    }

    private static double finite(double v) {
        if (Double.isNaN(v) || Double.isInfinite(v)) throw new ArithmeticException();
        return v;
    }

    /** A finite result, -0 as 0. */
    private static double checked(double v) {
        return finite(v) + 0.0;
    }
}
