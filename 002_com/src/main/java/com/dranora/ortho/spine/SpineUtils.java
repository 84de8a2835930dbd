/*
 * Static spine helpers that read a species' vertebra IDs from the spine database, turn orientation
 * pairs and x-ray views into the int constants of VertebraPoint and SpineModel, pick the point IDs
 * for a view orientation and edge, map a vertebra ID to its NashMoe measurement key, and find or
 * create the spine component of a view's body model. getVertebraIDSelection and getCountBetween
 * both build on the sorted ID set from getAllVertebraIDsForSpecies, and the one-argument
 * getPointIDsByOrientation delegates to the two-argument form. The class holds no state, and the
 * private constructor keeps it from being instantiated.
 */
package com.dranora.ortho.spine;

import com.dranora.env.typelists.BodyAxis;
import com.dranora.env.typelists.Orientation;
import com.dranora.env.typelists.Species;
import com.dranora.env.typelists.UnsupportedSpeciesException;
import com.dranora.env.typelists.VertebraID;
import com.dranora.env.typelists.XrayView;
import com.dranora.ortho.bodymodel.BodyComponent;
import com.dranora.ortho.bodymodel.BodyModel;
import com.dranora.ortho.bodymodel.BodyUtils;
import com.dranora.ortho.env.DranoRaDebugControl;
import com.dranora.ortho.series.MeasurementKey;
import com.dranora.ortho.series.StaticMeasurementKey;
import com.dranora.ortho.series.TemplatingView;
import com.dranora.ortho.spine.database.ImmutableSpineDB;
import com.dranora.ortho.spine.database.SpineDBFactory;
import com.dranora.ortho.spine.view.VertebraPoint;
import com.dranora.ortho.spine.view.VertebraView;
import com.dranora.util.DebugUtils;

import java.util.Collections;
import java.util.Iterator;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;

public final class SpineUtils {
	
    private SpineUtils() {
        
    }

    /**
    This method returns all VertebraIDs associated with a Species type.
     */
    public static Set<VertebraID> getAllVertebraIDs(Species species) {
        // Wraps a fresh sorted copy, so callers get IDs in VertebraID's natural order, and any
        // attempt to change the set throws UnsupportedOperationException.
        try {
            return Collections.unmodifiableSet(getAllVertebraIDsForSpecies(species));
        }
        catch (UnsupportedSpeciesException use) {
            // An unsupported species yields a one-element set holding NOT_SET instead of an
            // exception or an empty set, so callers always get at least one entry.
            return Collections.singleton(VertebraID.NOT_SET);
        }
    }
    
    /**
     * Copying the database IDs into a TreeSet orders them by VertebraID.compareTo, and subSet in
     * getVertebraIDSelection depends on that ordering. Unlike getAllVertebraIDs, this lets
     * UnsupportedSpeciesException propagate.
     */
    private static SortedSet<VertebraID> getAllVertebraIDsForSpecies(Species species) throws UnsupportedSpeciesException {
        ImmutableSpineDB spineDB = SpineDBFactory.getSpineDB(species);
        return new TreeSet<VertebraID>(spineDB.getAllVertebraIDs());
    }
    
    
    /**
     * Returns the inclusive run of IDs from start to end in sorted order, whichever argument is
     * lower. Example: for IDs A < B < C in the species set, (C, A) is swapped to (A, C), subSet
     * gives {A, B}, and adding C yields {A, B, C}. Equal arguments give a one-element set. A null
     * startID fails with NullPointerException at compareTo.
     */
    public static SortedSet<VertebraID> getVertebraIDSelection(Species species, VertebraID startID, VertebraID endID) 
            throws IllegalArgumentException, UnsupportedSpeciesException 
    {
        
        SortedSet<VertebraID> allIDs = getAllVertebraIDsForSpecies(species);
        
        // Swapping first keeps TreeSet.subSet from throwing IllegalArgumentException when the
        // bounds are reversed.
        if(startID.compareTo(endID) > 0) {
            VertebraID temp = startID;
            startID = endID;
            endID = temp;
        }
        
        // subSet excludes its upper bound, so endID is added back afterwards; it is added even
        // when the species set does not contain it.
        SortedSet<VertebraID> subSet = new TreeSet<VertebraID>(allIDs.subSet(startID, endID));
        subSet.add(endID);
        return Collections.unmodifiableSortedSet(subSet);
    } 

