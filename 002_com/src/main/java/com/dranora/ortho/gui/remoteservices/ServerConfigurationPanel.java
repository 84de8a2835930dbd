/*
 * A Swing panel for editing the server addresses of one RSServerType: one field holds the type's
 * default server, and each non-default service address of that type held by RemoteServers gets a
 * row with a checkbox, a label and a field. The constructor reads the current addresses, builds a
 * CustomServerComponent per matching service, lays the rows out through CustomServersPanel, then
 * calls checkServerAddresses to colour every field. checkServerAddresses validates the fields
 * through RemoteServers, turning them red when invalid or orange on a compatibility problem, and
 * FieldColorManager restores the normal colour as soon as a key is pressed.
 * updateServerPreferences writes the default field and every row back to RemoteServers.
 */
package com.dranora.ortho.gui.remoteservices;

import com.dranora.gui.OVBorderFactory;
import com.dranora.gui.OVColorFactory;
import com.dranora.gui.i18n.OVI18NCheckBox;
import com.dranora.gui.i18n.OVI18NLabel;
import com.dranora.gui.i18n.OVI18NTextField;
import com.dranora.ortho.env.lang.I18NString;
import com.dranora.ortho.env.lang.OVResourceBundle;
import com.dranora.ortho.remoteservices.RSAddress;
import com.dranora.ortho.remoteservices.RSCompatibilityException;
import com.dranora.ortho.remoteservices.RSServerType;
import com.dranora.ortho.remoteservices.RSServiceType;
import com.dranora.ortho.remoteservices.RemoteServers;
import com.dranora.ortho.remoteservices.file.RemoteResourceFile;
import com.dranora.ortho.remoteservices.http.RemoteResourceHTTP;
import com.dranora.ortho.remoteservices.srvl.RemoteResourceSrvl;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.CompoundBorder;

/**
 * A panel allowing the editing of one type of remote servers.
 */
public class ServerConfigurationPanel extends JPanel {
    //static localisation fields

    private final static OVResourceBundle mResBundle = OVResourceBundle.
	getBundle("com.dranora.ortho.gui.remoteservices.ResBundle");

    /**
     * One listener instance is shared by every field of every panel. Any key press resets that
     * field's background, so an error colour disappears once the user types and comes back only on
     * the next checkServerAddresses call.
     */
    public static final KeyListener FIELD_COLOR_MANAGER =
	new FieldColorManager();

    //static color fields
    private final static Color COLOR_NORMAL = OVColorFactory.
	getBackgroundColor();
    /**
     * Built from the same source as COLOR_NORMAL, so a field that passes the check looks the same
     * as one that was never checked.
     */
    private final static Color COLOR_VALID = OVColorFactory.
	getBackgroundColor();
    /**
     * Marks a field whose check threw RSCompatibilityException, which is kept apart from a plain
     * invalid address.
     */
    private final static Color COLOR_COMPATIBILITY = OVColorFactory.
	paler(Color.ORANGE, 3);
    private final static Color COLOR_NOTVALID = OVColorFactory.
	paler(Color.RED, 3);


    //instance fields:
    private ServerTextField mDefaultServerField;
    /**
     * Selects the validation branch in checkServerAddresses and the panel title, and is the server
     * type whose default address is read and saved.
     */
    private RSServerType mServerType;
    /**
     * Rows are kept in the iteration order of RemoteServers.getServerAddresses, and the same order
     * drives layout, checking and saving.
     */
    private Collection<CustomServerComponent> mServerComponents =
	new ArrayList<CustomServerComponent>();

    /**
     * Same as ServerConfigurationPanel(type, services, services)
     */
    public ServerConfigurationPanel(RSServerType type,
				     Collection<RSServiceType> services) {
	// Every displayed service is also editable here.
	this(type, services, services);
    }
    
