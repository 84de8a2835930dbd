/*
 * Narrows the general prosthesis wizard to veterinary use. It fixes the species filter to animals
 * and opens the axis, procedure, life-stage and body-area filters to all values. It also sets the
 * allowed workflow stages and turns off manual adding. Subclasses supply their handles, figures
 * and archive key. createArchivableMetaData wraps that key in a nested metadata object whose
 * factory type is VetDisplayableRestorer.RESTORER_KEY, so a saved wizard is rebuilt through that
 * restorer's key switch. The species, life-stage, manual-adding and metadata methods are final, so
 * subclasses cannot change them.
 */
package com.dranora.orthovet.wizard;

import com.pellarix.archive.ArchivableMetaData;
import com.pellarix.archive.ArchivableType;
import com.dranora.env.typelists.BodyArea;
import com.dranora.env.typelists.BodyAxis;
import com.dranora.env.typelists.LifeStage;
import com.dranora.env.typelists.MeasurementLaterality;
import com.dranora.env.typelists.Species;
import com.dranora.ortho.activity.Procedure;
import com.dranora.ortho.series.TemplatingView;
import com.dranora.ortho.series.WorkflowStage;
import com.dranora.ortho.wizard.ProsthesisWizard;

/**
 * A base class for all the wizards in OrthoVET.
 */
public abstract class ProsthesisWizardVET extends ProsthesisWizard
{
    
    public ProsthesisWizardVET( final String i18nName, final TemplatingView imageSeries, final int handleCount,
            final int id, final MeasurementLaterality side )
    {
        super( i18nName, imageSeries, handleCount, id, side );
    }
    
    public ProsthesisWizardVET( final String i18nName )
    {
        super( i18nName );
    }
    
    @Override
    protected final Species[] getAppropriateSpecies()
    {
        return Species.ANIMAL.getSingletonArray();
    }
    
    @Override
    public final boolean canBeAddedManually()
    {
        return false;
    }
    
    @Override
    public BodyAxis[] getAppropriateAxis()
    {
        return BodyAxis.ALL.getSingletonArray();
    }
    
    @Override
    protected WorkflowStage[] getAppropriateWorkflowStages()
    {
        return new WorkflowStage[] { WorkflowStage.PLANNING, WorkflowStage.TEMPLATING, WorkflowStage.POSTOP,
                WorkflowStage.REDUCTION };
    }
    
    @Override
    public Procedure[] getAppropriateProcedures()
    {
        return Procedure.ALL.getSingletonArray();
    }
    
    @Override
    protected final LifeStage[] getAppropriateLifeStages()
    {
        return LifeStage.ALL.getSingletonArray();
    }
    
    @Override
    protected BodyArea[] getAppropriateBodyArea()
    {
        return BodyArea.ALL.getSingletonArray();
    }
    
    @Override
    protected final ArchivableMetaData createArchivableMetaData()
    {
        // getArchiveKey is read once, when the metadata is created, and the value is kept in the
        // metadata object.
        return new VETWizardArchivableMetaData( getArchiveKey() );
    }
    
    /**
     * Holds the pair of keys used at restore time: the factory type selects the restorer, and the
     * archive key selects the wizard class within it.
     */
    private static class VETWizardArchivableMetaData implements ArchivableMetaData
    {
        
        private final int mVetDLIArchiveKey;
        
        private VETWizardArchivableMetaData( final int vetDLIArchiveKey )
        {
            mVetDLIArchiveKey = vetDLIArchiveKey;
        }
        
        @Override
        public int getArchiveKey()
        {
            return mVetDLIArchiveKey;
        }
        
        @Override
        public int getFactoryType()
        {
            // Ties every VET wizard to VetDisplayableRestorer, whose switch maps the archive key
            // back to a blank wizard instance.
            return VetDisplayableRestorer.RESTORER_KEY;
        }
        
        @Override
        public ArchivableType getArchivableType()
        {
            return ArchivableType.REFERENCE; 
        }
        
    }
    
}
