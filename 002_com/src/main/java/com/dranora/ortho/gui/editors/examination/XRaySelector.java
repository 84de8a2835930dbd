package com.dranora.ortho.gui.editors.examination;

import com.pellarix.common.env.MTLDisposable;
import com.pellarix.common.util.DisposeUtils;
import com.pellarix.common.util.validation.ParameterValidation;
import com.dranora.gui.OVBorderFactory;
import com.dranora.gui.OVColorFactory;
import com.dranora.gui.dialogs.OVDialogFactory;
import com.dranora.gui.dialogs.OVDialogType;
import com.dranora.image.ImageProcessor;
import com.dranora.ortho.env.HDimension;
import com.dranora.ortho.env.DranoRaDebugControl;
import com.dranora.ortho.env.lang.OVImageResourceBundle;
import com.dranora.ortho.env.lang.OVResourceBundle;
import com.dranora.ortho.feature.OVFeatureManager;
import com.dranora.ortho.gui.MainFrame;
import com.dranora.ortho.help.Help;
import com.dranora.ortho.help.context.HelpContextCategoryID;
import com.dranora.ortho.help.context.HelpContextSectionID;
import com.dranora.ortho.series.ExaminationStorage;
import com.dranora.ortho.series.MedicalImage;
import com.dranora.ortho.series.Series;
import com.dranora.ortho.series.TemplatingView;
import com.dranora.ortho.series.TemplatingViewList;
import com.dranora.ortho.series.XRay;
import com.dranora.util.DebugUtils;
import com.dranora.util.dicomchecker.DicomCheckerFrame;
import com.dranora.util.dicomchecker.DicomCheckerLibraryType;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.File;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

import javax.swing.DefaultListModel;
import javax.swing.JList;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * The top-right component of the Examination Editor. It contains:
 * 1. A list of the patient's X-Rays 2. A panel containing a thumbnail preview
 * of the currently highlighted X-Ray 3. A popup menu for removing X-Rays
 */
public class XRaySelector extends JPanel implements MTLDisposable {
    // Preferred dimensions for the XRaySelector col. These may need to be
    // tweaked.
    private static final short PREFERRED_WIDTH = 145;
    private static final short PREFERRED_HEIGHT = 100;

    // Minimum width and height for the panel causing the sizing constraints.
    private static final short MINIMUM_WIDTH = 145;
    private static final short MINIMUM_HEIGHT = 64;

    private static final String DETAILS_XRAY_MENU_ITEM = "Dicom Tags";
    private static final MouseListener HELP_LISTENER;
    private static final OVResourceBundle mResBundle;
    private static final OVImageResourceBundle mImgBundle;

    static {

        HELP_LISTENER = Help.makeMouseListener(Help.getContextInstance(HelpContextCategoryID.EXAMINATION,
                HelpContextSectionID.PROCEDURE_XRAYS), false);

        mResBundle = OVResourceBundle.getBundle("com.dranora.ortho.gui.editors.examination.ResBundle");
        mImgBundle = OVImageResourceBundle.getBundle("com.dranora.ortho.gui.editors.examination.ResImages");

    }

    private JList mXRayList;
    private DefaultListModel mXrayListContents;
    private XRayPopupMenu mXRayPopup;
    private XRayImagePanel mImagePreviewPanel;
    private ExaminationEditor mParentEditor;

    public XRaySelector(ExaminationEditor exam, Series series) throws NullPointerException {
        // Either argument being null causes a NullPointerException before any state is set.
        ParameterValidation.checkNotNull(new Object[]{exam, series});
        // The futures setting only logs a message here and changes nothing about construction.
        if (Series.isFuturesEnabled(series)) {
            DebugUtils.println("XRaySelector.<init>() Popup preview control moved to OVFeatureManager.permitExperiments()");
        }
        mParentEditor = exam;
        createXraysPanel(series);
    }

    /**
     * Determines the X-Ray(s) that are currently selected.
     */
    public XRay[] getSelectedXRays() {
        // The result follows the list's index order and is empty when nothing is selected.
        List<XRay> selectedXRays = new ArrayList<XRay>();
        // get a handle to all the elements that are currently selected in the
        // list
        Object[] selectedElements = mXRayList.getSelectedValues();
        for (Object element : selectedElements) {
            // Cast the selected object to an XRay
            XRayListElement xrayElement = (XRayListElement) element;
            // fetch the associated XRay and add it to our List
            selectedXRays.add(xrayElement.getXRay());
        }
        return selectedXRays.toArray(new XRay[selectedXRays.size()]);
    }

