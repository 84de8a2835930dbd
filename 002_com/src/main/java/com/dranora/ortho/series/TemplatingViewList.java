/*
 * Holds an ordered array of templating views and forwards prosthesis template updates, display
 * refreshes and data inspection to each view in order. The array is replaced by a new one on every
 * add or remove, so it always has exactly size() slots. Views can be looked up by index or by
 * unique ID.
 */
package com.dranora.ortho.series;

import com.pellarix.common.util.DisposeUtils;
import com.dranora.ortho.manufacturer.Prosthesis;

import java.util.Collection;
import java.util.Iterator;

/**
 * This class deals with a collection of TemplatingView objects in order to deal with the
 * TemplatingViews as a whole. For adding and removing objects the internal array of references
 * is replaced by a new one of the changed size.
 */
public class TemplatingViewList {

    private TemplatingView[] mViews;


   public TemplatingViewList() {
       mViews = new TemplatingView[0];
   }
    
   /**
    * Every element must be a TemplatingView. Anything else, including null, raises
    * IllegalArgumentException and the list is not built.
    */
   public TemplatingViewList(Collection c) {
       mViews = new TemplatingView[c.size()];
       int j=0;
       for (Iterator i=c.iterator(); i.hasNext();) {
           Object curr = i.next();
           if (!(curr instanceof TemplatingView)) {
               throw new IllegalArgumentException("Attempt to add something other than a TemplatingView: "+curr);
           }
           mViews[j++] = (TemplatingView)curr;
       }
   }

   public void updatePropertiesForProsthesisTemplate(Prosthesis prosthesis) {
       
       for (int i=0; i<mViews.length; i++) {
           mViews[i].updatePropertiesForProsthesisTemplate(prosthesis);
       }
       
   }
   
   public void updateProsthesisTemplates(Prosthesis prosthesis) {
       
       for (int i=0; i<mViews.length; i++) {
           mViews[i].updateProsthesisTemplates(prosthesis, false);
       }
       
   }
   
   
   //returns the inspection output of all views
   public String inspectData(String clauseStart) {
       
       // Outputs are joined in view order with no separator.
       StringBuffer local = new StringBuffer();
       for (int i=0; i<mViews.length; i++) {
           local.append(mViews[i].inspectData(clauseStart));
       }
       
       return local.toString();
   }
   
   
   public void updateDisplays() {
       
       for (int i=0; i<mViews.length; i++) {
           mViews[i].updateDisplay(false);
       }
       
   }


   public TemplatingView get(int index) {
       return mViews[index];
   }

   /**
    * Returns a copy, so changing the returned array does not alter this list.
    */
   public TemplatingView[] getViews() {
       TemplatingView[] views = new TemplatingView[mViews.length];
       System.arraycopy(mViews, 0, views, 0, mViews.length);
       return views;
   }

   public void set(int index, TemplatingView view) {
       mViews[index] = view;
   }

   public int size() {
       return mViews.length;
   }

   public void clear() {
       // Disposes every view before the list is emptied.
       DisposeUtils.disposeArray(mViews);
       mViews = new TemplatingView[0];
   }

   public void add(TemplatingView view) {
       TemplatingView[] old = mViews;
       mViews = new TemplatingView[old.length+1];
       for (int i=0; i<old.length; i++) mViews[i] = old[i];
       mViews[old.length] = view;
   }

   /**
    * Only the first occurrence is removed: newN equals oldN only until the first skip, so later
    * duplicates are copied. The removed view is told it is losing currency and its editing is
    * closed. An absent view leaves the list unchanged.
    */
   public void remove(TemplatingView view) {
       TemplatingView[] old = mViews;
       boolean present = false;
       for (int oldN=0; oldN<old.length; oldN++)
           if (old[oldN] == view) {
               present = true; break;
           }

       if (present) {
           mViews = new TemplatingView[old.length-1];
           int newN=0;
           for (int oldN=0; oldN<old.length; oldN++) {
               if (old[oldN] == view && newN == oldN) {
                   view.losingCurrency();
                   view.closeEditing();
               } else mViews[newN++] = old[oldN];
           }
       }
   }

   /**
    * Scans every view without stopping, so with duplicate IDs the last match is returned. Returns
    * null when nothing matches.
    */
   public TemplatingView getTemplatingView(int uniqueID) {
       TemplatingView view = null;
       for (int i = 0; i < mViews.length; i++) {
           if (mViews[i].getUniqueID() == uniqueID) {
               view = mViews[i];
           }
       }
       return view;
   }
}
