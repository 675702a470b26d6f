// Stand-in for the UPnP library's ControlPoint: search() adds the devices of the stand-in network
// to the registry; execute() carries an action out on the worker against the target service's
// in-process implementation, then calls the callback's success or failure on that worker.
package org.teleal.cling.controlpoint;

import java.util.concurrent.Future;

import org.teleal.cling.UpnpServiceConfiguration;
import org.teleal.cling.model.action.ActionException;
import org.teleal.cling.model.action.ActionInvocation;
import org.teleal.cling.model.message.UpnpResponse;
import org.teleal.cling.model.meta.RemoteDevice;
import org.teleal.cling.registry.Registry;
import org.teleal.cling.transport.StandInNetwork;

public class ControlPoint {

	private final UpnpServiceConfiguration configuration;
	private final Registry registry;

	public ControlPoint(UpnpServiceConfiguration configuration, Registry registry) {
		this.configuration = configuration;
		this.registry = registry;
	}

	public void search() {
		for (RemoteDevice d : StandInNetwork.devices())
			registry.addDevice(d);
	}

	public Future<?> execute(ActionCallback callback) {
		return configuration.getExecutor().submit(() -> {
			ActionInvocation invocation = callback.getActionInvocation();
			try {
				invocation.getService().getImplementation().execute(invocation);
			} catch (ActionException e) {
				callback.failure(invocation, new UpnpResponse(e.getCode(), e.getMessage()), e.getMessage());
				return;
			} catch (Exception e) {
				callback.failure(invocation, new UpnpResponse(501, "Action Failed"), e.toString());
				return;
			}
			callback.success(invocation);
		});
	}
}
