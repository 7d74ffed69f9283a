/*
 * Shows the loans from the last search result as one list grouped by library kind, and opens the
 * detail screen of a tapped loan inside the enclosing tab group. onCreate flattens favorite,
 * related and other loans into one list. Before each non-empty group it puts a header row, which
 * is a Loan whose library code is null. The click listener uses that null code to ignore headers,
 * and it stores the chosen loan in AppState before starting the detail child activity.
 */
package it.readit.readitclient.cerca;

import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import it.readit.readitclient.AppState;
import it.readit.readitclient.HomeActivity;
import it.readit.readitclient.R;
import it.readit.readitclient.TabActivityGroup;
import it.readit.readitclient.domain.Loan;
import it.readit.readitclient.domain.LoanResult;

import java.util.ArrayList;
import java.util.List;

public class BibliotecheActivity extends ListActivity {

	private LoanAdapter loanAdapter;
	private ListView loanLists;

	@Override
	protected void onResume() {
		super.onResume();
		HomeActivity.setHelpMessage("Scegli la biblioteca per accedere ai dettagli. Torna indietro con il bottone back del telefono.");
	}

	private void attachItemListenerToLoanList() {
		loanLists.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Loan loan = (Loan) loanLists.getItemAtPosition(position);

				// if it is only a title skip the click
				if (loan.getLibrary().getCode() != null) {
					AppState.getInstance().setSelectedLoan(loan);
					Log.d("READIT", "LOADING SCHEDA LOAN");
					// The detail screen starts as a child of the parent tab group, so the parent
					// activity must be a TabActivityGroup.
					Intent intent = new Intent(BibliotecheActivity.this,
							SchedaLoanActivity.class);
					((TabActivityGroup) (BibliotecheActivity.this.getParent()))
							.startChildActivity("SchedaLoan", intent);
				}
			}

		});
	}

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_biblioteche);
		LoanResult loanResult = AppState.getInstance().getLoanResult();

		// With nothing to show, the activity closes itself at once and no list or listener is set
		// up.
		if (loanResult == null || loanResult.isEmpty()) {
			Log.d("READIT", "FINISH!!");
			finish();
		} else {
			loanLists = (ListView) findViewById(android.R.id.list);

			List<Loan> loans = new ArrayList<Loan>();

			Log.d("READIT", "Favorites: =" + loanResult.getFavorites().size());
			Log.d("READIT", "Related: =" + loanResult.getRelated().size());
			Log.d("READIT", "Others: =" + loanResult.getOthers().size());

			// Groups appear as favorites, then related, then others. For example, two favorites,
			// no related and one other give five rows: header, two loans, header, one loan.
			addLoans(loans, loanResult.getFavorites(),
					"Nelle tue biblioteche preferite");
			addLoans(loans, loanResult.getRelated(),
					"Nelle biblioteche della tua provincia");
			addLoans(loans, loanResult.getOthers(),
					"In tutte le altre biblioteche");

			// The adapter gets the parent activity as its context, not this activity.
			loanAdapter = new LoanAdapter(this.getParent(),
					android.R.layout.simple_list_item_1, loans);
			setListAdapter(loanAdapter);

			attachItemListenerToLoanList();
		}
	}

	private void addLoans(List<Loan> resultList, List<Loan> toAdd, String title) {
		Loan l;
		// An empty group adds nothing, not even its header.
		if (!toAdd.isEmpty()) {
			Log.d("READIT", "ADDING");

			l = new Loan();
			l.getLibrary().setCode(null);
			l.getLibrary().setName(title);
			resultList.add(l);

			for (Loan loan : toAdd) {
				resultList.add(loan);
			}
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returning false keeps any options menu from showing for this screen.
		return false;
	}

}
