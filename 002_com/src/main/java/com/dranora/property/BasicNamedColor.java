/*
 * Pairs a display name with an AWT colour, with no setters; dispose clears both, after which the
 * getters return null. Equals is not overridden, so COLOR_LIST checks in BasicOVPropertyKey match
 * only the same instance.
 */
package com.dranora.property;

import com.dranora.property.api.NamedColor;

import java.awt.Color;

public class BasicNamedColor
    implements NamedColor {

    private String mName;
    private Color mColor;

    public BasicNamedColor(final String name, final Color color) {
        mName = name;
        mColor = color;
    }

    /*
     * @see com.pellarix.common.env.MTLDisposable#dispose()
     */
    public void dispose() {
        mName = null;
        mColor = null;
    }

    /*
     * @see com.dranora.property.api.NamedColor#getName()
     */
    public String getName() {
        return mName;
    }

    /*
     * @see com.dranora.property.api.NamedColor#getColor()
     */
    public Color getColor() {
        return mColor;
    }

}
