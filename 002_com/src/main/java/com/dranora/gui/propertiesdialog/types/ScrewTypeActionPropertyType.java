package com.dranora.gui.propertiesdialog.types;

import com.dranora.gui.propertiesdialog.ItemProperties;
import com.dranora.gui.propertiesdialog.PropertyKey;

/**************************************************************************
 * ScrewType property that provides no panel component.
 *************************************************************************/
public class ScrewTypeActionPropertyType extends ScrewTypePropertyType 
{
    /**
     * Returns no panel component for this property.
     * @param properties item properties.
     * @param key identifier for the property.
     * @return always null.
     */
    public OVPropertyComponent getPanelComponent(ItemProperties properties, PropertyKey key)
    {
        // Returning null means this property has no panel editor. The read-only label and menu are
        // still inherited.
        return null;
    }
}
