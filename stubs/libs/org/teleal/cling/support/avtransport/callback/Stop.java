// Stand-in for the UPnP library's Stop callback: sends AVTransport's Stop action.
package org.teleal.cling.support.avtransport.callback;

import org.teleal.cling.controlpoint.ActionCallback;
import org.teleal.cling.model.action.ActionInvocation;
import org.teleal.cling.model.meta.Service;

public abstract class Stop extends ActionCallback {

	public Stop(Service service) {
		super(new ActionInvocation("Stop", service).setInput("InstanceID", "0"));
	}

	@Override
	public void success(ActionInvocation invocation) {
	}
}
