package com.pellarix.swing.panel.grid;

import com.pellarix.common.env.MTLDisposable;

import java.awt.event.KeyListener;
import java.awt.event.MouseListener;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import javax.swing.JPanel;

/**
 * Base for panels that lay out a collection of options in rows. Subclasses build the components in
 * refresh() from the groups returned by groupOptions().
 */
public abstract class MTLAbstractGridPanel extends JPanel implements MTLDisposable {

    /**
     * A value of zero or below puts one option on each row, whatever the mode.
     */
    private int mRowColCount = -1;
    private MTLGridLayoutMode mMode = MTLGridLayoutMode.ROW;
    private Collection<?> mOptions = new ArrayList<Object> ();

    /**
     * Cleans up the panel.
     */
    @Override
    public void dispose () {
        MouseListener[] ml = getMouseListeners();
        for (int i = 0; i < ml.length; i++) {
            removeMouseListener(ml[i]);
        }
        KeyListener[] kl = getKeyListeners();
        for (int i = 0; i < kl.length; i++) {
            removeKeyListener(kl[i]);
        }

        mOptions.clear();
        mOptions = null;

        removeAll();
    }

    /**
     * Set fixed number of columns or rows for the panel layout.
     *
     * @param count
     * @param mode
     */
    public void setMode (int count, MTLGridLayoutMode mode) {
        // The panel is rebuilt only when the count or the mode actually changes.
        boolean refresh = false;
        
        if ( mRowColCount != count ) {
            mRowColCount = count;
            refresh = true;
        }
        
        if ( mMode != mode ) {
            mMode = mode;
            refresh = true;
        }
        
        if ( refresh ) {
            refresh();
        }
    }

    /**
     * Sets the options to display on the panel. This method will build the GUI and select any
     * object currently selected that is also in the setObjects list. In the case that the selected
     * object is not in the set objects list, you should call setSelectedItem directly after
     * setting the available objects to choose.
     *
     * @param options Collection
     */
    public void setOptions(Collection<?> options) {
        // A null argument stores an empty list instead of null, and the panel is rebuilt with no
        // options.
        if (options == null) {
            mOptions = new ArrayList<Object> ();
            refresh();
        } else if (!mOptions.equals(options)) {
            mOptions = new ArrayList<Object> (options);
            refresh();
        }
    }

    /**
     * Sets the options to display on the panel. This method will build the GUI and select any
     * object currently selected that is also in the setObjects list. In the case that the selected
     * object is not in the set objects list, you should call setSelectedItem directly after
     * setting the available objects to choose.
     *
     * @param iteratorOptions Iterator
     */
    public void setOptions(Iterator<?> iteratorOptions) {
        // This drains the iterator into a new list, so the iterator is exhausted afterwards.
        Collection<Object> options = new ArrayList<Object>();
        while (iteratorOptions.hasNext ()) {
            options.add(iteratorOptions.next ());
        }
        setOptions(options);
    }

    /**
     * Refresh the panel layout
     */
    public abstract void refresh ();

    /**
     * Group the specified options into List sets
     */
    protected List[] groupOptions () {

        List<List<Object>> listOfLists = new ArrayList<List<Object>> ();

        // A float makes the division below round up instead of truncating.
        float total = mOptions.size ();
        int colCount = 1;
        if (mRowColCount > 0){
            if (mMode == MTLGridLayoutMode.ROW) {
                // In ROW mode the count is the number of rows, so each row holds ceil(total /
                // rows) options. For example, 7 options in 3 rows gives 3 per row, as rows of 3, 3
                // and 1.
                colCount = (int) Math.ceil (total / mRowColCount);
            } else if (mMode == MTLGridLayoutMode.COLUMN) {
                // In COLUMN mode the count is the number of options per row. For example, 7
                // options with 4 columns gives rows of 4 and 3.
                colCount = mRowColCount;
            }
        }

        Iterator<?> optionsItt = mOptions.iterator ();
        while (optionsItt.hasNext ()) {
            List<Object> subList = new ArrayList<Object> ();
            // Only the last group can be shorter than colCount, and no group is ever empty.
            for (int i = 0; i < colCount; i++) {
                if (optionsItt.hasNext ()) {
                    subList.add (optionsItt.next());
                }
            }
            listOfLists.add (subList);
        }

        // No options give a zero-length array.
        List[] arrayOfLists = new List[listOfLists.size ()];
        listOfLists.toArray (arrayOfLists);

        return arrayOfLists;

    }

}
