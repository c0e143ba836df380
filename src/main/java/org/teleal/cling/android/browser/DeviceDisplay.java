package org.teleal.cling.android.browser;

import org.teleal.cling.model.meta.Device;

/**
 * A device as a list row: shown by its friendly name, equal to another row of the same device.
 */
public class DeviceDisplay {

	private final Device device;

	public DeviceDisplay(Device device) {
		this.device = device;
	}

	public Device getDevice() {
		return device;
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof DeviceDisplay && device.getIdentity().getUdn()
				.equals(((DeviceDisplay) o).device.getIdentity().getUdn());
	}

	@Override
	public int hashCode() {
		return device.getIdentity().getUdn().hashCode();
	}

	@Override
	public String toString() {
		String name = device.getDetails() != null ? device.getDetails().getFriendlyName() : null;
		return name != null ? name : device.getIdentity().getUdn().toString();
	}
}
