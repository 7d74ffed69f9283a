/*
 * An ArrayAdapter for a province's libraries, where each row has a checkbox that reflects and
 * toggles favorite status in AppState. A row shows the section and the library name, or only the
 * name when there is no section.
 */
package it.readit.readitclient.impostazioni;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import it.readit.readitclient.AppState;
import it.readit.readitclient.R;
import it.readit.readitclient.domain.Library;

import java.util.List;

public class LibraryAdapter extends ArrayAdapter<Library> {

	/**
	 * This is the same list passed to super, so the ArrayAdapter's clear and add calls change what
	 * get(position) reads here.
	 */
	private List<Library> libraries;

	public LibraryAdapter(Context context, int textViewResourceId, List<Library> libraries) {
		super(context, textViewResourceId, libraries);
		this.libraries = libraries;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v;
		final CheckBox favourite;

		LayoutInflater vi = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// A new row is inflated on each call, so no state is carried over from a recycled view.
		v = vi.inflate(R.layout.library_row, null);
		final Library library = libraries.get(position);
		if (library != null) {
			TextView name = (TextView) v.findViewById(R.id.name);
			TextView section = (TextView) v.findViewById(R.id.section);

			favourite = (CheckBox) v.findViewById(R.id.libraryCheck);
			favourite.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					// A CheckBox toggles before its click listener runs, so isChecked already
					// holds the new state.
					if (favourite.isChecked()) {
						AppState.getInstance().addFavoriteLibrary(library);
					} else {
						AppState.getInstance().removeFavoriteLibrary(library);
					}
				}
			});
			
			// The else branch does not set visibility, so the section view keeps the visibility
			// the layout gives it.
			if (library.getSection()==null){
				name.setText(library.getName());
				section.setVisibility(View.GONE);
			}else{
				name.setText(library.getSection());
				section.setText(library.getName());
			}

			// setChecked does not fire the OnClickListener, so binding a row never adds or removes
			// a favorite.
			favourite.setChecked(AppState.getInstance().isFavoriteLibrary(library));
		}
		return v;

	}
}
