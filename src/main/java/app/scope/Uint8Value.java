/*
 * A value wrapper around an int. Two instances are equal when their value matches, hashCode is the
 * value itself, and toString gives "Uint8t(value=5)" for 5.
 */
package app.scope;

public final /* data */ class Uint8Value {


    public final int value;
    public Uint8Value(int mode) {
        this.value = mode;
    }

    @Override
    public final boolean equals(Object obj) {
        boolean res;
        if(obj instanceof Uint8Value) {
            int actual = ((Uint8Value)obj).value;
            // Only another Uint8Value can be equal. null or any other type gives false.
            if(this.value == actual) {res = true;} else res = false;
        }
        else res = false;
        return res;
    }

    @Override
    public final int hashCode() {

        return this.value;
    }


    @Override
    public final String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("Uint8t(value=");
        builder.append(value);
        builder.append(')');
        return builder.toString();
    }
}
