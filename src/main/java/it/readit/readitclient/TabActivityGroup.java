/*
 * Keeps a back stack of screen ids for one tab. startChildActivity pushes an id once its screen
 * has come up, finishFromChild pops the top one, and showLast restarts the new top with its own
 * intent so its window becomes the content again. idList and the manager must stay in step: every
 * id in the list names a live child, and the last one is the screen shown.
 */
package it.readit.readitclient;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.LocalActivityManager;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;

import java.util.ArrayList;

/**
 * Root of a tab. It shows one screen of the tab at a time through its LocalActivityManager and
 * keeps the ids of the screens started, so that back returns to the previous one. The screens
 * reach it with getParent().
 */
public class TabActivityGroup extends ActivityGroup {

	/**
	 * Ids in start order; the last is the one in front. It is empty until the first
	 * startChildActivity.
	 */
	private ArrayList<String> idList;

	/**
	 * A screen that finishes while it is being started (in onCreate, for want of data). Android
	 * hands its finish() here before startChildActivity has recorded it.
	 */
	private Activity finishedWhileStarting;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		idList = new ArrayList<String>();
	}

	public void startChildActivity(String id, Intent intent) {
		LocalActivityManager manager = getLocalActivityManager();
		Window window = manager.startActivity(id, intent);
		Activity child = manager.getActivity(id);
		// A child that gave up in its own onCreate is either already marked finishing, or its
		// finish reached finishFromChild before its id was in idList and was kept in
		// finishedWhileStarting.
		if (child.isFinishing() || child == finishedWhileStarting) {
			// Nothing to show: the previous screen stays in front.
			finishedWhileStarting = null;
			manager.destroyActivity(id, true);
			showLast();
		} else {
			idList.add(id);
			setContentView(window.getDecorView());
		}
	}

	/**
	 * Starts a screen and leaves the one in front out of the way back.
	 */
	public void startChildForgettingThisActivity(String id, Intent intent) {
		if (!idList.isEmpty()) {
			closeLast();
		}
		startChildActivity(id, intent);
	}

	/**
	 * Closes every screen but the first one of the tab, and shows that.
	 */
	public void backtoFirstView() {
		while (idList.size() > 1) {
			closeLast();
		}
		showLast();
	}

	/**
	 * Android hands a screen's finish() and back key here: the previous screen of the tab comes
	 * back, and back on the first one leaves the app.
	 */
	@Override
	public void finishFromChild(Activity child) {
		LocalActivityManager manager = getLocalActivityManager();
		// The finish is matched against the top of idList, so a screen still starting, which is
		// not in the list yet, is told apart from the screen in front.
		if (idList.isEmpty() || manager.getActivity(idList.get(idList.size() - 1)) != child) {
			finishedWhileStarting = child;
		} else if (idList.size() == 1) {
			finish();
		} else {
			closeLast();
			showLast();
		}
	}

	/**
	 * Hands the result of a startActivityForResult made through getParent() to the screen in
	 * front.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Activity current = getLocalActivityManager().getCurrentActivity();
		if (current instanceof AbstractActivity) {
			((AbstractActivity) current).onActivityResult(requestCode, resultCode, data);
		}
	}

	private void closeLast() {
		// remove hands back the id it takes, so the pop and the destroy happen as one step;
		// callers check first that idList isn't empty.
		getLocalActivityManager().destroyActivity(idList.remove(idList.size() - 1), true);
	}

	private void showLast() {
		if (!idList.isEmpty()) {
			String id = idList.get(idList.size() - 1);
			LocalActivityManager manager = getLocalActivityManager();
			// The child's own intent makes the manager reuse the live activity rather than build a
			// new one, and gives back its window.
			Window window = manager.startActivity(id, manager.getActivity(id).getIntent());
			setContentView(window.getDecorView());
		}
	}
}
