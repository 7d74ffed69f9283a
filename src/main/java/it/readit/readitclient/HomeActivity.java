package it.readit.readitclient;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.TabActivity;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TabHost;

import com.crittercism.app.Crittercism;

import it.readit.readitclient.utils.LayoutUtils;

/**
 * @class HomeActivity This class manages the main activity of the application.
 *        From here you can see the different tabs (menu options).
 * 
 * @see TabActivity
 * 
 *      This class make use of shared preferences, check
 *      {@link AppState#setPreferences(android.content.SharedPreferences)}
 */
public class HomeActivity extends TabActivity {
	private TabHost mTabHost;
	/**
	 * Static so other activities can call show/hideBusyIndicator. It refers to the view of the
	 * most recently created HomeActivity and is null before onCreate.
	 */
	private static ProgressBar titleBusyIndicator;

	private int currentTab;
	/** The splash screen while it may show; it goes when this activity is destroyed. */
	private Dialog mSplashDialog;
	/**
	 * Shown by the title help button. AbstractActivity.onResume resets it to a default, so
	 * subclasses must set their own after calling super.
	 */
	private static String helpMessage;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// TODO Internationalize strings.
		currentTab = 0;

		// Runs only when AppState does not exist yet, so a recreated activity shows no splash and
		// does not reload libraries.
		if (AppState.isAppStarting()) {
			showSplashScreen();
			AppState.getInstance().startPopulatingLibraries();
		}

		Crittercism.init(getApplicationContext(), "YOUR_CRITTERCISM_APP_ID");

		// Must come before setContentView. Returns false when a custom title is unavailable, and
		// then the title layout is not applied.
		boolean titled = requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);

		setContentView(R.layout.activity_home);

		if (titled) {
			getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
					R.layout.title_layout);
		}

		titleBusyIndicator = (ProgressBar) findViewById(R.id.title_busy);

		ImageView helpButton = (ImageView) findViewById(R.id.title_help);
		helpButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AlertDialog.Builder builder = new AlertDialog.Builder(
						HomeActivity.this);
				builder.setMessage(helpMessage).setCancelable(false)
						.setPositiveButton("Ok", null);
				AlertDialog alert = builder.create();
				alert.show();
			}

		});

		View parent = findViewById(R.id.help_container);
		LayoutUtils.increaseFavoriteClickableArea(parent, helpButton, this);
		// Preferences must be set before any favorite or email access. getPreferences stores them
		// in this activity's private file.
		AppState.getInstance().setPreferences(getPreferences(MODE_PRIVATE));
		mTabHost = getTabHost();
		TabMenu.createMenu(mTabHost);

	}
	@Override
	protected void onResume() {
		super.onResume();
		Log.d("READIT", "ONRESUME: " + this.getClass().getName());
		Log.d("READIT", "ONRESUME: " + mTabHost.getCurrentTabTag());

		// Restores the tab saved in onPause, or the one restored after a recreation.
		mTabHost.setCurrentTab(currentTab);
	}
	@Override
	protected void onRestoreInstanceState(Bundle state) {
		super.onRestoreInstanceState(state);
		currentTab = mTabHost.getCurrentTab();
	}

	@Override
	protected void onDestroy() {
		if (mSplashDialog != null) {
			mSplashDialog.dismiss();
		}
		super.onDestroy();
	}

	public static void showBusyIndicator() {
		titleBusyIndicator.setVisibility(View.VISIBLE);
	}

	public static void hideBusyIndicator() {
		titleBusyIndicator.setVisibility(View.INVISIBLE);
	}

	@Override
	protected void onPause() {
		super.onPause();
		Log.d("READIT", "ONPAUSE: " + this.getClass().getName());

		currentTab = mTabHost.getCurrentTab();
	}
	public static void setHelpMessage(String message) {
		helpMessage = message;
	}

	/**
	 * Shows the splash screen over the full Activity
	 */
	protected void showSplashScreen() {
		mSplashDialog = new Dialog(this, R.style.SplashScreen);
		mSplashDialog.setContentView(R.layout.splash_screen);
		mSplashDialog.setCancelable(false);
		mSplashDialog.show();

		// Set Runnable to remove splash screen just in case
		final Handler handler = new Handler();
		// The dismissal is fixed at 5000 ms and does not wait for library loading to finish.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (mSplashDialog != null) {
					mSplashDialog.dismiss();
				}
			}
		}, 5000);
	}

}
