/*
 * Default column renderer: it builds a sortable header title, offers no filter header, and picks a
 * cell component based on the value's type, wrapped in a panel coloured from UIManager table keys.
 * The constructor builds the sort and popup icons through updateIconUI, and a UIManager key can
 * override each one. getHeaderTitleComponent records the render parent that filter() and
 * complete() later use, so those do nothing until a title has been requested or setMTLRenderParent
 * has been called. Subclasses add filtering by overriding the filter header and filter methods.
 */
package com.pellarix.swing.common.renderers;

import com.pellarix.swing.common.MTLColumnEntry;
import com.pellarix.swing.common.MTLColumnSortOrder;
import com.pellarix.swing.common.MTLRenderParent;
import com.pellarix.swing.common.filters.MTLColumnFilter;
import com.pellarix.swing.common.swing.MTLColumnHeaderFieldPanel;
import com.pellarix.swing.common.swing.MTLColumnHeaderFieldSortablePanel;
import com.pellarix.swing.common.swing.MTLColumnHeaderFilterPanel;
import com.pellarix.swing.icons.MTLIcon;
import com.pellarix.swing.icons.TriangleIcon;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.UIManager;

public class MTLColumnRendererDefault implements MTLColumnRenderer
{
    /**
     * UIManager keys checked for icon overrides; an Icon registered under a key replaces the
     * built-in triangle.
     */
    public static final String  SORT_UP_ICON_KEY    = "ColumnRenderer.sortUpIcon";
    public static final String  SORT_DOWN_ICON_KEY  = "ColumnRenderer.sortDownIcon";
    public static final String  POP_UP_ICON_KEY     = "ColumnRenderer.popupMenuIcon";
    
    private Icon                mSortUpIcon         = null;
    private Icon                mSortDownIcon       = null;
    private Icon                mPopupMenuIcon      = null;
    /**
     * Holds the last parent passed to getHeaderTitleComponent. While it is null, filter and
     * complete skip any parent call.
     */
    private MTLRenderParent     mMTLRenderParent    = null;
    
    public MTLColumnRendererDefault()
    {
        updateIconUI();
    }
    
    /**
     * Returns null for a null string; otherwise returns one of the two table fonts.
     */
    public static Font getEntryFont( String string )
    {
        Font font = null;
        
        if( string != null )
        {
            Font fontNormal = UIManager.getFont( "Table.font" );
            Font fontLarge = UIManager.getFont( "Table.fontLarge" );
            
            // canDisplayUpTo returns -1 when Table.font can show every character, or otherwise the
            // index of the first one it cannot. For example, a string whose third character is
            // missing gives 2, which selects Table.fontLarge if that font is registered.
            if( fontNormal.canDisplayUpTo( string ) >= 0 && fontLarge != null )
            {
                font = fontLarge;
            }
            else
            {
                font = fontNormal;
            }
        }
        
        return font;
    }
    
    public static Color getCellForeground( int row, boolean isSelected )
    {
        return (isSelected) ?
                UIManager.getColor( "Table.selectionForeground" ) :
                UIManager.getColor( "Table.foreground" );
    }
    
    /**
     * Selection takes priority over striping. Unselected even rows (0, 2, 4, and so on) use
     * Table.alternateBackground when it is defined, odd rows keep Table.background, and white is
     * the fallback when no key is set.
     */
    public static Color getCellBackground( int row, boolean isSelected )
    {
        Color color = UIManager.getColor( "Table.background" );
        if( isSelected )
        {
            color = UIManager.getColor( "Table.selectionBackground" );
        }
        else
        {
            if( row % 2 == 0 )
            {
                Color altColor = UIManager.getColor( "Table.alternateBackground" );
                if( altColor != null )
                {
                    color = altColor;
                }
            }
        }
        if( color == null )
        {
            color = Color.WHITE;
        }
        
        return color;
    }

    public void setMTLRenderParent( MTLRenderParent mtlTable )
    {
        mMTLRenderParent = mtlTable;
    }
    
    public MTLRenderParent getMTLRenderParent()
    {
        return mMTLRenderParent;
    }

    /**
     * Stores the parent for later filter calls, then chooses the up triangle for ASCENDING and the
     * down triangle for DESCENDING; any other order gives a header without an icon.
     */
    public MTLColumnHeaderFieldPanel getHeaderTitleComponent( int columnIndex, MTLRenderParent parentComponent, String title, MTLColumnSortOrder order )
    {
        setMTLRenderParent( parentComponent );
        
        Icon icon = null;
        
        if( order == MTLColumnSortOrder.ASCENDING )
        {
            icon = mSortUpIcon;
        }
        else if( order == MTLColumnSortOrder.DESCENDING )
        {
            icon = mSortDownIcon;
        }
        
        return new MTLColumnHeaderFieldSortablePanel( columnIndex, title, icon );
    }

