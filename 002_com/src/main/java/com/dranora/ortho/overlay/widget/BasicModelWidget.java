package com.dranora.ortho.overlay.widget;

import com.dranora.ovmodel.OVModel;

/**
 * Model widget.
 *
 */
public class BasicModelWidget extends BasicWidget implements ModelWidget {

    private final String mName;

    private final String mI18NName;

    /**
     * Widget Constructor
     *
     * @param name a unique name for this widget.
     * @param i18NName a unique identifer that should be used if the name needs
     * to be internationalised.
     */
    public BasicModelWidget(String name, String i18NName) {
        // The name and i18NName are kept only to be passed to WidgetProperties in
        // createProperties.
        mName = name;
        mI18NName = i18NName;
    }

    public OVModel getModel() {
        return null;
    }

    @Override
    protected WidgetProperties createProperties() {
        return new WidgetProperties(116, mName, mI18NName);
    }
}
