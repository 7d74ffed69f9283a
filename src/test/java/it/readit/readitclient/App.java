/*
 * Drives the whole app in Robolectric for the tests. start points NetUtils at a fresh backend
 * replacement and builds HomeActivity, and open also waits out the splash screen. The instance
 * methods act as a person would, each ending by idling the main looper, so background work and the
 * screens it starts have run before the test looks. group and screen walk the two
 * LocalActivityManagers, the home's and the tab group's, to reach the screen in front.
 */
package it.readit.readitclient;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ListActivity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import it.readit.readitclient.utils.NetUtils;

import java.time.Duration;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.InlineExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import readit.backend.Backend;

/**
 * The app as a person opens it, with the backend replacement running: HomeActivity, its tabs and
 * the screen in front of each, and what the window shows.
 */
public class App {

	public final HomeActivity home;

	private App(HomeActivity home) {
		this.home = home;
	}

	/** HomeActivity as it starts, with its splash screen. */
	public static ActivityController<HomeActivity> start() throws Exception {
		NetUtils.BACKEND = Backend.start();
		// Background work runs at execute(); what it posts runs when the main looper idles.
		ShadowPausedAsyncTask.overrideExecutor(new InlineExecutorService());
		// setup takes the activity through create, start, postCreate, resume and visible.
		return Robolectric.buildActivity(HomeActivity.class).setup();
	}

	public static App open() throws Exception {
		App app = new App(start().get());
		// The splash screen goes after five seconds.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		return app;
	}

	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	public TabActivityGroup group() {
		// The home's current activity is the group of the selected tab; the cast fails if a tab's
		// content is not a TabActivityGroup.
		return (TabActivityGroup) home.getLocalActivityManager().getCurrentActivity();
	}

	/** The screen in front in the current tab. */
	public Activity screen() {
		return group().getLocalActivityManager().getCurrentActivity();
	}

	/** A finger on a tab's indicator, as TabMenu's touch listener and the TabHost see it. */
	public void tapTab(int index) {
		View indicator = home.getTabHost().getTabWidget().getChildTabViewAt(index);
		for (int action : new int[] { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP }) {
			long now = SystemClock.uptimeMillis();
			// Down and up land on the same point inside the indicator, so together they make a
			// tap.
			MotionEvent event = MotionEvent.obtain(now, now, action, 1, 1, 0);
			indicator.dispatchTouchEvent(event);
			event.recycle();
		}
		idle();
	}

	/** The back key, which Android hands from the screen in front to its tab's group. */
	public void back() {
		group().finishFromChild(screen());
		idle();
	}

	/** The list of the screen in front, which is a ListActivity. */
	public ListView list() {
		return ((ListActivity) screen()).getListView();
	}

	/** A tap on row `row` of that list. */
	public void pick(int row) {
		// A null view and id 0 are enough for the list's item click listener to get the position.
		list().performItemClick(null, row, 0);
		idle();
	}

	public void click(int id) {
		screen().findViewById(id).performClick();
		idle();
	}

	/** What the window shows, one view a line, indented by depth. */
	public String describe() {
		// Idles first, so whatever pending posts change is already in the text.
		idle();
		StringBuilder out = new StringBuilder();
		describe(home.getWindow().getDecorView(), "", out);
		return out.toString();
	}

	private static void describe(View view, String indent, StringBuilder out) {
		// A view that isn't shown is left out together with all its children.
		if (!view.isShown()) {
			return;
		}
		String line = null;
		if (view instanceof EditText) {
			EditText edit = (EditText) view;
			// An empty box shows its hint in brackets, so "[Inserisci un titolo]" means an empty
			// search box.
			line = "[" + (edit.getText().length() > 0 ? edit.getText() : edit.getHint()) + "]";
		} else if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			TextView text = (TextView) view;
			// Clickable text, such as a tab or a button, goes in angle brackets, as in "<Cerca>".
			line = text.isClickable() ? "<" + text.getText() + ">" : text.getText().toString();
		} else if (view instanceof ImageView && ((ImageView) view).getDrawable() != null) {
			line = "(" + (view.getContentDescription() == null ? "image" : view.getContentDescription()) + ")";
		} else if (view instanceof ProgressBar) {
			line = "(busy)";
		}
		if (line != null) {
			out.append(indent).append(line.replace("\n", " / ")).append('\n');
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				// Children of a view that printed a line are indented two more spaces; children of
				// a container with no line keep the indent, so layout wrappers add no depth.
				describe(group.getChildAt(i), line == null ? indent : indent + "  ", out);
			}
		}
	}
}
