/*
 * String IDs for toolbars and their tools. ToolBarSystem implements this interface so it can use
 * the IDs unqualified. IDs are compared with equals against toolbar and component unique IDs, so
 * changing a value changes which toolbar or component a lookup finds. NOT_SELECTED is what
 * ToolBarSystem.getSelectedComponentID returns when no toolbar has a selected component.
 */
package com.dranora.ortho.toolbar;

public interface ToolBarConstants 
{
	/** This is used to represent that no component is selected */
	public static final String NOT_SELECTED = "not_selected";
	/**
	 * Keys for ToolBarList's map; ToolBarSystem's static initializer registers only TOOLBAR_MAIN,
	 * and any other toolbar must be added through addToolBar before lookups by its ID succeed.
	 */
	public static final String TOOLBAR_MAIN = "mainToolbar";
	public static final String TOOLBAR_POSTOP = "postopTools";
	public static final String TOOLBAR_REDUCTION = "reductionTools";
	public static final String TOOLBAR_SCALING_IMAGE = "scalingTools";
	public static final String TOOLBAR_SCALING_METER = "scalingMeters";
	public static final String TOOLBAR_ZOOM = "zoomTools";	
	public static final String TOOLBAR_SPINE = "spineTools";	
	
	/** Unique ID for the different parallel including toolbar tools */
	//toolbar main items
	public static final String TOOL_ANTICLOCKWISE_90 = "tool_anticlockwise_90";
	public static final String TOOL_CLOCKWISE_90 = "tool_clockwise_90";
	public static final String TOOL_FLIP_HORIZONTAL = "tool_flip_horizontal";
	public static final String TOOL_FLIP_VERTICAL = "tool_flip_vertical";
	public static final String TOOL_NEGATIVE_POSITIVE = "tool_negpos";
	/**
	 * resetToolBar selects this ID with a null toolbar ID, which searches all toolbars, so it is
	 * the selection made when ToolBarSystem loads and after a created component is unregistered.
	 */
	public static final String TOOL_POINTER = "tool_pointer";
	public static final String TOOL_WINDOW_AND_LEVELING = "tool_window_leveling";
	
	//toolbar main menu items
	public static final String TOOL_ANGLE = "tool_angle";
	/**
	 * Component IDs that getSettings().getUniqueID() is compared against, for example in
	 * ToolBarComponentSettings.unregisterPerformed, to decide whether the tool being unregistered
	 * is the selected one.
	 */
	public static final String TOOL_ANNOTATION = "tool_annotation";
	public static final String TOOL_ANNOTATION_ARROW = "tool_annotation_pointer";
	public static final String TOOL_CIRCLE_DIAMETER = "tool_circle_diameter_meter";
	public static final String TOOL_CIRCLE_METER = "tool_circle_meter";
	public static final String TOOL_CIRCLE = "tool_circle";
	public static final String TOOL_COBB_ANGLE = "tool_cobb_angle";
	public static final String TOOL_DISC_ROTATION = "tool_disc_rotation";
	public static final String TOOL_DOT = "tool_dot";
	public static final String TOOL_IMAGE_REGION = "tool_image_region";
	public static final String TOOL_LINE_METER = "tool_line_meter";
	public static final String TOOL_LINE = "tool_line";
	public static final String TOOL_MULTI_ANGLE = "tool_multi_angle";
	public static final String TOOL_MULTI_COBB_ANGLE = "tool_multi_cobb_angle";
	public static final String TOOL_SPINE_HOOK = "tool_spine_hook";
	public static final String TOOL_QUICK_SCALE = "tool_quickScale";
}
