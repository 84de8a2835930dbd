package com.dranora.ortho.env;

import com.pellarix.os.OS;
import com.pellarix.os.OSFactory;
import com.pellarix.os.exception.OSNotImplementedException;
import com.dranora.gui.dialogs.OVDialogFactory;
import com.dranora.ortho.feature.OVFeatureManager;
import com.dranora.ortho.preferences.OVPreferences;
import com.dranora.util.DebugUtils;

import java.awt.GraphicsConfiguration;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.color.ColorSpace;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JFrame;

/**
 * This class contains the utility methods for dealing with Monitor configurations so that
 *  DranoRa can work effectively in Multi Monitor environments. <br>
 *  <br>
 *  Information is captured, set to default values, those values checked and assessed, and
 *  a  decision is picked as to which monitor/configuration is most suited to the purpose.
 */
public class Monitors
{
	// Hold a reference to the specific monitor configuration on which DranoRa will be placed.
	private static GraphicsConfiguration mDranoRaDefaultMonitor;

	// For reguardless of where DranoRa is we need to know what the screen dimensions are.
	private static GraphicsConfiguration mSystemDefaultMonitor;

	// Holds the far left-most pointer.
	private static GraphicsConfiguration mSystemFarLeftMonitor;

	// Holds the far right-most pointer.
	private static GraphicsConfiguration mSystemFarRightMonitor;

	// Whether the monitors form a virtual desktop, and the overall dimensions of all of the monitor space
	private static boolean mIsVirtual;
	/**
	 * The union of the default monitor and every monitor counted in setDefaultConfiguration, in
	 * virtual-desktop coordinates.
	 */
	private static Rectangle mMultiMonitorBoundary;

	// Size of the multi-monitor environment
	private static int mNumberOfMonitors;
	/**
	 * Filled only when multiple monitors are enabled; otherwise it stays empty.
	 */
	private static List mMonitors = new ArrayList();


	/**
	 * Does this monitor support the specified resolution.
	 *
	 * @param width  the width canidate resolution.
	 * @param height the height canidate resolution.
	 *
	 * @return <code>true</code> if the physical monitor support;
	 *         <code>false</code> otherwise.
	 */
	public static boolean isMonitorResolutionValid( int width, int height )
	{
		// Compares against the usable bounds of the monitor under the current frame, after borders
		// and insets are removed.
		Rectangle dranoRaMonitorBounds = getCurrentMonitorBounds();
		return ( dranoRaMonitorBounds.width >= width && dranoRaMonitorBounds.height >= height );
	}

	/**
	 * The primary monitor configuration for DranoRa.
	 *
	 * @return the splash screen configuration.
	 */
	public static GraphicsConfiguration getSplashConfig() {
		setDefaultConfiguration();
		return mDranoRaDefaultMonitor;
	}

        /**
   * Array of the bounds of all monitors installed in the system.
   *
   * @return the bounds of each monitor.
   */
  public static Rectangle[ ] getMonitorBounds() {
    // Does not initialise; returns an empty array until some other method has run
    // setDefaultConfiguration.
    Rectangle[ ] bounds = new Rectangle[ mMonitors.size() ];
    for (int i = 0; i < mMonitors.size(); i++) {
      bounds[i] = ((GraphicsConfiguration) (mMonitors.get(i))).getBounds();
    }
    return bounds;
  }

  /**
   * The primary monitor configuration for Dranora.
   *
   * @return the primary monitor configuration for Dranora.
   */
  public static GraphicsConfiguration getMainConfig( Rectangle rec ) {
    setDefaultConfiguration();
    GraphicsConfiguration conf= null;
    // On a virtual desktop the monitor is chosen by the position of rec. Otherwise it is chosen by
    // the monitor ID saved in preferences. With no match, it falls back to DranoRa's default
    // monitor.
    if (mIsVirtual)
    	conf = findVirtualMonitor(rec);
    else {
    	String id = OVPreferences.getMainMonitorID();
    	conf = findPreviousScreen(id);
    }
    if (conf == null)
    	conf = mDranoRaDefaultMonitor;
    return conf;
  }

  /**
   * Same as getMainConfig, but uses the help monitor preference and falls back to the system
   * default monitor.
   */
  public static GraphicsConfiguration getHelpConfig( Rectangle rec ) {
    setDefaultConfiguration();
    GraphicsConfiguration conf= null;
    if (mIsVirtual)
    	conf = findVirtualMonitor(rec);
    else {
    	String id = OVPreferences.getHelpMonitorID();
    	conf = findPreviousScreen(id);
    }
    if (conf == null)
    	conf = mSystemDefaultMonitor;
    return conf;
  }

