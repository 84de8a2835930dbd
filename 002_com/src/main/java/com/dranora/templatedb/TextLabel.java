package com.dranora.templatedb;

import com.dranora.archive.ObjectArchiveStream;
import com.dranora.archive.ObjectRestoreStream;
import com.dranora.gui.OVFontFactory;
import com.dranora.ortho.figure.FigureLabel;
import com.dranora.ortho.geometry.UPoint;

import java.awt.Font;
import java.io.IOException;
import java.io.OptionalDataException;
import java.io.Serializable;

/// Label that can be placed on an x-ray image
public class TextLabel implements Serializable, TemplateDBArchivable {
    public final static String STYLE_BOLD = "B";

    public final static String STYLE_ITALIC = "I";

    public final static String STYLE_CENTERED = "C";

    public final static String STYLE_LEFT_ALIGNED = "L";

    public final static String STYLE_RIGHT_ALIGNED = "R";

    /// Default value for mLocationX and mLocationY members
    private final static float DEFAULT_LOCATION = -123456.0f;

    static final long serialVersionUID = 2110919797094206674L;

    protected String mContents;

    protected float mLocationX = DEFAULT_LOCATION; // In mm on film relative to mate point, +ve
    // horizontal to right

    protected float mLocationY = DEFAULT_LOCATION; // In mm on film relative to mate point, +ve
    // vertical is down

    protected String mStyle; // See STYLE_* constants for for information


    //--------------------------------------------------------------------------------
    //- Constructors
    //--------------------------------------------------------------------------------
    public TextLabel() {
    }


    public TextLabel( final String contents, final String style ) {
        this( );
        setContents( contents );
        setStyle( style );
    }


    /**
     * Leaves mStyle null, which createTextLabelFigure cannot handle.
     */
    public TextLabel( final String contents, final float x, final float y ) {
        setContents( contents );
        setLocation( x, y );
    }


    public TextLabel( final String contents, final float x, final float y, final String style ) {
        this( contents, x, y );
        setStyle( style );
    }


    //--------------------------------------------------------------------------------
    //- Accessor Methods
    //--------------------------------------------------------------------------------
    // Get *REFERENCE* to the contents of the label
    public String getContents( ) {
        return mContents;
    }


    // Set *REFERENCE* to the contents of the label
    public void setContents( final String contents )  {
        mContents = contents;
    }


    // Get location in mm on film relative to mate point.  Returns null if location 
    // was never set
    public UPoint getLocation( ) {
        // Returns null if either coordinate is still the sentinel, e.g. after the
        // contents-and-style constructor.
        if ( ( mLocationX != DEFAULT_LOCATION ) && ( mLocationY != DEFAULT_LOCATION ) ) {
            return new UPoint( mLocationX, mLocationY );
        } else {
            return null;
        }
    }


    // Set location in mm on film relative to mate point
    public void setLocation( final float x, final float y ) {
        mLocationX = x;
        mLocationY = y;
    }


    // Get the style of the label for display
    public String getStyle( ) {
        return mStyle;
    }


    // Set style for display
    public void setStyle( final String style ) {
        mStyle = style;
    }


    //--------------------------------------------------------------------------------
    //- Methods (Persistence)
    //--------------------------------------------------------------------------------
    public void saveObjectArchive( final ObjectArchiveStream os ) throws IOException, ClassNotFoundException {
        // not used
    }


    public void saveObjectArchive( final ObjectArchiveStream os, final int archiveKey ) throws IOException, ClassNotFoundException {
        os.writeComplexObject( this, archiveKey );
    }


    public void saveObjectArchiveData( final ObjectArchiveStream os ) throws IOException, ClassNotFoundException {
        // Tags 3001 to 3004 must match restoreObjectArchiveData. Location is always written,
        // sentinel included, so an unset location stays unset after a round trip.
        os.writeFloat( mLocationX, TEXTLABEL_LOCATIONX_ARC );
        os.writeFloat( mLocationY, TEXTLABEL_LOCATIONY_ARC );
        // Null contents and style are omitted and come back as null.
        if ( mContents != null ) {
            os.writeSimpleObject( mContents, TEXTLABEL_CONTENTS_ARC );
        }

        if ( mStyle != null ) {
            os.writeSimpleObject( mStyle, TEXTLABEL_STYLE_ARC );
        }
    }


    /*
     * This should never be called in a standalone manner, and therefore is marked final to ensure subclasses do not override
     */
    public final void restoreObjectArchive( final ObjectRestoreStream os ) throws OptionalDataException, ClassNotFoundException, IOException {
        // With assertions disabled this returns without reading anything.
        assert false : "Method should never be called as of Mars - TK";
    }


    public void restoreObjectArchiveData( final ObjectRestoreStream os ) throws OptionalDataException, ClassNotFoundException, IOException {
        // Called once per archived item. Unknown IDs are skipped so archives carrying extra items
        // still load.
        switch ( os.getClassID() ) {
          case TEXTLABEL_LOCATIONX_ARC: {
            mLocationX = os.readFloat( );
            break;
          }
          case TEXTLABEL_LOCATIONY_ARC: {
            mLocationY = os.readFloat( );
            break;
          }
          case TEXTLABEL_CONTENTS_ARC: {
            mContents = os.readString( );
            break;
          }
          case TEXTLABEL_STYLE_ARC: {
            mStyle = os.readString( );
            break;
          }
          default: {
            os.skipObject( );
            break;
         }
       }
    }


    public void restoreToAction( final Object target ) {
        // do nothing
    }


    /**
     * Create a figure-object representation of this label
     * @return A text label
     */
    public FigureLabel createTextLabelFigure() {
        Font font = OVFontFactory.DISCLAIMER_FONT.getFont( );
        
        // mStyle must be non-null here. Only "B" and "I" alter the font; alignment styles,
        // combined strings and lower-case letters give the plain font.
        if ( mStyle.equals( STYLE_BOLD ) ) {
            font = font.deriveFont( Font.BOLD );
        } else if ( mStyle.equals( STYLE_ITALIC ) ) {
            font = font.deriveFont( Font.ITALIC );
        }
        
        // The location may be null if it was never set.
        FigureLabel label = new FigureLabel( mContents, font, null, getLocation() );
        
        return label;
    }
}
