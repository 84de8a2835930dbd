package com.dranora.ortho.figure;

/** Alignment of the label
  */
public enum FigureLabelAlignment
{
    /**
     * Relative to the reference x: LEFT starts there, RIGHT ends there, CENTER is centred on it.
     */
    LEFT,
    RIGHT,
    CENTER
}
