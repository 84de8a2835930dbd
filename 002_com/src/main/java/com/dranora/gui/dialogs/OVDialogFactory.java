/*
 * Static entry points for the application's dialogs: password prompts, file and folder choosers,
 * confirmations, text and combo-box input, message boxes, and custom dialogs built on
 * OVCustomDialog. Shorter overloads fill a missing parent, title or controller with null and
 * forward to the fullest overload. That overload resolves the parent with getParent, which falls
 * back to the visible main frame and then to the splash screen or splash frame. It then raises the
 * enclosing window with toFront, converts the OVDialogType to its JOptionPane int and delegates to
 * a helper class. Plain message boxes are queued instead of shown when no parent can be found at
 * all.
 */
package com.dranora.gui.dialogs;

import com.dranora.ortho.gui.MainFrame;
import com.dranora.ortho.gui.splash.OVSplashFrame;
import com.dranora.ortho.gui.splash.OVSplashScreen;
import com.dranora.ortho.remoteservices.RemoteResource;

import java.awt.Component;
import java.awt.Window;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.filechooser.FileFilter;

public class OVDialogFactory {

    /**
     * Equals the -1 that OVCustomDialog.hitButton returns when no option recorded a choice.
     */
    public final static int CANCEL_OPTION = -1;

    public static String showPassword(String message) {
        // A null parent lets getParent pick the current main frame or splash window.
        return showPassword(null, message);
    }

    public static String showPassword(Component parent, String message) {
        // The parent is resolved before toFront, so the raised window is the one the dialog is
        // given. If no frame exists, both calls see null and PasswordDialogs receives a null
        // parent.
        parent = getParent(parent);
        toFront(parent);
        return PasswordDialogs.showPassword(parent, message, OVDialogType.QUESTION.getType());
    }

    public static String[] showPasswordWithUsername(String message, String username) {
        return showPasswordWithUsername(null, message, username);
    }
    
    public static String[] showPasswordWithUsername(Component parent, String message, String username) {
        parent = getParent(parent);
        toFront(parent);
        // Returns a String array from showInputUsernamePassword, unlike the fixed-username form,
        // which returns a single String; the array's contents are defined by PasswordDialogs.
        return PasswordDialogs.showInputUsernamePassword(parent, message, OVDialogType.QUESTION.getType(), username);
    }

    public static String showPasswordWithFixedUsername(String message, String username) {
        return showPasswordWithFixedUsername(null, message, username);
    }

    public static String showPasswordWithFixedUsername(Component parent, String message, String username) {
        parent = getParent(parent);
        toFront(parent);
        // Same parent handling as the other password prompts, but calls showUsernamePassword and
        // returns a single String.
        return PasswordDialogs.showUsernamePassword(parent, message, OVDialogType.QUESTION.getType(), username);
    }

    public static String showChangePassword(String message, String passwordLabel, String oldPassword) {
        return showChangePassword(null, message, passwordLabel, oldPassword);
    }

    public static String showChangePassword(Component parent, String message, String passwordLabel, String oldPassword) {
        parent = getParent(parent);
        toFront(parent);
        // The label and old password go through unchanged; like every password prompt here, the
        // dialog is typed QUESTION.
        return PasswordDialogs.showChangePassword(parent, message, OVDialogType.QUESTION.getType(), passwordLabel, oldPassword);
    }

    public static RemoteResource showFileChooser(RemoteResource startingFolder, FileFilter filter, String buttonText) {
        return showFileChooser(null, startingFolder, filter, buttonText);
    }

    /**
     * Opens the file chooser dialog.
     */
    public static RemoteResource showFileChooser(Component parent, RemoteResource startingFolder, FileFilter filter, String buttonText) {
        // The parent is resolved and raised first; the starting folder, filter and button text
        // reach FileChooserDialogs unchanged.
        parent = getParent(parent);
        toFront(parent);
        return FileChooserDialogs.showFileChooser(parent, startingFolder, filter, buttonText);
    }

    public static RemoteResource showFolderChooser(RemoteResource startingFolder, String buttonText) {
        return showFolderChooser(null, startingFolder, buttonText);
    }

    /**
     * Opens the folder chooser dialog.
     */
    public static RemoteResource showFolderChooser(Component parent, RemoteResource startingFolder, String buttonText) {
        parent = getParent(parent);
        toFront(parent);
        // Same order as the file chooser, but no filter is passed on.
        return FileChooserDialogs.showFolderChooser(parent, startingFolder, buttonText);
    }

