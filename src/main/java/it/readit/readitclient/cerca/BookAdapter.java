/*
 * Renders each Volume of a list as a row holding its title and formatted author names, reusing a
 * recycled row view when one is passed. The three-argument getView uses the default row layout.
 * The four-argument form lets a caller choose any layout that holds itemTitolo and itemAutore
 * views.
 */
package it.readit.readitclient.cerca;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import it.readit.readitclient.R;
import it.readit.readitclient.domain.Volume;

import java.util.List;

/**
 * Layout adapter which shows a row for each book
 */
public class BookAdapter extends ArrayAdapter<Volume> {

	private List<Volume> volumes;

	public BookAdapter(final Context context, final int textViewResourceId,
			final List<Volume> volumes) {
		super(context, textViewResourceId, volumes);
		// getView reads rows from this list by position.
		this.volumes = volumes;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return getView(position, convertView, parent, R.layout.row);
	}

	public View getView(int position, View convertView, ViewGroup parent,
			int layout) {
		View v = convertView;

		// A new view is inflated only when there is none to recycle; a recycled one keeps the
		// layout it was first inflated with.
		if (v == null) {
			LayoutInflater vi = (LayoutInflater) getContext()
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			v = vi.inflate(layout, null);

		}

		Volume volume = volumes.get(position);

		// A null entry returns the row without setting its text.
		if (volume != null) {

			TextView titolo = (TextView) v.findViewById(R.id.itemTitolo);
			TextView autore = (TextView) v.findViewById(R.id.itemAutore);

			titolo.setText(volume.getTitle());
			autore.setText(volume.prettyPrintAuthors());
		}
		return v;
	}
}