    /**
     * converts two orientations into a vertebra point id
     * @param o1 1st orientation value
     * @param o2 2nd orientation value
     * @exception IllegalStateException if the two constants specified do not coorespond to a point on the vertebra.
     * @return the vertebra point id
     */
    public static int getVertebraPointKey(Orientation o1, Orientation o2) throws IllegalStateException {
      
        // Each axis slot starts NOT_SET. After both arguments are sorted into slots, the slot
        // still NOT_SET marks the axis that was not given.
        Orientation transverseOrientation = Orientation.NOT_SET;
        Orientation coronalOrientation = Orientation.NOT_SET;
        Orientation saggitalOrientation = Orientation.NOT_SET;
        
        BodyAxis axis;
        
        // o1 and o2 are placed by their axis, so argument order does not matter. An orientation on
        // none of the three axes fills no slot. When both share an axis, o2 overwrites o1, which
        // leaves two slots NOT_SET and ends in the exception below.
        axis = BodyAxis.getBodyAxis(o1);
        if(axis == BodyAxis.TRANSVERSE) {
            transverseOrientation = o1;
        } else if(axis == BodyAxis.VERTICAL) {
            coronalOrientation = o1;
        } else if(axis== BodyAxis.SAGITTAL) {
            saggitalOrientation = o1;
        }
        
        axis = BodyAxis.getBodyAxis(o2);
        if(axis == BodyAxis.TRANSVERSE) {
            transverseOrientation = o2;
        } else if(axis == BodyAxis.VERTICAL) {
            coronalOrientation = o2;
        } else if(axis== BodyAxis.SAGITTAL) {
            saggitalOrientation = o2;
        }
       
        
        // The sagittal slot chooses the branch. Inside the ANTERIOR and POSTERIOR branches, a set
        // transverse value decides the point, and the vertical value is only read when transverse
        // is NOT_SET. Example: if getBodyAxis classes LEFT as TRANSVERSE and CRANIAL as VERTICAL,
        // (CRANIAL, LEFT) leaves sagittal NOT_SET and returns CRANIAL_LEFT.
        if(saggitalOrientation == Orientation.ANTERIOR) {
            if(transverseOrientation == Orientation.LEFT) return VertebraPoint.ANTERIOR_LEFT;
            else if (transverseOrientation == Orientation.RIGHT) return VertebraPoint.ANTERIOR_RIGHT;
            else if(transverseOrientation == Orientation.NOT_SET) {
                if(coronalOrientation == Orientation.CAUDAL) return VertebraPoint.CAUDAL_ANTERIOR;
                else if(coronalOrientation == Orientation.CRANIAL) {
                    return VertebraPoint.CRANIAL_ANTERIOR;
                }
            }
        } else if(saggitalOrientation == Orientation.POSTERIOR) {
            if(transverseOrientation == Orientation.LEFT) return VertebraPoint.POSTERIOR_LEFT;
            else if (transverseOrientation == Orientation.RIGHT) return VertebraPoint.POSTERIOR_RIGHT;
            else if(transverseOrientation == Orientation.NOT_SET) {
                if(coronalOrientation == Orientation.CAUDAL) return VertebraPoint.CAUDAL_POSTERIOR;
                else if(coronalOrientation == Orientation.CRANIAL) return VertebraPoint.CRANIAL_POSTERIOR;
            }
               
        } else if(saggitalOrientation == Orientation.NOT_SET) {
            if(transverseOrientation == Orientation.LEFT) {
                if(coronalOrientation == Orientation.CAUDAL) {
                    return VertebraPoint.CAUDAL_LEFT;
                } else if(coronalOrientation == Orientation.CRANIAL) { 
                    return VertebraPoint.CRANIAL_LEFT;
                }
            } else if(transverseOrientation == Orientation.RIGHT) {
                if(coronalOrientation == Orientation.CAUDAL) return VertebraPoint.CAUDAL_RIGHT;
                else if(coronalOrientation == Orientation.CRANIAL) return VertebraPoint.CRANIAL_RIGHT;
            }
        }
        
        // Reached by every combination not matched above, including a sagittal value whose other
        // two slots are NOT_SET.
        throw new IllegalStateException("Unable to find the key relating to the combination of " + o1 + " and " + o2);
    }


