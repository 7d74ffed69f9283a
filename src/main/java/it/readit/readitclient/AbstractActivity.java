/*
 * Base for activities that show no options menu, reset the shared help message to a default on
 * every resume, and launch an intent only when some installed activity can handle it, otherwise
 * showing a long toast. It uses the parent activity's package manager and resources.
 */
package it.readit.readitclient;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.view.Menu;
import android.widget.Toast;

import java.util.List;

public abstract class AbstractActivity extends Activity{
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returning false keeps the options menu from being displayed.
		return false;
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Subclasses that set their own help text must do so after calling this.
		HomeActivity.setHelpMessage("Default Help Message, change this!");
	}
	
	public boolean isIntentAvailable(Intent intent) {
	    final PackageManager packageManager = getParent().getPackageManager();
	    List<ResolveInfo> list = packageManager.queryIntentActivities(intent,
	            PackageManager.MATCH_DEFAULT_ONLY);
	    // True only when at least one activity matches with the default category.
	    return list != null && list.size() > 0;
	}
	
	protected void startActivity(Intent intent,int idMessageIntentNotAvailable){
		if(isIntentAvailable(intent)){
			startActivity(intent);
		}
		else{
			// The message id is a string resource looked up through the parent.
			Toast.makeText(this.getParent(), getParent().getResources().getString(idMessageIntentNotAvailable),Toast.LENGTH_LONG).show();
		}
	}
	
	/**
	 * Each subclass must handle activity results itself.
	 */
	@Override
	public abstract void onActivityResult(int requestCode, int resultCode, Intent data);

}
