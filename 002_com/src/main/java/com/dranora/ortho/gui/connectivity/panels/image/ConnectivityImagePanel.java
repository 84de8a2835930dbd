/*
 * Shows a toolbar above a center area that displays one of three view panels (details, icons or
 * list) over the same set of images. Each added image goes to every view panel and into mImages,
 * so switching views only swaps the shown component and copies the selection across. mImages
 * drives clearing, retrieval of all images and starting or stopping thumbnail loads. View mode and
 * thumbnail setting are read from the owner's preferences in becommingVisible, written back on
 * each change and again in dispose. Selection retrieval needs a view mode to have been set first,
 * since mViewMode starts out null.
 */
package com.dranora.ortho.gui.connectivity.panels.image;

import com.pellarix.common.env.MTLDisposable;
import com.pellarix.swing.util.ComponentRefresher;
import com.dranora.gui.OVBorderFactory;
import com.dranora.ortho.gui.connectivity.action.image.ConnectivityImageActionSet;
import com.dranora.ortho.gui.connectivity.model.ConnectivityImage;
import com.dranora.ortho.gui.connectivity.model.ConnectivityRetrievalMode;
import com.dranora.ortho.gui.connectivity.panels.ConnectivityPanel;
import com.dranora.ortho.gui.connectivity.toolbar.ConnectivityImageToolbar;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.util.Collection;
import java.util.EnumMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;

import javax.swing.DefaultListSelectionModel;
import javax.swing.JPanel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Provides an image view panel on the main panel
 * 
 */
public class ConnectivityImagePanel extends JPanel implements MTLDisposable, ListSelectionListener {

    /**
     * Creates a new ImagePanel
     * <P>
     * @param connectivityPanel
     */
    public ConnectivityImagePanel(ConnectivityPanel connectivityPanel) {
        mConnectivityPanel = connectivityPanel;
        mImages = new HashSet<ConnectivityImage>();
        setLayout(new BorderLayout());
        setBorder(OVBorderFactory.createEmptyBorder());

        // EnumMap iterates its keys in enum declaration order (DETAILS, ICONS, LIST), and
        // nextViewMode relies on this order.
        mViewPanels = new EnumMap<ConnectivityImageViewMode, ConnectivityImageViewPanel>(ConnectivityImageViewMode.class);
        mViewPanels.put(ConnectivityImageViewMode.DETAILS, new ConnectivityImageDetailsPanel());
        mViewPanels.put(ConnectivityImageViewMode.ICONS, new ConnectivityImageIconsPanel());
        mViewPanels.put(ConnectivityImageViewMode.LIST, new ConnectivityImageListPanel());

        // The action set receives this panel, so toolbar actions call back into methods such as
        // retrieveImages, nextViewMode and toggleThumbnailMode.
        mToolbar = new ConnectivityImageToolbar(new ConnectivityImageActionSet(this), mConnectivityPanel.getPreferences());
        add(mToolbar, BorderLayout.NORTH);

        // This panel is registered as the selection listener on every view panel, so valueChanged
        // can update the toolbar whichever view is showing.
        Iterator<ConnectivityImageViewMode> iterator = mViewPanels.keySet().iterator();
        while (iterator.hasNext()) {
            ConnectivityImageViewMode viewMode = iterator.next();
            ConnectivityImageViewPanel connectivityImageViewPanel = mViewPanels.get(viewMode);
            connectivityImageViewPanel.addSelectionListener(this);
        }

        // Stays empty until setViewMode adds the component of the chosen view panel.
        mViewPanel = new JPanel();
        mViewPanel.setLayout(new BorderLayout());
        add(mViewPanel, BorderLayout.CENTER);

        // Keeps the current minimum width but forces a minimum height of 150 pixels.
        setMinimumSize(new Dimension(getMinimumSize().width, 150));

        mUpdater = new ComponentRefresher(this, 100);

    }

    @Override
    public void dispose() {
        // Once the toolbar is disposed and nulled, any later call that reaches mToolbar
        // (valueChanged, clear, addImage) fails.
        mToolbar.dispose();
        mToolbar = null;

        Iterator<ConnectivityImageViewMode> iterator = mViewPanels.keySet().iterator();
        while (iterator.hasNext()) {
            ConnectivityImageViewMode viewMode = iterator.next();
            ConnectivityImageViewPanel connectivityImageViewPanel = mViewPanels.get(viewMode);
            connectivityImageViewPanel.dispose();
        }

        mViewPanels.clear();

        mConnectivityPanel.getPreferences().setImageViewMode(mViewMode);
        mConnectivityPanel.getPreferences().setLoadThumbnails(mLoadThumbnails);

        mConnectivityPanel = null;

    }

