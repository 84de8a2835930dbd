package com.dranora.ortho.gui;

import java.awt.Component;
import java.util.HashSet;
import java.util.Iterator;

// This class exists so that it's possible to add Components to a TimePassingGroup
// such that when it is started, all added Components are automatically made
// busy. And if Components are added when it is already busy, they are automatically
// made busy.
// Components added to a group stay referenced until they are removed.
public class TimePassingGroupManager
{
  /**
   * A set, so each component is registered once and TimePassing gets at most one add per component
   * from this group.
   */
  private HashSet<Component> mComponentSet = new HashSet<Component>();
  private boolean mBusy;

  public void addComponent(Component component)
  {
    synchronized (this)
    {
      // A component joining while the group is busy starts animating at once; one leaving while
      // busy has its cursor reset.
      if (mComponentSet.add(component) && mBusy)
      {
        TimePassing.addBusyComponent(component);
      }
    }
  }

  public void removeComponent(Component component)
  {
    synchronized (this)
    {
      if (mComponentSet.remove(component) && mBusy)
      {
        TimePassing.removeBusyComponent(component);
      }
    }
  }

  public void startTimePassing()
  {
    synchronized (this)
    {
      // Repeated start or end calls are ignored, which keeps each add to TimePassing paired with
      // one remove.
      if (!mBusy)
      {
        Iterator<Component> iterator = mComponentSet.iterator();
        while (iterator.hasNext())
        {
          TimePassing.addBusyComponent(iterator.next());
        }
        mBusy = true;
      }
    }
  }

  public void endTimePassing()
  {
    synchronized (this)
    {
      if (mBusy)
      {
        Iterator<Component> iterator = mComponentSet.iterator();
        while (iterator.hasNext())
        {
          TimePassing.removeBusyComponent(iterator.next());
        }
        mBusy = false;
      }
    }
  }
}
