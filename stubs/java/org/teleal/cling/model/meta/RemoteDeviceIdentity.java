// Stand-in for Cling 1.0 UPnP (org.teleal), which can't be had: the types and members the Wi-Fi
// transfer calls.
// A remote device's identity and where its description is served; devices of this process are on
// the loopback address.
package org.teleal.cling.model.meta;

import org.teleal.cling.model.types.UDN;

import java.net.MalformedURLException;
import java.net.URL;

public class RemoteDeviceIdentity extends DeviceIdentity {
    private final URL descriptorURL;

    public RemoteDeviceIdentity(UDN udn) {
        super(udn);
        try {
            descriptorURL = new URL("http://127.0.0.1/dev/" + udn.getIdentifierString() + "/desc");
        } catch (MalformedURLException e) {
            throw new IllegalArgumentException(e);
        }
    }

    public URL getDescriptorURL() {
        return descriptorURL;
    }
}
