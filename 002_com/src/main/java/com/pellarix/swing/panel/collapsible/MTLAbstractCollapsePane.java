package com.pellarix.swing.panel.collapsible;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.LayoutManager;
import java.util.HashSet;
import java.util.Set;

import javax.swing.BoxLayout;
import javax.swing.JPanel;

import org.jdesktop.swingx.JXPanel;

/**
 * Children added through add() go into an inner panel at CENTER, and the border parts go straight
 * into this pane. When collapsed, the inner panel counts as zero size, so every size equals the
 * border size.
 */
public abstract class MTLAbstractCollapsePane extends JXPanel
{
	private CollapsableInternalPanel mInternalComponent;
	private boolean mIsCollapsed;
	/**
	 * A HashSet, so a listener added twice is held once, and the call order is not fixed.
	 */
	private Set<MTLCollapseChangeListener> mMTLCollapseChangeListeners;

	public MTLAbstractCollapsePane()
	{
		// This runs before mInternalComponent is set, so the overridden setLayout() applies the
		// BorderLayout to this pane itself.
		setLayout(new BorderLayout());
		mIsCollapsed = false;
		mMTLCollapseChangeListeners = new HashSet<MTLCollapseChangeListener>();
		mInternalComponent = new CollapsableInternalPanel();
		// Must use super.add()!
		super.add(mInternalComponent, BorderLayout.CENTER);
	}

	/**
	 * Return the border component's size.
	 * 
	 * @return border component's size.
	 */
	protected abstract Dimension getBorderSize();

	/**
	 * Add a collapse change listener.
	 * 
	 * @param listener
	 *            Listener to add.
	 */
	public void addChangeListener(MTLCollapseChangeListener listener)
	{
		// Null listeners are ignored, not rejected.
		if (listener != null)
		{
			mMTLCollapseChangeListeners.add(listener);
		}
	}

	public void removeChangeListener(MTLCollapseChangeListener listener)
	{
		if (listener != null)
		{
			mMTLCollapseChangeListeners.remove(listener);
		}
	}

	public void removeAllChangeListeners()
	{
		mMTLCollapseChangeListeners.clear();
	}

	/*
	 * ************* JPanel Methods
	 ******************************/
	public void add(Component component, String constraints)
	{
		// Content goes to the inner panel, never to this pane's own BorderLayout, so the border
		// slots stay with the border parts.
		mInternalComponent.add(component, constraints);
		recalculateSize();
	}

	@Override
	public Component add(Component component)
	{
		Component addedComponent = mInternalComponent.add(component);
		recalculateSize();
		return addedComponent;
	}

	@Override
	public void add(Component component, Object constraints)
	{
		mInternalComponent.add(component, constraints);
		recalculateSize();
	}

	@Override
	public Component add(Component component, int index)
	{
		Component addedComponent = mInternalComponent.add(component, index);
		recalculateSize();
		return addedComponent;
	}

	@Override
	public void add(Component component, Object constraints, int index)
	{
		mInternalComponent.add(component, constraints, index);
		recalculateSize();
	}

	@Override
	public void remove(int index)
	{
		mInternalComponent.remove(index);
		recalculateSize();
	}

	@Override
	public void remove(Component component)
	{
		if (component.getParent() == mInternalComponent)
		{
			mInternalComponent.remove(component);
			recalculateSize();
		}
		else
		{
			super.remove(component);
		}
	}

	@Override
	public void removeAll()
	{
		mInternalComponent.removeAll();
		recalculateSize();
	}

	@Override
	public void setLayout(LayoutManager layoutManager)
	{
		// BoxLayout has to be done via different method.
		if (layoutManager instanceof BoxLayout)
		{
			// A BoxLayout is bound to one container, so one built for this pane would not work on
			// the inner panel.
			throw new IllegalStateException("MTLAbstractCollapsiblePane.setLayout(): To use a BoxLayout, use setBoxLayout() method.");
		}

		// Null only while constructors run, including the JPanel constructor's own setLayout call.
		if (mInternalComponent == null)
		{
			// We haven't been initialised yet.
			super.setLayout(layoutManager);
		}
		else
		{
			mInternalComponent.setLayout(layoutManager);
		}
	}

	public void setBoxLayout(int axis)
	{
		if (mInternalComponent == null)
		{
			// We haven't been initialised yet.
			super.setLayout(new BoxLayout(this, axis));
		}
		else
		{
			mInternalComponent.setLayout(new BoxLayout(mInternalComponent, axis));
		}
	}

	public boolean isCollapsed()
	{
		return mIsCollapsed;
	}

