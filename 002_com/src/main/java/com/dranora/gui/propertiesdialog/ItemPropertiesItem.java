/*
 * Holds a single ItemProperties for an item and hands its notifications to the abstract
 * updateFromProperties, once setProperties has registered the item as an observer. The properties
 * are built lazily: getProperties asks the subclass to create them in setupProperties, then runs
 * initialiseProperties on the new set. On archive restore, the stored class ID picks which
 * concrete properties class to create. initialiseProperties runs on that empty instance, and the
 * stream then fills it in. restoreToAction and restoreProperties finish that restore once the item
 * is in use, and saving writes the properties only when they exist.
 */
package com.dranora.gui.propertiesdialog;

import com.pellarix.common.env.MTLDisposable;
import com.pellarix.common.util.DisposeUtils;
import com.dranora.archive.ObjectArchiveStream;
import com.dranora.archive.ObjectRestoreStream;
import com.dranora.ortho.archive.DranoRaArchivable;
import com.dranora.ortho.manufacturer.ProsthesisProperties;
import com.dranora.ortho.manufacturer.TemplateProperties;
import com.dranora.ortho.spine.wizard.VertebraWidgetProperties;
import com.dranora.ortho.toolbar.buttons.displaylistitem.ToolProperties;
import com.dranora.ortho.trauma.TraumaProperties;
import com.dranora.ortho.trauma.screws.ScrewProperties;
import com.dranora.ortho.trauma.screws.ScrewProsthesisProperties;
import com.dranora.ortho.wizard.RisserGradeWizardProperties;
import com.dranora.ortho.wizard.WizardProperties;
import com.dranora.ortho.wizard.osteotomy.DeformityAnimatorProperties;
import com.dranora.ortho.wizard.osteotomy.DeformityPlannerProperties;
import com.dranora.ortho.wizard.osteotomy.OsteotomyCutProperties;
import com.dranora.ortho.wizard.osteotomy.OsteotomyCutViewProperties;
import com.dranora.orthovet.wizard.osteotomy.axes.TibPlateauAxisLatVETProperties;

import java.io.IOException;
import java.io.OptionalDataException;
import java.util.Observable;
import java.util.Observer;

/**
 * An abstract item which holds an {@link ItemProperties} object and observes it for changes.
 */
