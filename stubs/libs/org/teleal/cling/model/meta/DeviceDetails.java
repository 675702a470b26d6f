// Stand-in for the UPnP library's DeviceDetails: the friendly name of a device.
package org.teleal.cling.model.meta;

public class DeviceDetails {

	private final String friendlyName;

	public DeviceDetails(String friendlyName) {
		this.friendlyName = friendlyName;
	}

	public String getFriendlyName() {
		return friendlyName;
	}
}
