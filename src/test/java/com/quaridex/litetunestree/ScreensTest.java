/*
 * Opens each activity and asserts, through has, that each id its code uses resolves to a view of
 * the expected class. A null or wrong-type view fails with the screen's simple name and the id's
 * resource name. Screens with a launcher entry are started through Host from that entry; the rest
 * are built directly with Robolectric. The Tabs shadows in the Config are active for every screen
 * here, including the tab host that MainActivity builds.
 */
package com.quaridex.litetunestree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.preference.PreferenceActivity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.VerticalSeekBar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import standin.Host;
import standin.Tabs;

/**
 * Every screen opens on its layout and finds the views its code looks up, with the expected
 * types (a missing resource or id fails here). A screen with a launcher entry opens through it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = { Tabs.RealTabActivity.class, Tabs.RealTabHost.class, Tabs.RealTabSpec.class,
		Tabs.TabActivities.class })
public class ScreensTest {

	@Before
	public void host() {
		// Set before every screen is built, so each opens with the box address already in place.
		Host.pointAt(Host.boxIp());
		Host.bindUpnp();
	}

	private static Activity open(Class<? extends Activity> screen) {
		// setup runs create, start and resume, so views looked up in any of those callbacks exist
		// before has checks them.
		return Robolectric.buildActivity(screen).setup().get();
	}

	private static Activity launch(String screen) throws ClassNotFoundException {
		// Opens the screen from the launcher entry Host finds for this name, instead of building
		// the class directly.
		return Host.open(Host.launcherEntry(screen));
	}

	private static void has(Activity activity, Class<?> type, int... ids) {
		for (int id : ids) {
			View view = activity.findViewById(id);
			// isInstance is false for null, so a missing id fails as well as a view of the wrong
			// type.
			assertTrue(activity.getClass().getSimpleName() + " lacks " + activity.getResources().getResourceEntryName(id),
					type.isInstance(view));
		}
	}

	@Test
	public void everyScreenOpensWithTheViewsItUses() throws Exception {
		has(launch("WelcomeStarActivity"), LinearLayout.class, R.id.background);

		Activity function = open(FunctionActivity.class);
		has(function, Button.class, R.id.Button02, R.id.Button03, R.id.Button04, R.id.Button05);
		has(function, TextView.class, R.id.textView1);

		has(open(SetTimeActivity.class), Button.class, R.id.Setbutton1, R.id.Setbutton2, R.id.Setbutton3,
				R.id.Setbutton4, R.id.Setbutton5);

		Activity gpio = open(GpioActivity.class);
		has(gpio, RadioGroup.class, R.id.radioGroup1, R.id.radioGroup2, R.id.radioGroup3);
		has(gpio, RadioButton.class, R.id.radio1, R.id.radio2, R.id.radio3, R.id.radio4, R.id.radio5, R.id.radio6);
		has(gpio, Button.class, R.id.functionButton, R.id.backButton);

		has(launch("SocketActivity"), ImageView.class, R.id.on_im1, R.id.on_im2, R.id.on_im3, R.id.on_im4,
				R.id.on_im5, R.id.on_im6, R.id.off_im1, R.id.off_im2, R.id.off_im3, R.id.off_im4, R.id.off_im5,
				R.id.off_im6);

		PreferenceActivity settings = (PreferenceActivity) open(SettingsActivity.class);
		// A PreferenceActivity shows its preferences in the list with the platform id
		// android.R.id.list.
		has(settings, ListView.class, android.R.id.list);
		for (String key : new String[] { "sample_options", "fixed_sample", "wifi_enable", "target_ip", "tcp_port", "udp_port" }) {
			// findPreference returns null for a key the settings screen lacks, which fails here
			// with the key as message.
			assertTrue(key, settings.findPreference(key) != null);
		}

		Activity player = open(PlayerActivity.class);
		has(player, TextView.class, R.id.textView1);
		has(player, ListView.class, R.id.listView1);
		has(player, SeekBar.class, R.id.seekBar1);
		has(player, Button.class, R.id.button1, R.id.button2, R.id.button3, R.id.button4, R.id.button5);
		has(player, ProgressBar.class, R.id.progressBar1);

		Activity dlna = open(CDLNAView.class);
		has(dlna, ListView.class, R.id.mediaList);
		has(dlna, TextView.class, R.id.textView_Time, R.id.textView_TotalTime);
		has(dlna, SeekBar.class, R.id.seekBar1);
		// The volume bar must be the custom VerticalSeekBar, not just any SeekBar.
		has(dlna, VerticalSeekBar.class, R.id.volBar);
		has(dlna, Button.class, R.id.buttonPrev, R.id.buttonPlay, R.id.buttonNext, R.id.buttonStop, R.id.buttPlaySwitchMode);

		MainActivity main = (MainActivity) launch("MainActivity");
		// MainActivity must build exactly three tabs.
		assertEquals(3, main.getTabWidget().getTabCount());

		// These two screens are only opened; the test passes for them if building does not throw.
		open(LogonActivity.class);
		launch("AudioTrackActivity");
	}
}
