/*
 * Holds one copy of an edition in a library, with its shelf data, contacts, position and opening
 * days. FactoryList builds the copies from the backend's JSON together with their Library.
 * loadAvailability later asks for the copy's live state and stores it in status. getFullStatus
 * prefers that state to the stored loan condition. A field is null when its key is absent, except
 * inventory and shelf mark, which fall back to "-".
 */
package it.readit.readitclient.domain;

import android.util.Log;

import it.readit.readitclient.AppState;
import it.readit.readitclient.utils.JSONUtils;
import it.readit.readitclient.utils.NetUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/*
 * Classe che rappresenta una copia di un'edizione in una biblioteca,
 * con le condizioni di prestito e i recapiti della biblioteca.
 */
public class Loan {

    private String id;
    private Library library;
    private boolean loanAllowed;
    private String loanCondition;
    /**
     * Null until loadAvailability succeeds.
     */
    private LoanStatus status;
    private String serieInventory;
    private String collocation;
    private String building;
    private String address;
    private String cap;
    private String city;
    private String url;
    private String phone;
    private String email;
    /**
     * Null when the JSON has no openings array; otherwise always seven entries.
     */
    private String[] openings;
    /**
     * Both coordinates are 0 when the JSON lacks them.
     */
    private double latitude;
    private double longitude;

    /*
     * Costruttore vuoto: una riga di intestazione, con una biblioteca da riempire
     */
    public Loan() {
        library = new Library();
    }

    /**
     * A copy whose library can't be read is skipped.
     */
    public static List<Loan> FactoryList(JSONArray json) throws JSONException {
        List<Loan> res = new ArrayList<Loan>();
        // The provinces are read once and shared by every library built in the loop.
        List<Province> provinces = AppState.getInstance().getProvinces();
        for (int i = 0; i < json.length(); i++) {
            JSONObject item = json.getJSONObject(i);
            Library library = Library.libraryFromJSON(item.getJSONObject("library"), provinces);
            if (library != null) {
                Loan loan = new Loan();
                loan.library = library;
                loan.id = item.getString("id");
                // optBoolean gives false when the key is absent.
                loan.loanAllowed = item.optBoolean("loanAllowed");
                loan.loanCondition = optional(item, "loanCondition");
                loan.serieInventory = item.optString("serieInventory", "-");
                loan.collocation = item.optString("collocation", "-");
                loan.building = optional(item, "building");
                loan.address = optional(item, "address");
                loan.cap = optional(item, "cap");
                loan.city = optional(item, "city");
                loan.url = optional(item, "url");
                loan.phone = optional(item, "phone");
                loan.email = optional(item, "email");
                loan.latitude = item.optDouble("latitude", 0);
                loan.longitude = item.optDouble("longitude", 0);
                JSONArray days = item.optJSONArray("openings");
                if (days != null) {
                    // There are always seven slots, whatever the array's length: a five-element
                    // array leaves days 5 and 6 as "-".
                    loan.openings = new String[7];
                    for (int d = 0; d < 7; d++) {
                        loan.openings[d] = days.optString(d, "-");
                    }
                }
                res.add(loan);
            }
        }
        return res;
    }

    private static String optional(JSONObject json, String key) {
        // Absent keys stay null, where a bare optString never gives null, so callers can test for
        // null.
        return JSONUtils.contains(json, key) ? json.optString(key) : null;
    }

    /**
     * Asks the backend whether the copy is free now. The status stays null when that fails.
     */
    public void loadAvailability() {
        try {
            JSONObject json = new JSONObject(NetUtils.submitHTTPRequest(NetUtils.getBookStatusUrl(id),
                    new HashMap<String, List<String>>()));
            status = new LoanStatus(optional(json, "description"), optional(json, "additionalDescription"));
        } catch (Exception e) {
            // A failed request, a body that isn't JSON or any other exception only logs and leaves
            // status as it was.
            Log.e("READIT", "Availability not loaded for " + id, e);
        }
    }

    /**
     * The availability when known, else the loan condition; never null.
     */
    public String getFullStatus() {
        if (status == null) {
            // With no status, the loan condition takes its place, and INFO_NON_DISPONIBILE when
            // there is none either.
            return loanCondition == null ? LoanStatus.INFO_NON_DISPONIBILE : loanCondition;
        }
        String res = status.getDescription();
        if (status.getAdditionalDescription() != null) {
            // For example, "In prestito" with "Rientro previsto il 20/12" gives "In prestito -
            // Rientro previsto il 20/12".
            res += " - " + status.getAdditionalDescription();
        }
        return res;
    }

    public String getFullAddress() {
        String res = address;
        // Cap and city are added only when present: address "Via A 1", cap "20100" and no city
        // give "Via A 1, 20100".
        if (cap != null) {
            res += ", " + cap;
        }
        if (city != null) {
            res += " " + city;
        }
        return res;
    }

    public Library getLibrary() {
        return library;
    }

    public boolean isLoanAllowed() {
        return loanAllowed;
    }

    public String getLoanCondition() {
        return loanCondition;
    }

    public LoanStatus getStatus() {
        return status;
    }

    public String getSerieInventory() {
        return serieInventory;
    }

    public String getCollocation() {
        return collocation;
    }

    public String getBuilding() {
        return building;
    }

    public String getAddress() {
        return address;
    }

    public String getCap() {
        return cap;
    }

    public String getCity() {
        return city;
    }

    public String getUrl() {
        return url;
    }

    public String getPhone() {
        return phone;
    }

    public String getEmail() {
        return email;
    }

    /**
     * Seven days, Monday first, or null when the library gives none.
     */
    public String[] getOpenings() {
        return openings;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }
}
