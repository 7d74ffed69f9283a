/*
 * A BookAdapter that draws each favorite volume with the favorite_row layout and connects the
 * row's delete and show buttons. Each button gets an OnVolumeListenerNotifier that carries the
 * row's volume, so the listeners receive the Volume itself and not the view or position that was
 * clicked.
 */
package it.readit.readitclient.preferiti;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import it.readit.readitclient.R;
import it.readit.readitclient.cerca.BookAdapter;
import it.readit.readitclient.domain.Volume;

import java.util.List;

public class FavoriteAdapter extends BookAdapter {
	
	private OnVolumeListener deleteListener;
	private OnVolumeListener showListener;

	public FavoriteAdapter(Context context, int textViewResourceId, List<Volume> volumes, OnVolumeListener delete, OnVolumeListener show) {
		super(context, textViewResourceId, volumes);
		this.deleteListener = delete;
		this.showListener = show;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled convertView is bound again, to this row's volume and listeners.
		Volume volume = getItem(position);
		// This uses BookAdapter's four-argument getView, which takes the row layout to use.
		View view = super.getView(position, convertView, parent, R.layout.favorite_row);
		// A new notifier is created on each bind, so a recycled row never keeps an earlier volume.
		view.findViewById(R.id.delete).setOnClickListener(new OnVolumeListenerNotifier(volume, deleteListener));
		view.findViewById(R.id.show).setOnClickListener(new OnVolumeListenerNotifier(volume, showListener));
		return view;
	}
}
