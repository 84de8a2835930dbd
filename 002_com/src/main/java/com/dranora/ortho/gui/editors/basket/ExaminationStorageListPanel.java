package com.dranora.ortho.gui.editors.basket;

import com.pellarix.integrations.scheduler.Scheduler;
import com.pellarix.integrations.scheduler.SchedulerException;
import com.pellarix.integrations.scheduler.SchedulerSurgeon;
import com.pellarix.swing.menu.MTLMenu;
import com.dranora.dicomservices.OVDicomConnection;
import com.dranora.dicomservices.OVDicomOutgoing;
import com.dranora.dicomservices.OVDicomServiceUtils;
import com.dranora.env.OVAutoObservable;
import com.dranora.gui.OVProgressBar;
import com.dranora.gui.dialogs.OVDialogFactory;
import com.dranora.gui.dialogs.OVDialogType;
import com.dranora.gui.panel.collapsible.OVTitledCollapsiblePane;
import com.dranora.integrations.scheduler.OVSchedulerFactory;
import com.dranora.ortho.env.Environment;
import com.dranora.ortho.env.Log;
import com.dranora.ortho.env.lang.I18NString;
import com.dranora.ortho.env.lang.OVResourceBundle;
import com.dranora.ortho.env.security.User;
import com.dranora.ortho.feature.OVFeatureManager;
import com.dranora.ortho.gui.MainFrame;
import com.dranora.ortho.gui.saveoptions.SaveOption;
import com.dranora.ortho.gui.saveoptions.schedulerentryoptions.SchedulerEntryOption;
import com.dranora.ortho.help.Help;
import com.dranora.ortho.help.context.HelpContext;
import com.dranora.ortho.preferences.OVPreferences;
import com.dranora.ortho.remoteservices.RemoteResource;
import com.dranora.ortho.remoteservices.RemoteServices;
import com.dranora.ortho.series.ExaminationStorage;
import com.dranora.ortho.series.PatientDetails;
import com.dranora.ortho.series.ProcedureData;
import com.dranora.ortho.series.Series;
import com.dranora.ortho.series.transfer.SchedulerTransfer;
import com.dranora.ortho.series.transfer.TransferFailedException;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DragGestureEvent;
import java.awt.dnd.DragGestureListener;
import java.awt.dnd.DragSource;
import java.awt.dnd.DragSourceDragEvent;
import java.awt.dnd.DragSourceDropEvent;
import java.awt.dnd.DragSourceEvent;
import java.awt.dnd.DragSourceListener;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Collection;
import java.util.Iterator;
import java.util.Observable;
import java.util.Observer;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.SwingConstants;

/**
 * Class to hold core functionality of any list panel that contains examination
 * storage details.
 */
public abstract class ExaminationStorageListPanel extends OVTitledCollapsiblePane {

    /**
     * Shared by the panel and its static nested classes, whose menu labels are read from it once
     * when the class loads.
     */
    private static final OVResourceBundle mResBundle = OVResourceBundle.getBundle("com.dranora.ortho.gui.editors.basket.ResBundle");

    /**
     * Passed to MTLMenu together with the "more_users" text when building the Transfer to menu.
     */
    private static final int USER_MENU_COUNT = 20;

    /**
     * The table to be used for this panel.
     */
    protected ExaminationStorageTable mTable;

    /**
     * The pop-up menu to use for the series list.
     */
    private JPopupMenu mSeriesPopup;


    // /////////////
    // section: notification methods
    // /////////////

    /**
     * Observable functional implementation for examination list panels.
     */
    private Observable mObservable = new OVAutoObservable(getClass());

    /**
     * Adds an observer to this examination list panel.
     *
     * @param obs the observer to add
     */
    public void addObserver(Observer obs) {
        mObservable.addObserver(obs);
    }

    /**
     * Removes an observer from this examination list panel.
     *
     * @param obs the observer to remove
     */
    public void deleteObserver(Observer obs) {
        mObservable.deleteObserver(obs);
    }

    /**
     * Checks to see whether the panel currently has any series in it.
     *
     * @return true if there is no series in the panel
     */
    public boolean isEmpty() {
        // True only when the table holds no entries.
        return mTable.getEntryCount() == 0;
    }

    /**
     * Checks to see whether the panel currently has any locked or failed entries.
     *
     * @return true if at least one locked or failed examination storage exists in the table
     */
    public boolean hasLockedOrFailedEntries() {
        // Status is matched by label name against the retry and failed icons, so every entry's
        // status label needs a non-null name. Returns false for an empty table and stops at the
        // first match.
        boolean returnValue = false;

        int rowCount = mTable.getEntryCount();
        JLabel lockedIcon = Icons.getRetryIcon();
        JLabel errorIcon = Icons.getFailedIcon();

        for (int i = 0; i < rowCount; i++) {
            ExaminationStorageTableEntry entryAtRow = mTable.getStorageEntryAt(i);
            JLabel status = entryAtRow.getStatus();

            if (status.getName().equals(lockedIcon.getName())
                    || status.getName().equals(errorIcon.getName())) {
                returnValue = true;
                break;
            }
        }

        return returnValue;
    }

    /**
     * Checks to see whether an entry is selected in the panel.
     *
     * @return true if there is a selected entry
     */
    public boolean itemSelected() {
	    return mTable.getSelectedStorageEntry() != null;
    }

    /**
     * Empty hook for subclasses.
     */
    public void becomingVisible() {
    }

    public void becomingInvisible() {

    }

    public abstract void refresh(boolean reload);

    public enum CollapseMode {

        FULLY_AUTOMATIC, SHOW_WHEN_CONTENT, MANUAL
    }

