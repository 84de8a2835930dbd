/*
 * Radio button panel type that is also disposable, adding no members.
 */
package com.dranora.gui;

import com.pellarix.common.env.MTLDisposable;
import com.pellarix.swing.panel.grid.MTLRadioButtonPanel;

public class RadioButtonPanel extends MTLRadioButtonPanel implements MTLDisposable {
	
}
