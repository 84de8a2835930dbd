package com.dranora.display.api;

import com.dranora.ortho.env.lang.OVResourceBundle;
import com.dranora.ortho.series.WorkflowStage;

import java.util.Collection;
import java.util.Collections;
import java.util.EnumSet;
import java.util.Set;

/**
 * Identifies layers of the drawing model including the calibrated layers.
 */
public enum DrawingLayerID
{
	/**
	 * A placeholder for cases when there is no layer of the drawing model needed. The ID should not be used otherwise.
	 */
	NO_LAYER_ID("NoLayer", 0, 0, PanelID.NO_PANEL),

	/**
	 * The bottom layer of drawing model contains the x-ray image itself.
	 */
	IMAGE_ID("ImageLayer", 6, 10, PanelID.IMAGE_PANEL),

	/**
	 * The layer of drawing model that is used for the scaling of the x-ray image.
	 */
	SCALING_ID("Scaling", 3, 30, PanelID.SCALE_PANEL, WorkflowStage.SCALING),

	/**
	 * The layer of drawing model that is used in the planning stage.
	 */
	MEASURING_ID("Planning", 2, 40, PanelID.WORKSPACE_PANEL, WorkflowStage.PLANNING),

	/**
	 * The layer of drawing model that is used in the reduction stage.
	 */
	REDUCTION_ID("Reduction", 5, 50, PanelID.WORKSPACE_PANEL, WorkflowStage.REDUCTION),

	/**
	 * The layer of drawing model that is used for the templating of implants.
	 */
	TEMPLATING_ID("Templating", 1, 60, PanelID.WORKSPACE_PANEL, WorkflowStage.TEMPLATING),

	/**
	 * The layer of drawing model that is used in the post-operative stage.
	 */
	POST_OP_ID("Post_Operative", 4, 70, PanelID.WORKSPACE_PANEL, WorkflowStage.POSTOP),

	/**
	 * The workspace layer of drawing model.
	 */
	WORKSPACE_ID("workspace", 8, 80, PanelID.WORKSPACE_PANEL),

	/**
	 * Layer for messaging board.
	 */
	MESSAGING_ID("MessagingLayer", 7, 100, PanelID.MESSAGE_PANEL);

	/**
	 * Text for toString is looked up in this bundle by each layer's key. The key itself is
	 * returned unchanged by getKey.
	 */
	private static final OVResourceBundle mResBundle = OVResourceBundle.getBundle("com.dranora.display.ResBundle");
	private final WorkflowStage mWorkflowStage;
	private final PanelID mPanelID;
	/**
	 * Resource key of the default tool tip.
	 */
	public static final String DEFAULT_TIP = "default_tool_tip";

	/**
	 * These are exactly the five layers built with a WorkflowStage. The set is unmodifiable, so
	 * adding or removing through it throws UnsupportedOperationException.
	 */
	public static final Set<DrawingLayerID> WORKING_LAYERS;

	static
	{
		// EnumSet iterates in declaration order, not in drawing position order.
		Set<DrawingLayerID> workingLayers = EnumSet.noneOf(DrawingLayerID.class);
		workingLayers.add(SCALING_ID);
		workingLayers.add(MEASURING_ID);
		workingLayers.add(REDUCTION_ID);
		workingLayers.add(TEMPLATING_ID);
		workingLayers.add(POST_OP_ID);
		WORKING_LAYERS = Collections.unmodifiableSet(workingLayers);
	}

	/* A search key in the ResBundle resource bundle. */
	private final String mKey;

	/**
	 * Unique archive ID used to identify DrawingLayerID when archived.
	 * 
	 * There is a list of current values:
	 * <ul>
	 * <li>NO_LAYER_ID=0
	 * <li>TEMPLATING_ID=1
	 * <li>MEASURING_ID=2
	 * <li>SCALING_ID=3
	 * <li>POST_OP_ID=4
	 * <li>REDUCTION_ID=5
	 * <li>IMAGE_ID=6
	 * <li>MESSAGING_ID=7
	 * <li>WORKSPACE_ID=8
	 * </ul>
	 */
	private final int mArchiveID;

	/**
	 * Position of the layer in the drawing order, the less is the value the deeper on the items of the layer are put.
	 */
	private final int mPosition;

	/**
	 * Enumeration of panels or areas of the main application window which are associated with the particular values of DrawingLayerID.
	 */
	public enum PanelID
	{

