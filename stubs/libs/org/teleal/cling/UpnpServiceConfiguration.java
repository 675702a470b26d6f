// Stand-in for the UPnP library's UpnpServiceConfiguration: holds the worker that carries out
// the control point's actions (one daemon thread, so actions run in the order they were sent).
package org.teleal.cling;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class UpnpServiceConfiguration {

	private final ExecutorService executor = Executors.newSingleThreadExecutor(r -> {
		Thread t = new Thread(r, "upnp-worker");
		t.setDaemon(true);
		return t;
	});

	public ExecutorService getExecutor() {
		return executor;
	}
}