  /**
   * Ignores saved monitor preferences.
   */
  public static GraphicsConfiguration getDefaultMainConfig( Rectangle rec ) {
    setDefaultConfiguration();
    GraphicsConfiguration conf= null;
    if (mIsVirtual)
    	conf = findVirtualMonitor(rec);
    if (conf == null)
    	conf = mDranoRaDefaultMonitor;
    return conf;
  }
  public static GraphicsConfiguration getDefaultHelpConfig( Rectangle rec ) {
    setDefaultConfiguration();
    GraphicsConfiguration conf= null;
    if (mIsVirtual)
    	conf = findVirtualMonitor(rec);
    if (conf == null)
    	conf = mSystemDefaultMonitor;
    return conf;
  }

  public static Rectangle getCurrentMonitorBounds() {
    setDefaultConfiguration();

    // Attempt to get DranoRa Bounds, otherwise your dealing with all of them.
    Rectangle rectDranoRa = null;
    if( rectDranoRa == null ) {
      // A frame with zero width or height is not used; DranoRa's default monitor area is used
      // instead.
      JFrame frame = OVDialogFactory.getCurrentFrame();
      if( frame != null ) {
        Rectangle frameBounds= frame.getBounds();
        if( frameBounds.width > 0 && frameBounds.height > 0 ) {
          rectDranoRa = frameBounds;
        }
      }
    }

    if( rectDranoRa == null ) {
      rectDranoRa = getDranoRaMonitorBounds();
    }

    // Find the screen containing the centre of the DranoRa area
    Rectangle rectMonitor = null;
    // Example: a 1280x1024 frame at (1920,0) has its centre at (2560,512), which lies on a monitor
    // spanning x 1920..3839.
    Point middle= new Point(rectDranoRa.x + rectDranoRa.width/2, rectDranoRa.y + rectDranoRa.height/2);

    GraphicsEnvironment ge = GraphicsEnvironment.getLocalGraphicsEnvironment();
    GraphicsDevice[] screens= ge.getScreenDevices();
    DebugUtils.println( DranoRaDebugControl.MONITORS, "Monitors.getCurrentMonitorBounds() count=" + screens.length);
    for (int i=0; i<screens.length; i++) {
      DebugUtils.println( DranoRaDebugControl.MONITORS, "   screen[ " + i + "] = " + screens[i].getDefaultConfiguration().getBounds());

      if (screens[i].getType() == GraphicsDevice.TYPE_RASTER_SCREEN) {
          GraphicsConfiguration curr = screens[i].getDefaultConfiguration();
          Rectangle bounds = curr.getBounds();
          if (bounds.contains(middle)) {
              rectMonitor= bounds;
              break;
            }
          }
    }

    // When the centre lies on no screen, the combined area of all monitors is returned.
    if( rectMonitor == null ) {
      rectMonitor = getMultiMonitorBounds();
    }

    DebugUtils.println( DranoRaDebugControl.MONITORS, "Monitors.getCurrentMonitorBounds() = "+rectMonitor);
    return rectMonitor;
  }

  /**
   * The combined boundary of all monitors.
   *
   * @return the combined boundary of all monitors.
   */
  public static Rectangle getMultiMonitorBounds() {
    setDefaultConfiguration();
    return mMultiMonitorBoundary;
  }

  /**
   * The monitor boundary of the default (or primary) screen.
   *
   * @return the monitor boundary of the default screen.
   */
  public static Rectangle getSystemMonitorBounds() {
    setDefaultConfiguration();
    return getMonitorBounds( mSystemDefaultMonitor );
  }

  /**
   * The monitor boundary of the DranoRa screen.
   *
   * @return the monitor boundary of the DranoRa screen.
   */
  public static Rectangle getDranoRaMonitorBounds() {
    setDefaultConfiguration();
    return getMonitorBounds( mDranoRaDefaultMonitor );
  }

  /**
   * The monitor boundary left most screen.
   *
   * @return the monitor boundary left most screen.
   */
  public static Rectangle getLeftMonitorBounds() {
    setDefaultConfiguration();
    return getMonitorBounds( mSystemFarLeftMonitor );
  }

  /**
   * The monitor boundary right most screen.
   *
   * @return the monitor boundary right most screen.
   */
  public static Rectangle getRightMonitorBounds() {
    setDefaultConfiguration();
    return getMonitorBounds( mSystemFarRightMonitor );
  }

