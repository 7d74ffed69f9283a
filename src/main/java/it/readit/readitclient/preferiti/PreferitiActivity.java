/*
 * Lists the favorite volumes from AppState, and each row can open the book's detail screen or
 * delete the book. Show stores the volume as AppState's current volume and starts
 * SchedaLibroActivity as a child of the tab group. Delete asks for confirmation, removes the
 * volume from AppState and rebuilds the list. The list is rebuilt with a new FavoriteAdapter on
 * every resume; when there are no favorites the list is hidden and the title shows the empty
 * message. The listeners are created in onCreate, which runs before the onResume that needs them.
 */
package it.readit.readitclient.preferiti;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import it.readit.readitclient.AbstractActivity;
import it.readit.readitclient.AppState;
import it.readit.readitclient.HomeActivity;
import it.readit.readitclient.R;
import it.readit.readitclient.TabActivityGroup;
import it.readit.readitclient.cerca.SchedaLibroActivity;
import it.readit.readitclient.domain.Volume;

import java.util.List;

/**
 * Favorites screen. It runs inside a TabActivityGroup, which getParent() gives for dialogs and
 * navigation.
 */
public class PreferitiActivity extends AbstractActivity {

	private ListView favoritesList;
	private TextView favoritesTitle;
	private OnVolumeListener deleteListener;
	private OnVolumeListener showListener;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_preferiti);

		favoritesList = (ListView) findViewById(R.id.favorites);
		favoritesTitle = (TextView) findViewById(R.id.title);

		showListener = new OnVolumeListener() {
			@Override
			public void onClick(Volume volume) {
				// The volume is stored in AppState before the child activity starts; the intent
				// carries no extra.
				AppState.getInstance().setCurrentVolume(volume);
				loadSchedaLibro();
			}
		};

		deleteListener = new OnVolumeListener() {
			@Override
			public void onClick(final Volume volume) {

				AlertDialog.Builder builder = new AlertDialog.Builder(getParent());
				builder.setTitle("Elimina").setMessage("Vuoi eliminare questo libro dai preferiti?").setCancelable(false)
						.setNegativeButton("Annulla", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								//Cancel!
							}
						}).setPositiveButton("Sì", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								AppState.getInstance().removeVolumeFromFavorite(volume);
								// Rebuilding right away removes the deleted row, and deleting the
								// last favorite switches the screen to the empty title.
								updateFavoriteList();
							}
						});
				AlertDialog alert = builder.create();
				alert.show();
			}
		};

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		//Nothing to do
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Rebuilding on every resume picks up favorite changes made elsewhere, such as on the
		// detail screen.
		updateFavoriteList();
		HomeActivity.setHelpMessage("Puoi accedere ai dettagli di ognuno dei tuoi libri salvati tra i Preferiti o eliminarlo dalla lista.");
	}

	private void updateFavoriteList() {
		List<Volume> favorites = AppState.getInstance().getVolumeInFavorite();
		if (favorites.isEmpty()) {
			favoritesTitle.setText(R.string.favorite_empty);
			favoritesList.setVisibility(View.GONE);
		} else {
			favoritesTitle.setText(R.string.favorite_title);
			favoritesList.setVisibility(View.VISIBLE);
			// A new adapter is created each time instead of notifying an existing one.
			favoritesList.setAdapter(new FavoriteAdapter(getBaseContext(), R.id.favorites, favorites, deleteListener, showListener));
		}
	}

	private void loadSchedaLibro() {
		Log.d("READIT", "LOADING SCHEDA LIBRO ACTIVITY");
		// The group opens the detail screen as a child under the id "SchedaLibro".
		final Intent intent = new Intent(PreferitiActivity.this, SchedaLibroActivity.class);
		((TabActivityGroup) getParent()).startChildActivity("SchedaLibro", intent);
	}
}
