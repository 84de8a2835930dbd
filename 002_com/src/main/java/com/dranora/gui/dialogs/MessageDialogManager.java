/*
 * Defines the operations a controller uses to update, query and close a message dialog. It also
 * supplies a no-op implementation whose getters return null or false and whose setters do nothing.
 */
package com.dranora.gui.dialogs;

public interface MessageDialogManager {
	/**
	 * Shared instance for code that needs a manager with no dialog behind it.
	 */
	public static final MessageDialogManager EMPTY_MANAGER = new EmptyMessageDialogManager();
	public void updateMessageText(String message);
	public String getInitialMessageText();
	public void updateButtonText(String text);
	public String getInitialButtonText();
	public void setVisible(boolean visible);
	public boolean isVisible();
	public boolean isSelected();
	
	public static class EmptyMessageDialogManager implements MessageDialogManager {
		public String getInitialButtonText() {
			return null;
		}

		public String getInitialMessageText() {
			return null;
		}

		public boolean isSelected() {
			return false;
		}

		public boolean isVisible() {
			return false;
		}

		public void setVisible(boolean visible) {}

		public void updateButtonText(String text) {}

		public void updateMessageText(String message) {}
	}
}