    /**
     * Searches the view's body model for components whose ID is SPINE_TYPE. It returns the last
     * one whose containsView accepts the view, or else the first spine component found. If there
     * is none, it creates a new BasicSpine for the series species and adds it to the body model,
     * so later calls find it. Returns null when no spine component exists and the species is
     * unsupported.
     */
    public static SpineModel getSpineModel(TemplatingView view) {
        
        BodyModel bodyModel = BodyUtils.getBodyModel(view);
        
        SpineModel defaultModel = null;
        SpineModel viewSpineModel = null;
        
        Iterator<BodyComponent> i = bodyModel.getComponents().iterator();
        while(i.hasNext()) {
            BodyComponent bodyComponent = i.next();
            
            if(bodyComponent.getID() == BodyComponent.SPINE_TYPE) {
                // Every component with the spine ID is cast to SpineModel, so any other type with that
                // ID throws ClassCastException here.
                SpineModel nextSpineModel = (SpineModel) bodyComponent;
                
                // The first spine component is kept as the fallback for a view that no spine model
                // claims.
                if(defaultModel == null) defaultModel = nextSpineModel;
                
                // The loop does not stop here, so when several spine models contain the view, the
                // last one in iteration order wins.
                if(nextSpineModel.containsView(view)) {
                    viewSpineModel = nextSpineModel;
                }
            }
        }
        
        if(viewSpineModel == null) {
            if(defaultModel != null) viewSpineModel = defaultModel;
            
            if(viewSpineModel == null) {
                try {
                    Species species = view.getSeries().getSpeciesType();
                    viewSpineModel = new BasicSpine(species);
                    bodyModel.addComponent(viewSpineModel);
                } catch(UnsupportedSpeciesException use) {
                    // The failure is only logged and printed; viewSpineModel stays null and is
                    // returned, so callers must handle null.
                    DebugUtils.println(DranoRaDebugControl.SPINE_MODEL, use.getMessage());
                    use.printStackTrace();
                }
            }
        }
        
        return viewSpineModel;
    }

    /**
     * Returns true for exactly the twelve VertebraPoint constants that getVertebraPointKey can
     * return, and false for any other int.
     */
    public static boolean isValidVertebraPointID(int id) {
        boolean validID = false;
 
        switch(id) {
            case VertebraPoint.CRANIAL_RIGHT : validID = true;
            break;
            case VertebraPoint.CRANIAL_ANTERIOR : validID = true;
            break;
            case VertebraPoint.CRANIAL_LEFT : validID = true;
            break;
            case VertebraPoint.CRANIAL_POSTERIOR : validID = true;
            break;
            case VertebraPoint.ANTERIOR_RIGHT : validID = true;
            break;
            case VertebraPoint.ANTERIOR_LEFT : validID = true;
            break;
            case VertebraPoint.POSTERIOR_LEFT : validID = true;
            break;
            case VertebraPoint.POSTERIOR_RIGHT : validID = true;
            break;
            case VertebraPoint.CAUDAL_RIGHT : validID = true;
            break;
            case VertebraPoint.CAUDAL_ANTERIOR : validID = true;
            break;
            case VertebraPoint.CAUDAL_LEFT : validID = true;
            break;
            case VertebraPoint.CAUDAL_POSTERIOR : validID = true;
            break;  
        }

        return validID;
    }
    
