// Stand-in for the UPnP library's UpnpService: one configuration, registry and control point,
// all in process.
package org.teleal.cling;

import org.teleal.cling.controlpoint.ControlPoint;
import org.teleal.cling.registry.Registry;

public class UpnpService {

	private final UpnpServiceConfiguration configuration = new UpnpServiceConfiguration();
	private final Registry registry = new Registry();
	private final ControlPoint controlPoint = new ControlPoint(configuration, registry);

	public UpnpServiceConfiguration getConfiguration() {
		return configuration;
	}

	public Registry getRegistry() {
		return registry;
	}

	public ControlPoint getControlPoint() {
		return controlPoint;
	}
}
