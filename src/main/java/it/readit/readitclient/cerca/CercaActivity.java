/*
 * Book search screen inside a tab group: the user picks title, author or ISBN with radio buttons,
 * then types or scans a query, and the result opens as a child activity of the parent
 * TabActivityGroup. The search button, the keyboard action and a barcode scan all end in
 * search(String). That method ignores the request while isLoading is set, saves the query and its
 * radio button id in AppState, and starts one of two AsyncTasks. Title and author go to the paged
 * book search and open the results list; ISBN fetches one volume and opens its detail card. Each
 * task clears isLoading in onPostExecute, and onResume restores the last saved query from
 * AppState.
 */
package it.readit.readitclient.cerca;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.google.zxing.client.android.CaptureActivity;

import it.readit.readitclient.AbstractActivity;
import it.readit.readitclient.AppState;
import it.readit.readitclient.HomeActivity;
import it.readit.readitclient.R;
import it.readit.readitclient.TabActivityGroup;
import it.readit.readitclient.domain.Volume;
import it.readit.readitclient.utils.LayoutUtils;
import it.readit.readitclient.utils.NetUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

public class CercaActivity extends AbstractActivity {

	private RadioButton titolo;
	private RadioButton autore;
	private RadioButton isbn;
	private EditText searchText;
	private RadioGroup radioGroup;

	/**
	 * Flag to indicate if search process is busy
	 */
	private boolean isLoading;

	public synchronized boolean isLoading() {
		return isLoading;
	}

	public synchronized void setLoading(boolean isLoading) {
		this.isLoading = isLoading;
	}

	@Override
	protected void onPause() {
		// Hides the soft keyboard before leaving, using the parent activity because this screen
		// runs inside a tab group.
		LayoutUtils.hideKeyboardForView(getParent(), searchText);
		super.onPause();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_cerca);

		titolo = (RadioButton) findViewById(R.id.titolo_radio);
		autore = (RadioButton) findViewById(R.id.autore_radio);
		isbn = (RadioButton) findViewById(R.id.isbn_radio);
		searchText = (EditText) findViewById(R.id.search);
		radioGroup = (RadioGroup) findViewById(R.id.radioGroup);

