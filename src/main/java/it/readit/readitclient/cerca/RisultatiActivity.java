/*
 * Lists the volumes of a book search held in AppState and loads further pages as the user scrolls
 * near the end, until the number of loaded volumes reaches the total the server reported. A tap
 * stores the chosen volume in AppState and opens the book detail screen as a child of the parent
 * TabActivityGroup. Each page request runs in an AsyncVolumeSearch. A synchronized loading flag
 * keeps at most one request in flight, and a successful page replaces the stored total.
 */
package it.readit.readitclient.cerca;

import android.app.ListActivity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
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
import it.readit.readitclient.domain.Volume;
import it.readit.readitclient.utils.NetUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class RisultatiActivity extends ListActivity {

    /**
     * The list AppState holds for the current search; its size is the start index of the next page
     * and, compared with the found-results count, decides whether more pages exist.
     */
    private List<Volume> volumes;
    private boolean loading;
    private BookAdapter bookAdapter;
    private ListView searchResults;

    public RisultatiActivity() {
        loading = false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        HomeActivity.setHelpMessage("Scegli il libro che ti interessa. Torna indietro con il bottone back del telefono.");
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_risultati);

        volumes = AppState.getInstance().getVolumeSearchResults();
        // finish() does not leave onCreate: only a null list returns here, while an empty list
        // still gets its adapter and listeners.
        if (volumes == null || volumes.size() == 0) {
            finish();
            if (volumes == null)
                return;
        }
        searchResults = (ListView) findViewById(android.R.id.list);
        // The parent activity is used as the adapter's context because this screen runs as a child
        // of the tab group.
        bookAdapter = new BookAdapter(getParent(),
                android.R.layout.simple_list_item_1,
                volumes);
        searchResults.setAdapter(bookAdapter);

        attachItemListenerToResultList();
        attachOnScrollListener();

        prepareHelpButton();
    }

    private synchronized boolean getLoading() { return loading; }
    private synchronized void setLoading(boolean l) { loading = l; }


    private void attachOnScrollListener() {
        searchResults.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

                // fix pagination limit to current total found results
                if (volumes.size() < AppState.getInstance().getFoundResults() && ! getLoading()) {
                    // Five or fewer unseen rows below the visible ones start the next page: 40
                    // rows with the first visible at 30 and 7 visible leaves 3.
                    if (totalItemCount - (firstVisibleItem + visibleItemCount) <= 5) {
                        // Set before execute, so the scroll events that follow while the task runs
                        // start no second request.
                        setLoading(true);
                        AsyncVolumeSearch searchTask = new AsyncVolumeSearch();
                        String query = AppState.getInstance().getCurrentQuery();

                        String queryType = AppState.getInstance().getQueryTypeString();
                        Log.d("READIT", queryType);

                        // The task's arguments are author, title and start index, in that order.
                        // An author query fills the first slot, and any other type fills the
                        // second. The start index is the number of volumes already held, so with
                        // 20 loaded the next page starts at 20.
                        if ("autore".equals(queryType)) {
                            Log.d("READIT", "ASYNCH GOOGLE SEARCH BY AUTHOR: " + queryType);
                            searchTask.execute(query, "", String.valueOf(volumes.size()));
                        }
                        else {
                            Log.d("READIT", "ASYNCH GOOGLE SEARCH BY TITLE: " + queryType);
                            searchTask.execute("", query, String.valueOf(volumes.size()));
                        }
                    }
                }
            }

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {}
        });
    }

    private void prepareHelpButton() {
        Log.i(getClass().getName(), "SETTING HELP BUTTON");
        HomeActivity.setHelpMessage("Help RisultatiActivity");
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return false;
    }

    private void attachItemListenerToResultList() {
        searchResults.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The chosen volume reaches the next screen through AppState; the Intent carries
                // no extras.
                Volume volume = (Volume) searchResults.getItemAtPosition(position);
                AppState.getInstance().setCurrentVolume(volume);

                Log.d("READIT", "LOADING SCHEDA LIBRO ACTIVITY");
                Intent intent = new Intent(RisultatiActivity.this, SchedaLibroActivity.class);
                TabActivityGroup parentActivity = (TabActivityGroup) getParent();
                parentActivity.startChildActivity("SchedaLibro", intent);
            }
        });
    }

    /** Load Volume objects asynchronously given a query */
    private class AsyncVolumeSearch extends AsyncTask<String, Void, List<Volume>> {
        /**
         * Total match count parsed in doInBackground and read in onPostExecute; AsyncTask makes
         * the background write visible there.
         */
        private int totalItems;

        public AsyncVolumeSearch() {
            totalItems = 0;
        }

        protected void onPreExecute() {
            ProgressBar bar = (ProgressBar) findViewById(R.id.busy);
            bar.setVisibility(View.VISIBLE);
        }

        protected List<Volume> doInBackground(String... passing) {
            // Each parameter is a one-element list because submitHTTPRequest takes a map from
            // names to value lists; the unused author or title slot is sent as an empty string.
            HashMap<String, List<String>> params_uri = new HashMap<String, List<String>>();
            List<String> author, title, startIndex;
            author = new ArrayList<String>();
            title = new ArrayList<String>();
            startIndex = new ArrayList<String>();
            author.add(passing[0]);
            title.add(passing[1]);
            startIndex.add(passing[2]);
            params_uri.put("author", author);
            params_uri.put("title", title);
            params_uri.put("startIndex", startIndex);

            List<Volume> response = null;
            try {
                String JSON = NetUtils.submitHTTPRequest(NetUtils.getBookSearchUrl(), params_uri);
                response = Volume.FactoryList(JSON);
                totalItems = Volume.getTotalItems(JSON);
            } catch (Exception e) {
                // doInBackground runs off the UI thread, so the toast is posted through the parent
                // activity's runOnUiThread.
                getParent().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(RisultatiActivity.this, "Connettivita' insufficiente in questo momento.",
                                Toast.LENGTH_LONG).show();
                    }
                });
                response = null;
            }


            return response;
        }

        protected void onPostExecute(List<Volume> result) {
            ProgressBar bar = (ProgressBar) findViewById(R.id.busy);
            bar.setVisibility(View.GONE);

            if (result == null) {
                // some error happened, the user has already been notified; the next scroll retries
                setLoading(false);
                return;
            }
            else {
                // we have new pagination
                AppState.getInstance().setFoundResults(totalItems);
                // The total from this page is stored before the new volumes are appended, so the
                // stop condition in onScroll follows the server's latest count.
                for (Volume volume : result) {
                    bookAdapter.add(volume);
                }
                // Cleared only after the adapter has grown, so the next onScroll measures the
                // longer list.
                setLoading(false);
            }
        }
    }

}
