/*
 * Collects user messages, each a type code with text, in the order they were added, and shows them
 * as dialogs owned by the component given to replay.
 */
package com.dranora.ortho.gui;

import com.dranora.gui.dialogs.OVDialogFactory;
import com.dranora.gui.dialogs.OVDialogType;
import com.dranora.ortho.env.lang.OVResourceBundle;

import java.awt.Component;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

// This class buffers messages which are destined for the user.

// The MessageQueue is flushed with the replay() method,
// which shows each message and removes it from the queue.

public class MessageQueue {
    private static final OVResourceBundle mResBundle = OVResourceBundle.getBundle("com.dranora.ortho.gui.ResBundle");
    /**
     * Type codes for add; replay knows only these two and throws IllegalArgumentException on any
     * other code.
     */
    public static final int ERROR_MESSAGE = 5285;
    public static final int REMINDER_MESSAGE = 5286;

    private static class MessageEntry {
	public int mType;
	public String mText;
    }

    private List mContents = new ArrayList();

    public void add(int type, String text) {
	MessageEntry msg = new MessageEntry();
	msg.mType = type;
	msg.mText = text;
	mContents.add(msg);
    }

    /**
     * Each entry is removed before its dialog is shown, so if an exception is thrown, only the
     * later entries stay queued.
     */
    public void replay(Component owner) {
	for (Iterator iterator = mContents.iterator(); iterator.hasNext();) {
	    Object curr = iterator.next();
	    iterator.remove();
	    if (curr instanceof MessageEntry) {
		switch (((MessageEntry) curr).mType) {
		case ERROR_MESSAGE:
		    OVDialogFactory.showMessage(owner, ((MessageEntry) curr).mText, OVDialogType.ERROR);
		    break;
		case REMINDER_MESSAGE:
		    // Reminders show as question dialogs titled with the bundle's "reminder" text.
		    OVDialogFactory.showMessage(owner, ((MessageEntry) curr).mText, mResBundle.getString("reminder"),
			    OVDialogType.QUESTION);
		    break;
		default:
		    throw new IllegalArgumentException(
			    "MainFrame.MessageQueue.replay() Unknown message tyoe: " + ((MessageEntry) curr).mType);
		}
	    } else {
		throw new IllegalArgumentException(
			"MainFrame.MessageQueue.replay() must only contain MessageEntrys");
	    }
	}
    }
}