    /**
     * The base renderer has no filter row; MTLColumnRendererDefaultBoolean overrides this with a
     * checkbox filter.
     */
    public MTLColumnHeaderFilterPanel getHeaderFilterComponent( int columnIndex, MTLRenderParent parentComponent, int width, int height ) 
    {
        return null;
    }
    
    /**
     * Returns null here; subclasses with a filter popup override it and pass the result to their
     * filter header.
     */
    public MTLDefaultFilterPopupMenu getHeaderPopupComponent( int columnIndex, int width, int height )
    {
        return null;
    }

    /**
     * Unwraps a column entry into its display object and tooltip, maps the value to a component by
     * type, and wraps that component in a CellPanel sized width by height, where -1 in either
     * dimension means the component's preferred size.
     */
    public JComponent getCellRendererComponent( MTLRenderParent parentComponent, Object value, boolean isSelected, boolean hasFocus, int row, int column, int width, int height )
    {
        JComponent component = null;
        
        final Color backgroundColor = getCellBackground( row, isSelected );
        final Color foregroundColor = getCellForeground( row, isSelected );
        
        String tooltipText = null;
        
        // An entry's own tooltip takes precedence, and the branches below supply one only when the
        // entry gave none.
        if( value instanceof MTLColumnEntry )
        {
            MTLColumnEntry entry = (MTLColumnEntry)value;
            value = entry.getDisplayObject();
            tooltipText = entry.getTooltipText();
        }
        
        // Label and panel values are used as the component itself rather than copied, so that same
        // instance is placed into the new CellPanel and recoloured.
        if( value instanceof JLabel )
        {
            JLabel label = (JLabel)value;
            label.setHorizontalAlignment( JLabel.CENTER );
            if( tooltipText == null )
            {
                tooltipText = label.getToolTipText();
            }
            component = label;
        }
        else if( value instanceof ImageIcon )
        {
            // ImageIcon is tested before Icon so that its description can serve as the tooltip;
            // plain Icons get no tooltip of their own.
            ImageIcon icon = (ImageIcon)value;
            
            if( tooltipText == null )
            {
                tooltipText = icon.getDescription();
            }
            
            JLabel label = new JLabel( icon );
            label.setHorizontalAlignment( JLabel.CENTER );
            
            component = label;
        }
        else if( value instanceof Icon )
        {
            Icon icon = (Icon)value;
            JLabel label = new JLabel( icon );
            label.setHorizontalAlignment( JLabel.CENTER );
            
            component = label;
        }
        else if( value instanceof Boolean )
        {
            JCheckBox checkBox = new JCheckBox();
            checkBox.setSelected( ((Boolean)value).booleanValue() );
            checkBox.setHorizontalAlignment( JCheckBox.CENTER );
            
            component = checkBox;
        }
        else if( value instanceof JPanel )
        {
            JPanel p = (JPanel)value;
            
            if( tooltipText == null )
            {
                tooltipText = p.getToolTipText();
            }
            
            component = p;
        }
        else if( value != null )
        {
            // Any other non-null value shows its toString text, which also becomes the tooltip if
            // none has been set.
            String displayText = value.toString();
            if( tooltipText == null )
            {
                tooltipText = displayText;
            }
            
            JTextField field = new JTextField( displayText );
            // A two-pixel side padding keeps the text off the cell edges, and the field is made
            // read-only.
            field.setBorder( BorderFactory.createEmptyBorder( 0, 2, 0, 2 ) );
            // The font is chosen from the text itself, so characters missing from Table.font can
            // fall back to Table.fontLarge.
            field.setFont( getEntryFont( displayText ) );
            field.setEditable( false );
            component = field;
        }
        else
        {
            // A null value produces an empty read-only field, so every branch yields a component.
            JTextField field = new JTextField( "" );
            field.setBorder( BorderFactory.createEmptyBorder( 0, 2, 0, 2 ) );
            field.setEditable( false );
            component = field;
        }
        
        if( component != null )
        {
            // The child is added before colours and tooltip are set, because CellPanel's setters
            // copy them only to children already present.
            CellPanel panel = new CellPanel();
            panel.add( component, BorderLayout.CENTER );
            panel.setForeground( foregroundColor );
            panel.setBackground( backgroundColor );
            if( tooltipText != null )
            {
                panel.setToolTipText( tooltipText );
            }
            
            // For example, a width of -1 with a field whose preferred width is 30 gives a cell 30
            // pixels wide.
            if(width == -1)
            {
                width = (int)component.getPreferredSize().getWidth();
            }
            if(height == -1)
            {
                height = (int)component.getPreferredSize().getHeight();
            }
            
            Dimension dim = new Dimension(width, height);
            component.setSize( dim );
            component.setPreferredSize( dim );
            
            panel.setSize( dim );
            panel.setPreferredSize( dim );
            
            return panel;
        }
        else
        {
            return component;
        }
    }
    
