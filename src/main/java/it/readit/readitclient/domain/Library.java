/*
 * A library is modelled as an id, a name, an optional section, a province and the JSON it was read
 * from, and is mostly built by libraryFromJSON. That factory resolves the JSON's province code
 * against a caller-supplied province list and falls back to a province made from the code alone.
 * The province it picks decides later isInProvince checks, which use Province.equals and so
 * compare both code and name. The setters and getCode share the same fields as the getters, so
 * setCode changes what getId returns.
 */
package it.readit.readitclient.domain;

import java.util.Arrays;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class Library {
    private String id;
    private String name;
    private String section;
    private Province province;
    
    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }
    
    public String getSection() {
        return section;
    }
    
    
    public Province getProvince() {
        return province;
    }
    
    /**
     * Set only by the full constructor and returned untyped by getJson; the no-arg constructor
     * leaves it null.
     */
    private JSONObject json;

    public Library(String id, String name,  String section, Province province,  JSONObject json) {
        super();
        this.id = id;
        this.name = name;
        this.section = section;
        this.province = province;
        this.json = json;
    }
    
    public Library() {
    }

    /**
     * Returns null when "id", "name", "section" or "province" is missing, because getString then
     * throws and the catch returns null, so callers must check the result.
     */
    public static Library libraryFromJSON(JSONObject json, List<Province> provinces) {
        try {
            String id = json.getString("id");
            String name = json.getString("name");
            String section = json.getString("section");
            // A literal "null" string becomes a real null, so toString then shows only the name.
            if ("null".equals(section)) {
                section = null;
            }
            String provinceId = json.getString("province");
            Province libraryProvince = null;
            // With no list, a one-element list built from the code itself is used, so the loop
            // below always finds a match.
            if (provinces == null) {
                provinces = Arrays.asList(new Province(provinceId, provinceId));
            }
            // The loop does not stop at a match: if several provinces share the code, the last one
            // wins.
            for (Province province : provinces) {
                if (province.getCode().equals(provinceId)) {
                    libraryProvince = province;
                }
            }
            // The fallback uses the code as its name too, so it equals a listed province only if
            // that province's name is also its code.
            if (libraryProvince == null) {
                libraryProvince = new Province(provinceId, provinceId);
            }
            return new Library(id, name, section, libraryProvince, json);
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }
    
    /**
     * Throws NullPointerException when this library has no province, as after the no-arg
     * constructor; a null argument just gives false.
     */
    public boolean isInProvince(Province province) {
        return this.province.equals(province);
    }

    @Override
    public String toString() {
       // Section "Centrale" and name "Sala" give "Centrale Sala"; a null section gives "Sala".
       return section == null ? name : section + " " + name;
    }

    public Object getJson() {
        return json;
    }

    
    public void setCode(String code) {
        this.id = code;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setProvince(Province province) {
        this.province = province;
    }

    public void setSection(String section) {
        this.section = section;
    }
    
    public String getCode() {
        return this.id;
    }
}
