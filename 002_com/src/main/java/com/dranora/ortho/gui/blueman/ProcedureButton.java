/*
 * An icon button that keeps the UserSelection it represents. The icon comes from the procedure for
 * the selection's side, and the label is the localized procedure name. The HTML tooltip adds a
 * body-area prefix only when the procedure has more than one appropriate body area and the
 * selection's area is not ALL.
 */
package com.dranora.ortho.gui.blueman;

import com.pellarix.swing.button.MTLIconButton;
import com.dranora.env.typelists.BodyArea;
import com.dranora.ortho.activity.Procedure;

import java.awt.Color;

/**
 * Extends MTLIconButton to allow it to store a UserSelection state
 */
class ProcedureButton extends MTLIconButton
{
    private UserSelection mUserSelection;

    public ProcedureButton(UserSelection us, Color backgroundColour)
    {
        super(us.getProcedure().getIcon( us.getProcedureLaterality() ),
                us.getProcedure().toLocaleString(), 2, backgroundColour);

        mUserSelection = us;

        Procedure procedure = us.getProcedure();
        BodyArea[] bodyareas = procedure.getAppropriateBodyAreas();
        // A procedure with no appropriate body areas gets no tooltip at all.
        if (bodyareas.length > 0 )
        {
            if ((bodyareas.length > 1) && (us.getBodyArea() != BodyArea.ALL))
            {
                setToolTipText("<html><b>"+us.getBodyArea()+" - "+ procedure.toLocaleString()+"</b><br>" + procedure.getToolTip() + "</html>");
            }
            else
            {
                setToolTipText("<html><b>"+procedure.toLocaleString()+"</b><br>" + procedure.getToolTip() + "</html>");
            }
        }
    }

    public UserSelection getUserSelection()
    {
        return mUserSelection;
    }
}
