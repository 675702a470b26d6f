// Stand-in for the UPnP library's Browse callback: asks a ContentDirectory for an object (or its
// children); the in-process service returns its "Result" as a DIDLContent object.
package org.teleal.cling.support.contentdirectory.callback;

import org.teleal.cling.controlpoint.ActionCallback;
import org.teleal.cling.model.action.ActionInvocation;
import org.teleal.cling.model.meta.Service;
import org.teleal.cling.support.model.BrowseFlag;
import org.teleal.cling.support.model.DIDLContent;

public abstract class Browse extends ActionCallback {

	public Browse(Service service, String objectId, BrowseFlag flag) {
		super(new ActionInvocation("Browse", service).setInput("ObjectID", objectId)
				.setInput("BrowseFlag", flag.toString()));
	}

	@Override
	public void success(ActionInvocation invocation) {
		received(invocation, (DIDLContent) invocation.getOutput("Result"));
	}

	public abstract void received(ActionInvocation invocation, DIDLContent didl);
}
