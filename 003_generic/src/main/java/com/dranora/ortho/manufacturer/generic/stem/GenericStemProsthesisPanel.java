/*
 * Provides a hip-stem selection panel for generic stems with no behaviour of its own. The
 * three-argument constructor also builds the display, while the four-argument one does not.
 */
package com.dranora.ortho.manufacturer.generic.stem;

import com.dranora.ortho.manufacturer.HipStemProsthesisPanel;
import com.dranora.ortho.manufacturer.Prosthesis;
import com.dranora.ortho.series.TemplatingView;

/**
 * Allows selection of a single generic stem component.
 *
 * @see Prosthesis#makeProsthesisPanel
 */
public class GenericStemProsthesisPanel extends HipStemProsthesisPanel {
    public GenericStemProsthesisPanel(final Prosthesis inProsthesis, 
            final TemplatingView inView,
            final boolean inAddNeckAngleSlider) {
        this(inProsthesis, inView, inAddNeckAngleSlider, null);
        // makeDisplay runs only after the full superclass construction, reusing the same slider
        // flag.
        makeDisplay(inAddNeckAngleSlider);
    }
    
    public GenericStemProsthesisPanel(final Prosthesis inProsthesis, 
            final TemplatingView inView,
            final boolean inAddNeckAngleSlider, final String isBreakPreference) {
        super(inProsthesis, inView, inAddNeckAngleSlider, isBreakPreference);
    }
}
