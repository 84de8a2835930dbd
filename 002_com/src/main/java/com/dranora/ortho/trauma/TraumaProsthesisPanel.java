package com.dranora.ortho.trauma;

import com.dranora.ortho.manufacturer.Prosthesis;
import com.dranora.ortho.manufacturer.ProsthesisPanel;
import com.dranora.ortho.series.TemplatingView;

import javax.swing.JPanel;

/**
 * Planning panel of a trauma prosthesis (nail or plate). Besides the prosthesis' own lists it has
 * room for extra lists, such as the screws used with it.
 */
public abstract class TraumaProsthesisPanel extends ProsthesisPanel {

    public TraumaProsthesisPanel(Prosthesis prosthesis, TemplatingView view, boolean allowEdits, String topLabel) {
        super(prosthesis, view, allowEdits, topLabel);
    }

    /**
     * Adds the extra lists of the given component to the panel.
     */
    protected abstract void buildExtraLists(int componentID, JPanel panel, boolean allowEdits);
}
