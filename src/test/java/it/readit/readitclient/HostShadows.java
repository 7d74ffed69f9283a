/*
 * Lets the app's tab classes run their own code under Robolectric. The four empty shadows only
 * take the place of the recording ones. LocalActivityManagerShadow keeps a map from id to
 * ActivityController, with current and paused tracking the single screen in front.
 * TabActivityGroup therefore sees the same ids, windows and activities through startActivity,
 * destroyActivity, getActivity and getCurrentActivity that it would on a device.
 */
package it.readit.readitclient;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.LocalActivityManager;
import android.app.TabActivity;
import android.content.Intent;
import android.view.Window;
import android.widget.TabHost;

import java.util.HashMap;
import java.util.Map;

import org.robolectric.Robolectric;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowViewGroup;
import org.robolectric.util.ReflectionHelpers;

/**
 * Host support for Robolectric, registered in robolectric.properties. Robolectric's own fakes of
 * the tab classes record calls and start nothing: these empty shadows let the real code run. Its
 * LocalActivityManager cannot launch a child on SDK 35: this one builds the child as a device
 * would, with the group as its parent, and pauses and resumes the screen in front with its group.
 */
public class HostShadows {

	@Implements(TabHost.class)
	public static class TabHostShadow extends ShadowViewGroup {
	}

	@Implements(TabHost.TabSpec.class)
	public static class TabSpecShadow {
	}

	@Implements(TabActivity.class)
	public static class TabActivityShadow extends ShadowActivity {
	}

	@Implements(ActivityGroup.class)
	public static class ActivityGroupShadow extends ShadowActivity {
	}

	@Implements(LocalActivityManager.class)
	public static class LocalActivityManagerShadow {
		@RealObject
		private LocalActivityManager manager;
		/**
		 * One controller per id; an id stays in the map only while its activity lives.
		 */
		private final Map<String, ActivityController<? extends Activity>> children = new HashMap<>();
		/** The screen in front, and whether it is paused: its tab, or the app, has been left. */
		private ActivityController<? extends Activity> current;
		private boolean paused;

		@Implementation
		protected Window startActivity(String id, Intent intent) {
			ActivityController<? extends Activity> child = children.get(id);
			// An existing child is reused only when filterEquals matches and the intent doesn't
			// ask for CLEAR_TOP; otherwise it is destroyed and built again.
			// TabActivityGroup.showLast relies on this reuse when it passes the child's own
			// intent.
			boolean reuse = child != null && child.get().getIntent().filterEquals(intent)
					&& (intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) == 0;
			if (child != null && !reuse) {
				destroyActivity(id, true);
			}
			// Starting a different child pauses the one in front first; restarting the one in
			// front pauses nothing.
			if (current != child) {
				dispatchPause(false);
			}
			if (reuse) {
				// A reused child that wasn't in front was paused when it left the front, and the
				// dispatchPause above has set paused, so it is resumed here; the one in front is
				// resumed only after a group pause.
				if (paused) {
					child.resume();
				}
			} else {
				Class<? extends Activity> type;
				try {
					type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
				} catch (ClassNotFoundException e) {
					throw new IllegalArgumentException(e);
				}
				child = Robolectric.buildActivity(type, intent);
				// mParent is the group that owns this manager, so the child's getParent() returns
				// the TabActivityGroup the screens call.
				shadowOf(child.get()).setParent((Activity) ReflectionHelpers.getField(manager, "mParent"));
				children.put(id, child);
				child.create().start().postCreate(null).resume();
			}
			current = child;
			// The child now in front has just been resumed or created, so it is not paused.
			paused = false;
			return child.get().getWindow();
		}

		@Implementation
		protected Window destroyActivity(String id, boolean finish) {
			ActivityController<? extends Activity> child = children.remove(id);
			if (child == null) {
				return null;
			}
			if (child == current) {
				// The child in front is paused before stop and destroy, keeping the order pause,
				// stop, destroy.
				dispatchPause(finish);
				current = null;
			}
			child.stop().destroy();
			return child.get().getWindow();
		}

		/** The group is resumed: so is the screen in front, if it was paused. */
		@Implementation
		protected void dispatchResume() {
			if (current != null && paused) {
				current.resume();
				paused = false;
			}
		}

		/** The group is paused: so is the screen in front, once. */
		@Implementation
		protected void dispatchPause(boolean finishing) {
			if (current != null && !paused) {
				current.pause();
			}
			// Set even with no child in front, so a later dispatchResume or reuse knows the group
			// was left.
			paused = true;
		}

		@Implementation
		protected Activity getActivity(String id) {
			ActivityController<? extends Activity> child = children.get(id);
			return child == null ? null : child.get();
		}

		@Implementation
		protected Activity getCurrentActivity() {
			return current == null ? null : current.get();
		}
	}
}