    /**
     * Confirm the action.
     */
    public static boolean showConfirmationOKCancel(String message, OVDialogType type) {
        // Start of a cascade: a null title is added here, then a null parent in the next overload,
        // ending at the four-argument form.
        return showConfirmationOKCancel(message, null, type);
    }

    /**
     * Confirm the action.
     */
    public static boolean showConfirmationOKCancel(String message, String title, OVDialogType type) {
        return showConfirmationOKCancel(null, message, title, type);
    }

    /**
     * Confirm the action.
     */
    public static boolean showConfirmationOKCancel(Component parent, String message, OVDialogType type) {
        return showConfirmationOKCancel(parent, message, null, type);
    }

    /**
     * Confirm the action.
     */
    public static boolean showConfirmationOKCancel(Component parent, String message, String title, OVDialogType type) {
        parent = getParent(parent);
        toFront(parent);
        // ConfirmationDialogs' boolean is returned as is. With no frame at all, the dialog is
        // still requested with a null parent rather than queued, unlike showMessage.
        return ConfirmationDialogs.showOKCancel(parent, message, title, type.getType());
    }

    /**
     * Confirm the action.
     */
    public static boolean showConfirmationYesNo(String message, OVDialogType type) {
        // Unlike the OK/Cancel family, this jumps straight to the four-argument overload with both
        // parent and title null.
        return showConfirmationYesNo(null, message, null, type);
    }

    /**
     * Confirm the action.
     */
    public static boolean showConfirmationYesNo(String message, String title, OVDialogType type) {
        return showConfirmationYesNo(null, message, title, type);
    }

    /**
     * Confirm the action.
     */
    public static boolean showConfirmationYesNo(Component parent, String message, OVDialogType type) {
        return showConfirmationYesNo(parent, message, null, type);
    }

    /**
     * Confirm the action.
     */
    public static boolean showConfirmationYesNo(Component parent, String message, String title, OVDialogType type) {
        parent = getParent(parent);
        toFront(parent);
        // Same parent handling as the OK/Cancel form; the boolean comes from
        // ConfirmationDialogs.showYesNo.
        return ConfirmationDialogs.showYesNo(parent, message, title, type.getType());
    }

    /**
     * Confirm the action.
     */
    public static int showConfirmationYesNoAll(String message, OVDialogType type) {
        return showConfirmationYesNoAll(null, message, null, type);
    }

    /**
     * Confirm the action.
     */
    public static int showConfirmationYesNoAll(String message, String title, OVDialogType type) {
        return showConfirmationYesNoAll(null, message, title, type);
    }

    /**
     * Confirm the action.
     */
    public static int showConfirmationYesNoAll(Component parent, String message, OVDialogType type) {
        return showConfirmationYesNoAll(parent, message, null, type);
    }

    /**
     * Confirm the action.
     */
    public static int showConfirmationYesNoAll(Component parent, String message, String title, OVDialogType type) {
        parent = getParent(parent);
        toFront(parent);
        // Returns ConfirmationDialogs' int answer unchanged, so its values, including any cancel
        // value, are defined there.
        return ConfirmationDialogs.showYesNoAll(parent, message, title, type.getType());
    }

    /**
     * Confirm the action.
     */
    public static int showConfirmationCustom(String message, String[] options, OVDialogType type) {
        return showConfirmationCustom(null, message, null, options, type);
    }

    /**
     * Confirm the action.
     */
    public static int showConfirmationCustom(String message, String title, String[] options, OVDialogType type) {
        return showConfirmationCustom(null, message, title, options, type);
    }

    /**
     * Confirm the action.
     */
    public static int showConfirmationCustom(Component parent, String message, String[] options, OVDialogType type) {
        return showConfirmationCustom(parent, message, null, options, type);
    }

    /**
     * Confirm the action.
     */
    public static int showConfirmationCustom(Component parent, String message, String title, String[] options, OVDialogType type) {
        parent = getParent(parent);
        toFront(parent);
        // The options array goes through as given, and the returned int comes from
        // ConfirmationDialogs.showCustom.
        return ConfirmationDialogs.showCustom(parent, message, title, options, type.getType());
    }

    /**
     * Prompts the user for an input.
     */
    public static String showInputTextOKCancel(String message, String defaultString) {
        // The cast selects the (Component, String, String) overload; a bare null would also match
        // (String, String, String), and the call would be ambiguous.
        return showInputTextOKCancel((Component)null, message, defaultString);
    }

    /**
     * Prompts the user for an input.
     */
    public static String showInputTextOKCancel(Component parent, String message, String defaultString) {
        parent = getParent(parent);
        toFront(parent);
        // A null title is passed, and the type is fixed to QUESTION for all text and combo-box
        // input.
        return InputDialogs.showTextOKCancel(parent, message, null, OVDialogType.QUESTION.getType(), defaultString);
    }

