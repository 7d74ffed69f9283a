/*
 * Tab host for the search section: on creation it registers itself with TabMenu for tab clicks and
 * starts CercaActivity as its first child. Any click on its tab, focused or not, returns to that
 * first view.
 */
package it.readit.readitclient.cerca;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import it.readit.readitclient.TabActivityGroup;
import it.readit.readitclient.TabMenu;

public class TabCercaActivity extends TabActivityGroup implements TabMenu.OnClickTabListener{
	 
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        Log.d("READIT", "ONCREATE: " + this.getClass().getName());
        TabMenu.addOnClickTabListener(getClass(), this);
        startChildActivity("CercaActivity", new Intent(this, CercaActivity.class));
	}

	@Override
	public void notifyClickWithoutFocus() {
		backtoFirstView();
	} 
	
	@Override
	public void notifyClickWithFocus() {
		backtoFirstView();
	}
}
