package it.readit.readitclient.domain;

import org.json.JSONException;
import org.json.JSONObject;

/*
 * Classe che rappresenta una provincia e contiene il codice di
 * 2 caratteri ed il nome completo della provincia (facoltativo)
 */
public class Province {

    /**
     * The code is compared in equals and must be non-null. The name may be null.
     */
    private final String code;
    
    private final String name;

    public Province(final String code, final String name) {
        super();
        this.code = code;
        this.name = name;
    }
    
    /* 
     * Costruttore usato per costruire l'oggetto a partire dal codice, 
     * senza conoscere il nome
     */
    public Province(final String code) {
        super();
        this.code = code;
        this.name = null;
    }

    public static Province provinceFromJSON(JSONObject json) {
        try {
            // The JSON key "id" becomes the province code.
            String code = json.getString("id");
            String name = json.getString("name");
            return new Province(code, name);
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }
    
    public String getCode() {
        return code;
    }
    
    @Override
    public String toString() {
        // This is null for provinces built from the code alone.
        return name;
    }
    
    @Override
    public boolean equals(Object that) {
        if (that == this)
            return true;
        else if (!(that instanceof Province))
            return false;
        else
            return this.equals((Province) that);
    }
    
    /** Equal provinces have the same code, so they hash alike. */
    @Override
    public int hashCode() {
        return code.hashCode();
    }

    /**
     * Code and name must both match, and two null names count as equal. If called directly with
     * null, this throws.
     */
    public boolean equals(Province that) {
        return this.code.equals(that.code)
                && (this.name == null ? that.name == null : this.name.equals(that.name));
    }
}
