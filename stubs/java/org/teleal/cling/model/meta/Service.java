// Stand-in for Cling 1.0 UPnP (org.teleal), which can't be had: the types and members the Wi-Fi
// transfer calls.
package org.teleal.cling.model.meta;

import org.teleal.cling.model.types.ServiceType;

public abstract class Service {
    private final ServiceType serviceType;
    private final String serviceId;

    protected Service(ServiceType serviceType, String serviceId) {
        this.serviceType = serviceType;
        this.serviceId = serviceId;
    }

    public ServiceType getServiceType() {
        return serviceType;
    }

    public String getServiceId() {
        return serviceId;
    }
}