    /**
     * The list selection has changed.
     * 
     * @param e
     */
    public void valueChanged(ListSelectionEvent e) {
        // Buttons stay disabled unless the event comes from a DefaultListSelectionModel that has a
        // non-empty selection.
        boolean enabled = false;
        Object src = e.getSource();
        if (src instanceof DefaultListSelectionModel) {
            DefaultListSelectionModel model = (DefaultListSelectionModel) src;
            enabled = !model.isSelectionEmpty();
        }
        mToolbar.setSelectedButtonsEnabled(enabled);

    }

    /**
     * The images pane is becomming visible, set the view mode according to user preferences
     */
    public void becommingVisible() {

        setViewMode(mConnectivityPanel.getPreferences().getImageViewMode());

        setThumbnailMode(mConnectivityPanel.getPreferences().loadThumbnails());

        mToolbar.becommingVisible();
    }

    /**
     * Loads connectivity images
     * <P>
     * @param connectivityImages
     */
    public void setImages(Collection<ConnectivityImage> connectivityImages) {
        // Clearing first makes the new collection replace the old images instead of adding to
        // them.
        clear();
        // An empty collection hides the panel; through the setVisible override, the owner's split
        // pane is also updated.
        setVisible(!connectivityImages.isEmpty());

        Iterator<ConnectivityImage> iter = connectivityImages.iterator();
        while (iter.hasNext()) {
            ConnectivityImage connectivityImage = iter.next();
            ConnectivityImagePanel.this.addImage(connectivityImage);
        }
    }

    /**
     * Adds a connectivity image
     * <P>
     * @param connectivityImage
     */
    public void addImage(ConnectivityImage connectivityImage) {
        mImages.add(connectivityImage);

        Iterator<ConnectivityImageViewMode> iterator = mViewPanels.keySet().iterator();
        while (iterator.hasNext()) {
            ConnectivityImageViewMode viewMode = iterator.next();
            ConnectivityImageViewPanel connectivityImageViewPanel = mViewPanels.get(viewMode);
            connectivityImageViewPanel.addImage(connectivityImage);

            if (mLoadThumbnails) {
                loadThumbnail(connectivityImage);
            }
        }
        // The "all" buttons are enabled as long as at least one image is held.
        mToolbar.setAllButtonsEnabled(!mImages.isEmpty());
    }

    /**
     * Clear
     */
    public void clear() {
        // Every view panel is emptied, and each held image has its updater cleared, before the set
        // is dropped.
        Iterator<ConnectivityImageViewMode> iterator = mViewPanels.keySet().iterator();
        while (iterator.hasNext()) {
            ConnectivityImageViewMode viewMode = iterator.next();
            ConnectivityImageViewPanel connectivityImageViewPanel = mViewPanels.get(viewMode);
            connectivityImageViewPanel.clear();
        }

        Iterator<ConnectivityImage> iter = mImages.iterator();
        while (iter.hasNext()) {
            ConnectivityImage images = iter.next();
            images.clearUpdater();
        }

        mImages.clear();

        // Both button groups are disabled because no images or selection remain.
        mToolbar.setSelectedButtonsEnabled(false);
        mToolbar.setAllButtonsEnabled(false);

    }

    /**
     * Retrieve the images
     * <P>
     * @param mode
     */
    public void retrieveImages(ConnectivityRetrievalMode mode) {
        // The ALL modes use every held image, and the SELECTED modes ask only the view panel
        // currently shown.
        Collection<ConnectivityImage> images = null;
        switch (mode) {
        case OPEN_ALL:
        case RETRIEVE_ALL:
            images = mImages;
            break;
        case OPEN_SELECTED:
        case RETRIEVE_SELECTED:
            ConnectivityImageViewPanel currentViewPanel = mViewPanels.get(mViewMode);
            images = currentViewPanel.getSelectedEntries();
            break;
        }

        // Images stays null for any mode without a case and is empty when nothing is selected; in
        // both cases the owner is not called.
        if (images != null && !images.isEmpty()) {
            mConnectivityPanel.retrieveImages(images, mode);
        }

    }

    @Override
    public void setVisible(boolean visible) {
        // Each show or hide, including the one in setImages, asks the owner to update its split
        // pane.
        super.setVisible(visible);
        mConnectivityPanel.updateSplitPane();
    }

