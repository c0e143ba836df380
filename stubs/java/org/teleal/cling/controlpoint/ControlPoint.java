// Stand-in for Cling 1.0 UPnP (org.teleal), which can't be had: the types and members the Wi-Fi
// transfer calls. No network discovery: every UPnP service in this process is one network, so each
// sees the devices the others register as remote devices.
// Runs each action callback on a thread of its own, as Cling's executor does.
package org.teleal.cling.controlpoint;

public class ControlPoint {
    public void execute(ActionCallback callback) {
        new Thread(callback).start();
    }
}
