/*
 * Android NsdManager discovery listener for an NsdDiscovery owner. It logs discovery start, stop
 * and failures. Found services are filtered by the owner's serviceName and added to the owner's
 * pendingServices. Lost services are removed from both of the owner's sets before its callbacks
 * are notified. A found service starts a resolve only when it is the sole pending entry; otherwise
 * it is only queued.
 */
package app.device;

import android.net.nsd.NsdManager;
import android.net.nsd.NsdServiceInfo;

import app.util.Check;
import app.util.Logger;

import java.util.Locale;
import java.util.concurrent.ConcurrentSkipListSet;

public final class ServiceDiscoveryListener implements NsdManager.DiscoveryListener {
    public final NsdDiscovery owner;

    public ServiceDiscoveryListener(NsdDiscovery taskSenderSearching) {
        this.owner = taskSenderSearching;
    }

    @Override
    public final void onDiscoveryStarted(String regType) {
        Check.requireParameter(regType, "regType");
        Logger.info("Service discovery started\n");
    }

    @Override
    public final void onDiscoveryStopped(String serviceType) {
        Check.requireParameter(serviceType, "serviceType");
        Logger.info("Discovery stopped: " + serviceType + "\n");
    }

    @Override
    public final void onServiceFound(NsdServiceInfo service) {
        Check.requireParameter(service, "service");
        Logger.info("Service discovery success: " + service + "\n");
        NsdDiscovery taskSenderSearching = this.owner;
        // The name "*" accepts every service. Any other name must match after trimming and
        // lowercasing; for example, wanted " Bench-1 " matches found "bench-1".
        if(!Check.areEqual(taskSenderSearching.serviceName, "*")) {
            String wanted = kotlin.text.StringsKt.trim(taskSenderSearching.serviceName).toString();
            // Locale.ROOT keeps the case folding independent of the device's language setting.
            Locale locale = Locale.ROOT;
            String wantedLower = wanted.toLowerCase(locale);
            Check.requireExpressionValue(wantedLower, "this as java.lang.String).toLowerCase(Locale.ROOT)");
            String serviceName = service.getServiceName();
            Check.requireExpressionValue(serviceName, "service.serviceName");
            String foundLower = kotlin.text.StringsKt.trim(serviceName).toString().toLowerCase(locale);
            Check.requireExpressionValue(foundLower, "this as java.lang.String).toLowerCase(Locale.ROOT)");
            if(!Check.areEqual(wantedLower, foundLower)) {
                Logger.info("  unmatched service name: ignore\n");
                return;
            }
        }

        ConcurrentSkipListSet pendingServices = taskSenderSearching.pendingServices;
        pendingServices.add(service);
        // A size of 1 after the add means no other service is waiting, so a resolve starts now
        // with a ResolveRetryListener bound to the owner. A second service found while the first
        // waits makes the size 2 and is only logged.
        if(pendingServices.size() == 1) {
            StringBuilder resolveNow = new StringBuilder();
            resolveNow.append("  immediately resolve service: ");
            resolveNow.append(service.getServiceName());
            resolveNow.append("\n");
            Logger.info(resolveNow.toString());
            NsdManager nsdManager = NsdDiscovery.getNsdManager();
            nsdManager.resolveService(service, new ResolveRetryListener(taskSenderSearching));
            return;
        }

        StringBuilder resolveLater = new StringBuilder();
        resolveLater.append("  resolve in progress delay resolving service: ");
        resolveLater.append(service.getServiceName());
        resolveLater.append("\n");
        Logger.info(resolveLater.toString());
    }

    @Override
    public final void onServiceLost(NsdServiceInfo service) {
        Check.requireParameter(service, "service");
        Logger.info("service lost: " + service + "\n");
        NsdDiscovery taskSenderSearching = this.owner;
        // A lost service is removed from both foundServices and pendingServices before the owner's
        // callbacks receive onEvent.
        taskSenderSearching.foundServices.remove(service);
        taskSenderSearching.pendingServices.remove(service);
        taskSenderSearching.callbacks.onEvent();
    }

    @Override
    public final void onStartDiscoveryFailed(String serviceType, int errorCode) {
        Check.requireParameter(serviceType, "serviceType");
        Logger.info("Discovery failed: Error code:" + errorCode + "\n");
        // A failed start calls the owner's stopDiscovery2; a failed stop is only logged.
        this.owner.stopDiscovery2();
    }

    @Override
    public final void onStopDiscoveryFailed(String serviceType, int errorCode) {
        Check.requireParameter(serviceType, "serviceType");
        Logger.info("Discovery failed: Error code:" + errorCode + "\n");
    }
}
