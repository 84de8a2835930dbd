package com.dranora.ortho.wizard.osteotomy;

import com.dranora.ortho.geometry.UPoint;

public interface OsteotomyAnimator 
{
  /**
   * Sentinel meaning no handle id is assigned; setDerived checks for it before indexing the handle
   * array.
   */
  static final int NO_HANDLE = -1;
  /**
   * ORIG_OFFSET through PIVOT_OFFSET (0 to 6) index the handles of one fragment.
   */
  static final int ORIG_OFFSET = 0;
  static final int PROXAXIS_OFFSET = 1;
  static final int PROXCUT_OFFSET = 2;
  static final int DRAG_OFFSET = 3;
  static final int ROT_OFFSET = 4;
  static final int DISTCUT_OFFSET = 5;
  static final int PIVOT_OFFSET = 6;
  /**
   * One past the last offset. A new per-fragment offset requires this count to be raised.
   */
  static final int FRAG_HANDLE_COUNT = 7;

 /** 
 * Reset the animator to use the passed outline.
 * @param points must be a closed loop model outline for this animator
 * @param reboot true if this animator should reboot upon reset  
 * @exception OsteotomyException if points are illegal
 */
  public  void reset( UPoint [] points,  boolean reboot )
    throws OsteotomyException;
  
  /** 
   * Reset the animator to use the passed osteotomy bones.  This animator
   * will be fitted to the bones upper contour points.
	 *<p>
	 * Uses drawing model coordinates
   *@param bones the correctable bones to use for the outline
   *@param planner the deformity planner
	 *@param drawingModelPoint the deformity planner origin
	 *@param drawingModelCoraTwoPoint the deformity planner target cora
   *@param reboot true if this animator should reboot upon reset  
   *@exception OsteotomyException if points are illegal
   */
  public void reset( CorrectableBoneList bones, 
                     AbstractDeformityPlanner planner, 
                     UPoint drawingModelPoint, UPoint drawingModelCoraTwoPoint, boolean reboot )
    throws OsteotomyException;
  public void setVisible( boolean visible);
  public void setFragmentVisibilities( boolean visible);
}