    public static String showInputTextOKCancel(String message, String title, String defaultString) {
        // Four arguments match only the parent-first overload, so a bare null needs no cast here.
        return showInputTextOKCancel(null, message, title, defaultString);
    }

    /**
     * Prompts the user for an input.
     */
    public static String showInputTextOKCancel(Component parent, String message, String title, String defaultString) {
        parent = getParent(parent);
        toFront(parent);
        return InputDialogs.showTextOKCancel(parent, message, title, OVDialogType.QUESTION.getType(), defaultString);
    }

    public static String showInputTextCustom(String message, String title, String defaultString, String okText, String cancelText) {
        return showInputTextCustom(null, message, title, defaultString, okText, cancelText);
    }

    public static String showInputTextCustom(Component parent, String message, String title, String defaultString, String okText, String cancelText) {
        parent = getParent(parent);
        toFront(parent);
        // okText and cancelText go through unchanged to InputDialogs.showTextCustom.
        return InputDialogs.showTextCustom(parent, message, title, OVDialogType.QUESTION.getType(), defaultString, okText, cancelText);
    }

    /**
     * Prompts the user for an input.
     */
    public static String showComboboxOKCancel(String message, String[] items, String defaultItem) {
        return showComboboxOKCancel(null, message, items, defaultItem);
    }

    /**
     * Prompts the user for an input.
     */
    public static String showComboboxOKCancel(Component parent, String message, String[] items, String defaultItem) {
        parent = getParent(parent);
        toFront(parent);
        // This family has no title parameter; the items and default item reach InputDialogs as
        // given.
        return InputDialogs.showComboBoxOKCancel(parent, message, OVDialogType.QUESTION.getType(), items, defaultItem);
    }

    public static String showComboBoxCustom(String message, String title, String[] items, String defaultItem, String okText, String cancelText) {
        return showComboBoxCustom(null, message, title, items, defaultItem, okText, cancelText);
    }

    public static String showComboBoxCustom(Component parent, String message, String title, String[] items, String defaultItem, String okText, String cancelText) {
        parent = getParent(parent);
        toFront(parent);
        return InputDialogs.showComboBoxCustom(parent, message, title, OVDialogType.QUESTION.getType(), items,
            defaultItem, okText, cancelText);
    }

    public static void processMessageList(Component component) {
        // Hands the component to MessageDialogsQueue.processList; showMessage adds to that same
        // queue when it finds no parent.
        MessageDialogsQueue.processList(component);
    }

    /**
     * Shows message dialog.
     */
    public static void showMessage(String message, OVDialogType type) {
        showMessage(message, type, null);
    }

    public static void showMessage(String message, OVDialogType type, MessageDialogController controller) {
        // The cast is needed because a bare null would match both the (Component, String,
        // OVDialogType, MessageDialogController) overload and the (String, String, OVDialogType,
        // MessageDialogController) one.
        showMessage((Component)null, message, type, controller);
    }

    /**
     * Shows message dialog.
     */
    public static void showMessage(Component parent, String message, OVDialogType type) {
        showMessage(parent, message, type, null);
    }

    /**
     * Shows message dialog, or queues it if there is no parent.
     */
    public static void showMessage(Component parent, String message, OVDialogType type, MessageDialogController controller) {
        parent = getParent(parent);
        // getParent has already tried the frames; a null here means there is no visible main frame
        // and no splash frame. In that case the message is queued with a null title instead of
        // shown.
        if (parent == null) {
            MessageDialogsQueue.add(message, null, type, controller);
        } else {
            toFront(parent);
            MessageDialogs.showMessage(parent, message, null, type.getType(), controller);
        }
    }

    /**
     * Shows message dialog.
     */
    public static void showMessage(String message, String title, OVDialogType type) {
        showMessage(message, title, type, null);
    }

    /**
     * Shows message dialog.
     */
    public static void showMessage(String message, String title, OVDialogType type,
            MessageDialogController controller) {
        showMessage((Component)null, message, title, type, controller);
    }

    /**
     * Shows message dialog.
     */
    public static void showMessage(Component parent, String message, String title, OVDialogType type) {
        showMessage(parent, message, title, type, null);
    }