    /**
     * Maps an x-ray view to a SpineModel orientation constant. ML and RL both give RIGHT_LATERAL,
     * and LM and LL both give LEFT_LATERAL. Any view outside the eight listed throws
     * IllegalArgumentException; a null view reaches that branch and fails with
     * NullPointerException at getKey.
     */
    public static int convertOrientation(XrayView xrayView) throws IllegalArgumentException {
        // The 0 start value is never returned, since every branch either assigns a constant or
        // throws.
        int orientation = 0;
        
        if(xrayView == XrayView.AP) orientation = SpineModel.ANTERIOR_POSTERIOR;
        else if(xrayView == XrayView.PA) orientation = SpineModel.POSTERIOR_ANTERIOR;
        else if(xrayView == XrayView.ML || xrayView == XrayView.RL) orientation = SpineModel.RIGHT_LATERAL;
        else if(xrayView == XrayView.LM || xrayView == XrayView.LL) orientation = SpineModel.LEFT_LATERAL;
        else if(xrayView == XrayView.CRCA) orientation = SpineModel.CRANIAL_CAUDAL;
        else if(xrayView == XrayView.CACR) orientation = SpineModel.CAUDAL_CRANIAL;
        else throw new IllegalArgumentException("The XrayView '" + xrayView.getKey() + "' is not a valid Spinal Orientation");
        
        return orientation;
    }
    
    /**
     * True for the six orientation constants that convertOrientation produces, which are also the
     * six that getPointIDsByOrientation accepts.
     */
    public static boolean isValidSpineOrientation(int orientation) {
        boolean valid = false;
        
        switch(orientation) {
            case SpineModel.ANTERIOR_POSTERIOR : valid = true;
            break;
            case SpineModel.POSTERIOR_ANTERIOR : valid = true;
            break;
            case SpineModel.LEFT_LATERAL : valid = true;
            break;
            case SpineModel.RIGHT_LATERAL : valid = true;
            break;
            case SpineModel.CRANIAL_CAUDAL : valid = true;
            break;
            case SpineModel.CAUDAL_CRANIAL : valid = true;
            break;
        }
        
        return valid;
    }
    
