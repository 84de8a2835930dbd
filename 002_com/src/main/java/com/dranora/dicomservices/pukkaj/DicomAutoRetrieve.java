/*
 * Runs an unattended DICOM query and retrieval driven by a comma-separated field=value string,
 * importing every matching file and reporting problems through dialogs. getImages is the entry
 * point. It creates a fresh DicomRetrieve in a static field, then doRetrieve builds a query on the
 * chosen connection and fills its parameters through addQueryStrings. It then walks the results
 * with retrieveModelItems, which recurses into expandable nodes and imports each leaf file through
 * that shared DicomRetrieve. All state is static, so setRetrievalString has to be called before
 * getImages. getFirstImportedFolder and getContainingFolderName only reflect the most recent run.
 */
package com.dranora.dicomservices.pukkaj;

import com.dranora.dicomservices.OVDataSource;
import com.dranora.dicomservices.OVDicomConnection;
import com.dranora.env.i18n.LocaleFactory;
import com.dranora.gui.dialogs.OVDialogFactory;
import com.dranora.gui.dialogs.OVDialogType;
import com.dranora.ortho.env.Arguments;
import com.dranora.ortho.env.Log;
import com.dranora.ortho.env.DranoRaDebugControl;
import com.dranora.ortho.env.lang.I18NString;
import com.dranora.ortho.env.lang.OVResourceBundle;
import com.dranora.ortho.feature.OVFeatureManager;
import com.dranora.ortho.gui.splash.OVSplashFrame;
import com.dranora.ortho.preferences.OVPreferences;
import com.dranora.ortho.remoteservices.RemoteResource;
import com.dranora.ortho.remoteservices.RemoteServices;
import com.dranora.util.DebugUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import ncase.query.DicomStudyRootList;
import ncase.tree.QueryListModel;
import ncase.util.DataFile;
import ncase.util.NCaseUI;

/**
 * Static-only helper; the private constructor keeps it from being instantiated.
 */
class DicomAutoRetrieve
{
   private final static OVResourceBundle mResBundle = OVResourceBundle.getBundle(
         "com.dranora.dicomservices.pukkaj.ResBundle");
   /**
    * Created anew by each getImages call and used by retrieveModelItems for importing. doRetrieve,
    * retrieveModelItems and findNumReports all read it, so getImages must have set it first.
    */
   private static DicomRetrieve mRetrieval;
   
   /**
    * Set by addQueryStrings to the first accepted parameter value, e.g.
    * "PatientID=123,Modality=CR" gives "123". It stays null when no pair is accepted.
    */
   private static String mContainingFolderName = null;
   private static String mRetrievalString = null;
   
   private DicomAutoRetrieve()
   {
   
   }
   
   public static void setRetrievalString( String retrievalString )
   {
      mRetrievalString = retrievalString;
   }
   
   public static String getDicomRetrieveString()
   {
      return mRetrievalString;
   }

   /**
    * Returns true only when at least one file was imported, and returns false without querying
    * when no retrieval string was set. After a successful retrieval it counts DICOM reports in the
    * first imported folder, because a query is expected to match one item. More than one report
    * shows an error unless a filter string was given on the command line.
    */
   public static boolean getImages(List files)
   {
      boolean autoRetrieved = false;
      // Replaced on each call, so import results from an earlier run are dropped before the new
      // query starts.
      mRetrieval = new DicomRetrieve();
      
      if (mRetrievalString != null)
      {
         try
         {
            
            autoRetrieved = doRetrieve(mRetrievalString);
            
            // queries are mean't to get one item
            
            if (autoRetrieved && findNumReports() > 1)
            {
               if (Arguments.getDicomFilterString() == null) 
               {
                  String message = mResBundle.getString("multiple_archives");
                  OVDialogFactory.showMessage(message, OVDialogType.ERROR);
               }
            }
            
         }
         catch (Exception ex)
         {
            // Exceptions are only logged. The result is false if doRetrieve threw, but stays true
            // if only the report count failed afterwards.
            Log.reportException(
                  "Retrieval Failed for  " + mRetrievalString, ex);
            
            
         }
      }
      
      return autoRetrieved;
   }
   
   public static String getContainingFolderName()
   {
      return mContainingFolderName;
   }

   public static RemoteResource getFirstImportedFolder()
   {
      return mRetrieval.getFirstImportedFolder();
   }
   
