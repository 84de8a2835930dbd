package com.dranora.ortho.manufacturer;

import com.dranora.env.typelists.ProsthesisType;

import java.util.List;

/**
 * Utility methods for searching prosthesisItems.
 */
public final class ProsthesisSearchEngine  {

    private ProsthesisSearchEngine() {
    }

    /**
     * Utility method to find the first occurrence of prosthesis of the given type.
     *
     * @param prosthesisItemList The prosthesisItems to be searched.
     * @param prosthesisType       The prosthesisType to search for.
     * @return The first found prosthesisItem, or null.
     */
    public static ProsthesisItem findFirst(List<ProsthesisItem> prosthesisItemList, ProsthesisType prosthesisType) {
        // Types are compared by identity, and list order decides which match wins. An empty list
        // or no match gives null.
        ProsthesisItem prosthesisItem = null;
        for (ProsthesisItem pi : prosthesisItemList) {
            if (pi.getProsthesisType() == prosthesisType) {
                prosthesisItem = pi;
                break;
            }
        }

        return prosthesisItem;
    }

    /**
     * Utility method to find a specific prosthesis, identified by a key.
     *
     * @param prosthesisItemList The prosthesisItems to be searched.
     * @param key                  The product key identifying the prosthesis (compared ignoring case).
     * @return The prosthesis, or null if not found.
     */
    public static ProsthesisItem findProsthesisItem(List<ProsthesisItem> prosthesisItemList, String key) {
        // A null key never matches, since equalsIgnoreCase(null) is false. An item with a null
        // product key throws NullPointerException.
        ProsthesisItem prosthesisItem = null;
        for (ProsthesisItem pi : prosthesisItemList) {
            if (pi.getProductKey().equalsIgnoreCase(key)) {
                prosthesisItem = pi;
                break;
            }
        }

        return prosthesisItem;
    }

}
