package com.dranora.display;

import com.pellarix.common.env.MTLDisposable;
import com.dranora.display.api.Scaling;
import com.dranora.ortho.env.DranoRaDebugControl;
import com.dranora.ortho.geometry.DDimension;
import com.dranora.ortho.geometry.DPoint;
import com.dranora.ortho.geometry.DRectangle;
import com.dranora.util.DebugUtils;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.LayoutManager;
import java.awt.Rectangle;

public class ImagePanelLayout implements LayoutManager, MTLDisposable {
	
	private ImageDrawPadContents mPadCont;

	public ImagePanelLayout( ImageDrawPadContents cont ) {
		mPadCont = cont;
	}

	/*
	 * @see LayoutManager#layoutContainer(Container)
	 */
	public void layoutContainer( Container parent ) {
		DebugUtils.println(
			DranoRaDebugControl.ZOOM,
			"    ### ImagePanelLayout.layoutContainer( parent="
				+ parent.getWidth( ) + "," + parent.getHeight( ) + ")" ) ;
		DPoint imageOrigin = null;
		Rectangle panelRect = null;
		DDimension imageSize;
		/*
		 * The workspace is asked each time the layout is
		 * determined.
		 */
		Workspace workspace = null;
		if( mPadCont != null ) {
			workspace = mPadCont.getWorkspace( );
		}

		/*
		 * Without a workspace the label fills the parent;
		 * otherwise it covers the workspace rectangle around
		 * the displayed image area.
		 */
		if( workspace == null ) {
			imageOrigin = new DPoint( );
			Dimension size = parent.getSize( );
			// This rectangle sits at (0, 0) and fills the whole parent.
			panelRect = new Rectangle( (int)size.getWidth( ), (int)size.getHeight( ) ) ;
			imageSize = new DDimension( size );
		} else {
			DRectangle imgRect = mPadCont.getDisplayImageAreaD( );
			imageOrigin = imgRect.getRef( );
			imageSize = imgRect.getSize( );
			DRectangle wsBounds = workspace.getWorkspaceRectD( imgRect );
			// Fractions are truncated, so the label can be up to one pixel smaller than the
			// workspace.
			panelRect = new Rectangle(
					(int) wsBounds.getX( ),
					(int) wsBounds.getY( ),
					(int) wsBounds.getWidth( ),
					(int) wsBounds.getHeight( ) );
			DebugUtils.println( DranoRaDebugControl.ZOOM,
					"    ###   wsRect="
							+ wsBounds
							+ ", imageRect="
							+ imgRect
							+ ", panel=" + panelRect );
		}
		Scaling scale = mPadCont == null ? null : mPadCont.getScaling( );
		/*
		 * Position every ImageProcessorLabel in the parent.
		 */
		for( int i = 0 ; i < parent.getComponentCount( ) ; ++i ) {
			Component c = parent.getComponent( i );
			if( c instanceof ImageProcessorLabel ) {
				ImageProcessorLabel label = (ImageProcessorLabel) c;
				// Only ImageProcessorLabel children are positioned; any other children keep their
				// current bounds.
				label.setImageOrigin( imageOrigin );
				c.setBounds( panelRect );
				/*
				 * The user space origin is the bottom-left
				 * corner of the image.
				 */
				if( mPadCont != null ) {
					// The user space origin is the image's bottom-left corner: origin (20, 30)
					// with height 400 gives (20, 430).
					DPoint userSpaceOrigin =
							new DPoint(
									imageOrigin.x,
									imageOrigin.y
											+ imageSize.getHeight( ) );
					// The scaling comes from the same pad, so it is expected to be non-null here.
					scale.setUserSpaceOrigin( userSpaceOrigin );
					DebugUtils.println( DranoRaDebugControl.ZOOM,
							"    ###     label bounds set to "
									+ c.getBounds( ) + " userOrigin="
									+ userSpaceOrigin );
				} else {
					DebugUtils.println( DranoRaDebugControl.ZOOM,
							"    ###     label bounds set to " + c.getBounds( )
									+ ", NO PAD" );
				}
			}
		}
	}

	public void addLayoutComponent( String name, Component comp ) {
	} // don't do anything

	public void removeLayoutComponent( Component comp ) {
	}

	/*
	 * @see LayoutManager#preferredLayoutSize(Container)
	 */
	public Dimension preferredLayoutSize( Container parent ) {
		DebugUtils.println( DranoRaDebugControl.ZOOM,
				"    *** ImagePanelLayout.preferredLayoutSize("
				+ parent.getSize( ) + ")" ) ;	
		DDimension size = new DDimension( );
		DRectangle viewport = null;
		/*
		 * The workspace and viewport are only used once the
		 * draw pad contents have a size.
		 */
		Workspace workspace = null;
		// A pad with zero width or height gives a preferred size of 0x0.
		if( mPadCont != null && mPadCont.getHeight( ) > 0 && mPadCont.getWidth( ) > 0 ) {
			workspace = mPadCont.getWorkspace( );
			viewport = mPadCont.getViewportRectD( true );
		}
		/*
		 * We take the size of the image display and translate
		 * that into its equivalent workspace rectangle.
		 */
		if( workspace != null ) {
			size =
					workspace.getWorkspaceRectD(
							mPadCont.getDisplayImageAreaD( ) )
							.getSize( );
		}
		if( viewport != null ) {
			double iW = size.getWidth( );
			double iH = size.getHeight( );
			/*
			 * The preferred size is never smaller than the
			 * viewport.
			 */
			if( iW < viewport.getWidth( ) ) {
				size.width = viewport.getWidth( );
			}
			if( iH < viewport.getHeight( ) ) {
				size.height = viewport.getHeight( );
			}
		}
		DebugUtils.println( DranoRaDebugControl.ZOOM,
				"    *** returns " + size ) ;
		return new Dimension( (int) size.getWidth( ), (int) size.getHeight( ) );
	}

	/*
	 * @see LayoutManager#minimumLayoutSize(Container)
	 */
	public Dimension minimumLayoutSize( Container parent ) {
		Dimension pref = parent.getPreferredSize( );
		/*
		 * The minimum layout size is 50xYYY where
		 * YYY is proportional to the preferred size's
		 * aspect: 50*preferredHeight/preferredWidth
		 */
		Dimension min;
		// A preferred size of 400x300 gives a minimum of 50x37. A zero side falls back to 50x50.
		if( pref.getWidth( ) > 0 && pref.getHeight( ) > 0 ) {
			min =
					new Dimension( 50, (int) (50 * pref.getHeight( )
							/ pref.getWidth( )) );
		} else {
			min = new Dimension( 50, 50 );
		}
		return min;
	}

	public void dispose( ) {
		// After dispose the layout acts as if it had no pad: the labels fill the parent.
		mPadCont = null ;
	}

}
