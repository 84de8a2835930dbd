package com.dranora.orthovet.trauma.plates.tplo;

import com.dranora.env.typelists.BodyAxis;
import com.dranora.ortho.manufacturer.Prosthesis;
import com.dranora.ortho.series.TemplatingView;
import com.dranora.ortho.trauma.plates.PlateProsthesisPanel;

/**
 * <tt>TPLOProsthesisPanelVET</tt> extends <tt>PlateProsthesisPanel</tt>
 * to account for VET specific requirements with templating.
 */
public class TPLOProsthesisPanelVET extends PlateProsthesisPanel {

    /**
     * Constructor
     *
     * @param   prosthesis   the <tt>Prosthesis</tt> for this panel
     * @param   templatingView   the <tt>TemplatingView</tt> for this panel
     */
    public TPLOProsthesisPanelVET(Prosthesis prosthesis, TemplatingView templatingView, boolean enableLists, String prosthesisText) {
        // enableLists is passed through without change. The prosthesis builds this panel with its
        // restrictLists value here.
        super(prosthesis, templatingView, enableLists, prosthesisText);
    }

    /**
     * TPLO's measureProjection is always TRANSVERSE
     * @return BodyAxis.TRANSVERSE
     */
    public BodyAxis getMeasureProjection(int fieldID) {
        // fieldID is ignored: every field of a TPLO plate is measured in the transverse
        // projection, whatever the caller asks for.
        return BodyAxis.TRANSVERSE;
    }
}