    /**
     * Shows message dialog, or queues it if there is no parent.
     */
    public static void showMessage(Component parent, String message, String title, OVDialogType type,
            MessageDialogController controller) {
        parent = getParent(parent);
        // Same show-or-queue choice as the title-less form, with the title carried into the queue
        // entry.
        if (parent == null) {
            MessageDialogsQueue.add(message, title, type, controller);
        } else {
            toFront(parent);
            MessageDialogs.showMessage(parent, message, title, type.getType(), controller);
        }
    }

    public static void showMessage(String message, String title, OVDialogType type, int width, int scrollHeight) {
        showMessage(null, message, title, type, width, scrollHeight);
    }

    public static void showMessage(Component parent, String message, String title, OVDialogType type, int width, int scrollHeight) {
        showMessage(parent, message, title, type, width, scrollHeight, null);
    }

    public static void showMessage(Component parent, String message, String title, OVDialogType type,
            int width, int scrollHeight, MessageDialogController controller) {
        parent = getParent(parent);
        if (parent == null) {
            // The queue entry receives width and scrollHeight along with the other arguments.
            MessageDialogsQueue.add(message, title, type, width, scrollHeight, controller);
        } else {
            toFront(parent);
            MessageDialogs.showMessage(parent, message, title, type.getType(), width, scrollHeight, controller);
        }
    }

    public static boolean showMessageCheckbox(String message, String title, OVDialogType type, String checkboxText) {
        return showMessageCheckbox(message, title, type, checkboxText, null);
    }

    public static boolean showMessageCheckbox(String message, String title, OVDialogType type, String checkboxText, MessageDialogController controller) {
        return showMessageCheckbox(null, message, title, type, checkboxText, controller);
    }

    public static boolean showMessageCheckbox(Component parent, String message, String title, OVDialogType type, String checkboxText) {
        return showMessageCheckbox(parent, message, title, type, checkboxText, null);
    }

    /**
     * Message dialog with a checkbox.
     */
    public static boolean showMessageCheckbox(Component parent, String message, String title, OVDialogType type,
            String checkboxText, MessageDialogController controller) {
        parent = getParent(parent);
        // Checkbox messages are not queued: with no frame, toFront does nothing, the helper gets a
        // null parent, and its boolean is returned as is.
        toFront(parent);
        return MessageDialogs.showCheckboxMessage(parent, message, title, type.getType(), checkboxText, controller);
    }

    public static boolean showMessageCheckboxPreference(String message, String title, OVDialogType type) {
        return showMessageCheckboxPreference(null, message, title, type);
    }

    /**
     * Message dialog with a preference checkbox.
     */
    public static boolean showMessageCheckboxPreference(Component parent, String message, String title, OVDialogType type) {
        parent = getParent(parent);
        toFront(parent);
        // No controller parameter is offered, so null is passed every time.
        return MessageDialogs.showPreferenceCheckboxMessage(parent, message, title, type.getType(), null);
    }

    /**
     * Shows message dialog that can only be hidden by program.
     */
    public static void showHoldMessage(String message, String title, OVDialogType type,
            MessageDialogController controller) {
        showHoldMessage(null, message, title, type, controller);
    }

    /**
     * Shows message dialog that can only be hidden by program.
     */
    public static void showHoldMessage(Component parent, String message, String title, OVDialogType type,
            MessageDialogController controller) {
        parent = getParent(parent);
        // Hold messages are not queued either; the controller goes straight to
        // MessageDialogs.showHoldMessage.
        toFront(parent);
        MessageDialogs.showHoldMessage(parent, message, title, type.getType(), controller);
    }

    public static void showHoldMessage(String message, String title, OVDialogType type, int width, int scrollHeight,
            MessageDialogController controller) {
        showHoldMessage(null, message, title, type, width, scrollHeight, controller);
    }

    public static void showHoldMessage(Component parent, String message, String title, OVDialogType type,
            int width, int scrollHeight, MessageDialogController controller) {
        parent = getParent(parent);
        toFront(parent);
        MessageDialogs.showHoldMessage(parent, message, title, type.getType(), width, scrollHeight, controller);
    }

    /**
     * Creates custom dialog with OK and Cancel buttons.
     */
    public static OVCustomDialog createCustomOkCancel(String title, JComponent[] components, OVDialogType type) {
        return createCustomOkCancel(null, title, components, type);
    }

    /**
     * Creates custom dialog with OK and Cancel buttons.
     */
    public static OVCustomDialog createCustomOkCancel(Component parent, String title, JComponent[] components,
            OVDialogType type) {
        // The parent is resolved and raised before construction because OVCustomDialog builds and
        // centers its dialog inside its constructor.
        parent = getParent(parent);
        toFront(parent);
        // Uses the default OK/Cancel constructor, so hitOKButton on the result reports whether OK
        // was pressed.
        return new OVCustomDialog(parent, title, components, type.getType());
    }

