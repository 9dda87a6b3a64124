/*
 * Catalogue of node kinds a math expression can use, each with a label, a numeric code, a constant
 * flag and an optional infix symbol. Codes below 200 are sources, codes 200–299 single-operand
 * operations and codes 300 and up two-operand operations. The static block sorts constants into
 * lists by these ranges, in declaration order. MathExpressionSet switches on ordinal(), so
 * reordering or inserting constants changes which nodes it builds.
 */
package app.expr;

import java.util.ArrayList;

public enum ExprType {
    CHANNEL_ANALOG1("CH1", 101, false, null, 12),
    CHANNEL_ANALOG2("CH2", 102, false, null, 12),
    CHANNEL_MATH1("MA1", 103, false, null, 12),
    CONST("", 100, true, null, 8),
    UNARYNONE("NONE", 200, false, null, 12),
    ABS("ABS", 201, false, null, 12),
    INVERT("INV", 202, false, null, 12),
    RECIP("RECIP", 207, false, null, 12),
    SQUARE("SQUARE", 203, false, null, 12),
    SQRT("SQRT", 204, false, null, 12),
    LOG("LOG", 205, false, null, 12),
    LN("LN", 206, false, null, 12),
    ADD("ADD", 301, false, "+", 4),
    SUBTRACT("SUBTRACT", 302, false, "-", 4),
    MULTIPLY("MULTIPLY", 303, false, "x", 4),
    DIVIDE("DIVIDE", 304, false, "/", 4);
    public static final ArrayList<ExprType> sourceTypes;
    public static final ArrayList<ExprType> unaryTypes;
    public static final ArrayList<ExprType> binaryTypes;
    public final String label;
    public final boolean constant;
    public final int code;
    public final String symbol;

    // Bit 4 of defaults resets constant to false, bit 8 resets symbol to null.
    ExprType(String string, int code, boolean bl, String string2, int defaults) {
        // For CONST, defaults 8 keeps constant true and drops the symbol; for ADD, 4 forces
        // constant false and keeps +; 12 clears both.
        boolean constantValue = (defaults & 4) != 0 ? false : bl;
        String symbolValue = (defaults & 8) != 0 ? null : string2;
        this.label = string;
        this.code = code;
        this.constant = constantValue;
        this.symbol = symbolValue;
    }

    public final boolean isBinary() {
        int code = this.code;
        // DIVIDE at 304 is binary; LN at 206 is not.
        return 300 <= code && code < 400;
    }

    static {
        ArrayList<ExprType> sources = new ArrayList<>();
        for (ExprType exprType : values()) {
            // This gives CHANNEL_ANALOG1, CHANNEL_ANALOG2, CHANNEL_MATH1 and CONST.
            if (exprType.code < 200) {
                sources.add(exprType);
            }
        }
        sourceTypes = sources;

        ArrayList<ExprType> operations = new ArrayList<>();
        for (ExprType exprType : values()) {
            if (exprType.code >= 200) {
                operations.add(exprType);
            }
        }

        ArrayList<ExprType> unaries = new ArrayList<>();
        for (ExprType exprType : values()) {
            int code = exprType.code;
            if (200 <= code && code < 300) {
                unaries.add(exprType);
            }
        }
        unaryTypes = unaries;

        ArrayList<ExprType> binaries = new ArrayList<>();
        for (ExprType exprType : values()) {
            if (exprType.code >= 300) {
                binaries.add(exprType);
            }
        }
        binaryTypes = binaries;
    }
}
