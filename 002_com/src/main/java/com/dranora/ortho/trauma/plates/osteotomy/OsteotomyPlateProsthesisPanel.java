/*
 * Panel for osteotomy plates that works like the general plate panel except for one field title.
 * The plate style field takes its label from the osteotomy resource bundle, and every other field
 * ID falls back to the parent panel's title.
 */
package com.dranora.ortho.trauma.plates.osteotomy;

import com.dranora.ortho.env.lang.OVResourceBundle;
import com.dranora.ortho.manufacturer.Prosthesis;
import com.dranora.ortho.series.TemplatingView;
import com.dranora.ortho.trauma.plates.PlateProsthesisPanel;
import com.dranora.templatedb.TemplateConstants;

public class OsteotomyPlateProsthesisPanel extends PlateProsthesisPanel {

    private final static OVResourceBundle mResBundle = OVResourceBundle.getBundle("com.dranora.ortho.trauma.plates.osteotomy.ResBundle");

    public OsteotomyPlateProsthesisPanel(Prosthesis prosthesis, TemplatingView view, boolean enableLists, String prosthesisText) {
        super( prosthesis, view, enableLists, prosthesisText );
    }

    @Override
    protected String getFieldTitle(int fieldID) {

        // Only PLATE_STYLE_ID is handled here; the case returns directly, so no break is needed,
        // and any other ID drops through to the superclass lookup.
        switch( fieldID ) {
            // style field
            case TemplateConstants.PLATE_STYLE_ID:
                return mResBundle.getString("Style_Title");
        }
        return super.getFieldTitle(fieldID);
    }

}
