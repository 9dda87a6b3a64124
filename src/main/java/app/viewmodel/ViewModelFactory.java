package app.viewmodel;

import androidx.lifecycle.r0_2;
import androidx.lifecycle.u0_2;

import app.util.Check;

/**
 * Factory that creates {@link r0_2} instances with the matching {@link ViewModelInitializer}.
 */
public final class ViewModelFactory implements u0_2 {

    public final ViewModelInitializer[] initializers;

    public ViewModelFactory(ViewModelInitializer... initializers) {
        // A null array is rejected here, so b never has to handle one.
        Check.checkParameterNotNull(initializers, "initializers");
        this.initializers = initializers;
    }

    @Override
    public final r0_2 a(Class cls) {
        throw new UnsupportedOperationException(
                "Factory.create(String) is unsupported.  This Factory requires `CreationExtras`"
                        + " to be passed into `create` method."
        );
    }

    @Override
    public final r0_2 b(Class modelClass, CreationExtras extras) {
        ViewModelInitializer[] initializers = this.initializers;
        r0_2 t = null;
        for (ViewModelInitializer initializer : initializers) {
            if (Check.areEqual(initializer.viewModelClass, modelClass)) {
                Object viewModel = initializer.initializer.invoke(extras);
                t = viewModel instanceof r0_2 ? (r0_2) viewModel : null;
            }
        }
        if (t == null) {
            throw new IllegalArgumentException("No initializer set for given class ".concat(modelClass.getName()));
        }
        return t;
    }

}
