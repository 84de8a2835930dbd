/*
 * A prosthesis GUI that is hidden when its warning text is null. Otherwise, each call builds a new
 * warning area, adds it at "Center", shows it and sets the text.
 */
package com.dranora.ortho.manufacturer;

import javax.swing.JPanel;

public class BasicProsthesisGui extends ProsthesisGui
{
    private JPanel mWarningArea;
    
	public BasicProsthesisGui(ProsthesisPanel prosthesisPanel, boolean enableLists)
	{
		super(prosthesisPanel, enableLists);
	}
	
	public void setWarningText(String description)
	{
		setVisible(description == null ? false : true);
		if (( description != null ) ) {
			mWarningArea = buildWarningTextArea(description);
			add(mWarningArea, "Center");
			mWarningArea.setVisible(true);
			setText(description);
		}
	}

}
