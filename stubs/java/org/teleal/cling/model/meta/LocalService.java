// Stand-in for Cling 1.0 UPnP (org.teleal), which can't be had: the types and members the Wi-Fi
// transfer calls.
// A service this device offers, with the implementation its manager holds.
package org.teleal.cling.model.meta;

import org.teleal.cling.model.DefaultServiceManager;
import org.teleal.cling.model.types.ServiceType;

import java.util.List;

public class LocalService<T> extends Service {
    private final List<String> actionNames;
    private DefaultServiceManager<T> manager;

    public LocalService(ServiceType serviceType, String serviceId, List<String> actionNames) {
        super(serviceType, serviceId);
        this.actionNames = actionNames;
    }

    public List<String> getActionNames() {
        return actionNames;
    }

    public void setManager(DefaultServiceManager<T> manager) {
        this.manager = manager;
    }

    public DefaultServiceManager<T> getManager() {
        return manager;
    }
}
