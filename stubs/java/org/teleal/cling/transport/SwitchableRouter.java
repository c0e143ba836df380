// Stand-in for Cling 1.0 UPnP (org.teleal), which can't be had: the types and members the Wi-Fi
// transfer calls. No network discovery: every UPnP service in this process is one network, so each
// sees the devices the others register as remote devices.
// While disabled, the registry's local devices are not visible to other services.
package org.teleal.cling.transport;

public class SwitchableRouter implements Router {
    private volatile boolean enabled;

    public boolean enable() {
        enabled = true;
        return true;
    }

    public boolean disable() {
        enabled = false;
        return true;
    }

    @Override
    public boolean isEnabled() {
        return enabled;
    }
}
