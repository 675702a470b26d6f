// The host's part for MainActivity's tabs: Robolectric fakes TabActivity and TabHost (no tab
// widget, no tab content). These shadows let the framework's own classes run, and start each
// tab's activity the way Android's LocalActivityManager would: once, pausing the tab it leaves and
// resuming the tab it shows. Tests that open MainActivity use them through @Config(shadows = ...).
package standin;

import android.app.Activity;
import android.app.LocalActivityManager;
import android.app.TabActivity;
import android.content.Intent;
import android.view.Window;
import android.widget.TabHost;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivityGroup;
import org.robolectric.shadows.ShadowViewGroup;

import java.util.HashMap;
import java.util.Map;

public final class Tabs {

	private Tabs() {
	}

	@Implements(TabActivity.class)
	public static class RealTabActivity extends ShadowActivityGroup {
	}

	@Implements(TabHost.class)
	public static class RealTabHost extends ShadowViewGroup {
	}

	@Implements(TabHost.TabSpec.class)
	public static class RealTabSpec {
	}

	@Implements(LocalActivityManager.class)
	public static class TabActivities {
		private final Map<String, ActivityController<? extends Activity>> started = new HashMap<>();
		private ActivityController<? extends Activity> resumed;

		@Implementation
		protected Window startActivity(String id, Intent intent) throws ClassNotFoundException {
			ActivityController<? extends Activity> tab = started.get(id);
			if (tab != resumed && resumed != null) {
				resumed.pause();
			}
			if (tab == null) {
				tab = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
						.asSubclass(Activity.class), intent).create().start().resume();
				started.put(id, tab);
			} else if (tab != resumed) {
				tab.resume();
			}
			resumed = tab;
			return tab.get().getWindow();
		}
	}
}
