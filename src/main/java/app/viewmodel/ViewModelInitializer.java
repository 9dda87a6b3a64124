package app.viewmodel;

import androidx.lifecycle.k0_2;

import app.functions.TextValueListener;

/**
 * Pairs a view model class with the {@link TextValueListener} that creates it
 * inside {@link ViewModelFactory}.
 */
public final class ViewModelInitializer {

    public final Class viewModelClass;
    public final TextValueListener initializer;

    /**
     * The creating function is always k0_2.g. Only the class differs between instances.
     */
    public ViewModelInitializer(Class viewModelClass) {
        k0_2 initializer = k0_2.g;
        this.viewModelClass = viewModelClass;
        this.initializer = initializer;
    }
}
