// Stand-in for the UPnP library's Android service: its binder implements the project's
// AndroidUpnpService over one in-process UpnpService (registry and control point) per instance.
package org.teleal.cling.android;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.quaridex.litetunestree.AndroidUpnpService;

import org.teleal.cling.UpnpService;
import org.teleal.cling.UpnpServiceConfiguration;
import org.teleal.cling.controlpoint.ControlPoint;
import org.teleal.cling.registry.Registry;

public class AndroidUpnpServiceImpl extends Service {

	private final UpnpService upnpService = new UpnpService();
	private final Binder binder = new Binder();

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	public class Binder extends android.os.Binder implements AndroidUpnpService {

		public UpnpService get() {
			return upnpService;
		}

		public UpnpServiceConfiguration getConfiguration() {
			return upnpService.getConfiguration();
		}

		public Registry getRegistry() {
			return upnpService.getRegistry();
		}

		public ControlPoint getControlPoint() {
			return upnpService.getControlPoint();
		}
	}
}
