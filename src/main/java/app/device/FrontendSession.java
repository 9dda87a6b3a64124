/*
 * Device session that runs two workers on the shared executor. The frontend worker, WorkerRunnable
 * mode 0, is built over messageQueue and transferQueue. The receiver worker, mode 1, drains
 * messageQueue back into the session. onStart submits each worker only when its future is null.
 * onData passes each frame through transferQueue.transfer. onRelease cancels both workers and
 * clears the futures, so a later onStart starts fresh.
 */
package app.device;

import range.core.IntRange;
import app.util.Check;
import app.collections2.CollectionsKt;
import app.scope.ScopeBase;
import app.scope.ScopeController;
import util.BackgroundExecutor;

import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedTransferQueue;
import java.util.concurrent.TimeUnit;

public final class FrontendSession extends DeviceSession {
    public final LinkedTransferQueue transferQueue = new LinkedTransferQueue<>();
    public final LinkedTransferQueue messageQueue = new LinkedTransferQueue<>();
    public Future frontendTask;
    public Future receiverTask;

    public FrontendSession(ScopeBase scoppyCtx) {
        super(scoppyCtx, 204);

        Check.requireParameter(scoppyCtx, "scoppyCtx");
    }

    /**
     * Cancels the frontend worker, then the receiver worker. A cancelled future's get throws
     * CancellationException, which is swallowed, as is the ExecutionException of a worker that
     * already ended with an exception; other failures from get propagate unchecked.
     */
    @Override
    public final void onRelease() {
        try {
            Future frontend = this.frontendTask;
            if (frontend != null) {
                frontend.cancel(true);
                try {
                    frontend.get(1L, TimeUnit.SECONDS);
                } catch (CancellationException | ExecutionException ignored) {
                }
            }

            this.frontendTask = null;
            Future receiver = this.receiverTask;
            if (receiver != null) {
                receiver.cancel(true);
                try {
                    receiver.get(1L, TimeUnit.SECONDS);
                } catch (CancellationException | ExecutionException ignored) {
                }
            }

            this.receiverTask = null;
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    @Override
    public final void close() {
        onRelease();
        super.close();
    }

    @Override
    public final void onStart(ScopeController scp) {
        Check.requireParameter(scp, "scp");
        super.onStart(scp);
        // Only null is checked, not isDone as in DeviceConnection, so a worker that ended on its
        // own is not restarted until onRelease clears its future.
        if (this.receiverTask == null) {
            this.receiverTask = BackgroundExecutor.executor.submit(new WorkerRunnable(this, 1));
        }

        if (this.frontendTask == null) {
            this.frontendTask = BackgroundExecutor.executor.submit(new WorkerRunnable(this, 0));
        }
    }

    @Override
    public final void onData(int length, byte[] data) throws InterruptedException {
        Check.requireParameter(data, "data");
        // Frames arriving before onStart or after onRelease are dropped, since frontendTask is
        // null then.
        if (this.frontendTask == null) return;
        if (data.length != length) {
            // length is the count of valid bytes; for example, 5 with an 8-byte buffer keeps
            // indices 0 to 4.
            data = CollectionsKt.sliceBytesByRange(data, new IntRange(0, length - 1));
        }
        // transfer waits until a consumer receives the frame, holding the caller meanwhile, and an
        // interrupt during the wait surfaces as the declared InterruptedException.
        this.transferQueue.transfer(data);
    }

    // rethrows checked exceptions without declaring them
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased at run time, so the original Throwable is rethrown unchanged.
        // The RuntimeException return type only lets callers write throw.
        throw (T) thrown;
    }
}