    /**
     * Creates a row of components for each service type of "serviceTypes"
     * Each service uses servers of "type" type.
     * @param serviceTypes the service types to display
     * @param editableServiceTypes the types for which server entry are enabled
     */
    public ServerConfigurationPanel (RSServerType type,
				     Collection<RSServiceType> serviceTypes,
				     Collection<RSServiceType> editableServiceTypes) {
	super();
	mServerType = type;
	setLayout(new BorderLayout());

	 //default servers
	String defaultServer = RemoteServers.getServerAddress(RSServiceType.DEFAULT,
								mServerType);
	 //default servers fields
	mDefaultServerField = new ServerTextField();
	mDefaultServerField.setText(defaultServer);
	mDefaultServerField.addKeyListener(FIELD_COLOR_MANAGER);
	mDefaultServerField.setToolTipText(mResBundle.
					   getString("ServerDefaultDisabled"));
	// When DEFAULT is not editable, ServerTextField also drops the field's border, so the field
	// reads as plain text.
	mDefaultServerField.setEditable
	    (editableServiceTypes.contains(RSServiceType.DEFAULT));

	CustomServersPanel servers =
	    new CustomServersPanel(getTitle(mServerType),
				   mDefaultServerField);
	boolean allOk = true;

	 //fill custom panel
	Collection<RSAddress> currentServers = RemoteServers.getServerAddresses(mServerType);
	Iterator<RSAddress> iter = currentServers.iterator();
	while (iter.hasNext()) {
	    RSAddress server = iter.next();
	    RSServiceType serviceType = server.getServiceType();
	    // DEFAULT is left out because it already has its own field. Services missing from
	    // serviceTypes get no row, so updateServerPreferences never writes them.
	    if (serviceType != RSServiceType.DEFAULT &&
		serviceTypes.contains(serviceType)) {
		String custom = null;
		// A null custom value tells CustomServerComponent to start the row unchecked, with the
		// placeholder text and a disabled field.
		if (!server.isDefault()) {
		    custom = server.getAddress();
		}
		CustomServerComponent components =
		    new CustomServerComponent(this,
					      server.getServiceType(),
					      server.getServerType(),
					      custom);
		components.setEditable
		    (editableServiceTypes.contains(serviceType));
		servers.addEntry(components);
		mServerComponents.add(components);

		allOk = allOk && server.isDefault();
	    }
	}
	add(servers, BorderLayout.CENTER);

	 //check
	checkServerAddresses();
    }

    /**
     * The state is passed on to the default field and to each row, and a row's field ends up
     * enabled only when its checkbox is enabled and selected.
     */
    public void setEnabled(boolean enabled) {
	mDefaultServerField.setEnabled(enabled);
	Iterator iter = mServerComponents.iterator();
	while (iter.hasNext()) {
	    ((CustomServerComponent) iter.next()).setEnabled(enabled);
	}
    }

    /**
     * The listener is forwarded to every child field, label and checkbox, so it hears keystrokes
     * wherever focus sits inside the panel.
     */
    public void addKeyListener (KeyListener listener) {
	super.addKeyListener(listener);
	mDefaultServerField.addKeyListener(listener);
	Iterator iter = mServerComponents.iterator();
	while (iter.hasNext()) {
	    ((CustomServerComponent) iter.next()).addKeyListener(listener);
	}
    }

    public void removeKeyListener (KeyListener listener) {
	super.removeKeyListener(listener);
	mDefaultServerField.removeKeyListener(listener);
	Iterator iter = mServerComponents.iterator();
	while (iter.hasNext()) {
	    ((CustomServerComponent) iter.next()).removeKeyListener(listener);
	}
    }

