package app.viewmodel;

import kotlin.jvm.functions.Function1;

/**
 * Pairs a view model class with the {@link Function1} that creates it
 * inside {@link ViewModelFactory}.
 */
public final class ViewModelInitializer {

    public final Class viewModelClass;
    public final Function1 initializer;

    /**
     * The creating function always builds a SavedStateHandlesVM. Only the class differs between
     * instances.
     */
    public ViewModelInitializer(Class viewModelClass) {
        Function1 initializer = extras -> new SavedStateHandlesVM();
        this.viewModelClass = viewModelClass;
        this.initializer = initializer;
    }
}