    protected CollapseMode getCollapseMode() {
        return mCollapseMode;
    }

    /**
     * The help context for this panel.
     */
    private HelpContext mHelpContext = Help.NONE;

    /**
     * Tells whether this panel allows dragging or not.
     */
    private boolean mAllowDrag;

    /**
     * Controls collapse behaviour of this panel.
     */
    private CollapseMode mCollapseMode;



    // /////////////
    // section: methods for exam panel implementations
    // /////////////

    /**
     * Constructor.
     *
     * @param title       the title to use for the panel
     * @param helpContext the help context to use for the panel
     * @param allowDrag   whether (true) or not (false) examinations can be
     *                    dragged from this panel to another
     * @param refreshMode the collapse behaviour of the panel
     */
    public ExaminationStorageListPanel(String title, HelpContext helpContext, boolean allowDrag,
                                       CollapseMode refreshMode) {
        // Field initialisers, including mObservable and the default help context, run after this
        // call and before the statements below.
        super(title);

        // The popup only stores this panel and wires listeners here, so it can be created before
        // mTable exists.
        mSeriesPopup = new SeriesPopupMenu(this);

        mHelpContext = helpContext;

        mAllowDrag = allowDrag;

        mCollapseMode = refreshMode;

        // initComponents runs last because it reads mHelpContext and creates mTable. A failure is
        // only logged, so mTable can stay null and later table calls would throw.
        try {
            initComponents();
        } catch (Exception e) {
            Log.reportException("Exception during ExaminationListPanel initialisation.", e);
        }
    }

    /**
     * All classes that extend ExaminationListPanel must override this method.
     * Deletes all examinations in the list.
     */
    public abstract void deleteAllInList();

    /**
     * All classes that extend ExaminationListPanel must override this method.
     * Manages the opening of selected series.
     *
     * @return true if the action can be performed otherwise false.
     */
    public abstract boolean canOpenItem();

    /**
     * All classes that extend ExaminationListPanel must override this method.
     * Manages the duplication of selected series.
     *
     * @return true if the action can be performed otherwise false.
     */
    public abstract boolean canDuplicateItem();

    /**
     * All classes that extend ExaminationListPanel must override this method.
     * Manages the deletion of selected archive series.
     *
     * @return true if the action can be performed otherwise false.
     */
    public abstract boolean canDeleteArchiveItem();

    /**
     * All classes that extend ExaminationListPanel must override this method.
     * Manages the un-locking of series.
     *
     * @return true if the action can be performed otherwise false.
     */
    public abstract boolean canLockItem();

    /**
     * All classes that extend ExaminationListPanel must override this method.
     * Manages sending of a series via DICOM.
     *
     * @return true if the action can be performed otherwise false.
     */
    public abstract boolean canSendItem();

    /**
     * All classes that extend ExaminationListPanel must override this method.
     * Manages the bring local of a DICOM sent series.
     *
     * @return true if the action can be performed otherwise false.
     */
    public abstract boolean canBringLocal();

    /**
     * All classes that extend ExaminationListPanel or ScheduledExamListPanel
     * must override this method.
     * Manages the transfer of a series to another user.
     *
     * @return true if the action can be performed otherwise false.
     */
    public abstract boolean canTransferItem();

    /**
     * All classes that extend ExaminationListPanel or ScheduledExamListPanel
     * must override this method.
     * Manages the scheduling of a series via Scheduler.
     *
     * @return true if the action can be performed otherwise false.
     */
    public abstract boolean canScheduleItem();

    /**
     * All classes that extend ExaminationListPanel or ScheduledExamListPanel
     * must override this method.
     * Manages the deletion of a series.
     *
     * @param storage the storage to use to identify the series
     */
    public abstract void deleteSeries(ExaminationStorage storage);

    /**
     * Manages the transfer of a DICOM sent series to the local machine.
     *
     * @return true if the action was OK otherwise false.
     */
    public boolean bringSelectedLocal() {
        // Returns true whenever the user confirmed; the result of moveExamFolder is not inspected.
        // Unlike bringSentDicomLocal, no null notification precedes the move.
        boolean broughtLocal = false;
        ExaminationStorageTableEntry entry = mTable.getSelectedStorageEntry();
        if (entry != null) {
            String msg = mResBundle.getString("bring_local_confirm");
            boolean confirm = OVDialogFactory.showConfirmationYesNo(msg, OVDialogType.WARNING);
            if (confirm) {
                ExaminationStorage storage = entry.getStorage();
                RemoteResource examFolder = storage.getSeriesPath();
                OVDicomServiceUtils.getOVDicomServices().moveExamFolder(examFolder);

                mObservable.notifyObservers(new ExamListNotification(this, ExamListNotification.BRING_LOCAL));
                broughtLocal = true;
            }
        }

        return broughtLocal;
    }

    /**
     * Refreshes the table so that entry status display is correct.
     */
    protected void refreshTable() {
        mTable.filter();
    }

    /**
     * Clears all items from the model
     */
    protected void clearModel() {
        mTable.clear();
    }

    /**
     * Method to add an item into the model.
     *
     * @param seriesListEntry the entry to add
     */
    protected void addItem(ExaminationStorageTableEntry seriesListEntry) {
        mTable.addStorageEntry(seriesListEntry);
    }

    /**
     * Removes an item from the table model.
     *
     * @param seriesListEntry the entry to remove
     */
    public void removeEntry(ExaminationStorageTableEntry seriesListEntry) {
        mTable.removeStorageEntry(seriesListEntry);
    }

