/*
 * Wraps a tag for use in connectivity queries, exposing its value representation, a label for
 * display and hooks that convert text between query and display forms.
 */
package com.dranora.ortho.gui.connectivity;

import com.pellarix.common.image.tag.ICTagDicom;
import com.pellarix.datatag.tag.MTLValueRepresentation;
import com.pellarix.datatag.tag.Tag;

public class ConnectivityQueryTag {

    private Tag mICTag;

    public ConnectivityQueryTag(Tag icTag){
        mICTag = icTag;
    }

    public MTLValueRepresentation getValueRepresentation(){
        return mICTag.getValueRepresentation();
    }

    public String getLabel(){
        // DICOM tags are labelled with their display name; any other tag falls back to its plain
        // name.
        if(mICTag instanceof ICTagDicom)
        {
           return ((ICTagDicom)mICTag).getDisplayName();
        }
        return mICTag.getName();
    }

    /**
     * Both conversions return the text unchanged here; subclasses can override them to change the
     * form.
     */
    public String parseForQuery(String text){
        return text;
    }

    public String parseForDisplay(String text){
        return text;
    }

    public Tag getTag() {
        return mICTag;
    }
}