   /**
    * Loops only while the user asks to retry after a failure. Each pass picks a connection, runs
    * the query, imports the results and reports failures. continueGet becomes true again only when
    * the failure prompt is confirmed and checkPrefs returns true. The final result is whether
    * numRetrieved is positive when the loop ends.
    */
   public static boolean doRetrieve(String queryString)
   {
      boolean continueGet = true;
      int numRetrieved = 0;
      
      // If the query preferences aren't set up, the loop never runs and the method returns false.
      continueGet = DicomServiceUtils.checkQueryPrefsSetup();
      
      while (continueGet)
      {
         // assume we will fail and need to loop
         
         continueGet = false;
         List<String> messages = new ArrayList<String>();
         OVDicomConnection connection = OVPreferences.getDicomQueryConnection();
         // A connection named on the command line overrides the preferred query connection. If
         // that name is unknown or its type can't be queried, an error is shown and the preferred
         // connection is used instead.
         String connectName = Arguments.getAutoQueryConnection();
         if (connectName != null)
         {
            connection = OVPreferences.getNamedDicomConnection(connectName);
            if ((connection  == OVDicomConnection.NO_CONNECTION) ||
                (!connection.getType().canBeQueried()))
            {
               String message = mResBundle.getString("Unknown_connection",
                                                     I18NString.getI18NString(connectName));
               OVDialogFactory.showMessage(message, OVDialogType.ERROR);
               connection = OVPreferences.getDicomQueryConnection();
            }
         }
         OVDataSource ds = DicomServiceUtils.setupQueryRetrieveDataSource("AutoRetrieve", connection);
         
         try
         {
            // The cast expects createQuery to return a study-root list; any exception from here on
            // lands in the catch and its retry prompt.
            DicomStudyRootList pacs =
                  (DicomStudyRootList) PukkaJDicomServices.getInstance().createQuery(ds);
            
            // FIXME codes these as properties somewhere else???
            NCaseUI.addProperty("DicomCache.gzip", "false");
            NCaseUI.addProperty("dicom.simpleCGet", "false");
            
            RemoteResource queryRoot = RemoteServices.getDicomQueryFolder();
            // Retrieved files are written under the shared DICOM query folder.
            pacs.setStorageRoot(queryRoot.getFile());
            
            addQueryStrings(pacs, queryString);
            pacs.doQuery();
            
            // When series selection is allowed and SeriesChooser found candidates, the user picks
            // one description. Every model for that description is then queried and imported, and
            // a null model adds a transfer-failure message instead. Otherwise the whole study list
            // is imported in one pass.
            if (OVFeatureManager.allowSelectSeries())
            {
               SeriesChooser sc = new SeriesChooser(pacs, messages);
               if (sc.getNumberOfOVModels() > 0)
               {
                  String selectedSeries = OVDialogFactory.showComboboxOKCancel(OVSplashFrame.getFrame(),
                                                                               mResBundle.getString("multiple_series"),
                                                                               sc.listDescriptions(),
                                                                               "");
                  List modelList = sc.getModel(selectedSeries);
                  Iterator iterator = modelList.iterator();
                  while (iterator.hasNext())
                  {
                     QueryListModel model = (QueryListModel)iterator.next();
                     if (model != null)
                     {
                        model.runQuery( null );
                        numRetrieved += retrieveModelItems(model, messages);
                     }
                     else
                     {
                        messages.add(mResBundle.getString("File_transfer_failed", I18NString.getI18NString(selectedSeries)));
                     }
                  }
               }
               else
               {
                  numRetrieved = retrieveModelItems(pacs, messages);
               }
            }
            else
            {
               numRetrieved = retrieveModelItems(pacs, messages);
            }
            
            // Collected failure messages take precedence over the other checks. The header carries
            // the count, so three messages give a header showing 3 followed by three lines.
            if (messages.size() > 0)
            {
               StringBuilder failMessageSB = new StringBuilder(mResBundle.getString("Failed_to_import_files", I18NString.getI18NString(messages.size())));
               for(String message : messages)
               {
                  failMessageSB.append('\n');
                  failMessageSB.append(message);
               }
               
               OVDialogFactory.showMessage(failMessageSB.toString(), OVDialogType.ERROR);
            }
            else if (numRetrieved == 0 && mRetrieval.numTemplatedOutputFiles() > 0)
            {
               // only templated files in result set!
               
               String message = mResBundle.getString("all_templated_images");
               OVDialogFactory.showMessage(message, OVDialogType.ERROR);
            }
            else
            {
               
               // Reached when nothing failed and the result was not purely templated files; a
               // result spread over several parent folders is flagged, since one folder is
               // expected.
               if (mRetrieval.hasMultipleImportedFolders())
               {
                  // query should result in one folder ?
                  
                  String message = mResBundle.getString("multiple_parents");
                  OVDialogFactory.showMessage(message, OVDialogType.ERROR);
               }
               
            }
         }
         catch (Exception ex)
         {
            Log.reportException("Failed to setup auto query", ex);
            
            // Yes lets checkPrefs gather connection details and decide whether to loop again; No
            // leaves continueGet false and ends the loop.
            if (OVDialogFactory.showConfirmationYesNo(
                                                      mResBundle.getString("Failed_query"),
                                                      OVDialogType.WARNING))
            {
               // try dialog gathers details
               continueGet = DicomServiceUtils.checkPrefs();
            }
         }
      }
      
      return (numRetrieved > 0);
   }
   
