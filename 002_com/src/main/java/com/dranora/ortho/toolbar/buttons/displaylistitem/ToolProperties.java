package com.dranora.ortho.toolbar.buttons.displaylistitem;

import com.dranora.archive.ObjectArchiveStream;
import com.dranora.gui.propertiesdialog.ItemProperties;
import com.dranora.gui.propertiesdialog.PropertyKey;
import com.dranora.gui.propertiesdialog.types.ItemPropertyType;
import com.dranora.ortho.env.lang.OVResourceBundle;
import com.dranora.ortho.help.context.HelpContext;
import com.dranora.ortho.overlay.DisplayListItem;
import com.dranora.ortho.overlay.DisplayListItemProperties;
import com.dranora.ortho.preferences.OVPreferences;
import com.dranora.ortho.toolbar.ToolBarComponent;
import com.dranora.ortho.toolbar.ToolBarComponentSettings;
import com.dranora.ortho.toolbar.ToolBarSystem;

import java.io.IOException;
import java.util.Properties;

/**
 * Properties for toolbar tools and the items they create. The tool's default instance writes its
 * changes back to the tool preferences, but only after loadProperties has run.
 */
public class ToolProperties extends DisplayListItemProperties
{
	private static final OVResourceBundle mResBundle = OVResourceBundle.getResourceBundle(
			"com.dranora.ortho.toolbar.buttons.displaylistitem.ResBundle");

	/**
	 * default label for the meter
	 */
	public static final PropertyKey LABEL = new PropertyKey("default_label", //$NON-NLS-1$
			mResBundle.getString("label_text"), ItemPropertyType.STRING, ItemProperties.TOOLS_LABEL_POS);

	/**
	 * show label if available.
	 */
	public static final PropertyKey SHOW_LABEL = new PropertyKey("show_label", //$NON-NLS-1$
			mResBundle.getString("show_label_text"), ItemPropertyType.BOOLEAN, ItemProperties.TOOLS_SHOW_LABEL_POS); //$NON-NLS-1$

	/**
	 * show measurements associated with the tool
	 */
	public static final PropertyKey SHOW_METERS = new PropertyKey("show_meters", //$NON-NLS-1$
			mResBundle.getString("show_measurements_text"), ItemPropertyType.BOOLEAN, ItemProperties.TOOLS_SHOW_METERS_POS); //$NON-NLS-1$

	/**
	 * show the end lines for the meter.
	 */
	public static final PropertyKey SHOW_ENDBARS = new PropertyKey("show_endbars", //$NON-NLS-1$
			mResBundle.getString("show_endbars_text"), ItemPropertyType.BOOLEAN, ItemProperties.TOOLS_SHOW_ENDBARS_POS); //$NON-NLS-1$

	/**
	 * show the bisector line for the meter.
	 */
	public static final PropertyKey SHOW_BISECTOR = new PropertyKey("show_bisector", //$NON-NLS-1$
			mResBundle.getString("show_bisector_text"), ItemPropertyType.BOOLEAN, ItemProperties.TOOLS_SHOW_BISECTOR_POS); //$NON-NLS-1$

	/**
	 * no of segments for a regular polygon shape tool.
	 */
	public static final PropertyKey NO_SEGMENTS = new PropertyKey("number_of_segments", //$NON-NLS-1$
			mResBundle.getString("segments_text"), ItemPropertyType.INT, ItemProperties.TOOLS_NO_SEGMENTS_POS);

	/**
	 * spacing legnth along each line segment for marker
	 */
	public static final PropertyKey SPACING_SIZE = new PropertyKey("spacing_size", //$NON-NLS-1$;
			mResBundle.getString("spacing_size_text"), ItemPropertyType.MARKER_SPACING, ItemProperties.TOOLS_SPACING_SIZE_POS);

	/**
	 * included angle
	 */
	public static final PropertyKey INCLUDED_ANGLE = new PropertyKey("included_angle", //$NON-NLS-1$;
			mResBundle.getString("included_angle_text"), ItemPropertyType.BOOLEAN, ItemProperties.TOOLS_INCLUDED_ANGLE_POS);

	/**
	 * display stylised highlights
	 */
	public static final PropertyKey SHOW_HIGHLIGHTS = new PropertyKey("show_highlights", //$NON-NLS-1$
			mResBundle.getString("show_highlights_text"), ItemPropertyType.BOOLEAN, ItemProperties.TOOLS_SHOW_HIGHLIGHTS_POS);

	/**
	 * display an outline bounding the shape
	 */
	public static final PropertyKey SHOW_OUTLINE = new PropertyKey("show_outline", //$NON-NLS-1;
			mResBundle.getString("show_outline_text"), ItemPropertyType.BOOLEAN, ItemProperties.TOOLS_SHOW_OUTLINE_POS);

	/**
	 * display shape with a shadow effect
	 */
	public static final PropertyKey SHOW_SHADOW = new PropertyKey("show_shadow", //$NON-NLS-1$
			mResBundle.getString("show_shadow_text"), ItemPropertyType.BOOLEAN, ItemProperties.TOOLS_SHOW_SHADOW_POS);

	/**
	 * transparent overlay
	 */
	public static final PropertyKey TRANSPARENT = new PropertyKey("transparent", //$NON-NLS-1$
			mResBundle.getString("transparent_text"), ItemPropertyType.BOOLEAN, ItemProperties.TOOLS_TRANSPARENT_POS);

	/**
	 * show edges / lines / vertices
	 */
	public static final PropertyKey EDGES = new PropertyKey("edges", //$NON-NLS-1$
			mResBundle.getString("edges_text"), ItemPropertyType.BOOLEAN, ItemProperties.TOOLS_EDGES_POS);