		attachCameraButtonListener();
		attachOkButtonListener();
		attachRadioGroupButtonListener();
		// Checked after the radio listener is attached, so the listener also sets the title hint
		// on first display.
		titolo.setChecked(true);
		attachEditorListener();

	}

	@Override
	protected void onResume() {
		super.onResume();
		HomeActivity.setHelpMessage("Cerca un libro indicando titolo, autore o ISBN. Cliccando sull'apposita icona puoi anche effettuare la ricerca fotografando il codice a barre di un volume.");
		// Runs on every resume, so returning to this screen shows the last query and its mode
		// again.
		loadSearchDetails();
	}

	private void attachEditorListener() {
		searchText.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {

				boolean handled = false;
				// The search action, IME_NULL or the Enter key trigger a search. Returning true
				// consumes the action, so the editor does nothing else with it.
				if (actionId == EditorInfo.IME_ACTION_SEARCH
						|| actionId == EditorInfo.IME_NULL
						|| (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
					handled = true;
					search(v);
				}
				return handled;
			}
		});
	}

	private void attachCameraButtonListener() {

		// set on click button listener
		Button camera = (Button) findViewById(R.id.camera);
		camera.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				onClickCamera(v);
			}
		});

		// set drawable broken if camera not available
		if (!getPackageManager().hasSystemFeature(
				"android.hardware.camera.autofocus")) {
			camera.setCompoundDrawablesWithIntrinsicBounds(getParent()
					.getResources().getDrawable(R.drawable.camera_broken),
					null, null, null);
		}
	}

	private void attachOkButtonListener() {

		// set on click button listener
		Button ok = (Button) findViewById(R.id.ok);
		ok.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				// search, then hide the keyboard
				TextView search = (TextView) findViewById(R.id.search);
				search(search.getText().toString());
				InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(search.getWindowToken(), 0);
			}
		});

	}

	private void attachRadioGroupButtonListener() {
		radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int id) {
				// Only the hint changes here; search reads the chosen mode from the buttons when
				// it runs.
				if (titolo.getId() == id) {
					searchText.setHint("Inserisci un titolo");

				}

				if (autore.getId() == id) {
					searchText.setHint("Inserisci un autore");

				}

				if (isbn.getId() == id) {
					searchText.setHint("Inserisci un codice isbn");
				}

			}
		});
	}

	private void search(TextView search) {
		search(search.getText().toString());
		// hide the keyboard
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(search.getWindowToken(), 0);
	}

	private void loadSearchDetails() {
		// check if somethings has been already searched and set that info
		if (AppState.getInstance().getCurrentQuery() != null) {
			searchText.setText(AppState.getInstance().getCurrentQuery());
			// The saved query type is a radio button id, so checking it restores the mode and,
			// through the radio listener, the matching hint.
			radioGroup.check(AppState.getInstance().getQueryType());

		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		Log.d("READIT", "ONACTIVITYRESULT: " + getClass().getName());
		// Request code 0 is the one onClickCamera starts the scanner with. A scan switches to ISBN
		// mode and searches the scanned code at once.
		if (requestCode == 0) {

			if (resultCode == Activity.RESULT_OK) {

				String contents = intent.getStringExtra("SCAN_RESULT");
				searchText.setText(contents);
				isbn.setChecked(true);
				search(contents);
			} else if (resultCode == Activity.RESULT_CANCELED) {
				Log.d("READIT", "CANCELLING CAMERA");
			}
		}
	}

	private void search(String query) {

		// While a task runs, a second request is dropped without notice rather than queued. This
		// method sets the flag, and the task's onPostExecute clears it.
		if (isLoading()) {
			return;
		}

		// An empty or blank query, such as "   " which trims to length 0, only shows a message and
		// leaves the flag unset.
		if (query != null && query.trim().length() != 0) {

			setLoading(true);

			Log.d("READIT", "SAVING QUERY TYPE ID: "
					+ radioGroup.getCheckedRadioButtonId());

			if (titolo.isChecked()) {

				AppState.getInstance().saveNewSearch(query,
						radioGroup.getCheckedRadioButtonId(), "titolo");

				AsyncSearch searchTask = new AsyncSearch();
				// AsyncSearch takes author, title and start index in that order, so a title search
				// passes an empty author and starts at result 0.
				searchTask.execute("", query, "0"); // empty author param

			} else if (autore.isChecked()) {

				AppState.getInstance().saveNewSearch(query,
						radioGroup.getCheckedRadioButtonId(), "autore");

				AsyncSearch searchTask = new AsyncSearch();
				searchTask.execute(query, "", "0");
			} else if (isbn.isChecked()) {

				AppState.getInstance().saveNewSearch(query,
						radioGroup.getCheckedRadioButtonId(), "isbn");

				// ISBN searches skip AsyncSearch and use the single-volume lookup.
				searchBooksbyISBN(query);

			}
		} else {
			Toast.makeText(this, "Scrivi del testo nella casella di ricerca!",
					Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Fetches a book by an isbn
	 */
	private void searchBooksbyISBN(String query) {

		AsyncTask<String, Void, Volume> task = new AsyncTask<String, Void, Volume>() {

			// Set on a failed request so onPostExecute skips the not-found message, because the
			// network message has already been shown.
			private boolean error;

			@Override
			protected void onPreExecute() {
				HomeActivity.showBusyIndicator();
			}

			@Override
			protected Volume doInBackground(String... isbn) {
				Volume volume = null;

				try {
					HashMap<String, List<String>> params_uri = new HashMap<String, List<String>>();
					List<String> isbn_param = new ArrayList<String>();
					isbn_param.add(isbn[0]);
					params_uri.put("value", isbn_param);
					String JSON = NetUtils.submitHTTPRequest(
							NetUtils.getIsbnSearchUrl(), params_uri);
					volume = Volume.create(JSON);

				} catch (Exception e) {
					error = true;
					// doInBackground runs off the UI thread, so the toast is posted to the parent
					// activity's UI thread.
					getParent().runOnUiThread(new Runnable() {
						public void run() {
							Toast.makeText(CercaActivity.this,
									"Problemi di rete, riprovare in un secondo momento.",
									Toast.LENGTH_LONG).show();
						}
					});
				}
				return volume;
			}

			@Override
			protected void onPostExecute(Volume volume) {
				super.onPostExecute(volume);

				// The flag and busy indicator are reset in every outcome, including failure and no
				// match, so a new search can start.
				setLoading(false);

				HomeActivity.hideBusyIndicator();

				if (!error) {

					if (volume == null) {
						Toast.makeText(CercaActivity.this,
								"Nessun libro trovato!", Toast.LENGTH_LONG)
								.show();
					} else {
						AppState appstate = AppState.getInstance();
						// The single volume is stored both as a one-item result list and as the
						// current volume before the detail card opens.
						appstate.setVolumeSearchResults(Arrays.asList(volume));
						appstate.setCurrentVolume(volume);

						Log.d("READIT", "LOADING SCHEDA LIBRO ACTIVITY");
						Intent intent = new Intent(CercaActivity.this,
								SchedaLibroActivity.class);
						((TabActivityGroup) (CercaActivity.this.getParent()))
								.startChildActivity("SchedaLibro", intent);

					}
				}
			}

		};

		task.execute(query);
	}

	/**
	 * Launch Barcode Capture
	 */
	public void onClickCamera(View v) {
		if (getPackageManager().hasSystemFeature(
				"android.hardware.camera.autofocus")) {
			// The scanner is started from the parent activity in product barcode mode with request
			// code 0.
			Intent intent = new Intent(getParent(), CaptureActivity.class);
			intent.setAction("com.google.zxing.client.android.SCAN");
			intent.putExtra("SCAN_MODE", "PRODUCT_MODE");
			getParent().startActivityForResult(intent, 0);
		} else {
			Toast.makeText(
					this,
					"Azione non consetita: questo cellulare non possiede una camera con autofocus.",
					Toast.LENGTH_LONG).show();
		}
	}

	private class AsyncSearch extends AsyncTask<String, Void, List<Volume>> {

		/**
		 * The total number of items found on the server
		 */
		private int totalItems = 0;

		@Override
		protected void onPreExecute() {
			HomeActivity.showBusyIndicator();
		}

		@Override
		protected List<Volume> doInBackground(String... passing) {
			HashMap<String, List<String>> params_uri = new HashMap<String, List<String>>();
			List<String> authors = new ArrayList<String>();
			List<String> title = new ArrayList<String>();
			List<String> startIndex = new ArrayList<String>();

			authors.add(passing[0]);
			title.add(passing[1]);
			startIndex.add(passing[2]);

			params_uri.put("author", authors);
			params_uri.put("title", title);
			params_uri.put("startIndex", startIndex);

			List<Volume> list;
			try {
				String JSON = NetUtils.submitHTTPRequest(
						NetUtils.getBookSearchUrl(), params_uri);
				// totalItems is the server-side total and can exceed the page returned here;
				// onPostExecute stores it in AppState next to the page.
				totalItems = Volume.getTotalItems(JSON);
				list = Volume.FactoryList(JSON);
			} catch (Exception e) {
				getParent().runOnUiThread(new Runnable() {
					public void run() {
						Toast.makeText(CercaActivity.this,
								"Problemi di rete, riprovare in un secondo momento.",
								Toast.LENGTH_LONG).show();
					}
				});

				// Null signals failure to onPostExecute, which then leaves AppState unchanged; an
				// empty list means the search succeeded with no match.
				list = null;
			}
			return list;
		}

		@Override
		protected void onPostExecute(List<Volume> result) {

			HomeActivity.hideBusyIndicator();

			setLoading(false);

			if (result != null) {

				AppState.getInstance().setVolumeSearchResults(result);
				AppState.getInstance().setFoundResults(totalItems);

				// launch risultati activity if the current size is not 0
				if (result.size() == 0) {

					Toast.makeText(CercaActivity.this,
							"Nessun libro trovato!", Toast.LENGTH_LONG).show();
				} else {
					Intent intent = new Intent(CercaActivity.this,
							RisultatiActivity.class);
					((TabActivityGroup) (CercaActivity.this.getParent()))
							.startChildActivity("Risultati", intent);
				}
				setLoading(false);
			}
		}
	}

}
