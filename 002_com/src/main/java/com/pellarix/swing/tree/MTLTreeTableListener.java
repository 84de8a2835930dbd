/*
 * Routes mouse and key events of an MTLTree to the header rows drawn inside it. Each mouse event
 * is hit-tested to a tree row: a header row is inspected by briefly placing its renderer component
 * in the tree, so a column separator under the mouse can start a resize and a clicked column field
 * can become the selected column, while other MTLTreeNode rows get the event forwarded. While a
 * separator is dragged, the separator and the last screen point are kept as shared state, the
 * column is resized on each drag event, and the state is cleared on release. Key releases expand,
 * collapse, or step the selection past header rows.
 */
package com.pellarix.swing.tree;

import com.pellarix.swing.common.swing.MTLColumnHeaderFieldPanel;
import com.pellarix.swing.common.swing.MTLColumnHeaderPanel;
import com.pellarix.swing.common.swing.MTLColumnHeaderSeperator;
import com.pellarix.swing.tree.nodes.MTLTreeNode;
import com.pellarix.swing.tree.nodes.MTLTreeTableHeaderNode;
import com.pellarix.swing.tree.swing.MTLTree;
import com.pellarix.swing.tree.swing.MTLTreeTableColumnExt;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;

import javax.swing.SwingUtilities;
import javax.swing.tree.TreeCellRenderer;
import javax.swing.tree.TreePath;

/**
 * Observes the {@link MTLTree} either based on keyboard or mouse events to handle the interaction with the headers in 
 * the {@link MTLTree}.
 *
 */
public class MTLTreeTableListener implements MouseMotionListener, MouseListener, KeyListener
{
	/**
	 * Separator whose column is being resized; it is set only between a press or drag on a
	 * separator and the next mouse release, and while it is set every mouse event takes the resize
	 * branch instead of the hit-test.
	 */
	private MTLColumnHeaderSeperator mDraggedSeperator = null; 
	/**
	 * Screen position of the last drag event handled, used as the base for the next width change.
	 */
	private Point mStartDraggedPoint = null;

	public MTLTreeTableListener()
	{
	}
	
	@Override
	public void mouseClicked(MouseEvent mouseEvent)
	{
		processMouseEvent(mouseEvent);
	}

	@Override
	public void mouseEntered(MouseEvent mouseEvent)
	{
		processMouseEvent(mouseEvent);
	}

	@Override
	public void mouseMoved(MouseEvent mouseEvent)
	{
		processMouseEvent(mouseEvent);
	}

	@Override
	public void mouseExited(MouseEvent mouseEvent)
	{
		processMouseEvent(mouseEvent);
	}

	@Override
	public void mousePressed(MouseEvent mouseEvent)
	{
		processMouseEvent(mouseEvent);
	}

	@Override
	public void mouseReleased(MouseEvent mouseEvent)
	{
		processMouseEvent(mouseEvent);
	}

	@Override
	public void mouseDragged(MouseEvent mouseEvent)
	{
		processMouseEvent(mouseEvent);
	}

	@Override
	public void keyPressed(KeyEvent keyEvent)
	{
		processKeyEvent(keyEvent);
	}

	@Override
	public void keyReleased(KeyEvent keyEvent)
	{
		processKeyEvent(keyEvent);
	}
	
	@Override
	public void keyTyped(KeyEvent keyEvent)
	{
		processKeyEvent(keyEvent);
	}
	
	/**
	 * Acts only on key release. Enter expands and Escape collapses the selected path; for Up or
	 * Down, if the selection now sits on a header row, it moves one more row in the same direction
	 * so headers are stepped over, e.g. Down landing on a header at row 4 ends at row 5.
	 */
	protected void processKeyEvent(KeyEvent keyEvent)
	{
		if(keyEvent.getID() == KeyEvent.KEY_RELEASED)
		{
			MTLTree tree = (MTLTree)keyEvent.getSource();
			TreePath treePath = tree.getSelectionPath();
			if(keyEvent.getKeyCode() == KeyEvent.VK_ENTER)
			{
				tree.expandPath(treePath);
			}
			if(keyEvent.getKeyCode() == KeyEvent.VK_ESCAPE)
			{
				tree.collapsePath(treePath);
			}
			if(keyEvent.getKeyCode() == KeyEvent.VK_UP || keyEvent.getKeyCode() == KeyEvent.VK_DOWN)
			{
				Object selectedNode = treePath.getLastPathComponent();
				// Skip over header rows when navigating with the arrow keys.
				if(selectedNode instanceof MTLTreeTableHeaderNode)
				{
					int selectedRow = tree.getRowForPath(treePath);
					if(keyEvent.getKeyCode() == KeyEvent.VK_UP)
					{
						selectedRow--;
					}
					if(keyEvent.getKeyCode() == KeyEvent.VK_DOWN)
					{
						selectedRow++;
					}
					tree.setSelectionRow(selectedRow);
				}
			}
		}
	}
		
