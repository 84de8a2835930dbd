package com.dranora.ortho.manufacturer;

/**
 * Interface to be implemented by template figure classes so that data which is only supplied
 * to the figure after it has been instantiated can be used by the figure.
 */
public interface TemplateFigure {
     /**
      * Sets the local warning message to be used by the figure
      * @param warning String representing the warning
      */
     public void setWarning(String warning);
}
