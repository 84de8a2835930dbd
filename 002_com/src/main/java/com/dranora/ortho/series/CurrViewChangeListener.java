package com.dranora.ortho.series;

/**
 * Watches a Series for changes of its current view (see Series.addCurrViewChangeListener).
 */
public interface CurrViewChangeListener {

    /**
     * The current view is about to be replaced.
     *
     * @return true if the change may go ahead
     */
    boolean losingCurrency();

    /**
     * A view has become the current one.
     */
    void gainedCurrency();
}