    /**
     * Method to get the icon key panel to use for this examination panel.
     *
     * @return the panel that makes up the icon key for this panel
     */
    protected JPanel getIconPanel() {

        JPanel iconPanel = new JPanel();
        iconPanel.setLayout(new BoxLayout(iconPanel, BoxLayout.X_AXIS));

        // 4-pixel struts space the committed, saved, locked and error keys.
        iconPanel.add(Box.createHorizontalStrut(4));
        iconPanel.add(addIcon(Icons.getCommittedIcon(), mResBundle.getString("examination_committed")));
        iconPanel.add(Box.createHorizontalStrut(4));
        iconPanel.add(addIcon(Icons.getSavedIcon(), mResBundle.getString("examination_saved")));
        iconPanel.add(Box.createHorizontalStrut(4));
        iconPanel.add(addIcon(Icons.getLockedIcon(), mResBundle.getString("examination_locked")));
        iconPanel.add(Box.createHorizontalStrut(4));
        iconPanel.add(addIcon(Icons.getErrorIcon(), mResBundle.getString("examination_error")));

        return iconPanel;
    }

    /**
     * Method to add an icon representing some part of the icon key.
     *
     * @param label the label to use
     * @param text  the text associated with the label
     * @return the trimmed label
     */
    protected JLabel addIcon(JLabel label, final String text) {
        label.setHorizontalTextPosition(SwingConstants.RIGHT);

        // The label text must not be null. Empty text becomes the key text alone; otherwise the
        // key text is appended, e.g. "A" and "B" give "A - B".
        if (label.getText().length() == 0) {
            label.setText(text);
        } else {
            label.setText(label.getText() + " - " + text);
        }

        return label;
    }

    /**
     * Initialises GUI components.
     *
     * @throws Exception if the gui cannot initialise for any reason
     */
    private void initComponents() throws Exception {

        addMouseListener(Help.makeMouseListener(mHelpContext, false));

        mTable = new ExaminationStorageTable();
        mTable.addMouseListener(new TableMouseListener(this));

        // Without the feature, no drag gesture is registered at all. mAllowDrag is only checked
        // later, once per gesture.
        if (OVFeatureManager.permitDragNDrop()) {
            mTable.createDragGesture(DnDConstants.ACTION_COPY, new DragListener(this));
        }

        setLayout(new BorderLayout());

        add(mTable, BorderLayout.CENTER);
        add(getIconPanel(), BorderLayout.SOUTH);
    }

    /**
     * Manages the deletion of the currently selected table entry.
     */
    protected void deleteSelectedEntry() {
        ExaminationStorageTableEntry entry = mTable.getSelectedStorageEntry();
        if (entry != null) {
            ExaminationStorage storage = entry.getStorage();

            // create an internationalisable message
            String msg = mResBundle.getString(
                    "delete_examination_confirm", I18NString.getI18NString(storage.getExamName()));
            boolean confirm = OVDialogFactory.showConfirmationYesNo(msg, OVDialogType.WARNING);

            if (confirm) {
                // Observers hear CLEAR before the series is deleted; refresh(true) then
                // reloads the list.
                mObservable.notifyObservers(new ExamListNotification(this, ExamListNotification.CLEAR));
                deleteSeries(storage);
                refresh(true);
            }
        }
    }

    /**
     * Operation codes used in this class: CLEAR goes out before a delete, duplicate or unlock, and
     * when a release selects nothing usable. SELECT carries patient details when an entry is
     * selected. SEND follows a DICOM send, BRING_LOCAL bringing local and TRANSFER a transfer.
     * DECRYPT carries patient details to request decryption.
     */
    private void notifyObservers(int operation) {
        mObservable.notifyObservers(new ExamListNotification(this, operation));
    }

    private void notifyObservers(final int operation, PatientDetails patientDetails) {
        mObservable.notifyObservers(new ExamListNotification(this, operation, patientDetails));
    }

    private JPopupMenu getSeriesPopup() {
        return mSeriesPopup;
    }

    // action: open
    private void openSelectedEntry() {
        ExaminationStorageTableEntry entry = mTable.getSelectedStorageEntry();
        if (entry != null) {
            ExaminationStorage storage = entry.getStorage();
            // Lock and read state are not rechecked here. The Open item is disabled for those
            // entries when the pop-up is built.
            Environment.getActions().getNewSeriesAction().setSeries(storage, true);
        }
    }

    // action: decrypt patient
    private void decryptPatientDetails() {
        ExaminationStorageTableEntry entry = mTable.getSelectedStorageEntry();
        if (entry != null) {
            ExaminationStorage storage = entry.getStorage();
            // DECRYPT hands the encrypted patient details to observers; this panel does no
            // decryption itself.
            notifyObservers(ExamListNotification.DECRYPT, storage.getPatientDetails());
        }
    }

    // action: duplicate
    private void duplicateSelectedEntry() {
        ExaminationStorageTableEntry entry = mTable.getSelectedStorageEntry();
        if (entry != null) {
            ExaminationStorage storage = entry.getStorage();

            // Duplicates without confirmation. CLEAR goes out before the storage changes,
            // and refresh(true) reloads the list afterwards.
            mObservable.notifyObservers(new ExamListNotification(this, ExamListNotification.CLEAR));
            storage.duplicateSeries();
            refresh(true);
        }
    }

