// Stand-in for Cling 1.0 UPnP (org.teleal), which can't be had: the types and members the Wi-Fi
// transfer calls. No network discovery: every UPnP service in this process is one network, so each
// sees the devices the others register as remote devices.
// An action of a service; on this process's one network its service is the offering device's own
// LocalService, whose manager holds the implementation that a call reaches.
package org.teleal.cling.model.meta;

public class Action {
    private final String name;
    private final Service service;

    Action(String name, Service service) {
        this.name = name;
        this.service = service;
    }

    public String getName() {
        return name;
    }

    public Service getService() {
        return service;
    }
}