    /**
     * Checks the server fields and colors the fields accordingly
     * @returns true if all servers are ok, false otherwise
     */
    public boolean checkServerAddresses() {
	boolean allOk = true;

	 //default server field
	mDefaultServerField.setBackground(COLOR_VALID);
	// A disabled default field keeps the tooltip it already has, such as the one set in the
	// constructor.
	if (mDefaultServerField.isEnabled()) {
	    mDefaultServerField.setToolTipText(mResBundle.getString("ServerEnter"));
	}
	// The default field's text goes through the type-specific cleanAddress before it is validated,
	// while the custom rows below pass their raw text. Server types other than NFS, HTTP and SRVL
	// are not checked and stay coloured as valid.
	switch (mServerType) {
	case NFS:
	    if (!RemoteServers.
		checkNFSAddress(RemoteResourceFile.cleanAddress(mDefaultServerField.getText()))) {
		mDefaultServerField.setBackground(COLOR_NOTVALID);
		mDefaultServerField.setToolTipText(mResBundle.getString("ServerInvalid"));
		allOk = false;
	    }
	    break;
	case HTTP:
	    if (!RemoteServers.
		checkHTTPAddress(RemoteResourceHTTP.cleanAddress(mDefaultServerField.getText()))) {
		mDefaultServerField.setBackground(COLOR_NOTVALID);
		mDefaultServerField.setToolTipText(mResBundle.getString("ServerInvalid"));
		allOk = false;
	    }
	    break;
	case SRVL:
	    try {
		if (!RemoteServers.
		    checkSRVLAddress(RemoteResourceSrvl.cleanAddress(mDefaultServerField.getText()))) {
		    mDefaultServerField.setBackground(COLOR_NOTVALID);
		    mDefaultServerField.setToolTipText(mResBundle.getString("ServerInvalid"));
		    allOk = false;
		}
	    } catch (RSCompatibilityException ex) {
		mDefaultServerField.setBackground(COLOR_COMPATIBILITY);
		mDefaultServerField.setToolTipText(mResBundle.getString("ServerCompatibility"));
		allOk = false;
	    }
	    break;
	}

	 //custom server fields
	Iterator iter = mServerComponents.iterator();
	while (iter.hasNext()) {
	    CustomServerComponent components =
		(CustomServerComponent) iter.next();
	    JComponent field = components.getField();
	    // Unchecked rows have no address of their own, so they are not validated and keep their
	    // current colour.
	    if (!components.isDefault()) {
		field.setBackground(COLOR_VALID);
		field.setToolTipText(mResBundle.getString("ServerEnter"));
		switch (components.getServerType()) {
		case NFS:
		    if (!RemoteServers.
			checkNFSAddress(components.getAddress())) {
			field.setBackground(COLOR_NOTVALID);
			field.setToolTipText(mResBundle.getString("ServerInvalid"));
			allOk = false;
		    }
		    break;
		case HTTP:
		    if (!RemoteServers.
			checkHTTPAddress(components.getAddress())) {
			field.setBackground(COLOR_NOTVALID);
			field.setToolTipText(mResBundle.getString("ServerInvalid"));
			allOk = false;
		    }
		    break;
		case SRVL:
		    try {
			if (!RemoteServers.
			    checkSRVLAddress(components.getAddress())) {
			    field.setBackground(COLOR_NOTVALID);
			    field.setToolTipText(mResBundle.getString("ServerInvalid"));
			    allOk = false;
			}
		    } catch (RSCompatibilityException ex) {
			field.setBackground(COLOR_COMPATIBILITY);
			field.setToolTipText(mResBundle.getString("ServerCompatibility"));
			allOk = false;
		    }
		    break;
		}   
	    }
	}
	// Every field is coloured even after one has failed, so a single call marks all bad entries.
	// The result is true only when none failed.
	return allOk;
    }

    /**
     * Updates the user's preferences for servers addresses
     */
    public void updateServerPreferences() {
	//default server of the considered type
	RemoteServers.setServerAddress(RSServiceType.DEFAULT, mServerType,
				       mDefaultServerField.getText());

	// Rows left unchecked write an empty string, because getAddress returns "" for them. The
	// default field is saved as typed, without cleanAddress.
	Iterator iter = mServerComponents.iterator();
	while (iter.hasNext()) {
	    CustomServerComponent components =
		(CustomServerComponent) iter.next();
	    RemoteServers.setServerAddress(components.getServiceType(),
					   components.getServerType(),
					   components.getAddress());
	}
    }

    /**
     * @returns the title corresponding to the given server type
     */
    protected String getTitle(RSServerType type) {	
	String title = "";
	switch (type) {
	case NFS:
	    title = mResBundle.getString("Title_NFS_Servers");
	    break;
	case HTTP:
	    title = mResBundle.getString("Title_HTTP_Servers");
	    break;
	case SRVL:
	    title = mResBundle.getString("Title_SRVL_Servers");
	    break;
	// Server types without a dedicated title fall back to the generic one.
	default:
	    title = mResBundle.getString("Title_Servers");
	}
	return title;
    }

    /**
     * A collection of OVI18N components to force the address of a type of
     * remote resource related to a type of services
     */
    private static class CustomServerComponent {
	/**
	 * Used only to read the default field's current text when the checkbox is ticked.
	 */
	private ServerConfigurationPanel mParent;
	private RSServiceType mServiceType;
	private RSServerType mServerType;
	private OVI18NLabel mLabel;
	private OVI18NCheckBox mCheckbox;
	private ServerTextField mField;

