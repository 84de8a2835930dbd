/*
 * Lets the user move the superior and inferior ends of a Cobb measurement to other vertebrae. A
 * subclass supplies the allowed vertebra set and the underlying measurement. That measurement is
 * wrapped once in a VertebraMeasure, which is either created on first request or restored from an
 * archive. The two vertebra widgets report edits through update. Update writes the new IDs into
 * the wrapper, narrows each widget's choices against the other end and asks the spine model to
 * recalculate. Restoring must rebuild the wrapper before the parent wizard restores itself.
 */
package com.dranora.ortho.spine.wizard;

import com.dranora.archive.ObjectArchiveStream;
import com.dranora.archive.ObjectRestoreStream;
import com.dranora.env.typelists.Species;
import com.dranora.env.typelists.UnsupportedSpeciesException;
import com.dranora.env.typelists.VertebraID;
import com.dranora.ortho.overlay.widget.Widget;
import com.dranora.ortho.series.TemplatingView;
import com.dranora.ortho.spine.SpineMeasurement;
import com.dranora.ortho.spine.SpineModel;
import com.dranora.ortho.spine.SpineUtils;
import com.dranora.ortho.spine.VertebraMeasure;
import com.dranora.util.DebugUtils;

import java.io.IOException;
import java.io.OptionalDataException;
import java.util.List;
import java.util.Observable;
import java.util.SortedSet;
import java.util.TreeSet;

/**
 * Cobb wizard whose superior and inferior vertebrae can be changed by the user.
 */
public abstract class AbstractSwappableCobbWizard extends VertebraCobbWizard
{
   /**
    * Wrapper around the subclass measurement that holds the chosen end vertebrae; it stays null
    * until getCobbMeasurement runs or an archive record restores it.
    */
   private VertebraMeasure mVertebraMeasure;


   public AbstractSwappableCobbWizard(String wizName, TemplatingView view, int id)
   {
      super(wizName, view, id);
   }


   public AbstractSwappableCobbWizard(String wizName)
   {
      super(wizName);
   }


   /**
    * Logs both failure types from the selection lookup and turns each into an
    * IllegalStateException, so a caller gets one unchecked error that names the species.
    */
   static SortedSet<VertebraID> initPossibleVertebra(Species species, VertebraID idOne, VertebraID idTwo)
   {
      try
      {
         return SpineUtils.getVertebraIDSelection(species, idOne, idTwo);
      }

      catch (IllegalArgumentException ex)
      {
         String msg = "ERROR: AbstractSwappableCobbWizard = initPossibleVertebra() tried to init an invalid VertebraID for the species: "
               + species.getI18NString();
         DebugUtils.println(msg, true);
         throw new IllegalStateException(msg, ex);
      }
      catch (UnsupportedSpeciesException ex)
      {
         String msg = "ERROR: AbstractSwappableCobbWizard = initPossibleVertebra() tried to init with an invalid species: "
               + species.getI18NString();
         DebugUtils.println(msg, true);
         throw new IllegalStateException(msg, ex);
      }
   }


   @Override
   protected List<Widget> buildWidgets()
   {
      List<Widget> widgets = super.buildWidgets();

      // On the two end widgets only the vertebra ID entry becomes editable.
      mSuperiorVertebraWidget.getProperties().setEditable(VertebraWidgetProperties.ENTRY_KEY_VERTEBRA_ID, true, false);
      mInferiorVertebraWidget.getProperties().setEditable(VertebraWidgetProperties.ENTRY_KEY_VERTEBRA_ID, true, false);

      // Passing false fills the choice lists without reading mVertebraMeasure and without asking
      // the spine model to recalculate.
      updateVertebraSwapOptions(false);

      // From here on, an edit to either end widget reaches this wizard through update.
      mSuperiorVertebraWidget.addObserver(this);
      mInferiorVertebraWidget.addObserver(this);

      return widgets;
   }


   @Override
   protected final SpineMeasurement getCobbMeasurement()
   {
      // The subclass measurement is requested only on the first call; later calls return the same
      // wrapped instance, and the method is final so subclasses cannot bypass the wrapper.
      if (mVertebraMeasure == null)
      {
         SpineMeasurement swappableMeasure = getSwappableCobbMeasurement();

         mVertebraMeasure = new VertebraMeasure(swappableMeasure);
      }

      return mVertebraMeasure.getSpineMeasurement();
   }


   protected abstract SortedSet<VertebraID> getVertebraOptions();


   protected abstract SpineMeasurement getSwappableCobbMeasurement();


