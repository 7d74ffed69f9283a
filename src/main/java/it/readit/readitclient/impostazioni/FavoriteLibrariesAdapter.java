/*
 * An adapter for a list whose first row is the caller's new-library form and whose other rows are
 * the favorite libraries held by AppState. Every call reads the favorites straight from AppState
 * and keeps no copy of its own, so a row's position is the favorites index plus one. Each library
 * row shows the library's name, section and province. Its delete button opens a confirmation
 * dialog, and only the "Sì" button passes that library to the OnDelete handler, which does the
 * actual removal.
 */
package it.readit.readitclient.impostazioni;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import it.readit.readitclient.AppState;
import it.readit.readitclient.R;
import it.readit.readitclient.domain.Library;

public class FavoriteLibrariesAdapter extends BaseAdapter {

	final Context context;
	private final OnDelete deleteLibraryHandler;
	final View newLibraryForm;

	public FavoriteLibrariesAdapter(Context context, View newLibraryForm, OnDelete deleteLibraryHandler) {
		this.context = context;
		this.newLibraryForm = newLibraryForm;
		this.deleteLibraryHandler = deleteLibraryHandler;
	}

	@Override
	public int getCount() {
		// The extra slot is the form row, so with no favorites the count is 1 and only the form
		// shows.
		return AppState.getInstance().getFavoriteLibraries().size() + 1;
	}

	@Override
	public Object getItem(int position) {
		return getLibrary(position);
	}

	public Library getLibrary(int position) {
		// Position 0 is the form and has no library, so it gives null; position 3 maps to
		// favorites index 2.
		return position<1 ? null : AppState.getInstance().getFavoriteLibraries().get(position-1);
	}

	@Override
	public long getItemId(int position) {
		// The form row gets -1; library rows use the hash of the library id.
		return position<1 ? -1 : AppState.getInstance().getFavoriteLibraries().get(position-1).getId().hashCode();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view;
		// The same form View instance is handed back every time, and convertView is never used.
		if (position == 0) {
			view = newLibraryForm;
		} else {
			final Library library = getLibrary(position);
			// A new row is inflated on every call rather than reusing convertView.
			view = LayoutInflater.from(context).inflate(R.layout.library_row, null);
			TextView name = (TextView) view.findViewById(R.id.name);
			TextView section = (TextView) view.findViewById(R.id.section);
			
			String nameString = library.getName();
			String sectionString = library.getSection();
			
			// When a section exists, the section goes in the main name field and the library name
			// moves to the smaller section field.
			if (sectionString!=null){
				name.setText(sectionString);
				section.setVisibility(View.VISIBLE);
				section.setText(nameString);
			}else{
				section.setVisibility(View.GONE);
				name.setText(nameString);
			}
			
			((TextView) view.findViewById(R.id.province)).setText(library.getProvince().toString());
			view.findViewById(R.id.delete).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					AlertDialog.Builder builder = new AlertDialog.Builder(context);
					// Because the dialog is not cancelable, the back key cannot dismiss it, and
					// the user must pick one of the two buttons.
					builder.setTitle("Elimina").setMessage("Vuoi togliere questa libreria dalle tue preferite?").setCancelable(false)
							.setNegativeButton("Annulla", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int id) {
									//Cancel!
								}
							}).setPositiveButton("Sì", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int id) {
									// This adapter does not change the favorites itself; whatever
									// the handler removes shows up only when the list is
									// refreshed.
									deleteLibraryHandler.deleteLibraryAction(library);
								}
							});
					AlertDialog alert = builder.create();
					alert.show();
				}
			});
		}

		return view;
	}

	/**
	 * The owner of this adapter implements this callback to remove a library; the interface is
	 * visible only inside the package.
	 */
	interface OnDelete {
		void deleteLibraryAction(Library library);
	}

}
