/*
 * Runs one DNS-SD service discovery at a time through the system NsdManager and keeps the services
 * it reports in sets that are ordered and de-duplicated by service name. startDiscovery and
 * stopDiscovery2 are paired through the listener field, which is set on a start and cleared on the
 * next stop. updateTarget stops a running discovery before it changes the type or name, so a
 * caller sets the target first and then starts. All three methods synchronize on the instance.
 */
package app.device

import android.content.Context
import android.net.nsd.NsdManager
import android.net.nsd.NsdServiceInfo
import app.billing.AppContextProvider
import app.util.Logger
import java.util.concurrent.ConcurrentSkipListSet

class NsdDiscovery(var serviceType: String, @JvmField var serviceName: String, @JvmField val callbacks: EventCallback) {
    @JvmField val foundServices: ConcurrentSkipListSet<NsdServiceInfo>
    @JvmField val pendingServices: ConcurrentSkipListSet<NsdServiceInfo>

    init {
        // Services are compared by serviceName alone, so a second service with an equal name is
        // not added while the first is still in the set.
        val comparator = compareBy<NsdServiceInfo> { it.serviceName }
        foundServices = ConcurrentSkipListSet<NsdServiceInfo>(comparator)
        pendingServices = ConcurrentSkipListSet<NsdServiceInfo>(comparator)
    }

    @Synchronized
    fun startDiscovery() {
        if (listener != null) {
            return
        }
        // Both sets are cleared on each new start, so results from an earlier target do not carry
        // over.
        foundServices.clear()
        pendingServices.clear()
        this.listener = ServiceDiscoveryListener(this)
        nsdManager.discoverServices(serviceType, NsdManager.PROTOCOL_DNS_SD, listener)
    }

    @Synchronized
    fun stopDiscovery2() {
        if (listener == null) {
            return
        }
        try {
            nsdManager.stopServiceDiscovery(listener)
            listener = null
        } catch (e: Exception) {
            Logger.log("a", "stopDiscovery() error: $e\n")
            // A listener whose start failed can't be stopped; it is dropped so that the next
            // startDiscovery registers a new one.
            listener = null
            return
        }
    }

    var listener: ServiceDiscoveryListener? = null

    @Synchronized
    fun updateTarget(serviceType: String, serviceName: String) {
        if (this.serviceType != serviceType || this.serviceName != serviceName) {
            stopDiscovery2()
            this.serviceType = serviceType
            this.serviceName = serviceName
        }
    }

    companion object {
        @JvmStatic
        val nsdManager: NsdManager
            get() = AppContextProvider.appContext()!!
                .getSystemService(Context.NSD_SERVICE) as NsdManager
    }
}
