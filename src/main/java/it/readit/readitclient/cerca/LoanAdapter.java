package it.readit.readitclient.cerca;

import android.content.Context;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ProgressBar;
import android.widget.TextView;

import it.readit.readitclient.R;
import it.readit.readitclient.domain.Loan;
import it.readit.readitclient.domain.LoanStatus;

import java.util.List;

/**
 * Main loan result display component.
 *
 * This adapter handles two types of Loans:
 *      1) Loan rows: display Library info and Loan conditions, including availability
 *      2) Loan title rows: display virtual area name (usually Provinces) for sorted items
 *
 * In order to manage these two use cases, there are two different layouts involved (respectively R.layout.loan_row,
 * and R.layout.loan_title_row). Detection has been done by checking library code - title row LoanS are
 * defined with an empty (null) code.
 */
public class LoanAdapter extends ArrayAdapter<Loan> {
    /**
     * This is the same list handed to the superclass, so rows read here match what add() or
     * remove() change.
     */
    private List<Loan> loans;

    /** Loan rows are loaded asynchronously **/
    private class AsyncAvailabilitySearch extends AsyncTask<Loan, Void, Loan> {

        private View view;

        public AsyncAvailabilitySearch(View v) {
            view = v;
        }

        protected void onPreExecute() {
            // Runs on the UI thread before the lookup and shows the row's own spinner.
            ProgressBar bar = (ProgressBar) view.findViewById(R.id.item_busy);
            bar.setVisibility(View.VISIBLE);
        }

        protected Loan doInBackground(Loan... passing) {
            Loan l = passing[0];
            // Availability is loaded off the UI thread and kept on the Loan itself.
            l.loadAvailability();
            return l;
        }

        protected void onPostExecute(Loan l) {
            ProgressBar bar = (ProgressBar) view.findViewById(R.id.item_busy);
            bar.setVisibility(View.GONE);
            // The view was captured when the task started. Since getView never reuses convertView,
            // this view is not redrawn for another loan.
            setDescriptionView(view, l);
        }
    }

    public LoanAdapter(Context context, int textViewResourceId, List<Loan> objects) {
        super(context, textViewResourceId, objects);
        loans = objects;
    }

    //called when rendering the list
    public View getView(final int position, View convertView, ViewGroup parent) {
        // convertView is ignored: each call inflates a fresh row, so an async update only touches
        // the view it was started for.
        LayoutInflater vi = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        Loan l = loans.get(position);

        View v;

        // title rows should be rendered in a different way
        // TODO: use getViewType() to handle this
        if (l.getLibrary().getCode() == null) {
            // Rows whose library has a null code are headings, and the library name carries the
            // heading text.
            v = vi.inflate(R.layout.loan_title_row, null);

            TextView province = (TextView) v.findViewById(R.id.title);

            province.setText(l.getLibrary().getName());
        }
        else {
            v = vi.inflate(R.layout.loan_row, null);

            TextView view_name = (TextView) v.findViewById(R.id.itemName);
            TextView view_section = (TextView) v.findViewById(R.id.itemSection);
            TextView view_province = (TextView) v.findViewById(R.id.itemProvince);
            TextView view_loan_conditions = (TextView) v.findViewById(R.id.itemLoanCondition);

            String name = l.getLibrary().getName();
            String section = l.getLibrary().getSection();

            // With a section, the section is the main line and the library name goes into the
            // second line.
            if (section!= null) {  // print Library Section + Library Name
                view_name.setText(section);
                view_section.setVisibility(View.VISIBLE);
                view_section.setText(name);
            }
            else {
                view_section.setVisibility(View.GONE);
                view_name.setText(name);
            }

            // Without a province code, the field keeps the layout's default text.
            if (l.getLibrary().getProvince().getCode() != null) {
                view_province.setText("(" + l.getLibrary().getProvince().getCode() + ")");
            }

            if (l.getLoanCondition() != null) {
                view_loan_conditions.setText(l.getLoanCondition());
            }

            // if the loan is allowed recover the availability status
            // first check cached data - if not available - perform an async request
            if (l.isLoanAllowed()) {
                // A stored status is drawn at once. Otherwise every drawing of the row starts a
                // request until the status is set.
                if (l.getStatus() != null)  // cached
                    setDescriptionView(v, l);
                else {
                    AsyncAvailabilitySearch search = new AsyncAvailabilitySearch(v); search.execute(l);
                }
            }
            else {
                // Loans that are not allowed show no availability and make no request.
                TextView description = (TextView) v.findViewById(R.id.itemDescription);
                description.setVisibility(View.GONE);
            }
        }
        return v;

    }

    private void setDescriptionView(View v, Loan l) {
        TextView description = (TextView) v.findViewById(R.id.itemDescription);
        TextView additionalDescription = (TextView) v.findViewById(R.id.itemAdditionalDescription);

        LoanStatus status = l.getStatus();

        // A lookup that left no status shows the fixed not-available info text.
        if (status == null)
            description.setText(LoanStatus.INFO_NON_DISPONIBILE);
        else {
            description.setText(status.getDescription());

            if (status.getAdditionalDescription() != null) {
                additionalDescription.setText(status.getAdditionalDescription());
                additionalDescription.setVisibility(View.VISIBLE);
            }
            else
                additionalDescription.setVisibility(View.GONE);

            v.refreshDrawableState();
        }
    }


}
