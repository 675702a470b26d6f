// Stand-in for the UPnP library's Play callback: sends AVTransport's Play action.
package org.teleal.cling.support.avtransport.callback;

import org.teleal.cling.controlpoint.ActionCallback;
import org.teleal.cling.model.action.ActionInvocation;
import org.teleal.cling.model.meta.Service;

public abstract class Play extends ActionCallback {

	public Play(Service service) {
		super(new ActionInvocation("Play", service).setInput("InstanceID", "0").setInput("Speed", "1"));
	}

	@Override
	public void success(ActionInvocation invocation) {
	}
}
