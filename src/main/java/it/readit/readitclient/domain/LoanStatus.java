/*
 * An availability description and an optional extra note are stored, each with its first character
 * upper-cased when non-empty. When the main description is null, getDescription returns the fixed
 * INFO_NON_DISPONIBILE text instead.
 */
package it.readit.readitclient.domain;

/*
 * Classe che rappresenta lo stato di disponibilita' di un prestito
 * in una libreria.
 */
public class LoanStatus {

    public static String INFO_NON_DISPONIBILE = "Disponibilita' non dichiarata";

    private String description;

    private String additionalDescription;

    public LoanStatus(String description, String additionalDescription) {
        String descrizione = description;
        // Null and empty values skip capitalization, since substring(0, 1) would throw on an empty
        // string.
        if ((description != null) && (description.length() > 0)) {
            descrizione = toUpperCaseFirstChar(description);
        }

        String addDescrizione = additionalDescription;
        if ((additionalDescription != null) && (additionalDescription.length() > 0)) {
            addDescrizione = toUpperCaseFirstChar(additionalDescription);
        }

        this.description = descrizione;
        this.additionalDescription = addDescrizione;
    }

    private String toUpperCaseFirstChar(String word) {
        // Only the first character changes: "in prestito" becomes "In prestito".
        return word.substring(0, 1).toUpperCase() + word.substring(1);
    }

    public String getDescription() {
        // Only null gets the placeholder; an empty description is returned as is.
        return description == null ? INFO_NON_DISPONIBILE : description;
    }

    public String getAdditionalDescription() {
        return additionalDescription;
    }
}
