// Stand-in for the UPnP library's ActionCallback: an action invocation to carry out and what to
// do with its outcome.
package org.teleal.cling.controlpoint;

import org.teleal.cling.model.action.ActionInvocation;
import org.teleal.cling.model.message.UpnpResponse;

public abstract class ActionCallback {

	private final ActionInvocation invocation;

	protected ActionCallback(ActionInvocation invocation) {
		this.invocation = invocation;
	}

	public ActionInvocation getActionInvocation() {
		return invocation;
	}

	public abstract void success(ActionInvocation invocation);

	public abstract void failure(ActionInvocation invocation, UpnpResponse operation, String defaultMsg);
}
