package com.pellarix.swing.panel.verticalflow;

import java.awt.Component;
import java.awt.Dimension;

/**
 * Private class keeping a layout component, its position and mode
 */
@SuppressWarnings("javadoc")
class VFLayoutComponent
{
    // ---- Members ----------------------------------------

    /**
     * Component to hold
     */
    private Component mComponent;

    /**
     * Position mode of the component
     */
    private VFPosition mPosition;

    /**
     * Resize mode of the component
     */
    private VFMode mMode;

    // ---- Init -------------------------------------------

    /**
     * Creates a new container with the given component and modes
     * @param component   the component to hold
     * @param position    position constraint
     * @param mode        size constraint
     */
    public VFLayoutComponent(Component component, VFPosition position, VFMode mode)
    {
        // All accessors and setters below delegate to this one component; the two modes are kept
        // only for the layout to read.
        mComponent = component;
        mPosition = position;
        mMode = mode;
    }

    // ---- Methods ----------------------------------------

    /**
     * @param component the component to compare
     * @return true if both components are equal, false otherwise
     */
    public boolean isComponent(Component component)
    {
        // Compares by identity, not equals(), so only the very instance that was added matches.
        return mComponent == component;
    }

    /**
     * @return the layout's positional constraint of this component
     */
    public VFPosition getLayoutPosition()
    {
        return mPosition;
    }

    /**
     * @return the layout's size constraint of this component
     */
    public VFMode getLayoutMode()
    {
        return mMode;
    }

    /**
     * @see Component#isVisible()
     */
    public boolean isVisible()
    {
        return mComponent.isVisible();
    }

    /**
     * @see Component#getPreferredSize()
     */
    public Dimension getPreferredSize()
    {
        return mComponent.getPreferredSize();
    }

    /**
     * @see Component#getSize()
     */
    public Dimension getSize()
    {
        return mComponent.getSize();
    }

    /**
     * @see Component#getMinimumSize()
     */
    public Dimension getMinimumSize()
    {
        return mComponent.getMinimumSize();
    }

    /**
     * @see Component#getMaximumSize()
     */
    public Dimension getMaximumSize()
    {
        return mComponent.getMaximumSize();
    }

    /**
     * @see Component#setSize(int, int)
     */
    public void setSize(int width, int height)
    {
        mComponent.setSize(width, height);
    }

    /**
     * @see Component#setLocation(int, int)
     */
    public void setLocation(int x, int y)
    {
        mComponent.setLocation(x, y);
    }

    // ---- Debug Methods ------------------------------------

    /**
     * @return debug String with configuration info
     */
    public String debugComponent()
    {
        // Produces a tab-separated line such as "[p=TOP   \tm=FIXED   \t] name"; the name part
        // comes from getName() and may carry the class-name fallback.
        return "[p=" + getLayoutPosition() + "   \tm=" + getLayoutMode() + "   \t] " + getName();
    }

    /**
     * @return debug String with location info
     */
    public String debugLocation()
    {
        return "[x=" + mComponent.getX() + "\ty=" + mComponent.getY() + "\t]";
    }

    /**
     * @return debug String with size info
     */
    public String debugPreferredSize()
    {
        // Each getter is called again for every field, so each number reflects the component's
        // state at that call.
        return "[pw=" + mComponent.getPreferredSize().width + "\tph=" + mComponent.getPreferredSize().height + "\t]";
    }
    /**
     * @return debug String with mininum size info
     */
    public String debugMinimumSize()
    {
        return "[mnw=" + mComponent.getMinimumSize().width + "\tmnh=" + mComponent.getMinimumSize().height + "\t]";
    }
    /**
     * @return debug String with maximum size info
     */
    public String debugMaximumSize()
    {
        return "[mxw=" + mComponent.getMaximumSize().width + "\tmxh=" + mComponent.getMaximumSize().height + "\t]";
    }

    /**
     * @return debug String with size info
     */
    public String debugSize()
    {
        return "[sw=" + mComponent.getSize().width + "\tsh=" + mComponent.getSize().height + "\t]";
    }

    /**
     * @return the name of the component or if empty, the class name
     */
    public String getName()
    {
        String name = mComponent.getName();
        // Only a null name falls back; an empty name set on the component is returned as is.
        if (name == null)
        {
            // The leading apostrophe marks a class-name fallback, so it can be told apart from a
            // name set on the component.
            name = "'" + debugClassName(mComponent);
        }
        return name;
    }

    /**
     * @param object object to get class name of
     * @return the class name without package's path
     */
    private String debugClassName(Object object)
    {
        String clazz = object.getClass().getName();
        // With no dot, lastIndexOf gives -1 and the full name is kept; "java.awt.Button" becomes
        // "Button", and a nested class keeps its "Outer$Inner" form.
        int pos = clazz.lastIndexOf(".");
        if (pos > 0)
        {
            clazz = clazz.substring(pos + 1);
        }
        return clazz;
    }

}
