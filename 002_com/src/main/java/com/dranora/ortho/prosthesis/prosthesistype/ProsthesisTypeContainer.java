/*
 * Declares what callers can ask of a wrapped prosthesis type: its key, I18N text and tooltip, a
 * banner key, and a help context chosen by an int code. PriorityComparator orders containers by
 * comparing their types with ProsthesisType.PriorityComparator.
 */
package com.dranora.ortho.prosthesis.prosthesistype;

import com.dranora.env.typelists.ProsthesisType;
import com.dranora.ortho.help.context.HelpContext;

import java.io.Serializable;
import java.util.Comparator;

public interface ProsthesisTypeContainer {

    public String getKey();
    public ProsthesisType getProsthesisType();
    public String getProsthesisTypeI18N();
    public String getProsthesisTypeI18NTooltip();
    public HelpContext getHelpContext(int type);

    public String getBannerResourceKey();

    /**
     * Each instance holds its own type comparator, and the result depends only on the two types. A
     * null container throws NullPointerException.
     */
    public static class PriorityComparator implements Comparator<ProsthesisTypeContainer>, Serializable  {
        ProsthesisType.PriorityComparator TYPE_COMPARATOR = new ProsthesisType.PriorityComparator();

        public int compare(ProsthesisTypeContainer c1, ProsthesisTypeContainer c2) {
            ProsthesisType type1 = c1.getProsthesisType();
            ProsthesisType type2 = c2.getProsthesisType();
            return TYPE_COMPARATOR.compare(type1, type2);
        }
    }

}
