/*
 * Layout helpers. One widens the touchable area of a small image so nearby taps still reach it.
 * The other hides the soft keyboard for a view.
 */
package it.readit.readitclient.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.util.Log;
import android.util.TypedValue;
import android.view.TouchDelegate;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;

public class LayoutUtils {

	public static void increaseFavoriteClickableArea(final View parent, final ImageView aggiungilo, final Activity activity) {
		// Posting to the parent runs this after layout, when getHitRect returns the image's real
		// bounds instead of zeros.
		parent.post(new Runnable() {
			@Override
			public void run() {
		        float increaseDimension = 80;
				// 80 dp converted to pixels: on a screen density of 2.0 this gives 160 px, added
				// on each of the four sides.
				int increaseDimensionInPixels = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, increaseDimension, activity.getResources().getDisplayMetrics());


		        // The bounds for the delegate view
		        Rect delegateArea = new Rect();
		        // getHitRect gives bounds in the coordinates of the image's parent, which is why
		        // the delegate is installed on that parent below.
		        aggiungilo.getHitRect(delegateArea);
		        delegateArea.top-=increaseDimensionInPixels;
		        delegateArea.bottom+=increaseDimensionInPixels;
		        delegateArea.left-=increaseDimensionInPixels;
		        delegateArea.right+=increaseDimensionInPixels;
			

		        // Instantiate the mapping of increased
		        // view to increased bounds
		        TouchDelegate expandedArea = new TouchDelegate(delegateArea,
		                                                       aggiungilo);

		        // Add the mapping to the parent
				if (View.class.isInstance(aggiungilo.getParent())) {
					((View) aggiungilo.getParent()).setTouchDelegate(expandedArea);
				}
			}
			
		});
	}
	
	public static void hideKeyboardForView(Context context, View view) {
	    try {
	        // Any exception is logged and swallowed, so callers need no error handling.
	        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
	        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
	    } catch (Exception e) {
	        Log.e("READIT", "Hide keyboard failed", e);
	    }
	}
	
}
