package com.dranora.ortho.wizard.osteotomy;

import com.dranora.archive.ObjectArchiveStream;
import com.dranora.gui.propertiesdialog.ItemPropertyParent;
import com.dranora.ortho.wizard.Wizard;
import com.dranora.ortho.wizard.WizardProperties;

import java.io.IOException;

/**
 * This class is a WizardProperties (an ItemProperties) for Deformity Animator
 */
public class DeformityAnimatorProperties extends WizardProperties
{
    
    /**
     * @param editController sets the parent Object
     */
    public DeformityAnimatorProperties(AbstractDeformityAnimator editController)
    {
        super(DEFORMITY_ANIMATORS_ID, editController);
    }
    
    /**
     * No-arg constructor for object-archive restoration.
     */
    public DeformityAnimatorProperties()
    {
        // no-op
    }
    
    /**
     * This key is stored in archives and must stay fixed.
     */
    final private static int OBJECT_ARCHIVE_KEY = 10019;
    
    /**
     * @param save ObjectArchiveStream
     * @throws IOException if the file is inaccessible
     * @throws ClassNotFoundException
     */
    @Override
    public void saveObjectArchive(ObjectArchiveStream save) throws IOException, ClassNotFoundException
    {
        save.writeComplexObject(this, OBJECT_ARCHIVE_KEY);
    }
    
    /**
     * Restores the Properties item from the parent wizard.
     */
    @Override
	public void restoreProperties()
    {
        // Display name, help context and toString come from the parent only when it is a Wizard.
        // The super call runs in every case.
        ItemPropertyParent propertyParent = getPropertyParent();
        if(propertyParent != null && propertyParent instanceof Wizard)
        {
            Wizard wizard = (Wizard)propertyParent;
            restoreProperties(wizard.toString(), wizard.getDisplayName(), wizard.getHelpContext());
        }
        super.restoreProperties();
    }
}
