/*
 * A settings screen for the default email and for choosing favorite libraries by province. The
 * email is saved to AppState when the keyboard action fires, but only if it is empty or valid. The
 * province spinner is filled from AppState, and each selection reloads the LibraryAdapter with
 * that province's libraries, whose checkboxes add or remove favorites. The screen runs as a child
 * of an activity group, so it inflates its layout and shows toasts through getParent(). A busy
 * indicator stays up until AppState reports that the library list is populated, and then the list
 * is reloaded.
 */
package it.readit.readitclient.impostazioni;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import it.readit.readitclient.AbstractActivity;
import it.readit.readitclient.AppState;
import it.readit.readitclient.HomeActivity;
import it.readit.readitclient.R;
import it.readit.readitclient.domain.Library;
import it.readit.readitclient.domain.Province;
import it.readit.readitclient.utils.LayoutUtils;
import it.readit.readitclient.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class ImpostazioniActivity extends AbstractActivity {

	private Spinner provinceSpinner;
	private LibraryAdapter libraryAdapter;
	List<Library> libraries = new ArrayList<Library>();
	private EditText email;

	private ArrayAdapter<Province> provinceAdapter;

	@Override
	protected void onPause() {
		// Hides the soft keyboard for the email field before the screen goes into the background.
		LayoutUtils.hideKeyboardForView(this.getParent(), email);
		super.onPause();
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// Nothing to do
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		HomeActivity.setHelpMessage("Seleziona la tua email e le tue biblioteche preferite per ottimizzare le ricerche dei libri.");
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		LayoutInflater inflater = LayoutInflater.from(getParent());
		View viewToLoad = inflater.inflate(R.layout.activity_impostazioni, null);
		setContentView(viewToLoad);
		
		email = (EditText) findViewById(R.id.email);
		email.setText(AppState.getInstance().getPredefinedEmail());
		// The field holds the saved email. When the field is empty, the hint shows the value of
		// AppState.getSystemEmail.
		email.setHint(AppState.getInstance().getSystemEmail(getParent()));
		email.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				boolean handled = false;
				// The action counts for the search action, for IME_NULL, or for an Enter key. A
				// null event also counts, and the null check comes before getKeyCode so a null
				// event is never dereferenced.
				if (actionId == EditorInfo.IME_ACTION_SEARCH 
					|| actionId == EditorInfo.IME_NULL
					|| event == null || event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
					// String.valueOf always returns a String, so empty text is what leads to the
					// else branch, which stores "" as the email.
					String emailAddress = String.valueOf(v.getText());
					if (emailAddress != null && !"".equals(emailAddress)) {
						if (!StringUtils.isEmailValid(emailAddress)) {
							Toast.makeText(getParent(), "Indirizzo email invalido!", Toast.LENGTH_LONG).show();
							// If the address is invalid, this returns false, so the stored email
							// stays unchanged and the keyboard stays open.
							return handled;
						}
					} else {
						emailAddress = "";
					}
					AppState.getInstance().setPredefinedEmail(emailAddress);
					Toast.makeText(getParent(), "Indirizzo email salvato", Toast.LENGTH_LONG).show();
					InputMethodManager im = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
					im.hideSoftInputFromWindow(email.getWindowToken(), 0);
					// Returning true tells the framework that this action has been consumed.
					handled = true;
				}
				return handled;
			}
		});

		provinceSpinner = (Spinner) findViewById(R.id.province);
		// The adapter starts with an empty list and is filled in the order AppState.getProvinces
		// returns.
		provinceAdapter = new ArrayAdapter<Province>(this, android.R.layout.simple_spinner_item, new ArrayList<Province>());
		for (Province province : AppState.getInstance().getProvinces()) {
			provinceAdapter.add(province);
		}
		provinceSpinner.setAdapter(provinceAdapter);
		provinceAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		provinceSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// Both a selection and the completion callback lead here, and each call just
				// replaces the list's contents, so their order does not matter.
				reloadListView();
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				// nothing to do
			}
		});

		// The adapter starts empty, and only reloadListView fills it.
		libraryAdapter = new LibraryAdapter(this, android.R.layout.simple_list_item_1, new ArrayList<Library>());

		ListView favoriteLibraries = (ListView) findViewById(R.id.libraries);
		favoriteLibraries.setAdapter(libraryAdapter);
		
		HomeActivity.showBusyIndicator();
		AppState.getInstance().notifyLibraryListPopulated(new AppState.OnLibraryListPopulated() {
			@Override
			public void notifyCompletion() {
				// The indicator shown just before registering is hidden only here, so it stays
				// visible until AppState calls back.
				HomeActivity.hideBusyIndicator();
				reloadListView();
			}
		});
	}

	private void reloadListView() {
		// A province must be selected, so the spinner needs at least one province when this runs.
		final String selectedProvince = ((Province) provinceSpinner.getSelectedItem()).getCode();
		List<Library> libraries = AppState.getInstance().getLibrariesByProvince(selectedProvince);
		// The list is cleared before adding, so libraries from the previous province do not
		// remain.
		libraryAdapter.clear();
		for (final Library l : libraries) {
			libraryAdapter.add(l);
		}
		libraryAdapter.notifyDataSetChanged();
	}
}
