// Stand-in for the UPnP library's Service: a service type on a device, carried out in process by
// an Implementation that reads the invocation's input and sets its output.
package org.teleal.cling.model.meta;

import org.teleal.cling.model.action.ActionInvocation;
import org.teleal.cling.model.types.UDAServiceType;

public class Service {

	public interface Implementation {
		/** Carries out the invocation; throws ActionException (or any exception) when it cannot. */
		void execute(ActionInvocation invocation) throws Exception;
	}

	private final UDAServiceType serviceType;
	private final Implementation implementation;
	Device device;

	public Service(UDAServiceType serviceType, Implementation implementation) {
		this.serviceType = serviceType;
		this.implementation = implementation;
	}

	public Device getDevice() {
		return device;
	}

	public UDAServiceType getServiceType() {
		return serviceType;
	}

	public Implementation getImplementation() {
		return implementation;
	}
}
