/*
 * Each edition found in a search response is reduced to an id, a title and an optional publication
 * date and publisher. FactoryList builds these records from the response string. getPaginationLink
 * reads the same kind of response separately for its optional "paginationLink" value. Each of the
 * two static methods parses the string on its own, so a caller needing both pays for two parses.
 */
package it.readit.readitclient.domain;

import android.util.Log;

import it.readit.readitclient.utils.JSONUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OpacEdition {

    private String id;
    private String publishedDate;
    private String publisher;
    private String title;
    
    public String getId() {
        return id;
    }
    public void setId(String id) {
        this.id = id;
    }
    public String getPublishedDate() {
        return publishedDate;
    }
    public void setPublishedDate(String publishedDate) {
        this.publishedDate = publishedDate;
    }
    public String getPublisher() {
        return publisher;
    }
    public void setPublisher(String publisher) {
        this.publisher = publisher;
    }
    public String getTitle() {
        return title;
    }
    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * Returns null when the JSONUtils.contains check fails or when the string is not valid JSON.
     */
    public static String getPaginationLink(String JSON) {
        String link = null;
        try {
            JSONObject jsonObject = new JSONObject(JSON);
            
            if (JSONUtils.contains(jsonObject, "paginationLink")) {
                link = jsonObject.getString("paginationLink");
            }
            
            return link;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return link;
    }
    
    /**
     * A false "success" flag throws a plain Exception, which escapes because the catch handles
     * only JSONException. A missing "success" or "totalResults" key is a JSONException, so the
     * method then returns an empty list.
     */
    public static List<OpacEdition> FactoryList(String JSON) throws Exception {
        List<OpacEdition> res = new ArrayList<OpacEdition>();
        try {
            JSONObject jsonObject = new JSONObject(JSON);
            Boolean success = jsonObject.getBoolean("success");
            if (!success) {
                throw new Exception();
            }
            
            int totalResults = jsonObject.getInt("totalResults");
            // With zero results "volumes" is never read, so the response need not contain it.
            if (totalResults == 0)
                return res;

            JSONObject volumes = jsonObject.getJSONObject("volumes");
            JSONArray items = volumes.getJSONArray("items");
            // An item missing "id", "volumeInfo" or "title" stops the loop, and the editions
            // already added are still returned: if the third item has no title, the result holds
            // two editions.
            for (int i = 0; i < items.length(); i ++) {
                OpacEdition edition = new OpacEdition();
                JSONObject item = items.getJSONObject(i);
                edition.setId(item.getString("id"));
                JSONObject info = item.getJSONObject("volumeInfo");

                edition.setTitle(info.getString("title"));
                
                // Absent optional fields leave publishedDate or publisher null.
                if (info.has("publishedDate")) {
                    edition.setPublishedDate(info.getString("publishedDate"));
                }
                if (info.has("publisher")) {
                    edition.setPublisher(info.getString("publisher"));
                }
                
                res.add(edition);
            }
        } catch (JSONException e) {
            Log.e("READIT", "ERROR PARSING A JSON OPAC EDITION");
            e.printStackTrace();
        }
        return res;
    }
}
