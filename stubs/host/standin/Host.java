// The host's part that Android does for the app and Robolectric does not: settings that point the
// app at this machine, the Wi-Fi address, binding the UPnP service, opening a launcher entry, and
// running the main looper in real time. Used by the start runner and the tests.
package standin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.IBinder;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;

import com.quaridex.litetunestree.AndroidUpnpService;
import com.quaridex.litetunestree.LogonActivity;
import com.quaridex.litetunestree.R;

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

	/**
	 * Loads a first screen and the splash's layout: the host does both slowly the first time, and
	 * done before the splash opens, its frames are not all queued before they can be seen.
	 */
	public static void warmUp() {
		Robolectric.buildActivity(LogonActivity.class).setup();
		LayoutInflater.from(app()).inflate(R.layout.main, null);
	}

	/**
	 * The intent of the launcher entry for the activity of this simple name, found among the package
	 * manager's launcher activities as a phone's launcher finds it; throws when it has none.
	 */
	public static Intent launcherEntry(String activity) {
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app().getPackageName());
		for (ResolveInfo entry : app().getPackageManager().queryIntentActivities(main, 0)) {
			if (entry.activityInfo.name.endsWith("." + activity)) {
				return main.setClassName(entry.activityInfo.packageName, entry.activityInfo.name);
			}
		}
		throw new AssertionError(activity + " has no launcher entry");
	}

	/** Creates, starts and resumes the activity that the intent names. */
	public static Activity open(Intent intent) throws ClassNotFoundException {
		return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
				.asSubclass(Activity.class), intent).setup().get();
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
