/*
 * Builds a four-tab host where each tab starts one TabActivityGroup subclass, and passes taps on
 * the tab indicators to per-tab listeners. createMenu must run first. It creates the tabs list and
 * the listener list, and it adds tab classes in the same order as the tabs, so a list index equals
 * a tab index. addOnClickTabListener looks up a class in tabs and stores its listener at that
 * index. The touch listener attached to each indicator reads both lists to tell the shown tab's
 * listener whether its own indicator or another one was tapped.
 */
package it.readit.readitclient;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TabHost;

import it.readit.readitclient.cerca.TabCercaActivity;
import it.readit.readitclient.impostazioni.TabImpostazioniActivity;
import it.readit.readitclient.preferiti.TabPreferitiActivity;
import it.readit.readitclient.team.TabTeamActivity;

import java.util.ArrayList;
import java.util.List;

public class TabMenu {

	private static TabHost tabHost;
	/**
	 * Tab classes in tab order: index i matches TabHost tab i, which is how listeners are placed
	 * and found.
	 */
	static List<Class<? extends TabActivityGroup>> tabs;	

	public static void createMenu(TabHost mTabHost) {
		Log.d("READIT", "CREATING THE MENU");
		// Both lists are replaced on each call, so listeners registered before a later createMenu
		// are lost and must be added again.
		tabs = new ArrayList<Class<? extends TabActivityGroup>>(4);
		onClickTabListeners = new ArrayList<OnClickTabListener>(4);

		View tabview = createTabView(mTabHost.getContext(),
				R.layout.tab_cerca);
		TabHost.TabSpec tabSpec = mTabHost.newTabSpec("Cerca")
				.setIndicator(tabview)
				.setContent(new Intent(mTabHost.getContext(),
						TabCercaActivity.class));
		tabs.add(TabCercaActivity.class);
		mTabHost.addTab(tabSpec);

		tabview = createTabView(mTabHost.getContext(),
				R.layout.tab_preferiti);
		tabSpec = mTabHost
				.newTabSpec("Preferiti")
				.setIndicator(tabview)
				.setContent(
						new Intent(mTabHost.getContext(),
								TabPreferitiActivity.class));
		tabs.add(TabPreferitiActivity.class);
		mTabHost.addTab(tabSpec);

		tabview = createTabView(mTabHost.getContext(),
				R.layout.tab_impostazioni);
		tabSpec = mTabHost
				.newTabSpec("Impostazioni")
				.setIndicator(tabview)
				.setContent(
						new Intent(mTabHost.getContext(),
								TabImpostazioniActivity.class));
		tabs.add(TabImpostazioniActivity.class);
		mTabHost.addTab(tabSpec);

		tabview = createTabView(mTabHost.getContext(),
				R.layout.tab_team);
		tabSpec = mTabHost.newTabSpec("Team")
				.setIndicator(tabview)
				.setContent(new Intent(mTabHost.getContext(),
						TabTeamActivity.class));
		tabs.add(TabTeamActivity.class);
		mTabHost.addTab(tabSpec);

		// Runs after all four addTab calls, because it attaches to the indicator children that
		// exist at that moment.
		addNotificationOnTabClick(mTabHost);
	}

	private static View createTabView(final Context context,
			final int layout) {
		// The view is inflated without a parent; the TabHost lays out the indicator when it adds
		// the tab.
		return LayoutInflater.from(context).inflate(layout, null);
	}

	private static void addNotificationOnTabClick(final TabHost tabHost) {
		int numberOfTabs = tabHost.getTabWidget().getChildCount();

		for (int t = 0; t < numberOfTabs; t++) {
			tabHost.getTabWidget().getChildAt(t)
					.setOnTouchListener(new View.OnTouchListener() {
						@Override
						public boolean onTouch(View clickedIndicatorView, MotionEvent event) {
							// Only the finger-up action acts. Returning false at the end leaves
							// the touch to the indicator, which still performs its own tab switch.
							if(event.getAction() == MotionEvent.ACTION_UP){
								// The touch listener runs before the indicator handles the touch,
								// so the current tab here is still the one shown before this tap.
								// Tapping the shown tab again gives notifyClickWithFocus; tapping
								// another tab gives notifyClickWithoutFocus to the tab being left.
								View currentIndicatorView = tabHost.getTabWidget().getChildTabViewAt(tabHost.getCurrentTab());
								Log.d("READIT", "Tab current: "+currentIndicatorView+" clicked: "+clickedIndicatorView);
								int currentTabIndex = tabHost.getCurrentTab();
								Log.d("READIT", "current: "+tabs.get(currentTabIndex).getName());

								// The list grows only up to the highest registered index, so a tab
								// past its end or in a null slot gets no notification.
								if(onClickTabListeners.size() > currentTabIndex){
									OnClickTabListener listener = onClickTabListeners.get(currentTabIndex);
									if (listener != null) {
										if(currentIndicatorView.equals(clickedIndicatorView)){
											listener.notifyClickWithFocus();
										} else{
											listener.notifyClickWithoutFocus();
										}
									}
								}
							}
							return false;
						}
					});
		}
	}

	/**
	 * One listener per tab index, or null; createMenu creates the list and addOnClickTabListener
	 * pads it with nulls.
	 */
	static List<OnClickTabListener> onClickTabListeners;
	
	/**
	 * Finds the tab index of clazz; if the class appears twice, the last match wins. An
	 * unregistered class is only logged. The listener goes at that index, in whatever order the
	 * tabs register, and replaces one registered before for the same tab.
	 */
	public static void addOnClickTabListener(Class<? extends TabActivityGroup> clazz, OnClickTabListener onClickTabListener){
		int tabPosition = -1; 
		for(int i = 0; i< tabs.size(); i++){
			if(tabs.get(i).equals(clazz)){
				tabPosition = i; 
			}
		}

		if(tabPosition < 0){
			Log.e("READIT", "Tab not registered");
		} else{
			// Pads with nulls. For example, registering for tab 2 on an empty list adds three
			// slots, leaving nulls at 0 and 1.
			while (onClickTabListeners.size() <= tabPosition) {
				onClickTabListeners.add(null);
			}
			onClickTabListeners.set(tabPosition, onClickTabListener);
		}
	}

	public static interface OnClickTabListener {
		public void notifyClickWithoutFocus();
		public void notifyClickWithFocus();
		
	}
	
}
