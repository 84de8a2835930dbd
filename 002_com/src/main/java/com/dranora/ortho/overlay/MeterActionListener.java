package com.dranora.ortho.overlay;

import com.dranora.display.api.Displayable;

import java.awt.event.ActionListener;

/**
 * An interface that allows someone to hook a listener to a meter in much the
 * same way that an action listener can be hooked to menu and toolbar actions. 
 */
public interface MeterActionListener 
{
    /**
     * The type of measurements that this meter actually reports.
     * @return The measurements type of the meter.
     */
    public Displayable.MeasureType getMeasureType();

    /**
     * Set the variable that references a listener to the given target.
     * @param listener The listener to assign to the variable.
     */
    public void addActionListener(ActionListener listener);

    /**
     * Determine if the reference to a listener has already been set.
     * @return <code>true</code> if a listener has already been assigned to the
     * reference.
     */
    public boolean hasActionListener();
}