    /**
    * Filters the set of all point ids associated with a vertebra point based upon the selected orientation value of the spine model.
     * @param orientation Value from SpineModel representing orientation
     * @param edge Value from VertebraView representing the edge
     * @return an array of vertebra point ids associated with the given edge
    */
    public static int[] getPointIDsByOrientation(int orientation, int edge) throws UnsupportedKeyException {
        int[] pointIDs;
        
        switch(edge) {
            // SUPERIOR_EDGE or INFERIOR_EDGE gives two IDs at indices 0 and 1. BOTH_EDGES gives four:
            // the superior pair, then the inferior pair. For ANTERIOR_POSTERIOR, BOTH_EDGES gives
            // {CRANIAL_RIGHT, CRANIAL_LEFT, CAUDAL_RIGHT, CAUDAL_LEFT} and INFERIOR_EDGE gives
            // {CAUDAL_RIGHT, CAUDAL_LEFT}.
            case VertebraView.SUPERIOR_EDGE:
            case VertebraView.INFERIOR_EDGE:
            case VertebraView.BOTH_EDGES: {
                
                // Exactly one of the three flags is true here, since the outer switch admits only
                // these three edge values.
                boolean superior = edge == VertebraView.SUPERIOR_EDGE;
                boolean inferior = edge == VertebraView.INFERIOR_EDGE;
                boolean both = edge == VertebraView.BOTH_EDGES;
                
                int size = both ? 4 : 2;
                pointIDs = new int[size];
                
                
                int topLeft;
                int topRight;
                int bottomLeft;
                int bottomRight;
                
                // Orientations pair up: AP/PA, left/right lateral and cranial-caudal/caudal-cranial
                // each share the same four points.
                switch(orientation) {
                    case SpineModel.ANTERIOR_POSTERIOR :
                    case SpineModel.POSTERIOR_ANTERIOR : {
                        topLeft = VertebraPoint.CRANIAL_RIGHT;
                        topRight = VertebraPoint.CRANIAL_LEFT;
                        bottomLeft = VertebraPoint.CAUDAL_RIGHT;
                        bottomRight = VertebraPoint.CAUDAL_LEFT;
                    }
                    break;
                    case SpineModel.LEFT_LATERAL :
                    case SpineModel.RIGHT_LATERAL : {
                        topLeft = VertebraPoint.CRANIAL_ANTERIOR;
                        topRight = VertebraPoint.CRANIAL_POSTERIOR;
                        bottomLeft = VertebraPoint.CAUDAL_ANTERIOR;
                        bottomRight = VertebraPoint.CAUDAL_POSTERIOR;
                    }  
                    break;
                    case SpineModel.CRANIAL_CAUDAL :
                    case SpineModel.CAUDAL_CRANIAL : {
                        topLeft = VertebraPoint.ANTERIOR_LEFT;
                        topRight = VertebraPoint.ANTERIOR_RIGHT;
                        bottomLeft = VertebraPoint.POSTERIOR_LEFT;
                        bottomRight = VertebraPoint.POSTERIOR_RIGHT;
                    }
                    break;
                    // Unknown orientations throw UnsupportedKeyException, which is unchecked, so
                    // callers are not forced to catch it.
                    default: throw new UnsupportedKeyException("The orientation '" + orientation + "' was not a supported value from SpineModel.");
                } 
                
                if(superior || both) {
                    pointIDs[0] = topLeft;
                    pointIDs[1] = topRight;
                }
                // The inferior pair lands at indices 2 and 3, after the superior pair, when both
                // edges are wanted. It takes 0 and 1 when it is the only edge asked for.
                if(inferior || both) {
                    if(both) {
                        pointIDs[2] = bottomLeft;
                        pointIDs[3] = bottomRight;
                    } else {
                        pointIDs[0] = bottomLeft;
                        pointIDs[1] = bottomRight;
                    }
                }
            }
            break;
            // Any edge other than the three VertebraView values throws before an array is built.
            default:throw new UnsupportedKeyException("The edge '" + edge + "' was not a supported value from VertebraView");
        }
        
        return pointIDs;
    }
    
    
    /**
     * Counts the steps between two vertebrae as the size of the inclusive selection minus one.
     * Example: with A < B < C, (A, C) selects {A, B, C} and returns 2, and (B, B) returns 0.
     * Argument order does not change the result.
     */
    public static int getCountBetween(Species species, VertebraID startID, VertebraID endID) throws UnsupportedSpeciesException {
        return getVertebraIDSelection(species, startID, endID).size() - 1;
    }
    
    /**
     * Shorthand for BOTH_EDGES, so the result always has four IDs: the superior pair, then the
     * inferior pair.
     */
    public static int[] getPointIDsByOrientation(int orientation) throws UnsupportedKeyException {
        return getPointIDsByOrientation(orientation, VertebraView.BOTH_EDGES);
    }
    
    /**
     * Turns a null argument into an IllegalArgumentException carrying the given message; non-null
     * values pass through with no effect.
     */
    public static final void checkNullArgument(Object o, String message) throws IllegalArgumentException {
        if(o == null) throw new IllegalArgumentException(message);
    }
   
