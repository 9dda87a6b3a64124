/*
 * Creates view models from initializers matched by class. The one-argument create always throws.
 * Only the two-argument create, given CreationExtras, searches the initializers and runs the
 * matching function on those extras.
 */
package app.viewmodel;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import app.util.Check;

/**
 * Factory that creates {@link ViewModel} instances with the matching {@link ViewModelInitializer}.
 */
public final class ViewModelFactory implements ViewModelProvider.Factory {

    public final ViewModelInitializer[] initializers;

    public ViewModelFactory(ViewModelInitializer... initializers) {
        Check.checkParameterNotNull(initializers, "initializers");
        this.initializers = initializers;
    }

    @Override
    public final ViewModel create(Class cls) {
        throw new UnsupportedOperationException(
                "Factory.create(String) is unsupported.  This Factory requires `CreationExtras`"
                        + " to be passed into `create` method."
        );
    }

    public final ViewModel create(Class modelClass, CreationExtras extras) {
        ViewModelInitializer[] initializers = this.initializers;
        ViewModel t = null;
        // The loop does not stop at a match. With initializers for A, B and A, both A functions
        // run and the last result is kept. If the last matching result is not a ViewModel, t goes
        // back to null and the exception below is thrown.
        for (ViewModelInitializer initializer : initializers) {
            if (Check.areEqual(initializer.viewModelClass, modelClass)) {
                Object viewModel = initializer.initializer.invoke(extras);
                t = viewModel instanceof ViewModel ? (ViewModel) viewModel : null;
            }
        }
        if (t == null) {
            throw new IllegalArgumentException("No initializer set for given class ".concat(modelClass.getName()));
        }
        return t;
    }

}
