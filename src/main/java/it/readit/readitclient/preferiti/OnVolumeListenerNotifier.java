/*
 * Turns a view click into an OnVolumeListener call, using the volume and listener fixed at
 * construction; the clicked View is ignored.
 */
package it.readit.readitclient.preferiti;

import android.view.View;

import it.readit.readitclient.domain.Volume;

public class OnVolumeListenerNotifier implements View.OnClickListener {
	
	final Volume volume;
	final OnVolumeListener listener;

	public OnVolumeListenerNotifier(Volume volume, OnVolumeListener listener){
		this.volume = volume;
		this.listener = listener;
	}

	@Override
	public void onClick(View v) {
		listener.onClick(volume);
	}

}
