// Stand-in for the UPnP library's ActionException: the UPnP error code and description a service
// reports when it cannot carry out an action.
package org.teleal.cling.model.action;

public class ActionException extends Exception {

	private final int code;

	public ActionException(int code, String message) {
		super(message);
		this.code = code;
	}

	public int getCode() {
		return code;
	}
}
