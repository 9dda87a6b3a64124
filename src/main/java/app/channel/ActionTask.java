/*
 * Packs one of several deferred UI actions into a Function0, where kind selects the action, target
 * is the object it acts on and argument is its input. invoke dispatches on kind. Kind 0 writes
 * exported samples to a content Uri. Kind 1 sets the scope controller's mode and restarts polling.
 * Kind 3 applies a new acquisition mode and raises redraw and acquisition flags. Kind 2, and any
 * other kind, resolves a ViewModelStore from a producer and returns it, while the other actions
 * return Unit.
 */
package app.channel;

import android.net.Uri;
import android.os.ParcelFileDescriptor;

import kotlin.Unit;
import app.controls.YtControlsMenu;
import app.device.SharedHelper;
import kotlin.jvm.functions.Function0;
import app.scope.AcquisitionMode;
import app.scope.ScopeController;
import app.task.LambdaBase;
import app.util.Logger;
import app.viewmodel.ViewModelDefaults;
import app.viewmodel.ViewModelStore;

import java.io.FileOutputStream;

import xyz.zenlenex.scoppy.ui.ScopeActivity;

public final class ActionTask extends LambdaBase implements Function0 {

    /**
     * Each branch casts target and argument to the types its kind expects, so a kind paired with
     * the wrong objects fails with a ClassCastException.
     */
    public final int kind;
    public final Object target;
    public final Object argument;

    public ActionTask(Object target, int kind, Object argument) {
        super(0);
        this.kind = kind;
        this.target = target;
        this.argument = argument;
    }

    @Override
    public final Object invoke() {
        // Value returned by kinds 0, 1 and 3, which act only through side effects.
        Unit result = Unit.INSTANCE;

        switch (this.kind) {
            case 0:
                this.writeToUri();
                break;
            case 1:
                this.restartScope();
                break;
            case 2:
                return this.resolveViewModelStore();
            case 3:
                this.applyAcquisitionMode();
                break;
            // Unknown kinds fall back to the store lookup instead of failing.
            default:
                return this.resolveViewModelStore();
        }

        return result;
    }

    /**
     * Uses the extras from the producer in target; a null producer or a null result falls back to
     * the owner's default extras, which are empty for activities of this androidx version.
     */
    private final ViewModelStore resolveViewModelStore() {
        ViewModelStore store;
        final Function0 producer = (Function0) this.target;

        // Both branches run the same lookup: invoke the producer and return its store when it is
        // non-null, otherwise ViewModelDefaults.EMPTY.
        switch (this.kind) {
            case 2:
                if (producer != null && (store = (ViewModelStore) producer.invoke()) != null) {
                    return store;
                }

                return ViewModelDefaults.EMPTY;
            default:
                if (producer != null && (store = (ViewModelStore) producer.invoke()) != null) {
                    return store;
                }

                return ViewModelDefaults.EMPTY;
        }
    }

    private final void writeToUri() {
        try {
            final CompositeHelper helper = (CompositeHelper) this.target;
            final Uri fileUri = (Uri) this.argument;
            FileOutputStream outputStream = null;
            ParcelFileDescriptor fd = null;
            try {
                // Opens the Uri in write mode through the owner's ContentResolver; a null
                // descriptor is only logged, and nothing is written.
                fd = helper.owner.getContentResolver().openFileDescriptor(fileUri, "w");
                if (fd == null) {
                    Logger.log("a", "Error creating file");
                } else {
                    outputStream = new FileOutputStream(fd.getFileDescriptor());
                    helper.exportSamples(outputStream);
                }
            } finally {
                // The stream is closed before the descriptor it wraps, and close errors are logged
                // instead of thrown, so they cannot replace an exception raised during the export.
                try {
                    if (outputStream != null) outputStream.close();
                    if (fd != null) fd.close();
                } catch (Exception closeError) {
                    Logger.log("a", closeError.toString());
                }
            }
        } catch (Throwable thrown) {
            // Any failure, including a checked exception from the resolver, is rethrown unchanged
            // through sneakyThrow, so invoke need not declare it.
            throw sneakyThrow(thrown);
        }
    }

    private final void restartScope() {
        ((ScopeController) this.target).setMode(1);
        ScopeController controller = ((ScopeActivity) this.argument).scoppy;
        if (controller != null) {
            controller.startPolling();
        }
    }

    private final void applyAcquisitionMode() {
        ScopeController scope = ((YtControlsMenu) this.target).scope;
        AcquisitionMode mode = (AcquisitionMode) this.argument;
        // The new mode is written while holding the scope's monitor.
        synchronized (scope) {
            scope.sampleMode = mode;
        }
        RenderFlags.INSTANCE.setGridVisible(true);
        AcquisitionFlags.INSTANCE.setSequenceEnabled(true);
        SharedHelper.instanceSeven.setFeatureO(true);
        RenderFlags.INSTANCE.setWaveVisible(true);
        RenderFlags.INSTANCE.setMarkersVisible(true);
        // The scope is posted to its mode queue between two identical rounds of flag setting, so
        // the flags are raised both before and after the post.
        scope.modeQueue.post(scope);
        RenderFlags.INSTANCE.setGridVisible(true);
        AcquisitionFlags.INSTANCE.setSequenceEnabled(true);
        SharedHelper.instanceSeven.setFeatureO(true);
        RenderFlags.INSTANCE.setWaveVisible(true);
        RenderFlags.INSTANCE.setMarkersVisible(true);
    }

    // Rethrows checked exceptions unchanged without declaring them.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