    /**
     * Maps a vertebra ID to its NashMoe measurement key by type and position: cervical one to
     * seven, thoracic one to thirteen, lumbar one to six, sacral one to five and coccygeal one to
     * four. Any other type or position ends in IllegalArgumentException.
     */
    public static MeasurementKey getNashMoeMeasurementKey(VertebraID vertebraID) {
        
        switch(vertebraID.getType()) {
            case VertebraID.CERVICAL :
                switch(vertebraID.getPosition()) {
                    case VertebraID.ONE : return StaticMeasurementKey.NASH_MOE_C1_MKEY;
                    case VertebraID.TWO : return StaticMeasurementKey.NASH_MOE_C2_MKEY;
                    case VertebraID.THREE : return StaticMeasurementKey.NASH_MOE_C3_MKEY;
                    case VertebraID.FOUR : return StaticMeasurementKey.NASH_MOE_C4_MKEY;
                    case VertebraID.FIVE : return StaticMeasurementKey.NASH_MOE_C5_MKEY;
                    case VertebraID.SIX : return StaticMeasurementKey.NASH_MOE_C6_MKEY;
                    case VertebraID.SEVEN : return StaticMeasurementKey.NASH_MOE_C7_MKEY;
                }
            // Reached when the position has no case. This break leaves the outer switch, so
            // control falls through to the throw at the end.
            break;
            case VertebraID.THORACIC :
                switch(vertebraID.getPosition()) {
                    case VertebraID.ONE : return StaticMeasurementKey.NASH_MOE_T1_MKEY;
                    case VertebraID.TWO : return StaticMeasurementKey.NASH_MOE_T2_MKEY;
                    case VertebraID.THREE : return StaticMeasurementKey.NASH_MOE_T3_MKEY;
                    case VertebraID.FOUR : return StaticMeasurementKey.NASH_MOE_T4_MKEY;
                    case VertebraID.FIVE : return StaticMeasurementKey.NASH_MOE_T5_MKEY;
                    case VertebraID.SIX : return StaticMeasurementKey.NASH_MOE_T6_MKEY;
                    case VertebraID.SEVEN : return StaticMeasurementKey.NASH_MOE_T7_MKEY;
                    case VertebraID.EIGHT : return StaticMeasurementKey.NASH_MOE_T8_MKEY;
                    case VertebraID.NINE : return StaticMeasurementKey.NASH_MOE_T9_MKEY;
                    case VertebraID.TEN : return StaticMeasurementKey.NASH_MOE_T10_MKEY;
                    case VertebraID.ELEVEN : return StaticMeasurementKey.NASH_MOE_T11_MKEY;
                    case VertebraID.TWELVE : return StaticMeasurementKey.NASH_MOE_T12_MKEY;
                    case VertebraID.THIRTEEN : return StaticMeasurementKey.NASH_MOE_T13_MKEY;
                }
            break;
            case VertebraID.LUMBAR :
                switch(vertebraID.getPosition()) {
                    case VertebraID.ONE : return StaticMeasurementKey.NASH_MOE_L1_MKEY;
                    case VertebraID.TWO : return StaticMeasurementKey.NASH_MOE_L2_MKEY;
                    case VertebraID.THREE : return StaticMeasurementKey.NASH_MOE_L3_MKEY;
                    case VertebraID.FOUR : return StaticMeasurementKey.NASH_MOE_L4_MKEY;
                    case VertebraID.FIVE : return StaticMeasurementKey.NASH_MOE_L5_MKEY;
                    case VertebraID.SIX : return StaticMeasurementKey.NASH_MOE_L6_MKEY;
                }
            break;
            case VertebraID.SACRAL :
                switch(vertebraID.getPosition()) {
                    case VertebraID.ONE : return StaticMeasurementKey.NASH_MOE_S1_MKEY;
                    case VertebraID.TWO : return StaticMeasurementKey.NASH_MOE_S2_MKEY;
                    case VertebraID.THREE : return StaticMeasurementKey.NASH_MOE_S3_MKEY;
                    case VertebraID.FOUR : return StaticMeasurementKey.NASH_MOE_S4_MKEY;
                    case VertebraID.FIVE : return StaticMeasurementKey.NASH_MOE_S5_MKEY;
                }
            break;
            case VertebraID.COCCYGEAL :
                switch(vertebraID.getPosition()) {
                    case VertebraID.ONE : return StaticMeasurementKey.NASH_MOE_Co1_MKEY;
                    case VertebraID.TWO : return StaticMeasurementKey.NASH_MOE_Co2_MKEY;
                    case VertebraID.THREE : return StaticMeasurementKey.NASH_MOE_Co3_MKEY;
                    case VertebraID.FOUR : return StaticMeasurementKey.NASH_MOE_Co4_MKEY;
                }
            break;
        }
        
        throw new IllegalArgumentException("The VertebraID '" + vertebraID + "' does not have a supported NashMoe Measurement");
        
    }  
   
}
