/*
 * Abstract base for osteotomy plates that keeps all plate behaviour inherited from PlateProsthesis
 * and changes only the panel it builds, so subclasses that don't override the hook show osteotomy
 * field titles.
 */
package com.dranora.ortho.trauma.plates.osteotomy;

import com.dranora.ortho.manufacturer.Manufacturer;
import com.dranora.ortho.manufacturer.Product;
import com.dranora.ortho.manufacturer.ProsthesisPanel;
import com.dranora.ortho.series.TemplatingView;
import com.dranora.ortho.trauma.plates.PlateProsthesis;

public abstract class OsteotomyPlateProsthesis extends PlateProsthesis {

    public OsteotomyPlateProsthesis( Manufacturer manufacturer, Product product ) {
        super(manufacturer, product);
    }
    public OsteotomyPlateProsthesis( ) {
        super();
    }

    @Override
    protected ProsthesisPanel makeProsthesisPanel(TemplatingView view, boolean enableLists, String prosthesisText) {
        // Passes this prosthesis and the three arguments through unchanged to the osteotomy panel.
        return new OsteotomyPlateProsthesisPanel(this, view, enableLists, prosthesisText);
    }
    
}
