/*
 * Display units whose toString returns the bare symbol, for example VOLT prints as "V".
 */
package app.dialog;

public enum UnitSymbol {
    NONE(""),
    VOLT("V"),
    AMP("A"),
    WATT("W");

    public final String symbol;

    UnitSymbol(String symbol) {
        this.symbol = symbol;
    }

    @Override
    public String toString() {
        return symbol;
    }
}
