/*
 * Shows measurement results in a four-column table: laterality, report label, formatted value and
 * a hide button. Each row is a MeasurementsResultsTableEntry that wraps a measurement item and
 * reads it live, so the cells follow the item's current label, value and hidden flag. The hide
 * column has one class that acts as both renderer and editor. Releasing the mouse on its button
 * marks the row's item hidden, removes the editor, re-runs the table filter and repaints. The hide
 * column reports each item's visibility as a Boolean, and the column's boolean filter is checked
 * against that value whenever the table filters.
 */
package com.dranora.ortho.gui.editors.basicview.planning;

import com.pellarix.swing.common.MTLColumnEntry;
import com.pellarix.swing.common.MTLRenderParent;
import com.pellarix.swing.common.editors.MTLColumnEditor;
import com.pellarix.swing.common.filters.MTLColumnFilter;
import com.pellarix.swing.common.filters.MTLColumnFilterBoolean;
import com.pellarix.swing.common.filters.MTLColumnFilterString;
import com.pellarix.swing.common.renderers.MTLColumnRendererDefault;
import com.pellarix.swing.common.renderers.MTLColumnRendererDefaultList;
import com.pellarix.swing.common.renderers.MTLColumnRendererDefaultString;
import com.pellarix.swing.table.MTLTableRowEntry;
import com.pellarix.swing.table.MTLTableSystem;
import com.pellarix.swing.table.models.MTLTableDataModel;
import com.pellarix.swing.table.swing.MTLTable;
import com.dranora.env.typelists.MeasurementLaterality;
import com.dranora.ortho.env.HDimension;
import com.dranora.ortho.env.lang.OVImageResourceBundle;
import com.dranora.ortho.env.lang.OVResourceBundle;
import com.dranora.ortho.help.Help;
import com.dranora.ortho.help.context.HelpContextCategoryID;
import com.dranora.ortho.help.context.HelpContextSectionID;
import com.dranora.ortho.series.MeasurementKey;
import com.dranora.ortho.series.Measurements;

