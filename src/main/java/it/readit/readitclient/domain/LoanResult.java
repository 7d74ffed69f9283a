package it.readit.readitclient.domain;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/*
* Classe che rappresenta il risultato di una ricerca
* nel catalogue di una biblioteca.
* contiene 3 liste di book, per i libri disponibili:
* 1- i preferiti
* 2- i correlati
* 3- gli altri
*/
public class LoanResult {
    
    /*
     * Libri che hanno la libreria selezionata come preferita
     */
    private List<Loan> favorites;
    
    /*
     * Libri che hanno almeno una libreria preferita
     */
    private List<Loan> related;
    
    /*
     * Libri senza libreria preferita
     */
    private List<Loan> others;

    /*
     * Costruttore vuoto
     */
    public LoanResult() {
        favorites = new ArrayList<Loan>();
        related = new ArrayList<Loan>();
        others = new ArrayList<Loan>();
    }
    
    /*
     * Costruttore
     */
    public LoanResult(List<Loan> favorites, List<Loan> related, List<Loan> others) {
        super();
        this.favorites = favorites;
        this.related = related;
        this.others = others;
    }
    
    /**
     * This throws only when success is false. Malformed JSON or a missing key returns an empty
     * LoanResult instead.
     */
    public static LoanResult Factory(String JSON) throws Exception{
        LoanResult result = null;
        List<Loan> favorites = new ArrayList<Loan>();
        List<Loan> related = new ArrayList<Loan>();
        List<Loan> others = new ArrayList<Loan>();
    
        try {
            JSONObject jsonObject = new JSONObject(JSON);
            
            // A missing success key raises JSONException, so it yields an empty result rather than
            // an exception.
            Boolean success = jsonObject.getBoolean("success");
            if (!success) {
                // This is not a JSONException, so the catch below does not handle it and it
                // reaches the caller.
                throw new Exception();
            }
            
            // If any of the three arrays is missing, lists already parsed are discarded and an
            // empty result is returned.
            JSONArray JSONfavorites = jsonObject.getJSONArray("favorites");
            favorites = Loan.FactoryList(JSONfavorites);
            
            JSONArray JSONRelated = jsonObject.getJSONArray("related");
            related = Loan.FactoryList(JSONRelated);
            
            JSONArray JSONOthers = jsonObject.getJSONArray("others");
            others = Loan.FactoryList(JSONOthers);
            
            result = new LoanResult(favorites, related, others);
            
        } catch (JSONException e) {
            e.printStackTrace();
            result = new LoanResult();
        }
        return result;
    }
    
    /*
     * Ritorna true se il result è completamente vuoto
     *   
     * Come definiamo vuoto?
     * Significa che non ci sono favoriti, correlati e altri
     */
    public boolean isEmpty() {
        // This is true only when all three lists are empty. A null list throws here.
        return favorites.isEmpty() && related.isEmpty() && others.isEmpty();
    }

    public List<Loan> getFavorites() {
        return favorites;
    }

    public void setFavorites(List<Loan> favorites) {
        this.favorites = favorites;
    }

    public List<Loan> getRelated() {
        return related;
    }

    public void setRelated(List<Loan> related) {
        this.related = related;
    }

    public List<Loan> getOthers() {
        return others;
    }

    public void setOthers(List<Loan> others) {
        this.others = others;
    }
}
