// Stand-in for the UPnP library's GetVolume callback: reads a renderer's master volume
// ("CurrentVolume" output).
package org.teleal.cling.support.renderingcontrol.callback;

import org.teleal.cling.controlpoint.ActionCallback;
import org.teleal.cling.model.action.ActionInvocation;
import org.teleal.cling.model.meta.Service;

public abstract class GetVolume extends ActionCallback {

	public GetVolume(Service service) {
		super(new ActionInvocation("GetVolume", service).setInput("InstanceID", "0").setInput("Channel", "Master"));
	}

	@Override
	public void success(ActionInvocation invocation) {
		// A non-numeric volume throws here, where the library calls failure instead.
		received(invocation, Integer.parseInt((String) invocation.getOutput("CurrentVolume")));
	}

	public abstract void received(ActionInvocation invocation, int currentVolume);
}
