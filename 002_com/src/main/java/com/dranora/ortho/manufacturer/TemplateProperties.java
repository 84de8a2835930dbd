package com.dranora.ortho.manufacturer;

import com.dranora.archive.ObjectArchiveStream;
import com.dranora.gui.propertiesdialog.ItemPropertyParent;
import com.dranora.ortho.help.context.HelpContext;
import com.dranora.ortho.overlay.DisplayListItemProperties;

import java.io.IOException;

/**
 * TemplateProperties are <it>DisplayListItemProperties</it> for a
 * ProsthesisTemplate instance.
 */
public class TemplateProperties extends DisplayListItemProperties { 

    private ProsthesisTemplate mTemplate;  // technical debt: rather reference the Displayable directly

    public TemplateProperties(ProsthesisTemplate item) {
        // The titles come from the template's prosthesis and assembly names, so item must not be
        // null.
        super(103, item.getProsthesisNameDisplay(), item.getAssemblyNameDisplay(), 
              item.getHelpContext(), item);
        mTemplate = item;
    }

    public TemplateProperties(int actionID, String displayTitle, String i18nDisplayTitle, 
                              HelpContext context) {
        // No template is attached, so getFurtherInformation() returns an empty string.
        super(actionID, displayTitle, i18nDisplayTitle, context, null);
    }

    /**
     * Constructor to be used for retained objects only.
     * Only the contained ItemPropertyParent is omitted. */
    public TemplateProperties() {
        // mTemplate stays null until restoreProperties() re-attaches it from the property parent.
        super();
    }

    public String getFurtherInformation() {
        return mTemplate!=null?                                   // detailed assembly information 
               mTemplate.getTooltip(): "";
    }

    public void saveObjectArchive(ObjectArchiveStream save) 
                 throws IOException, ClassNotFoundException {
        save.writeComplexObject(this, PROPERTIES_TEMPLATES_ARC);
    }

    /**
     * Re-attaches the template from the property parent and restores the
     * name, assembly name and help context from it.
     */
    public void restoreProperties() {
        ItemPropertyParent propertyParent = getPropertyParent();
        // If the parent is not a ProsthesisTemplate, the names are left unchanged and only the
        // superclass restore runs.
        if(propertyParent instanceof ProsthesisTemplate) {
            mTemplate = (ProsthesisTemplate) propertyParent;
            restoreProperties(mTemplate.getProsthesisNameDisplay(),
                              mTemplate.getAssemblyNameDisplay(),
                              mTemplate.getHelpContext());
        }
        super.restoreProperties();
    }
}
