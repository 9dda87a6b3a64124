/*
 * Runs submitted Runnables on one loop thread and keeps pending work in a single atomically
 * swapped slot. The slot moves through four states: null when empty, one bare Runnable, a
 * LockFreeTaskQueueCore once two tasks meet, and the ContextUtils.CLOSED marker after shutdown.
 * dispatch and enqueue add work from any thread and unpark the loop thread. processNextEvent takes
 * and runs one task on that thread and reports through getNextTime whether more is ready. shutdown
 * marks the loop completed and closes the slot, after which enqueue hands tasks to
 * DefaultExecutor.
 */
package app.eventloop;

import java.util.concurrent.atomic.AtomicReferenceFieldUpdater;
import java.util.concurrent.locks.LockSupport;

import kotlinx.coroutines.internal.LockFreeTaskQueueCore;

import kotlin.coroutines.CoroutineContext;
import kotlinx.coroutines.DefaultExecutor;
import kotlinx.coroutines.Delay;
import kotlinx.coroutines.EventLoopImplBase.DelayedTaskQueue;
import kotlinx.coroutines.EventLoopImplPlatform;
import kotlinx.coroutines.ThreadLocalEventLoop;

public abstract class ConcurrentEventLoop extends EventLoopImplPlatform implements Delay {
    /**
     * enqueue, processNextEvent and shutdown change _queue only through this updater's
     * compareAndSet, retrying when another thread moved the slot first, so producers and the
     * consumer never overwrite each other's update.
     */
    public static final AtomicReferenceFieldUpdater queueUpdater = AtomicReferenceFieldUpdater.newUpdater(ConcurrentEventLoop.class, Object.class, "_queue");
    /**
     * Holds null, a bare Runnable, a LockFreeTaskQueueCore or ContextUtils.CLOSED; every method
     * that reads it branches on these cases, so a new kind of value must be handled in each of
     * them.
     */
    private volatile Object _queue = null;
    /**
     * Read as a DelayedTaskQueue; isEmptyQueue reports non-empty while it has entries, and
     * shutdown empties it.
     */
    private volatile Object _delayed = null;
    /**
     * Set to 1 by shutdown; enqueue checks it before each attempt and, once it is non-zero, sends
     * the task to DefaultExecutor.
     */
    private volatile int _isCompleted = 0;

    static {
        // The updater for "_delayed" is created but not kept.
        AtomicReferenceFieldUpdater.newUpdater(ConcurrentEventLoop.class, Object.class, "_delayed");
    }

    /**
     * The context is ignored and every block goes through enqueue, so after shutdown it is handed
     * to DefaultExecutor.
     */
    @Override
    public final void dispatch(CoroutineContext context, Runnable block) {
        enqueue(block);
    }

    /**
     * Called to shutdown the dispatcher.
     */
    @Override
    public void shutdown() {
        // The completed flag is set before the slot is closed, so enqueue stops touching the slot
        // as soon as it sees the flag.
        ThreadLocalEventLoop.INSTANCE.resetEventLoop$kotlinx_coroutines_core();
        _isCompleted = 1;
        AtomicReferenceFieldUpdater atomicReferenceFieldUpdater;
        while (true) {
            Object obj = _queue;
            Object m = ContextUtils.CLOSED;
            boolean z = true;
            // Empty slot: CLOSED is installed directly; if a producer wins the CAS first, the
            // outer loop re-reads the new value.
            if (obj == null) {
                if (queueUpdater.compareAndSet(this, null, m)) {
                    break;
                }
            } else if (obj instanceof LockFreeTaskQueueCore) {
                ((LockFreeTaskQueueCore) obj).close();
                // Closing the queue ends further additions; tasks already in it stay for the drain
                // that follows.
                break;
            } else {
                // Already closed by an earlier call, so a repeated shutdown only drains.
                if (obj == m) {
                    break;
                }
                // A lone pending Runnable is moved into a fresh queue of initial capacity 8 and
                // swapped in for it; if the consumer claimed the Runnable meanwhile, get sees a
                // changed slot, z becomes false and the outer loop retries.
                LockFreeTaskQueueCore lockFreeTaskQueue2 = new LockFreeTaskQueueCore(8, true);
                lockFreeTaskQueue2.addLast((Runnable) obj);
                atomicReferenceFieldUpdater = queueUpdater;
                while (true) {
                    if (atomicReferenceFieldUpdater.compareAndSet(this, obj, lockFreeTaskQueue2)) {
                        break;
                    } else if (atomicReferenceFieldUpdater.get(this) != obj) {
                        z = false;
                        break;
                    }
                }
                if (z) {
                    break;
                }
            }
        }
        while (processNextEvent() <= 0) ;
        System.nanoTime();
        // The loop above keeps calling processNextEvent while it returns 0 or less, which happens
        // after each task run and while getNextTime finds ready work, and it stops at
        // Long.MAX_VALUE. Delayed entries are then removed one at a time and discarded without
        // running.
        DelayedTaskQueue delayedQueue = (DelayedTaskQueue) _delayed;
        if (delayedQueue != null) {
            while (delayedQueue.removeFirstOrNull() != null) ;
        }
    }

