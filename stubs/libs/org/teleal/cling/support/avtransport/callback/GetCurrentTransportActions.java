// Stand-in for the UPnP library's GetCurrentTransportActions callback: turns a renderer's
// comma-separated "Actions" output into TransportActions.
package org.teleal.cling.support.avtransport.callback;

import java.util.ArrayList;
import java.util.List;

import org.teleal.cling.controlpoint.ActionCallback;
import org.teleal.cling.model.action.ActionInvocation;
import org.teleal.cling.model.meta.Service;
import org.teleal.cling.support.model.TransportAction;

public abstract class GetCurrentTransportActions extends ActionCallback {

	public GetCurrentTransportActions(Service service) {
		super(new ActionInvocation("GetCurrentTransportActions", service).setInput("InstanceID", "0"));
	}

	@Override
	public void success(ActionInvocation invocation) {
		List<TransportAction> actions = new ArrayList<>();
		for (String a : ((String) invocation.getOutput("Actions")).split(","))
			if (!a.trim().isEmpty()) actions.add(TransportAction.valueOf(a.trim()));
		received(invocation, actions.toArray(new TransportAction[0]));
	}

	public abstract void received(ActionInvocation invocation, TransportAction[] actions);
}
