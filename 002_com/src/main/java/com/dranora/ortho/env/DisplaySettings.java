/*
 * Holds the drawing preferences: solid measures, size-to-fit at start, colour display,
 * anti-aliasing and one colour for each drawing layer, with defaults taken from the public
 * constants. Custom serialization writes a version tag followed by the fields in a fixed order.
 * readObject accepts any of four tag versions and fills the fields that older streams lack with
 * defaults. getLayerColor maps each supported layer ID to its colour.
 */
package com.dranora.ortho.env;

import com.dranora.display.api.DrawingLayerID;

import java.awt.Color;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public class DisplaySettings extends SettingsSet {
    private static final Integer PREFS_VERSION_1 = new Integer( 1 );
    private static final Integer PREFS_VERSION_2 = new Integer( 2 );
    private static final Integer PREFS_VERSION_3 = new Integer( 3 );
    private static final Integer PREFS_VERSION_4 = new Integer( 4 );

    /**
     * These defaults are used by the no-argument constructor, and by readObject for colours that
     * older streams do not contain.
     */
    public static final Color DEFAULT_NOLAYER_COLOR = Color.darkGray;
    public static final Color DEFAULT_SCALE_COLOR = new Color( 255, 0, 0 );
    public static final Color DEFAULT_MEASURE_COLOR = new Color( 0, 0, 255 );
    public static final Color DEFAULT_REDUCTION_COLOR = new Color( 0, 150, 0 );
    public static final Color DEFAULT_TEMPLATE_COLOR = new Color( 255, 0, 255 );
    public static final Color DEFAULT_POSTOP_COLOR = new Color( 200, 152, 68 );
    public static final Color LIST_SELECTION_COLOR = new Color( 255, 200, 255 );

    /**
     * Kept fixed so that stored settings stay readable after the class changes; differences in
     * content are handled by the version tag instead.
     */
    static final long serialVersionUID = -5577697534058267510L;

    private boolean mSolidMeasures;
    private boolean mStartSizeToFit;
    private boolean mColorDisplay;
    private Color mNoLayerColor;
    private Color mScalingColor;
    private Color mMeasuringColor;
    private Color mTemplatingColor;
    private Color mPostOpColor;
    private Color mReductionColor;
    private boolean mAntiAliasDraw;

    public DisplaySettings() {
        super( 3 );
        mSolidMeasures = true;
        mStartSizeToFit = true;
        mColorDisplay = true;
        mNoLayerColor = DEFAULT_NOLAYER_COLOR;
        mScalingColor = DEFAULT_SCALE_COLOR;
        mMeasuringColor = DEFAULT_MEASURE_COLOR;
        mTemplatingColor = DEFAULT_TEMPLATE_COLOR;
        mPostOpColor = DEFAULT_POSTOP_COLOR;
        mReductionColor = DEFAULT_REDUCTION_COLOR;
        mAntiAliasDraw = true;
    }

    public DisplaySettings( SettingsSet settings ) {
        super( 3 );
        // The cast throws ClassCastException for any other SettingsSet subtype. The Color
        // references are shared, which is enough because Color instances cannot be changed.
        DisplaySettings s = ( DisplaySettings )settings;
        mSolidMeasures = s.mSolidMeasures;
        mStartSizeToFit = s.mStartSizeToFit;
        mColorDisplay = s.mColorDisplay;
        mNoLayerColor = s.mNoLayerColor;
        mScalingColor = s.mScalingColor;
        mMeasuringColor = s.mMeasuringColor;
        mReductionColor = s.mReductionColor;
        mTemplatingColor = s.mTemplatingColor;
        mPostOpColor = s.mPostOpColor;
        mAntiAliasDraw =  s.mAntiAliasDraw;
    }

    public boolean getSolidMeasures() {
        return( mSolidMeasures );
    }

    public boolean getAntiAliasDraw() {
        return( mAntiAliasDraw );
    }

    public boolean getStartSizeToFit() {
        return( mStartSizeToFit );
    }

    public boolean getColorDisplay() {
        return( mColorDisplay );
    }

    /**
     * Layers are matched by identity against the DrawingLayerID constants. Any other layer,
     * including one with no colour of its own in this class, throws IllegalArgumentException.
     */
    public Color getLayerColor( DrawingLayerID layer ) {
        if( layer == DrawingLayerID.SCALING_ID ) {
            return( mScalingColor );
        } else if( layer == DrawingLayerID.MEASURING_ID ) {
            return( mMeasuringColor );
        } else if( layer == DrawingLayerID.REDUCTION_ID ) {
            return( mReductionColor );
        } else if( layer == DrawingLayerID.TEMPLATING_ID ) {
            return( mTemplatingColor );
        } else if( layer == DrawingLayerID.POST_OP_ID ) {
            return( mPostOpColor );
        } else {
            throw new IllegalArgumentException( "Attempt to get the color of an unknown layer" );
        }
    }

    private void writeObject( ObjectOutputStream out ) throws IOException {
        // Always writes the newest tag. The booleans are written as autoboxed Boolean objects,
        // which is why readObject casts to Boolean. The write order here must match the version 4
        // branch of readObject exactly.
        out.writeObject( PREFS_VERSION_4 );

        out.writeObject( mSolidMeasures );
        out.writeObject( mStartSizeToFit );
        out.writeObject( mColorDisplay );
        out.writeObject( mAntiAliasDraw );
        out.writeObject( mNoLayerColor );
        out.writeObject( mScalingColor );
        out.writeObject( mMeasuringColor );
        out.writeObject( mTemplatingColor );
        out.writeObject( mPostOpColor );
        out.writeObject( mReductionColor );
    }

    /**
     * No defaultReadObject call is made, so the stream holds only what writeObject wrote, and it
     * must be read back in that order.
     */
    private void readObject( ObjectInputStream in ) throws IOException, ClassNotFoundException {
        // default value
        mAntiAliasDraw = true;

        // Version history as read below: 1 has three flags and four colours, 2 adds the post-op
        // colour, 3 also inserts the anti-alias flag after the colour-display flag, and 4 appends
        // the reduction colour. For example, a version 2 stream yields mAntiAliasDraw true and the
        // default reduction colour.
        Integer fileVer = ( Integer )in.readObject();
        // A tag other than 1 to 4 matches no branch, so nothing more is read and this method
        // leaves every field except mAntiAliasDraw as it was.
        if( fileVer.equals( PREFS_VERSION_1 ) ) {
            mSolidMeasures = (( Boolean )in.readObject()).booleanValue();
            mStartSizeToFit = (( Boolean )in.readObject()).booleanValue();
            mColorDisplay = (( Boolean )in.readObject()).booleanValue();
            mNoLayerColor = ( Color )in.readObject();
            mScalingColor = ( Color )in.readObject();
            mMeasuringColor = ( Color )in.readObject();
            mTemplatingColor = ( Color )in.readObject();
            // Version 1 streams hold neither the reduction colour nor the post-op colour, so both
            // get their defaults.
            mReductionColor = DEFAULT_REDUCTION_COLOR;
            mPostOpColor = DEFAULT_POSTOP_COLOR;
        } else if( fileVer.equals( PREFS_VERSION_2 ) ) {
            mSolidMeasures = (( Boolean )in.readObject()).booleanValue();
            mStartSizeToFit = (( Boolean )in.readObject()).booleanValue();
            mColorDisplay = (( Boolean )in.readObject()).booleanValue();
            mNoLayerColor = ( Color )in.readObject();
            mScalingColor = ( Color )in.readObject();
            mMeasuringColor = ( Color )in.readObject();
            mTemplatingColor = ( Color )in.readObject();
            mPostOpColor = ( Color )in.readObject();
            mReductionColor = DEFAULT_REDUCTION_COLOR;
        } else if( fileVer.equals( PREFS_VERSION_3 ) ) {
            mSolidMeasures = (( Boolean )in.readObject()).booleanValue();
            mStartSizeToFit = (( Boolean )in.readObject()).booleanValue();
            mColorDisplay = (( Boolean )in.readObject()).booleanValue();
            mAntiAliasDraw = (( Boolean )in.readObject()).booleanValue();
            mNoLayerColor = ( Color )in.readObject();
            mScalingColor = ( Color )in.readObject();
            mMeasuringColor = ( Color )in.readObject();
            mTemplatingColor = ( Color )in.readObject();
            mPostOpColor = ( Color )in.readObject();
            mReductionColor = DEFAULT_REDUCTION_COLOR;
        } else if( fileVer.equals( PREFS_VERSION_4 ) ) {
            mSolidMeasures = (( Boolean )in.readObject()).booleanValue();
            mStartSizeToFit = (( Boolean )in.readObject()).booleanValue();
            mColorDisplay = (( Boolean )in.readObject()).booleanValue();
            mAntiAliasDraw = (( Boolean )in.readObject()).booleanValue();
            mNoLayerColor = ( Color )in.readObject();
            mScalingColor = ( Color )in.readObject();
            mMeasuringColor = ( Color )in.readObject();
            mTemplatingColor = ( Color )in.readObject();
            mPostOpColor = ( Color )in.readObject();
            mReductionColor = ( Color )in.readObject();
        }
    }
}
