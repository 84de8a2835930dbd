package com.dranora.display.api;

/**
 * Interface that enables a listener to react to rescale events.
 */
public interface RescaleListener {

    /**
     * The action to perform when a rescale event occurs.
     * 
     * @param newScaleFactorDouble this value is not to be overlaid with the existing scaling factor at each step i.e. if the scale was 1.2 then 1.44
     *        the new scaling = 1.44 and not 1.44 * 1.2
     */
    public void reScaleTo(double newScaleFactorDouble);

}
