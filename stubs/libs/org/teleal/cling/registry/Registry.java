// Stand-in for the UPnP library's Registry: the devices known to one control point and the
// listeners told when they come and go. Safe to use from the main thread and workers at once.
package org.teleal.cling.registry;

import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.teleal.cling.model.meta.Device;
import org.teleal.cling.model.meta.LocalDevice;
import org.teleal.cling.model.meta.RemoteDevice;

public class Registry {

	private final CopyOnWriteArrayList<Device> devices = new CopyOnWriteArrayList<>();
	private final List<RegistryListener> listeners = new CopyOnWriteArrayList<>();

	public Collection<Device> getDevices() {
		return Collections.unmodifiableList(devices);
	}

	public void addDevice(LocalDevice device) {
		if (devices.addIfAbsent(device))
			for (RegistryListener l : listeners) l.localDeviceAdded(this, device);
	}

	public void addDevice(RemoteDevice device) {
		if (devices.addIfAbsent(device))
			for (RegistryListener l : listeners) l.remoteDeviceAdded(this, device);
	}

	public void removeAllRemoteDevices() {
		for (Device d : devices)
			if (d instanceof RemoteDevice && devices.remove(d))
				for (RegistryListener l : listeners) l.remoteDeviceRemoved(this, (RemoteDevice) d);
	}

	public void addListener(RegistryListener listener) {
		listeners.add(listener);
	}

	public void removeListener(RegistryListener listener) {
		listeners.remove(listener);
	}
}