	/**
	 * The checkbox is the single source of the row's default or custom state: isDefault and
	 * getAddress read it instead of storing a flag.
	 */
	public CustomServerComponent(final ServerConfigurationPanel parent,
				     RSServiceType serviceType,
				     RSServerType serverType,
				     String custom) {
	    mParent = parent;
	    mServiceType = serviceType;
	    mServerType = serverType;

	    boolean isDefault = (custom == null);

	    //the label
	    mLabel = new OVI18NLabel
		(mResBundle.getString("label_entry",
		      new I18NString[] {I18NString.
					getI18NString(getServiceType().
						      getTitle())}));
	    mLabel.setBorder(OVBorderFactory.createEmptyBorder(0,0,0,3));

	    //the field
	    mField = new ServerTextField();
	    mField.setToolTipText(mResBundle.getString("ServerEnter"));
	    mField.addKeyListener(FIELD_COLOR_MANAGER);
	    // The fixed preferred size keeps all row fields at the same width inside the grid.
	    mField.setPreferredSize(new Dimension(300, 20));
	    mField.setEnabled(!isDefault);
	    if (custom == null) {
		custom = mResBundle.getString("field_default");
		mField.setToolTipText(mResBundle.getString("ServerDefault"));
	    }
	    mField.setText(custom);

	    //the checkbox
	    mCheckbox = new OVI18NCheckBox();
	    mCheckbox.setSelected(!isDefault);
	    mCheckbox.setToolTipText(mResBundle.getString("checkbox_customise"));
	    // Ticking copies the current default address into the field as a starting value. Unticking
	    // disables the field and shows the placeholder again. Both branches reset the background,
	    // so an earlier error colour is dropped until the next check.
	    mCheckbox.addActionListener(new ActionListener() {
		    public void actionPerformed(ActionEvent e) {
			if (mCheckbox.isSelected()) {
			    mField.setEnabled(true);
			    mField.setText
				(mParent.mDefaultServerField.getText());
			    mField.setToolTipText
				(mResBundle.getString("ServerEnter"));
			    mField.setBackground(COLOR_NORMAL);
			} else {
			    mField.setEnabled(false);
			    mField.setText
				(mResBundle.getString("field_default"));
			    mField.setToolTipText
				(mResBundle.getString("ServerDefault"));
			    mField.setBackground(COLOR_NORMAL);
			}
		    }});
	}

	/**
	 * When not editable, the checkbox is disabled as well, so the row cannot be switched between
	 * default and custom.
	 */
	public void setEditable (boolean enabled) {
	    mCheckbox.setEnabled(enabled);
	    mField.setEditable(enabled);
	}

	/**
	 * The field may be enabled only when the checkbox is both enabled and selected, because an
	 * unchecked row's field holds the placeholder, not an address.
	 */
	public void setEnabled(boolean enabled) {
	    mCheckbox.setEnabled(enabled);
	    if (!mCheckbox.isEnabled()) {
		mField.setEnabled(false);
	    } else {
		mField.setEnabled(mCheckbox.isSelected());
	    }
	}

	public void addKeyListener(KeyListener listener) {
	    mLabel.addKeyListener(listener);
	    mCheckbox.addKeyListener(listener);
	    mField.addKeyListener(listener);
	}

	public void removeKeyListener(KeyListener listener) {
	    mLabel.removeKeyListener(listener);
	    mCheckbox.removeKeyListener(listener);
	    mField.removeKeyListener(listener);
	}

	public boolean isDefault() {
	    return !mCheckbox.isSelected();
	}

	/**
	 * For example, an unchecked row returns "" even though its field shows the placeholder text.
	 */
	public String getAddress() {
	    String address = "";
	    if (!isDefault()) {
		address = mField.getText();
	    }
	    return address;
	}

	public RSServerType getServerType() {
	    return mServerType;
	}

	public RSServiceType getServiceType() {
	    return mServiceType;
	}

	public JComponent getCheckBox() {
	    return mCheckbox;
	}

	public JComponent getLabel() {
	    return mLabel;
	}

	public JComponent getField() {
	    return mField;
	}
    }

