package com.dranora.ortho.figure;

import com.pellarix.common.env.MTLDisposable;
import com.pellarix.common.util.DisposeUtils;
import com.dranora.display.api.Displayable;
import com.dranora.display.api.DrawingModel;
import com.dranora.display.api.VectorPad;
import com.dranora.display.model.colour.BasicColourManager;
import com.dranora.display.model.colour.ColourManager;
import com.dranora.display.model.colour.ColourProvider;
import com.dranora.ortho.overlay.Boundary;
import com.dranora.ortho.overlay.DisplayListItem;
import com.dranora.ortho.overlay.Handle;

import java.awt.Color;
import java.awt.Graphics;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Handles a layered list of Figures. These are drawn in order, so the
 * last Figure is drawn last, I.E it is drawn on top. Figures are removed
 * through the FigureList, which notifies each removed Figure so that it can
 * act to remove any other structures the Figure is contained within.
 * @see  Figure
 * @see  Figure#removeFigureAction
 */

public class FigureList implements ColourManager, MTLDisposable
{
  /**
   * Figures are kept in draw order: index 0 is drawn first and the last figure is drawn on top.
   * Hit tests scan from index 0, so the first match they return is the figure drawn lowest.
   */
  private List<Figure> mFigures;
  private transient boolean mVisible;
  private transient BasicColourManager mColourManager;
  private transient Displayable mParent;

  public FigureList(Displayable parent)
  {
    setParent(parent);
    mFigures = new ArrayList<Figure>();
    mVisible = true;
    // Every figure added through addFigure gets this manager as its colour ancestor, so colours
    // set on the list reach its figures.
    mColourManager = new BasicColourManager( this );
  }

  /**
   * release the resources for garbage collection
   */
  @Override
  public void dispose()
  {
    // Figures are disposed before the list is emptied. After dispose the list, colour manager and
    // parent are null, so any later call that uses them throws NullPointerException.
    DisposeUtils.disposeCollection(mFigures);
    DisposeUtils.clearCollection(mFigures);
    mFigures = null;
    DisposeUtils.dispose(mColourManager);
    mColourManager = null;
    mParent = null;
  }

  public void setParent(Displayable parent)
  {
    mParent=parent;
  }

  /**
   * findTextDisplayAtPosition
   *
   * @return OVDisplay
   */
  public OVDisplay findTextDisplayAtPosition(int x,int y)
  {
    OVDisplay found = null;
    Iterator<Figure> i = mFigures.iterator();
    while( i.hasNext() )
    {
      Figure fig = i.next();
      // Only label figures with a visible display are hit-tested. The first match in list order is
      // returned, or null if there is none.
      if( fig instanceof AbstractLabelFigure == false )// not a particular label figure continue
        continue;

      AbstractLabelFigure label = (AbstractLabelFigure)fig;
      OVDisplay display = label.getDisplay();
      if( display == null || display.isVisible() == false )
        continue;

      if( display.getBounds().contains(x,y) )
      {
        found = display;
        break;
      }
    }
    return found;
  }

  /**
   * findFigureAtPosition
   *
   * @return Figure
   */
  public Figure findFigureAtPosition(Handle[] handles,int x,int y)
  {
    Figure found = null;
    Iterator<Figure> i = mFigures.iterator();
    while (i.hasNext())
    {
      Figure fig = i.next();
      // Every figure must return a non-null Boundary for these handles.
      Boundary boundary = fig.getBounds(handles);
      if (boundary.contains(x, y))
      {
        found = fig;
        break;
      }
    }
    return found;
  }
  /**
   * Draw the text displays of the label Figures.
   */
  public final void drawTextDisplays(VectorPad panel,Graphics g,boolean itemSelected,boolean drawIfSelected)
  {
    Iterator<Figure> figItt = mFigures.iterator();
    while( figItt.hasNext() )
    {
      Figure f = figItt.next();
      if( f.isHiding() )
        continue;

      if( f instanceof AbstractLabelFigure == false )// not a particular label figure continue
        continue;

      AbstractLabelFigure label = (AbstractLabelFigure)f;
      OVDisplay display = label.getDisplay();
      if( display == null )
        continue;

      // The parent and size are refreshed on every call, before the selection test, so displays
      // that are not painted in this pass are still updated.
      display.setParent(panel);
      display.refreshSize();

      // drawIfSelected picks one half. True paints only selected displays and false paints only
      // unselected ones, so a caller can paint the two groups in separate passes.
      if( display.isSelected() && drawIfSelected )
        display.paint(g);
      else if( display.isSelected() == false && drawIfSelected == false )
        display.paint(g);
    }
  }
  public String toString()
  {
    // A trailing separator is kept, for example "<FigureList=a, b, >".
    StringBuffer rtnSB = new StringBuffer("<FigureList=");
    Iterator<Figure> i = mFigures.iterator();
    while( i.hasNext() )
    {
      Figure f = i.next();
      rtnSB.append(f+", ");
    }
    return( rtnSB.toString()+">");
  }
  /**
   * Resize the font of every Figure.
   */
  public void setFontResizeFactor(double resize)
  {
    Iterator<Figure> figItt = mFigures.iterator();
    while( figItt.hasNext() )
    {
      Figure f = figItt.next();
      f.setFontResizeFactor(resize);
    }
  }
  public String inspectData(String clauseStart)
  {
    StringBuffer local = new StringBuffer();
    Iterator<Figure> i = mFigures.iterator();
    while(i.hasNext())
    {
      com.dranora.ortho.figure.Figure curr = i.next();
      local.append(curr.inspectData(clauseStart));
    }
    return(local.toString());
  }