    /**
     * This method is called to enqueue a task.
     */
    public void enqueue(Runnable runnable) {
        AtomicReferenceFieldUpdater atomicReferenceFieldUpdater;
        boolean z;
        AtomicReferenceFieldUpdater atomicReferenceFieldUpdater2;
        // Repeats until the task is stored (z true) or the loop is found completed or closed (z
        // false).
        while (true) {
            Object obj2 = _queue;
            int isCompleted = _isCompleted;
            z = false;
            if (isCompleted != 0) {
                break;
            } else if (obj2 == null) {
                // Empty slot: the task is stored bare, with no queue allocated; the inner loop
                // repeats only when the CAS fails while the slot still reads null, otherwise the
                // outer loop re-examines the new value.
                AtomicReferenceFieldUpdater atomicReferenceFieldUpdater3 = queueUpdater;
                while (true) {
                    if (atomicReferenceFieldUpdater3.compareAndSet(this, null, runnable)) {
                        z = true;
                        break;
                    } else if (atomicReferenceFieldUpdater3.get(this) != null) {
                        break;
                    }
                }
                if (z) {
                    break;
                }
            } else if (obj2 instanceof LockFreeTaskQueueCore) {
                LockFreeTaskQueueCore lockFreeTaskQueue = (LockFreeTaskQueueCore) obj2;
                // addLast result 0 means the task was added; 1 means this queue is frozen, so the
                // slot is advanced to next() and the outer loop retries there; 2 means the queue
                // refuses tasks and z stays false.
                int addLast = lockFreeTaskQueue.addLast(runnable);
                if (addLast != 0) {
                    if (addLast != 1) {
                        if (addLast == 2) {
                            break;
                        }
                    } else {
                        atomicReferenceFieldUpdater = queueUpdater;
                        LockFreeTaskQueueCore next = lockFreeTaskQueue.next();
                        while (true) {
                            if (atomicReferenceFieldUpdater.compareAndSet(this, obj2, next)) {
                                break;
                            }
                            if (atomicReferenceFieldUpdater.get(this) != obj2) {
                                break;
                            }
                        }
                    }
                } else {
                    z = true;
                    break;
                }
            } else if (obj2 == ContextUtils.CLOSED) {
                // Closed slot: z stays false, so the task goes to DefaultExecutor.
                break;
            } else {
                // One bare task already waiting: both go into a new queue, the older first to keep
                // order. Example: the slot holds A and B arrives, so the slot becomes [A, B]; if
                // the consumer took A first, the CAS fails, the slot reads null and B is stored
                // bare on the next pass.
                LockFreeTaskQueueCore lockFreeTaskQueue2 = new LockFreeTaskQueueCore(8, true);
                lockFreeTaskQueue2.addLast((Runnable) obj2);
                lockFreeTaskQueue2.addLast(runnable);
                atomicReferenceFieldUpdater2 = queueUpdater;
                while (true) {
                    if (atomicReferenceFieldUpdater2.compareAndSet(this, obj2, lockFreeTaskQueue2)) {
                        z = true;
                        break;
                    } else if (atomicReferenceFieldUpdater2.get(this) != obj2) {
                        break;
                    }
                }
                if (z) {
                    break;
                }
            }
        }
        // Tasks that could not be stored here, after shutdown or on a closed slot, are handed to
        // DefaultExecutor.
        if (!z) {
            DefaultExecutor.INSTANCE.enqueue(runnable);
            return;
        }
        // The loop thread may be parked waiting for work; unparking is skipped when the caller is
        // that thread.
        Thread thread = getThread();
        if (Thread.currentThread() != thread) {
            LockSupport.unpark(thread);
        }
    }

