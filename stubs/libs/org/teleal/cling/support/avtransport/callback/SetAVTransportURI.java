// Stand-in for the UPnP library's SetAVTransportURI callback: sends AVTransport's SetAVTransportURI action with the URI to play.
package org.teleal.cling.support.avtransport.callback;

import org.teleal.cling.controlpoint.ActionCallback;
import org.teleal.cling.model.action.ActionInvocation;
import org.teleal.cling.model.meta.Service;

public abstract class SetAVTransportURI extends ActionCallback {

	public SetAVTransportURI(Service service, String uri) {
		super(new ActionInvocation("SetAVTransportURI", service).setInput("InstanceID", "0").setInput("CurrentURI", uri)
				.setInput("CurrentURIMetaData", ""));
	}

	@Override
	public void success(ActionInvocation invocation) {
	}
}
