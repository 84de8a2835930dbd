/*
 * Holds messages in a static list until processList shows them in the order added, each as a modal
 * dialog over the given component. A width and scroll height of -1 mean the default size. A shown
 * item clears its fields so it cannot be shown twice.
 */
package com.dranora.gui.dialogs;

import java.awt.Component;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

class MessageDialogsQueue {
	private static List<MessageItem> mContents = new ArrayList<MessageItem>();

	static void add(String message, String title, OVDialogType type, int width, int scrollHeight, MessageDialogController controller) {
		mContents.add(new MessageItem(message, title, type, width, scrollHeight, controller));
	}
	
	static void add(String message, String title, OVDialogType type, MessageDialogController controller) {
		add(message, title, type, -1, -1, controller);
	}
	
	static void processList(Component component) {
		Iterator<MessageItem> i = mContents.iterator();
		while (i.hasNext()) {
			MessageItem curr = i.next();
			// Removed before showing, so an item leaves the list even if showing it fails, and
			// each blocking show returns before the next item starts.
			i.remove();
			curr.processDialog(component);
		}
	}
	
	private static class MessageItem {
		private String mMessage;
		private String mTitle;
		private OVDialogType mType;
		private int mWidth;
		private int mScrollHeight;
		private MessageDialogController mController;
		
		public MessageItem(String message, String title, OVDialogType type, int width, int scrollHeight, MessageDialogController controller) {
			mMessage = message;
			mTitle = title;
			mType = type;
			mWidth = width;
			mScrollHeight = scrollHeight;
			mController = controller;
		}
		
		public void processDialog(Component parent) {
			if (mMessage != null) {
				// The custom size is used only when both sizes are set; if either is -1 the 450 by
				// 100 default overload is used.
				if (mWidth != -1 && mScrollHeight != -1) {
					MessageDialogs.showMessage(parent, mMessage, mTitle, mType.getType(), mWidth, mScrollHeight, mController);
				} else {
					MessageDialogs.showMessage(parent, mMessage, mTitle, mType.getType(), mController);
				}
				// Cleared after showing so a repeated call finds a null message and does nothing.
				mMessage = null;
				mTitle = null;
				mType = null;
				mWidth = -1;
				mScrollHeight = -1;
			}
		}
	}
}
