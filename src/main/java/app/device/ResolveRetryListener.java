/*
 * Resolves discovered NSD services one after another. Each callback, on success or failure,
 * removes its service from the owner's pending set and starts resolving the next pending one with
 * a fresh listener. A resolved service is added to foundServices before the next resolve is
 * started, and the owner's callbacks are notified after it.
 */
package app.device;

import android.net.nsd.NsdManager;
import android.net.nsd.NsdServiceInfo;
import app.util.Check;
import app.util.Logger;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ConcurrentSkipListSet;

public final class ResolveRetryListener implements NsdManager.ResolveListener {
    public final NsdDiscovery owner;

    public ResolveRetryListener(NsdDiscovery owner) {
        this.owner = owner;
    }

    // Drops the handled service and starts resolving the next pending one, if any.
    public final void retryResolve(NsdServiceInfo serviceInfo) {
        try {
            NsdDiscovery owner = this.owner;
            owner.pendingServices.remove(serviceInfo);
            ConcurrentSkipListSet concurrentSkipListSet = owner.pendingServices;
            Check.checkParameter(concurrentSkipListSet, "<this>");
            NsdServiceInfo nsdServiceInfo = null;
            // A ConcurrentSkipListSet is never a List, so the iterator branch runs and picks the
            // first element in the set's ordering.
            if (concurrentSkipListSet instanceof List)
                nsdServiceInfo = (NsdServiceInfo)(!((List)concurrentSkipListSet).isEmpty() ? ((List)concurrentSkipListSet).get(0) : null);
            else {
                Iterator iterator = concurrentSkipListSet.iterator();
                if (iterator.hasNext())
                    nsdServiceInfo = (NsdServiceInfo) iterator.next();
            }
            if (nsdServiceInfo != null) {
                Logger.write("  resolve delayed service: " + nsdServiceInfo.getServiceName() + "\n");

                // The sleep holds the callback's thread for 50 ms before the next resolve is
                // requested.
                Thread.sleep(50L);
                NsdDiscovery.getNsdManager().resolveService(nsdServiceInfo, new ResolveRetryListener(owner));
            }
        } catch (Throwable thrown) {
            // Any throwable, including InterruptedException from the sleep, leaves unchecked
            // through sneakyThrow.
            throw sneakyThrow(thrown);
        }
    }

    @Override
    public final void onResolveFailed(NsdServiceInfo serviceInfo, int errorCode) {
        Check.checkParameter(serviceInfo, "serviceInfo");
        Logger.write("Resolve failed: " + errorCode + "\n");
        retryResolve(serviceInfo);
    }

    @Override
    public final void onServiceResolved(NsdServiceInfo serviceInfo) {
        Check.checkParameter(serviceInfo, "serviceInfo");
        Logger.write("Resolve Succeeded. " + serviceInfo + "\n");
        Logger.write(" ip=" + serviceInfo.getHost() + "\n");
        Logger.write(" port=" + serviceInfo.getPort() + "\n");

        NsdDiscovery owner = this.owner;
        // The service is added before the next resolve begins, so foundServices already holds it
        // when callbacks.onEvent runs.
        owner.foundServices.add(serviceInfo);
        retryResolve(serviceInfo);

        owner.callbacks.onEvent();
    }

    // Rethrows any throwable without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased and unchecked, so the original throwable propagates unchanged.
        // The declared return type lets a caller write throw sneakyThrow(...).
        throw (T) thrown;
    }
}
