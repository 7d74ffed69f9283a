/*
 * Renders each OpacEdition as an edition_row showing its title, publication year and publisher,
 * reusing a recycled row view when one is passed. The year and publisher lines get an Italian
 * label prefix; for example, a published date of 1999 is shown as "Anno: 1999".
 */
package it.readit.readitclient.cerca;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import it.readit.readitclient.R;
import it.readit.readitclient.domain.OpacEdition;

import java.util.List;

public class EditionAdapter extends ArrayAdapter<OpacEdition> {

	private List<OpacEdition> editions;

	public EditionAdapter(final Context context, final int textViewResourceId,
			final List<OpacEdition> editions) {
		super(context, textViewResourceId, editions);
		this.editions = editions;
	}

	public View getView(int position, View convertView, ViewGroup parent) {

		View v = convertView;

		// A new row is inflated only when no recycled view is given; the layout must hold
		// itemTitolo, itemPublisherDate and itemPublisher.
		if (v == null) {
			LayoutInflater vi = (LayoutInflater) getContext()
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			v = vi.inflate(R.layout.edition_row, null);

		}

		OpacEdition edition = editions.get(position);

		// A null entry returns the row without setting any text.
		if (edition != null) {

			// book level
			TextView titolo = (TextView) v.findViewById(R.id.itemTitolo);

			// edition level
			TextView publishedDate = (TextView) v
					.findViewById(R.id.itemPublisherDate);
			TextView publisher = (TextView) v.findViewById(R.id.itemPublisher);

			titolo.setText(edition.getTitle());
			// A missing year or publisher leaves its line empty, also in a recycled row.
			publishedDate.setText(edition.getPublishedDate() != null ? "Anno: " + edition.getPublishedDate() : "");
			publisher.setText(edition.getPublisher() != null ? "Pubblicato da: " + edition.getPublisher() : "");
		}
		return v;
	}
}
