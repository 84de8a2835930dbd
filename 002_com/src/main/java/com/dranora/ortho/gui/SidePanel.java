package com.dranora.ortho.gui;

import com.dranora.env.OVObservable;
import com.dranora.gui.OVBorderFactory;
import com.dranora.ortho.gui.editors.BasicEditor;
import com.dranora.util.DebugUtils;

import java.awt.BorderLayout;
import java.awt.Component;
import java.util.EmptyStackException;
import java.util.Iterator;
import java.util.Observer;
import java.util.Stack;

import javax.swing.JPanel;

/** JPanel side bar for panels. Possibly should not be JPanel.
    Is a stack, which displays the topmost panel and makes the others
    invisible.
*/
public class SidePanel extends JPanel
{
  /** Stack of panels. */
  private Stack mCurtains;

  /** Observers notified when the displayed panel changes. */
  private OVObservable mObs;

  public SidePanel()
  {
    setBorder(OVBorderFactory.createEmptyBorder(5));
    mObs = new OVObservable(getClass());
    setLayout(new BorderLayout());
    mCurtains = new Stack();
  }

  /** @return internationalised name of current panel. "" if unavailable */
  public String getCurrentPanelName()
  {
    // Stays "" when the stack is empty or the top panel is not a BasicEditor.
    String name = "";
    JPanel p = currentCurtainPanel();

    if (p instanceof BasicEditor)
    {
      name = ((BasicEditor)p).getTitle();
    }

    return name;
  }

  public void addObserver(final Observer x)
  {
    mObs.addObserver(x);
  }

  /** Push the panel onto the stack. If the resulting curtain was previously
      hidden then it becomes visible.
      This fails if the current curtain does not allow closing.
      @param p Panel to push
      @return true if ok, false if not allowed
  */
  public boolean pushCurtainPanel(JPanel p)
  {
    boolean pushOK = false;

    if (!mCurtains.empty())
    {
      // Every panel on the stack is cast to BasicEditor here and in the other stack operations, so
      // pushing anything else makes them throw ClassCastException.
      Component topCurtain = (Component)mCurtains.peek();
      // Pushing the panel that is already on top changes nothing and reports success.
      pushOK = (p == topCurtain);
      if ((topCurtain != null) && (p != topCurtain) &&
          ((BasicEditor)topCurtain).canClosePanel())
      {
        hideCurtainPanel(topCurtain);
        // A panel already lower in the stack gets a second entry rather than being moved;
        // becomeTopCurtain removes the old entry first.
        mCurtains.push(p);
        displayCurtainPanel(p);
        pushOK = true;
      }
    }
    else
    {
      mCurtains.push(p);
      displayCurtainPanel(p);
      pushOK = true;
    }

    return pushOK;
  }

  /** Pop the current curtain. Will fail if there is not at least one more curtain
      beneath.
      @return true if ok, false if not allowed
  */
  public boolean popCurtainPanel()
  {
    boolean popOK = false;

    if (!mCurtains.empty())
    {
      Component topCurtain = (Component)mCurtains.peek();

      if ((topCurtain != null) &&
          ((BasicEditor)topCurtain).canClosePanel())
      {
        hideCurtainPanel(topCurtain);
        // Popping the only curtain still removes it and leaves the side panel empty, but returns
        // false.
        removeAll();
        mCurtains.pop();

        // show next panel down
        if (!mCurtains.empty())
        {
          Component p = (Component)mCurtains.peek();
          displayCurtainPanel(p);
          popOK = true;
        }
      }
    }

    return popOK;
  }

  /** Replace the top of stack with the new panel, or if the stack is empty
      then push it.
      @param newPanel replacement panel
      @return true if ok, false if not allowed
  */
  public boolean replaceCurrentCurtainPanel(JPanel newPanel)
  {
 boolean replaceCurrentOK = false;

    if (mCurtains.empty())
    {
      mCurtains.push(newPanel);
      displayCurtainPanel(newPanel);
      replaceCurrentOK = true;
    }
    else
    {
      Component topCurtain = (Component)mCurtains.peek();

      // Replacing the top with itself is refused and returns false.
      if ((topCurtain != null) && (topCurtain != newPanel) &&
          ((BasicEditor)topCurtain).canClosePanel())
      {
        hideCurtainPanel(topCurtain);
        mCurtains.pop();
        mCurtains.push(newPanel);
        displayCurtainPanel(newPanel);
        replaceCurrentOK = true;
      }
    }

    return replaceCurrentOK;
  }

