/*
 * Holds app-wide state in one lazily created instance: the current search and its results, the
 * selected loan, edition and volume, and the library list grouped by province code. The library
 * list is fetched and parsed on a background task started by startPopulatingLibraries. A callback
 * registered with notifyLibraryListPopulated runs once the list is ready, or at once if it already
 * is. Favourite libraries, favourite volumes and the predefined email are stored in
 * SharedPreferences. Each set of favourites is a JSON object string keyed by id. Until
 * setPreferences is called, these methods do nothing or return an empty list, false or null.
 */
package it.readit.readitclient;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.util.Log;

import it.readit.readitclient.domain.Library;
import it.readit.readitclient.domain.Loan;
import it.readit.readitclient.domain.LoanResult;
import it.readit.readitclient.domain.OpacEdition;
import it.readit.readitclient.domain.Province;
import it.readit.readitclient.domain.Volume;
import it.readit.readitclient.utils.NetUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This is a singleton class that contain the state of the app.
 * 
 */
public class AppState {
	/**
	 * Null until the first getInstance call, and again after resetInstance.
	 */
	private static AppState instance;
	
	/**
	 * Preference keys whose values are JSON objects mapping an id string to the entity's JSON.
	 */
	private static final String FAVORITE_LIBRARIES = "favoritedLibraries";
	private static final String FAVORITE_VOLUMES = "favoritedVolumes";
	
	private List<Volume> volumeSearchResults;
	private Volume currentVolume;
	private String currentQuery;
	/**
	 * Null before the first startPopulatingLibraries call, so getLibrariesByProvince and
	 * notifyLibraryListPopulated need that call first.
	 */
	private HashMap<String, List<Library>> librariesByprovince;
	/**
	 * Set on the UI thread when the background load finishes.
	 */
	private boolean isLibraryListPopulated;
	private SharedPreferences mPrefs;
	private Loan selectedLoan;
	private OpacEdition selectedEdition;
	private LoanResult loanResult;
	private int queryType;
	private int foundResults;
	private String queryTypeString;
	
	public static boolean isAppStarting(){
		return instance==null;
		
	}
	
	/**
	 * This is a callback interface that invoke a method when the library list is populated
	 */
	public static interface OnLibraryListPopulated{
		public void notifyCompletion();
	}
	/**
	 * Only one handler is kept; registering again replaces the previous one.
	 */
	private OnLibraryListPopulated handler;
	
	/**
	 * An unknown province code yields a new empty list, which is not stored in the map.
	 */
	public List<Library> getLibrariesByProvince(String code){
		List<Library> res=librariesByprovince.get(code);
		if(res==null){
			res = new ArrayList<Library>();
		}
		return res;
	}
	public void notifyLibraryListPopulated(OnLibraryListPopulated handler){
		// Locks the same map as onPostExecute. A handler registered before completion is called
		// there; one registered after is called here. Either way it is called once.
		synchronized (librariesByprovince) {
			this.handler=handler;
			if(isLibraryListPopulated)
				handler.notifyCompletion();
		}
		
	}
	/**
	 * Each call starts a new map. The background task fills that same instance, which is also the
	 * lock shared with notifyLibraryListPopulated.
	 */
	public void startPopulatingLibraries(){
		librariesByprovince = new HashMap<String, List<Library>>();
		new AsyncTask<HashMap<String, List<Library>>, Boolean, Boolean>(){
			@Override
			protected Boolean doInBackground(HashMap<String, List<Library>>... params) {
				HashMap<String, List<Library>> librariesByprovince = params[0];
				try {
					JSONArray librariesJSON = new JSONArray(NetUtils.getLibraryList());
					
					for(int i=0;i<librariesJSON.length();i++){
						// Entries that libraryFromJSON turns into null are skipped. The province
						// list is rebuilt for every entry.
						Library library = Library.libraryFromJSON(librariesJSON.getJSONObject(i),AppState.getInstance().getProvinces());
						if(library!=null){
							// Groups by province code; the first library of a province creates its
							// list.
							List<Library> list = librariesByprovince.get(library.getProvince().getCode());
							if(list==null){
								list = new ArrayList<Library>();
								librariesByprovince.put(library.getProvince().getCode(), list);
							}
							list.add(library);
							Log.d("READIT",library.getName()	);
						}

					}

				} catch (JSONException e) {
					// A JSON error stops the loop, but libraries already added stay in the map.
					// The task still returns true, so completion is reported.
					e.printStackTrace();
				}
				return true;
			}	
			@Override
			protected void onPostExecute(Boolean result) {
				// Here the name refers to the field, the map most recently created by
				// startPopulatingLibraries.
				synchronized (librariesByprovince) { 
					 if(handler!=null){
						 handler.notifyCompletion();
					 }
					 // Set after notifying, so any later registration is called immediately in
					 // notifyLibraryListPopulated.
					 isLibraryListPopulated=true;
				}
			};
		}.execute(librariesByprovince);
	}