    boolean areSelectedXRaysValid() {
        boolean valid = true;
        Object[] selected = mXRayList.getSelectedValues();
        XRayListElement[] elements = new XRayListElement[selected.length];
        // System.arraycopy type-checks every element, so a non-XRayListElement value would throw
        // ArrayStoreException.
        System.arraycopy(selected, 0, elements, 0, elements.length);
        // An empty selection counts as valid. The scan stops at the first invalid row, so later
        // rows are not checked and their flags are not updated.
        for (XRayListElement element : elements) {
            if (!element.checkIsValid()) {
                valid = false;
                break;
            }
        }
        return valid;
    }

    /**
     * Fills in the X-Ray list JComponent with all the X-Rays for the selected series.
     *
     * @return - false if there are no x-rays in the series, true otherwise.
     */
    public boolean fillXrayList(Series series) {
        // Clear the storage
        mXrayListContents.clear();
        // Get a handle to the ExaminationStorage from our Series
        ExaminationStorage store = series.getStorage();
        // Loop through the storage and get the handle to each MedicalImage.
        for (int i = 0; i < store.getImageCount(); i++) {
            // Get a handle to the MedicalImage at the current index
            MedicalImage details = store.getImageDetails(i);
            // Create a new XRay from the MedicalImage
            XRay x = new XRay(details);
            // Make a new XRayListElement to be the value in the
            // list
            mXrayListContents.addElement(new XRayListElement(x));
        }
        return !mXrayListContents.isEmpty();
    }

    /**
     * Creates and displays a list of all the X-Rays contained in the currently selected series.
     *
     * @param series the series whose X-Rays are listed
     */
    private void createXraysPanel(Series series) {
        // Create the default list model for our list component
        mXrayListContents = new DefaultListModel();
        mXRayList = new JList();
        mXRayList.setModel(mXrayListContents);
        mXRayList.setSelectionBackground(OVColorFactory.getSelectionBackgroundColor());
        mXRayList.setSelectionForeground(OVColorFactory.getSelectionForegroundColor());
        mXRayList.setName("XRayListSelector");
        // The list is filled and its first row selected before the selection listener is added, so
        // that selection does not reach XRayListListener while the preview panel is still null.
        if (fillXrayList(series)) {
            mXRayList.setSelectedIndex(0);
        }
        // Add a mouse listener to our list which listens for popup triggers
        // (right clicks)
        mXRayList.addMouseListener(new XRayListMouseListener(this));
        mXRayList.addListSelectionListener(new XRayListListener(this));
        // Create a scroll view for the mXRayList
        JScrollPane xraylistscroll = new JScrollPane(mXRayList);
        // The list keeps 145 by 100 as its preferred size and shrinks no further than 145 by 64.
        xraylistscroll.setPreferredSize(new HDimension(PREFERRED_WIDTH, PREFERRED_HEIGHT));
        xraylistscroll.setMinimumSize(new HDimension(MINIMUM_WIDTH, MINIMUM_HEIGHT));
        // Creates the mXRayPopup for this XRaySelector class
        mXRayPopup = new XRayPopupMenu(mXrayListContents);

        // ////////////////////////////////////////////////////
        // Create a GridBagLayout for this component, the GridBagLayout
        // sets up a single row for this panel...
        // 1. The XRay Selector
        // 2. The XRay preview panel
        // ////////////////////////////////////////////////////
        GridBagLayout gridbag = new GridBagLayout();
        setLayout(gridbag);
        // The help listener goes on the panel, the list and the preview, so a help request works
        // over any part of the selector.
        addMouseListener(HELP_LISTENER);
        mXRayList.addMouseListener(HELP_LISTENER);
        // Create some GridBagConstraints
        GridBagConstraints c = new GridBagConstraints();
        c.fill = GridBagConstraints.BOTH;
        // We want each component to have some sort of padding
        c.ipady = 0; // Pad vertically
        c.ipadx = 0; // Pad horizontally
        // The same constraints object is reused for both cells. Only anchor, gridx, gridwidth and
        // weightx are changed for the second cell.
        c.insets = new Insets(2, 2, 2, 2);
        c.weighty = 1.0; // Put 100% of the vertical space here...
        c.gridy = 0; // Attach ourselves to the first row of panels
        c.anchor = GridBagConstraints.WEST;
        // First item along the row.
        c.gridx = 0;
        // We are not the last item in the row.
        c.gridwidth = 1;
        // Give the XRay list window 30% of the horizontal space...
        c.weightx = 0.30;
        // Add the list view of X-Rays
        gridbag.setConstraints(xraylistscroll, c);
        add(xraylistscroll);
        // ////////////////////////////////////////////
        // Initialize the preview panel component...
        // ////////////////////////////////////////////
        Dimension preferred = new HDimension(PREFERRED_WIDTH, PREFERRED_HEIGHT + PREFERRED_HEIGHT);
        // Get the selected Element Holder from our list model
        XRayListElement xray = (XRayListElement) mXRayList.getSelectedValue();
        // An empty series leaves no selection, so getSelectedValue() returns null and the
        // XRayImagePanel constructor throws NullPointerException; the series must hold at least
        // one image.
        mImagePreviewPanel = new XRayImagePanel(xray);
        // Set the preferred size of the preview panel
        mImagePreviewPanel.setPreferredSize(preferred);
        // Uses the preview panel's own minimum of 145 by 32, which is smaller than the list's.
        mImagePreviewPanel.setMinimumSize(new HDimension(XRayImagePanel.MINIMUM_WIDTH, XRayImagePanel.MINIMUM_HEIGHT));
        mImagePreviewPanel.setBorder(OVBorderFactory.createLineBorder(1));
        mImagePreviewPanel.addMouseListener(HELP_LISTENER);
        c.anchor = GridBagConstraints.EAST;
        // A gridwidth of 0 is GridBagConstraints.REMAINDER, which makes the preview the last cell
        // in the row. Extra width is split 30 to 70 between list and preview.
        c.gridx = 1;
        // This is the last item in the row
        c.gridwidth = 0;
        // Make the Preview Panel the second column with the
        // larger width
        c.weightx = 0.70;
        // Add the imagepreview panel to the container...
        gridbag.setConstraints(mImagePreviewPanel, c);
        add(mImagePreviewPanel);
        // ///// END PANEL COMPONENT CREATION /////////

    }

