// Stand-in for Cling 1.0 UPnP (org.teleal), which can't be had: the types and members the Wi-Fi
// transfer calls. No network discovery: every UPnP service in this process is one network, so each
// sees the devices the others register as remote devices.
// The response a failed action came with; this process's calls have none, so failures pass null.
package org.teleal.cling.model.message;

public class UpnpResponse {
}
