package app.viewmodel;

import androidx.lifecycle.SavedStateHandle;
import androidx.lifecycle.ViewModel;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Keeps the SavedStateHandles of one ViewModelStoreOwner by key (lifecycle-viewmodel-savedstate's
 * SavedStateHandlesVM).
 */
public final class SavedStateHandlesVM extends ViewModel {
    public final Map<String, SavedStateHandle> handles = new LinkedHashMap<>();
}
