/*
 * Runnable body for FrontendSession's two workers, chosen by mode. Mode 0 repeatedly builds a
 * ScopeLink over the session's messageQueue and transferQueue and runs its loop. Any other mode
 * runs drainQueue, which feeds queued byte arrays to the session's receiveData. Both loops run
 * until the thread is interrupted. An InterruptedException is logged and rethrown, ending the
 * task; other Exceptions are logged and the loop starts again.
 */
package app.device;

import app.util.Check;
import app.signal.ScopeLink;
import app.util.Logger;

public final class WorkerRunnable implements Runnable {
    public final int mode;
    public final FrontendSession device;

    public WorkerRunnable(FrontendSession session, int index) {
        this.mode = index;
        this.device = session;
    }

    // receiver loop: hands queued messages to the session, polling faster while the queue has data
    public final void drainQueue() {
        try {
            while(!Thread.currentThread().isInterrupted()) {
                // The first wait is 100 ms, and after each message the wait drops to 10 ms. An
                // empty queue breaks to the outer loop, which restores 100 ms. For example, three
                // queued arrays are handled after about 100, 10 and 10 ms, then one more 10 ms
                // check finds the queue empty.
                for(long waitTime = 100L; ; waitTime = 10L) {
                    // Thread.sleep throws InterruptedException on interrupt, which sneakyThrow
                    // carries out to run's handler as the signal to stop.
                    Thread.sleep(waitTime);
                    FrontendSession device = this.device;
                    if(device.messageQueue.isEmpty()) {
                        break;
                    }
                    Object qresult = device.messageQueue.remove();
                    Check.requireExpressionValue(qresult, "messageQueue.remove()");
                    byte[] result = (byte[]) qresult;
                    device.receiveData(result, 0, result.length);
                }
            }
        } catch(Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    @Override
    public final void run() {
        try {
            switch(this.mode) {
                // starting point of the frontend loop
                case 0:
                    while(!Thread.currentThread().isInterrupted()) {
                        try {
                            if(false) {
                                throw ((InterruptedException)null);  // lets the InterruptedException handler below compile
                            }
                            FrontendSession device = this.device;
                            // A new ScopeLink is made on each pass, so after runLoop returns or
                            // throws a non-interrupt Exception the next pass starts from a new
                            // object.
                            new ScopeLink(device.messageQueue, device.transferQueue).runLoop();
                        } catch(InterruptedException exn) {
                            Logger.error("a", "Leaving FrontendRunnable.run(): ", exn);
                            // Rethrowing leaves the while loop and ends the worker; cancel(true)
                            // in FrontendSession.onRelease interrupts the thread to reach this
                            // path.
                            throw exn;
                        } catch(Exception exn) {
                            // Other exceptions are logged, and the loop repeats while the thread
                            // is not interrupted.
                            Logger.error("a", exn.getMessage(), exn);
                        } catch(Throwable exn) {
                            throw exn;
                        }
                    }
                    return;
                default:
                    while(!Thread.currentThread().isInterrupted()) {
                        try {
                            if(false) {
                                throw ((InterruptedException)null);  // lets the InterruptedException handler below compile
                            }

                            this.drainQueue();
                        } catch(InterruptedException exn) {
                            Logger.error("a", "Leaving RecieverRunnable.run(): ", exn);
                            throw exn;
                        } catch(Exception exn) {
                            Logger.error("a", exn.getMessage(), exn);
                        } catch(Throwable exn) {
                            throw exn;
                        }
                    }
                    return;
            }
        } catch(Throwable thrown) {
            // sneakyThrow lets run pass on InterruptedException even though Runnable.run declares
            // no checked exceptions.
            throw sneakyThrow(thrown);
        }
    }

    // rethrows checked exceptions without declaring them
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
