// Stand-in for the UPnP library's UpnpResponse: the status code and message of a failed action.
package org.teleal.cling.model.message;

public class UpnpResponse {

	private final int statusCode;
	private final String statusMessage;

	public UpnpResponse(int statusCode, String statusMessage) {
		this.statusCode = statusCode;
		this.statusMessage = statusMessage;
	}
}
