package app.util;

import java.text.DecimalFormat;

/**
 * Shared number formats for values shown on screen. The files name the same patterns under several
 * names, so each pattern has one instance and the other names point at it.
 */
public final class Formats {

    // Whole numbers, for example 12.
    public static final DecimalFormat noDecimals = new DecimalFormat("0");

    // One decimal place, for example 1.5.
    public static final DecimalFormat oneDecimal = new DecimalFormat("0.0");

    // Two decimal places, for example 1.25.
    public static final DecimalFormat twoDecimals = new DecimalFormat("0.00");

    // Three decimal places, for example 0.125.
    public static final DecimalFormat threeDecimals = new DecimalFormat("0.000");

    // Up to two decimal places without trailing zeros, for example 1.5 or 2.
    public static final DecimalFormat DECIMAL = new DecimalFormat("0.##");

    // Two decimal places with a space in front of positive values, so they line up with negative
    // ones, for example " 1.25" and "-1.25".
    public static final DecimalFormat positiveTwoDecimalFormat = new DecimalFormat(" 0.00;-0.00");

    // Percentages, for example 25.0 (the caller adds "%").
    public static final DecimalFormat percent = oneDecimal;

    public static final DecimalFormat INTEGER = noDecimals;
    public static final DecimalFormat coarseFormat = noDecimals;
    public static final DecimalFormat mediumFormat = oneDecimal;
    public static final DecimalFormat fineFormat = twoDecimals;
    public static final DecimalFormat twoDecimalFormat = twoDecimals;
    public static final DecimalFormat finestFormat = threeDecimals;
    public static final DecimalFormat decimal = DECIMAL;
    public static final DecimalFormat percentFormat = percent;

    private Formats() {
    }
}