	protected void processMouseEvent(MouseEvent mouseEvent)
	{
		final MTLTree tree = (MTLTree)mouseEvent.getSource();
		// Every event first resets the cursor; the hit-test below sets the resize or component
		// cursor again where it applies.
		tree.setCursor(Cursor.getDefaultCursor());
		
		// Convert local to global coordinates.
		Point globalPoint = mouseEvent.getPoint();
		// Drag deltas use screen coordinates, so they do not depend on the tree's own coordinate
		// space.
		SwingUtilities.convertPointToScreen(globalPoint, tree);
		// No resize active: find the row under the mouse and dispatch by node type; points outside
		// any row are ignored.
		if(mDraggedSeperator == null)
		{
			final int x = mouseEvent.getX(); 
			final int y = mouseEvent.getY(); 
			TreePath treePath = tree.getPathForLocation(x, y);
			if(treePath != null)
			{
				Object lastNode = treePath.getLastPathComponent();
				if(lastNode instanceof MTLTreeTableHeaderNode)
				{
					MTLTreeTableHeaderNode mtlTreeNodeHeader = (MTLTreeTableHeaderNode)lastNode;
					
					processTreeNodeHeader(mtlTreeNodeHeader, tree, treePath, mouseEvent, globalPoint);
				}
				else if(lastNode instanceof MTLTreeNode)
				{
					((MTLTreeNode)lastNode).processMouseEvent(mouseEvent);
				}
			}
		}
		else
		{
			// Resize active: only drag and release events act here, other events do nothing until
			// release.
			if(mouseEvent.getID() == MouseEvent.MOUSE_DRAGGED)
			{
				// E.g. last point x=500 and now x=507 gives a delta of 7, the stored point becomes
				// 507, and a following drag to 505 gives -2.
				int deltaX = (globalPoint.x - mStartDraggedPoint.x);
				mStartDraggedPoint = globalPoint;
				mDraggedSeperator.changeColumnSizeBy(deltaX);
				
				// Repaint the tree in order to see the effect.
				tree.updateTree();
				tree.setCursor(Cursor.getPredefinedCursor(Cursor.E_RESIZE_CURSOR));
			}
			else if(mouseEvent.getID() == MouseEvent.MOUSE_RELEASED)
			{
				// Repaint and erase the dragging.
				mDraggedSeperator = null;
				tree.updateTree();
				tree.setCursor(Cursor.getDefaultCursor());
			}			
		}
	}

	/**
	 * Header rows are painted by the renderer rather than existing as child components, so the
	 * renderer component for this row is sized to the row bounds and added to the tree; that lets
	 * getComponentAt find the separator or column field under the mouse. It is removed again at
	 * the end.
	 */
	private void processTreeNodeHeader(MTLTreeTableHeaderNode mtlTreeNodeHeader, MTLTree tree, TreePath treePath, MouseEvent event, Point globalPoint)
	{
		int selectedRowIndex = tree.getRowForPath(treePath);
		TreeCellRenderer cellRenderer = tree.getCellRenderer();
		Component rendererComponent = cellRenderer.getTreeCellRendererComponent(tree, mtlTreeNodeHeader, false, false, true, selectedRowIndex, false);
		if(rendererComponent != null)
		{
			final Rectangle rowBounds = tree.getRowBounds(selectedRowIndex);
			rendererComponent.setBounds(rowBounds);
			
			// Layout validate and repaint.
			tree.add(rendererComponent);
			tree.invalidate();
			tree.validate();
			tree.repaint();
			
            // Reformat the point based on the component head panel.
			Point localPoint = SwingUtilities.convertPoint(tree, event.getPoint(), rendererComponent);
		    Component componentAt = null;

		    // This goes deeper into the component up to the renderer components.
			componentAt = rendererComponent.getComponentAt(localPoint.x, localPoint.y);
			if(componentAt != null)
			{				
				// The cursor of the sub-component under the mouse is shown, so a separator can
				// display its own cursor.
				tree.setCursor(componentAt.getCursor());
				
		    	if(componentAt instanceof MTLColumnHeaderSeperator)
		    	{
		    		// A resize starts only on press or drag and only when none is active; after
		    		// this, processMouseEvent takes the resize branch.
		    		if((event.getID() == MouseEvent.MOUSE_DRAGGED ||
		    				event.getID() == MouseEvent.MOUSE_PRESSED) && 
		    					mDraggedSeperator == null)
		    		{
			    		mDraggedSeperator = (MTLColumnHeaderSeperator)componentAt;
			    		mStartDraggedPoint = globalPoint;
		    		}
		    	}
		    	else if(componentAt instanceof MTLColumnHeaderPanel)
		    	{
		    		// Adjust the local point for the column header panel
		    		Point localPointForColumnPanel = SwingUtilities.convertPoint(rendererComponent, 
		    				localPoint, 
		    					componentAt);
		    		// Second hit-test, inside the column header panel, to find the field of a
		    		// single column.
		    		Component componentAtColumn = componentAt.getComponentAt(localPointForColumnPanel.x, localPointForColumnPanel.y);
		    		if(componentAtColumn instanceof MTLColumnHeaderFieldPanel)
		    		{
		    			if(event.getID() == MouseEvent.MOUSE_CLICKED)
		    			{
			    			// Selection of the header column.
			    			MTLColumnHeaderFieldPanel mtlHeaderPanel = (MTLColumnHeaderFieldPanel)componentAtColumn;
			    			// The field's column index is mapped to the header's column, which
			    			// becomes the selected column.
			    			MTLTreeTableColumnExt columnAt = mtlTreeNodeHeader.getColumnAt(mtlHeaderPanel.getColumnIndex());
			    			mtlTreeNodeHeader.setSelectedColumn(columnAt);
			    			
							// Manually call updates on the tree.
			    			tree.updateTree();
		    			}
		    		}
		    	}
			}
			// Taking the renderer out again keeps it out of the tree's component hierarchy once
			// the hit-test is done.
			tree.remove(rendererComponent);
		}
	}
}
