// Stand-in for Cling 1.0 UPnP (org.teleal), which can't be had: the types and members the Wi-Fi
// transfer calls.
// A service another device offers.
package org.teleal.cling.model.meta;

public class RemoteService extends Service {
    private final LocalService<?> offered;

    RemoteService(LocalService<?> offered) {
        super(offered.getServiceType(), offered.getServiceId());
        this.offered = offered;
    }

    public java.util.List<String> getActionNames() {
        return offered.getActionNames();
    }

    public Action getAction(String name) {
        return new Action(name, offered);
    }
}
