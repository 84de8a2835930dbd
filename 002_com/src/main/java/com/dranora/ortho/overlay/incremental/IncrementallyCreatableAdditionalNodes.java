package com.dranora.ortho.overlay.incremental;

import com.dranora.ortho.geometry.DPoint;

/**
 * This interface provides additional functionality to the IncrementallyCreatable
 * interface by providing methods to add and delete individual nodes in the
 * shape. Different shape types can implement the detail according to their
 * needs.
 */
public interface IncrementallyCreatableAdditionalNodes extends IncrementallyCreatable {
	/**
	 * Queries the implementing object as to whether it can allow the addition
	 * of a node at the position indicated by x,y. This means that there could
	 * validly be a node inserted into the shape after clicking at the position
	 * defined by x,y.
	 * @param dPoint world coordinate to test
	 * @return true if possible, false otherwise
	 */
	boolean canAddNodeAt(DPoint dPoint);

	/**
	 * Adds a node to the implementing object at the position
	 * indicated by x,y.
	 * @param dPoint world coordinate at which to add node
	 * @return true if added, false otherwise
	 */
	boolean addNode(DPoint dPoint);

	/**
	 * Queries the implementing object as to whether it can allow the deletion
	 * of the supplied handleNum.  This means that when this method returns
	 * true, this handle can validly be deleted.  This, along with the
	 * nodeCount indicates whether the node specified by handleNum can really be
	 * removed.
	 * @param handleNum ordinal of handle at which to delete node
	 * @return true if possible to delete, false otherwise
	 */
	boolean canDelNode(int handleNum);

	/**
	 * Deletes a node to the implementing object at the position
	 * indicated by hit node number
	 * @param handleNum ordinal of handle at which to delete node
	 * @return true if deleted, false otherwise
	 */
	boolean deleteNode(int handleNum);

	/**
	 * The number of nodes in the object.
	 * @return int which is the running count of nodes in this object
	 */
	int getNodeCount();

	/**
	 * Insert a node at the end of this object with the supplied handle number.
	 * Returned boolean indicates whether the caller can expect more to follow.
	 * @param handleNum number of handle to create
	 * @param point Point to set for supplied handleNum
	 * @return true if more nodes are expected
	 */
	boolean createNode(int handleNum, DPoint point);

	/**
	 * Continue moving the insert point along.
	 * @param shiftKey true is shift pressed restrict to 45 degree mode
	 * @param rightButton true if the right mouse button is used
	 * @param dPoint coordinate in real image space
	 */
	void moveCreatedNode(boolean shiftKey, boolean rightButton, DPoint dPoint);
}
