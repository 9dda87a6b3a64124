/*
 * Immutable pairing of an ExprType with a display title, both null-checked; toString returns only
 * the title.
 */
package app.expr;

import app.util.Check;

public final class TitledExpr {
    public final String title;
    public final ExprType type;

    @Override
    public final String toString() {
        return this.title;
    }

    public TitledExpr(ExprType exprType, String string) {
        Check.checkNotNullParameter(exprType, "exprType");
        Check.checkNotNullParameter(string, "title");
        this.type = exprType;
        this.title = string;
    }
}