   /**
    * Walks the model depth-first. Expandable rows are expanded into a child model, queried and
    * recursed into; other rows have their data files imported. Returns the number of files whose
    * import returned 0, so a row with three files where one fails adds 2. An exception in one row
    * is logged and the walk continues with the next row. A null model returns 0.
    */
   public static int retrieveModelItems( QueryListModel model, List<String> messages)
   {
      int numRetrieved = 0;
      
      if (model != null)
      {
         for (int i=0; i<model.getSize(); i++)
         {
            // get contents of node as text string
            
            String textLine = model.elementAt(i);
            
            if (textLine != null && model.isExpandable(textLine))
            {
               // no file, so expand the thing and perform auto recurively
               
               QueryListModel childModel = model.getExpansionInstance(textLine);
               
               if (childModel != null)
               {
                  try
                  {
                     childModel.runQuery( null );
                     DebugUtils.println(DranoRaDebugControl.DICOM_NETWORK,
                           "Expanding for auto retrieval node \"" + textLine + "\"");
                     numRetrieved += retrieveModelItems(childModel, messages);
                  }
                  catch (Exception ex)
                  {
                     Log.reportException("Query Failed while expanding node " +
                           textLine, ex);
                     
                  }
               }
            }
            else
            {
               DataFile [] files = null;
               try
               {
                  files = model.getDataFiles(i, null);
                  if (files != null)
                  {
                     // try to import
                     
                     for (int j=0; j<files.length; j++)
                     {
                        // Files are imported one at a time so each success is counted separately;
                        // the messages list is handed on for failure text.
                        int err = mRetrieval.importFiles( new DataFile[] { files[j] }, true, true, messages);
                        if (err == 0)
                        {
                           numRetrieved++;
                           DebugUtils.println(DranoRaDebugControl.DICOM_NETWORK,
                                              "Auto retrieved node \"" + textLine + "\"");
                        }
                        else
                        {
                           DebugUtils.println(DranoRaDebugControl.DICOM_NETWORK,
                                              "Failed to auto retrieve node \"" + textLine + "\"");
                        }
                     }
                  }
               }
               catch (Exception ex)
               {
                  Log.reportException("Retrieval Failed for node " +
                        textLine, ex);
                  
               }
            }
         }
      }
      
      return numRetrieved;
   }
   
   /**
    * Splits the string at commas into name=value pairs. For example, "PatientID=123,Modality=CR"
    * sets patientid to 123 and modality to CR. Names are lower-cased with a fixed UK English
    * locale, so the result does not depend on the default locale. A piece that doesn't split into
    * exactly two tokens, such as "Modality", "a=b=c" or "PatientID=", is logged and skipped.
    */
   private static void addQueryStrings(DicomStudyRootList pacs,
                                       String queryString)
   {
      // Reset first so a retry or a null query string leaves no stale folder name from an earlier
      // run.
      mContainingFolderName = null;
      if (queryString != null)
      {
         // split at commas
         String [] stringList = queryString.split(",");
         DebugUtils.println(DranoRaDebugControl.DICOM_NETWORK,
               "Auto Query using string \"" + queryString + "\"");
         for (int i=0; i<stringList.length; i++)
         {
            // validate and split at =
            // expect two tokens.  First is Dicom field name, second is value
            String [] dicomField = stringList[i].split("=");
            
            if (dicomField.length == 2)
            {
               // presume dicom string not case sensitive
               dicomField[0] = dicomField[0].toLowerCase(LocaleFactory.getUKEnglishInstance().getLocale());
               pacs.setParameter(dicomField[0], dicomField[1]);
               DebugUtils.println(DranoRaDebugControl.DICOM_NETWORK,
                     "Auto Query parameters set to \"" + dicomField[0] + "\" = \" " + dicomField[1]);
               // containing folder is the first non-empty parameter value
               if (mContainingFolderName == null && dicomField[1].length() > 0 )
               {
                  mContainingFolderName = dicomField[1];
               }
            }
            else
            {
               Log.reportError("illegal query sting = " + stringList[i]);
            }
         }
      }
   }
   
   /**
    * Counts DICOM report resources found by expanding the first imported folder; 0 when nothing
    * was imported.
    */
   private static int findNumReports()
   {
      RemoteResource res = mRetrieval.getFirstImportedFolder();
      int numReports = 0;
      
      if (res != null)
      {
         RemoteResource [] resList = res.expandResource(false,true);
         for (int i=0; i<resList.length; i++)
         {
            if (resList[i].isDcmReport())
            {
               numReports++;
            }
         }
      }
      return numReports;
   }
}
