package com.pellarix.swing.panel.calendar;

import static org.junit.Assert.assertEquals;

import java.util.Date;
import java.util.Locale;

import javax.swing.SwingUtilities;

import org.junit.Test;

public class DateInputPanelTest
{
    /** The 31st set while a 30-day month is shown stays the 31st of the new month. */
    @SuppressWarnings("deprecation")
    @Test
    public void setDateKeepsADayLongerThanTheShownMonth() throws Exception
    {
        final Date[] shown = new Date[1];
        SwingUtilities.invokeAndWait(() -> {
            DateInputPanel panel = new DateInputPanel(Locale.UK, DateInputPanel.CalendarStyle.NONE);
            panel.setDate(new Date(120, 3, 30)); // 30 April 2020
            panel.setDate(new Date(120, 0, 31)); // 31 January 2020
            shown[0] = panel.getDate();
        });
        assertEquals(new Date(120, 0, 31), shown[0]);
    }
}