    // Returns the current instance of the popup menu for this class.
    private JPopupMenu getPopupMenu() {
        return mXRayPopup;
    }

    private XRayImagePanel getPreviewPanel() {
        return mImagePreviewPanel;
    }

    private ExaminationEditor getEditor() {
        return mParentEditor;
    }

    @Override
    public void dispose() {
        // The popup is disposed first, which drops its references to the listeners that share the
        // list model.
        DisposeUtils.dispose(new MTLDisposable[]{mXRayPopup});
        mXRayPopup = null;
        mImagePreviewPanel = null;
        if (mXRayList != null) {
            // removeAll on a JList removes child components, not list rows. The rows are handled
            // through the model below.
            mXRayList.removeAll();
            // Removing every mouse and selection listener, help included, cuts the references from
            // the list back to this selector.
            MouseListener[] ml = mXRayList.getMouseListeners();
            for (int i = 0; i < ml.length; i++) {
                mXRayList.removeMouseListener(ml[i]);
            }
            ListSelectionListener[] lsl = mXRayList.getListSelectionListeners();
            for (int i = 0; i < lsl.length; i++) {
                mXRayList.removeListSelectionListener(lsl[i]);
            }
            mXRayList = null;
        }
        if (mXrayListContents != null) {
            // Each XRay wrapped by a row is disposed before the model is cleared.
            Enumeration e = mXrayListContents.elements();
            while (e.hasMoreElements()) {
                ((XRayListElement) e.nextElement()).getXRay().dispose();
            }
            mXrayListContents.clear();
            mXrayListContents = null;
        }
        mParentEditor = null;
        removeAll();
    }

    /**
     * Very simple class wrapping an XRay for the XRay list view. That's all the XRay list view needs to know about.
     */
    private static class XRayListElement {
        private static final int ERROR_IMAGE_SIZE = 48;
        private static final Image ERROR_IMAGE;

        static {
            Dimension size = new Dimension(ERROR_IMAGE_SIZE, ERROR_IMAGE_SIZE);
            // Loaded once for all elements, at a fixed 48x48 size.
            ERROR_IMAGE = mImgBundle.getImage("XfailImage", size);
        }

        // needed for a read-only property to know whether the image cannot be loaded
        private boolean mInvalid;
        private final XRay mXRay;

        /**
         *
         * @param xray the XRay this class is wrapping for the XRay list view.
         * @exception NullPointerException if the given X-Ray is null.
         */
        XRayListElement(XRay xray) throws NullPointerException {
            ParameterValidation.checkNotNull(new Object[]{xray});
            mXRay = xray;
        }

        /**
         * Gets the X-Ray associated with this element
         *
         * @return The x-ray associated with this XRayListElement
         */
        XRay getXRay() {
            return mXRay;
        }

        /**
         * @return true if the X-Ray displayable image cannot be loaded
         */
        boolean isInvalid() {
            return mInvalid;
        }

