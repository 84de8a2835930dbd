/*
 * Boolean column renderer whose filter has three states: off, false or true. A popup holds three
 * sample checkboxes (disabled, enabled and unticked, enabled and ticked). Releasing the mouse over
 * one of them copies its enabled and ticked state onto the header checkbox, hides the popup,
 * refilters through the parent and moves focus. getFilters reads that header checkbox: disabled
 * means no filter, and otherwise its ticked state becomes the Boolean criterion. The header
 * checkbox and the popup are built once and reused by every header filter request.
 */
package com.pellarix.swing.common.renderers;

import com.pellarix.swing.common.MTLRenderParent;
import com.pellarix.swing.common.filters.MTLColumnFilter;
import com.pellarix.swing.common.filters.MTLColumnFilterBoolean;
import com.pellarix.swing.common.swing.MTLColumnHeaderFilterPanel;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JCheckBox;
import javax.swing.JLayeredPane;
import javax.swing.JPanel;

public class MTLColumnRendererDefaultBoolean extends MTLColumnRendererDefault
{
    private static final int                CHECKBOX_WIDTH      = 20;
    private static final int                CHECKBOX_HEIGHT     = 15;
    private static final int                POPUP_BORDER        = 10;

    private MTLColumnFilterBoolean          mFilter             = new MTLColumnFilterBoolean();
    /**
     * The header checkbox stores the filter state: enabled means active, and selected is the
     * value. It is created disabled, so only the popup changes it.
     */
    private JCheckBox                       mSearchCheckBox     = new JCheckBox();
    private MTLDefaultFilterPopupMenu       mPopupMenu          = null;
    
    public MTLColumnRendererDefaultBoolean()
    {
        mSearchCheckBox.setOpaque( false );
        mSearchCheckBox.setEnabled( false );
        mSearchCheckBox.setSelected( false );
        
        mPopupMenu = new MTLDefaultFilterPopupMenu();

        JPanel popupCheckbox = new JPanel();
        popupCheckbox.setOpaque( false );

        popupCheckbox.setLayout( new BoxLayout( popupCheckbox, BoxLayout.Y_AXIS ) );
        popupCheckbox.setBorder( BorderFactory.createEmptyBorder( 2, 2, 2, 2 ) );
        // The options are added in this order: no filter, false, true.
        popupCheckbox.add( createCheckboxButton( false, false ) );
        popupCheckbox.add( createCheckboxButton( true, false ) );
        popupCheckbox.add( createCheckboxButton( true, true ) );
        
        mPopupMenu.addFilterComponent( popupCheckbox );
    }
    
    public MTLColumnHeaderFilterPanel getHeaderFilterComponent( int columnIndex, MTLRenderParent parent, int width, int height )
    {
        MTLColumnHeaderFilterPanel filterHeader = new MTLColumnHeaderFilterPanel();
        
        JPanel filterPanel = new JPanel( new BorderLayout() );
        filterPanel.setOpaque( false );
        // The same checkbox instance is added to each new header panel, so it moves into the most
        // recent one.
        filterPanel.add( mSearchCheckBox );

        filterHeader.addFilterComponent( filterPanel );
        
        filterHeader.addFilterPopupButton( getHeaderPopupComponent( columnIndex, width, height ), getPopupMenuIcon() );
        
        return filterHeader;
    }
    
    public MTLDefaultFilterPopupMenu getHeaderPopupComponent( int columnIndex, int width, int height )
    {
        // Width follows the column; height is three checkbox rows plus the border allowance, 15 *
        // 3 + 10 = 55 pixels.
        mPopupMenu.setPreferredSize( new Dimension( width, CHECKBOX_HEIGHT * 3 + POPUP_BORDER ) );
        return mPopupMenu;
    }
    
    /**
     * Returns null, not an empty array, when the header checkbox is disabled; otherwise it
     * refreshes the shared filter from the tick state and returns that filter alone.
     */
    public MTLColumnFilter[] getFilters()
    {
        MTLColumnFilter[] filters = null;
        
        boolean enabled = mSearchCheckBox.isEnabled();
        
        if( enabled )
        {
            mFilter.setBoolean( mSearchCheckBox.isSelected() );
            filters = new MTLColumnFilterBoolean[] { mFilter };
        }
        
        return filters;
    }
    
    /**
     * Returns to the no-filter state but does not refilter on its own.
     */
    public void resetFilters()
    {
        mSearchCheckBox.setEnabled( false );
        mSearchCheckBox.setSelected( false );
        
        super.resetFilters();
    }

    protected void complete()
    {
        // The popup is hidden before refiltering and moving focus.
        mPopupMenu.setVisible( false );
        
        super.complete();
    }
    
    /**
     * Copies the chosen sample's state; for example, the enabled unticked sample produces a filter
     * that matches false.
     */
    protected void update( JCheckBox checbox )
    {
        mSearchCheckBox.setEnabled( checbox.isEnabled() );
        mSearchCheckBox.setSelected( checbox.isSelected() );

        complete();
    }

    /**
     * Each option is a checkbox beneath a transparent panel on a higher layer, so clicks reach the
     * listener instead of toggling the sample. Sizes and bounds are set explicitly because
     * JLayeredPane has no layout manager by default.
     */
    private JLayeredPane createCheckboxButton( boolean enabled, boolean selected )
    {
        Dimension dim = new Dimension( CHECKBOX_WIDTH, CHECKBOX_HEIGHT );
        
        // create a layered pane.  The checkbox lies on a lower layer, and a clear panel, which
        // listens for mouse clicks, lies on a higher layer above it.
        JLayeredPane layeredPane = new JLayeredPane();
        layeredPane.setMinimumSize( dim );
        layeredPane.setPreferredSize( dim );
        layeredPane.setMaximumSize( dim );
        
        JCheckBox checkbox = new JCheckBox();
        checkbox.setOpaque( false );
        checkbox.setEnabled( enabled );
        checkbox.setSelected( selected );
        checkbox.setMinimumSize( dim );
        checkbox.setPreferredSize( dim );
        checkbox.setMaximumSize( dim );
        checkbox.setBounds( 0, 0, CHECKBOX_WIDTH, CHECKBOX_HEIGHT );
        
        // The checkbox is on layer 101 and the click panel on 102; the higher layer paints on top
        // and receives the mouse events.
        layeredPane.add( checkbox, new Integer(101) );
        
        JPanel clickPanel = new JPanel();
        clickPanel.setOpaque( false );
        clickPanel.setMinimumSize( dim );
        clickPanel.setPreferredSize( dim );
        clickPanel.setMaximumSize( dim );
        clickPanel.setBounds( 0, 0, CHECKBOX_WIDTH, CHECKBOX_HEIGHT );
        clickPanel.addMouseListener( new CheckBoxListener( this, checkbox ) );
        
        layeredPane.add( clickPanel, new Integer( 102 ) );
        
        return layeredPane;
    }
    
    private static class CheckBoxListener extends MouseAdapter
    {
        private MTLColumnRendererDefaultBoolean  mParent  = null;
        private JCheckBox                       mCheckbox = null;
        
        public CheckBoxListener( MTLColumnRendererDefaultBoolean parent, JCheckBox checkbox )
        {
            mParent = parent;
            mCheckbox = checkbox;
        }
        
        /**
         * The update happens when the mouse button is released, not on a full click.
         */
        public void mouseReleased( MouseEvent event )
        {
            mParent.update( mCheckbox );
        }
    }
}
