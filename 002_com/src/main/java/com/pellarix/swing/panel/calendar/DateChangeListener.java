/*
 * Callback for a date panel's new date, which is null when the date is unset.
 */
package com.pellarix.swing.panel.calendar;

import java.util.Date;

public interface DateChangeListener {
	void notifyDateChanged(Date date);
}
