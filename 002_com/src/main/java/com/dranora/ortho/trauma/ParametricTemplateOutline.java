package com.dranora.ortho.trauma;

import com.dranora.ortho.manufacturer.TemplateDBRecord;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Shape;

/**
 * The outline of a trauma template drawn from the parameters of its template record rather than
 * from a manufacturer drawing.
 */
public interface ParametricTemplateOutline {

    /**
     * Takes the outline's dimensions from the record.
     */
    void setOutlineParams(TemplateDBRecord rec);

    /**
     * The area the outline covers, for hit testing.
     */
    Shape getBounds(Graphics2D g2d);

    void draw(Graphics g);
}
