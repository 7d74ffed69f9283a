/*
 * A tab group that opens the settings screen as its first child activity under the id
 * "ImpostazioniActivity". Returning false from onCreateOptionsMenu means no options menu is shown.
 */
package it.readit.readitclient.impostazioni;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;

import it.readit.readitclient.TabActivityGroup;

public class TabImpostazioniActivity extends TabActivityGroup {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		startChildActivity("ImpostazioniActivity", new Intent(this, ImpostazioniActivity.class));
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return false;
	}
}
