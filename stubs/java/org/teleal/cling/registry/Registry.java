// Stand-in for Cling 1.0 UPnP (org.teleal), which can't be had: the types and members the Wi-Fi
// transfer calls. No network discovery: every UPnP service in this process is one network, so each
// sees the devices the others register as remote devices.
// The devices this service registered (local) and the ones the other services in this process
// registered while their router is enabled (remote).
package org.teleal.cling.registry;

import org.teleal.cling.model.meta.LocalDevice;
import org.teleal.cling.model.meta.RemoteDevice;
import org.teleal.cling.model.types.UDN;
import org.teleal.cling.transport.Router;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class Registry {
    private static final List<Registry> NETWORK = new CopyOnWriteArrayList<>();

    private final Router router;
    private final Map<UDN, LocalDevice> localDevices = new ConcurrentHashMap<>();

    public Registry(Router router) {
        this.router = router;
        NETWORK.add(this);
    }

    /** Adds the device, replacing one of the same UDN. */
    public void addDevice(LocalDevice device) {
        localDevices.put(device.getIdentity().getUdn(), device);
    }

    public void removeAllLocalDevices() {
        localDevices.clear();
    }

    public LocalDevice getLocalDevice(UDN udn, boolean rootOnly) {
        return udn == null ? null : localDevices.get(udn);
    }

    public Collection<LocalDevice> getLocalDevices() {
        return new ArrayList<>(localDevices.values());
    }

    public RemoteDevice getRemoteDevice(UDN udn, boolean rootOnly) {
        for (RemoteDevice device : getRemoteDevices()) {
            if (device.getIdentity().getUdn().equals(udn)) {
                return device;
            }
        }
        return null;
    }

    /** The devices of the other services whose router is enabled. */
    public Collection<RemoteDevice> getRemoteDevices() {
        List<RemoteDevice> result = new ArrayList<>();
        for (Registry other : NETWORK) {
            if (other == this || !other.router.isEnabled()) {
                continue;
            }
            for (LocalDevice device : other.localDevices.values()) {
                if (!localDevices.containsKey(device.getIdentity().getUdn())) {
                    result.add(new RemoteDevice(device));
                }
            }
        }
        return result;
    }

    public void shutdown() {
        localDevices.clear();
        NETWORK.remove(this);
    }
}
