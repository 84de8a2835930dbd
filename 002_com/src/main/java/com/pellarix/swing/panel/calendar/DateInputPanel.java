/*
 * Builds a date editor from three number spinners for day, month and year, laid out in the order
 * and with the separators of the locale's short date pattern. An optional checkbox gates the
 * fields, and a month calendar can be shown inline, in a popup, or not at all. Spinner edits and
 * calendar selections pass through one internal listener into update(), which clamps the day to
 * the month's length, syncs the calendar and enables or disables the fields by the checkbox.
 * getDate() reads the spinners back into a Date, or null when the box is cleared. Inside the
 * panel, DateChangeListeners are notified only on a checkbox toggle, an Enter key in a field or
 * the calendar, or a mouse press on the calendar.
 */
package com.pellarix.swing.panel.calendar;

import com.pellarix.swing.icons.CalendarIcon;
import com.pellarix.swing.icons.TriangleIcon;
import com.pellarix.swing.panel.verticalflow.MTLVerticalFlowPanel;
import com.pellarix.swing.panel.verticalflow.VFMode;
import com.pellarix.swing.panel.verticalflow.VFPosition;
import com.dranora.env.i18n.DateFormatStyle;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Locale;
import java.util.Set;
import java.util.SortedSet;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFormattedTextField;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.border.CompoundBorder;
import javax.swing.event.ChangeEvent;

import org.jdesktop.swingx.JXMonthView;
import org.jdesktop.swingx.calendar.DateSelectionModel;
import org.jdesktop.swingx.event.DateSelectionEvent;
import org.jdesktop.swingx.event.DateSelectionListener;

/**
 * Date input panel
 * 
 * 
 */
public class DateInputPanel extends JPanel {
	/**
	 * supported calendar styles
	 */
	public static enum CalendarStyle {
		NONE, 		// no calendar
		POPUP,		// a button for popup calendar
		INSERT		// insert a calendar under the date input
	};
	
	//default days per month, except from February (no. 2)
	private static final int[] mMonthDays = { 31, -1, 31, 30, 31, 30, 31, 31,
			30, 31, 30, 31 };

	//February days per month
	private static final int[] mLeapFebDays = { 28, 29 };

	//the earliest selectable year
	private static final int START_YEAR = 1900;

	//spacer between two components
	private static final int SPACER_SIZE = 5;

	//check for whether the date is specified
	private JCheckBox mCheckBox;

	//date of the month
	private JSpinner mDaySpinner;
	/**
	 * update() moves this model's maximum to the length of the selected month, from 28 to 31.
	 */
	private SpinnerNumberModel mDayModel;
	/**
	 * Kept so borders, fonts, cursors and key listeners can be attached to the day spinner's
	 * editor field.
	 */
	private JFormattedTextField mDayTextField;

	//month field
	private JSpinner mMonthSpinner;
	/**
	 * Runs 1 to 12, which is Calendar.MONTH plus one.
	 */
	private SpinnerNumberModel mMonthModel;
	private JFormattedTextField mMonthTextField;

	//number of year field
	private JSpinner mYearSpinner;
	/**
	 * Bounded below by START_YEAR and above by the current year unless setYears moves the bounds.
	 */
	private SpinnerNumberModel mYearModel;
	private JFormattedTextField mYearTextField;

	//calendar
	private CalendarView mCalendar;
	/**
	 * Null unless the style is POPUP; mousePressed tests it to tell popup mode from inline mode.
	 */
	private JPopupMenu mPopUp;

	//listeners
	private Set<DateChangeListener> mListeners;

	//date panel
	private JPanel mDatePanel;

	//the button for calendar popup
	private JButton mPopUpButton;

	/**
	 * Uses one locale for both field order and calendar language and shows no checkbox; the box
	 * still starts selected, so a date is always set.
	 */
	public DateInputPanel(Locale locale, CalendarStyle style) {
		this(locale, locale, style, false);
	}