	public void setCollapsed(boolean collapse)
	{
		mIsCollapsed = collapse;

		// Sizes are updated before listeners run, so they see the new sizes. Listeners are
		// notified even when the flag did not change.
		recalculateSize();

		// Notify Listeners of the change.
		notfiyCollpasedChange();
	}

	public void setVisible(boolean visible)
	{
		super.setVisible(visible);
		recalculateSize();
	}

	/**
	 * Combines the dimension of the component and the border into one dimension.
	 * 
	 * @param component
	 *            Dimension of the component.
	 * @param border
	 *            Dimension of the border.
	 * 
	 * @return Dimension of the combined component.
	 */
	protected Dimension combineDimensions(Dimension component, Dimension border)
	{
		Dimension combined = new Dimension();

		// No overflow check. For example, a 200x100 component with an 8x24 border gives 208x124.
		combined.width = component.width + border.width;
		combined.height = component.height + border.height;

		return combined;
	}

	protected Dimension getComponentPreferredSize()
	{
		Dimension size = new Dimension();

		// When collapsed, a zero Dimension is returned, so the combined size is just the border.
		if (!isCollapsed())
		{
			size = mInternalComponent.getPreferredSize();
		}

		return size;
	}

	protected Dimension getComponentMinimumSize()
	{
		Dimension size = new Dimension();

		if (!isCollapsed())
		{
			size = mInternalComponent.getMinimumSize();
		}

		return size;
	}

	protected Dimension getComponentMaximumSize()
	{
		Dimension size = new Dimension();

		if (!isCollapsed())
		{
			size = mInternalComponent.getMaximumSize();
		}

		return size;
	}

	@Override
	public void setPreferredSize(Dimension preferredSize)
	{
		// The size setters go to the inner panel, because recalculateSize() overwrites this pane's
		// own sizes on every call.
		mInternalComponent.setPreferredSize(preferredSize);
	}

	@Override
	public void setMinimumSize(Dimension minimumSize)
	{
		mInternalComponent.setMinimumSize(minimumSize);
	}

	@Override
	public void setMaximumSize(Dimension maximumSize)
	{
		mInternalComponent.setMaximumSize(maximumSize);
	}

	@Override
	public Dimension getPreferredSize()
	{
		// Enforce it's always correctly calculated
		recalculateSize();
		// Each size query revalidates the inner panel and resets all three sizes.
		return super.getPreferredSize();
	}

	@Override
	public Dimension getMinimumSize()
	{
		// Enforce it's always correctly calculated
		recalculateSize();
		return super.getMinimumSize();
	}

	@Override
	public Dimension getMaximumSize()
	{
		// Enforce it's always correctly calculated
		recalculateSize();
		return super.getMaximumSize();
	}

	/**
	 * Does the Size calculations:
	 * 
	 * Sets the Preferred, Minimum, and Maixmum sizes.
	 */
	public void recalculateSize()
	{
		// Because our sizes are set manually, the internal component has to be
		// revalidated before they are computed.
		mInternalComponent.revalidate();

		// The super setters are needed here, because the overridden ones send to the inner panel.
		// getBorderSize() must already work when this is first called.
		super.setPreferredSize(combineDimensions(getComponentPreferredSize(), getBorderSize()));
		super.setMinimumSize(combineDimensions(getComponentMinimumSize(), getBorderSize()));
		super.setMaximumSize(combineDimensions(getComponentMaximumSize(), getBorderSize()));
	}

	// ////////////////////////
	// NEVER allow border re-layout. Avoids complications.
	protected void addBorderComponent(Component component, String constraints)
	{
		// Must use super.add()!
		super.add(component, constraints);
	}

	/*
	 * Inform all listeners of a collapse change.
	 */
	private void notfiyCollpasedChange()
	{
		for (MTLCollapseChangeListener listener : mMTLCollapseChangeListeners)
		{
			// A listener must not add or remove listeners during this call, or the HashSet
			// iterator throws ConcurrentModificationException.
			listener.notifyCollapseChange(this);
		}
	}

	private static class CollapsableInternalPanel extends JPanel
	{
		public CollapsableInternalPanel()
		{
			super();

			setLayout(new BorderLayout());
		}

		/**
		 * The cast assumes the parent is the pane that created this panel, which the constructor
		 * ensures.
		 */
		public void validate()
		{
			super.validate();

			((MTLAbstractCollapsePane) this.getParent()).recalculateSize();
		}

		/**
		 * Hiding collapses the pane instead of hiding this panel, and super.setVisible is never
		 * called, so the panel itself stays visible.
		 */
		@Override
		public void setVisible(boolean visible)
		{
			((MTLAbstractCollapsePane) this.getParent()).setCollapsed(!visible);
		}
	}
}