    // action: delete
    private void deleteSelectedArchive() {
        ExaminationStorageTableEntry entry = mTable.getSelectedStorageEntry();
        if (entry != null) {
            ExaminationStorage storage = entry.getStorage();

            // isSave() is tested first, so a storage that is both saved and archived gets the
            // saved-examination message. A storage that is neither gets no dialog and is left
            // alone.
            if (storage.isArchive() || storage.isSave()) {
                boolean confirmDelete = false;
                if (storage.isSave()) {
                    String msg = mResBundle.getString("destroy_saved_examination_confirm",
                            I18NString.getI18NString(storage.getExamName()));
                    confirmDelete = OVDialogFactory.showConfirmationYesNo(msg, OVDialogType.WARNING);
                } else if (storage.isArchive()) {
                    String msg = mResBundle.getString("destroy_committed_examination_confirm",
                            I18NString.getI18NString(storage.getExamName()));
                    confirmDelete = OVDialogFactory.showConfirmationYesNo(msg, OVDialogType.WARNING);
                }
                if (confirmDelete) {
                    mObservable.notifyObservers(new ExamListNotification(this, ExamListNotification.CLEAR));
                    storage.deleteAllOutputFiles();
                    refresh(true);
                }
            }
        }
    }

    // action: send to DICOM connection
    private void sendSelectedEntryToDicom(OVDicomConnection connect) {
        ExaminationStorageTableEntry entry = mTable.getSelectedStorageEntry();

        if (entry != null) {
            // connect must not be null; its toString() fills the confirmation text.
            String msg = mResBundle.getString("send_examination_confirm", I18NString.getI18NString(connect.toString()));
            boolean confirm = OVDialogFactory.showConfirmationYesNo(msg, OVDialogType.WARNING);
            if (confirm) {
                ExaminationStorage storage = entry.getStorage();

                OVDicomOutgoing dicomOutBox = OVDicomServiceUtils.getOVDicomServices().getDicomOutgoing();
                RemoteResource examFolder = storage.getSeriesPath();
                RemoteResource[] files = examFolder.expandResource(false, true);
                // The series folder is deleted and SEND sent only when sendFiles returns
                // true. On false nothing further happens here.
                if (dicomOutBox.sendFiles(connect, files)) {
                    storage.deleteSeriesFolder();
                    mObservable.notifyObservers(new ExamListNotification(this, ExamListNotification.SEND));
                }
            }
        }
    }

    // action: bring local
    private void bringSentDicomLocal() {
        ExaminationStorageTableEntry entry = mTable.getSelectedStorageEntry();
        if (entry != null) {
            String msg = mResBundle.getString("bring_local_confirm");
            boolean confirm = OVDialogFactory.showConfirmationYesNo(msg, OVDialogType.WARNING);
            if (confirm) {
                ExaminationStorage storage = entry.getStorage();
                // Observers first receive a null argument, then BRING_LOCAL once the move call
                // returns.
                mObservable.notifyObservers(null);
                RemoteResource examFolder = storage.getSeriesPath();
                OVDicomServiceUtils.getOVDicomServices().moveExamFolder(examFolder);
                mObservable.notifyObservers(new ExamListNotification(this, ExamListNotification.BRING_LOCAL));
            }
        }
    }

    // action: transfer to user
    private void transferExam(User userToTransferTo) {
        ExaminationStorageTableEntry entry = mTable.getSelectedStorageEntry();
        if (entry != null) {
            String msg = mResBundle.getString("transfer_exam_confirm", I18NString.getI18NString(userToTransferTo.getFullName()));
            boolean confirm = OVDialogFactory.showConfirmationYesNo(msg, OVDialogType.WARNING);
            if (confirm) {
                ExaminationStorage storage = entry.getStorage();
                // Observers get null before the upload. TRANSFER follows only when
                // uploadTransferFolder returns true. Otherwise a message names the entry and the
                // user, and no notification is sent.
                mObservable.notifyObservers(null);
                RemoteResource examFolder = storage.getSeriesPath();
                if (RemoteServices.uploadTransferFolder(examFolder, entry.getLabel(), userToTransferTo)) {
                    mObservable.notifyObservers(new ExamListNotification(this, ExamListNotification.TRANSFER));
                } else {
                    OVDialogFactory.showMessage(
                            mResBundle.getString("failed_transfer",
                                    new I18NString[]{
                                            I18NString.getI18NString(entry.getLabel()),
                                            I18NString.getI18NString(userToTransferTo.getFullName())
                                    }
                            ),
                            mResBundle.getString("failed_transfer_title"),
                            OVDialogType.INFORMATION);

                }
            }
        }
    }

    // action: unlock
    private void unlockSelectedEntry() {
        ExaminationStorageTableEntry entry = mTable.getSelectedStorageEntry();
        if (entry != null) {
            ExaminationStorage storage = entry.getStorage();

            // create an internationalisable message
            String msg = mResBundle.getString("unlock_examination_confirm", I18NString.getI18NString(storage.getExamName()));

            // isLocked() is tested first, so an entry that is not locked never gets a confirmation
            // dialog. The message is built either way.
            if (storage.isLocked() && OVDialogFactory.showConfirmationYesNo(msg, OVDialogType.WARNING)) {
                mObservable.notifyObservers(new ExamListNotification(this, ExamListNotification.CLEAR));
                storage.unlockArchive();
                refresh(true);
            }
        }
    }


    /**
     * Definition of a drag-listener for exam storages.
     */
    private static class DragListener implements DragSourceListener, DragGestureListener {

        /**
         * The parent panel to work with.
         */
        private ExaminationStorageListPanel mParentPanel;

        /**
         * Constructor.
         *
         * @param panel the parent panel
         */
        public DragListener(ExaminationStorageListPanel panel) {
            mParentPanel = panel;
        }

        /**
         * {@inheritDoc}
         */
        public void dragDropEnd(DragSourceDropEvent dropEvent) {
            // A successful drop deletes the series at the source, so the copy gesture acts as a
            // move. This relies on the entry selected in dragGestureRecognized still being
            // selected. Unlike the other callers, it does not check the selection for null.
            if (dropEvent.getDropSuccess()) {
                ExaminationStorage storage = mParentPanel.mTable.getSelectedStorageEntry().getStorage();
                storage.deleteSeries();
                mParentPanel.refresh(true);
            }
        }

