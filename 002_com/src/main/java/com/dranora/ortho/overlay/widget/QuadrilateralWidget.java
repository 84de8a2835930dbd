package com.dranora.ortho.overlay.widget;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public interface QuadrilateralWidget extends PolygonWidget {
	
	/**
	 * Corner IDs run from north west round to south west, numbered 0 to 3.
	 */
	public static final int NORTH_WEST = 0;
	public static final int NORTH_EAST = 1;
	public static final int SOUTH_EAST = 2;
	public static final int SOUTH_WEST = 3;
	
	//NOTE that the order of the values and the order in which the include the relevant corners is important - it
	//defines the ordering of the indices in the Arrays.asList() calls below.
	public enum DraggableComponent {
		/**
		 * Each side lists its two corners in a fixed order. BODY has no corners, so getHandleKeys
		 * returns null for it and callers must check for that.
		 */
		NORTH(Arrays.asList(NORTH_WEST, NORTH_EAST)), EAST(Arrays.asList(NORTH_EAST, SOUTH_EAST)), WEST(Arrays.asList(NORTH_WEST, SOUTH_WEST)), 
		SOUTH(Arrays.asList(SOUTH_WEST, SOUTH_EAST)), BODY(null);
		
		private final List<Integer> mHandleKeys;
	
		private DraggableComponent(List<Integer> handleKeys) {
			mHandleKeys = handleKeys == null ? null : Collections.unmodifiableList(handleKeys);
		}
		
		protected List<Integer> getHandleKeys() {
			return mHandleKeys;
		}
	}

	void setDraggableComponents(DraggableComponent... components);
	
}
