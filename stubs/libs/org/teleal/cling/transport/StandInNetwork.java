// Stand-in for the UPnP library's network transport: one JVM-wide list of the devices that have
// joined; ControlPoint.search() finds them here instead of over multicast.
package org.teleal.cling.transport;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.teleal.cling.model.meta.RemoteDevice;

public class StandInNetwork {

	private static final CopyOnWriteArrayList<RemoteDevice> devices = new CopyOnWriteArrayList<>();

	public static void join(RemoteDevice device) {
		devices.addIfAbsent(device);
	}

	public static void leave(RemoteDevice device) {
		devices.remove(device);
	}

	public static List<RemoteDevice> devices() {
		return List.copyOf(devices);
	}
}
