// Stand-in for the UPnP library's RemoteDevice: a device found on the (stand-in) network.
package org.teleal.cling.model.meta;

import org.teleal.cling.model.types.UDADeviceType;

public class RemoteDevice extends Device {

	public RemoteDevice(UDADeviceType type, String friendlyName, Service... services) {
		super(type, friendlyName, services);
	}
}