        /**
         * @return true if the X-Ray displayable image can be loaded
         */
        boolean checkIsValid() {
            boolean valid = false;
            // Once an element is marked invalid it stays so. The load is not attempted again, and
            // mInvalid is only ever set to true.
            if (!isInvalid()) {
                try { // is it loadable?
                    // The call only tests whether the image loads. An IllegalStateException marks
                    // the element invalid, and any other exception propagates.
                    mXRay.getDisplayableImage();
                    valid = true;
                } catch (IllegalStateException ise) { // remember the failure so the
                    // element is shown struck through
                    mInvalid = true;
                }
            }
            return valid;
        }

        Image getXrayImageTofit(Dimension dimension) {
            Image image;
            if (checkIsValid()) {
                // Compares height-to-width ratios to choose the bounding side. For example, a
                // 145x200 panel (1.38) with a 2000x2500 image (1.25) passes width 145 and height
                // 0. A wider panel would pass its height instead.
                double panelRatio = dimension.getHeight() / dimension.getWidth();
                ImageProcessor imgProcessor = mXRay.getDisplayableImage();
                Dimension original = imgProcessor.getOriginalSize();
                double imageRatio = original.getHeight() / original.getWidth();
                Dimension ratio = panelRatio > imageRatio ? new Dimension(dimension.width, 0) : new Dimension(0,
                        dimension.height);

                // Exactly one of the two sizes passed here is zero.
                image = imgProcessor.getBufferedImage(ratio.width, ratio.height);

            } else {
                // Rows that fail to load show the shared 48x48 error image instead.
                image = ERROR_IMAGE;
            }
            return image;

        }

        /**
         * Gets the String representation of this object. Note that we just strike-thru the File display name, if applicable,
         * rather than actually modifying it. The ToolTipText should explain our action.
         */
        @Override
        public String toString() {
            // The default JList renderer draws HTML text, so an invalid row is struck through
            // without altering the XRay's own name.
            return !isInvalid() ? mXRay.toString() : "<html><strike>" + mXRay.toString() + "</strike></html>";
        }
    }

    private static class XRayImagePanel extends JPanel {
        private static final short PREFERRED_WIDTH = 145;
        private static final short PREFERED_HEIGHT = 200;
        private static final short MINIMUM_WIDTH = 145;
        private static final short MINIMUM_HEIGHT = 32;
        private static final short HALF = 2;

        // The current list element
        private XRayListElement mXRay;

        /**
         *
         * @param xray
         * @throws NullPointerException if xray is null.
         */
        XRayImagePanel(XRayListElement xray) throws NullPointerException {
            setXRayListElement(xray);
        }

        /**
         *
         * @param xray
         * @throws NullPointerException if xray is null.
         */
        void setXRayListElement(XRayListElement xray) throws NullPointerException {
            // A null element is rejected before it is stored, so paintComponent can rely on mXRay
            // being set.
            ParameterValidation.checkNotNull(new Object[]{xray});
            mXRay = xray;
            setToolTipText();
        }

        /**
         * paint
         *
         * @param g Graphics - the graphics object to paint to.
         */
        @Override
        protected void paintComponent(Graphics g) {
            // The list element's validity is checked on every paint, which can mark it invalid
            // mid-paint.
            Image img = mXRay.getXrayImageTofit(getSize());
            // paint the image
            int x = (getWidth() - img.getWidth(this)) / HALF;
            // The image is always centred horizontally; for example, (145 - 48) / 2 = 48. Only the
            // error image is centred vertically, and a loaded X-Ray is drawn from the top edge.
            int y = mXRay.isInvalid() ? (getHeight() - img.getHeight(this)) / HALF : 0;
            g.drawImage(img, x, y, this);
            // Refreshes the tooltip after painting, because the validity check above may have just
            // marked the element invalid.
            setToolTipText();
        }

        private void setToolTipText() {
            assert mXRay != null;
            // A null tooltip removes it, so only unloadable X-Rays show the problem text.
            super.setToolTipText(!mXRay.isInvalid() ? null : mResBundle.getString("xray_display_problem"));
        }
    }

    /**
     * Listens for selection events in the X-Ray list. We need this as we have a picture preview panel that must switch to
     * current X-Ray as it is highlighted.
     */
    private static class XRayListListener implements ListSelectionListener {
        // Reference to the parent XRaySelector
        private XRaySelector mXRaySelector;

        public XRayListListener(XRaySelector parentXRaySelector) {
            mXRaySelector = parentXRaySelector;
        }