  public boolean setVisible(boolean visible)
  {
    // Returns true only when the state actually changes. Meter visibility follows the list's
    // visibility.
    if (visible != mVisible)
    {
      mVisible = visible;
      // Show or hide the meters
      setMetersVisible(mVisible);

      return true;
    }
    return false;
  }

  /**
   * Select the Figures.
   */
  public void setSelection(boolean selected)
  {
    Iterator<Figure> i = mFigures.iterator();
    while(i.hasNext())
    {
      Figure f = i.next();
      f.setSelected(selected);
    }
  }
  /**
   * Set the measure visibility for every label Figure.
   */
  public void setMetersVisible(boolean visible)
  {
    Iterator<Figure> figItt = mFigures.iterator();
    while( figItt.hasNext() )
    {
      Figure f = figItt.next();
      if( f instanceof AbstractLabelFigure == false )
        continue;

      AbstractLabelFigure label = (AbstractLabelFigure)f;
      label.setMeasuresVisible(visible);
    }
  }
  public boolean getVisible()
  {
    return mVisible;
  }
  public void killRotation()
  {
    Iterator<Figure> i = mFigures.iterator();
    while(i.hasNext())
    {
      Figure f = i.next();
      f.killRotatePoints();
    }
  }
  /**
   * This is the backing list's own iterator. Adding or removing figures while it is in use makes
   * it throw ConcurrentModificationException.
   */
  public Iterator<Figure> iterator()
  {
    return mFigures.iterator();
  }
  public int	size()
  {
    return mFigures.size();
  }
  public boolean contains(Figure figure)
  {
    return mFigures.contains(figure);
  }
  public boolean containsOVDisplay(OVDisplay display)
  {
    boolean contains = false;
    for ( Figure figure : mFigures)
    {
      if( figure instanceof AbstractLabelFigure && display == ((AbstractLabelFigure)figure).getDisplay() )
      {
        contains = true;
        break;
      }
    }

    return contains;
  }
  public void clear()
  {
    // Unlike removeFigure, this neither notifies nor disposes the figures it drops.
    mFigures.clear();
  }
  public Figure	get(int position)
  {
    return mFigures.get(position);
  }
  /**
   * setRotatePoints
   *
   * sets the rotation points for the FIRSTMOST figure in the list - they
   * are shared amongst all figures in the list
   */
  public void		setRotatePoints(double x1,double y1,double x2,double y2)
  {
    // An empty list is a no-op.
    if (size() > 0)
      get(0).setRotatePoints(x1,y1,x2,y2);
  }
  /**
   * killRotatePoints
   *
   * kills the rotation points for the FIRSTMOST figure in the list - they
   * are shared amongst all figures in the list
   */
  public void		killRotatePoints()
  {
    if (size() > 0)
      get(0).killRotatePoints();
  }
  /**
   * Draw this list.
   */
  public void draw(DisplayListItem owner, VectorPad panel, Handle[] handleList, Graphics g, boolean selected)
  {
    Iterator<Figure> figItt = mFigures.iterator();
    while( figItt.hasNext() )
    {
      Figure f = figItt.next();
      // The list's visibility is passed to each figure instead of ending the loop, so each figure
      // decides what to draw while hidden.
      f.completeDraw(panel,handleList,g,selected,mVisible);
    }
  }
  public void setVectorPanel(VectorPad vectorPanel)
  {
    Iterator<Figure> figItt = mFigures.iterator();
    while( figItt.hasNext() )
    {
      Figure f = figItt.next();
      f.setVectorPanel(vectorPanel);
    }
  }

  public final void add(int position, Figure fig)
  {
    // position must be between 0 and size(), otherwise IndexOutOfBoundsException is thrown.
    addFigure(position,fig);
  }

  public DrawingModel getDrawingModel()
  {
    // Throws NullPointerException when no parent is set or after dispose.
    return mParent.getDrawingModel();
  }

  public final void addFigure(int position, Figure fig)
  {
    fig.setParentList( this );
    fig.setColourAncestor( mColourManager );
    mFigures.add(position,fig);
  }

  public final boolean addFigure(Figure fig)
  {
    fig.setParentList( this );
    fig.setColourAncestor( mColourManager );
    return mFigures.add(fig);
  }

  /**
   * The Figure is told to remove itself from any other structures it is
   * contained within before it is taken out of the list.
   */
  public boolean removeFigure(Figure f)
  {
    // Both notifications run even when the figure is not in this list. The return value reports
    // only whether it was removed from the list.
    f.removeFigureAction();
    f.clearParentList();
    return mFigures.remove(f);
  }

  @Override
  public void setAncestor( ColourProvider ancestor )
  {
    mColourManager.setAncestor( ancestor );
  }

  @Override
  public void setColor( Color color )
  {
    mColourManager.setColor( color );
  }

  @Override
  public Color getColor()
  {
    return mColourManager.getColor();
  }

  @Override
  public void printColourTree( String callerID)
  {
    mColourManager.printColourTree( callerID );
  }
}
