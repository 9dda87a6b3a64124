package app.viewmodel;

/**
 * Extras that hold no values (lifecycle's CreationExtras.Empty).
 */
public final class ViewModelDefaults extends ViewModelStore {
    public static final ViewModelDefaults EMPTY = new ViewModelDefaults();

    private ViewModelDefaults() {
    }
}
