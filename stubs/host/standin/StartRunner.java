// Start runner (the README's start command). Does the host's part only: the MediaStore stand-in
// over a music folder (-Dmusic.dir, default stubs/host/music), the Wi-Fi address, the target_ip
// setting (BOX_IP, else this machine), binding AndroidUpnpServiceImpl and a renderer stand-in on
// the network. Then it launches the app's launcher activity, follows it to the next screen and
// prints what that screen shows.
package standin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.teleal.cling.transport.StandInNetwork;

import com.quaridex.litetunestree.AndroidUpnpService;
import com.quaridex.litetunestree.R;

import java.io.File;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class StartRunner {

	@Test
	public void start() throws Exception {
		Host.pointAt(Host.boxIp());
		Host.setWifiAddress("127.0.0.1");
		MediaStoreStandIn.register(new File(System.getProperty("music.dir", "stubs/host/music")).getAbsoluteFile());
		AndroidUpnpService upnp = Host.bindUpnp();
		RendererStandIn renderer = new RendererStandIn("Living room renderer");
		StandInNetwork.join(renderer.getDevice());

		Intent launch = Host.app().getPackageManager().getLaunchIntentForPackage(Host.app().getPackageName());
		Activity splash = open(launch);
		System.out.println("== " + splash.getClass().getSimpleName() + " (launcher)");
		View background = splash.findViewById(R.id.background);
		Set<String> frames = new LinkedHashSet<>();
		ShadowActivity shadow = shadowOf(splash);
		Host.waitFor("the splash to open the next screen", 10000, () -> {
			frames.add(splash.getResources().getResourceEntryName(shadowOf(background.getBackground()).getCreatedFromResId()));
			return shadow.peekNextStartedActivity() != null;
		});
		System.out.println("background frames: " + frames + ", finished: " + splash.isFinishing());

		Activity home = open(shadow.getNextStartedActivity());
		Host.waitFor("the renderer to be found", 10000, () -> upnp.getRegistry().getDevices().contains(renderer.getDevice()));
		long tick = System.currentTimeMillis() + 1200;
		Host.waitFor("a timer tick", 5000, () -> System.currentTimeMillis() > tick);
		System.out.println("== " + home.getClass().getSimpleName());
		print(home.getWindow().getDecorView(), "");
		System.out.println("UPnP devices: " + upnp.getRegistry().getDevices().stream()
				.map(d -> d.getDisplayString() + " (" + d.getType() + ")").collect(Collectors.joining(", ")));
	}

	private static Activity open(Intent intent) throws ClassNotFoundException {
		return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
				.asSubclass(Activity.class), intent).setup().get();
	}

	private static void print(View view, String indent) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view.getId() > 0 && (view.getId() >>> 24) == 0x7f) {
			StringBuilder line = new StringBuilder(indent).append(view.getClass().getSimpleName()).append(' ')
					.append(view.getResources().getResourceEntryName(view.getId()));
			if (view instanceof TextView) {
				line.append(" \"").append(((TextView) view).getText()).append('"');
			}
			int art = view.getBackground() == null ? 0 : shadowOf(view.getBackground()).getCreatedFromResId();
			if (art > 0) {
				line.append(" [").append(view.getResources().getResourceEntryName(art)).append(']');
			}
			System.out.println(line);
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i), indent);
			}
		}
	}
}
