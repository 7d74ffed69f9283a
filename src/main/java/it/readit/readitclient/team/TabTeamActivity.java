/*
 * Tab host for the team section: on creation it starts TeamActivity as its only child under the id
 * "TeamActivity".
 */
package it.readit.readitclient.team;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;

import it.readit.readitclient.TabActivityGroup;

public class TabTeamActivity extends TabActivityGroup {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.startChildActivity("TeamActivity", new Intent(this, TeamActivity.class));
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returning false keeps any options menu from being shown while this tab is active.
		return false;
	}
	
}
