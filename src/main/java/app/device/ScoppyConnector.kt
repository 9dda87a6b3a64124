/*
 * Opens a TCP SocketChannel to a Scoppy device after working out the device's address from the
 * current network and the mode and target settings. connect calls resolveAddress, which retries
 * tryResolve until it yields an address and then caches that address in resolvedAddress.
 * tryResolve picks a Wi-Fi or Ethernet network and returns the access-point address when that
 * network's DNS points at apAddress. Otherwise it uses the target directly or looks for it among
 * the services found by the shared NsdDiscovery, starting discovery when nothing matches yet.
 * Progress and state go to host.owner through reportStatus and setState, and disconnect closes
 * both channels and marks the session closed.
 */
package app.device

import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Build
import android.net.nsd.NsdServiceInfo
import app.billing.AppContextProvider
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.NetworkInterface
import java.net.SocketException
import java.net.StandardSocketOptions
import java.nio.channels.SocketChannel
import java.util.Enumeration
import java.util.concurrent.ConcurrentLinkedDeque
import java.util.concurrent.Future

/**
 * tryResolve copies mode and target together while it holds paramLock.
 */
class ScoppyConnector(val host: PacketHandler, @JvmField var mode: Int, @JvmField var target: String) {
    val connectLock = Object()
    @JvmField val channelLock = Object()
    @JvmField val paramLock = Object()

    /**
     * Close errors are ignored, and the field is cleared either way under the same monitor that
     * disconnect uses for channel.
     */
    fun closePendingChannel() {
        synchronized(this) {
            pendingChannel?.let {
                try {
                    it.close()
                } catch (_: Exception) {}
            }
            pendingChannel = null
        }
    }

    /**
     * Closes the channel under the instance lock, then marks the session and this connector
     * closed, reports Disconnected and finally drops any pending channel.
     */
    fun disconnect() {
        synchronized(this) {
            channel?.let {
                try {
                    it.close()
                } catch (_: Exception) {}
            }
            channel = null
        }
        host.owner.session.closed = true
        closed = true
        setState(ConnectionState.Disconnected)
        closePendingChannel()
    }

    /** Set when disconnect() has closed the channel. */
    @JvmField var closed = false

    @JvmField var connectFuture: Future<*>? = null
    @JvmField var pollFuture: Future<*>? = null
    @JvmField var discoverFuture: Future<*>? = null

