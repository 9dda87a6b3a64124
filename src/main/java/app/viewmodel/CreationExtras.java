package app.viewmodel;

import app.util.Check;

/**
 * Extras that start out with a copy of the values of other extras.
 */
public final class CreationExtras extends ViewModelStore {

    /**
     * Creates {@link CreationExtras} from {@link ViewModelDefaults#EMPTY}.
     */
    public CreationExtras() {
        this(ViewModelDefaults.EMPTY);
    }

    /**
     * Creates {@link CreationExtras} holding a copy of the values of {@code initialExtras}.
     *
     * @param initialExtras initial values for this {@link CreationExtras}'s map.
     */
    public CreationExtras(ViewModelStore initialExtras) {
        super();
        // Null is rejected before the copy, so the failure comes from this check and not from the
        // map access.
        Check.checkParameterNotNull(initialExtras, "initialExtras");
        extras.putAll(initialExtras.extras);
    }

}
