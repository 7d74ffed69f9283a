/*
 * Shows the editions of the volume held in AppState and, once one is chosen, fetches its loan
 * offers and opens a loans screen inside the parent TabActivityGroup. onCreate picks the path: no
 * editions closes the screen, one edition skips the list and starts the loan search at once, and
 * more than one fills a list that loads further pages as the user nears its end. Two AsyncTasks do
 * the network work. Their results travel through the AppState singleton (current volume, selected
 * edition, loan result) rather than through Intent extras. A loading flag keeps at most one page
 * request in flight.
 */
package it.readit.readitclient.cerca;

import android.app.ListActivity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Toast;

import it.readit.readitclient.AppState;
import it.readit.readitclient.HomeActivity;
import it.readit.readitclient.R;
import it.readit.readitclient.TabActivityGroup;
import it.readit.readitclient.domain.Library;
import it.readit.readitclient.domain.LoanResult;
import it.readit.readitclient.domain.OpacEdition;
import it.readit.readitclient.domain.Volume;
import it.readit.readitclient.utils.NetUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class EdizioniActivity extends ListActivity {

    /**
     * Set to true when a page request starts and cleared in its onPostExecute; onScroll reads it
     * so that it does not start a second request.
     */
    private boolean loading;
    private ListView resultsList;
    private EditionAdapter editionAdapter;


    public EdizioniActivity() {
        loading = false;
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Volume volume = AppState.getInstance().getCurrentVolume();
        // A missing or empty edition list leaves nothing to show, so the activity closes before
        // any layout is set.
        if (volume == null || volume.getEditions() == null || volume.getEditions().size() == 0) {
            finish();
        } else if (volume.getEditions().size() == 1) {
            // only one edition - open that and go directly to Library
            startBibliotecheActivity(volume.getEditions().get(0));
        } else {
            // Only the multi-edition path sets a layout, so resultsList, editionAdapter and both
            // listeners exist only here; the single-edition path never uses them.
            setContentView(R.layout.activity_edizioni);
            resultsList = (ListView) findViewById(android.R.id.list);
            // The parent activity is used as the adapter's context because this screen runs as a
            // child of the tab group.
            editionAdapter = new EditionAdapter(getParent(),
                    android.R.layout.simple_list_item_1,
                    AppState.getInstance().getCurrentVolume().getEditions());
            setListAdapter(editionAdapter);

            attachOnScrollListener();
            attachItemListenerToResultList();
        }
    }

    /**
     * Synchronized accessors for the loading flag, which is shared by the scroll listener and the
     * page task's onPostExecute.
     */
    private synchronized boolean getLoading() { return loading; }
    private synchronized void setLoading(boolean l) { loading = l; }

    private void attachOnScrollListener() {
        resultsList.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {
                // Paging goes on only while the current volume holds a pagination link; once the
                // link is null, no further requests start.
                if (AppState.getInstance().getCurrentVolume().getEditionPaginationLink() != null && ! getLoading()) {
                    // Fires when five or fewer rows lie below the visible ones: with 20 rows, the
                    // first visible at 10 and 6 visible, 20 - 16 = 4 starts the next page.
                    if (totalItemCount - (firstVisibleItem + visibleItemCount) <= 5) {
                        // Set before execute, so that the scroll events that keep arriving while
                        // the task runs find it set and start nothing.
                        setLoading(true);
                        AsyncLibrarySearch s = new AsyncLibrarySearch();
                        s.execute();
                    }
                }
            }
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {}
        });
    }

    private void attachItemListenerToResultList() {
        resultsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                startBibliotecheActivity((OpacEdition) resultsList.getItemAtPosition(position));

            }
        });
    }

    private void startBibliotecheActivity(OpacEdition e) {
        // The selected edition is stored first because AsyncLoanSearch reads its id from AppState,
        // not from an argument.
        AppState.getInstance().setSelectedEdition(e);
        AsyncLoanSearch s = new AsyncLoanSearch();
        s.execute();
    }

    private class AsyncLibrarySearch extends AsyncTask<String, Void, List<OpacEdition>> {
        private String paginationLink;

        protected void onPreExecute() {
            // Runs on the UI thread before the request and shows the busy bar from this activity's
            // layout.
            ProgressBar bar = (ProgressBar) findViewById(R.id.busy);
            bar.setVisibility(View.VISIBLE);
        }

        protected List<OpacEdition> doInBackground(String... passing) {
            // The request carries one parameter, q, whose value is the pagination link stored on
            // the current volume; the edition search URL is built with its flag set to true.
            HashMap<String, List<String>> params_uri = new HashMap<String, List<String>>();

            List<String> params = new ArrayList<String>();
            params.add(AppState.getInstance().getCurrentVolume().getEditionPaginationLink());
            params_uri.put("q", params);

            List<OpacEdition> response = null;
            try {
                String JSON = NetUtils.submitHTTPRequest(NetUtils.getBookSearchEditionUrl(true), params_uri);
                response = OpacEdition.FactoryList(JSON);

                // The next page's link is kept in the task and copied to the volume only in
                // onPostExecute, on the UI thread, after the page has arrived.
                paginationLink = OpacEdition.getPaginationLink(JSON);

            } catch (Exception e) {
                // doInBackground runs off the UI thread, so the toast is posted through the parent
                // activity's runOnUiThread.
                getParent().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(EdizioniActivity.this, "Problemi di rete, riprovare in un secondo momento.",
                                Toast.LENGTH_LONG).show();
                    }
                });
                // A null result tells onPostExecute that the request failed.
                response = null;
            }

            return response;
        }

        protected void onPostExecute(List<OpacEdition> result) {
            ProgressBar bar = (ProgressBar) findViewById(R.id.busy);
            bar.setVisibility(View.GONE);

            if (result == null) {
                // some error happened, the user has already been notified; the next scroll retries
                setLoading(false);
                return;
            }

            // appending results to last search
            Volume currentVolume = AppState.getInstance().getCurrentVolume();
            if (currentVolume != null) {
                // Replacing the link moves paging forward; if this page came back with no link,
                // onScroll stops asking for more.
                currentVolume.setEditionPaginationLink(paginationLink);
                for (OpacEdition edition : result) {
                    editionAdapter.add(edition);
                }
                setLoading(false);
            }
        }
    }

    private class AsyncLoanSearch extends AsyncTask<String, Void, LoanResult> {

        protected void onPreExecute() {
            // The shared busy indicator stays visible until onPostExecute hides it, whatever the
            // outcome.
            HomeActivity.showBusyIndicator();
        }

        protected LoanResult doInBackground(String... passing) {
            HashMap<String, List<String>> params_uri = new HashMap<String, List<String>>();

            LoanResult response = null;
            try {
                List<Library> libraries = AppState.getInstance().getFavoriteLibraries();
                // Without favourite libraries the map stays empty, and the loan search is sent
                // with no library or province filters.
                if (libraries != null && ! libraries.isEmpty()) {
                    List<String> libsQuery = new ArrayList<String>();
                    List<String> provinceQuery = new ArrayList<String>();
                    // Each library adds its id, while each province code is added only once: three
                    // libraries spread over two provinces send three ids and two codes.
                    for (Library l : libraries) {
                        libsQuery.add(String.valueOf(l.getId()));
                        if (! provinceQuery.contains(l.getProvince().getCode()))
                            provinceQuery.add(l.getProvince().getCode());
                    }
                    params_uri.put("favoriteLibrary", libsQuery);
                    params_uri.put("province", provinceQuery);
                }

                // The selected edition's id goes into the loan search URL itself; the filters
                // travel as request parameters.
                String JSON = NetUtils.submitHTTPRequest(NetUtils.getLoanSearchUrl(
                        AppState.getInstance().getSelectedEdition().getId()),
                        params_uri);

                response = LoanResult.Factory(JSON);

            } catch (Exception e) {
                // response stays null here, which onPostExecute reads as a failure after the toast
                // has been posted to the UI thread.
                getParent().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(EdizioniActivity.this, "Problemi di rete, riprovare in un secondo momento.",
                    Toast.LENGTH_LONG).show();
                }
                });
            }

            return response;
        }

        protected void onPostExecute(LoanResult result) {
            HomeActivity.hideBusyIndicator();

            // With one edition this screen has no layout: without loans to show, it closes.
            if ((result == null || result.isEmpty()) && AppState.getInstance().getCurrentVolume().getEditions().size() == 1) {
                finish();
            }

            if (result == null) {
                // some error happened, the user has already been notified
                return;
            }

            // An empty result shows a notice instead of opening the loans screen; in the
            // single-edition case the activity was already finished above.
            if (result.isEmpty()) {
                Toast.makeText(EdizioniActivity.this, "Prestito non disponibile",
                    Toast.LENGTH_LONG).show();
            }
            else {
                // app level shared data
                AppState.getInstance().setLoanResult(result);


                // The loans screen is started through the parent tab group, so it opens inside the
                // current tab under the name Loans.
                Intent intent = new Intent(EdizioniActivity.this, BibliotecheActivity.class);
                TabActivityGroup parentActivity = (TabActivityGroup) getParent();

                // With a single edition this activity never showed a list of its own, so the tab
                // group's startChildForgettingThisActivity is used; with several editions the
                // ordinary startChildActivity is used.
                if (AppState.getInstance().getCurrentVolume().getEditions().size() == 1) {
                    parentActivity.startChildForgettingThisActivity("Loans", intent);
                }
                else {
                    parentActivity.startChildActivity("Loans", intent);
                }
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Set on every resume, so this message is put back each time the screen returns to the
        // foreground.
        HomeActivity.setHelpMessage("Scegli l'edizione che ti interessa. Torna indietro con il bottone back del telefono");
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning false keeps this activity from showing an options menu.
        return false;
    }
}