		NO_PANEL("NO_PANEL"), IMAGE_PANEL("IMAGE_PANEL"), SCALE_PANEL("SCALE_PANEL"), MESSAGE_PANEL("MESSAGE_PANEL"), WORKSPACE_PANEL("WORKSPACE_PANEL");

		private String mName;

		private PanelID(String name)
		{
			mName = name;
		}

		public String toString()
		{
			return mName;
		}

	}


	/**
	 * Layers built here get WorkflowStage.NONE.
	 */
	private DrawingLayerID(String key, int archiveID, int position, PanelID panel)
	{
		mKey = key;
		mArchiveID = archiveID;
		mPosition = position;
		mPanelID = panel;
		mWorkflowStage = WorkflowStage.NONE;
	}

	private DrawingLayerID(String key, int archiveID, int position, PanelID panel, WorkflowStage workflowStage)
	{
		mKey = key;
		mArchiveID = archiveID;
		mPosition = position;
		mPanelID = panel;
		mWorkflowStage = workflowStage;
	}

	public String getKey()
	{
		return mKey;
	}

	/**
	 * Returns localised display text, so it can differ by locale. Use getKey, name() or
	 * getArchiveID for anything that is stored or compared.
	 */
	@Override
	public String toString()
	{
		return mResBundle.getString(mKey);
	}

	/**
	 * Archived layers are read back through getLayerIDFromArchiveID. Each value must stay unique
	 * and must never be reassigned, or archived data loads onto the wrong layer.
	 */
	public int getArchiveID()
	{
		return mArchiveID;
	}

	/**
	 * Higher values are drawn above lower ones. IMAGE_ID at 10 is the deepest real layer and
	 * MESSAGING_ID at 100 is the top one.
	 */
	public int getPosition()
	{
		return mPosition;
	}

	public PanelID getPanelID()
	{
		return mPanelID;
	}

	/**
	 * @param layers
	 *            the list of DrawingLayerID(s) to be searched.
	 * @param layer
	 *            that determines the lowest layer in the result.
	 * @return the set of all layers from the parameter which lie at or above the one given as the last parameter.
	 */
	public static Set<DrawingLayerID> getLayersAbove(Collection<DrawingLayerID> layers, DrawingLayerID layer)
	{
		// The comparison is inclusive, and the given layer need not be in the collection. For
		// example, with {IMAGE_ID 10, MEASURING_ID 40, POST_OP_ID 70} and REDUCTION_ID (50), the
		// result is {POST_OP_ID}. An empty collection gives an empty set.
		Set<DrawingLayerID> foundLayers = EnumSet.noneOf(DrawingLayerID.class);
		for (DrawingLayerID nextLayer : layers)
		{
			if (nextLayer.getPosition() >= layer.getPosition())
			{
				foundLayers.add(nextLayer);
			}
		}
		return foundLayers;
	}

	/**
	 * @param workflowStage
	 *            the particular WorkflowStage.
	 * @return the DrawingLayerID that corresponds to the parameter or NO_LAYER_ID.
	 */
	public static DrawingLayerID getLayerIDFromStage(WorkflowStage workflowStage)
	{
		// The first match in declaration order wins. Passing WorkflowStage.NONE therefore returns
		// NO_LAYER_ID, not IMAGE_ID or WORKSPACE_ID, because NO_LAYER_ID is declared first.
		DrawingLayerID layerID = DrawingLayerID.NO_LAYER_ID;
		for (DrawingLayerID current : DrawingLayerID.values())
		{
			if (workflowStage == current.getWorkflowStage())
			{
				layerID = current;
				break;
			}
		}
		return layerID;
	}

	/**
	 * @param archiveID
	 *            the archiveID of the DrawingLayerID of interest.
	 * @return the DrawingLayerID that corresponds to the archiveID or NO_LAYER_ID.
	 */
	public static DrawingLayerID getLayerIDFromArchiveID(int archiveID)
	{
		// An unknown ID also returns NO_LAYER_ID, so the result cannot tell an unknown ID apart
		// from archive ID 0.
		DrawingLayerID layerID = DrawingLayerID.NO_LAYER_ID;
		for (DrawingLayerID current : DrawingLayerID.values())
		{
			if (archiveID == current.getArchiveID())
			{
				layerID = current;
				break;
			}
		}
		return layerID;
	}

	/**
	 * Every layer returns the same resource key, not the tip text itself.
	 */
	public String getDefaultTip()
	{
		return DEFAULT_TIP;
	}

	/**
	 * @return the WorkflowStage corresponding to this DrawingLayerID.
	 */
	private WorkflowStage getWorkflowStage()
	{
		return mWorkflowStage;
	}
}
