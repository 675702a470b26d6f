// Stand-in for the UPnP library's SetVolume callback: sets a renderer's master volume
// ("DesiredVolume" input).
package org.teleal.cling.support.renderingcontrol.callback;

import org.teleal.cling.controlpoint.ActionCallback;
import org.teleal.cling.model.action.ActionInvocation;
import org.teleal.cling.model.meta.Service;

public abstract class SetVolume extends ActionCallback {

	public SetVolume(Service service, long newVolume) {
		super(new ActionInvocation("SetVolume", service).setInput("InstanceID", "0").setInput("Channel", "Master")
				.setInput("DesiredVolume", String.valueOf(newVolume)));
	}

	@Override
	public void success(ActionInvocation invocation) {
	}
}
