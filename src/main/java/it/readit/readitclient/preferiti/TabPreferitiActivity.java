/*
 * A tab group that opens the favorites list as its first child activity. It registers itself with
 * TabMenu under its own class. Both tab-click callbacks go back to the first view, so tapping the
 * favorites tab returns from the detail screen to the list.
 */
package it.readit.readitclient.preferiti;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;

import it.readit.readitclient.TabActivityGroup;
import it.readit.readitclient.TabMenu;

public class TabPreferitiActivity extends TabActivityGroup implements TabMenu.OnClickTabListener {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d("READIT", "ONCREATE: " + getClass().getName());
		// The listener is registered under this class, which decides which tab's clicks reach the
		// notify methods below.
		TabMenu.addOnClickTabListener(getClass(), this);
		startChildActivity("PreferitiActivity", new Intent(this, PreferitiActivity.class));
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return false;
	}

	@Override
	public void notifyClickWithoutFocus() {
		// The result is the same whether or not the tab already has focus.
		backtoFirstView();
	}

	@Override
	public void notifyClickWithFocus() {
		backtoFirstView();
	}

}
