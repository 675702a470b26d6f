// Stand-in for the UPnP library's Device: a device type, details (friendly name) and services.
// Two devices are equal only when they are the same object.
package org.teleal.cling.model.meta;

import java.util.List;

import org.teleal.cling.model.types.UDADeviceType;
import org.teleal.cling.model.types.UDAServiceType;

public abstract class Device {

	private final UDADeviceType type;
	private final DeviceDetails details;
	private final List<Service> services;

	protected Device(UDADeviceType type, String friendlyName, Service... services) {
		this.type = type;
		this.details = new DeviceDetails(friendlyName);
		this.services = List.of(services);
		for (Service s : services) s.device = this;
	}

	public UDADeviceType getType() {
		return type;
	}

	public DeviceDetails getDetails() {
		return details;
	}

	public String getDisplayString() {
		return details.getFriendlyName();
	}

	public Service findService(UDAServiceType serviceType) {
		for (Service s : services)
			if (s.getServiceType().equals(serviceType)) return s;
		return null;
	}
}
