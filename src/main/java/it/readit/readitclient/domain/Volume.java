/*
 * A book volume is modelled here from JSON. Its id and "volumeInfo" are required, while every
 * other field is optional and read in its own try, so a missing one keeps its default. FactoryList
 * maps the "items" array of a response through create, and getTotalItems reads that response's
 * "totalItems" count. The cover bitmap, the edition list and the edition pagination link are never
 * parsed and are filled only through their setters.
 */
package it.readit.readitclient.domain;

import android.graphics.Bitmap;
import android.util.Log;

import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Volume {
    
    /**
     * Only setCover fills this field; parsing leaves it null.
     */
    private Bitmap cover;
    

    /*
     * ID del libro
     */
    private String id;
    
    /*
     * Titolo del volume
     */
    private String title;
    
    /*
     * Lista di autori
     */
    private List<String> authors;
    
    /*
     * Thumbnail di piccole dimensioni
     */
    private String smallThumbnail;
    
    /*
     * Thumbnail standard
     */
    private String thumbnail;
    
    /*
     * Numero di pagine
     */
    private int pageCount;
    
    /*
     * Codice ISBN del libro
     */
    private String isbn;
    
    
    /*
     * Indicatore che mi dice se il libro e' in vendita o no.
     * Se e' "NOT_FOR_SALE" -> non in vendita
     */
    private String saleability;
    
    /*
     * JSONObject che rappresenta il volume
     */
    private JSONObject json;
    
    /*
     * Pagination link per la ricerca delle alternative di libri
     */
    private String editionPaginationLink;
    
    /*
     * Lista di edizioni per il volume
     * @see editionPaginationLink
     */
    private List<OpacEdition> editions;
    
    /*
     *	Costruisce un volume da un json object
     * */
    public static Volume create(JSONObject jsonobject) {
    	// res is assigned before any lookup, so a failure returns a partly filled Volume, not
    	// null. With no "volumeInfo", the result has no id, title or json.
    	Volume res=null;
    	JSONObject volumeInfo=null;
    	
    	try {
    		res= new Volume();
    		volumeInfo=jsonobject.getJSONObject("volumeInfo");
    		res.setId(jsonobject.getString("id"));
    		res.populateVolumeInfo(volumeInfo);

			// Without "saleInfo", saleability stays null and isForSale returns false.
			if (jsonobject.has("saleInfo")) {
				res.populateSaleInfo(jsonobject.getJSONObject("saleInfo"));
			}

			// json is set last, so it is non-null only when every earlier step succeeded.
			res.setJson(jsonobject);
        	}
        catch(Exception e) {
        	e.printStackTrace();
        }
		return res;
    }

	public void setJson(JSONObject jsonobject) {
		this.json=jsonobject;
	}
	
	/**
	 * Returns null only when the string is not valid JSON.
	 */
	public static Volume create(String JSON) {
		Volume res=null;
		JSONObject jsonobject;
		try {
			jsonobject = new JSONObject(JSON);
			res=create(jsonobject);
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		return res;
	}
	/*
	 * Metodo che costruisce una lista di volumes da un json
	 * passato come parametro.
	 */
	public static List<Volume> FactoryList(String JSON){
		List<Volume> res=new ArrayList<Volume>();
		try {
			JSONObject jsonObject = new JSONObject(JSON);
			// A response without "items" throws here and yields an empty list.
			JSONArray jsonArray = jsonObject.getJSONArray("items");
			for (int i=0; i<jsonArray.length(); i++) {
				JSONObject jsonobject=jsonArray.getJSONObject(i);
				Volume v = create(jsonobject);
				if (v!=null)
					res.add(v); 
			}	
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return res;
	}
    
	/*
	 * Metodo che mi restituisce il numero di items dai dati restituiti 
	 * in un json.
	 */
	public static int getTotalItems(String JSON){
		// Returns 0 on invalid JSON or a missing key, so 0 does not tell "no results" apart from a
		// bad response.
		int res = 0;
		try {
			JSONObject jsonObject = new JSONObject(JSON);
			res = jsonObject.getInt("totalItems");
		}
		catch (JSONException e) {
			e.printStackTrace();
		}
		return res;
	}
	
    public Bitmap getCover() {
		return cover;
	}

	public void setCover(Bitmap cover) {
		this.cover = cover;
	}
	
    /**
     * Authors ["A", "B", "C"] become "A, B, C"; a null or empty list gives the fixed placeholder
     * text.
     */
    public String prettyPrintAuthors() {
		if (hasAuthors()) {
			StringWriter res = new StringWriter();
			for (int i = 0; i < authors.size(); i++) {
				res.append(authors.get(i));

				if (authors.size() != i + 1) {
					res.append(", ");
				}
			}

			return res.toString();

		} else {
			return "Autore non disponibile";
		}
    }
        
	/*
	 * Costruttore senza parametri.
	 */
    public Volume() {
        // The list is created here so populateVolumeInfo can append to it; the full constructor
        // stores the given list, which may be null.
        this.authors = new ArrayList<String>();
    }
    
    /**
     * This constructor leaves id, saleability, cover and editions unset.
     */
    public Volume(String title, List<String> authors, String smallThumbnail, String thumbnail,
            int pageCount, String isbn, JSONObject json) {
        super();
        this.title = title;
        this.authors = authors;
        this.smallThumbnail = smallThumbnail;
        this.thumbnail = thumbnail;
        this.pageCount = pageCount;
        this.isbn = isbn;
        this.json = json;
    }

	public List<String> getAuthors() {
        return authors;
    }

    public String getEditionPaginationLink() {
        return this.editionPaginationLink;
    }
    
    public List<OpacEdition> getEditions() {
        return editions;
    }

    public String getId() {
        return id;
    }

    public String getIsbn() {
        return isbn;
    }

    public JSONObject getJson() {
        return json;
    }

    public int getPageCount() {
        return pageCount;
    }

    public String getSaleability() {
		return saleability;
    }
    
    public String getSmallThumbnail() {
        return smallThumbnail;
    }

    public String getThumbnail() {
        return thumbnail;
    }
    
    public String getTitle() {
        return title;
    }

    public boolean isForSale() {
		// Logs the raw saleability at error level on every call.
		Log.e("sale", String.valueOf(this.saleability));
		// null and "NOT_FOR_SALE" give false; any other value, such as "FOR_SALE", gives true.
		return this.saleability != null && !"NOT_FOR_SALE".equals(this.saleability);
	}

	private void populateSaleInfo(JSONObject saleInfo) {
		if (saleInfo.has("saleability")) {
			try {
				setSaleability(saleInfo.getString("saleability"));
			} catch (JSONException e) {
				// campo opzionale
			}
		}
	}

	/**
	 * A failing field leaves its previous value, so pageCount stays 0 and the strings stay null.
	 */
	private void populateVolumeInfo(JSONObject volumeInfo) {
		if (volumeInfo.has("title")) {
			try {
				setTitle(volumeInfo.getString("title"));
			} catch (JSONException e) {
				// campo opzionale
			}
		}

		if (volumeInfo.has("authors")) {

			try {
				JSONArray authors = volumeInfo.getJSONArray("authors");

				// If an element fails partway, the authors read before it stay in the list.
				for (int i = 0; i < authors.length(); i++) {
					this.authors.add(authors.getString(i));
				}
			} catch (JSONException e) {
				// campo opzionale
			}

		}

		try {
			setPageCount(volumeInfo.getInt("pageCount"));
		} catch (JSONException e1) {
			// campo opzionale
		}

		// The first identifier entry is taken, whatever its type.
		try {
			setIsbn(volumeInfo.getJSONArray("industryIdentifiers")
					.getJSONObject(0).getString("identifier"));
		} catch (JSONException e1) {
			// campo opzionale
		}

		// The two thumbnail lookups are separate, so a missing small thumbnail does not block the
		// standard one.
		try {
			setSmallThumbnail(volumeInfo.getJSONObject("imageLinks").getString(
					"smallThumbnail"));
		} catch (JSONException e1) {
			// campo opzionale
		}

		try {
			setThumbnail(volumeInfo.getJSONObject("imageLinks").getString(
					"thumbnail"));
		} catch (JSONException e1) {
			// campo opzionale
		}
	}

    public void setAuthors(List<String> authors) {
        this.authors = authors;
    }

    public void setEditionPaginationLink(String editionPaginationLink) {
        this.editionPaginationLink = editionPaginationLink;
    }

    public void setEditions(List<OpacEdition> editions) {
        this.editions = editions;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setIsbn(String isbn) {
        this.isbn = isbn;
    }

    public void setPageCount(int pageCount) {
        this.pageCount = pageCount;
    }

    public void setSaleability(String saleability) {
        this.saleability = saleability;
    }

    public void setSmallThumbnail(String smallThumbnail) {
        this.smallThumbnail = smallThumbnail;
    }

    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * Null-safe, so it also works after setAuthors(null).
     */
    public boolean hasAuthors() {
        return this.authors != null && !this.authors.isEmpty();
    }
}
