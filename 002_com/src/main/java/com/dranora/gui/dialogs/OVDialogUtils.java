package com.dranora.gui.dialogs;

import com.dranora.ortho.env.Monitors;

import java.awt.Component;
import java.awt.Rectangle;

class OVDialogUtils {
	/**
	 * Centres thisComponent on comp's midpoint. For example, comp at x=100 with width 400 has its
	 * middle at 300, so a 200-wide dialog lands at x=200.
	 */
	public static void setMiddleOfComponent(Component thisComponent, Component comp) {
		if (!comp.isVisible() || comp.getWidth() <= 0 || comp.getHeight() <= 0) {
			// We are not visible so center in DranoRa
			setMiddleOfDranoRa(thisComponent);
		} else { 
		    // Find the middle of the current component
		    int newx = comp.getX() + comp.getWidth() / 2;
		    // Remove half of our width so that it is at the middle
		    newx = newx - thisComponent.getWidth() / 2;
		
		    // Find the middle of the current component
		    int newy = comp.getY() + comp.getHeight() / 2;
		    // Remove half of our height so that it is at the middle
		    newy = newy - thisComponent.getHeight() / 2;
		
		    // Now set the location of this component
		    thisComponent.setLocation(newx, newy);
		}
	}
	
	public static void setMiddleOfComponent(Component thisComponent) {
		int newx = 0;
		int newy = 0;
		Component comp = thisComponent.getParent();
		// A null parent centres on the current monitor, and so does a parent that has a size. Only
		// a parent with zero width or height uses the DranoRa area.
		if (comp != null && (comp.getWidth() == 0 || comp.getHeight() == 0)) {
			// We are not visible so center in DranoRa
			setMiddleOfDranoRa(thisComponent);
		} else {
		    // Get the bounds of the current monitor
			Rectangle winRect = Monitors.getCurrentMonitorBounds().getBounds();
		
		    // Remove half of our width so that it is at the middle
		    newx = winRect.x + (winRect.width - thisComponent.getWidth()) / 2;
		    
		    // Remove half of our height so that it is at the middle
		    newy = winRect.y + (winRect.height - thisComponent.getHeight()) / 2;
		    
		    // Now set the location of this component
		    thisComponent.setLocation(newx, newy);
		}
	}

	public static void setMiddleOfDranoRa(Component dranoRaComponent) {
		int newx = 0;
		int newy = 0;
		// Get default monitors bounds
	    Rectangle winRect = Monitors.getDranoRaMonitorBounds().getBounds();
	    // Get the current component so we can center within it
	    Component comp = OVDialogFactory.getCurrentComponent();
	    // If we have a component
	    if (comp != null) {
	    	Rectangle mainFrameBounds = comp.getBounds();
		    // The component's bounds replace the monitor's only when both sides are positive. A
		    // component wider than the area gets a negative offset: (800 - 1000) / 2 = -100.
		    if (mainFrameBounds.width > 0 && mainFrameBounds.height > 0) {
		    	// Use the component's bounds instead of the monitor's
		    	winRect = mainFrameBounds;
		    }
	    }
	
	    // Remove half of our width so that it is at the middle
	    newx = winRect.x + (winRect.width - dranoRaComponent.getWidth()) / 2;
	    
	    // Remove half of our height so that it is at the middle
	    newy = winRect.y + (winRect.height - dranoRaComponent.getHeight()) / 2;
	    
	    // Now set the location of this component
	    dranoRaComponent.setLocation(newx, newy);
	}
	
	
	

}
