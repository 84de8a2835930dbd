package com.dranora.gui.propertiesdialog;

import com.dranora.display.api.Displayable;
import com.dranora.display.api.OVKeyListener;
import com.dranora.display.api.VectorPad;
import com.dranora.gui.OVDialogs;
import com.dranora.ortho.env.HDimension;
import com.dranora.ortho.gui.MainFrame;
import com.dranora.ortho.series.Series;

import java.util.Iterator;
import java.util.Observable;
import java.util.Observer;

/**
 * A dialog which contains an {@link ItemPropertiesPanel}. 
 */
public class ItemPropertiesDialog extends OVDialogs implements Observer {

	/** The default dialog size */
	public static final HDimension DIALOG_SIZE = new HDimension(400, 50);

	/**
	 * Single shared instance, created lazily by getDialog() and reused for the rest of the run.
	 */
	private static ItemPropertiesDialog mPropertiesDialog;

    // The dialog properties PropertiesPanel
	private ItemPropertiesPanel mProperitesPanel;
    private boolean mReadOnlyProperties;

    // The current KeyListener
    private OVKeyListener mCurrentKeyListener;


	/** Don't allow creation */
	protected ItemPropertiesDialog(boolean modal) {
		// The main frame owns the dialog, so it is positioned relative to that frame.
		super(MainFrame.getFrame(), modal);
		// Don't want any user actions and initial size
		setResizable(false);
		// The dialog starts at (100,100) with DIALOG_SIZE, 400 x 50. clearProperties() shrinks it
		// back to this size.
		setBounds(100,100,DIALOG_SIZE.width, DIALOG_SIZE.height);
		// The panel is laid out against the fixed dialog width of 400, and the dialog is not
		// resizable.
		mProperitesPanel = new ItemPropertiesPanel(this, DIALOG_SIZE.width);
        // Set the panel
	    setPanel(mProperitesPanel);
	}

    /**
      * Get the shared properties dialog, creating it if needed.
      * Its read-only state is taken from the current series.
      */
	 public static ItemPropertiesDialog getDialog() {
		if (mPropertiesDialog == null)
			mPropertiesDialog = new ItemPropertiesDialog(false);
        // Read-only unless a current series says otherwise. The flag is re-read on every call, so
        // it follows series changes.
        boolean readOnly = true;
        Series currentSeries = Series.getCurrentSeries();
        if (currentSeries != null)
            readOnly = currentSeries.getReadOnly();
        mPropertiesDialog.setReadOnlyProperties(readOnly);
		return mPropertiesDialog;
	}

    /** @return true if the dialog has been initialised, this is not the same as being visible */
    public static boolean isInitialised() {
        return mPropertiesDialog != null;
    }

    public boolean isReadOnlyProperties() {
        return mReadOnlyProperties;
    }

    public void setReadOnlyProperties(boolean readOnly) {
		mProperitesPanel.setReadOnlyProperties(readOnly);
        mReadOnlyProperties = readOnly;
    }

    /** Rebuild the dialog. */
	public void rebuild() {
		mProperitesPanel.rebuildGUI();
    }

    public ItemPropertiesList getPropertiesList() {
        return mProperitesPanel.getPropertiesList();
    }

    public void clearProperties() {
		mProperitesPanel.clearProperties();
        setSize(DIALOG_SIZE.width, DIALOG_SIZE.height);
    }

	@Override
	public void setVisible(boolean visible) {
        if (visible)
			mProperitesPanel.updateGUI();
        super.setVisible(visible);
    }

    /**
     * Set a single ItemDisplayProperties into a new {@link ItemPropertiesList} as the
     * Item to be displayed.
     */
	public void setDisplayItem(ItemProperties singleItem, Displayable displayItem) {
        setDisplayItem(singleItem, displayItem, false);
    }

    /**
     * Set a single ItemDisplayProperties into a new {@link ItemPropertiesList} as the
     * Item to be displayed.
     */
	public void setDisplayItem(ItemProperties singleItem, Displayable displayItem, boolean forceUpdate) {
		setPropertyItem(new ItemPropertiesList(singleItem), displayItem, forceUpdate);
    }

    /** Set the {@link ItemPropertiesList} as the Item to be displayed. */
	public void setDisplayItem(ItemPropertiesList list, Displayable displayItem) {
		setPropertyItem(list, displayItem, true);
    }

    /** Set the {@link ItemPropertiesList} as the Item to be displayed. */
	public void setPropertyItem(ItemPropertiesList list, ItemPropertyParent parent, boolean forceUpdate) {
		// check not redundant to avoid unnecessary updating
		if (forceUpdate || !list.equals(mProperitesPanel.getPropertiesList())) {

			// Remove myself as an Observer of the old PropertiesList
			if (mProperitesPanel.getPropertiesList() != null)
				mProperitesPanel.getPropertiesList().deleteObserver(this);

			// True only when the panel content changed, which is the only case that needs a repack
			// below.
			boolean changed = mProperitesPanel.setPropertiesList(list);
			// I need to be notified when the list is changed
			list.addObserver(this);

            // Get and set the new KeyListener
            removeKeyListener(mCurrentKeyListener);
            // The previous pad listener is always removed. A new one is attached only for a
            // Displayable parent with a current vector pad, so keys reach the pad only in that
            // case.
            if (parent == null)
                parent = list.getDefaultPropertyParent();
            // A null parent falls back to the list's default parent, taken from its first or
            // default item.
            if (parent != null && parent instanceof Displayable) {
                VectorPad pad = MainFrame.getFrame().getCurrentVectorPanel();
                if (pad != null) {
                    mCurrentKeyListener = pad.getKeyListener();
                    addKeyListener(mCurrentKeyListener);
                }
            }

			if (changed)
                packDialog();
		}
	}

    public void packDialog() {
        pack();
    }

    @Override
    public void refreshProperties() {
        // Re-setting the same list forces the panel to rebuild its rows. The dialog is then always
        // repacked.
        mProperitesPanel.setPropertiesList(mProperitesPanel.getPropertiesList());
        packDialog();
    }

   /**
	 * Notification from the {@link ItemPropertiesList} to update itself.
	 * Either the {@link #setPropertyItem} or the properties values have been changed.
	 */
	public void update(Observable o, Object arg) {
		// Only a visible dialog reacts, and only to notifications that carry the ItemProperties
		// that changed. Anything else is ignored until the next setVisible(true).
		if (isVisible() &&
		    arg instanceof ItemProperties) {

			boolean clear = false;
			boolean itemInCurrentListChanged = false;

			ItemProperties itemChanged = (ItemProperties) arg;
			ItemPropertiesList propertiesList = getPropertiesList();
			if (propertiesList != null && !propertiesList.isEmpty()) {
				Iterator list = propertiesList.propertiesIterator();
				while (list.hasNext()) {
					ItemProperties properties = (ItemProperties) list.next();
					if (properties == itemChanged)
						itemInCurrentListChanged = true;
					// The scan stops at the first item with no properties. The panel is then
					// cleared, whether or not the changed item was matched.
					if (!properties.hasProperties()) {
						clear = true;
						break;
					}
				}
			}

            boolean packNeeded = false;
			if (clear)
				packNeeded = mProperitesPanel.clearProperties();
			else
				packNeeded = mProperitesPanel.setPropertiesList(propertiesList, itemInCurrentListChanged);
            
            if (packNeeded)
                packDialog();
        }
	}
}
