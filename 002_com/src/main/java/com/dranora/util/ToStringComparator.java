/*
 * Orders strings with String.compareTo, or with compareToIgnoreCase when built with caseMatters
 * false, so "Apple" and "apple" then compare equal.
 */
package com.dranora.util;

import java.io.Serializable;
import java.util.Comparator;

/**
 * Class to sort object based on their string value
 */
public class ToStringComparator implements Comparator<String>, Serializable {
    boolean mCaseMatters = false;

    public ToStringComparator(boolean caseMatters) {
        this.mCaseMatters = caseMatters;
    }

    public int compare(String o1, String o2) {
        if (mCaseMatters) {
            return o1.compareTo(o2);
        } else {
            return o1.compareToIgnoreCase(o2);
        }
    }
}
