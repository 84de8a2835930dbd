/*
 * Defines an action property type registered as "ActionPosition" that keeps the string storage and
 * menu entry inherited from ActionPropertyType but supplies no editing panel, since
 * getPanelComponent returns null.
 */
package com.dranora.gui.propertiesdialog.types;

import com.dranora.gui.propertiesdialog.ItemProperties;
import com.dranora.gui.propertiesdialog.PropertyKey;
import com.dranora.ortho.env.lang.OVResourceBundle;

/**
 * An action property type which provides no panel component.
 */
public class ActionPositionPropertyType extends ActionPropertyType {
	private static final OVResourceBundle RESBUNDLE = OVResourceBundle.getBundle("com.dranora.gui.propertiesdialog.types.ResBundle");

	public ActionPositionPropertyType() {
		super("ActionPosition", RESBUNDLE);
	}

	public OVPropertyComponent getPanelComponent(ItemProperties item,
			PropertyKey itemPropKey) {
		return null;
	}
}
