package com.ixtanix.together.util;

import java.math.BigDecimal;

/**
 * Exact decimal arithmetic for layout ratios.
 */
public class BigDecimalUtils {

    /** a / b, rounded half up to 10 decimals. */
    public static double div(double a, double b) {
        return BigDecimal.valueOf(a).divide(BigDecimal.valueOf(b), 10, BigDecimal.ROUND_HALF_UP).doubleValue();
    }

    public static double mul(double a, double b) {
        return BigDecimal.valueOf(a).multiply(BigDecimal.valueOf(b)).doubleValue();
    }
}
