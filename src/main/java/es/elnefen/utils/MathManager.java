package es.elnefen.utils;

public class MathManager {

    /**
     * True when n is a multiple of divisor. A divisor of 0 (not set in the params) never throws:
     * only 0 counts as its multiple.
     */
    public static boolean esMultiplo(int n, int divisor) {
        if (divisor == 0) {
            return n == 0;
        }
        // % keeps the sign of n, so negative multiples also match: -6 % 3 == 0.
        return n % divisor == 0;
    }
}
