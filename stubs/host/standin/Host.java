// The host's part that Android does for the app and Robolectric does not: settings that point the
// app at this machine, the Wi-Fi address, binding the UPnP service, and running the main looper
// in real time. Used by the start runner and the tests.
package standin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.IBinder;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.quaridex.litetunestree.AndroidUpnpService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWifiInfo;
import org.teleal.cling.android.AndroidUpnpServiceImpl;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.function.BooleanSupplier;

public final class Host {

	private Host() {
	}

	public static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	/** The box stand-in's address from with-box.sh, else this machine. */
	public static String boxIp() {
		String ip = System.getenv("BOX_IP");
		return ip != null ? ip : "127.0.0.1";
	}

	/** Stores the target_ip setting, as the settings screen would. */
	public static void pointAt(String ip) {
		PreferenceManager.getDefaultSharedPreferences(app()).edit().putString("target_ip", ip).commit();
	}

	/** Gives the phone's Wi-Fi connection this address. */
	public static void setWifiAddress(String ip) throws UnknownHostException {
		WifiInfo info = ShadowWifiInfo.newInstance();
		shadowOf(info).setInetAddress(InetAddress.getByName(ip));
		shadowOf((WifiManager) app().getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
	}

	/** Starts AndroidUpnpServiceImpl and hands its binder to every bindService for it. */
	public static AndroidUpnpService bindUpnp() {
		IBinder binder = Robolectric.setupService(AndroidUpnpServiceImpl.class).onBind(null);
		shadowOf(app()).setComponentNameAndServiceForBindService(
				new ComponentName(app(), AndroidUpnpServiceImpl.class), binder);
		return (AndroidUpnpService) binder;
	}

	/** Runs the main looper until the condition holds; throws after timeoutMs. */
	public static void waitFor(String what, long timeoutMs, BooleanSupplier condition) {
		long end = System.currentTimeMillis() + timeoutMs;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting for " + what);
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}
}