	/**
	 * Rebuilds each stored favourite from its JSON; unparsable entries are skipped. An empty list
	 * is returned when no preferences are set.
	 */
	public List<Library> getFavoriteLibraries() {
		List<Province> provinces = getProvinces();
		ArrayList<Library> libraries = new ArrayList<Library>();
		if(mPrefs!=null){
			synchronized (mPrefs) {
				// The "{}" default makes an absent key read as an empty object.
				String librariesString  = mPrefs.getString(FAVORITE_LIBRARIES,
						"{}");
				try {
					JSONObject librariesJson = new JSONObject(librariesString);
					Iterator<String> ids = librariesJson.keys();
					while(ids.hasNext()){
						Library library = Library.libraryFromJSON(librariesJson.getJSONObject(ids.next()),provinces);
						if(library!=null){
							libraries.add(library);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		return libraries;
	}
	
	
	public void addFavoriteLibrary(Library library) {
		if(mPrefs!=null){
			synchronized (mPrefs) {
				String librariesString  = mPrefs.getString(FAVORITE_LIBRARIES,
						"{}");
				try {
					JSONObject libraryJson = new JSONObject(librariesString);
					// Keyed by the id as a string, so adding the same id again replaces the
					// earlier entry.
					libraryJson.put(String.valueOf(library.getId()), library.getJson());
					SharedPreferences.Editor editor = mPrefs.edit();
					editor.putString(FAVORITE_LIBRARIES, libraryJson.toString());
					// commit writes synchronously, before the lock is released.
					editor.commit();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}
	
        public void removeFavoriteLibrary(Library library) {
		if(mPrefs!=null){
			synchronized (mPrefs) {
				String librariesString  = mPrefs.getString(FAVORITE_LIBRARIES,
						"{}");
				try {
					JSONObject librariesJson = new JSONObject(librariesString);
					// Removing an id that is not present leaves the object unchanged, though it is
					// still rewritten.
					librariesJson.remove(String.valueOf(library.getId()));
					SharedPreferences.Editor editor = mPrefs.edit();
					editor.putString(FAVORITE_LIBRARIES, librariesJson.toString());
					editor.commit();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}
        public boolean isFavoriteLibrary(Library library) {
    		if(mPrefs!=null){
    			synchronized (mPrefs) {
    				String librariesString  = mPrefs.getString(FAVORITE_LIBRARIES,
    						"{}");
    				try {
    					JSONObject librariesJson = new JSONObject(librariesString);
    					// Only the presence of the id key is checked, not the stored content.
    					return librariesJson.has(String.valueOf(library.getId()));
    				} catch (JSONException e) {
    					e.printStackTrace();
    				}
    			}
    		}
    		return false;
    	}
	
	public String getQueryTypeString() {
		return queryTypeString;
	}

	public void setQueryTypeString(String queryTypeString) {
		this.queryTypeString = queryTypeString;
	}
	
	public int getFoundResults() {
		return foundResults;
	}

	public void setFoundResults(int foundResults) {
		this.foundResults = foundResults;
	}
	
	public Loan getSelectedLoan() {
		return selectedLoan;
	}
	public void setSelectedLoan(Loan selectedLoan) {
		this.selectedLoan = selectedLoan;
	}
	
	public void setPreferences(SharedPreferences preferences){
		this.mPrefs=preferences;
	}
	
	public void addVolumeToFavorite(Volume v){
		if(mPrefs!=null){
			synchronized (mPrefs) {
				String volumesString  = mPrefs.getString(FAVORITE_VOLUMES,
						"{}");
				try {
					JSONObject volumesJson = new JSONObject(volumesString);
					// The volume id is used directly as the key.
					volumesJson.put(v.getId(), v.getJson());
					SharedPreferences.Editor editor = mPrefs.edit();
					editor.putString(FAVORITE_VOLUMES, volumesJson.toString());
					editor.commit();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		
	}
	public void removeVolumeFromFavorite(Volume v){
		if(mPrefs!=null){
			synchronized (mPrefs) {
				String volumesString  = mPrefs.getString(FAVORITE_VOLUMES,
						"{}");
				try {
					JSONObject volumesJson = new JSONObject(volumesString);
					// An absent id leaves the stored object as it was.
					volumesJson.remove(v.getId());
					SharedPreferences.Editor editor = mPrefs.edit();
					editor.putString(FAVORITE_VOLUMES, volumesJson.toString());
					editor.commit();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		
	}
	public boolean isVolumeInFavorite(Volume v){
		if(mPrefs!=null){
			synchronized (mPrefs) {
				String volumesString  = mPrefs.getString(FAVORITE_VOLUMES,
						"{}");
				try {
					JSONObject volumesJson = new JSONObject(volumesString);
					return volumesJson.has(v.getId());
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		return false;
	}
	
	public List<Volume> getVolumeInFavorite() {
		ArrayList<Volume> volumes = new ArrayList<Volume>();
		if(mPrefs!=null){
			synchronized (mPrefs) {
				String volumesString  = mPrefs.getString(FAVORITE_VOLUMES,
						"{}");
				try {
					JSONObject volumesJson = new JSONObject(volumesString);
					Iterator<String> ids = volumesJson.keys();
					while(ids.hasNext()){
						// Each entry is turned back into a string because Volume.create takes
						// text.
						Volume volume = Volume.create(volumesJson.getJSONObject(ids.next()).toString());
						if(volume!=null){
							volumes.add(volume);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		return volumes;
	}
	
	
	public OpacEdition getSelectedEdition() {
		return selectedEdition;
	}
	public void setSelectedEdition(OpacEdition selectedEdition) {
		this.selectedEdition = selectedEdition;
	}
	public LoanResult getLoanResult() {
		return loanResult;
	}
	public void setLoanResult(LoanResult loanResult) {
		this.loanResult = loanResult;
	}
	
	public int getQueryType() {
		return queryType;
	}
	public void setQueryType(int queryType) {
		this.queryType = queryType;
	}
	/**
	 * Clears the previous results and current volume so they are not paired with the new query.
	 */
	public void saveNewSearch(String searchQuery, int searchType,
			String searchTypeString) {
		this.setQueryTypeString(searchTypeString);
		this.setCurrentQuery(searchQuery);
		this.setQueryType(searchType);
		this.setVolumeSearchResults(null);
		this.setCurrentVolume(null);
	}
	public void setQueryResult(Volume volume){
		// Wraps the single volume in a fixed-size one-element list and also makes it current.
		this.setVolumeSearchResults(Arrays.asList(volume));
		this.setCurrentVolume(volume);
	}
	public String getCurrentQuery() {
		return currentQuery;
	}

	public void setCurrentQuery(String currentQuery) {
		this.currentQuery = currentQuery;
	}

	public List<Volume> getVolumeSearchResults() {
		return volumeSearchResults;
	}

	public void setVolumeSearchResults(List<Volume> results) {
		this.volumeSearchResults = results;
	}

	/**
	 * Created on first call and reused until resetInstance.
	 */
	public static AppState getInstance() {
		if (instance == null) {
			instance = new AppState();
		}
		return instance;
	}
	
	public Volume getCurrentVolume() {
		return currentVolume;
	}

	public void setCurrentVolume(Volume currentVolume) {
		this.currentVolume = currentVolume;
	}

	private static final String PREDEFINED_EMAIL ="predefinedEmail";
	
	/**
	 * Returns the result of commit, or false when no preferences have been set.
	 */
	public boolean setPredefinedEmail(String emailAddress){
		if(mPrefs==null){
			return  false;
		}
		synchronized (mPrefs) {
			SharedPreferences.Editor editor = mPrefs.edit();
			editor.putString(PREDEFINED_EMAIL, emailAddress);
			return editor.commit();
		}
		
	}
	
	public String getPredefinedEmail(){
		if(mPrefs==null){
			return null;
		}
		String email;
		synchronized (mPrefs) {
			email = mPrefs.getString(PREDEFINED_EMAIL, null);
			// A stored empty string counts as unset, so callers only ever get null or a non-empty
			// address.
			if(email!=null && email.equals("")){
				email=null;
			}	
		}
		return email;
	}
	
	/**
	 * The predefined address wins; the device account is consulted only when it is null or empty.
	 */
	public String getPredefinedOrSystemEmail(Context context){
		String email = getPredefinedEmail();
		if(email==null){
			email = getSystemEmail(context);
		}
		return email;
	}
	
	
	public String getSystemEmail(Context context) {
        return NetUtils.getGoogleEmailAccount(context);
   
	}

	
	/**
	 * After this, isAppStarting is true again. The next getInstance builds fresh state with no
	 * preferences and no library map.
	 */
	public static void resetInstance(){
		instance = null;
	}
	
	/**
	 * Builds a new twelve-element list on every call, in the order shown. Its codes are what the
	 * library map is keyed by.
	 */
	public List<Province> getProvinces() {
		ArrayList<Province> provinces = new ArrayList<Province>(12);
		provinces.add(new Province("BG","Bergamo"));
		provinces.add(new Province("BS","Brescia"));
		provinces.add(new Province("CO","Como"));
		provinces.add(new Province("CR","Cremona"));
		provinces.add(new Province("LC","Lecco"));
		provinces.add(new Province("LO","Lodi"));
		provinces.add(new Province("MN","Mantova"));
		provinces.add(new Province("MI","Milano"));
		provinces.add(new Province("MB","Monza e della Brianza"));
		provinces.add(new Province("PV","Pavia"));
		provinces.add(new Province("SO","Sondrio"));
		provinces.add(new Province("VA","Varese"));
		return provinces;
	}
	
}
