package com.dranora.ortho.gui;

import com.pellarix.swing.cursors.MTLCursor;
import com.dranora.gui.cursors.OVCursor;
import com.dranora.ortho.env.Log;

import java.awt.Component;
import java.awt.Cursor;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * This manages the Display of the "Busy/Wait" cursor for Components that
 * are temporarily unable to receive mouse events. It does this by
 * consistently changing the cursors of ALL registered Components of the GUI,
 * including Frames and such. This covers the whole "busy" screen - but it needs
 * the full Component (and its children) to be registered for the cursor change
 * to work.
 *
 * Calling Code is expected to handle any threading that is needed.
 */
public class TimePassing
{
  /**
   * Created on the first add and kept afterwards. Its thread is a daemon, so it does not keep the
   * JVM alive.
   */
  private static TimePassingRunner mTimePassingSingleton;

  private TimePassing()
  {
    // API
  }

  public static synchronized void addBusyComponent(final Component component)
  {
    if (component == null)
    {
      // Failsafe
      return;
    }

    if (mTimePassingSingleton == null)
    {
      mTimePassingSingleton = new TimePassingRunner();
      Thread t = new Thread(mTimePassingSingleton, "TimePassing");
      t.setDaemon(true);
      t.start();
    }

    mTimePassingSingleton.add(component);
  }

  public static synchronized void removeBusyComponent(final Component component)
  {
    if ((mTimePassingSingleton == null) || (component == null))
    {
      // Failsafe
      return;
    }

    try
    {
      mTimePassingSingleton.remove(component);
    }
    catch(InterruptedException ignore)
    {
      mTimePassingSingleton.clearAll();
      mTimePassingSingleton = null;
    }
  }

  private static class TimePassingRunner implements Runnable
  {
    // Modifiable collection of components
    private final List<Component> mComponents = new ArrayList<Component>();

    // Unmodifiable lists of default and Busy Cursors
    private final List<Cursor> mBusyCursors;
    private final Cursor mDefaultCursor = OVCursor.POINTER.getCursor();

    private TimePassingRunner()
    {
      assert(mDefaultCursor != null): "MTLCursor is " +
          "supplying a null Pointer Cursor!";

      List<Cursor> modifyableBusyCursors = new ArrayList<Cursor>();

      MTLCursor [] ovBusyCursors = OVCursor.WAITING;
      assert(ovBusyCursors != null && ovBusyCursors.length > 0): "MTLCursor is " +
          "not supplying any busy Cursors!";
      for (MTLCursor mtlCursor : ovBusyCursors)
      {
        Cursor cursor = mtlCursor.getCursor();
        assert(cursor != null): "MTLCursor is " +
          "supplying null busy Cursors!";
        modifyableBusyCursors.add(cursor);
      }

      mBusyCursors = Collections.unmodifiableList(modifyableBusyCursors);
    }

    public void run()
    {
      try
      {
        // OVCursor.WAITING must hold at least one cursor. The constructor only asserts this, and
        // with none the first frame throws ArrayIndexOutOfBoundsException.
        int numCursors = mBusyCursors.size();
        Cursor [] busyCursorArray = mBusyCursors.toArray(new Cursor[numCursors]);

        while(true)
        {
          // Only start animating if we've got components to animate, if we
          // don't have any, then just wait until we do...
          synchronized (mComponents)
          {
            // An if is enough here: after a spurious wake-up, the emptiness check below simply
            // skips the animation.
            if(mComponents.isEmpty())
            {
              mComponents.wait();
            }
          }

          int cursorNum = 0;
          // Short delay before the animation starts.
          synchronized (mComponents)
          {
            // add's notifyAll can cut this wait short. If every component is removed within these
            // 500 ms, no busy cursor is shown at all.
            mComponents.wait(500);
          }

          while (!mComponents.isEmpty())
          {
            animateCursors(busyCursorArray[cursorNum]);
            // Cycle through the busy cursors
            if (cursorNum == numCursors - 1)
            {
              // Wraps to the first cursor. With three cursors the order is 0, 1, 2, 0, so one full
              // cycle takes about 1.2 s at 400 ms per frame.
              cursorNum = 0;
            }
            else
            {
              cursorNum++;
            }

            // Now we wait until all the Components are removed, or the timeout
            // expires. We try for a fairly relaxed animation rate.
            synchronized (mComponents)
            {
              // remove does not notify, so each frame lasts the full 400 ms even after the list
              // empties; add's notifyAll can end it early.
              mComponents.wait(400);
            }
          }
        }
      }
      catch (InterruptedException ie)
      {
        // Interrupted: stop the thread.
        return;
      }
    }

    private void add(Component c)
    {
      synchronized (mComponents)
      {
        // Duplicates are kept. A component added twice needs two removes, and after the first one
        // the next frame sets the busy cursor again.
        mComponents.add(c);
        // Wake up the animation thread
        if(!mComponents.isEmpty())
        {
          mComponents.notifyAll();
        }
      }
    }

    private void remove(Component c) throws InterruptedException
    {
      try
      {
        synchronized (mComponents)
        {
          boolean wasBusy = mComponents.remove(c);
          if (!wasBusy)
          {
            // I really don't expect this to be called like this.
            Log.reportError("TimePassing.remove() when component not busy");
          }
        }
      }
      finally
      {
        // Always reset the cursor, even if we didn't find the Component in
        // the list before.
        c.setCursor(mDefaultCursor);
      }
    }

    private void animateCursors(Cursor cursor)
    {
      synchronized (mComponents)
      {
        Iterator<Component> i = mComponents.iterator();
        while (i.hasNext())
        {
          Component c = i.next();
          c.setCursor(cursor);
        }
      }
    }

    private void clearAll()
    {
      synchronized (mComponents)
      {
        Iterator<Component> i = mComponents.iterator();
        while (i.hasNext())
        {
          Component c = i.next();
          c.setCursor(mDefaultCursor);
        }
        mComponents.clear();
      }
    }


  }
}
