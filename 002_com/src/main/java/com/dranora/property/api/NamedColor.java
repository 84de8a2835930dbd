package com.dranora.property.api;

import com.pellarix.common.env.MTLDisposable;

import java.awt.Color;

/**
 * The NamedColor interface pairs a colour name with
 * the Color instance to which that name refers.
 * 
 * 
 */
public interface NamedColor extends MTLDisposable { 
    
    /** Get the name of the entry in the colour map.
     *
     *@return Name. */
    String getName();

    /** Get the colour of the entry in the colour map.
     *
     *@return Colour.*/
    Color getColor();
}
