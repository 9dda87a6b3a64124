package app.dialog;

import android.net.nsd.NsdServiceInfo;

/**
 * Wraps an NSD service so that its service name is used as its text.
 */
public final class ServiceInfoItem
{
    public final NsdServiceInfo serviceInfo;

    /**
     * Instantiates a new Service info item.
     *
     * @param serviceInfo the service info
     */
    public ServiceInfoItem(final NsdServiceInfo serviceInfo)
    {
        this.serviceInfo = serviceInfo;
    }

    /**
     * Returns the service name so list widgets that call toString show it; a null name gives null.
     */
    @Override
    public String toString()
    {
        final String name = serviceInfo.getServiceName();

        return name;
    }
}
