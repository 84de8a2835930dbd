/*
 * Shows the properties of an item list in a fixed-width vertical panel. The top holds a titled
 * settings grid of label and editor rows, and the bottom holds a collapsible text area of further
 * information. Setting a different list object clears both sections and rebuilds them from the
 * nested lists, properties and keys. Passing the same list with a force flag only refreshes the
 * editors already built, which are kept in a list for that purpose. The owning component gets the
 * window title, becomingVisible calls and close requests, and is repacked when it is an
 * ItemPropertiesDialog and the information pane collapses or expands.
 */
package com.dranora.gui.propertiesdialog;

import com.pellarix.swing.panel.collapsible.MTLAbstractCollapsePane;
import com.pellarix.swing.panel.collapsible.MTLCollapseChangeListener;
import com.pellarix.swing.panel.verticalflow.MTLVerticalFlowPanel;
import com.pellarix.swing.panel.verticalflow.VFMode;
import com.pellarix.swing.panel.verticalflow.VFPosition;
import com.dranora.gui.OVBorderFactory;
import com.dranora.gui.OVComponentInterface;
import com.dranora.gui.OVFontFactory;
import com.dranora.gui.i18n.OVI18NLabel;
import com.dranora.gui.panel.collapsible.OVTitledCollapsiblePane;
import com.dranora.gui.propertiesdialog.types.ItemPropertyType;
import com.dranora.ortho.env.HDimension;
import com.dranora.ortho.env.lang.I18NString;
import com.dranora.ortho.env.lang.OVResourceBundle;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.SwingConstants;
import javax.swing.border.CompoundBorder;