  /**
   * Precondition: setDefaultConfiguration has run, since mSystemDefaultMonitor is dereferenced.
   * Non-default monitors lose one pixel on each side. The default monitor uses the OS border when
   * one is available. Example: a 1920x1080 monitor at (0,0) with a 40 px bottom inset gives
   * (1,1,1918,1038).
   */
  private static Rectangle getMonitorBounds( GraphicsConfiguration config ) {
    Rectangle bounds = config.getBounds();

    // Ensure that the boundary conforms to what can be used.
    Rectangle screenBorder = new Rectangle( 1, 1, 2, 2 );
    if( mSystemDefaultMonitor.equals( config ) ) {
      // Beware this can throw OSNotImplementedException
      try {
        OS operatingSystem = OSFactory.getCurrentOS();
        screenBorder = operatingSystem.getScreenBorderBounds();
      }
      catch( OSNotImplementedException osex ) {
        // Do nothing
      }
    }
    bounds.x += screenBorder.x;
    bounds.y += screenBorder.y;
    bounds.width -= screenBorder.width;
    bounds.height -= screenBorder.height;

    // Get dimensions of task bar etc.
    Toolkit kit = Toolkit.getDefaultToolkit();
    Insets insets = kit.getScreenInsets( config );
    bounds.width -= ( insets.left + insets.right );
    bounds.height -= ( insets.top + insets.bottom );
    bounds.x += insets.left;
    bounds.y += insets.top;

    return bounds;
  }

  /**
   * Ensures that the boundary remains valid by checking against the neighbouring monitors.
   */
  public static Rectangle validateBounds( Rectangle bounds, int minPracticalWidth, int minPracticalHeight ) {
    // Clip the boundary to the combined monitor area
    Rectangle multiBounds = new Rectangle( getMultiMonitorBounds() );
    Rectangle intersection = multiBounds.intersection( bounds );
    // Example: union (0,0,1920,1080), bounds (1800,100,400,300), minimum 200x200. The clip is
    // (1800,100,120,300); the width is raised to 200 and x moved to 1720 so the window ends at the
    // right edge.
    if( intersection.width != bounds.width
            || intersection.height != bounds.height ) {
      // Make sure you can have a decent working size, break this rule if necessary.
      if( intersection.width >= minPracticalWidth
              && intersection.height >= minPracticalHeight ) {
        bounds = intersection;
      }
      else {
        bounds = intersection;
        if( intersection.width < minPracticalWidth ) {
          bounds.width = minPracticalWidth;
          if( bounds.x + bounds.width >= multiBounds.x + multiBounds.width ) {
            bounds.x = ( multiBounds.x + multiBounds.width ) - minPracticalWidth;
          }
        }
        if( intersection.height < minPracticalHeight ) {
          bounds.height = minPracticalHeight;
          if( bounds.y + bounds.height >= multiBounds.y + multiBounds.height ) {
            bounds.y = ( multiBounds.y + multiBounds.height ) - minPracticalHeight;
          }
        }
      }
    }

    return bounds;
  }

