// Stand-in for the UPnP library's GetPositionInfo callback: reads a renderer's track duration
// and elapsed time ("H:MM:SS" outputs TrackDuration and RelTime) into a PositionInfo.
package org.teleal.cling.support.avtransport.callback;

import org.teleal.cling.controlpoint.ActionCallback;
import org.teleal.cling.model.action.ActionInvocation;
import org.teleal.cling.model.meta.Service;
import org.teleal.cling.support.model.PositionInfo;

public abstract class GetPositionInfo extends ActionCallback {

	public GetPositionInfo(Service service) {
		super(new ActionInvocation("GetPositionInfo", service).setInput("InstanceID", "0"));
	}

	@Override
	public void success(ActionInvocation invocation) {
		received(invocation, new PositionInfo((String) invocation.getOutput("TrackDuration"),
				(String) invocation.getOutput("RelTime")));
	}

	public abstract void received(ActionInvocation invocation, PositionInfo positionInfo);
}
