package com.dranora.ortho.gui.connectivity.panels.results.tree;

import com.pellarix.datatag.tag.MTLValueRepresentation;
import com.pellarix.datatag.tag.Tag;
import com.pellarix.swing.common.filters.MTLColumnFilterString;
import com.pellarix.swing.common.renderers.MTLColumnRenderer;
import com.pellarix.swing.common.renderers.MTLColumnRendererDefaultDateRange;
import com.pellarix.swing.common.renderers.MTLColumnRendererDefaultString;
import com.pellarix.swing.tree.nodes.MTLTreeTableHeaderNode;
import com.pellarix.swing.tree.swing.MTLTreeTableColumnExt;
import com.dranora.env.i18n.DateFormatStyle;
import com.dranora.env.i18n.LocaleFactory;
import com.dranora.ortho.env.lang.OVResourceBundle;

/**
 * TreeTable header node for the ConnectivityPanel.
 */
public class ConnectivityTreeHeader extends MTLTreeTableHeaderNode
{
    /**
     * These three strings label the date-range filter popup. They are loaded once and shared by
     * every date column.
     */
    private static final OVResourceBundle mResBundle = OVResourceBundle.getBundle(
            "com.dranora.ortho.gui.connectivity.panels.results.tree.ResBundle");
    private static final String OK_TEXT = mResBundle.getString("daterangepopup_text_ok");
    private static final String FROM_TEXT = mResBundle.getString("daterangepopup_text_from");
    private static final String TO_TEXT = mResBundle.getString("daterangepopup_text_to");

    private int mIndexCounter = 0;

    public void addColumn(ConnectivityTag tag, int minWidth, int maxWidth, int prefWidth)
    {
        ConnectivityTreeColumnExt tableColumn = new ConnectivityTreeColumnExt(tag);

           if (tableColumn != null)
           {
               // A negative width leaves that limit at the column default. For example,
               // addColumn(tag, -1, -1, 120) sets only the preferred and current width to 120.
               if (minWidth > -1)
               {
                   tableColumn.setMinWidth(minWidth);
               }
               if (maxWidth > -1)
               {
                   tableColumn.setMaxWidth(maxWidth);
               }
               if (prefWidth > -1)
               {
                   tableColumn.setPreferredWidth(prefWidth);
                   // Setting the current width as well makes the column start at the preferred
                   // size, not just prefer it.
                   tableColumn.setWidth(prefWidth);
               }

               // create and add renderer(s) to the column if necessary
               MTLColumnRenderer renderer = getRendererForTag(tag);
               if (renderer != null)
               {
                   tableColumn.setColumnRenderer(renderer);
                   // The column counts as editable only if it has a cell editor after the renderer
                   // is attached, so this must follow setColumnRenderer.
                   tableColumn.setEditable(tableColumn.getCellEditor() != null);
               }

               setColumn(tableColumn);
               mIndexCounter++;
           }
    }
    
    /**
     * Get the MTLColumnRenderer for the given tag.
     *
     * @param tag the tag the renderer is for.
     * @return the renderer.
     */
     private MTLColumnRenderer getRendererForTag(Tag tag) 
     {
         // The default is a substring filter. Only DA tags switch to a date-range renderer,
         // matching the factory's choice of query field.
         MTLColumnRenderer renderer = new MTLColumnRendererDefaultString(MTLColumnFilterString.StringFilterType.CONTAINS);
                
         // if tag is date default to a date range renderer
         if (tag.getValueRepresentation() == MTLValueRepresentation.DA)
         {
             // The date format and locale pair match ConnectivityQueryFieldsDate, so filtering and
             // querying read dates the same way.
             renderer = new MTLColumnRendererDefaultDateRange(OK_TEXT, FROM_TEXT, TO_TEXT, 
                     LocaleFactory.getCountryInstance().getDateInstance(DateFormatStyle.SHORTPLUS),
                     LocaleFactory.getCountryInstance().getLocale(),
                     LocaleFactory.getLanguageInstance().getLocale());
         }

         return(renderer);
     }
     
     /**
      * Get the tag at the given column index. 
      * 
      * @param columnIndex the column to get the tag for. 
      * @return the tag of the column, or null if there is no column.
      */
     public ConnectivityTag getTagAt(int columnIndex) 
     {
         ConnectivityTag tag = null;
         // This cast requires every column to have been added through addColumn. Any other column
         // type throws ClassCastException.
         ConnectivityTreeColumnExt columnAt = 
             (ConnectivityTreeColumnExt)getColumnAt(columnIndex);
         
         if (columnAt != null) 
         {
             tag = columnAt.getTag();
         }
                 
         return(tag);
     }
     
    /**
     * Class to represent a tree table column.
     */
    private static class ConnectivityTreeColumnExt extends MTLTreeTableColumnExt
    {
        /**
         * A column's tag is fixed at creation, and its title comes from the tag name.
         */
        private final ConnectivityTag mTag;

        public ConnectivityTreeColumnExt(ConnectivityTag tag)
        {
            super();
            setTitle(tag.getName());
            mTag = tag;
        }

        public final ConnectivityTag getTag()
        {
            return(mTag);
        }
    }
}