  /**
   * Sets and populates the private monitors member so DranoRa can make informed choices.
   */
  private static void setDefaultConfiguration() {
    // Runs once; mDranoRaDefaultMonitor being non-null marks the configuration as cached.
    if( mDranoRaDefaultMonitor == null ) {
      mIsVirtual= false;
      GraphicsEnvironment ge= GraphicsEnvironment.getLocalGraphicsEnvironment();
      mSystemDefaultMonitor= ge.getDefaultScreenDevice().getDefaultConfiguration();

      Rectangle sysbounds= mSystemDefaultMonitor.getBounds();
      int minX= sysbounds.x, minY= sysbounds.y,
      maxX= sysbounds.x + sysbounds.width, maxY= sysbounds.y + sysbounds.height;
      mSystemFarRightMonitor= mSystemDefaultMonitor;
      mSystemFarLeftMonitor= mSystemDefaultMonitor;

      if( OVFeatureManager.useMultipleMonitors() ) {
        GraphicsDevice[] screens= ge.getScreenDevices();
        DebugUtils.println( DranoRaDebugControl.MONITORS, "Monitors.setDefaultConfiguration() count=" + screens.length);
        for (int i=0; i<screens.length; i++) {
          DebugUtils.println( DranoRaDebugControl.MONITORS, "   screen[ " + i + "] = " + screens[i]);

          if (screens[i].getType() == GraphicsDevice.TYPE_RASTER_SCREEN) {
            GraphicsConfiguration curr = screens[i].getDefaultConfiguration();
            ColorSpace colSpace= curr.getColorModel().getColorSpace();
            DebugUtils.println( DranoRaDebugControl.MONITORS, "Got colour space");
            // Colour spaces with a single component are neither counted nor added to the union.
            if( colSpace.getNumComponents() > 1 ) {
              mNumberOfMonitors++;
              Rectangle bounds = curr.getBounds();
              mMonitors.add( curr );
              DebugUtils.println( DranoRaDebugControl.MONITORS, 
                "Got bounds x=" + bounds.x + 
                " y= " + bounds.y +
                " width= " + bounds.width +
                " height " + bounds.height );

              if( mSystemFarRightMonitor == null ) {
                mSystemFarRightMonitor= curr;
                mSystemFarLeftMonitor= curr;
                minX= bounds.x;
                minY= bounds.y;
                maxX= bounds.x + bounds.width;
                maxY= bounds.y + bounds.height;
              } 
              else {
                if( bounds.x > mSystemFarRightMonitor.getBounds().x ) {
                  mSystemFarRightMonitor= curr;
                }
                if( bounds.x < mSystemFarLeftMonitor.getBounds().x ) {
                  mSystemFarLeftMonitor= curr;
                }
                // Any counted screen whose origin is not (0,0) marks the monitors as one shared
                // coordinate space.
                if( bounds.x != 0 || bounds.y != 0 ) {
                  mIsVirtual= true;
                }
                // Example: default (0,0,1920,1080) plus (-1280,0,1280,1024) gives a union of
                // (-1280,0,3200,1080).
                if (bounds.x < minX) minX= bounds.x;
                if (bounds.y < minY) minY= bounds.y;
                if (bounds.x+bounds.width > maxX) maxX= bounds.x+bounds.width;
                if (bounds.y+bounds.height > maxY) maxY= bounds.y+bounds.height;
              }
            }
            DebugUtils.println(DranoRaDebugControl.MONITORS, "          default config : type=" + colSpace.getType() + ", comp=" + colSpace.getNumComponents() +
            " bounds=" + curr.getBounds());
          } // End if
        } // End for
      } 
      else {
        // Without multiple-monitor support, every device is counted, but the union stays the
        // default monitor's bounds.
        mNumberOfMonitors = ge.getScreenDevices().length;
      }
      DebugUtils.println(DranoRaDebugControl.MONITORS, "   rightmost=" + mSystemFarRightMonitor + ",leftmost=" + mSystemFarLeftMonitor + ", virtual multi-screen=" + mIsVirtual);

      // Initialise the monitor for DranoRa
      if( mIsVirtual ) {
         // The leftmost monitor wins when both the leftmost and rightmost options are on.
         if( OVFeatureManager.useLeftmostMonitor() ) {
            DebugUtils.println( DranoRaDebugControl.MONITORS, "****** USE LEFT MONITOR ******");
            mDranoRaDefaultMonitor = mSystemFarLeftMonitor;
         }
         else if( OVFeatureManager.useRightmostMonitor() ) {
            DebugUtils.println( DranoRaDebugControl.MONITORS, "****** USE RIGHT MONITOR ******");
            mDranoRaDefaultMonitor = mSystemFarRightMonitor;
         }
         else {
            DebugUtils.println( DranoRaDebugControl.MONITORS, "****** USE DEFAULT MONITOR ******");
            mDranoRaDefaultMonitor = mSystemDefaultMonitor;
         }
      }
      else {
         mDranoRaDefaultMonitor = mSystemDefaultMonitor;
      }
      mMultiMonitorBoundary= new Rectangle(minX, minY, maxX-minX, maxY-minY);
      DebugUtils.println( DranoRaDebugControl.MONITORS, "Monitors bounds "+minX+","+minY+","+(maxX-minX)+","+(maxY-minY));
    }
  }

  private static GraphicsConfiguration findVirtualMonitor(Rectangle probe) {
      if (probe != null) {
    	  GraphicsEnvironment ge= GraphicsEnvironment.getLocalGraphicsEnvironment();    	    
    	  GraphicsDevice[] screens= ge.getScreenDevices();
    	  for (int i=0; i<screens.length; i++) {
    		  GraphicsConfiguration curr = screens[i].getDefaultConfiguration();
    		  Rectangle bounds= curr.getBounds();
		
    		  // Tests only the probe's top-left point. Left and top edges are inclusive, right and
    		  // bottom exclusive, so x=1920 belongs to a screen starting at 1920.
    		  if (bounds.x <= probe.x && bounds.y <= probe.y && bounds.x + bounds.width > probe.x && bounds.y + bounds.height > probe.y) {
    			  return curr;
    		  }
    	  }
      }

      return null;
  }

	/**
	 * Matches the device ID string saved in preferences. A null ID or no match returns null, so
	 * the caller falls back.
	 */
	private static GraphicsConfiguration findPreviousScreen(String id) {
		if (id != null) {
			GraphicsEnvironment ge = GraphicsEnvironment.getLocalGraphicsEnvironment();
			GraphicsDevice[] screens = ge.getScreenDevices();
			for (int i = 0; i < screens.length; i++) {
				String idString = screens[i].getIDstring();
				if (idString.equals(id)) {
					return screens[i].getDefaultConfiguration();
				}
			}
		}
		return null;
	}

}
