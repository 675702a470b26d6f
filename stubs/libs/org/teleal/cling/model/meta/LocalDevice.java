// Stand-in for the UPnP library's LocalDevice: a device this process offers itself.
package org.teleal.cling.model.meta;

import org.teleal.cling.model.types.UDADeviceType;

public class LocalDevice extends Device {

	public LocalDevice(UDADeviceType type, String friendlyName, Service... services) {
		super(type, friendlyName, services);
	}
}