    /**
     * Creates custom dialog with custom options.
     */
    public static OVCustomDialog createCustom(String title, JComponent[] components, OVDialogType type, String[] options) {
        return createCustom(null, title, components, type, options);
    }

    /**
     * Creates custom dialog with custom options.
     */
    public static OVCustomDialog createCustom(Component parent, String title, JComponent[] components,
            OVDialogType type, String[] options) {
        parent = getParent(parent);
        toFront(parent);
        // Each String becomes a button whose index hitButton later returns.
        return new OVCustomDialog(parent, title, components, type.getType(), options);
    }

    /**
     * Creates custom dialog with buttons.
     */
    public static OVCustomDialog createCustom(String title, JComponent[] components,
            OVDialogType type, JButton[] buttons) {
        return createCustom(null, title, components, type, buttons);
    }

    /**
     * Creates custom dialog with buttons.
     */
    public static OVCustomDialog createCustom(Component parent, String title, JComponent[] components,
            OVDialogType type, JButton[] buttons) {
        parent = getParent(parent);
        toFront(parent);
        // These buttons get no listener from OVCustomDialog; the caller must attach listeners that
        // set the pane value and hide the dialog.
        return new OVCustomDialog(parent, title, components, type.getType(), buttons);
    }

    /**
     * Positions the component in the middle of the current frame.
     */
    public static void setMiddleOfComponent(Component component) {
        OVDialogUtils.setMiddleOfComponent(component);
    }

    /**
     * Positions the component in the middle of the parent, using the splash screen
     * instead of the splash frame while it is showing.
     */
    public static void setMiddleOfComponent(Component component, Component parentComponent) {
        // The substitution happens only when the parent is an OVSplashFrame and only while
        // getSplashScreen().isShowing(); otherwise parentComponent reaches OVDialogUtils
        // unchanged.
        if (parentComponent instanceof OVSplashFrame) {
            OVSplashScreen splashScreen = OVSplashFrame.getFrame().getSplashScreen();
            if(splashScreen.isShowing()) {
                parentComponent = splashScreen;
            }
        }
        OVDialogUtils.setMiddleOfComponent(component, parentComponent);
    }

    /**
     * Positions the component in the middle of the main frame.
     */
    public static void setMiddleOfDranoRa(Component component) {
        OVDialogUtils.setMiddleOfDranoRa(component);
    }

    /**
     * Brings the nearest window enclosing the component to front.
     */
    private static void toFront(Component parent) {
        // Walks up the container chain until it reaches a Window and raises that one; for example,
        // a button in a panel in a JDialog raises the JDialog. A null parent, or a chain that ends
        // without a Window, raises nothing.
        if (parent != null) {
            if (parent instanceof Window) {
                ((Window)parent).toFront();
            } else {
                toFront(parent.getParent());
            }
        }
    }

    /**
     * Gets the current component if the parent is null.
     */
    private static Component getParent(Component parent) {
        assert parent == null || !(parent instanceof MainFrame) || !(parent instanceof OVSplashFrame);
        // A non-null parent is returned as given; only null is replaced, and the replacement is
        // itself null when getCurrentComponent finds no frame.
        if (parent == null) {
            parent = getCurrentComponent();
        }
        return parent;
    }

    /**
     * Gets the current frame. Returns null if no frame currently exists.
     */
    public static JFrame getCurrentFrame() {
        JFrame frame = null;
        // The main frame counts only while visible, but the splash frame only needs to exist.
        // Unlike getCurrentComponent, this never returns the splash screen, since the result must
        // be a JFrame.
        if (MainFrame.hasVisibleFrame()) {
            frame = MainFrame.getFrame();
        } else if (OVSplashFrame.hasSplashFrame()) {
            frame = OVSplashFrame.getFrame();
        }
        return frame;
    }

    /**
     * Gets the component of the current frame. Returns null if no frame currently exists.
     */
    public static Component getCurrentComponent() {
        Component parent = null;
        // Same priority as getCurrentFrame, but within the splash frame the splash screen is
        // preferred whenever the frame has one, whether or not it is showing.
        if (MainFrame.hasVisibleFrame()) {
            parent = MainFrame.getFrame();
        } else if (OVSplashFrame.hasSplashFrame()) {
            if (OVSplashFrame.getFrame().hasSplashScreen()) {
                parent = OVSplashFrame.getFrame().getSplashScreen();
            } else {
                parent = OVSplashFrame.getFrame();
            }
        }
        return parent;
    }
}