        /**
         * {@inheritDoc}
         */
        public void dragEnter(DragSourceDragEvent dragEvent) {
        }

        /**
         * {@inheritDoc}
         */
        public void dragExit(DragSourceEvent dragEvent) {
        }

        /**
         * {@inheritDoc}
         */
        public void dragOver(DragSourceDragEvent dragEvent) {
        }

        /**
         * {@inheritDoc}
         */
        public void dropActionChanged(DragSourceDragEvent dragEvent) {
        }

        /**
         * {@inheritDoc}
         */
        public void dragGestureRecognized(DragGestureEvent dragGestureEvent) {
            Help.setHelpContext(mParentPanel.mHelpContext);

            // Gestures are registered for every panel when the feature allows drag and drop, so
            // this flag is what blocks dragging on panels built with allowDrag false. The help
            // context is updated even then.
            if (mParentPanel.mAllowDrag) {
                // Selects the row at the drag origin and returns it, so dragDropEnd later acts on
                // this row.
                ExaminationStorageTableEntry selectedEntry = mParentPanel.mTable.setSelectedStorageEntry(dragGestureEvent.getDragOrigin().getLocation());
                if (selectedEntry != null) {
                    ExaminationStorage storage = selectedEntry.getStorage();
                    
                    if (storage == null) {
                        Toolkit.getDefaultToolkit().beep();
                    } else {
                        // ExaminationStorage is itself the Transferable. A null storage, or one
                        // offering no data flavours, beeps instead of starting a drag.
                        Transferable transfer = storage;
                        DataFlavor[] flavours = transfer.getTransferDataFlavors();
                        if (flavours != null && flavours.length > 0) {
                            dragGestureEvent.startDrag(DragSource.DefaultCopyDrop, transfer, this);
                        } else {
                            Toolkit.getDefaultToolkit().beep();
                        }
                    }
                }
            }
        }
    }

    /**
     * Mouse adapter for popping up the controls for the examinations list.
     */
    private static class TableMouseListener extends MouseAdapter {

        private ExaminationStorageListPanel mParentPanel;

        public TableMouseListener(ExaminationStorageListPanel parentPanel) {

            mParentPanel = parentPanel;
        }

        // Different platforms raise the popup trigger on press or on release, so both events are
        // checked: a trigger press is handled as a release.
        public void mousePressed(MouseEvent pressedEvent) {
            if (pressedEvent.isPopupTrigger()) {
                mouseReleased(pressedEvent);
            }
        }

        public void mouseReleased(MouseEvent releasedEvent) {

            Help.setHelpContext(mParentPanel.mHelpContext);

            ExaminationStorage storage = null;

            // Every release, with any button, moves the selection to the row under the pointer. A
            // null result means no row was hit.
            ExaminationStorageTableEntry selectedEntry = mParentPanel.mTable.setSelectedStorageEntry(new Point(releasedEvent.getX(), releasedEvent.getY()));
            if (selectedEntry != null) {
                OVProgressBar statusBar = MainFrame.getStatusBar();
                // A maximum of 2 with the status set to 1 shows the read as half done. reset2Idle
                // clears it once the release is handled.
                statusBar.setStatusBarMaximum(2);

                String statusMessage = mResBundle.getString("status_reading_entry", new I18NString[]{I18NString.getI18NString(selectedEntry.getStorage().getExamName())});
                statusBar.setStatus(statusMessage, 1);

                storage = selectedEntry.getStorage();

                // The popup trigger comes here on release, or on press through mousePressed.
                if (releasedEvent.isPopupTrigger()) {
                    Environment.getActions().getNewSeriesAction().setSeries(storage, false);

                    mParentPanel.getSeriesPopup().show(releasedEvent.getComponent(),
                            releasedEvent.getX(),
                            releasedEvent.getY());
                    // An entry that did not read OK still gets the popup. It is dropped here so
                    // observers receive CLEAR instead of its patient details.
                    if (!storage.hasReadOK()) {
                        storage = null;
                    }
                } else if (releasedEvent.getClickCount() == 2
                        && mParentPanel.canOpenItem()
                        && storage.hasReadOK()
                        && !storage.isLocked()
                        ) {
                    Environment.getActions().getNewSeriesAction().setSeries(storage, true);
                } else {
                    Environment.getActions().getNewSeriesAction().setSeries(storage, false);
                }

                statusBar.reset2Idle();
            }

            // storage is null when no row was hit, or when the popup was shown for an unreadable
            // entry.
            if (storage == null) {
                mParentPanel.notifyObservers(ExamListNotification.CLEAR);
            } else {
                mParentPanel.notifyObservers(ExamListNotification.SELECT, storage.getPatientDetails());
            }
        }
    }

    /**
     * A pop-up menu class definition for the series panel.
     */
    private static class SeriesPopupMenu extends JPopupMenu {

        /**
         * JMenuItem uses its label as its default action command. Each action listener below
         * compares the command against these same strings, so label and command stay equal while
         * both come from one constant.
         */
        public static final String OPEN_MENU_ITEM =
                mResBundle.getString("Open");

        public static final String DECRYPT_MENU_ITEM =
                mResBundle.getString("Decrypt_exam");

        public static final String DUPLICATE_MENU_ITEM =
                mResBundle.getString("Duplicate");

        public static final String DELETE_MENU_ITEM =
                mResBundle.getString("Delete_exam");

        public static final String DELETE_COMMITTED_ARCHIVE_MENU_ITEM =
                mResBundle.getString("Delete_committed_archive");

