/*
 * Loads, prunes and saves expiry warnings kept under a "warnings" node, with one numbered subnode
 * per WarningRecord. getWarningRecords reads the subnodes once, drops records whose notification
 * date has passed, rewrites the store with the rest and caches the list in mWarnings.
 * setWarningsPrefs replaces all stored records by going through resetPrefs, which also discards
 * the cache. Dates are stored as text in the current language's long date format, so reading
 * depends on parsing with that same format.
 */
package com.dranora.ortho.preferences.user;

import com.dranora.env.i18n.DateFormatStyle;
import com.dranora.env.i18n.LocaleFactory;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

/**
 * Account for list of various warning records
 */
public class WarningsPreferences {
    private static final String PREF_WARNING_EXP_CODE = "expcode";
    private static final String PREF_WARNING_EXP_DATE = "expdate";
    private static final String PREF_WARNING_EXP_OBNAME = "expobname";
    private static final String PREF_WARNING_EXP_INFO = "expinfo";
    private static final String PREF_WARNING_FLAGS = "flags";
    private static final String PREF_WARNING_DEFER_PERIOD = "defperiod";
    private Preferences mWarningsPrefs;
    /**
     * A lazily filled cache; null means the next getWarningRecords call reads the store again.
     */
    private List<WarningRecord> mWarnings;

    public WarningsPreferences(Preferences user) {
        mWarningsPrefs = user.node("warnings");
    }

    /**
     * Returns the cached list when present, and the list returned is that cached object itself,
     * not a copy.
     */
    public final synchronized List<WarningRecord> getWarningRecords() {
        if (mWarnings == null) {
            List<WarningRecord> warnings = new ArrayList<WarningRecord>();

            try {
                String[] entries = mWarningsPrefs.childrenNames();
                for (int entriesIndex = 0; entriesIndex < entries.length; entriesIndex++) {
                    // Get preferences representing this object
                    String entry = entries[entriesIndex];
                    Preferences thisNode = mWarningsPrefs.node(entry);
                    // Get warning attributes
                    int expCode = thisNode.getInt(PREF_WARNING_EXP_CODE, 0);
                    String expDateStr = thisNode.get(PREF_WARNING_EXP_DATE, "");
                    String expObName = thisNode.get(PREF_WARNING_EXP_OBNAME, "");
                    String expInfo = thisNode.get(PREF_WARNING_EXP_INFO, "");
                    int flags = thisNode.getInt(PREF_WARNING_FLAGS, 0);
                    int deferPeriod = thisNode.getInt(PREF_WARNING_DEFER_PERIOD, 0);
                    Date expDate = new Date();
                    try {
                        expDate =
                                LocaleFactory.getLanguageInstance().getDateInstance(
                                        DateFormatStyle.LONG).parse(expDateStr);
                    } catch (ParseException ex) {
                        // Unparsable dates fall back to the current date
                    }

                    WarningRecord warning = new WarningRecord(expCode, expDate, expObName, expInfo, flags, deferPeriod);
                    // now is taken per record, after the record is built; a notification date
                    // equal to now is kept, since only strictly earlier dates are dropped.
                    Date now = new Date();
                    // Only add warnings whose notification date has not passed yet
                    if (!warning.getNotificationDate().before(now)) {
                        warnings.add(warning);
                    }
                }
            } catch (BackingStoreException ex) {
                // Leave the stored records untouched and do not cache, so a later call retries
                return warnings;
            }
            // Initialize warnings with any expired trimmed out
            setWarningsPrefs(warnings);
            // Remember list
            mWarnings = warnings;
        }
        return mWarnings;
    }

    /**
     * Wipes every stored warning through resetPrefs, which also sets mWarnings to null, so
     * getWarningRecords must call this before it assigns its cache. The kept records are
     * renumbered from "0", so a list of three is saved as subnodes 0, 1 and 2 whatever their old
     * names were.
     */
    public final void setWarningsPrefs(List<WarningRecord> warnings) {
        // Clear old preferences
        resetPrefs();
        // Populate preferences with remaining warnings
        int nodeIndex = 0;
        for (WarningRecord warning : warnings) {
            // Get preferences representing this object
            Preferences node = mWarningsPrefs.node(Integer.toString(nodeIndex));
            node.putInt(PREF_WARNING_EXP_CODE, warning.getCode());
            // Formats with the language instance's long style so that getWarningRecords can parse
            // it back with the same call.
            node.put(PREF_WARNING_EXP_DATE, LocaleFactory.getLanguageInstance().getDateInstance(DateFormatStyle.LONG).format(warning.getExpirationDate()));
            node.put(PREF_WARNING_EXP_OBNAME, warning.getExpiringName());
            node.put(PREF_WARNING_EXP_INFO, warning.getInformation());
            node.putInt(PREF_WARNING_FLAGS, warning.getFlags());
            node.putInt(PREF_WARNING_DEFER_PERIOD, warning.getDeferredPeriod());
            nodeIndex++;
        }
    }

    /**
     * Looks for the first subnode, in childrenNames order, whose object name equals name, and
     * removes it only if its code is one of codesToRemove. It returns after that first name match
     * either way, so at most one node is removed, and none when codesToRemove is empty.
     */
    public final void deleteWarning(String name, int... codesToRemove) {
        try {
            for (String nodeName : mWarningsPrefs.childrenNames()) {
                Preferences node = mWarningsPrefs.node(nodeName);
                String nodeObName = node.get(PREF_WARNING_EXP_OBNAME, "");
                if (nodeObName.equals(name)) {
                    int nodeExpCodeName = node.getInt(PREF_WARNING_EXP_CODE, 0);
                    for (int code : codesToRemove) {
                        if (code == nodeExpCodeName) {
                            node.removeNode();
                            return;
                        }
                    }
                    return;
                }
            }
        } catch (BackingStoreException e) {
            e.printStackTrace();
        }
    }

    /**
     * Removes each warning subnode, then clears the node's own keys and drops the cache so the
     * next read rebuilds it from the store.
     */
    public synchronized void resetPrefs() {
        try {
            String[] entries = mWarningsPrefs.childrenNames();
            for (int entriesIndex = 0; entriesIndex < entries.length; entriesIndex++) {
                // Get preferences representing this object
                String entry = entries[entriesIndex];
                Preferences thisNode = mWarningsPrefs.node(entry);
                thisNode.removeNode();
            }
            mWarningsPrefs.clear();
        } catch (BackingStoreException ex) {
        }
        mWarnings = null;
    }
}
