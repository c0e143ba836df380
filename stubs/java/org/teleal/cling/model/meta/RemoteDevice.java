// Stand-in for Cling 1.0 UPnP (org.teleal), which can't be had: the types and members the Wi-Fi
// transfer calls.
// Another service's device, as this service sees it.
package org.teleal.cling.model.meta;

import org.teleal.cling.model.types.ServiceType;

public class RemoteDevice extends Device {
    private final LocalDevice device;

    public RemoteDevice(LocalDevice device) {
        super(new RemoteDeviceIdentity(device.getIdentity().getUdn()), device.getType(), device.getDetails());
        this.device = device;
    }

    @Override
    public RemoteDeviceIdentity getIdentity() {
        return (RemoteDeviceIdentity) super.getIdentity();
    }

    @Override
    public RemoteService findService(ServiceType serviceType) {
        LocalService<?> offered = device.findService(serviceType);
        return offered == null ? null : new RemoteService(offered);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof RemoteDevice && getIdentity().getUdn().equals(((RemoteDevice) o).getIdentity().getUdn());
    }

    @Override
    public int hashCode() {
        return getIdentity().getUdn().hashCode();
    }
}
