/*
 * Each time the app process starts, this calls AppState.resetInstance once.
 */
package it.readit.readitclient;

import android.app.Application;

public class ReadItApplication extends Application{
	
	
	@Override
	public void onCreate() {
		// Android requires the superclass onCreate call.
		super.onCreate();
		resetApplicationStatus();
	}
	
	private void resetApplicationStatus() {
		AppState.resetInstance();
	}
}
