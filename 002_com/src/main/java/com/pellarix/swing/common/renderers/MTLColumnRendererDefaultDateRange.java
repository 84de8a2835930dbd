/*
 * Renders a date column's cells as text in a chosen format and filters the column by an optional
 * lower and upper date picked in a popup. The constructor builds two date inputs and an apply
 * button inside a vertical panel, which it hands to the inherited popup menu. Pressing apply,
 * double-clicking in either date input, or hiding that panel all lead to update(true).
 * update(true) rebuilds the header text from the chosen dates, runs the inherited update and
 * filter step, and closes the popup. getFilters reads both inputs afresh on each call and returns
 * only the filters whose date is set.
 */
package com.pellarix.swing.common.renderers;

import com.pellarix.swing.common.MTLColumnEntry;
import com.pellarix.swing.common.MTLRenderParent;
import com.pellarix.swing.common.filters.MTLColumnFilter;
import com.pellarix.swing.common.filters.MTLColumnFilterDate;
import com.pellarix.swing.panel.calendar.DateInputListener;
import com.pellarix.swing.panel.calendar.DateInputPanel;
import com.pellarix.swing.panel.verticalflow.MTLVerticalFlowPanel;
import com.pellarix.swing.panel.verticalflow.VFMode;
import com.pellarix.swing.panel.verticalflow.VFPosition;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class MTLColumnRendererDefaultDateRange extends MTLColumnRendererDefaultString
{
	/**
	 * Shared format used by the constructors that take no cell format: four-digit year, two-digit
	 * month and two-digit day, separated by slashes.
	 */
	public final static DateFormat DEFAULT_DATE_FORMAT = new SimpleDateFormat("yyyy/MM/dd");
	
	/**
	 * Pixel gap used for the panel's empty border, the vertical struts and the extra popup width.
	 */
	private static final int BORDER = 5;
	
	private MTLVerticalFlowPanel mCalendarPanel;
	private DateInputPanel mFromDate;
	private DateInputPanel mToDate;
	
	private DateFormat mDateFormat;
	
	/**
	 * Both filter objects are created once and reused; getFilters overwrites their date on each
	 * call instead of making new ones.
	 */
	private MTLColumnFilterDate mFromDateFilter = new MTLColumnFilterDate(MTLColumnFilterDate.ComparisonType.AFTER);
	private MTLColumnFilterDate mToDateFilter   = new MTLColumnFilterDate(MTLColumnFilterDate.ComparisonType.BEFORE);
	
	private DateInputListener mInputListener;
	
	
	public MTLColumnRendererDefaultDateRange(String okText, String fromText, String toText)
	{
		this(okText, fromText, toText, "");
	}
	
	public MTLColumnRendererDefaultDateRange(String okText, String fromText, String toText, String defaultFilterText) 
	{
		this(okText, fromText, toText, DEFAULT_DATE_FORMAT, Locale.getDefault(), Locale.getDefault(), defaultFilterText);
	}

	public MTLColumnRendererDefaultDateRange(String okText, String fromText, String toText, DateFormat cellDateFormat, Locale filterLocale)
	{
		this(okText, fromText, toText, cellDateFormat, filterLocale, filterLocale, "");
	}
	
	public MTLColumnRendererDefaultDateRange(String okText, String fromText, String toText, DateFormat cellDateFormat, Locale filterInputLocale, Locale filterLanguageLocale)
	{
		this(okText, fromText, toText, cellDateFormat, filterInputLocale, filterLanguageLocale, "");
	}
	
	public MTLColumnRendererDefaultDateRange(String okText, String fromText, String toText, DateFormat cellDateFormat, Locale filterInputLocale, Locale filterLanguageLocale, String defaultFilterText)
	{
		// Direct editing is off, so the header text only changes through this popup.
		super(false, defaultFilterText);
		
		updateIconUI();
		
		mDateFormat = cellDateFormat;
		
		// One listener is shared by both date inputs, so a double click in either applies the
		// whole range.
		mInputListener = new DateRangeInputListener(this);
		
		// Button panel
		final JButton applyButton = new JButton(okText);
		applyButton.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent event)
			{
				update(true);
			}
		});
		
		JPanel controlPanel = new JPanel();
		controlPanel.setOpaque(true);
		controlPanel.setLayout(new BorderLayout());
		controlPanel.add(applyButton, BorderLayout.EAST);
		
		// Both inputs start with their checkbox cleared.
		mFromDate = new DateInputPanel(filterInputLocale, filterLanguageLocale, DateInputPanel.CalendarStyle.INSERT, true); 
		mFromDate.setCheckboxSelected(false); 
		mFromDate.addInputListener(mInputListener);
		
		mToDate = new DateInputPanel(filterInputLocale, filterLanguageLocale, DateInputPanel.CalendarStyle.INSERT, true); 
		mToDate.setCheckboxSelected(false); 
		mToDate.addInputListener(mInputListener);
		
		mCalendarPanel = new CalendarPanel(this);
		mCalendarPanel.add(new JLabel(fromText), VFPosition.CENTER, VFMode.FIXED);
		mCalendarPanel.add(mFromDate, VFPosition.CENTER, VFMode.FIXED);
		mCalendarPanel.add(Box.createVerticalStrut(BORDER), VFPosition.CENTER, VFMode.FIXED);
		mCalendarPanel.add(new JLabel(toText), VFPosition.CENTER, VFMode.FIXED);
		mCalendarPanel.add(mToDate, VFPosition.CENTER, VFMode.FIXED);
		// The last strut and the button row are placed at the bottom, so the apply button sits
		// below both date inputs.
		mCalendarPanel.add(Box.createVerticalStrut(BORDER), VFPosition.BOTTOM, VFMode.FIXED);
		mCalendarPanel.add(controlPanel, VFPosition.BOTTOM, VFMode.FIXED);
		
		mPopupMenu.addFilterComponent(mCalendarPanel);
	}
	
	protected void updatePopupComponent(int columnIndex, int width, int height)
	{
		// Ignores the width and height it is given and sizes the popup to the panel's preferred
		// size, widened by one border. For example, a panel preferred at 200x150 gives a 205x150
		// request.
		updatePopupComponentSize(mCalendarPanel.getPreferredSize().width+BORDER, mCalendarPanel.getPreferredSize().height);
	}
	
	
	@Override
	public JComponent getCellRendererComponent(MTLRenderParent parentComponent, Object value, boolean isSelected, boolean hasFocus, int rowIndex, int columnIndex, int width, int height) 
	{
		// Entries are unwrapped to their display object, and a Calendar is turned into its Date.
		// Only a Date is formatted. Null and any other type go to the string renderer unchanged.
		if (value != null)
		{
			if (value instanceof MTLColumnEntry)
			{
			    value = ((MTLColumnEntry) value).getDisplayObject();
			}
			if (value instanceof Calendar)
			{
				value = ((Calendar) value).getTime();
			}
			if (value instanceof Date)
			{
				return super.getCellRendererComponent(parentComponent, mDateFormat.format((Date) value), isSelected, hasFocus, rowIndex, columnIndex, width, height);
			}
		}
		
		return super.getCellRendererComponent(parentComponent, value, isSelected, hasFocus, rowIndex, columnIndex, width, height);
	}
	
	
	public MTLColumnFilter[] getFilters()
	{
		// With neither date set this returns an empty array, not null as the string base class
		// does.
		ArrayList<MTLColumnFilterDate> filters = new ArrayList<MTLColumnFilterDate>();
		Date fromDate = mFromDate.getDate(); 
		if (fromDate != null)
		{
			mFromDateFilter.setDate(fromDate);
			filters.add(mFromDateFilter);
		}
		Date toDate = mToDate.getDate(); 
		if (toDate != null)
		{
			mToDateFilter.setDate(toDate);
			filters.add(mToDateFilter);
		}
		return filters.toArray(new MTLColumnFilter[0]);
	}

	public void update(boolean complete)
	{
		String header = "";
		String fromDateString = "";
		String toDateString = "";
		
		// Build text to display for given selections.  If both to and from use format "[from] - [to]", else insert < / > signs. 
		Date fromDate = mFromDate.getDate(); 
		if (fromDate != null)
		{
			fromDateString = mDateFormat.format(fromDate);
		}
		Date toDate = mToDate.getDate(); 
		if (toDate != null)
		{
			toDateString = mDateFormat.format(toDate);
		}
		
		// With both dates the header reads "from - to". With only a from date it reads ">from",
		// and with only a to date it reads "<to". With neither it stays empty, so the inherited
		// header shows the default filter text.
		if (fromDateString.length() > 0 && toDateString.length() > 0)
		{
			header = fromDateString + " - " + toDateString;
		}
		else
		{
			if (fromDateString.length() > 0)
			{
				header = ">" + fromDateString;
			}
			if (toDateString.length() > 0)
			{
				header = "<" + toDateString;
			}
		}
		// Writes the header into the inherited editing field, refreshes the header and filters.
		// complete() then hides the popup.
		update(header);
		complete();
	}
	
	public void notifyVisibleChanged(boolean visible)
	{
		// Only hiding triggers an update; showing the panel changes nothing.
		if (!visible)
		{
			// Update on losing visibility
			update(true);
		}
	}
	
	
	private static class DateRangeInputListener extends DateInputListener
	{
		private MTLColumnRendererDefaultDateRange mParent;
		
		public DateRangeInputListener(MTLColumnRendererDefaultDateRange parent)
		{
			mParent = parent;
		}
		
		public void mouseReleased ( MouseEvent e )
		{
			// A single click only edits the date; a double click applies the range at once.
			if (e.getClickCount() > 1)
			{
				mParent.update(true);
			}
		}		
	} 
	
	private static class CalendarPanel extends MTLVerticalFlowPanel
	{
		public MTLColumnRendererDefaultDateRange mParent; 
		
		public CalendarPanel(MTLColumnRendererDefaultDateRange parent)
		{
			super();
			setBorder(BorderFactory.createEmptyBorder(BORDER, BORDER, BORDER, BORDER));
			setOpaque(false);
			
			mParent = parent;
		}
		
		public void setVisible(boolean visible)
		{
			// The guard stops a loop. complete() hides the popup, which calls this again with
			// false, but by then super.setVisible has already run, so isVisible() matches and
			// nothing repeats.
			if (visible != isVisible())
			{
				super.setVisible(visible);
				mParent.notifyVisibleChanged(visible);
			}
		}
	}
}