        public static final String DELETE_SAVED_ARCHIVE_MENU_ITEM =
                mResBundle.getString("Delete_saved_archive");


        public static final String UNLOCK_EXAMINATION_MENU_ITEM =
                mResBundle.getString("unlock_exam");

        public static final String BRING_LOCAL =
                mResBundle.getString("bring_local");

        public static final String TRANSFER_TO =
                mResBundle.getString("Transfer_to");

        public static final String SEND_TO =
                mResBundle.getString("Send_to");

        public static final String SCHEDULE_TO =
                mResBundle.getString("Schedule_to");

        private JMenuItem mOpen = new JMenuItem(OPEN_MENU_ITEM);
        private JMenuItem mDecrypt = new JMenuItem(DECRYPT_MENU_ITEM);
        private JMenuItem mDuplicate = new JMenuItem(DUPLICATE_MENU_ITEM);
        private JMenuItem mDelete = new JMenuItem(DELETE_MENU_ITEM);
        private JMenuItem mDeleteCommittedArchive = new JMenuItem(DELETE_COMMITTED_ARCHIVE_MENU_ITEM);
        private JMenuItem mDeleteSavedArchive = new JMenuItem(DELETE_SAVED_ARCHIVE_MENU_ITEM);
        private JMenuItem mUnlock = new JMenuItem(UNLOCK_EXAMINATION_MENU_ITEM);
        private JMenuItem mBringLocal = new JMenuItem(BRING_LOCAL);
        private MTLMenu mTransferTo = new MTLMenu(TRANSFER_TO, USER_MENU_COUNT,
                mResBundle.getString("more_users"));
        private JMenu mSendTo = new JMenu(SEND_TO);
        private JMenu mScheduleTo = new JMenu(SCHEDULE_TO);

        private ExaminationStorageListPanel mParentSeriesListPanel;

        private boolean mAddSeparator;

        private static class OpenAction implements ActionListener {

            private ExaminationStorageListPanel mParentSeriesListPanel;

            public OpenAction(ExaminationStorageListPanel seriesListPanel) {

                mParentSeriesListPanel = seriesListPanel;
            }

            public void actionPerformed(ActionEvent evt) {
                if (evt.getActionCommand().equals(OPEN_MENU_ITEM)) {
                    if (mParentSeriesListPanel.canOpenItem()) {
                        mParentSeriesListPanel.openSelectedEntry();
                    }
                }
            }
        }

        private static class DuplicateAction implements ActionListener {

            private ExaminationStorageListPanel mParentSeriesListPanel;

            public DuplicateAction(ExaminationStorageListPanel seriesListPanel) {

                mParentSeriesListPanel = seriesListPanel;
            }

            public void actionPerformed(ActionEvent evt) {
                if (evt.getActionCommand().equals(DUPLICATE_MENU_ITEM)) {
                    mParentSeriesListPanel.duplicateSelectedEntry();
                }
            }
        }

        private static class DeleteAction implements ActionListener {

            private ExaminationStorageListPanel mParentSeriesListPanel;

            public DeleteAction(ExaminationStorageListPanel seriesListPanel) {

                mParentSeriesListPanel = seriesListPanel;
            }

            public void actionPerformed(ActionEvent evt) {
                if (evt.getActionCommand().equals(DELETE_MENU_ITEM)) {
                    mParentSeriesListPanel.deleteSelectedEntry();
                }
            }
        }

        private static class DeleteArchiveAction implements ActionListener {

            private ExaminationStorageListPanel mParentSeriesListPanel;

            public DeleteArchiveAction(ExaminationStorageListPanel seriesListPanel) {

                mParentSeriesListPanel = seriesListPanel;
            }

            public void actionPerformed(ActionEvent evt) {
                String actionCommand = evt.getActionCommand();
                if ((actionCommand.equals(DELETE_COMMITTED_ARCHIVE_MENU_ITEM))
                        || (actionCommand.equals(DELETE_SAVED_ARCHIVE_MENU_ITEM))) {
                    mParentSeriesListPanel.deleteSelectedArchive();
                }
            }
        }

        private static class UnlockAction implements ActionListener {

            private ExaminationStorageListPanel mParentSeriesListPanel;

            public UnlockAction(ExaminationStorageListPanel seriesListPanel) {

                mParentSeriesListPanel = seriesListPanel;
            }

            public void actionPerformed(ActionEvent evt) {

                if (evt.getActionCommand().equals(UNLOCK_EXAMINATION_MENU_ITEM)) {
                    mParentSeriesListPanel.unlockSelectedEntry();
                }
            }
        }


        private static class SendAction implements ActionListener {

            private ExaminationStorageListPanel mParentSeriesListPanel;

            public SendAction(ExaminationStorageListPanel seriesListPanel) {

                mParentSeriesListPanel = seriesListPanel;
            }

            public void actionPerformed(ActionEvent evt) {

                // The action command is the connection name used as the item label in show(),
                // resolved back to a connection by that name.
                mParentSeriesListPanel.sendSelectedEntryToDicom(
                        OVPreferences.getNamedDicomConnection(evt.getActionCommand())
                );
            }
        }

        private static class SchedulerAction implements ActionListener {

            private SaveOption mSaveOption;
            private String mTransferOption;
            private SchedulerEntryOption mSchedulerOption;
            private RemoteResource mSeriesPath;

            public SchedulerAction(SaveOption saveOption,
                                   String transferOption,
                                   SchedulerEntryOption schedulerOption,
                                   RemoteResource seriesPath) {
                mSaveOption = saveOption;
                mTransferOption = transferOption;
                mSchedulerOption = schedulerOption;
                mSeriesPath = seriesPath;
            }

