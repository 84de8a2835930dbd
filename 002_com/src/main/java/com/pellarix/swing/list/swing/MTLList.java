/*
 * Extends JXList with its own orientation value, which it maps onto JList's layout orientation and
 * visible row count. It stores that value so renderers can read it, and it reports its parent's
 * size so cells can be sized to the visible area.
 */
package com.pellarix.swing.list.swing;

import com.pellarix.swing.common.MTLRenderParent;
import com.pellarix.swing.list.MTLListOrientation;

import java.util.ArrayList;
import java.util.Collection;

import javax.swing.JList;
import javax.swing.ListModel;

import org.jdesktop.swingx.JXList;

/**
 * Type that beefs up a normal JList with a variety of functionality.
 */
@SuppressWarnings("serial")
public class MTLList extends JXList implements MTLRenderParent
{
    private MTLListOrientation mLayoutOrientation;
    
    public MTLList(ListModel model)
    {
        super();
        setModel(model);
    }

    /**
     * Every int goes through MTLListOrientation.getOrientation, which returns HORIZONTAL for any
     * value.
     */
    @Override
    public void setLayoutOrientation(int orientation)
    {
        setListOrientation(MTLListOrientation.getOrientation(orientation));
    }

    public void setListOrientation(MTLListOrientation orientation)
    {
        this.mLayoutOrientation = orientation;
        switch(orientation)
        {
            // HORIZONTAL is HORIZONTAL_WRAP capped at one visible row; -1 in the wrap cases lets
            // JList fill as many rows or columns as the visible area holds. VERTICAL leaves the
            // visible row count unchanged.
            case HORIZONTAL:
                super.setLayoutOrientation(JList.HORIZONTAL_WRAP);
                setVisibleRowCount(1);
                break;
            case HORIZONTAL_WRAP:
                super.setLayoutOrientation(JList.HORIZONTAL_WRAP);
                setVisibleRowCount(-1);
                break;
            case VERTICAL:
                super.setLayoutOrientation(JList.VERTICAL);
                break;
            case VERTICAL_WRAP:
                super.setLayoutOrientation(JList.VERTICAL_WRAP);
                setVisibleRowCount(-1);
                break;
        }
    }

    public MTLListOrientation getListOrientation()
    {
        return this.mLayoutOrientation;
    }

    @Override
    public void filter()
    {
        
    }

    @Override
    public Collection getValues(int columnIndex)
    {
        
        return new ArrayList<>();
    }

    @Override
    public void removeEditor()
    {
        
        
    }

    /**
     * Reads the parent's size, which is the scroll pane's viewport when the list is wrapped in
     * one; the list must have a parent, or this throws NullPointerException.
     */
    public int getTotalHeight()
    {
       return getParent().getHeight();
    }

    public int getTotalWidth()
    {
        return getParent().getWidth();
    }

}
