/*
 * Pairs a fixed prosthesis type with a help context given at construction and answers the
 * ProsthesisTypeContainer queries by passing them to that type, except help lookups, which are
 * chosen by an int code.
 */
package com.dranora.ortho.prosthesis.prosthesistype;

import com.dranora.env.typelists.ProsthesisType;
import com.dranora.ortho.help.Help;
import com.dranora.ortho.help.context.HelpContext;
import com.dranora.ortho.help.context.HelpContextCategoryID;
import com.dranora.ortho.help.context.HelpContextSectionID;

final class KnownProsthesisTypeContainer implements ProsthesisTypeContainer {

    private final ProsthesisType mProsthesisType;
    private final HelpContext mHelpContext;

     /**
      * Neither argument is checked; a null type makes getKey and the string getters throw
      * NullPointerException.
      */
     KnownProsthesisTypeContainer(ProsthesisType prosthesisType, HelpContext helpContext) {
        mProsthesisType = prosthesisType;
        mHelpContext = helpContext;
    }

    public String getKey() {
        return getProsthesisType().getKey();
    }

    public ProsthesisType getProsthesisType() {
        return mProsthesisType;
    }

    public String getProsthesisTypeI18N() {
        return mProsthesisType.getI18NString();
    }

    public String getProsthesisTypeI18NTooltip() {
        return mProsthesisType.toTooltipString();
    }

    /**
     * Returns the type's old key rather than its current one.
     */
    public String getBannerResourceKey() {
        return mProsthesisType.getOldKey();
    }

    /**
     * Only codes 101 to 104 are accepted. 101 gives the context passed to the constructor, 102 and
     * 104 give Help.NONE, and 103 gives a fixed examination template-selection context; any other
     * code throws IllegalArgumentException.
     */
    public HelpContext getHelpContext(int type) {
        HelpContext context;
        // help context type codes
        switch (type) {
            case 101:
                context = mHelpContext;
                break;
            case 102:
            case 104:
                context = Help.NONE;
                break;
            case 103:
                context = Help.getContextInstance(HelpContextCategoryID.EXAMINATION, HelpContextSectionID.TEMPLATE_SELECTION);
                break;
            default:
                throw new IllegalArgumentException("IllegalContextType: " + type);
        }
        return context;
    }
}
