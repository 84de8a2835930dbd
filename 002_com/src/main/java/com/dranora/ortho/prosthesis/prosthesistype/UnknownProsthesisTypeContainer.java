/*
 * Stands in for a prosthesis type missing from the known list and always reports
 * ProsthesisType.UNKNOWN. Its i18n name is the key the manager's comparator uses to tell unknown
 * containers apart. The same name also serves as display name and banner resource key. Help
 * contexts come from a fixed switch over the type code.
 */
package com.dranora.ortho.prosthesis.prosthesistype;

import com.dranora.env.typelists.ProsthesisType;
import com.dranora.ortho.help.Help;
import com.dranora.ortho.help.context.HelpContext;
import com.dranora.ortho.help.context.HelpContextCategoryID;
import com.dranora.ortho.help.context.HelpContextSectionID;

final class UnknownProsthesisTypeContainer implements ProsthesisTypeContainer {

    private final String mI18NName;
    private final String mI18NTooltip;


    /**
     * The name becomes the identity key once the container is registered, so it should not change
     * between requests for the same type.
     */
    UnknownProsthesisTypeContainer(final String i18nName, final String i18nTooltip) {

        super();
        mI18NName = i18nName;
        mI18NTooltip = i18nTooltip;
    }


    public ProsthesisType getProsthesisType() {
        return ProsthesisType.UNKNOWN;
    }


    public String getKey() {
        return mI18NName;
    }


    /**
     * Same value as getKey, so the displayed name and the registry key are always equal.
     */
    public String getProsthesisTypeI18N() {
        return getKey();
    }


    public String getProsthesisTypeI18NTooltip() {
        return mI18NTooltip;
    }


    public String getBannerResourceKey() {
        return getKey();
    }


    @Override
    public String toString() {
        return "UnknownProsthesisTypeContainer: " + getProsthesisType().getKey() + " " + getKey();
    }

    /**
     * Codes 102 and 104 both give Help.NONE; any code outside 101 to 104 throws
     * IllegalArgumentException, not a default context.
     */
    public HelpContext getHelpContext(int type) {

        HelpContext returnContext = null;

        // type is one of the help context type codes 101 to 104
        switch(type) {

            case 101:
                returnContext = Help.getContextInstance(HelpContextCategoryID.TEMPLATING_PROSTHESIS, HelpContextSectionID.UNKNOWN);
                break;

            case 102:
                returnContext = Help.NONE;
                break;

            case 103:
                returnContext = Help.getContextInstance(HelpContextCategoryID.EXAMINATION, HelpContextSectionID.TEMPLATE_SELECTION);
                break;

            case 104:
                returnContext = Help.NONE;
                break;

            default:
                throw new IllegalArgumentException("IllegalContextType: " + type);
        }

        return returnContext;
    }
}
