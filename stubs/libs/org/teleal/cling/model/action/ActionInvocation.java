// Stand-in for the UPnP library's ActionInvocation: an action name, the service it targets and
// its named input and output arguments.
package org.teleal.cling.model.action;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.teleal.cling.model.meta.Service;

public class ActionInvocation {

	private final String actionName;
	private final Service service;
	private final Map<String, Object> input = new ConcurrentHashMap<>();
	private final Map<String, Object> output = new ConcurrentHashMap<>();

	public ActionInvocation(String actionName, Service service) {
		this.actionName = actionName;
		this.service = service;
	}

	public String getActionName() {
		return actionName;
	}

	public Service getService() {
		return service;
	}

	public ActionInvocation setInput(String name, Object value) {
		input.put(name, value);
		return this;
	}

	public Object getInput(String name) {
		return input.get(name);
	}

	public void setOutput(String name, Object value) {
		output.put(name, value);
	}

	public Object getOutput(String name) {
		return output.get(name);
	}
}
