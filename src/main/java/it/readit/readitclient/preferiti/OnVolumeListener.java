/*
 * A callback that receives the Volume a row action applies to.
 */
package it.readit.readitclient.preferiti;

import it.readit.readitclient.domain.Volume;

public interface OnVolumeListener {
	void onClick(Volume volume);
}