  /** Replace any existing curtain panel with the new panel, or if the stack is
       empty then push it. The existing panel is removed from the stack and
       the replacement is pushed on top.
       @param old Panel to replace
       @param repl replacement
       @return true if ok, false if not allowed
   */
  public boolean replaceExistingCurtainPanel(JPanel old, JPanel repl)
  {
   boolean replaceExistingOK = false;

    if (!mCurtains.empty())
    {
      Component topCurtain = (Component)mCurtains.peek();

      if ((topCurtain != null) && (old != repl) &&
          ((BasicEditor)topCurtain).canClosePanel())
      {
        // old need not be the top or even on the stack. The current top is hidden either way, and
        // when repl is null nothing is shown afterwards and false is returned.
        removeCurtain(old);
        hideCurtainPanel(topCurtain);

        // now push new curtain, if any to be displayed
        if (repl != null)
        {
          // Any earlier entry for repl is dropped, so it appears on the stack only once.
          removeCurtain(repl);
          mCurtains.push(repl);
          displayCurtainPanel(repl);
          replaceExistingOK = true;
        }
      }
    }
    else
    {
      mCurtains.push(repl);
      displayCurtainPanel(repl);
      replaceExistingOK = true;
    }

    return replaceExistingOK;
  }

  /** @return the current panel if it can be closed; null otherwise
  */
  public BasicEditor getCurrentCurtainPanel()
  {
    // Returns null both for an empty stack and for a top panel that refuses to close.
    if (!mCurtains.empty())
    {
      BasicEditor top = (BasicEditor)mCurtains.peek();
      if ((top != null) && top.canClosePanel())
      {
        return top;
      }
    }
    return null;
  }

  /** Determine if we can pop curtains, find out if topmost one will close
      NB also indicates true if nothing in stack!
      @return true if ok, false if not allowed
  */
  public boolean canClose()
  {
    try
    {
       // peek throws EmptyStackException on an empty stack, which is caught and treated as "can
       // close".
       Component topCurtain = (Component)mCurtains.peek();
       return ((topCurtain == null) ||
          ((BasicEditor)topCurtain).canClosePanel());
    }
    catch (EmptyStackException e)
    {
      return true;
    }
  }

  /** If the panel is in the stack but not on top, move it to the top.
      @param p
  */
  public void becomeTopCurtain(JPanel p)
  {
    // Unlike canClose, this peek is not guarded, so an empty stack throws EmptyStackException.
    Component topCurtain = (Component)mCurtains.peek();
    int index = mCurtains.indexOf(p);
    if ((topCurtain != p) && removeCurtain(p))
    {
      if (!pushCurtainPanel(p))
      {
        mCurtains.insertElementAt(p, index);
      }
    }
  }

  private boolean removeCurtain(JPanel p)
  {
    // Figure out if this is now is in the stack
    // NB no further check on where in list!
    JPanel ex;
    Iterator i;
    boolean found = false;

    i = mCurtains.iterator();
    while (i.hasNext())
    {
      ex = (JPanel)i.next();
      // JPanel does not override equals, so this is an identity test; only the first matching
      // entry is removed.
      if (ex.equals(p))
      {
        i.remove();
        found = true;
        break;
      }
    }

    return found;
  }

  public JPanel currentCurtainPanel()
  {
    if (mCurtains.empty())
    {
      return null;
    }
    else
    {
      return (JPanel)mCurtains.peek();
    }
  }

  /** Debug stuff. */
  private void printStack(String message)
  {
    DebugUtils.println(message + "   STACK:");
    Iterator i = mCurtains.iterator();
    while (i.hasNext())
    {
      JPanel ex = (JPanel)i.next();
      DebugUtils.println("    " + ex.getClass());
    }
  }

  /** Handle the visual updates etc.
      Strategy for this is to actually remove everything, then add back the
      top one.
  */
  private void displayCurtainPanel(Component p)
  {
    // Non-BasicEditor panels are never added to the container, so nothing is shown for them.
    if (p instanceof BasicEditor)
    {
      // Only the top panel is ever a child, and observers are notified after it has been told it
      // is becoming visible.
      removeAll();
      add((BasicEditor)p, BorderLayout.CENTER);
      ((BasicEditor)p).becomingVisible();
      p.requestFocus();
      mObs.setChanged();
      mObs.notifyObservers();
    }
  }

  private void hideCurtainPanel(Component p)
  {
    // Hiding only notifies the editor and observers; the panel stays a child until
    // displayCurtainPanel or popCurtainPanel removes it.
    if (p instanceof BasicEditor)
    {
      ((BasicEditor)p).becomingInvisible();
      mObs.setChanged();
      mObs.notifyObservers();
    }
  }

  /** See if the current curtain panel wants to be displayed on the right hand
      side of the window.
      @return True if the curtain panel wants to be displayed on the right hand
      side, otherwise false.
  */
  public boolean displayOnRightHandSide()
  {
    boolean displayOnRHS = false;

    BasicEditor editor = getCurrentCurtainPanel();
    if (editor != null)
    {
      displayOnRHS = editor.displayOnRightHandSide();
    }

    return displayOnRHS;
  }
}
