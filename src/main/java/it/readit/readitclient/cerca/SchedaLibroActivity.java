/*
 * Shows the details of the volume that AppState holds as current and offers four actions on it:
 * search libraries, buy, share and toggle favourite. onCreate closes the screen when there is no
 * current volume; otherwise it fills in title, authors and cover, sets the favourite icon and
 * wires each button to its handler. Every handler reads the current volume from AppState again
 * rather than keeping it in a field. The library search runs in an AsyncTask that sends author and
 * title to the edition search service. It stores the results and pagination link on the current
 * volume, then opens EdizioniActivity inside the parent TabActivityGroup.
 */
package it.readit.readitclient.cerca;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import it.readit.readitclient.AbstractActivity;
import it.readit.readitclient.AppState;
import it.readit.readitclient.HomeActivity;
import it.readit.readitclient.R;
import it.readit.readitclient.TabActivityGroup;
import it.readit.readitclient.domain.OpacEdition;
import it.readit.readitclient.domain.Volume;
import it.readit.readitclient.utils.DownloadImageTask;
import it.readit.readitclient.utils.LayoutUtils;
import it.readit.readitclient.utils.NetUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SchedaLibroActivity extends AbstractActivity {

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_scheda_libro);
		Volume volume = AppState.getInstance().getCurrentVolume();
		// Every setup step below reads the current volume, so with none set the activity just
		// finishes and none of them run.
		if (volume == null) {
			this.finish();
		} else {
			loadBookDetails();
			setFavoriteImage(volume);
			attachLibrarySearchListener();
			attachAddToFavoriteListener();
			attachLibraryBuyListener();
			attachShareListener();
		}
	}

	/* (non-Javadoc)
	 * @see android.app.Activity#onResume()
	 */
	@Override
	protected void onResume() {
		super.onResume();
		// Set again on every resume so the shared help text in HomeActivity matches this screen
		// whenever it comes back to the front.
		HomeActivity.setHelpMessage("Cerca il libro in bilioteca, compralo on-line o chiedilo in prestito ai tuoi amici. Torna indietro con il bottone back del telefono.");
	}

	private void attachLibraryBuyListener() {
		Button compralo = (Button) this.findViewById(R.id.compralo);
		compralo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				onClicklibraryBuy(v);
			}
		});
	}

	private void attachShareListener() {
		Button chiedilo = (Button) this.findViewById(R.id.condividilo);
		chiedilo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				onClickShare(v);
			}
		});
	}

	private void onClickShare(final View v) {
		Volume volume = AppState.getInstance().getCurrentVolume();
		Intent share = new Intent(android.content.Intent.ACTION_SEND);
		// The started share chooser or app is not kept in the back stack once the user leaves it.
		share.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
		share.setType("text/plain");
		share.putExtra(Intent.EXTRA_TEXT, "Sto cercando il libro '" + volume.getTitle() + "' in prestito. Chi mi aiuta? #readitapp");
		// The two-argument startActivity comes from the base class and is given the string
		// resource for when no app can take the intent.
		this.startActivity(share, R.string.share_intent_not_available);
	}

	private void onClicklibraryBuy(final View v) {
		Volume volume = AppState.getInstance().getCurrentVolume();
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
		try {
			String playURL;
			// A volume for sale opens its Play Store details page by id. Otherwise a book search
			// runs on the URL-encoded title, e.g. "Il nome della rosa" becomes
			// q=Il+nome+della+rosa.
			if (volume.isForSale())
				playURL = "http://play.google.com/store/books/details?id=" + volume.getId();
			else {
				String title = URLEncoder.encode(volume.getTitle(), "UTF-8");
				playURL = "http://play.google.com/store/search?c=books&q=" + title;
			}
			intent.setData(Uri.parse(playURL));
			// Restricting the intent to the Play Store package means a browser is never chosen
			// instead.
			intent.setPackage("com.android.vending");
			this.startActivity(intent, R.string.play_intent_not_available);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

	}

	private void attachLibrarySearchListener() {
		Button cercalo = (Button) this.findViewById(R.id.cercalo);
		cercalo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				onClicklibrarySearch(v);
			}
		});
	}

	private void attachAddToFavoriteListener() {
		final ImageView aggiungilo = (ImageView) this.findViewById(R.id.aggiungilo);
		aggiungilo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				onClickAddToFavorite(v);
			}
		});
		View parent = findViewById(R.id.top_scheda_libro);
		LayoutUtils.increaseFavoriteClickableArea(parent, aggiungilo, this);
	}

	private void onClickAddToFavorite(final View v) {
		Volume volume = AppState.getInstance().getCurrentVolume();
		AppState state = AppState.getInstance();
		// Toggles membership: a volume already in favourites is removed, any other is added, then
		// the icon is redrawn to match the new state.
		if (!state.isVolumeInFavorite(volume)) {
			state.addVolumeToFavorite(volume);
		} else {
			state.removeVolumeFromFavorite(volume);
		}
		setFavoriteImage(volume);
	}

	private void setFavoriteImage(final Volume volume) {
		AppState state = AppState.getInstance();
		ImageView aggiungilo = (ImageView) this.findViewById(R.id.aggiungilo);
		if (state.isVolumeInFavorite(volume)) {
			aggiungilo.setImageDrawable(getResources().getDrawable(R.drawable.icon_preferiti_img_selector));
		} else {
			aggiungilo.setImageDrawable(getResources().getDrawable(R.drawable.icon_preferiti_img_selector_not_in_pref));
		}
	}

	private void onClicklibrarySearch(final View v) {
		Volume volume = AppState.getInstance().getCurrentVolume();

		AsyncLibrarySearch searchTask = new AsyncLibrarySearch();
		// Only the first author is sent. A volume without authors sends an empty author, so the
		// search relies on the title alone. The argument order (author, title) must match
		// passing[0] and passing[1].
		if (volume.hasAuthors()) {
			searchTask.execute(volume.getAuthors().get(0), volume.getTitle());
		} else {
			searchTask.execute("", volume.getTitle());
		}
	}

	private void loadBookDetails() {

		Volume volume = AppState.getInstance().getCurrentVolume();
		TextView titolo = (TextView) this.findViewById(R.id.titolo);
		TextView autore = (TextView) this.findViewById(R.id.autore);

		String title;

		// Long titles are cut to their first 69 characters plus "...", so a 100-character title
		// shows as 72 characters. A title of exactly 70 is shown whole.
		if (volume.getTitle().length() > 70) {
			title = volume.getTitle().substring(0, 69) + "...";
		} else {
			title = volume.getTitle();
		}

		titolo.setText(title);
		autore.setText(volume.prettyPrintAuthors());

		String thumbnail = volume.getThumbnail();
		// The cover is only handled when a thumbnail exists. A bitmap already kept on the volume
		// is shown at once; otherwise DownloadImageTask is started with the target view and the
		// volume.
		if (thumbnail != null) {
			if (volume.getCover() == null) {
				new DownloadImageTask((ImageView) this.findViewById(R.id.schedaLibro), volume).execute();
			} else {
				ImageView cover = (ImageView) this.findViewById(R.id.schedaLibro);
				cover.setImageBitmap(volume.getCover());
				cover.setVisibility(View.VISIBLE);
			}
		}
	}

	public void onClickHelp(final View view) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		// Not cancelable, so only the Ok button closes the dialog.
		builder.setMessage("Scheda Libro").setCancelable(false)
		.setPositiveButton("Ok",
				null);
		AlertDialog alert = builder.create();
		alert.show();
	}

	private class AsyncLibrarySearch extends AsyncTask<String, Void, List<OpacEdition>> {
		/**
		 * Written in doInBackground and read in onPostExecute, which AsyncTask runs after the
		 * background work has finished.
		 */
		private String paginationLink;

		@Override
		protected void onPreExecute() {
			HomeActivity.showBusyIndicator();
		}

		@Override
		protected List<OpacEdition> doInBackground(final String... passing) {

			// Each query parameter maps to a one-element list holding the author or title string.
			HashMap<String, List<String>> params_uri = new HashMap<String, List<String>>();
			List<String> authors = new ArrayList<String>();
			List<String> title = new ArrayList<String>();
			authors.add(passing[0]);
			title.add(passing[1]);
			params_uri.put("author", authors);
			params_uri.put("title", title);
			Log.d("READIT", "SEARCHING FOR AUTHOR: " + passing[0]);
			Log.d("READIT", "SEARCHING FOR TITLE: " + passing[1]);

			List<OpacEdition> list;
			try {
				String JSON = NetUtils.submitHTTPRequest(NetUtils.getBookSearchEditionUrl(false), params_uri);
				list = OpacEdition.FactoryList(JSON);
				paginationLink = OpacEdition.getPaginationLink(JSON);
			} catch (Exception e) {
				// A Toast must be shown on the UI thread, so it is posted through the parent
				// activity. A null list then tells onPostExecute that the request failed.
				SchedaLibroActivity.this.getParent().runOnUiThread(new Runnable() {

					@Override
					public void run() {
						Toast.makeText(SchedaLibroActivity.this, "Problemi di rete, riprovare in un secondo momento.",
								Toast.LENGTH_LONG).show();
					}
				});
				list = null;
			}

			return list;
		}

		@Override
		protected void onPostExecute(final List<OpacEdition> result) {
			// The busy indicator shown in onPreExecute is hidden on every outcome, including
			// failure.
			HomeActivity.hideBusyIndicator();
			if (result != null) {
				// The current volume may have been cleared while the request ran; results are
				// stored on it only if one is still set.
				if (AppState.getInstance().getCurrentVolume() != null) {
					AppState.getInstance().getCurrentVolume().setEditions(result);
					AppState.getInstance().getCurrentVolume().setEditionPaginationLink(paginationLink);
				}

				// An empty result only shows a message. Otherwise the editions screen is pushed as
				// a child of the parent tab group, after the editions were stored on the current
				// volume above.
				if (result.size() == 0) {
					Toast.makeText(SchedaLibroActivity.this, "Libro non presente in nessuna biblioteca!", Toast.LENGTH_LONG)
					.show();
				} else {
					Log.d("READIT", "LOADING EDIZIONI ACTIVITY");
					Intent intent = new Intent(SchedaLibroActivity.this, EdizioniActivity.class);
					((TabActivityGroup) SchedaLibroActivity.this.getParent()).startChildActivity("Edizioni", intent);
				}
			}
		}
	}

	@Override
	public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
	}

}