class ItemPropertiesPanel extends MTLVerticalFlowPanel 
							implements ItemPropretiesComponent, MTLCollapseChangeListener{
	private static final OVResourceBundle mResBundle = OVResourceBundle.getBundle("com.dranora.gui.propertiesdialog.ResBundle");

	/**
	 * When true, every row is built with a read-only component and updateGUI leaves enabled states
	 * alone. Changing it takes effect only at the next rebuildGUI or updateGUI.
	 */
	private boolean mReadOnlyProperties;
	/**
	 * Pixel width used by the size strut and by the empty-state label; the pop-up passes 390.
	 */
	private int mPanelWidth; 
	private OVComponentInterface mParent;
	/**
	 * Compared by identity in setPropertiesList. It starts as the shared empty list, so the first
	 * different list object triggers a rebuild.
	 */
	private ItemPropertiesList mCurrentProperties;
	/**
	 * Holds only the editor components placed in column 1 of the grid, in row order. updateGUI
	 * casts each back to OVPropertyComponent, which holds because rebuildGUI adds only values
	 * returned by PropertyEntry's component getters.
	 */
	private List mComponentList;
	private JPanel mSettingsPanel;
	private OVTitledCollapsiblePane mInformationPanel;
	private JTextArea mInformationTextArea;
	
	public ItemPropertiesPanel (OVComponentInterface parent, int width) {
		setBorder(OVBorderFactory.createEmptyBorder(3));
		mParent = parent;
		mPanelWidth = width;
		mComponentList = new ArrayList();
		mCurrentProperties = ItemPropertiesList.EMPTY_PROPERTY_LIST;
		
		
		// A one-pixel-high panel whose minimum, preferred and maximum widths are all mPanelWidth
		// sets the width the flow panel asks for.
		JPanel sizePanel = new JPanel();
		sizePanel.setMaximumSize(new HDimension(mPanelWidth, 1));
		sizePanel.setMinimumSize(new HDimension(mPanelWidth, 1));
		sizePanel.setPreferredSize(new HDimension(mPanelWidth, 1));
		add(sizePanel, VFPosition.TOP, VFMode.FIXED);
		
		// create settings panel
		mSettingsPanel = new JPanel();
		// rebuildGUI replaces this BorderLayout with a GridBagLayout on every rebuild; only the
		// titled border set here persists.
		mSettingsPanel.setLayout(new BorderLayout());
		mSettingsPanel.setBorder(new CompoundBorder(
									OVBorderFactory.createEmptyBorder(3),
									OVBorderFactory.createTitledBorder(mResBundle.getString("Settings"))));
		
		add(mSettingsPanel, VFPosition.TOP, VFMode.FIXED);
		
		// create information panel
		mInformationPanel = new OVTitledCollapsiblePane(mResBundle.getString("Further_Information"),
															   OVTitledCollapsiblePane.PreferenceKeys.PROPERTIES_FURTHERINFO,
															   true);
		// Registering here lets notifyCollapseChange repack the dialog when this pane is opened or
		// closed.
		mInformationPanel.addChangeListener(this);	
		
		// This read-only, word-wrapping area receives the further-information notes of every
		// properties object shown.
		mInformationTextArea = new JTextArea();
		mInformationTextArea.setEditable(false);
		mInformationTextArea.setWrapStyleWord(true);
		mInformationTextArea.setLineWrap(true);
		mInformationPanel.add(mInformationTextArea);
		
		add(mInformationPanel, VFPosition.BOTTOM, VFMode.FIXED);
	}
	
	public ItemPropertiesList getPropertiesList(){
		return mCurrentProperties;
	}
	
	public boolean isReadOnlyProperties(){
		return mReadOnlyProperties;
	}
	
	public void setReadOnlyProperties(boolean isReadOnly){
		mReadOnlyProperties = isReadOnly;
		//TODO update values
	}
	
	public boolean clearProperties(){
		// Forcing matters when the empty list is already shown: identity matches, so updateGUI
		// runs, finds no editors and returns false.
		return setPropertiesList(ItemPropertiesList.EMPTY_PROPERTY_LIST, true);
	}
		
	public boolean setPropertiesList(ItemPropertiesList propertiesList){
		return setPropertiesList(propertiesList, false);
	}
	
	/**
	 * A change is detected by reference, not content. A different object is stored and the panel
	 * is rebuilt, returning true. The same object is ignored unless forceChange is set, in which
	 * case only the existing editors are refreshed and updateGUI's result is returned.
	 */
	public boolean setPropertiesList(ItemPropertiesList propertiesList, boolean forceChange){
		boolean changed = false;
		if (propertiesList != mCurrentProperties){
			mCurrentProperties = propertiesList;
			rebuildGUI();
			changed = true;
		} else if (forceChange){
			changed = updateGUI();
		}
		return changed;
	}
	
	/**
	 * Update GUI
	 */
    public boolean updateGUI() {
        // Each kept editor is told it is becoming visible. In editable mode it is also enabled
        // according to its own ItemProperties' current isEditable answer. The result is true only
        // in editable mode with at least one editor, so read-only mode always yields false.
        boolean changed = false;

        if (mComponentList != null) {
            Iterator i = mComponentList.iterator();
            mCurrentProperties.isLocked();

            while (i.hasNext()) {
                ItemPropertyType.OVPropertyComponent component = (ItemPropertyType.OVPropertyComponent) i.next();
                component.becomingVisible();

                if (!mReadOnlyProperties) {
                    component.setEnabled(component.getItemProperties().isEditable(component.getPropertyKey()));
                    changed = true;
                }
            }
        }

        return changed;
    }

	/**
	 * Clears the grid, the component list and the notes, and hides both sections. It then walks
	 * every nested list, every ItemProperties that has properties, and every key. Each visible
	 * non-action key with a set value becomes one row: a localized label in column 0 with no
	 * horizontal weight, and its editor in column 1 taking the spare width. A section is shown
	 * again only once something is added to it.
	 */
	public void rebuildGUI() {
		boolean isDefaultProperties = false;
		// Height of the placeholder label shown when no row was added.
		int entryHeight = 10;
		int gridBagRow = 0;
		String displayName = "";
		mComponentList.clear();
		mSettingsPanel.removeAll();
		mSettingsPanel.setVisible(false);
		mInformationTextArea.setText("");
		mInformationPanel.setVisible(false);

		GridBagLayout gridbag = new GridBagLayout();
		mSettingsPanel.setLayout(gridbag);
				
		GridBagConstraints gridConstraints = new GridBagConstraints();
		gridConstraints.fill = GridBagConstraints.HORIZONTAL;
		gridConstraints.anchor = GridBagConstraints.NORTHWEST;
		gridConstraints.ipadx = 0;
		gridConstraints.ipady = 0;
		gridConstraints.insets = new Insets(0, 2, 0, 2);

		// A null or empty list skips the walk and only sets the none-selected title.
		if (mCurrentProperties != null && ! mCurrentProperties.isEmpty()) {
			isDefaultProperties = mCurrentProperties.isDefaultProperties();
			displayName = mCurrentProperties.getDefaultDisplayName();
			
			Iterator<ItemPropertiesList> mainPropertiesListIterator = mCurrentProperties.propertiesListIterator();
			while (mainPropertiesListIterator.hasNext()) {
				ItemPropertiesList currPropertiesList = mainPropertiesListIterator.next();
			
				Iterator<ItemProperties> propertiesIterator = currPropertiesList.propertiesIterator();
				while (propertiesIterator.hasNext()) {
					ItemProperties currProperties = propertiesIterator.next();
					if (currProperties.hasProperties()){
						Iterator<PropertyKey> i = currProperties.iterator();					
						while (i.hasNext()) {
							PropertyKey element = i.next();
							if (element.getType() != ItemPropertyType.SCREWTYPE_ACTION){
								if (currProperties.isVisible(element)) {
									if (currProperties.isValueSet(element)) {
										PropertyEntry pr = currProperties.getProperty(element);
										// The key is set on the entry before asking for a
										// component, because the component getters build from the
										// entry's key type.
										pr.setKey(element);
										
										boolean elementIsReadOnly = mReadOnlyProperties || !currProperties.isEditable(element);
										
										// An editable panel with an editable key gets
										// getPanelComponent; if either is read-only,
										// getReadOnlyPanelComponent is used. Both share the
										// entry's cached component, so the first one built is
										// reused.
										JComponent component = elementIsReadOnly
												? pr.getReadOnlyPanelComponent(currProperties)
												: pr.getPanelComponent(currProperties);	
										
										// Null or hidden components add no row, so gridBagRow
										// counts only shown rows. For example, three keys with one
										// hidden editor fill rows 0 and 1.
										if (component != null && component.isVisible()) {
											JPanel labelTextPanel = new JPanel();
											labelTextPanel.setLayout(new BoxLayout(labelTextPanel, BoxLayout.Y_AXIS));
											// A 4-pixel strut above the label shifts its text down
											// within the row.
											labelTextPanel.add(Box.createVerticalStrut(4));
											OVI18NLabel labeltext = new OVI18NLabel();
											labeltext.setText("  " + mResBundle.getString("item_label", I18NString.getI18NString(element.getI18NName())));
											labeltext.setFocusable(false);
											labelTextPanel.add(labeltext);
											
											gridConstraints.gridx = 0;
											gridConstraints.gridy = gridBagRow;
											gridConstraints.gridwidth = 1;
											gridConstraints.weightx = 0;
											gridbag.setConstraints(labelTextPanel, gridConstraints);
											mSettingsPanel.add(labelTextPanel);

											gridConstraints.gridx = 1;
											gridConstraints.weightx = 1;
											mComponentList.add(component);
											gridbag.setConstraints(component, gridConstraints);
											mSettingsPanel.add(component);

											gridBagRow++;
											mSettingsPanel.setVisible(true);
										}
									}
								}								
							}
						}
						
						// further information
						String propertiesNotes = currProperties.getFurtherInformation();
						if (propertiesNotes != null && propertiesNotes.length() > 0) {
							// Notes are appended with no separator, in walk order.
							String text = mInformationTextArea.getText();
							mInformationTextArea.setText(text + propertiesNotes);
							mInformationPanel.setVisible(true);
						}
					}
				}
			}
			// The title uses the display name of the top-level list, chosen by whether it holds
			// default properties.
			if (isDefaultProperties) {
				mParent.setTitle(mResBundle.getString("default_properties",I18NString.getI18NString(displayName)));			    
			} else {
				mParent.setTitle(mResBundle.getString("selected_properties",I18NString.getI18NString(displayName)));
			}
		} else {
			mParent.setTitle(mResBundle.getString("none_selected"));
		}
		
		// A count of 0 means no row was added, since labels and editors are added in pairs. A
		// fixed-size placeholder label is shown instead and the panel is made visible.
		if (mSettingsPanel.getComponentCount() == 0) {
			OVI18NLabel label = new OVI18NLabel();
        	label.setHorizontalTextPosition(SwingConstants.RIGHT);
			label.setFocusable(false);
			label.setMaximumSize(new HDimension(mPanelWidth, entryHeight));
			label.setMinimumSize(new HDimension(mPanelWidth, entryHeight));
			label.setPreferredSize(new HDimension(mPanelWidth, entryHeight));
			label.setText("  " + mResBundle.getString("no_properties"));
			label.setFont(OVFontFactory.STANDARD_FONT.getFont());
			mSettingsPanel.add(label);
			mSettingsPanel.setVisible(true);
		}

		// Lays out the replaced children before the parent is told to refresh.
		this.validate();
		mParent.becomingVisible();
	}
	
	//>>> collapsible pane listener
	public void notifyCollapseChange(MTLAbstractCollapsePane collapsiblePane) {
		// Only an ItemPropertiesDialog parent is repacked here; other parents are not resized by a
		// collapse change.
		if (mParent instanceof ItemPropertiesDialog) {
			((ItemPropertiesDialog)mParent).packDialog();
		}		
	}
	//<<<

	//>>> ItemPropretiesComponent methods
	public void update() {
		// Forwards to the parent, as after a rebuild.
		mParent.becomingVisible();
	}
	
	public void close() {
		// Closing is left to the parent.
		mParent.close();		
	}
	//<<<
}