        // Listens for a list selection event.
        @Override
        public void valueChanged(ListSelectionEvent e) {
            // Intermediate events during a drag are ignored; only the final selection is acted on.
            if (!e.getValueIsAdjusting()) {
                // Cast the source of this event to our list
                JList src = (JList) e.getSource();
                // Get a handle to the set of selected values
                Object[] selectedSet = src.getSelectedValues();
                // Ensure that this is only for the value changing when there is
                // only one item is in
                // the selected set.
                if (selectedSet.length == 1) {
                    // We now need to update the preview panel to reflect
                    // the X-Ray has changed
                    XRayImagePanel previewPanel = mXRaySelector.getPreviewPanel();

                    // Set the new list element and reuse the preview panel
                    previewPanel.setXRayListElement((XRayListElement) selectedSet[0]);
                    // The preview follows only a single selection. With several rows selected, or
                    // none, the previous preview stays.
                    mXRaySelector.repaint();
                }

                // The planning buttons are rechecked after every final selection change, including
                // multi-row and empty selections.
                mXRaySelector.getEditor().checkPlanningButtons();

            }
        }
    }

    /**
     * Listens for popup triggers and double clicks in the X-Ray list.
     */
    private static class XRayListMouseListener extends MouseAdapter {
        // Reference to the parent XRaySelector
        private XRaySelector mXRaySelector;

        public XRayListMouseListener(XRaySelector parentXRaySelector) {
            mXRaySelector = parentXRaySelector;
        }

        // Listen for a click by testing for a popup trigger.
        @Override
        public void mousePressed(MouseEvent e) {
            // Different platforms raise the popup trigger on press or on release, so both events
            // are checked.
            firePopUp(e);
        }

        @Override
        public void mouseReleased(MouseEvent e) {
            firePopUp(e);

        }

        // Fires the popup
        private void firePopUp(MouseEvent e) {
            if (e.isPopupTrigger()) // right button for windows and linux
            {
                mXRaySelector.getPopupMenu().show(e.getComponent(), e.getX(), e.getY());
            }
        }

        // Also listens for a doubleclick event.
        @Override
        public void mouseClicked(MouseEvent e) {
            // Only a click count of exactly 2 continues planning; a triple click does not.
            if (e.getClickCount() == 2) {
                mXRaySelector.getEditor().continuePlanning();
            }
        }
    }

    /**
     * The popup menu for this X-Ray selector component. It offers duplicate, delete and DICOM tag commands.
     */
    private static class XRayPopupMenu extends JPopupMenu implements MTLDisposable {
        private final String DELETE_XRAY_MENU_ITEM = mResBundle.getString("delete_xray");
        private final String DUPLICATE_XRAY_MENU_ITEM = mResBundle.getString("duplicate_xray");
        private JMenuItem mDuplicateMenuItem;
        private JMenuItem mDetailsMenuItem;
        private DuplicateXRayListener mDuplicateXRayListener;
        private DeletionXRayListener mDeletionXRayListener;
        private DetailsXRayListener mDetailsXRayListener;
        // The model of the client of this popup menu (the XRay list)
        private DefaultListModel mListModel;

        /**
         * Creates a new popup for our JList.
         *
         * @param listModel The listModel backing the XRay List
         */
        public XRayPopupMenu(DefaultListModel listModel) {
            mListModel = listModel;
            JMenuItem delItem;

            // The duplicate item and its separator appear only when the feature manager allows
            // duplicate images.
            if (OVFeatureManager.allowDuplicateImages()) {
                mDuplicateMenuItem = new JMenuItem(DUPLICATE_XRAY_MENU_ITEM);
                mDuplicateXRayListener = new DuplicateXRayListener(listModel);
                mDuplicateMenuItem.addActionListener(mDuplicateXRayListener);
                add(mDuplicateMenuItem);
                addSeparator();
            }

            delItem = new JMenuItem(DELETE_XRAY_MENU_ITEM);
            mDeletionXRayListener = new DeletionXRayListener(listModel);
            delItem.addActionListener(mDeletionXRayListener);
            add(delItem);

            // The DICOM tags item appears only when the DICOM_TAGS debug signature is active.
            if (DebugUtils.isSignatureActive(DranoRaDebugControl.DICOM_TAGS)) {
                addSeparator();
                mDetailsMenuItem = new JMenuItem(DETAILS_XRAY_MENU_ITEM);
                mDetailsXRayListener = new DetailsXRayListener(listModel);
                mDetailsMenuItem.addActionListener(mDetailsXRayListener);
                add(mDetailsMenuItem);
            }
        }

