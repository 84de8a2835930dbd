package com.dranora.ortho.templating.screws;

import com.dranora.env.typelists.ScrewType;

import java.util.LinkedList;
import java.util.List;

/**
 * Constants used by the screws classes.
 */
final class ScrewFixConstants
{
    /** The number of handles per screw. */
    static final byte HANDLES_PER_SCREW = 3;

    /*
     * The distance between the head of the screw and the first handle is 10 millimetres.
     */
    static final byte DEFAULT_HEAD_PROTRUSION_MM = 10;

    /** The default distance between the tip of the screw and the second handle. */
    static final byte DEFAULT_TIP_PROTRUSION_MM = 40;

    /** The min length in mm of a screw. */
    static final byte MIN_SCREW_LENGTH_MM = 10;

    /** The max length of a screw. */
    static final short MAX_SCREW_LENGTH_MM = 200;

    /** The number of degrees availble in an ellipse. */
    static final short DEGREES_IN_ELLIPSE = 360;

    /** Default diameter. */
    static final double DEFAULT_SCREW_DIAMETER_MM = 5.0;
    /** Min diameter. */
    static final double MIN_SCREW_DIAMETER_MM = 2.0;
    /** Max diameter. */
    static final double MAX_SCREW_DIAMETER_MM = 40.0;

    static final char SPACE = ' ';

    /** Insertion order marker. */
    static final char INSERTION_ORDER_MARKER = '#';


    /**
     * Every valid screw type except NONE, fixed once when the class loads.
     */
    static final ScrewType[] VALID_SCREW_TYPES;

    static {
        // The screw types excluding NONE.
        final List<ScrewType> types = new LinkedList<ScrewType>(ScrewType.getAllValid());
        // Removing from a new copy leaves the list from getAllValid unchanged. If NONE is absent,
        // this does nothing.
        types.remove(ScrewType.NONE);
        VALID_SCREW_TYPES = new ScrewType[types.size()];
        types.toArray(VALID_SCREW_TYPES);
    }

    private ScrewFixConstants() {
        // Throwing here also blocks creating an instance through reflection.
        throw new AssertionError("Cannot instantiate ScrewFixConstants");
    }

}