	/**
	 * fieldsLocale picks the pattern that orders the spinners, languageLocale is set on the panel
	 * and calendar, and hasBox only decides whether the checkbox is shown.
	 */
	public DateInputPanel(Locale fieldsLocale, Locale languageLocale,
			CalendarStyle style, boolean hasBox) {
		DateFormat deformat = DateFormatStyle.getDateInstance(
				DateFormatStyle.SHORTPLUS, fieldsLocale);
		// The cast throws ClassCastException for a formatter that is not a SimpleDateFormat; the
		// pattern, e.g. "dd/MM/yyyy", drives the layout loop below.
		String pattern = ((SimpleDateFormat) deformat).toPattern();

		this.setLocale(languageLocale);
		mListeners = new HashSet<DateChangeListener>();

		//get the present date for initialization
		Calendar calendar = new GregorianCalendar();

		//set the icons for calendar
		Icon monthDownFileName = UIManager
				.getIcon("JXMonthView.monthDownFileName");
		Icon monthUpFileName = UIManager
				.getIcon("JXMonthView.monthUpFileName");

		// The triangle icons are installed only while the calendar is built so that it picks them
		// up, then the previous values are put back so other month views keep theirs.
		UIManager.put("JXMonthView.monthDownFileName", new TriangleIcon(5, 2,
				TriangleIcon.Direction.RIGHT));
		UIManager.put("JXMonthView.monthUpFileName", new TriangleIcon(5, 2,
				TriangleIcon.Direction.LEFT));

		mCalendar = new CalendarView();
		UIManager.put("JXMonthView.monthDownFileName", monthDownFileName);
		UIManager.put("JXMonthView.monthUpFileName", monthUpFileName);

		mCalendar.setLocale(languageLocale);
		mCalendar.setBackground(getBackground());
		mCalendar.setMonthStringBackground(getBackground());
		

		// Each field gets a light line on top, left and bottom but not on the right, plus 3 pixels
		// of padding on each side.
		Border matteBorder = BorderFactory.createMatteBorder(1, 1, 1, 0,
				Color.LIGHT_GRAY);
		Border emptyBorder = BorderFactory.createEmptyBorder(0, 3, 0, 3);
		Border componentBorder = new CompoundBorder(matteBorder, emptyBorder);

		mCheckBox = new JCheckBox();
		mCheckBox.setSelected(true);
		// A toggle first enables or disables the fields and then notifies listeners, who receive
		// null when the box has been cleared.
		mCheckBox.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				update();
				notifyDateChangeListeners();
			}
		});

		mDayModel = new SpinnerNumberModel(calendar.get(Calendar.DATE), 1, 31,
				1);
		mDaySpinner = new JSpinner(mDayModel);
		JSpinner.NumberEditor dayEditor = (JSpinner.NumberEditor) mDaySpinner
				.getEditor();
		// Shows two digits, so day 5 appears as 05.
		dayEditor.getFormat().applyPattern("00");
		mDayTextField = dayEditor.getTextField();
		mDayTextField.setBorder(componentBorder);
		mDaySpinner.setBorder(BorderFactory.createEmptyBorder());

		mMonthModel = new SpinnerNumberModel(calendar.get(Calendar.MONTH) + 1,
				1, 12, 1);
		mMonthSpinner = new JSpinner(mMonthModel);
		JSpinner.NumberEditor monthEditor = (JSpinner.NumberEditor) mMonthSpinner
				.getEditor();
		monthEditor.getFormat().applyPattern("00");
		mMonthTextField = monthEditor.getTextField();
		mMonthTextField.setBorder(componentBorder);
		mMonthSpinner.setBorder(BorderFactory.createEmptyBorder());

		// The model starts at START_YEAR, which is within bounds, and the editor field's value is
		// then set to the current year.
		mYearModel = new SpinnerNumberModel(START_YEAR, START_YEAR,
				calendar.get(Calendar.YEAR), 1);
		mYearSpinner = new JSpinner(mYearModel);
		JSpinner.NumberEditor yearEditor = (JSpinner.NumberEditor) mYearSpinner
				.getEditor();
		yearEditor.getFormat().applyPattern("0000");
		mYearTextField = yearEditor.getTextField();
		mYearTextField.setBorder(componentBorder);
		mYearTextField.setValue(calendar.get(Calendar.YEAR));
		mYearSpinner.setBorder(BorderFactory.createEmptyBorder());

		mDatePanel = new JPanel();
		mDatePanel.setLayout(new BoxLayout(mDatePanel, BoxLayout.X_AXIS));

		if (hasBox) {
			mDatePanel.add(mCheckBox);
		}
		// Consumes the pattern from left to right. Each pass finds whichever of d, M or y comes
		// first, adds any text before it as a label, adds that spinner, and drops everything up to
		// the last occurrence of that letter. For "dd/MM/yyyy" this gives day, "/", month, "/",
		// year. Text that holds none of the letters becomes a final label and ends the loop.
		while (pattern.length() > 0) {
			int day = pattern.indexOf('d');
			int month = pattern.indexOf('M');
			int year = pattern.indexOf('y');

			if (isFirst(day, month, year)) {
				if (day != 0) {
					addSeperator(pattern.substring(0, day));
				}

				mDatePanel.add(mDaySpinner);
				int index = pattern.lastIndexOf('d');
				pattern = pattern.substring(index + 1, pattern.length());
			} else if (isFirst(month, day, year)) {
				if (month != 0) {
					addSeperator(pattern.substring(0, month));
				}

				mDatePanel.add(mMonthSpinner);
				int index = pattern.lastIndexOf('M');
				pattern = pattern.substring(index + 1, pattern.length());
			} else if (isFirst(year, day, month)) {
				if (year != 0) {
					addSeperator(pattern.substring(0, year));
				}

				mDatePanel.add(mYearSpinner);
				int index = pattern.lastIndexOf('y');
				pattern = pattern.substring(index + 1, pattern.length());
			} else {
				addSeperator(pattern);
				pattern = "";
			}
		}

		this.setLayout(new BorderLayout());
		// INSERT puts the calendar under the fields, POPUP adds a button that opens it in a popup,
		// and any other style shows only the fields.
		switch (style) {
		case INSERT:
			this.add(mDatePanel, BorderLayout.NORTH);
			mCalendar.setBorder(BorderFactory.createLineBorder(Color.LIGHT_GRAY));
			this.add(mCalendar, BorderLayout.SOUTH);
			break;

		case POPUP:
			this.add(mDatePanel, BorderLayout.CENTER);
			mDatePanel.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, SPACER_SIZE));
			mPopUp = new JPopupMenu();
			mPopUp.add(mCalendar);

			mPopUpButton = new JButton(new CalendarIcon(10, 5, 2));
			// The button keeps its own width but takes the day field's height so that it lines up
			// with the fields.
			mPopUpButton.setPreferredSize(new Dimension(mPopUpButton
					.getPreferredSize().width, mDayTextField
					.getPreferredSize().height));
			mPopUpButton.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					JButton comp = (JButton) e.getSource();
					int width = mCalendar.getWidth();
					// An x of button width minus calendar width right-aligns the popup with the
					// button, and a y of button height places it just below.
					mPopUp.show(comp, comp.getWidth() - width, comp
							.getHeight());

					//calendar width is only known after first showing
					if (width == 0) {
						width = mCalendar.getWidth();
						mPopUp.show(comp, comp.getWidth() - width, comp
								.getHeight());
					}

					mCalendar.transferFocus();
				}
			});

			this.add(mPopUpButton, BorderLayout.EAST);
			break;

		default:
			this.add(mDatePanel, BorderLayout.CENTER);
			break;
		}

		// The internal listener keeps the fields and calendar in step; the update() call then
		// applies the initial day maximum and checkbox state.
		addInputListener(new InternalDateInputListener(this));

		this.update();
	}

	/**
	 * Passing -1 for either year leaves that bound unchanged. Otherwise the current year is first
	 * clamped into range and then the bound is moved, e.g. a value of 1950 with startYear 1980
	 * becomes 1980.
	 */
	public void setYears(int startYear, int endYear) {
		int year = (Integer) mYearSpinner.getValue();
		if (startYear != -1) {
			if (year < startYear) {
				mYearSpinner.setValue(startYear);
			}
			mYearModel.setMinimum(startYear);
		}

		if (endYear != -1) {
			if (year > endYear) {
				mYearSpinner.setValue(endYear);
			}
			mYearModel.setMaximum(endYear);
		}
	}

	public void setCheckboxSelected(boolean selected) {
		mCheckBox.setSelected(selected);
		update();
	}

	public void setCursor(Cursor cursor) {
		mCalendar.setCursor(cursor);

		mDayTextField.setCursor(cursor);
		mMonthTextField.setCursor(cursor);
		mYearTextField.setCursor(cursor);
	}

	/**
	 * The null checks matter because the superclass constructor can call setFont before these
	 * fields are assigned.
	 */
	public void setFont(Font font) {
		if (mCalendar != null) {
			mCalendar.setFont(font);
		}

		if (mDayTextField != null) {
			mDayTextField.setFont(font);
		}

		if (mMonthTextField != null) {
			mMonthTextField.setFont(font);
		}

		if (mYearTextField != null) {
			mYearTextField.setFont(font);
		}
	}

	/**
	 * A null date only clears the checkbox and leaves the spinners as they are. Month and year are
	 * set before the day because each fires a change that lets update() fix the day maximum first.
	 * Starting from January 2001, month 2 makes the maximum 28 and year 2000 raises it to 29, so
	 * day 29 then fits.
	 */
	public void setDate(Date date) {
		Calendar calendar = new GregorianCalendar();

		if (date == null) {
			mCheckBox.setSelected(false);
		} else {
			mCheckBox.setSelected(true);
			calendar.setTime(date);
			mMonthSpinner.setValue(calendar.get(Calendar.MONTH) + 1);
			mYearSpinner.setValue(calendar.get(Calendar.YEAR));
			mDaySpinner.setValue(calendar.get(Calendar.DATE));
		}

		update();
	}

	/**
	 * Returns null when the box is cleared. Otherwise it returns local midnight through the
	 * constructor that takes year minus 1900 and a zero-based month, e.g. 5 March 2024 becomes new
	 * Date(124, 2, 5).
	 */
	public Date getDate() {
		Date date = null;

		if (mCheckBox.isSelected()) {
			Integer day = (Integer) mDaySpinner.getValue();
			Integer month = (Integer) mMonthSpinner.getValue();
			Integer year = (Integer) mYearSpinner.getValue();

			date = new Date(year - 1900, month - 1, day);
		}

		return date;
	}

	public void addChangeListener(DateChangeListener listener) {
		mListeners.add(listener);
	}

	public void removeChangeListener(DateChangeListener listener) {
		mListeners.remove(listener);
	}

	/**
	 * Attaches one listener to the calendar's selection, mouse and key events and to each
	 * spinner's value changes and each field's keys; removeInputListener detaches it from the same
	 * sources.
	 */
	public void addInputListener(DateInputListener listener) {
		mCalendar.addDateSelectionListener(listener);
		mCalendar.addMouseListener(listener);
		mCalendar.addKeyListener(listener);

		mDaySpinner.addChangeListener(listener);
		mDayTextField.addKeyListener(listener);

		mMonthSpinner.addChangeListener(listener);
		mMonthTextField.addKeyListener(listener);

		mYearSpinner.addChangeListener(listener);
		mYearTextField.addKeyListener(listener);
	}

	/**
	 * Each listener gets a fresh getDate() result, which is null when the box is cleared; the
	 * HashSet gives the calls no fixed order.
	 */
	public void notifyDateChangeListeners() {
		Iterator<DateChangeListener> iter = mListeners.iterator();
		while (iter.hasNext()) {
			DateChangeListener listener = iter.next();
			listener.notifyDateChanged(getDate());
		}
	}

	public void removeInputListener(DateInputListener listener) {
		mCalendar.removeDateSelectionListener(listener);
		mCalendar.removeMouseListener(listener);
		mCalendar.removeKeyListener(listener);

		mDaySpinner.removeChangeListener(listener);
		mDayTextField.removeKeyListener(listener);

		mMonthSpinner.removeChangeListener(listener);
		mMonthTextField.removeKeyListener(listener);

		mYearSpinner.removeChangeListener(listener);
		mYearTextField.removeKeyListener(listener);
	}

	/**
	 * Counts the checkbox, spinners and separator labels, e.g. "dd/MM/yyyy" without a box gives 5.
	 */
	int getDatePanelComponentCount() {
		return mDatePanel.getComponentCount();
	}

	/**
	 * True when index is present and no later than each other present letter, where -1 marks an
	 * absent letter; the letters differ, so two present indices never tie.
	 */
	private boolean isFirst(int index, int stub, int stub1) {
		boolean first = false;

		if ((index >= 0) && ((stub == -1) || (index <= stub))
				&& ((stub1 == -1) || (index <= stub1))) {
			first = true;
		}

		return first;
	}

	private void addSeperator(String separator) {
		// Strips one pair of enclosing quotes, so a quoted literal such as 'x' is shown as x.
		if (separator.startsWith("'") && separator.endsWith("'")) {
			separator = separator.substring(1, separator.length() - 1);
		}

		JLabel label = new JLabel(separator);
		label.setBorder(BorderFactory.createEmptyBorder(0, 5, 0, 5));
		mDatePanel.add(label);
	}

	/**
	 * Update according to setting
	 */
	private void update() {
		// Runs on every spinner change and after setDate, setCheckboxSelected and a checkbox
		// toggle, so the calendar always follows the fields.
		Integer day = (Integer) mDaySpinner.getValue();
		Integer month = (Integer) mMonthSpinner.getValue();
		Integer year = (Integer) mYearSpinner.getValue();

		int maxDay = getMonthDays(month, year);

		// The day is lowered before the maximum shrinks, so 31 with month 4 becomes 30; that
		// setValue fires a change that re-enters update(), which then finds nothing to clamp.
		if (day > maxDay) {
			mDaySpinner.setValue(maxDay);
		}

		mDayModel.setMaximum(maxDay);

		// Selects the date and scrolls the calendar to it, or clears the selection when the box is
		// unchecked.
		if (getDate() != null) {
			mCalendar.setSelectionDate(getDate());
			mCalendar.setFirstDisplayedDay(getDate());
		} else {
			mCalendar.clearSelection();
		}

		// The popup button exists only in POPUP style.
		if (mPopUpButton != null) {
			mPopUpButton.setEnabled(mCheckBox.isSelected());
		}

		mDaySpinner.setEnabled(mCheckBox.isSelected());
		mMonthSpinner.setEnabled(mCheckBox.isSelected());
		mYearSpinner.setEnabled(mCheckBox.isSelected());
	}

	/**
	 * The month is 1-based. A -1 in the table marks February, which follows the Gregorian leap
	 * rule, so 2000 gives 29 and 1900 gives 28.
	 */
	private static final int getMonthDays(int month, int year) {
		int days = mMonthDays[month - 1];
		if (days == -1) { //for February days
			days = mLeapFebDays[0];

			if ((year % 4 == 0) && ((year % 100 != 0) || (year % 400 == 0))) {
				days = mLeapFebDays[1];
			}
		}

		return days;

	}

	/**
	 * Internal listener
	 * 
	 * 
	 */
	private static class InternalDateInputListener extends DateInputListener {
		private DateInputPanel mDateInputPanel;

		public InternalDateInputListener(DateInputPanel panel) {
			mDateInputPanel = panel;
		}

		/**
		 * Spinner changes only refresh the panel and never notify DateChangeListeners.
		 */
		public void stateChanged(ChangeEvent e) {
			mDateInputPanel.update();
		}

		public void valueChanged(DateSelectionEvent e) {
			// With single selection mode, the set holds at most one date.
			SortedSet<Date> selections = e.getSelection();
			if (!selections.isEmpty()) {
				Date closestDate = selections.first();
	
				//Only set the date when it differs from the panel's date:
				//setDate() updates the calendar selection, which fires this
				//event again.
				if ((mDateInputPanel.getDate() == null)
						|| !mDateInputPanel.getDate().equals(closestDate)) {
					mDateInputPanel.setDate(closestDate);
				}
			}
		}

		/**
		 * Enter in any field or in the calendar passes the current value to the
		 * DateChangeListeners.
		 */
		public void keyPressed(KeyEvent e) {
			if (e.getKeyCode() == KeyEvent.VK_ENTER) {
				mDateInputPanel.notifyDateChangeListeners();
			}
		}

		/**
		 * Only the calendar carries this mouse listener. In POPUP style any press hides the popup
		 * and notifies listeners; inline, only a double click notifies them.
		 */
		public void mousePressed(MouseEvent e) {
			//Ctrl-click clears the date
			if ((e.getModifiers() & InputEvent.CTRL_MASK) == InputEvent.CTRL_MASK) {
				mDateInputPanel.setDate(null);
			}

			if (mDateInputPanel.mPopUp != null) {
				mDateInputPanel.mPopUp.setVisible(false);
				mDateInputPanel.notifyDateChangeListeners();
			} else if (e.getClickCount() > 1) {
				mDateInputPanel.notifyDateChangeListeners();
			}
		}
	}

	/**
	 * A month view with single-date selection, leading and trailing days of neighbouring months
	 * shown, month navigation enabled and a plain font.
	 */
	private static class CalendarView extends JXMonthView {
		public CalendarView() {
			this.setBorder(BorderFactory.createEmptyBorder());
			// Weeks start on Calendar.MONDAY, whose value is 2.
			this.setFirstDayOfWeek(2);
			this.setShowingLeadingDays(true);
			this.setShowingTrailingDays(true);
			this.setTraversable(true);
			this.setSelectionMode(DateSelectionModel.SelectionMode.SINGLE_SELECTION);
			setFont(getFont().deriveFont(Font.PLAIN));
		}

		/**
		 * Listeners are registered on the selection model, so they also see selections made in
		 * code by update().
		 */
		public void addDateSelectionListener(DateSelectionListener listener) {
			getSelectionModel().addDateSelectionListener(listener);
		}

		public void removeDateSelectionListener(DateSelectionListener listener) {
			getSelectionModel().removeDateSelectionListener(listener);
		}
	}

	/**
	 * Demo entry point that shows the three styles for the Hong Kong Chinese locale.
	 */
	public static void main(String[] args) {
		Locale locale = new Locale("zh", "HK");
		displayFrame(locale);
	}

	/**
	 * Stacks the NONE, INSERT and POPUP panels from top to bottom. Between them sit 8-pixel red
	 * panels whose 3-pixel top and bottom borders in the background colour leave a 2-pixel red
	 * line.
	 */
	public static void displayFrame(Locale locale) {
		JFrame frame = new JFrame("Date Input Panel");
		frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);

		DateInputPanel noneDatePanel = new DateInputPanel(locale,
				CalendarStyle.NONE);
		noneDatePanel.setLocale(locale);
		DateInputPanel inserDatePanel = new DateInputPanel(locale,
				CalendarStyle.INSERT);
		inserDatePanel.setLocale(locale);
		DateInputPanel popupDatePanel = new DateInputPanel(locale,
				CalendarStyle.POPUP);
		popupDatePanel.setLocale(locale);


		MTLVerticalFlowPanel contentPane = new MTLVerticalFlowPanel(frame
				.getName());

		contentPane.add(noneDatePanel, VFPosition.TOP, VFMode.FIXED);

		JPanel seperator1 = new JPanel();
		seperator1.setBackground(Color.RED);
		seperator1.setBorder(BorderFactory.createMatteBorder(3, 0, 3, 0,
				contentPane.getBackground()));
		seperator1.setPreferredSize(new Dimension(seperator1
				.getPreferredSize().width, 8));

		contentPane.add(seperator1, VFPosition.TOP, VFMode.FIXED);
		contentPane.add(inserDatePanel, VFPosition.TOP, VFMode.FIXED);

		JPanel seperator2 = new JPanel();
		seperator2.setBackground(Color.RED);
		seperator2.setBorder(BorderFactory.createMatteBorder(3, 0, 3, 0,
				contentPane.getBackground()));
		seperator2.setPreferredSize(new Dimension(seperator2
				.getPreferredSize().width, 8));

		contentPane.add(seperator2, VFPosition.TOP, VFMode.FIXED);
		contentPane.add(popupDatePanel, VFPosition.TOP, VFMode.FIXED);

		contentPane.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));

		frame.setContentPane(contentPane);
		frame.setLocation(100, 100);
		frame.pack();
		frame.setVisible(true);
	}
}