   @Override
   public void saveObjectArchiveData(ObjectArchiveStream save) throws IOException, ClassNotFoundException
   {
      super.saveObjectArchiveData(save);

      // No measure record is written when the wrapper was never created; a later restore then
      // leaves the field null until getCobbMeasurement builds it.
      if (mVertebraMeasure != null)
      {
         mVertebraMeasure.saveObjectArchive(save);
      }
   }


   @Override
   public void restoreObjectArchiveData(ObjectRestoreStream restore) throws OptionalDataException, ClassNotFoundException, IOException
   {
      // Only the measurement record is handled here; every other class ID is passed to the parent
      // chain.
      switch (restore.getClassID())
      {
         case SPINE_WIZARD_MEASUREMENT_ARC:
            mVertebraMeasure = restore.restoreObjectReference(new VertebraMeasure());
            break;

         default:
            super.restoreObjectArchiveData(restore);
      }
   }


   @Override
   public void restoreToAction(Object view)
   {
      // restore the vertebra measure before the parent wizard is restored
      if (mVertebraMeasure == null)
      {
         getCobbMeasurement();
      }
      else
      {
         mVertebraMeasure.restoreToAction(this);
      }
      // The label key is copied from the subclass measurement on every restore, including when the
      // wrapper came from an archive.
      SpineMeasurement measurement = getSwappableCobbMeasurement();
      mVertebraMeasure.setMeasurementI18NKey(measurement.getI18NLabelKey());
      super.restoreToAction(view);
   }


   @Override
   public void update(Observable obs, Object object)
   {
      // Notifications from any other source are left to the parent wizard.
      if (object != mSuperiorVertebraWidget && object != mInferiorVertebraWidget)
      {
         super.update(obs, object);
      }
      else
      {
         // Both choice lists are rebuilt whichever end changed, because each end limits the
         // choices of the other.
         updateVertebraSwapOptions(true);

         if (object == mSuperiorVertebraWidget)
         {
            renewWidget(mSuperiorVertebraWidget);
         }
         else if (object == mInferiorVertebraWidget)
         {
            renewWidget(mInferiorVertebraWidget);
         }
      }
   }


   private void updateVertebraSwapOptions(boolean allowUpdate)
   {
      VertebraID superiorVID = mSuperiorVertebraWidget.getVertebraID();
      VertebraID inferiorVID = mInferiorVertebraWidget.getVertebraID();

      if (allowUpdate)
      {
         // Slot 0 holds the superior and slot 1 the inferior vertebra. This path needs
         // mVertebraMeasure to exist already and the array to have at least two entries.
         VertebraID[] measuredCobbVertebras = mVertebraMeasure.getMeasuredVertebraIDs();
         measuredCobbVertebras[0] = superiorVID;
         measuredCobbVertebras[1] = inferiorVID;
         mVertebraMeasure.setMeasuredVertebra(measuredCobbVertebras);
      }

      // superior entries
      SortedSet<VertebraID> availableVIDs = getVertebraOptions();
      // headSet excludes inferiorVID, so the superior choices are the options ordered before the
      // current inferior vertebra. For example, options T1 to T12 with inferior T10 give T1 to T9.
      SortedSet<VertebraID> availableSuperiorVIDs = availableVIDs.headSet(inferiorVID);
      VertebraID[] superiorVIDs = new VertebraID[availableSuperiorVIDs.size()];
      availableSuperiorVIDs.toArray(superiorVIDs);

      // inferior entries
      SortedSet<VertebraID> availableInferiorVIDs = new TreeSet<>(availableVIDs.tailSet(superiorVID));
      // The tail set is copied into a new TreeSet first, because removing from the tailSet view
      // would also remove the vertebra from the set that getVertebraOptions returned. Removing
      // superiorVID leaves only the options after it, so superior T4 gives T5 to T12.
      availableInferiorVIDs.remove(superiorVID);     // swapping the two vertebras can not happen
      VertebraID[] inferiorVIDs = new VertebraID[availableInferiorVIDs.size()];
      availableInferiorVIDs.toArray(inferiorVIDs);

      // The third argument is the same allowUpdate flag: false during the widget build and true
      // after an edit.
      mSuperiorVertebraWidget.getProperties().setEntry(VertebraWidgetProperties.ENTRY_KEY_VERTEBRA_ID, superiorVIDs, allowUpdate);
      mInferiorVertebraWidget.getProperties().setEntry(VertebraWidgetProperties.ENTRY_KEY_VERTEBRA_ID, inferiorVIDs, allowUpdate);

      if (allowUpdate)
      {
         TemplatingView view = getView();
         SpineModel sm = SpineUtils.getSpineModel(view);
         // The recalculation uses the wrapped measurement, which now holds the new end vertebrae,
         // against the spine model of this wizard's view.
         sm.recalculateMeasurement(mVertebraMeasure.getSpineMeasurement(), view);
      }
   }
}
