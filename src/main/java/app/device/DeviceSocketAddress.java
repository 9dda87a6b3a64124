/*
 * Socket address that pairs a given IP address with the fixed port 22483.
 */
package app.device;

import java.net.InetAddress;
import java.net.InetSocketAddress;

public final class DeviceSocketAddress extends InetSocketAddress {


    public DeviceSocketAddress(final InetAddress address) {
        super(address, 22483);
    }

}
