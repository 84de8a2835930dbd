/*
 * Exposes three string getters: a prosthesis type key, its I18N name and its tooltip.
 */
package com.dranora.ortho.prosthesis.prosthesistype;

public interface ProsthesisTypeContainerParams {

    public String getProsthesisTypeKey();
    public String getProsthesisTypeI18NName();
    public String getProsthesisTypeI18NToolTip();

}
