// Stand-in for Cling 1.0 UPnP (org.teleal), which can't be had: the types and members the Wi-Fi
// transfer calls.
// A device this service registers, with its one service.
package org.teleal.cling.model.meta;

import org.teleal.cling.model.ValidationException;
import org.teleal.cling.model.types.DeviceType;
import org.teleal.cling.model.types.ServiceType;

public class LocalDevice extends Device {
    private final Icon icon;
    private final LocalService<?> service;

    public LocalDevice(DeviceIdentity identity, DeviceType type, DeviceDetails details, Icon icon,
                       LocalService<?> service) throws ValidationException {
        super(identity, type, details);
        if (identity.getUdn() == null) {
            throw new ValidationException("Device has no UDN");
        }
        this.icon = icon;
        this.service = service;
    }

    @Override
    public LocalService<?> findService(ServiceType serviceType) {
        return service != null && service.getServiceType().equals(serviceType) ? service : null;
    }
}
