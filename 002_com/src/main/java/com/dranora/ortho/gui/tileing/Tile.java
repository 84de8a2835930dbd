/*
 * Wraps a non-null Swing component so the tiling code can compare its shape, as width over height,
 * with the cells of a split layout.
 */
package com.dranora.ortho.gui.tileing;

import java.awt.Component;

public class Tile
{
    Component mComponent;

    public Tile(Component component)
    {
        if (component == null)
        {
            throw new IllegalArgumentException("Tiles must not be constructed with null components.");
        }
        mComponent = component;
    }

    public Component getComponent()
    {
        return mComponent;
    }

    /**
     * Reads the component's current size on each call; for example, 200 by 100 gives 2.0. With a
     * height of 0, double division yields infinity or NaN instead of throwing.
     */
    public double getFatness()
    {
        return (double)mComponent.getWidth() / (double)mComponent.getHeight();
    }

    public String toString()
    {
        return "Tile: " + mComponent.getWidth() + "*" + mComponent.getHeight();
    }

    public boolean equals(Object other)
    {
        boolean match = false;

        if (other instanceof Tile)
        {
            match = mComponent.equals(((Tile)other).mComponent);
        }
        return match;
    }

    /** Hash codes are not supported.
     *
     * @throws UnsupportedOperationException always
     */
    public int hashCode()
    {
        throw new UnsupportedOperationException("Tile does not support hash codes");
    }

}