            public void actionPerformed(ActionEvent evt) {
                ExaminationStorage store;
                Series exam = Series.newSeries();

                try {
                    store = new ExaminationStorage(mSeriesPath);
                    exam.setCurrentProcedureData(new ProcedureData());
                    exam.setStorage(store);

                    Scheduler scheduler = OVSchedulerFactory.getInstance();
                    SchedulerSurgeon surgeon = scheduler.getNamedSurgeon(mTransferOption);
                    SchedulerTransfer sTransfer = new SchedulerTransfer(scheduler, surgeon,
                            mSchedulerOption.getCase(), "", true);

                    sTransfer.doTransfer(Series.getCurrentSeries());
                } catch (TransferFailedException ex) {
                    Log.reportException("Failed Scheduler Upload", ex);

                    OVDialogFactory.showMessage(MainFrame.getFrame(),
                            mResBundle.getString("failed_scheduler_upload",
                                    new I18NString[]{I18NString.getI18NString(exam.getExamID())}),
                            OVDialogType.ERROR);

                    return;
                } catch (SchedulerException ex) {
                    Log.reportException("Failed Scheduler Upload", ex);

                    OVDialogFactory.showMessage(MainFrame.getFrame(),
                            mResBundle.getString("failed_scheduler_upload",
                                    new I18NString[]{I18NString.getI18NString(exam.getExamID())}),
                            OVDialogType.ERROR);

                    return;
                } finally {
                    InBasketEditor.scanForSeries();
                }
            }

        }

        /**
         * Trivial action for bringing a sent entry local.
         */
        private static class BringLocalAction implements ActionListener {

            private ExaminationStorageListPanel mParentSeriesListPanel;

            public BringLocalAction(ExaminationStorageListPanel seriesListPanel) {
                mParentSeriesListPanel = seriesListPanel;
            }

            public void actionPerformed(ActionEvent evt) {
                if (evt.getActionCommand().equals(BRING_LOCAL)) {
                    mParentSeriesListPanel.bringSentDicomLocal();
                }
            }
        }

        private static class DecryptPatientDetailsAction implements ActionListener {

            private ExaminationStorageListPanel mParentSeriesListPanel;

            public DecryptPatientDetailsAction(ExaminationStorageListPanel seriesListPanel) {
                mParentSeriesListPanel = seriesListPanel;
            }

            public void actionPerformed(ActionEvent evt) {
                if (evt.getActionCommand().equals(DECRYPT_MENU_ITEM)) {
                    mParentSeriesListPanel.decryptPatientDetails();
                }
            }
        }


        /**
         * Trivial action for transfer option.
         */
        private static class TransferAction implements ActionListener {

            private ExaminationStorageListPanel mParentSeriesListPanel;

            public TransferAction(ExaminationStorageListPanel seriesListPanel) {
                mParentSeriesListPanel = seriesListPanel;
            }

            public void actionPerformed(ActionEvent evt) {
                // The action command is the menu item text, i.e. a name from
                // OVPreferences.getUserNames(), which is looked up again here.
                mParentSeriesListPanel.transferExam(OVPreferences.getUser(evt.getActionCommand()));
            }
        }


        /**
         * Constructor
         *
         * @param seriesListPanel the symbolic parent panel
         */
        public SeriesPopupMenu(ExaminationStorageListPanel seriesListPanel) {

            // Listeners for the fixed items are attached once here. Send to and Transfer to items
            // are recreated with fresh listeners in show().
            mParentSeriesListPanel = seriesListPanel;

            mOpen.addActionListener(new OpenAction(mParentSeriesListPanel));
            mDuplicate.addActionListener(new DuplicateAction(mParentSeriesListPanel));
            mDelete.addActionListener(new DeleteAction(mParentSeriesListPanel));
            // Both archive items share one action. deleteSelectedArchive picks the confirmation
            // text from the storage state, not from which item was clicked.
            mDeleteSavedArchive.addActionListener(new DeleteArchiveAction(mParentSeriesListPanel));
            mDeleteCommittedArchive.addActionListener(new DeleteArchiveAction(mParentSeriesListPanel));
            mUnlock.addActionListener(new UnlockAction(mParentSeriesListPanel));
            mBringLocal.addActionListener(new BringLocalAction(mParentSeriesListPanel));
            mDecrypt.addActionListener(new DecryptPatientDetailsAction(mParentSeriesListPanel));
        }

        /**
         * Emits a separator only when an item has been added since the last separator, then clears
         * the flag. This way the menu never starts with a separator and never shows two in a row.
         * Each group sets mAddSeparator after adding its items.
         */
        public void addSeparator() {
            if (mAddSeparator) {
                super.addSeparator();
                mAddSeparator = false;
            }
        }