import java.awt.BorderLayout;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class MeasurementsResultsTable extends MTLTableSystem
{
	/** Resource Bundle for the table's strings. */
	private static final OVResourceBundle mResBundle =
			OVResourceBundle.getBundle( "com.dranora.ortho.gui.editors.basicview.planning.ResBundle" );

	/** Resource Bundle for the images used in the table. */
    private static final OVImageResourceBundle mImgBundle =
            OVImageResourceBundle.getBundle( "com.dranora.ortho.gui.editors.basicview.planning.ResImages" );

	/**
	 * These indices must stay in step with the switch in getValueAtColumn, with isColumnEditable,
	 * and with the setColumnDetails calls in the constructor.
	 */
	private static final int LATERALITY_COLUMN = 0;
	private static final int LABEL_COLUMN = 1;
	private static final int VALUE_COLUMN = 2;
	private static final int DELETE_COLUMN = 3;

	private static final int VAL_COLUMN_MIN_WIDTH = HDimension.size( 70 );
	private static final int VAL_COLUMN_PRECISION_INC = HDimension.size( 11 );

	public MeasurementsResultsTable()
	{
		super( 3 );

		// Cells in this column are LateralityColumn objects, so the list renderer draws their
		// abbreviation and sorts by their localized name.
		setColumnDetails( LATERALITY_COLUMN, "", 20, 20, 20, true, new MTLColumnRendererDefaultList(
				3, false, null ) );
		setColumnDetails( LABEL_COLUMN, mResBundle.getString( "measurementTable_label" ), 50, -1, -1, true,
				new MTLColumnRendererDefaultString( MTLColumnFilterString.StringFilterType.CONTAINS ) );
		setColumnDetails( VALUE_COLUMN, mResBundle.getString( "measurementTable_value" ), 30, 100, 40,
			true, new MTLColumnRendererDefaultString( MTLColumnFilterString.StringFilterType.CONTAINS ) );
		// Cells in this column are the Boolean returned for DELETE_COLUMN, drawn and edited by
		// HideColumnRenderer instead of being shown as text.
		setColumnDetails( DELETE_COLUMN, "", 20, 20, 20, true, new HideColumnRenderer() );

		// Only the filter controls are turned off here; refreshTable and the hide listener still
		// call filter(), which applies the hide column's boolean filter.
		setFilterable( false );
		setControlsVisible( false );
		// Rows start sorted by report label.
		toggleSortOrder( LABEL_COLUMN );
	}

	/**
	 * Call to refresh the measurement table.
	 */
	public void refreshTable()
	{
		// Re-filtering checks each entry's visibility again, so items hidden or shown through
		// setVisible are re-evaluated against the hide column's filter.
		filter();
	}

	/**
	 * @param entry
	 */
	public void addMeasurement( final MeasurementsResultsTableEntry entry )
	{
		addTableEntry( entry );
	}

	/**
	 * @param entry
	 */
	public void removeMesurement( final MeasurementsResultsTableEntry entry )
	{
		removeTableEntry( entry );
	}

	public MeasurementsResultsTableEntry getSelectedMeasurement()
	{
		// When nothing is selected the cast is applied to null and returns null, which is the case
		// hasSelectedEntry tests for.
		return (MeasurementsResultsTableEntry)getSelectedTableEntry();
	}

	public boolean hasSelectedEntry()
	{
		return getSelectedTableEntry() != null;
	}

	/**
	 * Two entries count as the same row when both the measurement key and the laterality match, so
	 * one key can appear once per laterality.
	 */
	public static class MeasurementsResultsTableEntry implements MTLTableRowEntry
	{
		private MeasurementKey mKey;
		private LateralityColumn mLaterality;
		private Measurements.MeasurementItem mItem;
		private ReportColumn mValue;

		/**
		 * @param key
		 * @param laterality
		 * @param measItem
		 */
		public MeasurementsResultsTableEntry( final MeasurementKey key,
				final MeasurementLaterality laterality, final Measurements.MeasurementItem measItem )
		{
			mKey = key;
			mLaterality = new LateralityColumn( laterality );
			mItem = measItem;
			// ReportColumn keeps the item itself rather than a copied value, so later value
			// changes show on the next repaint.
			mValue = new ReportColumn( measItem );
		}

		public MeasurementKey getKey()
		{
			return mKey;
		}

		/**
		 * Shows or hides the measurement item.
		 * @param flag
		 */
		public void setVisible( final boolean flag )
		{
			// Visibility is stored on the measurement item as its inverse, the hidden flag, so
			// setVisible(false) sets hidden to true.
			mItem.setHidden( !flag );
		}

		@Override
		public boolean isColumnEditable( int column )
		{
			// Only the hide column can start an editor, and that editor is what places the
			// clickable hide button in the cell.
			return DELETE_COLUMN == column;
		}

		@Override
		public void setValueAtColumn( int columnIndex, Object object )
		{
			// Every write through the table throws. Hiding goes through setVisible on the entry
			// instead.
			throw new IllegalArgumentException( "This entry can not be updated via the table." );
		}

		@Override
		public Object getValueAtColumn( int actualColumnIndex )
		{
			// Any index outside 0 to 3 falls through the switch and yields null.
			Object value = null;

			switch( actualColumnIndex )
			{
				case LATERALITY_COLUMN:
					value = mLaterality;
					break;
				case LABEL_COLUMN:
					value = mItem.getReportLabel();
					break;
				case VALUE_COLUMN:
					value = mValue;
					break;
				case DELETE_COLUMN:
					// Autoboxed to a Boolean that is true while the item is shown.
					// HideColumnRenderer reads it as its state, and the boolean filter is checked
					// against it.
					value = !mItem.isHidden();
					break;
			}

			return value;
		}

		@Override
		public boolean equalsEntry( MTLTableRowEntry entry )
		{
			if( entry instanceof MeasurementsResultsTableEntry )
			{
				// The argument's static type is LateralityColumn, so this calls the overload below
				// that compares the wrapped laterality values, not Object.equals.
				return mKey.equals( ( (MeasurementsResultsTableEntry)entry ).mKey ) &&
						mLaterality.equals( ( (MeasurementsResultsTableEntry)entry ).mLaterality );
			}

			return false;
		}

		public static class LateralityColumn implements MTLColumnEntry
		{
			private MeasurementLaterality mLaterality;

			/**
			 * @param item
			 */
			public LateralityColumn( final MeasurementLaterality item )
			{
				mLaterality = item;
			}

			/**
			 * @param col
			 * @return
			 */
			public boolean equals( final LateralityColumn col )
			{
				return mLaterality.equals( col.mLaterality );
			}

			@Override
			public Comparable getCompareObject()
			{
				// Sorting uses the full localized name, while the cell shows the abbreviation from
				// getDisplayObject.
				return mLaterality.getI18NString();
			}

			@Override
			public Object getDisplayObject()
			{
				return mLaterality.toAbbreviationString();
			}

			@Override
			public String getTooltipText()
			{
				// Starts from the localized name, and the table's own bundle text replaces it for
				// LEFT, RIGHT and BILATERAL.
				String tooltip = mLaterality.getI18NString();

				if( mLaterality == MeasurementLaterality.LEFT )
				{
					tooltip = mResBundle.getString( "measurementTable_Left" );
				}
				else if( mLaterality == MeasurementLaterality.RIGHT )
				{
					tooltip = mResBundle.getString( "measurementTable_Right" );
				}
				else if( mLaterality == MeasurementLaterality.BILATERAL )
				{
					tooltip = mResBundle.getString( "measurementTable_Bilateral" );
				}

				return tooltip;
			}
		}

		public static class ReportColumn implements MTLColumnEntry
		{
			private Measurements.MeasurementItem mItem;

			/**
			 * @param item
			 */
			public ReportColumn( final Measurements.MeasurementItem item )
			{
				mItem = item;
			}

			@Override
			public Comparable getCompareObject()
			{
				// Sorting uses the item's raw value rather than the formatted report string shown
				// in the cell.
				return mItem.getValue();
			}

			@Override
			public Object getDisplayObject()
			{
				return mItem.getReportValue();
			}
			
			@Override
			public String getTooltipText()
			{
				return mItem.getReportValue();
			}
		}
	}

	/**
	 * One object serves as both cell renderer and cell editor for the hide column, and it offers a
	 * single boolean filter for it.
	 */
	public static class HideColumnRenderer extends MTLColumnRendererDefault implements MTLColumnEditor
	{
		private static Icon HIDE_ICON = mImgBundle.getIcon( "HideMeasurement", 16 );
		private static String HIDE_BUTTON = mResBundle.getString( "measurementTable_hideButtonText" );
		private static String HIDE_BUTTON_TOOLTIP = 
				mResBundle.getString( "measurementTable_hideButtonToolTipText" );

		/**
		 * One filter array per renderer instance, built with true and returned unchanged on every
		 * call.
		 */
		private MTLColumnFilter[] FILTER = new MTLColumnFilter[] { new MTLColumnFilterBoolean( true ) };
		/**
		 * Holds the last cell value passed to getCellEditorValue's caller path through
		 * getCellEditorComponent, and getValue returns the same value.
		 */
		private boolean mState = true;

		public HideColumnRenderer()
		{
			super();
		}

		@Override
		public MTLColumnFilter[] getFilters()
		{
			return FILTER;
		}

		public Object getCellEditorValue()
		{
			return mState;
		}

		@Override
		public void addActionListener( ActionListener listener )
		{
			// do nothing
		}

		@Override
		public Object getValue()
		{
			return mState;
		}

		@Override
		public void setValue( Object value )
		{
			// do nothing
		}

		@Override
		public JComponent getCellEditorComponent( final MTLRenderParent parentComponent,
				final Object value, final boolean isSelected, final int row, final int column )
		{
			// Unboxes the Boolean from the DELETE_COLUMN cell, which is true while the row's item
			// is visible.
			mState = (boolean)value;

			final JPanel gui = new JPanel();
			gui.setLayout( new BorderLayout() );
			gui.setBackground( getCellBackground( row, isSelected ) );

			// Hide button; releasing the mouse on it hides the row's measurement.
			final JLabel button = new JLabel( HIDE_ICON );
			button.setOpaque( false );
			button.addMouseListener( Help.makeMouseListener(
					Help.getContextInstance( HelpContextCategoryID.PLANNING, 
							HelpContextSectionID.MEASURING_RESULTS ), false ) );
			// A new listener is made for each editor component and is bound to the row being
			// edited at that moment.
			button.addMouseListener( new HideActionListener( (MTLTable)parentComponent, row ) );
			gui.add( button, BorderLayout.CENTER );

			return gui;
		}

		@Override
		public JComponent getCellRendererComponent( final MTLRenderParent parentComponent,
				final Object value, final boolean isSelected, final boolean hasFocus, final int row,
				final int column, final int width, final int height )
		{
			final JPanel gui = new JPanel();
			// Only the rendered cell carries the hide tooltip. The editor panel does not set one.
			gui.setToolTipText( HIDE_BUTTON_TOOLTIP );
			gui.setLayout( new BorderLayout() );
			gui.setBackground( getCellBackground( row, isSelected ) );

			final JLabel button = new JLabel( HIDE_ICON );
			button.setOpaque( false );
			gui.add( button, BorderLayout.CENTER );

			return gui;
		}

		@Override
		public int getClickCount()
		{
			// A single click is enough to start editing the hide cell.
			return 1;
		}

		public void transferFocusToFilterPopupComponent()
		{
			// do nothing
		}

		public boolean syncHeader()
		{
			return true;
		}

		@Override
		public void resetFilters()
		{
			// Resetting changes no state here, because syncHeader only returns true.
			syncHeader();
		}

		private static class HideActionListener implements MouseListener
		{
			private MTLTable mTable;
			private MeasurementsResultsTableEntry mEntry;

			/**
			 * @param table
			 * @param row
			 */
			public HideActionListener( final MTLTable table, final int row )
			{
				mTable = table;

				// Adjust row for the sorted table.
				final int adjustedRow =	mTable.convertRowIndexToModel( row );

				MTLTableDataModel model = (MTLTableDataModel)table.getModel();
				// The entry is captured once, so the listener acts on that entry even if rows move
				// before the mouse is released.
				mEntry = (MeasurementsResultsTableEntry)model.getTableEntry( adjustedRow );
			}

			@Override
			public void mouseClicked( MouseEvent e )
			{
			}

			@Override
			public void mousePressed( MouseEvent e )
			{
			}

			@Override
			public void mouseEntered( MouseEvent e )
			{
			}

			@Override
			public void mouseExited( MouseEvent e )
			{
			}

			@Override
			public void mouseReleased( MouseEvent e )
			{
				// The hidden flag must be set before filter() runs, so that the DELETE_COLUMN
				// value already reads false when the filter is applied.
				mEntry.setVisible( false );

				/*
				 * 1.) Close the editor so the value gets updated.
				 * 2.) Update the table to filter out the entry if needed.
				 * 3.) Repaint the table.
				 */
				mTable.removeEditor();
				mTable.filter();
				mTable.repaint();
			}
		}
	}
}