        /**
         * Determines which item in the list was clicked and sets that value in the item listeners. Then it delegates
         * the responsibility to show to the superclass.
         *
         * @param c The component to show the popup menu
         * @param x The X & Y coordinates for where to show the menu
         * @param y
         */
        @Override
        public void show(Component c, int x, int y) {
            if (c instanceof JList) {
                JList list = (JList) c;
                // Get the index of the item next to the mouse
                int recentlyHitItem = list.locationToIndex(new Point(x, y));
                // update the reference to the list...
                mDeletionXRayListener.setList(list);
                mDeletionXRayListener.setRecentlyHitItem(recentlyHitItem);
                // locationToIndex returns the nearest row, so a right-click below the last row
                // targets the last X-Ray.
                XRayListElement element = (XRayListElement) mListModel.get(recentlyHitItem);
                // The duplicate and details listeners exist only when their menu items were
                // created. The deletion listener always exists.
                if (mDuplicateXRayListener != null) {
                    // An element already known to be unloadable cannot be duplicated.
                    mDuplicateMenuItem.setEnabled(!element.isInvalid());
                    // update the reference to the list...
                    mDuplicateXRayListener.setList(list);
                    mDuplicateXRayListener.setRecentlyHitItem(recentlyHitItem);
                }
                if (mDetailsXRayListener != null) {
                    mDetailsMenuItem.setEnabled(!element.isInvalid());
                    // update the reference to the list...
                    mDetailsXRayListener.setList(list);
                    mDetailsXRayListener.setRecentlyHitItem(recentlyHitItem);
                }

            }
            // Finally delegate the showing to this item to our super class
            super.show(c, x, y);
        }

        @Override
        public void dispose() {
            // Removes the menu items and drops only the duplicate and deletion listener
            // references.
            removeAll();
            mDuplicateXRayListener = null;
            mDeletionXRayListener = null;
        }
    }

    /**
     * A class which listens for the duplicate command in the popup menu for the X-Ray list.
     */
    private static class DuplicateXRayListener implements ActionListener {
        /**
         * A JMenuItem's default action command is its text, so this string must match the popup's
         * label exactly or the action is ignored.
         */
        private final String DUPLICATE_XRAY_MENU_ITEM = mResBundle.getString("duplicate_xray");
        // The item selected for duplication in the list
        private int mRecentlyHitItem;
        // Reference to the list to duplicate items in.
        private JList mList;
        // The XRayPopupMenu's listModel
        private DefaultListModel mListModel;

        /**
         * Inits the listener class
         *
         * @param listModel
         */
        public DuplicateXRayListener(DefaultListModel listModel) {
            mListModel = listModel;
        }

        /**
         * Sets the recently hit item of the JList.
         *
         * @param i - The index for the recently hit item
         */
        public void setRecentlyHitItem(int i) {
            mRecentlyHitItem = i;
        }

        /**
         * Sets the reference to the list in which to duplicate items.
         *
         * @param list
         */
        public void setList(JList list) {
            mList = list;
        }

        public void actionPerformed(ActionEvent evt) {
            // Was our duplicate command string the
            // actionCommand for the recieved event?
            if (evt.getActionCommand().equals(DUPLICATE_XRAY_MENU_ITEM)) {
                // Get the selection set of our list
                int[] selected = mList.getSelectedIndices();
                // Get a length of
                int selectedCount = selected.length;
                // Iterate through all the selected values...
                boolean present = false;
                for (int i = 0; i < selectedCount; i++) {
                    // Check if this item is selected.
                    if (selected[i] == mRecentlyHitItem) {
                        present = true;
                        break;
                    }
                }

                // A right-click outside the current selection makes the clicked row the only
                // target and moves the selection to it. A right-click inside a multiple selection
                // acts on the whole selection.
                if (!present) {
                    // If the set of items did not contain the one
                    // right-clicked, then
                    // set client data to our one.
                    selected = new int[]{mRecentlyHitItem};
                    selectedCount = 1;
                    mList.setSelectedIndex(mRecentlyHitItem);
                }

                // Walking from the highest index down means inserting at itemIndex + 1 never
                // shifts the lower indices still to be visited. For example, with A, B, C and rows
                // 0 and 2 selected, C is copied to 3 and then A to 1, giving A, A', B, C, C'.
                int itemCount = mList.getModel().getSize();

                // Start from the last item first and
                // work upwards towards index 0.
                for (int itemIndex = itemCount - 1; itemIndex >= 0; itemIndex--) {
                    int selectedTally = 0;
                    while (selectedTally < selectedCount) {
                        if (selected[selectedTally] == itemIndex) {

                            XRayListElement element = (XRayListElement) mListModel.elementAt(itemIndex);
                            // Unloadable rows are reported one at a time, and the loop continues
                            // with the other selected rows.
                            if (element.checkIsValid()) {

                                XRay xray = element.getXRay();
                                XRay newXray = xray.duplicateXRayFile();
                                if (newXray == null) {
                                    OVDialogFactory.showMessage(mResBundle.getString("xray_duplication_problem"),
                                            OVDialogType.ERROR);
                                    break;
                                }

                                // The copy gets its own list element, so its invalid flag starts
                                // out cleared.
                                XRayListElement newElement = new XRayListElement(newXray);
                                // Insert the copy after the original in the mListModel
                                mListModel.add(itemIndex + 1, newElement);
                            } else {
                                OVDialogFactory.showMessage(mResBundle.getString("xray_duplication_problem"),
                                        OVDialogType.ERROR);
                            }
                            break; // out of the selectedTally loop, skipping
                            // the else
                        } else {
                            selectedTally++;
                        } // if itemIndex selected
                    }// while selectedTally
                }// for itemIndex
            }// if our actionCommand accepted
        }// actionPerformed
    }