    /**
     * Opens a new non-blocking channel when needed, starts the connect and polls finishConnect
     * every 500 ms up to connectTimeout. It throws "Params changed" if resolvedAddress is cleared
     * while it waits and "timeout" if the connect never finishes. On success the channel goes back
     * to blocking mode.
     */
    @Throws(Exception::class)
    fun connect() {
        // Resolution runs under connectLock, so only one thread at a time runs the retry loop and
        // fills resolvedAddress.
        val dest = synchronized(connectLock) {
            resolveAddress()
        }
        var p = channel
        // A closed channel can't be reopened, so a fresh one replaces it.
        if (p == null || !p.isOpen) {
            setState(ConnectionState.Disconnected)
            p = SocketChannel.open()
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                p.setOption(StandardSocketOptions.SO_KEEPALIVE, true)
            } else {
                p.socket().keepAlive = true
            }
            channel = p
        }
        // A channel that is already connected is reused as it is.
        if (p == null || p.isConnected) {
            return
        }
        setState(ConnectionState.Disconnected)
        p.configureBlocking(false)
        // Each attempt lengthens the wait by 1000 ms until it passes 6000 and then starts again at
        // 2000. Starting from 1000, the attempts wait 2000, 3000, 4000, 5000, 6000 and 7000 ms,
        // and then 2000 again.
        connectTimeout = if (connectTimeout <= 6000) connectTimeout + 1000 else 2000
        reportStatus(
            " Connecting to ${
                if (resolvedAddress is DeviceSocketAddress) {
                    "Scoppy AP at "
                } else {
                    ""
                }
            }${dest.hostString}"
        )
        p.connect(dest)
        var t = 0
        // An interrupt ends the loop early, and the finishConnect check below still decides the
        // outcome.
        while (t < connectTimeout && !Thread.currentThread().isInterrupted) {
            // A null resolvedAddress means the cached address was cleared during the wait, so this
            // attempt stops.
            if (resolvedAddress == null) {
                throw Exception("Params changed")
            }
            Thread.sleep(500)
            t += 500
            if (p.finishConnect()) {
                break
            }
        }
        // This is checked again because the loop can also end by running out of time or by an
        // interrupt.
        if (!p.finishConnect()) {
            throw Exception("timeout")
        }
        setState(ConnectionState.Connected)
        p.configureBlocking(true)
    }

    /**
     * Compared with the network's DHCP server and DNS servers to recognise the device's own access
     * point.
     */
    val apAddress = InetAddress.getByName("192.168.4.1")
    val localAddress = InetAddress.getByName("10.233.28.172")
    /**
     * Once this is set, resolveAddress returns it without a new lookup; a DeviceSocketAddress here
     * marks the access-point case.
     */
    @JvmField var resolvedAddress: InetSocketAddress? = null

    /**
     * Milliseconds; connect changes it before each attempt.
     */
    var connectTimeout = 1000

    /**
     * Returns the cached address, or calls tryResolve up to 101 times with 100 ms between calls
     * (plus any pauses inside tryResolve), and stops early on interrupt. It throws "timeout" when
     * no call yields an address.
     */
    @Throws(Exception::class)
    fun resolveAddress(): InetSocketAddress {
        val current = resolvedAddress
        if (current != null) {
            return current
        }
        for (t in 0..100) {
            val address = tryResolve()
            if (address != null) {
                resolvedAddress = address
                return address
            }
            if (Thread.currentThread().isInterrupted) {
                break
            }
            Thread.sleep(100)
        }
        throw Exception("timeout")
    }

    /**
     * Shared by every tryResolve call; updateTarget replaces its type and name before each start.
     */
    @JvmField val discovery = NsdDiscovery("_nonsense124._tcp", "?", SharedHelper())

    @Throws(Exception::class)
    private fun tryResolve(): InetSocketAddress? {
        val context = AppContextProvider.appContext()
        if (context == null) {
            reportStatus("App error 1")
            return null
        }

        val cm = context.getSystemService(ConnectivityManager::class.java) as ConnectivityManager

        // Find a Wi-Fi or ethernet network
        var wifiNet = cm.activeNetwork
        // Prefers the active network if it is Wi-Fi or Ethernet, then the first such network in
        // allNetworks, and otherwise falls back to the active network whatever its transport.
        var isWifi = false
        if (wifiNet != null) {
            val caps = cm.getNetworkCapabilities(wifiNet)
            isWifi = caps?.let {
                it.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) ||
                        it.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET)
            } == true
        }
        if (!isWifi) {
            for (net in cm.allNetworks) {
                val caps = net?.let { cm.getNetworkCapabilities(it) } ?: continue
                if (caps.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) ||
                    caps.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET)
                ) {
                    wifiNet = net
                    isWifi = true
                    break
                }
            }
            // if still nothing, just take the active network
            if (!isWifi) wifiNet = cm.activeNetwork
        }

        // Determine the network type
        var isAccessPoint = false
        if (wifiNet == null) {
            // With no network and no lan/eth interface, the status is reported and a 2000 ms pause
            // slows the retry loop.
            if (!isEthernetConnected()) {
                reportStatus("This device is not connected to a network")
                Thread.sleep(2000)
            }
        } else {
            val nc = cm.getNetworkCapabilities(wifiNet)
            // Only a network that is purely cellular, with no lan/eth interface present, gets the
            // cellular message.
            if (nc?.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) == true
                && !nc.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)
                && !nc.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET)
                && !isEthernetConnected()
            ) {
                reportStatus("This device is connected to a cellular network. Wi-Fi or Ethernet is required.")
                Thread.sleep(2000)
            }
        }
        if (wifiNet != null) {
            val lp0 = cm.getLinkProperties(wifiNet)
            val serverAddress =
                if (lp0 != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) lp0.dhcpServerAddress else null
            // On API 30 and above, a known DHCP server other than apAddress rules out the access
            // point. Otherwise, a DNS server equal to apAddress marks it.
            if (lp0 != null && (Build.VERSION.SDK_INT < Build.VERSION_CODES.R || serverAddress == null || serverAddress == apAddress)) {
                for (dns in lp0.dnsServers) {
                    if (dns == apAddress) {
                        isAccessPoint = true
                        break
                    }
                }
            }
        }

        // Determine the host address
        if (isAccessPoint) {
            // connect and the status texts test for the access-point case with an is check on this
            // type.
            return DeviceSocketAddress(apAddress)
        }
        // Copying both values in one locked step keeps them from two different updates apart.
        val (newMode, newTarget) = synchronized(paramLock) { Pair(mode, target) }
        // Mode 2: the target is used directly as the host to connect to
        if (newMode == 2 && !newTarget.isBlank()) {
            // A direct target always uses port 22483.
            return InetSocketAddress(newTarget, 22483)
        }
        // Modes 1 and 3 look for a service whose name matches the target; anything else takes the first device found
        if (newMode != 3 && newMode != 1 || newTarget.isBlank()) {
            reportStatus(
                if (resolvedAddress is DeviceSocketAddress) {
                    "Searching for Scoppy device on Scoppy AP network"
                } else {
                    "Searching for Scoppy device on the local network"
                }
            )
            // The set iterates in service-name order, so the first match is the one with the
            // lowest name.
            for (info in discovery.foundServices) {
                if (matchesServiceType("_scoppy._tcp", info)) {
                    val addr = info.host.hostAddress
                    val port = info.port
                    // Discovery stops as soon as an address is taken.
                    discovery.stopDiscovery2()
                    return InetSocketAddress(addr, port)
                }
            }
            // No name to look for here: the wildcard lets discovery report every device.
            discovery.updateTarget("_scoppy._tcp", "*")
            discovery.startDiscovery()
            return null
        }
        val useApNetwork = resolvedAddress is DeviceSocketAddress
        val serviceName: String
        // Mode 3 searches type _scoppyx._tcp and treats the target as an access code, while mode 1
        // searches _scoppy._tcp by device name.
        if (newMode == 3) {
            serviceName = "_scoppyx._tcp"
            reportStatus(
                if (useApNetwork) {
                    "Searching for device with matching access code on Scoppy AP network"
                } else {
                    "Searching for device with matching access code on the local network"
                }
            )
        } else {
            val apText = if (useApNetwork) {
                " on Scoppy AP network"
            } else {
                " on the local network"
            }
            serviceName = "_scoppy._tcp"
            reportStatus("Searching for $newTarget$apText")
        }
        // Names are compared case-insensitively after both are trimmed.
        for (info in discovery.foundServices) {
            // For example, a target of " Scope1 " matches a service named "scope1".
            if (matchesServiceType(serviceName, info)
                && newTarget.trim().lowercase() == info.serviceName.trim()
                    .lowercase()
            ) {
                val addr = info.host.hostAddress
                val port = info.port
                discovery.stopDiscovery2()
                return InetSocketAddress(addr, port)
            }
        }
        // updateTarget stops a running discovery only when the type or name changed. If discovery
        // is still running, startDiscovery does nothing.
        discovery.updateTarget(serviceName, newTarget)
        discovery.startDiscovery()
        return null
    }

    /**
     * The exact text "timeout" is appended to the owner's log, and any other non-null text
     * replaces the owner's message.
     */
    fun reportStatus(status: String?) {
        if (status == null) {
            return
        }
        val owner = host.owner
        if (status == "timeout") {
            owner.log.append(status)
        } else {
            owner.setMessage(status)
        }
    }

    fun setState(value: ConnectionState) {
        host.owner.setStatus(value.code())
    }

    var channel: SocketChannel? = null
    var pendingChannel: SocketChannel? = null
    @JvmField val messageQueue = ConcurrentLinkedDeque<Any>()

    companion object {
        // True when a network interface named like a LAN or Ethernet interface is present
        @JvmStatic
        @Throws(SocketException::class)
        fun isEthernetConnected(): Boolean {
            val networkInterfaces: Enumeration<NetworkInterface?>? =
                NetworkInterface.getNetworkInterfaces()
            if (null != networkInterfaces) {
                for (networkInterface in networkInterfaces) {
                    if (null == networkInterface) continue
                    val name = networkInterface.name
                    if (name != null && (name.startsWith("lan") || name.startsWith("eth"))) return true
                }
            }
            return false
        }
    }
}

/**
 * Compares a service's type with type, ignoring leading and trailing dots (a resolved service
 * reports "._scoppy._tcp" or "_scoppy._tcp." where discovery was asked for "_scoppy._tcp").
 */
private fun matchesServiceType(type: String, info: NsdServiceInfo): Boolean {
    // A service with no type never matches, and "._scoppyx._tcp" trims to "_scoppyx._tcp", which
    // does not equal "_scoppy._tcp".
    val found = info.serviceType ?: return false
    return found.trim('.') == type.trim('.')
}
