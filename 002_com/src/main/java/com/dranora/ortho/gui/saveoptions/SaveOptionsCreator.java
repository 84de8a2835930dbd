package com.dranora.ortho.gui.saveoptions;

import com.pellarix.integrations.scheduler.SchedulerFactory;
import com.dranora.integrations.scheduler.OVSchedulerFactory;
import com.dranora.ortho.feature.OVFeatureManager;
import com.dranora.ortho.gui.editors.basket.InBasketEditor;
import com.dranora.ortho.preferences.OVPreferences;
import com.dranora.ortho.remoteservices.RemoteResource;

import java.util.LinkedList;
import java.util.List;

/**
 * Builds the list of save options offered for one save. Static only.
 */
public class SaveOptionsCreator
{
   /**************************************************************************
    * NO CTOR
    **************************************************************************
    */
   private SaveOptionsCreator()
   {
   }

   /**************************************************************************
    * Get the save options
    * @param examFolder - the target exam folder
    * @param basketCommmit - true if this is a basket save as opposed to ad hoc
    * @return the save options (may be empty)
    **************************************************************************
    */
   public static List<SaveOption> getSaveOptions(final RemoteResource examFolder,
                                                 final boolean basketCommmit)
   {
      // A LinkedList is used because entries are inserted at the head as well as appended.
      List<SaveOption> options = new LinkedList<SaveOption>();
      boolean hasRemote = false;
      boolean hasLocal = false;

      // Scheduler
      if (OVSchedulerFactory.getInstance() != SchedulerFactory.NO_SCHEDULER)
      {
         options.add(new SchedulerSaveOption());
      }

      // Remote
      if (canDoRemote(examFolder,
                      basketCommmit))
      {

         options.add(new DicomStoreSaveOption());
         hasRemote = true;
      }

      // Local
      if (canDoLocal(basketCommmit))
      {
         if (InBasketEditor.useInBasket())
         {
            boolean setAsDefault = false;
            
            hasLocal = true;

            // Local is the default if transferring remotely and the
            // preference is for local
            if (hasRemote)
            {
               if (basketCommmit && OVPreferences.getDicomOutgoingCommitLocal())
               {
                  setAsDefault = true;
               }
               else if (!basketCommmit && OVPreferences.getDicomOutgoingSaveLocal())
               {
                  setAsDefault = true;
               }
            }
            
            if (setAsDefault)
            {
               // At the head, this entry comes before any scheduler or remote entry. Which
               // preference is read depends on whether this is a basket commit or an ad hoc save.
               options.add(0, new InBasketSaveOption());
            }
            else
            {
               options.add(new InBasketSaveOption());
            }
         
         }
      }

      //AD hoc transfer
      if (OVPreferences.isTransferEnabled())
      {
         options.add(new ImageTransferSaveOption());
      }
      
      //Integrated
      if ((options.size() > 0) && (!hasRemote) && (!hasLocal))
      {
         // Reached only when the list holds nothing but scheduler and/or user-transfer entries.
         // The head insert makes local saving the first choice.
         options.add(0, new IntegratedSaveOption());
         hasLocal = true;
      }
      
      //Remove the local if there is only 1 option and its local
      if ((options.size() == 1) && (hasLocal))
      {
         // A lone local entry leaves nothing to choose, so an empty list is returned. Example: no
         // scheduler, no remote, in-basket on, transfers off gives [InBasket], then []. After the
         // integrated insert the size is at least 2, so that entry is never removed here.
         options.remove(0);
      }
      return options;
   }

   /**************************************************************************
    * Can we do local transfers?
    * @param basketCommmit - true if this is a basket save as opposed to ad hoc
    * @return the result
    **************************************************************************
    */
   private static boolean canDoLocal(final boolean basketCommmit)
   {
      
      // if we use the basket?
      boolean canDo = false;

      if (InBasketEditor.useInBasket())
      {
         if (basketCommmit)
         {
            String commitType = OVFeatureManager.getCommittedDataSendType();

            // The send type is matched ignoring case. "UserControl" allows both local and remote.
            if (commitType.equalsIgnoreCase("UserControl")
                  || commitType.equalsIgnoreCase("Local"))
            {
               canDo = true;
            }
         }
         else
         {
            String saveType = OVFeatureManager.getSavedDataSendType();

            if (saveType.equalsIgnoreCase("UserControl")
                  || saveType.equalsIgnoreCase("Local"))
            {
               canDo = true;
            }
         }
      }
      return canDo;
   }

   /**************************************************************************
    * Can we do remote transfers?
    * @param examFolder - the target exam folder
    * @param basketCommmit - true if this is a basket save as opposed to ad hoc
    * @return the result
    **************************************************************************
    */
   private static boolean canDoRemote(
                                      final RemoteResource examFolder,
                                      final boolean basketCommmit)
   {
      boolean canDo = false;

      // Remote needs the network export feature and a non-null exam folder that has a DICOM image.
      if ((OVFeatureManager.doDicomNetworkExports()) && 
          (examFolder != null) && (examFolder.hasDcmImage()))
      {
         if (basketCommmit)
         {
            String commitType = OVFeatureManager.getCommittedDataSendType();

            if (commitType.equalsIgnoreCase("UserControl")
                  || commitType.equalsIgnoreCase("Remote"))
            {
               canDo = true;
            }
         }
         else
         {
            String saveType = OVFeatureManager.getSavedDataSendType();

            if (saveType.equalsIgnoreCase("UserControl")
                  || saveType.equalsIgnoreCase("Remote"))
            {
               canDo = true;
            }
         }
      }
      return canDo;
   }
}