    /**
     * A class which listens for the delete command in the popup menu for the X-Ray list.
     */
    private static class DeletionXRayListener implements ActionListener {
        /**
         * Must match the delete menu item's label, which is used as its action command.
         */
        private final String DELETE_XRAY_MENU_ITEM = mResBundle.getString("delete_xray");
        // The item selected for removal from the list
        private int mRecentlyHitItem;
        // Reference to the list to remove item from.
        private JList mList;
        // The XRayPopupMenu's listModel
        private DefaultListModel mListModel;

        /**
         * Inits the listener class
         *
         * @param listModel
         */
        public DeletionXRayListener(DefaultListModel listModel) {
            mListModel = listModel;
        }

        /**
         * Sets the recently hit item of the JList.
         *
         * @param i - The index for the recently hit item
         */
        public void setRecentlyHitItem(int i) {
            mRecentlyHitItem = i;
        }

        /**
         * Sets the reference to the list from which to remove items.
         *
         * @param list
         */
        public void setList(JList list) {
            mList = list;
        }

        public void actionPerformed(ActionEvent evt) {
            // Was our delete command string the
            // actionCommand for the recieved event?
            if (evt.getActionCommand().equals(DELETE_XRAY_MENU_ITEM)) {
                // We need to remove the selected image from the list model of
                // our XRay list.
                // Get the selection set of our list
                int[] selected = mList.getSelectedIndices();
                // Get a length of
                int selectedCount = selected.length;
                // Iterate through all the selected values...
                boolean present = false;
                for (int i = 0; i < selectedCount; i++) {
                    // Check if this item is selected.
                    if (selected[i] == mRecentlyHitItem) {
                        present = true;
                        break;
                    }
                }

                if (!present) {
                    // If the set of items did not contain the one
                    // right-clicked, then
                    // set client data to our one.
                    selected = new int[]{mRecentlyHitItem};
                    selectedCount = 1;
                    mList.setSelectedIndex(mRecentlyHitItem);
                }

                int itemCount = mList.getModel().getSize();
                // Refuses any deletion that would leave the list empty. For example, three rows
                // with three selected gives 3 - 3 = 0, which is refused. The return also skips the
                // reselection below.
                if (itemCount - selectedCount < 1) {
                    // Indicate an error and then tell the user they can't
                    // delete all of the X-Rays.
                    String msg = mResBundle.getString("at_least_one_xray");
                    OVDialogFactory.showMessage(msg, OVDialogType.ERROR);
                    return;
                } else {
                    String key = (selectedCount == 1) ? "This_will_delete_xray" : "This_will_delete_xrays";
                    String msg = mResBundle.getString(key);
                    if (true == OVDialogFactory.showConfirmationYesNo(msg, OVDialogType.WARNING)) {
                        // Start from the last item first and
                        // work upwards towards index 0.
                        for (int itemIndex = itemCount - 1; itemIndex >= 0; itemIndex--) {
                            // Removing from the highest index down keeps the remaining selected
                            // indices pointing at the same rows. With five rows and {1, 3}
                            // selected, row 3 goes first and row 1 is still row 1; going upwards
                            // would have moved the old row 3 to row 2.
                            int selectedTally = 0;
                            while (selectedTally < selectedCount) {
                                if (selected[selectedTally] == itemIndex) {

                                    XRay xray = ((XRayListElement) mListModel.elementAt(itemIndex)).getXRay();
                                    // An X-Ray that a templating view still uses is reported and
                                    // kept, and the loop goes on to the other selected rows.
                                    if (isInUse(xray)) {
                                        String msg2 = mResBundle.getString("cannot_delete_xray");
                                        OVDialogFactory.showMessage(msg2, OVDialogType.ERROR);
                                    } else {
                                        // Remove the XRay from the mListModel
                                        mListModel.remove(itemIndex);
                                        // The row leaves the model before its file is removed, so
                                        // the list never shows an element whose file has been
                                        // deleted.
                                        xray.removeXRayFile(true);
                                    }
                                    break; // out of the selectedTally loop,
                                    // skipping the else
                                } else {
                                    selectedTally++;
                                } // if itemIndex selected
                            }// while selectedTally
                        }// for itemIndex
                    }// If they clicked "YES" on the delete prompt
                }// If they left at least one x-ray...
                // After deletions, or a "No" answer, the first row is selected again if no
                // selection is left.
                if (mList.getSelectedIndex() == -1) {
                    mList.setSelectedIndex(0);
                }
            }// if our actionCommand accepted
        }// actionPerformed
    }