    /**
     * A text field with disablable border
     */
    private static class ServerTextField extends OVI18NTextField {
	/**
	 * Only the non-editable case changes the border. It is replaced by an empty one.
	 */
	public void setEditable (boolean editable) {
	    super.setEditable(editable);
	    if (!editable) {
		setBorder(OVBorderFactory.createEmptyBorder());
	    }
	}
    }

    /**
     * A class to handle the servers address panel.
     */
    private static class CustomServersPanel extends JPanel {
	/**
	 * Holds the service rows in a grid, below the default row, which sits in the NORTH region.
	 */
	private JPanel mContents;
	private GridBagLayout mGridbag;
	private GridBagConstraints mGridBagConst;
	/**
	 * Grid row index for the next addEntry call, one more for every entry added.
	 */
	private int mRow;

	public CustomServersPanel (String title,
				       OVI18NTextField defaultField) {
	    super();
	    mGridbag = new GridBagLayout();
	    mGridBagConst = new GridBagConstraints();
	    mRow = 0;
	    setBorder(new CompoundBorder
		      (OVBorderFactory.createTitledBorder(title),
		       OVBorderFactory.createEmptyBorder(0,5,0,5)));
	     //add default service (the default when value is not customed)
	    setLayout(new BorderLayout());
	    JPanel defaultPanel = new JPanel();
	    defaultPanel.setLayout(new BorderLayout());
	    OVI18NLabel label = new OVI18NLabel
		(mResBundle.getString("label_entry",
		      new I18NString[] {I18NString.
					getI18NString(RSServiceType.DEFAULT.
						      getTitle())}));
	    label.setBorder(OVBorderFactory.createEmptyBorder(0,0,0,5));
	    defaultPanel.add(label, BorderLayout.WEST);
	    defaultPanel.add(defaultField, BorderLayout.CENTER);
	    defaultPanel.setBorder(OVBorderFactory.createEmptyBorder(0,0,2,0));
	    add(defaultPanel, BorderLayout.NORTH);
	     //add panel
	    mContents = new JPanel();
	    mContents.setLayout(mGridbag);
	    mGridBagConst.fill = GridBagConstraints.HORIZONTAL;
	    mGridBagConst.anchor = GridBagConstraints.NORTHWEST;
	    // Shared constraints are mutated for each component. GridBagLayout.setConstraints stores a
	    // copy, so later changes do not affect components already added.
	    mGridBagConst.ipady = mGridBagConst.ipadx = 0;
	    mGridBagConst.insets = new Insets(2,0,2,0);
	    add(mContents, BorderLayout.CENTER);
	}

	public void addEntry(CustomServerComponent components) {
	    // Overrides the NORTHWEST anchor set in the constructor for every entry.
	    mGridBagConst.anchor = GridBagConstraints.CENTER;
	    mGridBagConst.gridy = mRow;

	    JComponent checkbox = components.getCheckBox();
	    mGridBagConst.gridx = 0;
	    mGridBagConst.gridwidth = 1;
	    mGridBagConst.weightx = 0.1;
	    mGridbag.setConstraints(checkbox, mGridBagConst);
	    mContents.add(checkbox);

	    JComponent label = components.getLabel();
	    mGridBagConst.gridx = 1;
	    mGridBagConst.gridwidth = 1;
	    mGridBagConst.weightx = 0.1;
	    mGridbag.setConstraints(label, mGridBagConst);
	    mContents.add(label);

	    JComponent field = components.getField();
	    mGridBagConst.gridx = 2;
	    // The field ends the row and takes weight 1, against 0.1 for the checkbox and the label,
	    // so it receives most of the extra width.
	    mGridBagConst.gridwidth = GridBagConstraints.REMAINDER;
	    mGridBagConst.weightx = 1;
	    mGridbag.setConstraints(field, mGridBagConst);
	    mContents.add(field);

	    mRow++;
	}
    }

    // key listener to handle text fields
    private final static class FieldColorManager extends KeyAdapter
    {
	/**
	 * Assumes the event source is a JTextField. Attaching this listener to any other component
	 * type would fail the cast.
	 */
	public void keyPressed (KeyEvent e) {
	    ((JTextField) e.getSource()).setBackground(COLOR_NORMAL);
	}
    }

}