    /**
     * Returns an empty array rather than null, whereas the Boolean subclass returns null when its
     * filter is inactive.
     */
    public MTLColumnFilter[] getFilters()
    {
        MTLColumnFilter[] filters = new MTLColumnFilter[0];
        
        return filters;
    }
    
    public void resetFilters()
    {
        // default implementation does nothing
    }

    protected Icon getSortUpIcon()
    {
        return mSortUpIcon;
    }

    protected Icon getSortDownIcon()
    {
        return mSortDownIcon;
    }
    
    protected Icon getPopupMenuIcon()
    {
        return mPopupMenuIcon;
    }
    
    /**
     * Asks the recorded parent to refilter; without a parent, nothing happens.
     */
    protected void filter()
    {
        MTLRenderParent parent = getMTLRenderParent();
        
        if( parent != null )
        {
            parent.filter();
        }
    }
    
    /*
     * Expected to be overridden in subclasses 
     */
    protected void complete()
    {
        // Refilters first and then transfers the parent's focus; the Boolean subclass reaches this
        // after the user picks a filter option.
        filter();
        
        MTLRenderParent parent = getMTLRenderParent();
        
        if( parent != null )
        {
            parent.transferFocus();
        }
    }
    
    /**
     * Builds triangle icons coloured from TableHeader.foreground for sorting and from
     * Table.foreground for the popup, and each is replaced by a UIManager icon if its key is set.
     * The constructor calls this, so the UIManager values present at construction are the ones
     * used.
     */
    protected void updateIconUI()
    {
        TriangleIcon sortUpIcon = new TriangleIcon( 4, 3, TriangleIcon.Direction.UP );
        sortUpIcon.setForeground( UIManager.getColor( "TableHeader.foreground" ) );
        mSortUpIcon = setIcon( SORT_UP_ICON_KEY, sortUpIcon );

        TriangleIcon sortDownIcon = new TriangleIcon( 4, 3, TriangleIcon.Direction.DOWN );
        sortDownIcon.setForeground( UIManager.getColor( "TableHeader.foreground" ) );
        mSortDownIcon = setIcon( SORT_DOWN_ICON_KEY, sortDownIcon );

        TriangleIcon popupIcon = new TriangleIcon( 4, 3, TriangleIcon.Direction.DOWN );
        popupIcon.setForeground( UIManager.getColor( "Table.foreground" ) );
        mPopupMenuIcon = setIcon( POP_UP_ICON_KEY, popupIcon );
    }
    
    /**
     * Prefers the look-and-feel icon stored under iconKey and falls back to the given default;
     * despite the name, nothing is stored.
     */
    protected Icon setIcon( String iconKey, MTLIcon defaultIcon )
    {
        Icon icon = defaultIcon;

        Icon uiIcon = UIManager.getIcon( iconKey );
        if( uiIcon != null )
        {
            icon = uiIcon;
        }
        
        return icon;
    }

    /**
     * A BorderLayout cell wrapper whose foreground, background and tooltip setters also pass the
     * value to each current child; children added later keep their own settings.
     */
    private static class CellPanel extends JPanel
    {
        public CellPanel()
        {
            super();
            setLayout( new BorderLayout() );
        }
        
        public void setForeground( Color color )
        {
            super.setForeground( color );
            
            Component[] components = this.getComponents();
            for( int i = 0; i < components.length; i++ )
            {
                components[i].setForeground( color );
            }
        }
        
        public void setBackground( Color color )
        {
            super.setBackground( color );
            
            Component[] components = this.getComponents();
            for( int i = 0; i < components.length; i++ )
            {
                components[i].setBackground( color );
            }
        }
        
        public void setToolTipText( String text )
        {
            super.setToolTipText( text );

            Component[] components = this.getComponents();
            for( int i = 0; i < components.length; i++ )
            {
                // Only JComponent children can carry tooltips, so plain AWT children are skipped.
                if( components[i] instanceof JComponent )
                {
                    ( (JComponent)components[i] ).setToolTipText( text );
                }
            }
        }
    }
}
