package app.render;

import android.app.Application;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.MutableLiveData;

import app.data.ScoppyHelper;
import app.scope.ScopeController;

/**
 * The activity-scoped view model that hands the one ScopeController to the main screen and its
 * fragments: liveData carries it once render.ViewModelTask has created it off the main thread.
 */
public final class ViewFactory extends AndroidViewModel {
    public final MutableLiveData<ScopeController> liveData = new MutableLiveData<>();

    public ViewFactory(Application application) {
        super(application);
    }

    /** The app-wide controller, built on first use from the application's settings. */
    public final ScopeController createScope() {
        return ScopeController.companion.getScoppy(ScoppyHelper.createScopeViewModel(getApplication()));
    }
}
