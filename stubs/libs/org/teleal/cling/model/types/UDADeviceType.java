// Stand-in for the UPnP library's UDADeviceType: a standard device type such as "MediaRenderer",
// shown in its URN form.
package org.teleal.cling.model.types;

public class UDADeviceType {

	private final String type;

	public UDADeviceType(String type) {
		this.type = type;
	}

	@Override
	public String toString() {
		return "urn:schemas-upnp-org:device:" + type + ":1";
	}
}
