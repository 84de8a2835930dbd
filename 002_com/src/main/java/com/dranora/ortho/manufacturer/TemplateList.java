package com.dranora.ortho.manufacturer;

import com.dranora.display.api.DisplayablesList;
import com.dranora.ortho.overlay.animator.displayable.AnimateableDisplayableAccessor;

import java.util.Iterator;
import java.util.ListIterator;

/**
 * View over a displayables list giving access only to the templates representing prostheses.<br>
 * <br>  
 * Note: each template could support many prostheses and have many figures assigned to it.
 */
public class TemplateList {

    /**
     * Null until setDisplayList() is called; until then iteration yields nothing.
     */
    private DisplayablesList mDisplayables = null;

    public String inspectData(String pageInfo) {
        // With no list this returns pageInfo followed by "null".
        if (mDisplayables == null) return pageInfo+mDisplayables;
        return mDisplayables.inspectData(pageInfo);
    }
    
    public void updateFigures(boolean updateEditPanel) {
        if (mDisplayables != null) {
            for(Iterator<ProsthesisTemplate> i = iterator(); i.hasNext(); ) {
                ProsthesisTemplate curr = i.next();
                curr.updateFigures(updateEditPanel);
            }
        }
    }

    public Iterator<ProsthesisTemplate> iterator() {
        return new TemplateIterator(mDisplayables);
    }

    public void setDisplayList(DisplayablesList list) {
        mDisplayables = list;
    }

    /**
     * A match needs the same Prosthesis instance (reference equality) and an equal assembly name;
     * lateTemplate.getAssemblyName() must not be null.
     */
    public boolean containsMatchingTemplate(ProsthesisTemplate lateTemplate) {
        boolean matchingTemplatePresent = false;
        for(Iterator<ProsthesisTemplate> itt=iterator(); itt.hasNext(); ) {
            ProsthesisTemplate test = itt.next();
            if(lateTemplate.getProsthesis() != test.getProsthesis()) {
                continue;
            }
            if(lateTemplate.getAssemblyName().equals(test.getAssemblyName())) {
                matchingTemplatePresent = true; // assembly names must match as well
                break;
            }
        }
        return matchingTemplatePresent;
    }
    
    /**
     * Tests each of the templates contained in the TemplateList for having implemented
     * the AnimateableDisplayableAccessor interface and allowing the animator.
     * 
     * @return boolean true in the event that one or more animateable displayables have been found in the 
     * 						TemplateList, false otherwise
     */
    public boolean animateableTemplatesPresent() {
    	boolean animateablesPresent = false;
        for(Iterator<ProsthesisTemplate> i=iterator(); i.hasNext(); ) {
            ProsthesisTemplate t = i.next();
            // the iterator should only ever return templates, but lets check anyway
            if(t instanceof AnimateableDisplayableAccessor) {
            	AnimateableDisplayableAccessor template = (AnimateableDisplayableAccessor) t;
	            if(template.isAnimatorAllowed()) {
	            	animateablesPresent = true;
	            	break;
	            }
            }
        }
        return animateablesPresent;
    }
    
    private static class TemplateIterator implements Iterator<ProsthesisTemplate> {

        ListIterator mIter;

        public TemplateIterator(DisplayablesList templates) {
            if(templates!=null) {
                mIter = templates.listIterator();
            }
        }

        /**
         * Must follow a true hasNext(): it skips elements that are not templates and fails once
         * the list runs out.
         */
        public ProsthesisTemplate next() {
            Object curr;
            do{curr = mIter.next();}
                while(!(curr instanceof ProsthesisTemplate)); 
            return (ProsthesisTemplate)curr;
        }

        public boolean hasNext() {
            boolean has = false;
            if(mIter!=null) {
            	// ignore Displayable list elements which are NOT ProsthesisTemplates
                Object curr;
                // Non-template elements are passed over for good; only the found template is
                // stepped back over.
                do{if(!mIter.hasNext()){return has;} 
                	 curr = mIter.next();} 
                    while(!(curr instanceof ProsthesisTemplate));
                // Steps back so the following next() returns the template just found.
                mIter.previous();
                has = true;
            }
            return has;
        }

        public void remove() {
            mIter.remove();
        }
    }
}