    /**
     * Set the next view mode for display
     */
    public void nextViewMode() {
        // Picks the key after the current mode and wraps to the first. Current ICONS: count 1 sets
        // DETAILS, count 2 matches with 2<3 and resets to null, count 3 takes LIST. Current LIST:
        // DETAILS is kept because the match at count 3 is not below 3. A null mode yields DETAILS.
        int count = 0;
        int viewPanelCount = mViewPanels.size();
        ConnectivityImageViewMode nextViewMode = null;
        Iterator<ConnectivityImageViewMode> iterator = mViewPanels.keySet().iterator();
        while (iterator.hasNext()) {
            count++;
            ConnectivityImageViewMode viewMode = iterator.next();
            if (nextViewMode == null) {
                nextViewMode = viewMode;

            }
            if (viewMode == mViewMode) {
                if (count < viewPanelCount) {
                    nextViewMode = null;
                }
            }
        }
        setViewMode(nextViewMode);
    }

    /**
     * Toggle the thumbnail loading
     */
    public void toggleThumbnailMode() {
        setThumbnailMode(!mLoadThumbnails);
    }

    public ConnectivityImageViewMode getViewMode() {
        return mViewMode;
    }

    private void setThumbnailMode(boolean loadThumbnails) {

        // Does nothing when the flag is unchanged, so the images are not reloaded or stopped
        // twice.
        if (mLoadThumbnails != loadThumbnails) {
            mLoadThumbnails = loadThumbnails;

            // The preference is saved at once, not only in dispose.
            mConnectivityPanel.getPreferences().setLoadThumbnails(mLoadThumbnails);

            if (mLoadThumbnails) {
                Iterator<ConnectivityImage> iter = mImages.iterator();
                while (iter.hasNext()) {
                    ConnectivityImage connectivityImage = iter.next();
                    loadThumbnail(connectivityImage);
                }
            } else {
                Iterator<ConnectivityImage> iter = mImages.iterator();
                while (iter.hasNext()) {
                    ConnectivityImage connectivityImage = iter.next();
                    stopLoadThumbnail(connectivityImage);
                }
            }
            // Lets the toolbar reflect the new thumbnail state after every held image has been
            // started or stopped.
            mToolbar.notifyThumbnailLoadChanged(mLoadThumbnails);
        }

    }

    private void setViewMode(ConnectivityImageViewMode mode) {

        // Requesting the mode already shown does nothing, which keeps the current component and
        // its selection.
        if (mViewMode != mode) {
            mViewPanel.removeAll();

            ConnectivityImageViewPanel nextViewPanel = mViewPanels.get(mode);

            // The selection is copied from the old panel only when one was shown; on the first
            // call mViewMode is still null.
            if (mViewMode != null) {
                ConnectivityImageViewPanel currentViewPanel = mViewPanels.get(mViewMode);
                nextViewPanel.setSelectedEntries(currentViewPanel.getSelectedEntries());
            }
            mViewPanel.add(nextViewPanel.getComponent(), BorderLayout.CENTER);

            // mViewMode is updated only after the copy, because the old panel is looked up by the
            // previous mode.
            mViewMode = mode;
            mConnectivityPanel.getPreferences().setImageViewMode(mViewMode);

            mToolbar.notifyViewModeChanged(mViewMode);

            // After its children change, the visible container must be revalidated and repainted,
            // or the new view does not appear.
            mViewPanel.revalidate();
            mViewPanel.repaint();
        }

    }

    private void stopLoadThumbnail(ConnectivityImage connectivityImage) {
        connectivityImage.stopLoadingThumbnail();
    }

    /**
     * The load is synchronized on this panel, and the owner panel is passed to the image.
     */
    private synchronized void loadThumbnail(ConnectivityImage connectivityImage) {
        connectivityImage.loadThumbnail(mConnectivityPanel);
    }

    /**
     * Returns a ComponentUpdater.
     * 
     * @return the component refresher of this panel
     */
    public ComponentRefresher getComponentUpdater() {
        return mUpdater;
    }

    private ConnectivityPanel mConnectivityPanel;
    private ConnectivityImageToolbar mToolbar;
    private JPanel mViewPanel;
    private Map<ConnectivityImageViewMode, ConnectivityImageViewPanel> mViewPanels;
    /**
     * Null until the first setViewMode call.
     */
    private ConnectivityImageViewMode mViewMode;
    /**
     * Starts false, so a true preference read in becommingVisible triggers loading for the held
     * images.
     */
    private boolean mLoadThumbnails;
    /**
     * A HashSet, so an image equal to one already held is stored only once.
     */
    private Collection<ConnectivityImage> mImages;

    private ComponentRefresher mUpdater;

}