    /**
     * A class which listens for the DICOM tags command in the popup menu for the X-Ray list.
     */
    private static class DetailsXRayListener implements ActionListener {
        // The item selected for showing details
        private int mRecentlyHitItem;
        // Reference to the list to show items from.
        private JList mList;
        // The XRayPopupMenu's listModel
        private DefaultListModel mListModel;

        /**
         * Inits the listener class
         *
         * @param listModel
         */
        public DetailsXRayListener(DefaultListModel listModel) {
            mListModel = listModel;
        }

        /**
         * Sets the recently hit item of the JList.
         *
         * @param i - The index for the recently hit item
         */
        public void setRecentlyHitItem(int i) {
            mRecentlyHitItem = i;
        }

        /**
         * Sets the reference to the list from which to show items.
         *
         * @param list
         */
        public void setList(JList list) {
            mList = list;
        }

        public void actionPerformed(ActionEvent evt) {
            // The details item is labelled with DETAILS_XRAY_MENU_ITEM, so this comparison is what
            // gates the action.
            if (evt.getActionCommand().equals(DETAILS_XRAY_MENU_ITEM)) {
                // Get the selection set of our list
                int[] selected = mList.getSelectedIndices();
                // Get a length of
                int selectedCount = selected.length;
                // Iterate through all the selected values...
                boolean present = false;
                for (int i = 0; i < selectedCount; i++) {
                    // Check if this item is selected.
                    if (selected[i] == mRecentlyHitItem) {
                        present = true;
                        break;
                    }
                }

                if (!present) {
                    // If the set of items did not contain the one
                    // right-clicked, then
                    // set client data to our one.
                    selected = new int[]{mRecentlyHitItem};
                    selectedCount = 1;
                    mList.setSelectedIndex(mRecentlyHitItem);
                }

                int itemCount = mList.getModel().getSize();
                if (selectedCount < 1) {
                    // Nothing selected: indicate an error.
                    String msg = mResBundle.getString("at_least_one_xray");
                    OVDialogFactory.showMessage(msg, OVDialogType.ERROR);
                } else {
                    // Start from the last item first and
                    // work upwards towards index 0.
                    for (int itemIndex = itemCount - 1; itemIndex >= 0; itemIndex--) {
                        int selectedTally = 0;
                        while (selectedTally < selectedCount) {
                            if (selected[selectedTally] == itemIndex) {

                                // Each selected row is handled in turn, highest index first, so
                                // the lowest-indexed DICOM file is the last one passed to the
                                // shared frame.
                                XRay xray = ((XRayListElement) mListModel.elementAt(itemIndex)).getXRay();
                                if (xray.getImageDetails().isDicom()) {
                                    String fileString = xray.getImageResource().getFile();
                                    File file = new File(fileString);
                                    // Every DICOM row uses the same frame instance rather than
                                    // opening a new window.
                                    DicomCheckerFrame frame = DicomCheckerFrame.getSingletonFrame();
                                    frame.setFile1(file, DicomCheckerLibraryType.PUKKAJ);
                                    frame.setVisible(true);
                                } else {
                                    OVDialogFactory.showMessage(MainFrame.getFrame(), "Not A Dicom File", DETAILS_XRAY_MENU_ITEM,
                                            OVDialogType.INFORMATION);
                                }
                                break; // out of the selectedTally loop, skipping
                                // the else
                            } else {
                                selectedTally++;
                            } // if itemIndex selected
                        }// while selectedTally
                    }// for itemIndex
                }// If at least one x-ray is selected...
            }// if our actionCommand accepted
        }// actionPerformed
    }

    /**
     * Tests to see if the X-Ray is used in a view
     *
     * @param xray
     * @return true if in use
     */
    private static boolean isInUse(XRay xray) {
        boolean returnValue = false;
        // Scans the views of Series.getCurrentSeries(), not the series passed to the constructor.
        TemplatingViewList viewList = Series.getCurrentSeries().getViewList();
        for (int i = 0; i < viewList.size(); i++) {
            TemplatingView view = viewList.get(i);
            String xrayID = view.getXRay().getUniqueIdentifier();
            // A view whose X-Ray has no identifier never matches. The scan does not stop at the
            // first match, but any match returns true.
            if (xrayID != null) {
                if (xrayID.equals(xray.getUniqueIdentifier())) {
                    returnValue = true;
                }
            }
        }
        return returnValue;
    }
}