        public void show(Component c, int x, int y) {

            // Cleared so the first group added gets no leading separator.
            mAddSeparator = false;

            // The menu is rebuilt on every show because permissions, entry state, connections and
            // users can change between pop-ups. The reused items are re-enabled and given their
            // tooltips each time.
            removeAll();

            ExaminationStorageTableEntry entry = mParentSeriesListPanel.mTable.getSelectedStorageEntry();

            if (entry != null) {

                ExaminationStorage storage = entry.getStorage();

                boolean locked = storage.isLocked();
                // A storage that did not read OK disables Open, Duplicate and Unlock below.
                boolean error = !storage.hasReadOK();
                boolean hasDicomReport = storage.isDcmReport();

                if (mParentSeriesListPanel.canOpenItem()) {

                    addSeparator();

                    mOpen.setEnabled(!locked && !error);
                    mOpen.setToolTipText(mResBundle.getString("Menu_Open"));

                    add(mOpen);

                    mAddSeparator = true;
                }

                // Shown whenever the patient details are encrypted, regardless of the panel's
                // permissions, and always enabled.
                if (storage.getPatientDetails().isEncrypted()) {
                    addSeparator();
                    mDecrypt.setEnabled(true);
                    mDecrypt.setToolTipText(mResBundle.getString("Menu_Decrypt"));
                    add(mDecrypt);
                    mAddSeparator = true;
                }

                if (mParentSeriesListPanel.canDuplicateItem()) {

                    addSeparator();

                    mDuplicate.setEnabled(!locked && !error);
                    mDuplicate.setToolTipText(mResBundle.getString("Menu_Duplicate"));

                    add(mDuplicate);

                    mAddSeparator = true;
                }

                // Delete is offered for every entry and enabled only when the entry is not locked.
                addSeparator();

                mDelete.setEnabled(!locked);
                mDelete.setToolTipText(mResBundle.getString("Menu_Delete"));

                add(mDelete);

                // Both archive items appear when the storage is both archived and saved.
                if (mParentSeriesListPanel.canDeleteArchiveItem() && storage.isArchive()) {
                    mDeleteCommittedArchive.setEnabled(!locked);
                    mDeleteCommittedArchive.setToolTipText(mResBundle.getString("Menu_DeleteCommittedArchive"));
                    add(mDeleteCommittedArchive);
                }
                if (mParentSeriesListPanel.canDeleteArchiveItem() && storage.isSave()) {
                    mDeleteSavedArchive.setEnabled(!locked);
                    mDeleteSavedArchive.setToolTipText(mResBundle.getString("Menu_DeleteSavedArchive"));
                    add(mDeleteSavedArchive);
                }

                mAddSeparator = true;

                // Unlock is offered for a locked entry, or for any entry when examinations are not
                // local. It is enabled only when the entry is locked and read OK.
                if (mParentSeriesListPanel.canLockItem() &&
                        (locked || !RemoteServices.examinationsAreLocal())) {

                    addSeparator();

                    mUnlock.setEnabled(locked && !error);
                    mUnlock.setToolTipText(mResBundle.getString("Menu_Unlock"));

                    add(mUnlock);

                    mAddSeparator = true;
                }

                boolean canBringLocal = mParentSeriesListPanel.canBringLocal();
                boolean canSend2Server = mParentSeriesListPanel.canSendItem();
                boolean canTransferItem = mParentSeriesListPanel.canTransferItem();

                if (canBringLocal || canSend2Server || canTransferItem) {

                    addSeparator();

                    if (canBringLocal) {
                        mBringLocal.setEnabled(hasDicomReport);
                        mBringLocal.setToolTipText(mResBundle.getString("Menu_BringLocal"));
                        add(mBringLocal);
                    }

                    if (canSend2Server) {

                        // The addSeparator call before Bring local has already cleared the flag,
                        // and Bring local does not set it. So this call adds nothing. The same
                        // holds before Transfer to, so Bring local, Send to and Transfer to form
                        // one group.
                        addSeparator();

                        mSendTo.removeAll();
                        // Only connections whose type can do a store are listed. The item text is
                        // the connection name, which SendAction uses to find the connection again.
                        for (OVDicomConnection connect : OVPreferences.getDicomConnections().getConnections()) {
                            if (connect.getType().canDoStore()) {
                                JMenuItem connectMenuItem = new JMenuItem(connect.getName());
                                connectMenuItem.addActionListener(new SendAction(mParentSeriesListPanel));
                                mSendTo.add(connectMenuItem);
                            }
                        }
                        // With no store-capable connection, the submenu is still shown, disabled
                        // and with a setup hint. Otherwise it is enabled only when the storage has
                        // a DICOM report.
                        if (mSendTo.getItemCount() > 0) {
                            mSendTo.setEnabled(hasDicomReport);
                            if (hasDicomReport) {
                                mSendTo.setToolTipText(mResBundle.getString("Menu_SendTo_enabled"));
                            } else {
                                mSendTo.setToolTipText(mResBundle.getString("Menu_SendTo_disabled"));
                            }
                        } else {
                            mSendTo.setEnabled(false);
                            mSendTo.setToolTipText(mResBundle.getString("Menu_SendTo_setup"));
                        }
                        add(mSendTo);
                    }

                    if (canTransferItem) {
                        addSeparator();
                        mTransferTo.removeAll();
                        Collection userNames = OVPreferences.getUserNames();
                        for (Iterator i = userNames.iterator(); i.hasNext(); ) {
                            String name = (String) i.next();
                            User user = OVPreferences.getUser(name);
                            // A user is listed when their transfer details allow transfers, or
                            // when the name matches the current user ignoring case. getUser(name)
                            // must return a user for every listed name.
                            if (user.getTransferDetails().allowTransfers() || name.equalsIgnoreCase(OVPreferences.getCurrentUser())) {
                                JMenuItem userMenuItem = new JMenuItem(name);
                                userMenuItem.addActionListener(new TransferAction(mParentSeriesListPanel));
                                mTransferTo.add(userMenuItem);
                            }
                        }
                        // An empty user list leaves the submenu visible but disabled, with a setup
                        // hint.
                        if (mTransferTo.getItemCount() > 0) {
                            mTransferTo.setEnabled(true);
                            mTransferTo.setToolTipText(mResBundle.getString("Menu_TransferTo_enabled"));
                        } else {
                            mTransferTo.setEnabled(false);
                            mTransferTo.setToolTipText(mResBundle.getString("Menu_TransferTo_setup"));
                        }
                        add(mTransferTo);
                    }

                    mAddSeparator = true;

                }
            }

            // Shown even when no entry is selected, in which case the menu has just been emptied.
            super.show(c, x, y);

        }
    }
}
