package app.device;

/**
 * Checks and strings for enums that are passed as int codes (ordinal + 1, 0 = null).
 */
public final class ParamValidator {

    private ParamValidator() {
    }

    /** A code of 0 stands for a null enum parameter. */
    public static void validate(int code, String name) {
        if (code == 0) {
            throw new NullPointerException("Parameter specified as non-null is null: " + name);
        }
    }

    /** The constant name of an input status code (InputBase.status). */
    public static String describe(int status) {
        if (status >= 1 && status <= ConnectionState.values().length) {
            return ConnectionState.values()[status - 1].name();
        }
        return "null";
    }

    public static String concat(String text, Object value) {
        return text + value;
    }

    public static String concat(StringBuilder builder, String first, String second) {
        builder.append(first);
        builder.append(second);
        return builder.toString();
    }

    public static String withNumber(String text, int number) {
        return text + number;
    }
}
