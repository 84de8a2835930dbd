/*
 * Region controller whose outline the user edits. It keeps a text label figure in step with the
 * tool properties: property updates recolour the label, add it to or remove it from the figure
 * list, and set its text. Adding a drawing layer also places the region on the working layers
 * above that layer. Archiving writes whether the region is incrementally creatable, and restoring
 * rebuilds the incremental creation manager when that flag was set.
 */
package com.dranora.region.controller;

import com.dranora.archive.ObjectArchiveStream;
import com.dranora.archive.ObjectRestoreStream;
import com.dranora.display.api.DrawingLayerID;
import com.dranora.display.api.DrawingModel;
import com.dranora.display.model.colour.ColourProvider;
import com.dranora.env.typelists.Colour;
import com.dranora.gui.propertiesdialog.types.BooleanPropertyType;
import com.dranora.gui.propertiesdialog.types.ColourPropertyType;
import com.dranora.gui.propertiesdialog.types.StringPropertyType;
import com.dranora.ortho.figure.LabelFigure;
import com.dranora.ortho.figure.TextDisplay;
import com.dranora.ortho.geometry.DPoint;
import com.dranora.ortho.help.context.HelpContext;
import com.dranora.ortho.overlay.incremental.BasicIncrementalCreationManager;
import com.dranora.ortho.overlay.incremental.IncrementalCreationManager;
import com.dranora.ortho.toolbar.buttons.displaylistitem.ImageRegionSettings;
import com.dranora.ortho.toolbar.buttons.displaylistitem.ToolProperties;

import java.io.IOException;
import java.io.OptionalDataException;
import java.util.Iterator;
import java.util.Observable;
import java.util.Set;

/**
 * ImageRegionController for regions which can be manually edited,
 * i.e. moved/rotated/scaled/changed shape etc.
 * 
 * 
 */
public class EditableImageRegion extends BasicImageRegionController {

    /**
     * Node count passed to every incremental creation manager built here, in both the fresh and
     * the restored form.
     */
    private static final int MIN_NODE_COUNT = 3;
    /**
     * Transient, so default Java serialization skips it; the field initializer builds a fresh
     * label each time an instance is constructed.
     */
    protected   transient LabelFigure mLabel          = new LabelFigure( 0, new TextDisplay());

    public EditableImageRegion( DrawingModel dModel, DPoint start, DPoint end, String toolTip)
    {
        super( dModel, start);
    }

    public EditableImageRegion( DrawingModel dModel, EditableImageRegion item, double fimScale) {
      super( dModel, item, fimScale);
    }
    
    public EditableImageRegion( ) {
    }

    @Override
    public HelpContext getHelpContext() {
        return ImageRegionSettings.HELP_KEY;
    }
    
	/**
	 * A manager is created only when the region is not already incrementally creatable, so a
	 * repeat call leaves the existing setup in place.
	 */
	public void enlistIncrementalCreationManager() {
            if( !this.isIncrementallyCreatable()) {
                createIncrementalCreationManager( false);
            }
    }

    /**
     * The restored flag only picks the constructor: a restored region gets the form with two extra
     * trailing arguments of 1, a fresh one gets the three-argument form. Both end on any handle
     * and use MIN_NODE_COUNT.
     */
    private void createIncrementalCreationManager( boolean restored) {
        IncrementalCreationManager icm =
            ( restored) ?
            new BasicIncrementalCreationManager(
                        this,
                        BasicIncrementalCreationManager.TerminationCondition.ANY_HANDLE,
                        MIN_NODE_COUNT, 
                        1,1) :
            new BasicIncrementalCreationManager(
                        this,
                        BasicIncrementalCreationManager.TerminationCondition.ANY_HANDLE,
                        MIN_NODE_COUNT);
        setIncrementalCreationManager(icm);
      }

    /** Overrides the superclass method so required layers can be
     * added to the region controller.
     */
    public void addDrawingLayer(DrawingLayerID dl){
    	super.addDrawingLayer(dl);
    	// Region layers come from the working layers that getLayersAbove returns for dl; dl itself
    	// is handed only to the superclass.
    	Set<DrawingLayerID> drawingLayers = DrawingLayerID.getLayersAbove( DrawingLayerID.WORKING_LAYERS, dl);
    	Iterator<DrawingLayerID> itr = drawingLayers.iterator();
    	while( itr.hasNext()) {
    	    addRegionDrawingLayer( itr.next());
    	}
    }
    
    /**
     * The same ancestor is passed to the label so its colour resolves through the same chain as
     * the region's.
     */
    public void setColourAncestor( ColourProvider ancestor) {
        super.setColourAncestor( ancestor);
        mLabel.setColourAncestor( ancestor);
    }

    public void updateFromProperties( Observable o, Object arg) {
        super.updateFromProperties(o, arg);

        // Only ToolProperties carry the label settings, and each one is applied only when its
        // value is set, so unset entries leave the label as it is.
        if( getProperties() instanceof ToolProperties) {
	       final ToolProperties toolProperty = (ToolProperties)getProperties();

           if( toolProperty.isValueSet( ToolProperties.COLOUR)) {
               Colour regionColour = ColourPropertyType.getValue( toolProperty, ToolProperties.COLOUR);
               // The DEFAULT colour clears the label's own colour with null instead of passing a
               // concrete Color.
               if ( regionColour == Colour.DEFAULT) {
                 mLabel.setColor( null);
               } else {
                 mLabel.setColor( regionColour.getColor());
               }
	         }
           
           if( toolProperty.isValueSet( ToolProperties.SHOW_LABEL)) {
        	   final boolean labelShowing = BooleanPropertyType.getValue( toolProperty, ToolProperties.SHOW_LABEL);
				// The contains checks make this idempotent: showing twice never adds the label a
				// second time, and hiding an absent label does nothing.
				if ( labelShowing && !mFigureList.contains( mLabel)) {
					//If it isn't already on the list then we need to add it.
					mFigureList.addFigure( mLabel);
					mLabel.setMeasuresVisible( true);						 	  
				} else if (!labelShowing && mFigureList.contains( mLabel)) {
					//if it is on the list and the label is not to be shown then we need to remove it.
					mFigureList.removeFigure( mLabel);
					mLabel.setMeasuresVisible( false);
				}
           }

           if( toolProperty.isValueSet( ToolProperties.LABEL)) {
	          mLabel.setText( StringPropertyType.getValue( toolProperty, ToolProperties.LABEL));
	       }
        }
    }

  // ObjectArchiveable implementation
  protected int getArchiveKey() { return REGION_V2_EDITABLE_REGION_ARC; }

  /**
   * Override of BasicImageRegionController method.
   */
   public void saveObjectArchiveData(ObjectArchiveStream save) 
    throws IOException, ClassNotFoundException {
    super.saveObjectArchiveData(save); 
    // Written after the superclass data so that restoring can rebuild the creation manager.
    save.writeBoolean( this.isIncrementallyCreatable(), REGION_V2_INCREMENTALLY_CREATED);

  }

  /**
   * Override of BasicImageRegionController method.
   */
  public void restoreObjectArchiveData(ObjectRestoreStream restore) 
    throws OptionalDataException, ClassNotFoundException, IOException {

    // For the one class ID handled here the record is a single boolean, and when it is true a
    // manager is built in its restored form; every other ID goes to the superclass.
    final int classID = restore.getClassID();
    
    switch( classID) {
    case 20514:       
      if( restore.readBoolean()) {
        createIncrementalCreationManager( true);
      }
      break;

    default:
      super.restoreObjectArchiveData( restore);
    }
  }

}
