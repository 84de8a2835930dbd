/*
 * Lays out children in one vertical column through VFLayout. Beside the ordinary Swing child list
 * it keeps a second list that pairs each child with a VFPosition and a VFMode. Each add overload
 * records an entry in that list and then adds the component to the panel, and removals drop both.
 * VFLayout asks iterator() for the entries, which sorts them so TOP entries come first, then all
 * others, then BOTTOM, and reads each entry's mode to decide how its height is set.
 */
package com.pellarix.swing.panel.verticalflow;

import java.awt.Component;
import java.awt.LayoutManager;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import javax.swing.JPanel;

public class MTLVerticalFlowPanel extends JPanel {

    /**
     * A single shared comparator, used only by ComponentList.iterator to order entries by
     * position.
     */
    private static final Comparator<VFLayoutComponent> LAYOUT_POSITION_COMPARATOR =
        new LayoutComparator();

    private ComponentList mComponentList;
    /**
     * Set by the public constructor, or filled in lazily by getClassName.
     */
    private String mClassName;

    public MTLVerticalFlowPanel(String className) {
        this();
        mClassName = className;
    }

    /**
     * JPanel's constructor calls the overridden setLayout with this VFLayout, which passes its
     * check. mComponentList is assigned only after that call returns.
     */
    protected MTLVerticalFlowPanel() {
        super(new VFLayout());
        mComponentList = new ComponentList();
    }

    /**
     * Strips the package from the runtime class name, so a.b.Foo gives Foo. A name with no dot
     * leaves mClassName null, and null is returned.
     */
    protected String getClassName() {
        if (mClassName == null) {
            String clazz = getClass().getName();
            int pos = clazz.lastIndexOf(".");
            if (pos > 0) {
                mClassName = clazz.substring(pos + 1);
            }
        }
        return mClassName;
    }

    /**
     * Maps a BorderLayout-style string: North becomes TOP, South becomes BOTTOM, and anything else
     * becomes CENTER, always with ADAPTIVE mode. The string must not be null, because equals is
     * called on it.
     */
    public void add(Component component, String constraints) {
        VFPosition position = convertConstraints(constraints);
        add(component, position, VFMode.ADAPTIVE);
    }

    /**
     * Plain adds get CENTER position and ADAPTIVE mode.
     */
    public Component add(Component component) {
        mComponentList.add(new VFLayoutComponent(component, VFPosition.CENTER, VFMode.ADAPTIVE));
        return super.add(component);
    }

    public void add(Component component, VFPosition position, VFMode mode) {
        mComponentList.add(new VFLayoutComponent(component, position, mode));
        super.add(component);
    }

    /**
     * The component is looked up before super.remove, because after that the index points
     * elsewhere or is out of range.
     */
    public void remove(int index) {
        Component component = getComponent(index);
        mComponentList.remove(component);
        super.remove(index);

    }

    public void removeAll() {
        mComponentList.removeAll();
        super.removeAll();
    }

    Iterator<VFLayoutComponent> iterator() {
        return mComponentList.iterator();
    }

    /**
     * Throws IllegalStateException for any manager other than a VFLayout, since only VFLayout
     * reads the position and mode list.
     */
    public void setLayout(LayoutManager layoutManager) {
        if (!(layoutManager instanceof VFLayout)) {
            throw new IllegalStateException("MTLCollapsiblePaneContainer.setLayout(): " +
                                            "Can only support MTLCollapsibleLayout.");
        }
        super.setLayout(layoutManager);
    }

    private VFPosition convertConstraints(String constraints) {
        VFPosition position = VFPosition.CENTER;
        if (constraints.equals("North")) {
            position = VFPosition.TOP;
        } else if (constraints.equals("South")) {
            position = VFPosition.BOTTOM;
        }
        return position;
    }

    /*
     * Class that maintains an ordered collection of VFLayoutComponents.
     */
    private static class ComponentList {

        private List<VFLayoutComponent> mComponentList;

        public ComponentList() {
            mComponentList = new ArrayList<VFLayoutComponent>();
        }

        /**
         * Sorts the stored list in place on every call. Collections.sort is stable, so entries
         * with equal positions keep their insertion order: adding A centre, B top and C bottom
         * yields B, A, C.
         */
        public Iterator<VFLayoutComponent> iterator() {
            Collections.sort(mComponentList, LAYOUT_POSITION_COMPARATOR);
            return mComponentList.iterator();
        }

        /**
         * Skips an entry equal to one already stored.
         */
        public void add(VFLayoutComponent component) {
            if (!mComponentList.contains(component)) {
                mComponentList.add(component);
            }
        }

        /**
         * Removes only the first entry that wraps the given component. Breaking right after the
         * list's own remove keeps the iterator from advancing over a modified list, which would
         * throw ConcurrentModificationException.
         */
        public void remove(Component component) {
            Iterator<VFLayoutComponent> iterator = mComponentList.iterator();
            VFLayoutComponent collapsibleComponent;
            while (iterator.hasNext()) {
                collapsibleComponent = iterator.next();
                if (collapsibleComponent.isComponent(component)) {
                    mComponentList.remove(collapsibleComponent);
                    break;
                }
            }
        }

        public void removeAll() {
            mComponentList.clear();
        }
    }

    /**
     * Ranks TOP as -1, BOTTOM as 1 and every other position as 0, so subtracting two ranks gives a
     * small signed result.
     */
    private static class LayoutComparator implements Comparator {

        public int compare(Object arg0, Object arg1) {
            VFLayoutComponent lc1 = (VFLayoutComponent)arg0;
            VFLayoutComponent lc2 = (VFLayoutComponent)arg1;

            int position1 = getIntValue(lc1.getLayoutPosition());
            int position2 = getIntValue(lc2.getLayoutPosition());

            return position1 - position2;
        }

        private int getIntValue(VFPosition layoutPosition) {
            int value = 0;
            if (layoutPosition == VFPosition.TOP) {
                value = -1;
            } else if (layoutPosition == VFPosition.BOTTOM) {
                value = 1;
            }
            return value;
        }
    }
}