public abstract class ItemPropertiesItem extends AbstractItemPropertiesContainer
                                         implements Observer, DranoRaArchivable, MTLDisposable {

    /**
     * Stays null until setProperties, setupProperties or an archive restore supplies it, so
     * callers of getProperties(false) may receive null.
     */
    private ItemProperties mItemProps = null;


    public void dispose() {
        // The field is cleared after disposal, so a later getProperties(true) builds and
        // initialises a fresh set.
        DisposeUtils.dispose(new MTLDisposable[]{mItemProps});
        mItemProps = null;
    }

    /**
     * Get the {@link ItemProperties} object of this item.
     * @param initialiseIfNotAlready if set true will set up and initialise the underlying
     *                               {@link ItemProperties} if null
     * @throws IllegalStateException if {@link #mItemProps} is null after calling
     *                               {@link #setupProperties()}
     */
    @Override
    public ItemProperties getProperties(boolean initialiseIfNotAlready) {
        // When initialiseIfNotAlready is false, a missing set is not created and null is returned.
        // setupProperties must assign the field, which a subclass can only do through
        // setProperties because the field is private.
        if (mItemProps == null && initialiseIfNotAlready) {
            setupProperties();
            if (mItemProps == null)
                throw new IllegalStateException("Properties not setup");
            initialiseProperties();
        }
        return mItemProps;
    }

    public void setProperties(ItemProperties properties) {
        // deleteObservers removes every observer of the previous set, not just this item, so
        // anything else watching it stops receiving updates.
        if (mItemProps != null)
            mItemProps.deleteObservers();
        // The new set must not be null, because addObserver is called on it directly.
        mItemProps = properties;
        mItemProps.addObserver(this);
    }

    /**
     * Subclasses create their properties here; getProperties calls it when the field is null and
     * throws if it is still null afterwards.
     */
    protected abstract void setupProperties();

    /**
     * Hook that runs after setupProperties creates a set and before archived values are read into
     * a restored set; it does nothing by default.
     */
    protected void initialiseProperties() {
    }

    /**
     * Notification from {@link #mItemProps}.
     */
    public void update(Observable o, Object arg) {
        updateFromProperties(o, arg);
    }

    /**
     * Refreshes from the current properties with no notifying source, so implementations receive
     * null for both arguments and must allow for it.
     */
    public void updateFromProperties() {
        updateFromProperties(null, null);
    }

    /**
     * Update this item from the data in {@link #mItemProps}.
     * @param o the Observable to update from
     * @param arg the object that has been changed
     */
    public abstract void updateFromProperties(Observable o, Object arg);

    /* Object Archive Section */

    public void saveObjectArchiveData(ObjectArchiveStream save)
        throws IOException, ClassNotFoundException {
        if (mItemProps != null)
            mItemProps.saveObjectArchive(save);
    }

    /**
     * Unknown class IDs are skipped in the stream and leave the current field as it was, and no
     * initialisation runs for them.
     */
    public void restoreObjectArchiveData(ObjectRestoreStream restore)
        throws OptionalDataException, ClassNotFoundException, IOException {
        boolean restoreProperties = false;
        switch (restore.getClassID()) {
            case PROPERTIES_TOOL_ARC:
                mItemProps = new ToolProperties();
                restoreProperties = true;
                break;
            case PROPERTIES_WIZARD_ARC:
                mItemProps = new WizardProperties();
                restoreProperties = true;
                break;
            case PROPERTIES_TEMPLATES_ARC:
                mItemProps = new TemplateProperties();
                restoreProperties = true;
                break;
            case PROPERTIES_TRAUMA_TEMPLATE_ARC:
                mItemProps = new TraumaProperties();
                restoreProperties = true;
                break;
            case PROPERTIES_SCREW_ARC:
                mItemProps = new ScrewProperties();
                restoreProperties = true;
                break;
            case PROPERTIES_PROSTHESIS_ARC:
                mItemProps = new ProsthesisProperties();
                restoreProperties = true;
                break;
            case PROPERTIES_PROSTHESIS_SCREW_ARC:
                mItemProps = new ScrewProsthesisProperties();
                restoreProperties = true;
                break;
            case PROPERTIES_DEFORMITY_PLANNERS_ARC:
                mItemProps = new DeformityPlannerProperties();
                restoreProperties = true;
                break;
            case PROPERTIES_DEFORMITY_ANIMATORS_ARC:
                mItemProps = new DeformityAnimatorProperties();
                restoreProperties = true;
                break;
            case PROPERTIES_OSTEOTOMY_CUT_ARC:
                mItemProps = new OsteotomyCutProperties();
                restoreProperties = true;
                break;
            case PROPERTIES_OSTEOTOMY_CUTVIEW_ARC:
                mItemProps = new OsteotomyCutViewProperties();
                restoreProperties = true;
                break;
            case PROPERTIES_VERTEBRA_WIDGET_ARC:
                mItemProps = new VertebraWidgetProperties();
                restoreProperties = true;
                break;
            case PROPERTIES_SPINE_RISSER_GRADE_ARC:
                mItemProps = new RisserGradeWizardProperties();
                restoreProperties = true;
                break;
            case PROPERTIES_OSTEOTOMY_SAWSIZE_ARC_VET:
                mItemProps = new TibPlateauAxisLatVETProperties();
                restoreProperties = true;
                break;
            default:
                restore.skipObject();
                break;
        }
        // Call initialiseProperties, and then read in the the archived info stored.
        if (restoreProperties) {
            // initialiseProperties runs on the new empty instance first, so archived values read
            // afterwards take precedence over anything it sets. The object returned by
            // restoreObjectReference replaces the field and need not be the instance created
            // above.
            initialiseProperties();
            mItemProps = restore.restoreObjectReference(mItemProps);
        }
    }

    /**
     * The properties receive this item rather than the argument o, and then restoreProperties runs
     * without notifying observers.
     */
    public void restoreToAction(Object o) {
        if (mItemProps != null) {
            mItemProps.restoreToAction(this);
            restoreProperties();
        } else
            mItemProps = null;
    }

    public void restoreProperties() {
        restoreProperties(false);
    }

    /**
     * Only subclasses can ask for observers to be notified, because the public restoreProperties
     * always passes false.
     */
    protected final void restoreProperties(boolean notifyObservers) {
        if (mItemProps != null) {
            mItemProps.restoreProperties();
            if (notifyObservers)
                mItemProps.notifyObservers();
        }
    }
}