	/**
	 * shape colour
	 */
	public static final PropertyKey COLOUR = new PropertyKey("colour_key", //$NON-NLS-1$
			mResBundle.getString("colour_text"), ItemPropertyType.COLOR, ItemProperties.TOOLS_COLOUR_POS);

	/**
	 * normal font
	 */
	public static final PropertyKey FONT = new PropertyKey("font_key", //$NON-NLS-1$
			mResBundle.getString("font_text"), ItemPropertyType.FONT, ItemProperties.TOOLS_FONT_POS);

	/**
	 * draw a curved line between two points
	 */
	public static final PropertyKey CURVE = new PropertyKey("curve_key", //$NON-NLS-1$
			mResBundle.getString("curve_text"), ItemPropertyType.BOOLEAN, ItemProperties.TOOLS_CURVE_POS);

	public static final String ID = "toolID";

	/**
	 * flag set once properties have been loaded; while set, changes to default
	 * properties are written to the tool preferences
	 */
	protected transient boolean tOutputProperties = false;

	/**
	 * construction method, constructs a properties object to contain
	 * DisplayListItem properties.
	 *
	 * @param id
	 *            An id for the tool
	 * @param name
	 *            A name for the properties object
	 * @param displayName
	 *            A displayable name for the properties object
	 * @param helpKey
	 *            A help key for the properties object
	 */
	public ToolProperties(int id, String name, String displayName, HelpContext helpKey)
	{
		super(id, name, displayName, helpKey, null);

	}

	/**
	 * constructs a properties object based on the default properties and the
	 * supplied item.
	 *
	 * @param defaultProperties
	 *            default properties
	 * @param item
	 *            item to be associated with this instance of properties
	 */
	public ToolProperties(ItemProperties defaultProperties, DisplayListItem item)
	{
		// Tool defaults are applied after the copied defaults. A new item therefore starts
		// unlocked and shown, whatever the default properties held.
		super(defaultProperties, item);
		setToolDefaults();
	}

	/**
	 * default construction method
	 */
	public ToolProperties()
	{
		setToolDefaults();
	}

	@Override
	public void createEntries()
	{
		// Base entries are created first, then each tool key is added once. Key numbers are
		// distinct: FONT is 3013 and COLOUR is 3014, so declaration order does not follow them.
		super.createEntries();
		addEntry(LABEL, true);
		addEntry(SHOW_LABEL, true);
		addEntry(SHOW_METERS, true);
		addEntry(SHOW_ENDBARS, true);
		addEntry(SHOW_BISECTOR, true);
		addEntry(NO_SEGMENTS, true);
		addEntry(SPACING_SIZE, true);
		addEntry(INCLUDED_ANGLE, true);
		addEntry(SHOW_OUTLINE, true);
		addEntry(SHOW_HIGHLIGHTS, true);
		addEntry(SHOW_SHADOW, true);
		addEntry(TRANSPARENT, true);
		addEntry(EDGES, true);
		addEntry(COLOUR, true);
		addEntry(FONT, true);
		addEntry(CURVE, true);
	}

	/**
	 * Load a set of properties into this object and enable writing of later
	 * changes to default properties to the tool preferences.
	 *
	 * @param properties
	 *            a set of properties to restore.
	 */
	@Override
	public void loadProperties(Properties properties)
	{
		super.loadProperties(properties);
		// The flag is set only after the load. Otherwise every loaded value would be written
		// straight back to the preferences.
		tOutputProperties = true;
	}

	@Override
	public boolean setEntry(PropertyKey id, Object setToValue)
	{
		// A null value is refused without touching the entry, and false is returned.
		if((setToValue != null) && super.setEntry(id, setToValue))
		{
			// Only the default properties are saved, and only once loaded. Values set before
			// loading, such as constructor defaults, never reach the preferences.
			if(isDefaultProperties() && tOutputProperties)
			{
				OVPreferences.setToolProperties(this);
			}
			return true;
		}
		return false;
	}

	/**
	 * save these properties to an object archive stream
	 *
	 * @param save
	 *            the object output stream
	 * @throws IOException
	 *             signals the methods call has failed due to an io failure
	 * @throws ClassNotFoundException
	 *             signals the methods call has failed due to a class not found
	 *             exception
	 */
	public void saveObjectArchive(ObjectArchiveStream save)
			throws IOException, ClassNotFoundException
	{
		save.writeComplexObject(this, PROPERTIES_TOOL_ARC);
	}

	@Override
	public void restoreProperties()
	{
		// The tool is looked up by this object's name. If the tool or its settings are missing,
		// only the base restore runs.
		ToolBarComponent tool = ToolBarSystem.getComponent(getName());
		if(tool != null)
		{
			ToolBarComponentSettings settings = tool.getSettings();
			if(settings != null)
			{
				// The id, display name and help context are taken from the live tool settings
				// before the base restore.
				restoreProperties(
						settings.getUniqueID(), settings.getDisplayName(), settings.getHelpContext());
			}
		}
		super.restoreProperties();
	}

	/**
	 * Sets default values for the tool and then makes the show flag invisible
	 * and not editable
	 */
	private void setToolDefaults()
	{
		// Field initialisers have run by this point, so tOutputProperties is false. These defaults
		// are never written to the tool preferences.
		setEntry(ENTRY_KEY_LOCK, "false"); //$NON-NLS-1$
		setEntry(ENTRY_KEY_SHOW, "true"); //$NON-NLS-1$
		setEditable(ENTRY_KEY_SHOW, false);
		setVisible(ENTRY_KEY_SHOW, false);
	}
}