    /**
     * Returns 0 when something can run now and Long.MAX_VALUE otherwise: a non-empty unconfined
     * queue, a bare Runnable or a non-empty task queue give 0, and a closed slot gives
     * Long.MAX_VALUE at once. The delayed queue does not change the result.
     */
    public final long getNextTime() {
        int i;
        boolean unconfinedEmpty = isUnconfinedQueueEmpty();
        boolean z = true;
        if (unconfinedEmpty) {
            i = 0;
        } else {
            i = 1;
        }
        if (i == 1) {
            return 0;
        }
        Object obj = this._queue;
        if (obj != null) {
            if (obj instanceof LockFreeTaskQueueCore) {
                if (!((LockFreeTaskQueueCore) obj).isEmpty()) {
                    z = false;
                }
            } else if (obj != ContextUtils.CLOSED) {
                return 0;
            } else {
                return Long.MAX_VALUE;
            }
            if (!z) {
                return 0;
            }
        }
        DelayedTaskQueue delayedQueue = (DelayedTaskQueue) this._delayed;
        if (delayedQueue != null) {
            synchronized (delayedQueue) {
            }
        }
        return Long.MAX_VALUE;
    }

    /**
     * True only when the unconfined queue, the delayed queue and the slot all hold nothing; a null
     * slot and a closed slot both count as empty, while a bare Runnable never does.
     */
    public final boolean isEmptyQueue() {
        int i;
        boolean unconfinedEmpty = isUnconfinedQueueEmpty();
        if (unconfinedEmpty) {
            i = 0;
        } else {
            i = 1;
        }
        if (i == 1) {
            return false;
        }
        DelayedTaskQueue delayedQueue = (DelayedTaskQueue) this._delayed;
        if (delayedQueue != null && !delayedQueue.isEmpty()) {
            return false;
        }
        Object obj = this._queue;
        if (obj != null) {
            if (obj instanceof LockFreeTaskQueueCore) {
                return ((LockFreeTaskQueueCore) obj).isEmpty();
            }
            if (obj != ContextUtils.CLOSED) {
                return false;
            }
        }
        return true;
    }

    /**
     * Takes at most one task and runs it on the calling thread, then returns 0; with no task it
     * returns getNextTime. While the unconfined loop is active it returns 0 without taking
     * anything.
     */
    public final long processNextEvent() {
        Runnable runnable;
        if (isUnconfinedLoopActive()) {
            return 0L;
        }
        DelayedTaskQueue delayedQueue = (DelayedTaskQueue) this._delayed;
        if (!(delayedQueue == null || delayedQueue.isEmpty())) {
            System.nanoTime();
            synchronized (delayedQueue) {
            }
        }
        while (true) {
            Object obj = this._queue;
            if (obj == null) {
                runnable = null;
                break;
            }
            if (obj instanceof LockFreeTaskQueueCore) {
                LockFreeTaskQueueCore lockFreeTaskQueue = (LockFreeTaskQueueCore) obj;
                // removeFirstOrNull yields the head task, null when the queue is empty, or
                // REMOVE_FROZEN when the queue is frozen; on REMOVE_FROZEN the slot is advanced to
                // next() and the loop retries there.
                Object removeFirstOrNull = lockFreeTaskQueue.removeFirstOrNull();
                if (removeFirstOrNull != LockFreeTaskQueueCore.REMOVE_FROZEN) {
                    runnable = (Runnable) removeFirstOrNull;
                    break;
                }
                AtomicReferenceFieldUpdater atomicReferenceFieldUpdater = ConcurrentEventLoop.queueUpdater;
                LockFreeTaskQueueCore next = lockFreeTaskQueue.next();
                while (!atomicReferenceFieldUpdater.compareAndSet(this, obj, next) && atomicReferenceFieldUpdater.get(this) == obj) {
                }
            } else if (obj != ContextUtils.CLOSED) {
                // A bare Runnable is claimed by swapping the slot to null, so only the thread
                // whose CAS wins runs it; if a producer replaced it with a queue, the loop retries
                // on that queue.
                AtomicReferenceFieldUpdater atomicReferenceFieldUpdater2 = ConcurrentEventLoop.queueUpdater;
                boolean removed = false;
                while (true) {
                    if (atomicReferenceFieldUpdater2.compareAndSet(this, obj, null)) {
                        removed = true;
                        break;
                    } else if (atomicReferenceFieldUpdater2.get(this) != obj) {
                        break;
                    }
                }
                if (removed) {
                    runnable = (Runnable) obj;
                    break;
                }
            } else {
                // Closed slot: there is no task to take.
                runnable = null;
                break;
            }
        }
        // The task runs after its slot update is complete, so the task itself may call enqueue.
        if (runnable != null) {
            runnable.run();
            return 0L;
        }
        return getNextTime();
    }

    /**
     * Plain writes, not CAS: both queues drop whatever they held, including a CLOSED marker, so
     * enqueue can store tasks again through its null branch unless _isCompleted is set.
     */
    public final void clearQueues() {
        this._queue = null;
        this._delayed = null;
    }
}
