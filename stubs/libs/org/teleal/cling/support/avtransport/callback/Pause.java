// Stand-in for the UPnP library's Pause callback: sends AVTransport's Pause action.
package org.teleal.cling.support.avtransport.callback;

import org.teleal.cling.controlpoint.ActionCallback;
import org.teleal.cling.model.action.ActionInvocation;
import org.teleal.cling.model.meta.Service;

public abstract class Pause extends ActionCallback {

	public Pause(Service service) {
		super(new ActionInvocation("Pause", service).setInput("InstanceID", "0"));
	}

	@Override
	public void success(ActionInvocation invocation) {
	}
}
