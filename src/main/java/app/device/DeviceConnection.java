/*
 * Device session that drives a ScoppyConnector. onStart submits up to three background tasks under
 * the connector's channelLock, each only when its future is null or done. onRelease cancels and
 * clears the same futures, stops discovery and reports a paused status. onData trims each frame to
 * its valid length and queues it on the connector's messageQueue. When no polling task is held,
 * onData also starts a one-shot sender so the queue still drains. close runs onRelease, then
 * disconnects the link.
 */
package app.device;

import range.core.IntRange;
import app.util.Check;
import app.collections2.CollectionsKt;
import app.scope.ScopeBase;
import app.scope.ScopeController;
import app.scope.SettingsStore;
import app.util.ScopeUtils;
import util.BackgroundExecutor;

import java.util.concurrent.ConcurrentLinkedDeque;
import java.util.concurrent.Future;

// device session backed by a ScoppyConnector
public final class DeviceConnection extends DeviceSession {
    public final ScoppyConnector session;
    public static final int DEFAULT_MODE;

    static {
        DEFAULT_MODE = 0;
    }

    public DeviceConnection(ScopeBase scoppyCtx) {
        super(scoppyCtx, 110);
        PacketHandler handler = new PacketHandler(this);

        SettingsStore settings0 = (SettingsStore) scoppyCtx.settings;
        int ncm = settings0.getNcm();
        String serviceName = ScopeUtils.getVoltageLabel(settings0, ncm);
        // scoppy connector is instantiated here
        this.session = new ScoppyConnector(handler, ncm, serviceName);
        log.append("Waiting for connection");
    }

    @Override
    public final void onRelease() {
        ScoppyConnector taskServer = this.session;
        // Cancelling and nulling under channelLock, the lock onStart and onData also take, keeps
        // them from reading a future between its cancel and its reset.
        synchronized(taskServer.channelLock) {
            Future connectFuture = taskServer.connectFuture;
            if(connectFuture != null) {
                connectFuture.cancel(true);
            }

            taskServer.connectFuture = null;
            Future discoverFuture = taskServer.discoverFuture;
            if(discoverFuture != null) {
                discoverFuture.cancel(true);
            }

            taskServer.discoverFuture = null;
            Future pollFuture = taskServer.pollFuture;
            if(pollFuture != null) {
                pollFuture.cancel(true);
            }

            // A null pollFuture is what onData reads as "no sender running", so it must be
            // cleared, not just cancelled.
            taskServer.pollFuture = null;
        }

        NsdDiscovery discovery0 =  taskServer.discovery;
        discovery0.stopDiscovery2();
        taskServer.reportStatus("PAUSED - PRESS RUN TO START");
    }

    @Override
    public final long getTotalLength() {
        return 600000L;
    }

    @Override
    public final synchronized void close() {
        this.onRelease();
        // The link outlives onRelease (Stop); closing the input ends it.
        this.session.disconnect();
        super.close();
    }


    @Override
    public final void onStart(ScopeController scp) {
        Check.requireParameter(scp, "scp");
        ScoppyConnector portConnector = this.session;
        // The futures are checked and replaced while holding channelLock, so repeated Run presses
        // do not start duplicate tasks.
        synchronized(portConnector.channelLock) {
            Future taskReceiver = portConnector.connectFuture;
            boolean noTaskReceiver = true;
            // A connect task that is still running is kept. For example, a second onStart while it
            // runs submits nothing, while one that has finished or was cleared gets replaced.
            if(taskReceiver != null && !taskReceiver.isDone()) {
                noTaskReceiver = false;
            }

            if(noTaskReceiver) {
                // The receiver task is given the connector's messageQueue, the same deque onData
                // fills.
                portConnector.connectFuture = BackgroundExecutor.executor.submit(new taskReceiver(portConnector, portConnector.messageQueue));
            }

            Future taskSenderSearching = portConnector.discoverFuture;
            boolean noTaskSearching = taskSenderSearching == null || taskSenderSearching.isDone();

            if(noTaskSearching) {
                // The same task class is submitted twice, mode 0 into discoverFuture and mode 1
                // into pollFuture. onData uses mode 2 for a one-off run.
                portConnector.discoverFuture = BackgroundExecutor.executor.submit(new taskSenderSearching(portConnector, 0));
            }

            Future taskSenderConnected = portConnector.pollFuture;
            boolean noTaskSender = taskSenderConnected == null || taskSenderConnected.isDone();

            if(noTaskSender) {
                portConnector.pollFuture = BackgroundExecutor.executor.submit(new taskSenderSearching(portConnector, 1));
            }
        }

        super.onStart(scp);
    }

    @Override
    public final void onData(int i, byte[] data) {
        Check.requireParameter(data, "data");
        // i counts the valid bytes. For example, i = 4 with a 16-byte buffer keeps indices 0 to 3,
        // since IntRange(0, i - 1) ends at the last kept index.
        if(i != data.length) {
            data = CollectionsKt.sliceBytesByRange(data, new IntRange(0, i - 1));
        }

        ScoppyConnector taskServer = this.session;
        // The first channel-state frame is queued from InputBase's constructor, and its handler
        // thread can build it before this constructor has set the connector. It is dropped.
        if(taskServer == null) {
            return;
        }
        ConcurrentLinkedDeque<Object> queue = taskServer.messageQueue;
        // A frame is added only while fewer than 10 are queued; otherwise it is discarded without
        // blocking the caller.
        if(queue.size() < 10) {
            queue.add(data);
        }
        // Released (Stop) with the link up: no sender runs, so what is queued goes out now.
        synchronized(taskServer.channelLock) {
            // The task is started with execute and its future is not kept, so pollFuture stays
            // null and each such frame starts another run.
            if(taskServer.pollFuture == null) {
                BackgroundExecutor.executor.execute(new taskSenderSearching(taskServer, 2));
            }
        }
    }
}
