// Start runner (the README's start command). Does the host's part only: the MediaStore stand-in
// over a music folder (-Dmusic.dir, default stubs/host/music), the Wi-Fi address, the target_ip
// setting (BOX_IP, else this machine), binding AndroidUpnpServiceImpl and a renderer stand-in on
// the network. Then it launches the app's launcher activity, follows it to the next screen and
// prints what that screen shows. With -Dstart=<activity> it opens that launcher entry instead and
// prints what its screen shows.
package standin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.TabActivity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TabWidget;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.teleal.cling.transport.StandInNetwork;

import com.quaridex.litetunestree.AndroidUpnpService;
import com.quaridex.litetunestree.R;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = { Tabs.RealTabActivity.class, Tabs.RealTabHost.class, Tabs.RealTabSpec.class,
		Tabs.TabActivities.class })
public class StartRunner {

	@Test
	public void start() throws Exception {
		Host.pointAt(Host.boxIp());
		Host.setWifiAddress("127.0.0.1");
		MediaStoreStandIn.register(new File(System.getProperty("music.dir", "stubs/host/music")).getAbsoluteFile());
		AndroidUpnpService upnp = Host.bindUpnp();
		RendererStandIn renderer = new RendererStandIn("Living room renderer");
		StandInNetwork.join(renderer.getDevice());
		Host.warmUp();

		String start = System.getProperty("start");
		if (start != null) {
			Intent entry = Host.launcherEntry(start);
			Activity screen = Host.open(entry);
			PackageManager pm = Host.app().getPackageManager();
			System.out.println("== " + start + " (launcher entry \"" + pm.resolveActivity(entry, 0).loadLabel(pm) + "\")");
			if (screen instanceof TabActivity) {
				TabWidget tabs = ((TabActivity) screen).getTabWidget();
				List<CharSequence> labels = new ArrayList<>();
				for (int i = 0; i < tabs.getTabCount(); i++) {
					labels.add(((TextView) tabs.getChildTabViewAt(i).findViewById(android.R.id.title)).getText());
				}
				System.out.println("tabs: " + labels + ", shown: " + labels.get(((TabActivity) screen).getTabHost().getCurrentTab()));
			}
			print(screen.getWindow().getDecorView(), "");
			return;
		}

		Intent launch = Host.app().getPackageManager().getLaunchIntentForPackage(Host.app().getPackageName());
		Activity splash = Host.open(launch);
		System.out.println("== " + splash.getClass().getSimpleName() + " (launcher)");
		View background = splash.findViewById(R.id.background);
		Set<String> frames = new LinkedHashSet<>();
		ShadowActivity shadow = shadowOf(splash);
		Host.waitFor("the splash to open the next screen and finish", 10000, () -> {
			frames.add(splash.getResources().getResourceEntryName(shadowOf(background.getBackground()).getCreatedFromResId()));
			return shadow.peekNextStartedActivity() != null && splash.isFinishing();
		});
		System.out.println("background frames: " + frames + ", finished: " + splash.isFinishing());

		Activity home = Host.open(shadow.getNextStartedActivity());
		Host.waitFor("the renderer to be found", 10000, () -> upnp.getRegistry().getDevices().contains(renderer.getDevice()));
		long tick = System.currentTimeMillis() + 1200;
		Host.waitFor("a timer tick", 5000, () -> System.currentTimeMillis() > tick);
		System.out.println("== " + home.getClass().getSimpleName());
		print(home.getWindow().getDecorView(), "");
		System.out.println("UPnP devices: " + upnp.getRegistry().getDevices().stream()
				.map(d -> d.getDisplayString() + " (" + d.getType() + ")").collect(Collectors.joining(", ")));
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
			Drawable shown = view instanceof ImageView ? ((ImageView) view).getDrawable() : view.getBackground();
			int art = shown == null ? 0 : shadowOf(shown).getCreatedFromResId();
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
