// Stand-in for the UPnP library's Seek callback: sends AVTransport's Seek action to a target in the given unit.
package org.teleal.cling.support.avtransport.callback;

import org.teleal.cling.controlpoint.ActionCallback;
import org.teleal.cling.model.action.ActionInvocation;
import org.teleal.cling.model.meta.Service;
import org.teleal.cling.support.model.SeekMode;

public abstract class Seek extends ActionCallback {

	public Seek(Service service, SeekMode mode, String target) {
		super(new ActionInvocation("Seek", service).setInput("InstanceID", "0").setInput("Unit", mode.name())
				.setInput("Target", target));
	}

	@Override
	public void success(ActionInvocation invocation) {
	}
}
