package com.dranora.ortho.figure;

import com.dranora.ortho.overlay.Handle;
import com.dranora.ortho.series.TemplatingView;

/**
 * This class is the root of the heirarchy of figures
 * which have visible measurements associated with them.
 * <p>
 * The heirarchy is induced by the variety of graphical shapes
 * with which measurements are used. This implementation is used
 * where a measurement label (MeterDisplay) is placed on a
 * generic figure. 
 * 
 */
public abstract class AbstractMeterFigure extends AbstractLabelFigure {

    /**
     * Constructs a Figure. This should only ever be instantiated
     * by subclasses.
     *
     * @param meterDisplay   the meter (type of OVDisplay) object to be placed on
     *                       the figure.
     * @param visible        whether the measured values are visible.
     */
	public
	AbstractMeterFigure(MeterDisplay meterDisplay, boolean visible)
	{
	    // The visible flag has no effect: AbstractLabelFigure always starts with measures visible.
	    // Call setMeasuresVisible(false) afterwards to hide them.
	    super(meterDisplay,visible);
	}
	
    /**
     * Returns the value of the meter text (i.e. angle).
     * 
     * @return the meter text.
     */
    abstract public String getAnnotation();
    
	/**
	 * Updates the value of the meter and the text to display. The format
	 * of the text string is defined by the view parameter.
	 * 
	 * @param annotation the value to be updated
	 * @param view determines the format of the text, or <tt>null</tt> if
	 * the meter does not exist in any view.
     */
    abstract public void setAnnotation(String annotation, TemplatingView view);

    /**
     * <code>updateValue</code> recalculates the value of the measurement
     * and stores it.
     *
     * @param h an array of handles.
     */
    abstract public double[] updateValue(Handle[] h);
}
