/*
 * Downloads a volume's thumbnail off the main thread and shows it in an image view. onPreExecute
 * shows the shared busy indicator and hides the view. doInBackground fetches and decodes the image
 * from the volume's thumbnail URL. onPostExecute stores the bitmap on the volume, hides the
 * indicator and shows the view.
 */
package it.readit.readitclient.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import it.readit.readitclient.HomeActivity;
import it.readit.readitclient.domain.Volume;

import java.io.InputStream;
import java.net.URL;

public class DownloadImageTask extends AsyncTask<Void, Void, Bitmap> {
	
	ImageView bmImage;
	Volume volume;

	public DownloadImageTask(ImageView bmImage, Volume volume) {
		this.bmImage = bmImage;
		this.volume = volume;
	}

	protected void onPreExecute() {
		HomeActivity.showBusyIndicator();
		bmImage.setVisibility(View.GONE);
	}
	
	protected Bitmap doInBackground(Void... params) {
		Bitmap icon = null;
		try {
			InputStream in = new URL(volume.getThumbnail()).openStream();
			icon = BitmapFactory.decodeStream(in);
			in.close();
		} catch (Exception e) {
			Log.e("Error", e.getMessage());
			e.printStackTrace();
		}

		// On any failure icon stays null, and onPostExecute then stores and displays that null.
		return icon;
	}

	protected void onPostExecute(Bitmap result) {
		volume.setCover(result);
		HomeActivity.hideBusyIndicator();
		bmImage.setVisibility(View.VISIBLE);
		bmImage.setImageBitmap(result);
	}
}
