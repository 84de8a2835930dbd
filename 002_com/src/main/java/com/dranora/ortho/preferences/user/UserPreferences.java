/*
 * Reads and writes one user's application settings through java.util.prefs, keeping them under a
 * "user" node and, when a user name is given, under a child node named after that user. Simple
 * values are read and written directly on the active node, while prosthesis, tool, field, warning,
 * dialog, icon-selector, panel, popup, table and split-pane settings are handed to helper objects
 * that are all bound to that same node. Many feature getters combine a stored flag with a mode
 * from OVFeatureManager, so the mode can force a feature on or off or only pick the default.
 * importPrefs loads the stored tree through RemoteServices and sets a loaded flag, and exportPrefs
 * writes the tree back only when that flag is set. Default folder paths come from command-line
 * Arguments when given, or else from a home directory that is worked out once and cached.
 */
package com.dranora.ortho.preferences.user;

import com.pellarix.os.OS;
import com.pellarix.swing.common.MTLColumnSettings;
import com.dranora.display.api.DrawingLayerID;
import com.dranora.env.i18n.LocaleFactory;
import com.dranora.env.typelists.ProsthesisType;
import com.dranora.env.typelists.Species;
import com.dranora.examstorage.dicom.DicomElementTag;
import com.dranora.gui.propertiesdialog.ItemProperties;
import com.dranora.integrations.imagestitch.ImageStitcherFactory;
import com.dranora.ortho.env.Arguments;
import com.dranora.ortho.env.DisplaySettings;
import com.dranora.ortho.env.Log;
import com.dranora.ortho.env.DranoRaDebugControl;
import com.dranora.ortho.env.lang.OVResourceBundle;
import com.dranora.ortho.feature.OVFeatureManager;
import com.dranora.ortho.manufacturer.ProsthesisItem;
import com.dranora.ortho.preferences.LastUsedProsthesisItemList;
import com.dranora.ortho.preferences.OVPreferences;
import com.dranora.ortho.remoteservices.RemoteResource;
import com.dranora.ortho.remoteservices.RemoteServices;
import com.dranora.ortho.remoteservices.file.RemoteServiceUtilFile;
import com.dranora.util.DebugUtils;

import java.awt.Color;
import java.awt.Rectangle;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.prefs.BackingStoreException;
import java.util.prefs.InvalidPreferencesFormatException;
import java.util.prefs.Preferences;

/**
 *
 * Per-user preference settings, stored under the "user" preferences node
 * (optionally in a sub-node for a named user).
 *
 */
public class UserPreferences
{
   /**
    * Resource bundle used only to supply the localised default national ID labels in
    * getNationalIDLabel.
    */
   private static final OVResourceBundle mResBundle = OVResourceBundle.getBundle("com.dranora.ortho.preferences.ResBundle");
   /**
    * Number of attempts importPrefs makes to read the stored preferences, with a 10 ms pause after
    * each failed attempt.
    */
   private static final int READ_RETRYS = 5;

   /**
    * Key names stored in the preferences node. Renaming one changes the stored key, so a value
    * saved under the old name is no longer found and the getter falls back to its default.
    */
   private static final String PREF_APP_VERSION = "app_version";
   private static final String PREF_LICENCE_AGREEMENT = "licence_agreement";
   private static final String PREF_XRAYS_PATH = "xrays_path";
   private static final String PREF_DICOM_PATH = "dicom_path";
   private static final String PREF_WORKLIST_STATUS_PATH = "worklist_status_path";
   private static final String PREF_OUTPUT_PATH = "output_path";
   private static final String PREF_EXPORT_PATH = "export_path";
   private static final String PREF_FOLLOW_ME = "use_follow_me";
   private static final String PREF_MEASURE_PRECISION = "meas_precision";
   private static final String PREF_RES_DPI = "resolution_dpi";
   private static final String PREF_PATIENT_DETAILS = "patient_details";
   private static final String PREF_NATIONAL_ID = "national_id";
   private static final String PREF_DICOM_AS_LABEL = "dicom_label";
   private static final String PREF_DICOM_GROUP = "dicom_group";
   private static final String PREF_DICOM_VALUE = "dicom_value";
   private static final String PREF_DICOM_IMPORT = "dicom_import";
   private static final String PREF_DICOM_DELETE = "dicom_delete";
   private static final String PREF_SOLID_MEASURES = "solid_measures";
   private static final String PREF_START_SIZE_TO_FIT = "start_size_to_fit";
   private static final String PREF_COLOR_DISPLAY = "color_display";
   private static final String PREF_EXPORT_DRAW_IN_COLOR = "export_draw_in_color";
   private static final String PREF_ANTI_ALIAS = "anti_alias";
   /**
    * Each drawing-layer colour is stored as three separate integer keys, one per red, green and
    * blue channel.
    */
   private static final String PREF_NOLAYER_COLOR_R   = "nolayer_color_r";
   private static final String PREF_NOLAYER_COLOR_G   = "nolayer_color_g";
   private static final String PREF_NOLAYER_COLOR_B   = "nolayer_color_b";
   private static final String PREF_SCALE_COLOR_R = "scale_color_r";
   private static final String PREF_SCALE_COLOR_G = "scale_color_g";
   private static final String PREF_SCALE_COLOR_B = "scale_color_b";
   private static final String PREF_MEASURE_COLOR_R = "measure_color_r";
   private static final String PREF_MEASURE_COLOR_G = "measure_color_g";
   private static final String PREF_MEASURE_COLOR_B = "measure_color_b";
   private static final String PREF_REDUCTION_COLOR_R = "reduction_color_r";
   private static final String PREF_REDUCTION_COLOR_G = "reduction_color_g";
   private static final String PREF_REDUCTION_COLOR_B = "reduction_color_b";
   private static final String PREF_TEMPLATE_COLOR_R  = "template_color_r";
   private static final String PREF_TEMPLATE_COLOR_G  = "template_color_g";
   private static final String PREF_TEMPLATE_COLOR_B  = "template_color_b";
   private static final String PREF_POSTOP_COLOR_R  = "postop_color_r";
   private static final String PREF_POSTOP_COLOR_G  = "postop_color_g";
   private static final String PREF_POSTOP_COLOR_B  = "postop_color_b";
   /**
    * Every colour channel key, listed so that resetPrefs can remove them in one loop. A new colour
    * key must be added here too, or reset will leave it in place.
    */
   private static final String[] PREF_COLORS =
   {
      PREF_NOLAYER_COLOR_R,     PREF_NOLAYER_COLOR_G,  PREF_NOLAYER_COLOR_B,
      PREF_SCALE_COLOR_R,       PREF_SCALE_COLOR_G,    PREF_SCALE_COLOR_B,
      PREF_MEASURE_COLOR_R,     PREF_MEASURE_COLOR_G,  PREF_MEASURE_COLOR_B,
      PREF_REDUCTION_COLOR_R,   PREF_REDUCTION_COLOR_G,PREF_REDUCTION_COLOR_B,
      PREF_TEMPLATE_COLOR_R,    PREF_TEMPLATE_COLOR_G, PREF_TEMPLATE_COLOR_B,
      PREF_POSTOP_COLOR_R,      PREF_POSTOP_COLOR_G,   PREF_POSTOP_COLOR_B
   };

   /**
    * Feature flags that are read together with an OVFeatureManager mode, which decides whether the
    * stored flag is used at all and which default applies when it is missing.
    */
   private static final String PREF_INCLUDE_PAEDIATRICS = "include_paediatrics";
   private static final String PREF_INCLUDE_LIMB_DEFORMITY = "include_limb_deformity";
   private static final String PREF_INCLUDE_TRAUMA = "include_trauma";
   private static final String PREF_INCLUDE_SPINAL = "include_spinal";
   private static final String PREF_INCLUDE_TRANSFERS = "include_transfers";
   private static final String PREF_INCLUDE_IMAGE_STITCH = "include_image_stitch";
   private static final String PREF_INCLUDE_ZIMMER_TRANSFERS = "include_zimmer_transfers";
   private static final String PREF_ENABLED_POSTOP = "enable_postop";
   private static final String PREF_ENABLED_FUTURES = "enable_futures";
   private static final String PREF_ENABLED_TLA = "enable_tla";
   /**
    * These two keys have no PREF_ prefix but live on the same active node as the others.
    */
   private static final String TPLO_TARGET_VET = "tplo_target";
   private static final String MODIFIED_NORBERG_VET = "norberg_angle_modified";

   private static final String PREF_AUTO_SELECT_RECC = "auto_select_recommendations";
   private static final String PREF_BLUEMAN = "default_blueman";
   private static final String PREF_DEF_IMG_RES = "def_image_res";
   private static final String PREF_DEF_XRAYSOURCE_HEIGHT = "def_xraysource_height";
   private static final String PREF_WORKFLOWMODE = "workflow_mode";
   private static final String PREF_SHOW_RULERS = "show_rulers";
   private static final String PREF_AUTO_CLOSE_ON_CD_IMPORT = "auto_close_on_cd_import";
   private static final String PREF_AUTO_CLOSE_ON_FOLDER_IMPORT = "auto_close_on_folder_import";
   private static final String PREF_AUTO_CLOSE_ON_RETRIEVE = "auto_close_on_retrieve";
   private static final String PREF_LAST_QUERY_CONNECTION = "last_query_connection";
   private static final String PREF_SHOW_ANATOMICAL_MARKERS = "show_anatomical_markers";
   private static final String PREF_DATAEXPORT_FILENAME = "dataexport_filename";
   private static final String PREF_SIDEPANEL_DIVIDER_LOCATION = "sidepanel_divider_location";
   private static final String PREF_TOOLTIP_COLLAPSED = "tooltip_collapsed_mode";

   /**
    * Root "user" node. Export, sync and flush work on this node, so they cover every named user
    * child under it as well.
    */
   private Preferences mUserPrefs;
   /**
    * Active node that holds the current user's values. It equals mUserPrefs when no user name was
    * given, and otherwise it is a child of it. All getters and setters and every helper below use
    * this node.
    */
   private Preferences mUserNode;
   /**
    * Helper preference objects bound to mUserNode. Each one must be rebuilt whenever mUserNode
    * changes, or it keeps reading and writing the old node.
    */
   private ProsthesisPreferences mProsthesisPrefs;
   private ToolPreferences mToolPrefs;
   private FieldPreferences mFieldPrefs;
   private WarningsPreferences mWarningsPrefs;
   private DialogPreferences mDialogPrefs;
   private IconSelectorPreferences mIconSelectorPrefs;
   private CollapsedPanelPreferences mCollapsedPrefs;
   private StatusBarPopPanelPreferences mStatusBarPopPrefs;
   private TablePreferences mTablePrefs;
   private SplitPanePreferences mSplitPanePrefs;
   /**
    * Set by importPrefs once a read attempt finishes without an exception. exportPrefs refuses to
    * write while it is false, so defaults are not written over stored data that could not be read.
    */
   private boolean mLoaded;
   /**
    * Cached home directory path, filled on the first call to getHomeDirectory.
    */
   private String mHomePath;

   /**
    * Builds the node tree and binds every helper to the active node. When a user name is given,
    * the helpers are built a second time for the named child.
    */
   public UserPreferences(Preferences prefsRoot, String user)
   {
      try
      {
         // The "user" node is removed and then obtained again, so the in-memory tree starts empty
         // until importPrefs fills it from the stored stream.
         mUserPrefs = prefsRoot.node("user");
         mUserPrefs.removeNode();
         mUserPrefs = prefsRoot.node("user");

         // The helpers are first bound to the root user node, so they exist even when no user name
         // is given.
         mUserNode = mUserPrefs;
         mProsthesisPrefs = new ProsthesisPreferences(mUserNode);
         mToolPrefs = new ToolPreferences(mUserNode);
         mFieldPrefs = new FieldPreferences(mUserNode);
         mWarningsPrefs = new WarningsPreferences(mUserNode);
         mDialogPrefs = new DialogPreferences(mUserNode);
         mIconSelectorPrefs = new IconSelectorPreferences(mUserNode);
         mCollapsedPrefs = new CollapsedPanelPreferences(mUserNode);
         mStatusBarPopPrefs = new StatusBarPopPanelPreferences(mUserNode);
         mTablePrefs = new TablePreferences(mUserNode);
         mSplitPanePrefs = new SplitPanePreferences(mUserNode);
      }
      catch (BackingStoreException ex)
      {
      }
      // A null or empty user name keeps the root user node as the active node.
      if ((user != null) && (!user.equals("")))
      {
         // The name is passed through OVPreferences.cleanString before it is used as a node name.
         user = OVPreferences.cleanString(user);
         mUserNode = mUserPrefs.node(user);
         mProsthesisPrefs = new ProsthesisPreferences(mUserNode);
         mToolPrefs = new ToolPreferences(mUserNode);
         mFieldPrefs = new FieldPreferences(mUserNode);
         mWarningsPrefs = new WarningsPreferences(mUserNode);
         mDialogPrefs = new DialogPreferences(mUserNode);
         mIconSelectorPrefs = new IconSelectorPreferences(mUserNode);
         mCollapsedPrefs = new CollapsedPanelPreferences(mUserNode);
         mStatusBarPopPrefs = new StatusBarPopPanelPreferences(mUserNode);
         mTablePrefs = new TablePreferences(mUserNode);
         mSplitPanePrefs = new SplitPanePreferences(mUserNode);
      }
   }

   /**
    * Returns true at once when the active node is the root user node, that is, when no named user
    * is active. Otherwise it copies the active node to newUsername through
    * OVPreferences.copyPreferenceNode and rebinds the helpers to the copy.
    */
   public boolean changeUser(String newUsername)
   {
      // equals on Preferences compares node identity, so this is true only while no named child is
      // active.
      boolean changed = mUserPrefs.equals(mUserNode);
      if (!changed)
      {
         // If the copy fails and returns null, mUserNode becomes null, the helpers stay bound to
         // the old node, and false is returned.
         mUserNode = OVPreferences.copyPreferenceNode(mUserNode, newUsername, true);
         changed = (mUserNode != null);
         if (changed)
         {
            mProsthesisPrefs = new ProsthesisPreferences(mUserNode);
            mToolPrefs = new ToolPreferences(mUserNode);
            mFieldPrefs = new FieldPreferences(mUserNode);
            mWarningsPrefs = new WarningsPreferences(mUserNode);
            mDialogPrefs = new DialogPreferences(mUserNode);
            mIconSelectorPrefs = new IconSelectorPreferences(mUserNode);
            mCollapsedPrefs = new CollapsedPanelPreferences(mUserNode);
            mStatusBarPopPrefs = new StatusBarPopPanelPreferences(mUserNode);
            mTablePrefs = new TablePreferences(mUserNode);
            mSplitPanePrefs = new SplitPanePreferences(mUserNode);
         }
      }
      return changed;
   }

   /**
    * Tries up to READ_RETRYS times to read the stored preferences stream and import it into the
    * preferences tree. The loop stops as soon as one attempt finishes without an exception.
    */
   public void importPrefs()
   {
      InputStream in = null;
      // Cleared first, so a failure on every attempt leaves export disabled.
      mLoaded = false;
      for (int i = 0; (i < READ_RETRYS) && (!mLoaded); i++)
      {
         try
         {
            in = RemoteServices.inUserPreferences();
            // A null stream counts as a successful load with nothing to import. mLoaded is still
            // set, so a later export can create the stored file.
            if (in != null)
               Preferences.importPreferences(in);
            mLoaded = true;
         }
         catch (InvalidPreferencesFormatException ex)
         {
            // Errors are logged only on the last attempt. For example, with READ_RETRYS at 5,
            // failures on attempts 0 to 3 pass silently and only a failure on attempt 4 is logged.
            if (i == READ_RETRYS - 1)
               Log.getErrorLog().println("Invalid User Preferences format: ", ex);
            // Short pause before the next attempt. An interrupt only cuts the pause short; it does
            // not end the loop.
            try {Thread.sleep(10);} catch (InterruptedException e) {}
         }
         catch (IOException ex)
         {
            if (i == READ_RETRYS - 1)
               Log.getErrorLog().println("Cannot read to User Preferences: ", ex);
            try {Thread.sleep(10);} catch (InterruptedException e) {}
         }
         finally
         {
            // The stream is closed after every attempt, whether it succeeded or not, but the
            // variable keeps its reference. The test below therefore only sees whether the last
            // stream obtained was null.
            if (in != null)
            {
               try {in.close();} catch (IOException e) {}
            }
         }
      }
      // When no stream was ever returned (for example, the first attempt got null and set
      // mLoaded), initialise is run for a fresh set of preferences.
      if (in == null)
         initialise();
   }

   /**
    * Writes the whole "user" subtree, including every named user child, to the stream from
    * RemoteServices. Returns true only when a stream was obtained and the export did not throw.
    */
   public boolean exportPrefs()
   {
      boolean exported = false;
      OutputStream out = null;

      // Without a successful import, nothing is written and the refusal is logged. This keeps
      // stored data that could not be read from being overwritten.
      if (mLoaded)
      {
         // The current scenario is written back through the field preferences before the export,
         // so the export includes its latest state.
         setScenario(getCurrentScenario());
         try
         {
            out = RemoteServices.outUserPreferences();
            if (out != null)
            {
               // exportSubtree is called on mUserPrefs, not mUserNode, so the settings of all
               // users are written, not only the active one.
               mUserPrefs.exportSubtree(out);
               exported = true;
            }
         }
         catch (BackingStoreException ex)
         {
            Log.getErrorLog().println("Cannot write User Preferences to backing store: ", ex);
         }
         catch (IOException ex)
         {
            Log.getErrorLog().println("Cannot write to User Preferences: ", ex);
         }
         finally
         {
            if (out != null)
            {
               try {out.close();} catch (IOException e) {}
            }
         }
      }
      else
         Log.getErrorLog().println("Did not write User Preferences to backing store since were never loaded correctly ");
      return exported;
   }

   /**
    * Returns "not_set" when no version has been stored yet.
    */
   public final String getApplicationVersion()
   {
      return mUserNode.get(PREF_APP_VERSION, "not_set");
   }

   public final void setApplicationVersion(String vers)
   {
      if (vers != null)
         mUserNode.put(PREF_APP_VERSION, vers);
   }

   public final boolean hasSeenLicenceAgreement()
   {
      return mUserNode.getBoolean(PREF_LICENCE_AGREEMENT, false);
   }

   public final void seenLicenceAgreement()
   {
      mUserNode.putBoolean(PREF_LICENCE_AGREEMENT, true);
   }

   /**
    * Each folder getter reads the stored path string and, when none is stored, a computed default
    * path, then turns it into a URL through getURL.
    */
   public final URL getXraysURL()
   {
      return getURL(mUserNode.get(PREF_XRAYS_PATH, defaultXraysPath()));
   }

   public final URL getDicomURL()
   {
      return getURL(mUserNode.get(PREF_DICOM_PATH, defaultDicomPath()));
   }

   public final URL getWorklistStatusURL()
   {
      return getURL(mUserNode.get(PREF_WORKLIST_STATUS_PATH, defaultWorklistStatusPath()));
   }

   /**
    * When OVFeatureManager turns off the separate output folder, output goes to the x-rays folder
    * instead.
    */
   public final URL getOutputURL()
   {
      if (OVFeatureManager.useOutputFolder())
         return getURL(mUserNode.get(PREF_OUTPUT_PATH, defaultOutputPath()));
      else
         return getXraysURL();
   }

   public final URL getExportURL()
   {
      return getURL(mUserNode.get(PREF_EXPORT_PATH, defaultExportPath()));
   }

   /**
    * Turns a stored path into a URL. Strings starting with "http:" or "file:" are parsed as URLs;
    * anything else is treated as a file path and turned into a file URL. A null or empty path, or
    * a parse failure (which is logged), gives null.
    */
   public final URL getURL(String path)
   {
      URL url = null;
      if (path != null && !path.equals(""))
      {
         // Default paths built from getHomeDirectory already look like "file:/opt/app/XRays/", so
         // they take this branch.
         if (path.startsWith("http:") || path.startsWith("file:"))
         {
            try
            {
               url = new URL(path);
            }
            catch (MalformedURLException ex)
            {
               Log.getErrorLog().println("UserPreferences.getURL() Error while getting URL from path <"+path+
                                         ">.\nException:", ex);
            }
         }
         else
         {
            // A plain path such as "/data/xr" becomes "file:/data/xr"; File.toURI adds a trailing
            // slash when the path is an existing directory.
            File file = new File(path);
            try
            {
               url = file.toURI().toURL();
            }
            catch (MalformedURLException ex)
            {
               Log.getErrorLog().println("UserPreferences.getURL() Error while getting URL from path <"+path+
                                         ">.\nException:", ex);
            }
         }
      }
      return url;
   }

   public final void setXraysURL(URL url)
   {
      if (url != null)
         mUserNode.put(PREF_XRAYS_PATH, url.toExternalForm());
   }

   /**
    * Resolves folderPath into an exam resource through RemoteServices and stores its URL. If the
    * resource cannot be made, nothing is stored.
    */
   public final void setXraysURL(String folderPath)
   {
      RemoteResource fullFolderPath = RemoteServices.makeExamResource(folderPath, null, true);
      if (fullFolderPath != null)
      {
         URL xRayURL = fullFolderPath.getURL();
         setXraysURL(xRayURL);
      }
   }

   public final void setDicomURL(URL url)
   {
      if (url != null)
         mUserNode.put(PREF_DICOM_PATH, url.toExternalForm());
   }

   /**
    * Same as the x-rays version, but resolves folderPath as a DICOM resource.
    */
   public void setDicomURL(String folderPath)
   {
      RemoteResource fullFolderPath = RemoteServices.makeDicomResource(folderPath, null, true);
      if (fullFolderPath != null)
      {
         URL dicomImportURL = fullFolderPath.getURL();
         setDicomURL(dicomImportURL);
      }
   }

   public final void setWorklistStatusURL(URL url)
   {
      if (url != null)
         mUserNode.put(PREF_WORKLIST_STATUS_PATH, url.toExternalForm());
   }

   /**
    * Also resolves folderPath through makeDicomResource, then stores the URL under the worklist
    * status key.
    */
   public void setWorklistStatusURL(String folderPath)
   {
      RemoteResource fullFolderPath = RemoteServices.makeDicomResource(folderPath, null, true);
      if (fullFolderPath != null)
      {
         URL worklistStatusImportURL = fullFolderPath.getURL();
         setWorklistStatusURL(worklistStatusImportURL);
      }
   }

   public final void setOutputURL(URL url)
   {
      if (url != null)
         mUserNode.put(PREF_OUTPUT_PATH, url.toExternalForm());
   }

   public final void setExportURL(URL url)
   {
      if (url != null)
         mUserNode.put(PREF_EXPORT_PATH, url.toExternalForm());
   }

   /**
    * The follow-me mode decides the result. PERMITTED forces true and NOT_PERMITTED forces false.
    * DEFAULT_ON and PREVIEW_ON read the stored flag with a default of true, and DEFAULT_OFF reads
    * it with a default of false. Any other mode value returns false.
    */
   public final boolean getUsesFollowMe()
   {
      boolean uses = false;
      switch (OVFeatureManager.followMeMode())
      {
         case OVFeatureManager.PERMITTED           : uses = true; break;
         case OVFeatureManager.DEFAULT_ON          :
         case OVFeatureManager.PREVIEW_ON          : uses = mUserNode.getBoolean(PREF_FOLLOW_ME, true); break;
         case OVFeatureManager.DEFAULT_OFF         : uses = mUserNode.getBoolean(PREF_FOLLOW_ME, false); break;
         case OVFeatureManager.NOT_PERMITTED       : uses = false; break;
      }
      return uses;
   }

   public final void setUsesFollowMe(boolean followMe)
   {
      mUserNode.putBoolean(PREF_FOLLOW_ME, followMe);
   }

   public final int getMeasuresPrecision()
   {
      return mUserNode.getInt(PREF_MEASURE_PRECISION, 0);
   }

   public final void setMeasuresPrecision(int precision)
   {
      mUserNode.putInt(PREF_MEASURE_PRECISION, precision);
   }

   public final boolean getResDPI()
   {
      return mUserNode.getBoolean(PREF_RES_DPI, false);
   }

   public final void setResDPI(boolean dpi)
   {
      mUserNode.putBoolean(PREF_RES_DPI, dpi);
   }

   /**
    * Default is 75 per inch expressed per millimetre: 75.0 / 25.4 ≈ 2.953.
    */
   public final double getDefaultImageResMM()
   {
      return mUserNode.getDouble(PREF_DEF_IMG_RES, 75.0/25.4);
   }

   public final void setDefaultImageResMM(double res)
   {
      mUserNode.putDouble(PREF_DEF_IMG_RES, res);
   }

   /**
    * Default height is 100.0 when none is stored.
    */
   public final double getXraySourceHeightCM()
   {
      return mUserNode.getDouble(PREF_DEF_XRAYSOURCE_HEIGHT, 100.0);
   }

   public final void setXraySourceHeightCM(double height)
   {
      mUserNode.putDouble(PREF_DEF_XRAYSOURCE_HEIGHT, height);
   }

   public final void setAnatomicalMarkersShown(boolean show)
   {
      mUserNode.putBoolean(PREF_SHOW_ANATOMICAL_MARKERS, show);
   }

   public final String getBlueman()
   {
      return mUserNode.get(PREF_BLUEMAN, "");
   }

   public final void setBlueman(String blueman)
   {
      mUserNode.put(PREF_BLUEMAN, blueman);
   }

   public final boolean getAutoCloseOnCDImport()
   {
      return mUserNode.getBoolean(PREF_AUTO_CLOSE_ON_CD_IMPORT, false);
   }

   public final void setAutoCloseOnCDImport(boolean autoClose)
   {
      mUserNode.putBoolean(PREF_AUTO_CLOSE_ON_CD_IMPORT, autoClose);
   }

   public final boolean getAutoCloseOnFolderImport()
   {
      return mUserNode.getBoolean(PREF_AUTO_CLOSE_ON_FOLDER_IMPORT, false);
   }

   public final void setAutoCloseOnFolderImport(boolean autoClose)
   {
      mUserNode.putBoolean(PREF_AUTO_CLOSE_ON_FOLDER_IMPORT, autoClose);
   }

   public final boolean getAutoCloseOnRetrieve()
   {
      return mUserNode.getBoolean(PREF_AUTO_CLOSE_ON_RETRIEVE, false);
   }

   public final String getLastQueryConnection()
   {
      return mUserNode.get(PREF_LAST_QUERY_CONNECTION, "");
   }

   public final void setAutoCloseOnRetrieve(boolean autoClose)
   {
      mUserNode.putBoolean(PREF_AUTO_CLOSE_ON_RETRIEVE, autoClose);
   }

   public final void setLastQueryConnection(String connectionName)
   {
      mUserNode.put(PREF_LAST_QUERY_CONNECTION, connectionName);
   }

   /**
    * Dialog visibility is kept by the DialogPreferences helper of the active node.
    */
   public final boolean isAllDialogsVisible(int typeID)
   {
      return mDialogPrefs.isAllDialogsVisible(typeID);
   }

   public final boolean showDialog(int typeID, String dialogID)
   {
      return mDialogPrefs.showDialog(typeID, dialogID);
   }

   public final void setShowDialog(int typeID, String dialogID, boolean visible)
   {
      mDialogPrefs.setShowDialog(typeID, dialogID, visible);
   }

   /**
    * Default is OVPreferences.PATIENT_DETAILS_NUMBER. setPatientDetails keeps stored values in the
    * range 0 to 2.
    */
   public final int getPatientDetails()
   {
      return mUserNode.getInt(PREF_PATIENT_DETAILS, OVPreferences.PATIENT_DETAILS_NUMBER);
   }

   public final void setDicomAsLabel(boolean use)
   {
      mUserNode.putBoolean(PREF_DICOM_AS_LABEL, use);
   }

   public final boolean useDicomAsLabel()
   {
      return mUserNode.getBoolean(PREF_DICOM_AS_LABEL, true);
   }

   /**
    * Starts from the raw stored label. When the DICOM label option is on, a set DICOM tag wins and
    * is shown as its tag string; otherwise it falls back to getNationalIDLabel. When the option is
    * off, the raw stored value is returned, even if it is empty.
    */
   public final String getDicomNationalIDLabel()
   {
      String nationalIDLabel = mUserNode.get(PREF_NATIONAL_ID, "");
      if (useDicomAsLabel())
      {
         DicomElementTag dicomNationalIDField = getDicomNationalIDField();
         if (dicomNationalIDField != null && dicomNationalIDField.isSet())
            nationalIDLabel = dicomNationalIDField.toString();
         else
            nationalIDLabel = getNationalIDLabel();
      }
      return nationalIDLabel;
   }

   /**
    * An empty stored label is replaced by a localised default: "Animal_ID" for the animal product
    * species, and "National_ID" for any other species.
    */
   public final String getNationalIDLabel()
   {
      String nationalIDLabel = mUserNode.get(PREF_NATIONAL_ID,"");
      if (nationalIDLabel.equals(""))
      {
         if (OVFeatureManager.getProductSpecies() == Species.ANIMAL)
            nationalIDLabel = mResBundle.getString("Animal_ID");
         else
            nationalIDLabel = mResBundle.getString("National_ID");
      }
      return nationalIDLabel;
   }

   /**
    * Clamps to 0..2 before storing; for example, -1 is stored as 0 and 5 as 2.
    */
   public final void setPatientDetails(int details)
   {
      if (details < 0)
         details = 0;
      if (details > 2)
         details = 2;
      mUserNode.putInt(PREF_PATIENT_DETAILS, details);
   }

   /**
    * Stores label unless it equals the string of the stored DICOM tag, in which case an empty
    * label is stored. This way a label that only repeats the tag does not override the tag display
    * later.
    */
   public final void setNationalIDLabel(String label)
   {
      int dicomGroup = mUserNode.getInt(PREF_DICOM_GROUP, 0);
      int dicomValue = mUserNode.getInt(PREF_DICOM_VALUE, 0);
      DicomElementTag dicomTag = new DicomElementTag();
      dicomTag.setDicomElementTag(dicomGroup, dicomValue);
      // A tag whose group and value are both 0 counts as unset, so any label is stored as given.
      // With group 16 and value 32, a label equal to that tag's toString() is stored as "".
      if ((dicomGroup == 0 && dicomValue == 0) ||
           !label.equals(dicomTag.toString()))
         mUserNode.put(PREF_NATIONAL_ID, label);
      else
         mUserNode.put(PREF_NATIONAL_ID, "");
   }

   /**
    * Default workflow mode is 300 when none is stored.
    */
   public int getWorkflowMode()
   {
      return mUserNode.getInt(PREF_WORKFLOWMODE, 300);
   }

   public void setWorkflowMode(int setting)
   {
      mUserNode.putInt(PREF_WORKFLOWMODE, setting);
   }

   public final int getProsthesisSelectorMode(String key)
   {
      return mIconSelectorPrefs.getProsthesisSelectorMode(key);
   }

   public final void setProsthesisSelectorMode(String key, int mode)
   {
      mIconSelectorPrefs.setProsthesisSelectorMode(key, mode);
   }

   public boolean isShowRulersEnabled()
   {
      return mUserNode.getBoolean(PREF_SHOW_RULERS, false);
   }

   public void setShowRulersEnabled(boolean enabled)
   {
      mUserNode.putBoolean(PREF_SHOW_RULERS, enabled);
   }

   /**
    * Always false when DICOM is not permitted. Otherwise the stored flag is read, with
    * OVFeatureManager.defaultAutoImport() as the default.
    */
   public final boolean getDicomAutoImport()
   {
      boolean auto = false;
      if (OVFeatureManager.permitDicom())
         auto = mUserNode.getBoolean(PREF_DICOM_IMPORT, OVFeatureManager.defaultAutoImport());
      return auto;
   }

   /**
    * Unlike auto-import, this is not gated by permitDicom. It also takes its default from
    * defaultAutoImport.
    */
   public boolean getDicomDeleteAfterImport()
   {
      return mUserNode.getBoolean(PREF_DICOM_DELETE, OVFeatureManager.defaultAutoImport());
   }

   /**
    * Returns null when DICOM is not permitted or when either the stored group or the stored value
    * is 0. Both must be non-zero to build a tag.
    */
   public final DicomElementTag getDicomNationalIDField()
   {
      DicomElementTag dicomNationalField = null;
      if (OVFeatureManager.permitDicom())
      {
         int dicomGroup = mUserNode.getInt(PREF_DICOM_GROUP, 0);
         int dicomValue = mUserNode.getInt(PREF_DICOM_VALUE, 0);
         if (!(dicomGroup == 0 || dicomValue == 0))
         {
            dicomNationalField = new DicomElementTag();
            dicomNationalField.setDicomElementTag(dicomGroup, dicomValue);
         }
      }
      return dicomNationalField;
   }

   public final void setDicomAutoImport(boolean imp)
   {
      mUserNode.putBoolean(PREF_DICOM_IMPORT, imp);
   }

   public final void setDicomDeleteAfterImport(boolean del)
   {
      mUserNode.putBoolean(PREF_DICOM_DELETE, del);
   }

   /**
    * A null tag is ignored and leaves the stored group and value unchanged.
    */
   public final void setDicomNationalIDField(DicomElementTag dicomTag)
   {
      if (dicomTag != null)
      {
         mUserNode.putInt(PREF_DICOM_GROUP, dicomTag.getGroup());
         mUserNode.putInt(PREF_DICOM_VALUE, dicomTag.getValue());
      }
   }

   /**
    * Starts as true, so PERMITTED, or any mode not listed, returns colour without reading the
    * stored flag. NOT_PERMITTED forces false. The two ON modes default to true and DEFAULT_OFF
    * defaults to false.
    */
   public final boolean getColorDisplay()
   {
      boolean colour = true;
      switch (OVFeatureManager.getDrawOnScreenInColor())
      {
         case OVFeatureManager.NOT_PERMITTED :
         {
            colour = false;
            break;
         }
         case OVFeatureManager.PREVIEW_ON    :
         case OVFeatureManager.DEFAULT_ON    :
         {
            colour = mUserNode.getBoolean(PREF_COLOR_DISPLAY, true);
            break;
         }
         case OVFeatureManager.DEFAULT_OFF   :
         {
            colour = mUserNode.getBoolean(PREF_COLOR_DISPLAY, false);
            break;
         }
         case OVFeatureManager.PERMITTED     : { break; }
      }
      
      return colour;
   }

   public final boolean getSolidMeasures()
   {
      return mUserNode.getBoolean(PREF_SOLID_MEASURES, true);
   }

   public final boolean getStartSizeToFit()
   {
      return mUserNode.getBoolean(PREF_START_SIZE_TO_FIT, true);
   }

   public final boolean getAntiAlias()
   {
      return mUserNode.getBoolean(PREF_ANTI_ALIAS, true);
   }

   public final boolean isToolTipCollapsed()
   {
      return mUserNode.getBoolean(PREF_TOOLTIP_COLLAPSED, false);
   }

   /**
    * Default colours come straight from DisplaySettings constants; they are not stored or read
    * from the node.
    */
   public final Color getDefaultNoLayerColor()
   {
      return DisplaySettings.DEFAULT_NOLAYER_COLOR;
   }

   public final Color getDefaultScaleColor()
   {
      return DisplaySettings.DEFAULT_SCALE_COLOR;
   }

   public final Color getDefaultMeasureColor()
   {
      return DisplaySettings.DEFAULT_MEASURE_COLOR;
   }

   public final Color getDefaultReductionColor()
   {
      return DisplaySettings.DEFAULT_REDUCTION_COLOR;
   }

   public final Color getDefaultTemplateColor()
   {
      return DisplaySettings.DEFAULT_TEMPLATE_COLOR;
   }

   public final Color getDefaultPostOpColor()
   {
      return DisplaySettings.DEFAULT_POSTOP_COLOR;
   }

   public final Color getListSelectionColor()
   {
      return DisplaySettings.LIST_SELECTION_COLOR;
   }

   /**
    * Each channel is read on its own, falling back to the matching channel of the default colour.
    * java.awt.Color throws IllegalArgumentException for any channel outside 0..255.
    */
   public final Color getNoLayerColor()
   {
      return new Color(mUserNode.getInt(PREF_NOLAYER_COLOR_R, DisplaySettings.DEFAULT_NOLAYER_COLOR.getRed()),
                       mUserNode.getInt(PREF_NOLAYER_COLOR_G, DisplaySettings.DEFAULT_NOLAYER_COLOR.getGreen()),
                       mUserNode.getInt(PREF_NOLAYER_COLOR_B, DisplaySettings.DEFAULT_NOLAYER_COLOR.getBlue()));
   }

   /**
    * Starts from the no-layer colour and replaces it only for the five listed layer IDs, compared
    * by reference. Any other layer, or null, gets the no-layer colour.
    */
   public final Color getLayerColor(DrawingLayerID layer)
   {

      Color color = getNoLayerColor();
      if (layer == DrawingLayerID.SCALING_ID)
         color = getScaleColor();
      else if (layer == DrawingLayerID.MEASURING_ID)
         color = getMeasureColor();
      else if (layer == DrawingLayerID.REDUCTION_ID)
         color = getReductionColor();
      else if (layer == DrawingLayerID.TEMPLATING_ID)
         color = getTemplateColor();
      else if (layer == DrawingLayerID.POST_OP_ID)
         color = getPostOpColor();

      return color;
   }

   public final Color getScaleColor()
   {
      return new Color(mUserNode.getInt(PREF_SCALE_COLOR_R, DisplaySettings.DEFAULT_SCALE_COLOR.getRed()),
                       mUserNode.getInt(PREF_SCALE_COLOR_G, DisplaySettings.DEFAULT_SCALE_COLOR.getGreen()),
                       mUserNode.getInt(PREF_SCALE_COLOR_B, DisplaySettings.DEFAULT_SCALE_COLOR.getBlue()));
   }

   public final Color getMeasureColor()
   {
      return new Color(mUserNode.getInt(PREF_MEASURE_COLOR_R,  DisplaySettings.DEFAULT_MEASURE_COLOR.getRed()),
                       mUserNode.getInt(PREF_MEASURE_COLOR_G,  DisplaySettings.DEFAULT_MEASURE_COLOR.getGreen()),
                       mUserNode.getInt(PREF_MEASURE_COLOR_B,  DisplaySettings.DEFAULT_MEASURE_COLOR.getBlue()));
   }

   public final Color getReductionColor()
   {
      return new Color(mUserNode.getInt(PREF_REDUCTION_COLOR_R,  DisplaySettings.DEFAULT_REDUCTION_COLOR.getRed()),
                       mUserNode.getInt(PREF_REDUCTION_COLOR_G,  DisplaySettings.DEFAULT_REDUCTION_COLOR.getGreen()),
                       mUserNode.getInt(PREF_REDUCTION_COLOR_B,  DisplaySettings.DEFAULT_REDUCTION_COLOR.getBlue()));
   }

   public final Color getTemplateColor()
   {
      return new Color(mUserNode.getInt(PREF_TEMPLATE_COLOR_R, DisplaySettings.DEFAULT_TEMPLATE_COLOR.getRed()),
                       mUserNode.getInt(PREF_TEMPLATE_COLOR_G, DisplaySettings.DEFAULT_TEMPLATE_COLOR.getGreen()),
                       mUserNode.getInt(PREF_TEMPLATE_COLOR_B, DisplaySettings.DEFAULT_TEMPLATE_COLOR.getBlue()));
   }

   public final Color getPostOpColor()
   {
      return new Color(mUserNode.getInt(PREF_POSTOP_COLOR_R, DisplaySettings.DEFAULT_POSTOP_COLOR.getRed()),
                       mUserNode.getInt(PREF_POSTOP_COLOR_G, DisplaySettings.DEFAULT_POSTOP_COLOR.getGreen()),
                       mUserNode.getInt(PREF_POSTOP_COLOR_B, DisplaySettings.DEFAULT_POSTOP_COLOR.getBlue()));
   }

   public final void setSolidMeasures(boolean solid)
   {
      mUserNode.putBoolean(PREF_SOLID_MEASURES, solid);
   }

   public final void setStartSizeToFit(boolean stf)
   {
      mUserNode.putBoolean(PREF_START_SIZE_TO_FIT, stf);
   }

   public final void setColorDisplay(boolean color)
   {
      mUserNode.putBoolean(PREF_COLOR_DISPLAY, color);
   }

   public final void setAntiAlias(boolean anti)
   {
      mUserNode.putBoolean(PREF_ANTI_ALIAS, anti);
   }

   public final void setToolTipCollapsed(boolean collapsed)
   {
      mUserNode.putBoolean(PREF_TOOLTIP_COLLAPSED, collapsed);
   }

   /**
    * Each colour setter stores the three channels separately. A null colour throws
    * NullPointerException on the first getRed call, before anything is written.
    */
   public final void setNoLayerColor(Color color)
   {
      mUserNode.putInt(PREF_NOLAYER_COLOR_R, color.getRed());
      mUserNode.putInt(PREF_NOLAYER_COLOR_G, color.getGreen());
      mUserNode.putInt(PREF_NOLAYER_COLOR_B, color.getBlue());
   }

   public final void setScaleColor(Color color)
   {
      mUserNode.putInt(PREF_SCALE_COLOR_R, color.getRed());
      mUserNode.putInt(PREF_SCALE_COLOR_G, color.getGreen());
      mUserNode.putInt(PREF_SCALE_COLOR_B, color.getBlue());
   }

   public final void setMeasureColor(Color color)
   {
      mUserNode.putInt(PREF_MEASURE_COLOR_R, color.getRed());
      mUserNode.putInt(PREF_MEASURE_COLOR_G, color.getGreen());
      mUserNode.putInt(PREF_MEASURE_COLOR_B, color.getBlue());
   }

   public final void setReductionColor(Color color)
   {
      mUserNode.putInt(PREF_REDUCTION_COLOR_R, color.getRed());
      mUserNode.putInt(PREF_REDUCTION_COLOR_G, color.getGreen());
      mUserNode.putInt(PREF_REDUCTION_COLOR_B, color.getBlue());
   }

   public final void setTemplateColor(Color color)
   {
      mUserNode.putInt(PREF_TEMPLATE_COLOR_R, color.getRed());
      mUserNode.putInt(PREF_TEMPLATE_COLOR_G, color.getGreen());
      mUserNode.putInt(PREF_TEMPLATE_COLOR_B, color.getBlue());
   }

   public final void setPostOpColor(Color color)
   {
      mUserNode.putInt(PREF_POSTOP_COLOR_R, color.getRed());
      mUserNode.putInt(PREF_POSTOP_COLOR_G, color.getGreen());
      mUserNode.putInt(PREF_POSTOP_COLOR_B, color.getBlue());
   }

   /**
    * Prosthesis settings are delegated to the ProsthesisPreferences helper bound to the active
    * node.
    */
   public final boolean getCupCorrectsLegLength()
   {
      return mProsthesisPrefs.getCupCorrectsLegLength();
   }

   public final boolean isAutoHipAnimationEnabled()
   {
      return mProsthesisPrefs.isAutoHipAnimationEnabled();
   }

   public final boolean getAnteriorReferencing()
   {
      return mProsthesisPrefs.getAnteriorReferencing();
   }

   public final double getDefaultValgusAngle()
   {
      return mProsthesisPrefs.getDefaultValgusAngle();
   }

   public final int getPreferredTibAPWizard()
   {
      return mProsthesisPrefs.getPreferredTibAPWizard();
   }

   public final double getDefaultKneePosteriorSlope()
   {
      return mProsthesisPrefs.getDefaultKneePosteriorSlope();
   }

   public final String getProsthesisCustomSetting(String prosthesisID, String settingID)
   {
      return mProsthesisPrefs.getProsthesisCustomSetting(prosthesisID, settingID);
   }

   public final void setCupCorrectsLegLength(boolean corrects)
   {
      mProsthesisPrefs.setCupCorrectsLegLength(corrects);
   }

   public final void setAutoHipAnimationEnabled(boolean enabled)
   {
      mProsthesisPrefs.setAutoHipAnimationEnabled(enabled);
   }

   public final void setAnteriorReferencing(boolean ant)
   {
      mProsthesisPrefs.setAnteriorReferencing(ant);
   }

   public final void setDefaultValgusAngle(double angle)
   {
      mProsthesisPrefs.setDefaultValgusAngle(angle);
   }

   public final void setPreferredTibAPWizard(int wiz)
   {
      mProsthesisPrefs.setPreferredTibAPWizard(wiz);
   }

   public final void setDefaultKneePosteriorSlope(double slope)
   {
      mProsthesisPrefs.setDefaultKneePosteriorSlope(slope);
   }

   /**
    * The last-used and favourite prosthesis lists are also kept by the prosthesis helper, so they
    * follow the active user.
    */
   public final void setLastUsedProsthesis(ProsthesisType type, ProsthesisItem preferredItemForType)
   {
      mProsthesisPrefs.setLastUsedProsthesis(type, preferredItemForType);
   }

   public final LastUsedProsthesisItemList getLastUsedProsthesisList()
   {
      return mProsthesisPrefs.getLastUsedProsthesisList();
   }

   public final void setFavoriteProsthesisList(List<ProsthesisItem> entries)
   {
      mProsthesisPrefs.setFavoriteProstheses(entries);
   }

   public final void setFavoriteProsthesis(ProsthesisItem prosthesisItem, boolean preferred)
   {
      mProsthesisPrefs.setFavoriteProsthesis(prosthesisItem, preferred);
   }

   public final List<ProsthesisItem> getFavoriteProsthesisList()
   {
      return mProsthesisPrefs.getFavoriteProsthesisList();
   }

   public final void setProsthesisCustomSetting(String prosthesisID, String settingID, String setting)
   {
      mProsthesisPrefs.setProsthesisCustomSetting(prosthesisID, settingID, setting);
   }

   /**
    * Collapsed panel states and status-bar popup settings are kept per panel ID by their helpers.
    */
   public final void setCollapsedPanelState(String panelID, boolean collapsed)
   {
      mCollapsedPrefs.setCollapsedPanelState(panelID, collapsed);
   }

   public final boolean hasCollapsedPanelState(String panelID)
   {
      return mCollapsedPrefs.hasCollapsedPanelState(panelID);
   }

   public final boolean getCollapsedPanelState(String panelID)
   {
      return mCollapsedPrefs.getCollapsedPanelState(panelID);
   }

   /**
    * Reports whether the popup helper holds any settings for panelID.
    */
   public final boolean hasPopupPanelBeenSetup(String panelID)
   {
      return mStatusBarPopPrefs.hasSettings(panelID);
   }

   public final void setPopupPanelFrameMode(String panelID, boolean frameMode)
   {
      mStatusBarPopPrefs.setPopupPanelFrameMode(panelID, frameMode);
   }

   public final boolean isPoppupPanelFrameMode(String panelID)
   {
      return mStatusBarPopPrefs.isPoppupPanelFrameMode(panelID);
   }

   public final void setPopupPanelVisible(String panelID, boolean visible)
   {
      mStatusBarPopPrefs.setPopupPanelVisible(panelID, visible);
   }

   public final boolean isPopupPanelVisible(String panelID)
   {
      return mStatusBarPopPrefs.isPopupPanelVisible(panelID);
   }

   public final void setPopupFrameBounds(String panelID, Rectangle bounds)
   {
      mStatusBarPopPrefs.setPopupFrameBounds(panelID, bounds);
   }

   public final Rectangle getPopupFrameBounds(String panelID)
   {
      return mStatusBarPopPrefs.getPopupFrameBounds(panelID);
   }


   /**
    * Column settings are stored per table key by TablePreferences.
    */
   public ArrayList<MTLColumnSettings> getTableColumnSettings(TablePreferences.TableKey tableID)
   {
      return mTablePrefs.getTableColumnSettings(tableID);
   }

   public void setTableColumnSettings(TablePreferences.TableKey tableID, ArrayList<MTLColumnSettings> columnSettings)
   {
      mTablePrefs.setTableColumnSettings(tableID, columnSettings);
   }

   public final void setPaediatricAssessmentEnabled(boolean enabled)
   {
      mUserNode.putBoolean(PREF_INCLUDE_PAEDIATRICS, enabled);
   }

   /**
    * Permission ignores the stored flag. Every listed mode except NOT_PERMITTED allows the
    * feature, and any mode not listed returns false. The other is...Permitted methods follow the
    * same pattern with their own OVFeatureManager mode.
    */
   public final boolean isPaediatricAssessmentPermitted()
   {
      boolean permitted = false;
      switch (OVFeatureManager.permitPaediatricAssessment())
      {
         case OVFeatureManager.PERMITTED     :
         case OVFeatureManager.PREVIEW_ON    :
         case OVFeatureManager.DEFAULT_ON    :
         case OVFeatureManager.DEFAULT_OFF   : { permitted = true; break; }
         case OVFeatureManager.NOT_PERMITTED : { permitted = false; break; }
      }
      return permitted;
   }

   /**
    * PERMITTED forces on and NOT_PERMITTED forces off. PREVIEW_ON and DEFAULT_ON read the stored
    * flag with a default of true, and DEFAULT_OFF reads it with a default of false. The other
    * is...Enabled methods below follow the same pattern with their own key and mode.
    */
   public final boolean isPaediatricAssessmentEnabled()
   {
      boolean enabled = false;
      switch (OVFeatureManager.permitPaediatricAssessment())
      {
         case OVFeatureManager.PERMITTED     : { enabled = true; break; }
         case OVFeatureManager.PREVIEW_ON    :
         case OVFeatureManager.DEFAULT_ON    : { enabled = mUserNode.getBoolean(PREF_INCLUDE_PAEDIATRICS, true); break; }
         case OVFeatureManager.DEFAULT_OFF   : { enabled = mUserNode.getBoolean(PREF_INCLUDE_PAEDIATRICS, false); break; }
         case OVFeatureManager.NOT_PERMITTED : { enabled = false; break; }
      }
      return enabled;
   }

   public final void setLimbDeformityEnabled(boolean enabled)
   {
      mUserNode.putBoolean(PREF_INCLUDE_LIMB_DEFORMITY, enabled);
   }

   public final boolean isLimbDeformityPermitted()
   {
      boolean permitted = false;
      switch (OVFeatureManager.permitLimbDeformity())
      {
         case OVFeatureManager.PERMITTED     :
         case OVFeatureManager.PREVIEW_ON    :
         case OVFeatureManager.DEFAULT_ON    :
         case OVFeatureManager.DEFAULT_OFF   : { permitted = true; break; }
         case OVFeatureManager.NOT_PERMITTED : { permitted = false; break; }
      }
      return permitted;
   }

   public final boolean isLimbDeformityEnabled()
   {
      boolean enabled = false;
      switch (OVFeatureManager.permitLimbDeformity())
      {
         case OVFeatureManager.PERMITTED     : { enabled = true; break; }
         case OVFeatureManager.PREVIEW_ON    :
         case OVFeatureManager.DEFAULT_ON    : { enabled = mUserNode.getBoolean(PREF_INCLUDE_LIMB_DEFORMITY, true); break; }
         case OVFeatureManager.DEFAULT_OFF   : { enabled = mUserNode.getBoolean(PREF_INCLUDE_LIMB_DEFORMITY, false); break; }
         case OVFeatureManager.NOT_PERMITTED : { enabled = false; break; }
      }
      return enabled;
   }

   public final void setTraumaEnabled(boolean enabled)
   {
      mUserNode.putBoolean(PREF_INCLUDE_TRAUMA, enabled);
   }

   public final boolean isTraumaPermitted()
   {
      boolean permitted = false;
      switch (OVFeatureManager.permitTrauma())
      {
         case OVFeatureManager.PERMITTED     :
         case OVFeatureManager.PREVIEW_ON    :
         case OVFeatureManager.DEFAULT_ON    :
         case OVFeatureManager.DEFAULT_OFF   : { permitted = true; break; }
         case OVFeatureManager.NOT_PERMITTED : { permitted = false; break; }
      }
      return permitted;
   }

   public final boolean isTraumaEnabled()
   {
      boolean enabled = false;
      switch (OVFeatureManager.permitTrauma())
      {
         case OVFeatureManager.PERMITTED     : { enabled = true; break; }
         case OVFeatureManager.PREVIEW_ON    :
         case OVFeatureManager.DEFAULT_ON    : { enabled = mUserNode.getBoolean(PREF_INCLUDE_TRAUMA, true); break; }
         case OVFeatureManager.DEFAULT_OFF   : { enabled = mUserNode.getBoolean(PREF_INCLUDE_TRAUMA, false); break; }
         case OVFeatureManager.NOT_PERMITTED : { enabled = false; break; }
      }
      return enabled;
   }

   public final void setSpinalEnabled(boolean enabled)
   {
      mUserNode.putBoolean(PREF_INCLUDE_SPINAL, enabled);
   }

   public final boolean isSpinalPermitted()
   {
      boolean permitted = false;
      switch (OVFeatureManager.permitSpinal())
      {
         case OVFeatureManager.PERMITTED     :
         case OVFeatureManager.PREVIEW_ON    :
         case OVFeatureManager.DEFAULT_ON    :
         case OVFeatureManager.DEFAULT_OFF   : { permitted = true; break; }
         case OVFeatureManager.NOT_PERMITTED : { permitted = false; break; }
      }
      return permitted;
   }

   public final boolean isSpinalEnabled()
   {
      boolean enabled = false;
      switch (OVFeatureManager.permitSpinal())
      {
         case OVFeatureManager.PERMITTED     : { enabled = true; break; }
         case OVFeatureManager.PREVIEW_ON    :
         case OVFeatureManager.DEFAULT_ON    : { enabled = mUserNode.getBoolean(PREF_INCLUDE_SPINAL, true); break; }
         case OVFeatureManager.DEFAULT_OFF   : { enabled = mUserNode.getBoolean(PREF_INCLUDE_SPINAL, false); break; }
         case OVFeatureManager.NOT_PERMITTED : { enabled = false; break; }
      }
      return enabled;
   }

   public final void setTransfersEnabled(boolean enabled)
   {
      mUserNode.putBoolean(PREF_INCLUDE_TRANSFERS, enabled);
   }

   public final boolean isTransferPermitted()
   {
      boolean permitted = false;
      switch (OVFeatureManager.permitTransfers())
      {
         case OVFeatureManager.PERMITTED     :
         case OVFeatureManager.PREVIEW_ON    :
         case OVFeatureManager.DEFAULT_ON    :
         case OVFeatureManager.DEFAULT_OFF   : { permitted = true; break; }
         case OVFeatureManager.NOT_PERMITTED : { permitted = false; break; }
      }
      return permitted;
   }

   public final boolean isTransferEnabled()
   {
      boolean enabled = false;
      switch (OVFeatureManager.permitTransfers())
      {
         case OVFeatureManager.PERMITTED     : { enabled = true; break; }
         case OVFeatureManager.PREVIEW_ON    :
         case OVFeatureManager.DEFAULT_ON    : { enabled = mUserNode.getBoolean(PREF_INCLUDE_TRANSFERS, true); break; }
         case OVFeatureManager.DEFAULT_OFF   : { enabled = mUserNode.getBoolean(PREF_INCLUDE_TRANSFERS, false); break; }
         case OVFeatureManager.NOT_PERMITTED : { enabled = false; break; }
      }
      return enabled;
   }

   public final void setImageStitchEnabled(boolean enabled)
   {
      mUserNode.putBoolean(PREF_INCLUDE_IMAGE_STITCH, enabled);
   }

   public final boolean isImageStitchPermitted()
   {
      boolean permitted = false;
      switch (OVFeatureManager.permitImageStitch())
      {
         case OVFeatureManager.PERMITTED     :
         case OVFeatureManager.PREVIEW_ON    :
         case OVFeatureManager.DEFAULT_ON    :
         case OVFeatureManager.DEFAULT_OFF   : { permitted = true; break; }
         case OVFeatureManager.NOT_PERMITTED : { permitted = false; break; }
      }
      return permitted;
   }

   public final boolean isImageStitchEnabled()
   {
      boolean enabled = false;
      switch (OVFeatureManager.permitImageStitch())
      {
         case OVFeatureManager.PERMITTED     : { enabled = true; break; }
         case OVFeatureManager.PREVIEW_ON    :
         case OVFeatureManager.DEFAULT_ON    : { enabled = mUserNode.getBoolean(PREF_INCLUDE_IMAGE_STITCH, true); break; }
         case OVFeatureManager.DEFAULT_OFF   : { enabled = mUserNode.getBoolean(PREF_INCLUDE_IMAGE_STITCH, false); break; }
         case OVFeatureManager.NOT_PERMITTED : { enabled = false; break; }
      }
      // Even when the mode and the stored flag allow it, image stitching counts as enabled only if
      // ImageStitcherFactory reports an installed stitcher.
      return enabled && ImageStitcherFactory.getInstance().isInstalled();
   }

   public final void setZimmerTransfersEnabled(boolean enabled)
   {
      mUserNode.putBoolean(PREF_INCLUDE_ZIMMER_TRANSFERS, enabled);
   }

   /**
    * Same permission pattern as the other features, using the permitZimmerTransfers mode; its
    * stored flag is read in the enabled getter below.
    */
   public final boolean isZimmerTransferPermitted()
   {
      boolean permitted = false;
      switch (OVFeatureManager.permitZimmerTransfers())
      {
         case OVFeatureManager.PERMITTED     :
         case OVFeatureManager.PREVIEW_ON    :
         case OVFeatureManager.DEFAULT_ON    :
         case OVFeatureManager.DEFAULT_OFF   : { permitted = true; break; }
         case OVFeatureManager.NOT_PERMITTED : { permitted = false; break; }
      }
      return permitted;
   }

   public final boolean isZimmerTransferEnabled()
   {
      boolean enabled = false;
      switch (OVFeatureManager.permitZimmerTransfers())
      {
         case OVFeatureManager.PERMITTED     : { enabled = true; break; }
         case OVFeatureManager.PREVIEW_ON    :
         case OVFeatureManager.DEFAULT_ON    : { enabled = mUserNode.getBoolean(PREF_INCLUDE_ZIMMER_TRANSFERS, true); break; }
         case OVFeatureManager.DEFAULT_OFF   : { enabled = mUserNode.getBoolean(PREF_INCLUDE_ZIMMER_TRANSFERS, false); break; }
         case OVFeatureManager.NOT_PERMITTED : { enabled = false; break; }
      }
      return enabled;
   }

   public final void setPostOpEnabled(boolean enabled)
   {
      mUserNode.putBoolean(PREF_ENABLED_POSTOP, enabled);
   }

   public final boolean isPostOpPermitted()
   {
      boolean permitted = false;
      switch (OVFeatureManager.permitPostOp())
      {
         case OVFeatureManager.PERMITTED     :
         case OVFeatureManager.PREVIEW_ON    :
         case OVFeatureManager.DEFAULT_ON    :
         case OVFeatureManager.DEFAULT_OFF   : { permitted = true; break; }
         case OVFeatureManager.NOT_PERMITTED : { permitted = false; break; }
      }
      return permitted;
   }

   public final boolean isPostOpEnabled()
   {
      boolean enabled = false;
      switch (OVFeatureManager.permitPostOp())
      {
         case OVFeatureManager.PERMITTED     : { enabled = true; break; }
         case OVFeatureManager.PREVIEW_ON    :
         case OVFeatureManager.DEFAULT_ON    : { enabled = mUserNode.getBoolean(PREF_ENABLED_POSTOP, true); break; }
         case OVFeatureManager.DEFAULT_OFF   : { enabled = mUserNode.getBoolean(PREF_ENABLED_POSTOP, false); break; }
         case OVFeatureManager.NOT_PERMITTED : { enabled = false; break; }
      }
      return enabled;
   }

   public final void setAutoRecommendEnabled(boolean enabled)
   {
      mUserNode.putBoolean(PREF_AUTO_SELECT_RECC, enabled);
   }

   public final boolean isAutoRecommendEnabled()
   {
      boolean enabled = false;
      // Unlike the other features, PREVIEW_ON here defaults to false, the same as DEFAULT_OFF.
      switch (OVFeatureManager.permitAutoSelectiRecommendations())
      {
         case OVFeatureManager.PERMITTED     : { enabled = true; break; }
         case OVFeatureManager.PREVIEW_ON    : { enabled = mUserNode.getBoolean(PREF_AUTO_SELECT_RECC, false); break; }
         case OVFeatureManager.DEFAULT_ON    : { enabled = mUserNode.getBoolean(PREF_AUTO_SELECT_RECC, true); break; }
         case OVFeatureManager.DEFAULT_OFF   : { enabled = mUserNode.getBoolean(PREF_AUTO_SELECT_RECC, false); break; }
         case OVFeatureManager.NOT_PERMITTED : { enabled = false; break; }
      }
      return enabled;
   }

   public final void setFuturesEnabled(boolean enabled)
   {
      mUserNode.putBoolean(PREF_ENABLED_FUTURES, enabled);
   }

   public final boolean isFuturesPermitted()
   {
      boolean permitted = false;
      switch (OVFeatureManager.permitFutures())
      {
         case OVFeatureManager.PERMITTED     :
         case OVFeatureManager.PREVIEW_ON    :
         case OVFeatureManager.DEFAULT_ON    :
         case OVFeatureManager.DEFAULT_OFF   : { permitted = true; break; }
         case OVFeatureManager.NOT_PERMITTED : { permitted = false; break; }
      }
      return permitted;
   }

   public final boolean isFuturesEnabled()
   {
      boolean enabled = false;
      switch (OVFeatureManager.permitFutures())
      {
         case OVFeatureManager.PERMITTED     : { enabled = true; break; }
         case OVFeatureManager.PREVIEW_ON    :
         case OVFeatureManager.DEFAULT_ON    : { enabled = mUserNode.getBoolean(PREF_ENABLED_FUTURES, true); break; }
         case OVFeatureManager.DEFAULT_OFF   : { enabled = mUserNode.getBoolean(PREF_ENABLED_FUTURES, false); break; }
         case OVFeatureManager.NOT_PERMITTED : { enabled = false; break; }
      }
      return enabled;
   }

   /**
    * Same permission pattern, using the TLA mode. Its stored flag is read in isTLAEnabled.
    */
   public final boolean isTLAPermitted()
   {
      boolean permitted = false;
      switch (OVFeatureManager.permitTLA())
      {
         case OVFeatureManager.PERMITTED     :
         case OVFeatureManager.PREVIEW_ON    :
         case OVFeatureManager.DEFAULT_ON    :
         case OVFeatureManager.DEFAULT_OFF   : { permitted = true; break; }
         case OVFeatureManager.NOT_PERMITTED : { permitted = false; break; }
      }
      return permitted;
   }

   /**
    * Same mode pattern as the feature flags. It reads the key written by
    * setAnatomicalMarkersShown.
    */
   public final boolean showAnatomicalMarkers()
   {
      boolean show = false;
      switch (OVFeatureManager.showAnatomicalMarkers())
      {
         case OVFeatureManager.PERMITTED     : { show = true; break; }
         case OVFeatureManager.PREVIEW_ON    :
         case OVFeatureManager.DEFAULT_ON    : { show = mUserNode.getBoolean(PREF_SHOW_ANATOMICAL_MARKERS, true); break; }
         case OVFeatureManager.DEFAULT_OFF   : { show = mUserNode.getBoolean(PREF_SHOW_ANATOMICAL_MARKERS, false); break; }
         case OVFeatureManager.NOT_PERMITTED : { show = false; break; }
      }
      return show;
   }

   public final void setTLAEnabled(boolean enabled)
   {
      mUserNode.putBoolean(PREF_ENABLED_TLA, enabled);
   }

   public final boolean isTLAEnabled()
   {
      boolean enabled = false;
      switch (OVFeatureManager.permitTLA())
      {
         case OVFeatureManager.PERMITTED     : { enabled = true; break; }
         case OVFeatureManager.PREVIEW_ON    :
         case OVFeatureManager.DEFAULT_ON    : { enabled = mUserNode.getBoolean(PREF_ENABLED_TLA, true); break; }
         case OVFeatureManager.DEFAULT_OFF   : { enabled = mUserNode.getBoolean(PREF_ENABLED_TLA, false); break; }
         case OVFeatureManager.NOT_PERMITTED : { enabled = false; break; }
      }
      return enabled;
   }

   /**
    * Default target is 7.0 when none is stored.
    */
   public final double getTploTargetVET()
   {
      return mUserNode.getDouble(TPLO_TARGET_VET, 7.0);
   }

   public final void setTploTargetVET(double target)
   {
      mUserNode.putDouble(TPLO_TARGET_VET, target);
   }

   public final boolean isModifiedNorbergAngleVET()
   {
      // Defaults to the modified angle when the country is the UK.
      boolean defaultSetting = LocaleFactory.getCountryInstance().getLocale().getCountry()
            .equals(LocaleFactory.getUKEnglishInstance().getLocale().getCountry());
      
      // A stored value always overrides the country-based default.
      return mUserNode.getBoolean(MODIFIED_NORBERG_VET, defaultSetting);
   }

   public final void setModifiedNorbergAngleVET(boolean modifiedAngle)
   {
      mUserNode.putBoolean(MODIFIED_NORBERG_VET, modifiedAngle);
   }

   public final void setExportDrawingInColor(boolean inColor)
   {
      mUserNode.putBoolean(PREF_EXPORT_DRAW_IN_COLOR, inColor);
   }

   /**
    * Starts as true, so PERMITTED, or any mode not listed, returns colour without reading the
    * stored flag. NOT_PERMITTED forces false. Only DEFAULT_ON defaults to true.
    */
   public final boolean isExportDrawingInColor()
   {
      boolean color = true;
      switch (OVFeatureManager.getDrawOnOutputInColor())
      {
         case OVFeatureManager.PERMITTED     : { break; }
         case OVFeatureManager.DEFAULT_ON    : { color = mUserNode.getBoolean(PREF_EXPORT_DRAW_IN_COLOR, true); break; }
         // Here PREVIEW_ON is grouped with DEFAULT_OFF, so it defaults to false, unlike the
         // on-screen colour setting.
         case OVFeatureManager.PREVIEW_ON    :
         case OVFeatureManager.DEFAULT_OFF   : { color = mUserNode.getBoolean(PREF_EXPORT_DRAW_IN_COLOR, false); break; }
         case OVFeatureManager.NOT_PERMITTED : { color = false; break; }
      }
      return color;
   }

   /**
    * Divider positions are kept per split-pane key by SplitPanePreferences.
    */
   public int getSplitPaneDividerLocation(SplitPanePreferences.SplitPaneKey splitPaneID)
   {
      return mSplitPanePrefs.getDivierLocation(splitPaneID);
   }

   public void setSplitPaneDividerLocation(SplitPanePreferences.SplitPaneKey splitPaneID, int location)
   {
      mSplitPanePrefs.setDividerLocation(splitPaneID, location);
   }

   public final String getToolBarLocation()
   {
      return mToolPrefs.getToolBarLocation();
   }

   public final void setToolBarLocation(String location)
   {
      mToolPrefs.setToolBarLocation(location);
   }

   /**
    * Tool properties and the toolbar location are kept by ToolPreferences under the active node.
    */
   public final Properties getToolProperties(String toolName)
   {
      return mToolPrefs.getToolProperties(toolName);
   }

   public final void setToolProperties(ItemProperties properties)
   {
      mToolPrefs.setToolProperties(properties);
   }

   /**
    * Returns null when no file name has been stored.
    */
   public final String getCurrentDataExportFileName()
   {
      return mUserNode.get(PREF_DATAEXPORT_FILENAME, null);
   }

   public final void setCurrentDataExportFileName(String filename)
   {
      mUserNode.put(PREF_DATAEXPORT_FILENAME, filename);
   }

   /**
    * Data dump style and scenarios are kept by FieldPreferences. exportPrefs writes the current
    * scenario back through setScenario before exporting.
    */
   public final int getDataDumpStyle()
   {
      return mFieldPrefs.getDataDumpStyle();
   }

   public final void setDataDumpStyle(int style)
   {
      mFieldPrefs.setDataDumpStyle(style);
   }

   public final Scenario getCurrentScenario()
   {
      return mFieldPrefs.getCurrentScenario();
   }

   public final Scenario getScenario(String scenarioName)
   {
      return mFieldPrefs.getScenario(scenarioName);
   }

   public final List<Scenario> getScenarios()
   {
      return mFieldPrefs.getScenarios();
   }

   /**
    * Looks the name up through getScenario and passes the result on as is, so an unknown name
    * passes along whatever getScenario returns for it.
    */
   public final void setCurrentScenario(String scenarioName)
   {
      mFieldPrefs.setCurrentScenario(getScenario(scenarioName));
   }

   public final void setCurrentScenario(Scenario scenario)
   {
      mFieldPrefs.setCurrentScenario(scenario);
   }

   public final void setScenario(Scenario scenario)
   {
      mFieldPrefs.setScenario(scenario);
   }

   public final boolean copyScenario(String scenarioName, String newScenarioName)
   {
      return mFieldPrefs.copyScenario(scenarioName, newScenarioName);
   }

   public final boolean renameScenario(String scenarioName, String newScenarioName)
   {
      return mFieldPrefs.renameScenario(scenarioName, newScenarioName);
   }

   public final boolean deleteScenario(String scenarioName)
   {
      return mFieldPrefs.deleteScenario(scenarioName);
   }

   public final boolean updateScenarios(List<Scenario> scenarios)
   {
      return mFieldPrefs.updateScenarios(scenarios);
   }

   /**
    * Returns the live helper, which changeUser replaces; holding it across a user change keeps the
    * old node.
    */
   public final WarningsPreferences getWarningsPrefs()
   {
      return mWarningsPrefs;
   }

   public final void setWarningsPrefs(List<WarningRecord> warnings)
   {
      mWarningsPrefs.setWarningsPrefs(warnings);
   }

   /**
    * Syncs the whole user subtree. Backing-store failures only produce a debug message and are not
    * reported to the caller.
    */
   public void sync()
   {
      try
      {
         mUserPrefs.sync();
      }
      catch (BackingStoreException ex)
      {
         DebugUtils.println(DranoRaDebugControl.PREFERENCES, "Sync Backing store exception");
      }
   }

   /**
    * Flushes pending changes to the backing store and then syncs so that outside changes are read
    * back. Failures only produce a debug message.
    */
   public void flush()
   {
      try
      {
         mUserPrefs.flush();
         mUserPrefs.sync();
      }
      catch (BackingStoreException ex)
      {
         DebugUtils.println(DranoRaDebugControl.PREFERENCES, "Flush Backing store exception");
      }
   }

   /**
    * Removes the listed keys from the active node so their getters fall back to defaults, resets
    * each helper, then runs initialise. Keys not listed, such as the application version and the
    * licence agreement flag, keep their values.
    */
   public void resetPrefs()
   {
      mUserNode.remove(PREF_XRAYS_PATH);
      mUserNode.remove(PREF_DICOM_PATH);
      mUserNode.remove(PREF_OUTPUT_PATH);
      mUserNode.remove(PREF_EXPORT_PATH);
      mUserNode.remove(PREF_FOLLOW_ME);
      mUserNode.remove(PREF_MEASURE_PRECISION);
      mUserNode.remove(PREF_RES_DPI);
      mUserNode.remove(PREF_PATIENT_DETAILS);
      mUserNode.remove(PREF_NATIONAL_ID);
      mUserNode.remove(PREF_DICOM_GROUP);
      mUserNode.remove(PREF_DICOM_VALUE);
      mUserNode.remove(PREF_DICOM_IMPORT);
      mUserNode.remove(PREF_DICOM_DELETE);
      mUserNode.remove(PREF_SOLID_MEASURES);
      mUserNode.remove(PREF_START_SIZE_TO_FIT);
      mUserNode.remove(PREF_COLOR_DISPLAY);
      mUserNode.remove(PREF_EXPORT_DRAW_IN_COLOR);
      mUserNode.remove(PREF_ANTI_ALIAS);
      // Removes every colour channel key through PREF_COLORS instead of naming each one.
      for (int i = 0; i < PREF_COLORS.length; i++)
         mUserNode.remove(PREF_COLORS[i]);

      mUserNode.remove(PREF_INCLUDE_PAEDIATRICS);
      mUserNode.remove(PREF_AUTO_SELECT_RECC);
      mUserNode.remove(PREF_INCLUDE_TRANSFERS);
      mUserNode.remove(PREF_INCLUDE_IMAGE_STITCH);
      mUserNode.remove(PREF_INCLUDE_ZIMMER_TRANSFERS);
      mUserNode.remove(PREF_ENABLED_POSTOP);

      mUserNode.remove(PREF_BLUEMAN);
      mUserNode.remove(PREF_AUTO_CLOSE_ON_CD_IMPORT);
      mUserNode.remove(PREF_AUTO_CLOSE_ON_FOLDER_IMPORT);
      mUserNode.remove(PREF_AUTO_CLOSE_ON_RETRIEVE);
      mUserNode.remove(PREF_LAST_QUERY_CONNECTION);
      mUserNode.remove(PREF_DEF_IMG_RES);
      mUserNode.remove(PREF_DEF_XRAYSOURCE_HEIGHT);
      mUserNode.remove(PREF_WORKFLOWMODE);
      mUserNode.remove(PREF_SIDEPANEL_DIVIDER_LOCATION);
      // Helper resets run after the direct keys; warnings are reset through resetWarningsPrefs,
      // which can also be called on its own.
      mProsthesisPrefs.resetPrefs();
      mToolPrefs.resetPrefs();
      mFieldPrefs.resetPrefs();
      resetWarningsPrefs();
      mDialogPrefs.resetPrefs();
      mCollapsedPrefs.resetPrefs();
      mStatusBarPopPrefs.resetPrefs();
      mTablePrefs.resetPrefs();
      mSplitPanePrefs.resetPrefs();
      initialise();
   }

   public void resetWarningsPrefs()
   {
      mWarningsPrefs.resetPrefs();
   }

   /**
    * Resets only the dialog visibility settings of the given dialog type.
    */
   public void resetDialogPrefs(int type)
   {
      mDialogPrefs.resetPrefs(type);
   }

   private void initialise()
   {
   }

   private void initialiseFromOldSettings()
   {
   }
   
   /**
    * Uses the x-ray folder from the command-line arguments when one is given; otherwise it uses
    * "XRays/" under the home directory URL. For example, home "file:/opt/app/" gives
    * "file:/opt/app/XRays/".
    */
   private final String defaultXraysPath()
   {
      String path = null;
      if (Arguments.getXrayFolder() == null)
         path = getHomeDirectory()+"XRays/";
      else
         path = Arguments.getXrayFolder();
      return path;
   }

   /**
    * Picks the import folder from the arguments, or "Dicom/" under the home directory. It then
    * creates the folder if it is missing and DICOM is permitted.
    */
   private final String defaultDicomPath()
   {
      String path = null;
      File dicomDir = null;
      if (Arguments.getImportFolder() == null)
         path = getHomeDirectory()+"Dicom/";
      else
         path = Arguments.getImportFolder();
      dicomDir = new File(path);
      // File.mkdir creates only the last folder level and returns false, without throwing, when
      // the parent does not exist.
      if (!dicomDir.exists() && OVFeatureManager.permitDicom())
         dicomDir.mkdir();
      return path;
   }

   /**
    * Same as the DICOM default, using the worklist status folder argument or "Worklist/". The
    * folder is created only when worklist status generation is on.
    */
   private final String defaultWorklistStatusPath()
   {
      String path = null;
      File worklistStatusDir = null;
      if (Arguments.getWorklistStatusFolder() == null)
         path = getHomeDirectory()+"Worklist/";
      else
         path = Arguments.getWorklistStatusFolder();
      worklistStatusDir = new File(path);
      if (!worklistStatusDir.exists() && OVFeatureManager.generateWorklistStatus())
         worklistStatusDir.mkdir();
      return path;

   }

   /**
    * Output folder argument, or "Out/" under the home directory. Unlike the DICOM and worklist
    * defaults, no folder is created here.
    */
   private final String defaultOutputPath()
   {
      String path = null;
      if (Arguments.getOutputFolder() == null)
         path = getHomeDirectory()+"Out/";
      else
         path = Arguments.getOutputFolder();
      return path;
   }

   /**
    * The export default is the home directory URL itself, in external form.
    */
   private final String defaultExportPath()
   {
      return getHomeDirectory().toExternalForm();
   }

   /**
    * Works out the home path once and caches it in mHomePath, then turns it into a file URL on
    * every call. Returns null if the conversion throws MalformedURLException.
    */
   private URL getHomeDirectory()
   {
      // With no code base, the user directory from OS is used; otherwise the all-users path from
      // RemoteServiceUtilFile is used.
      if (mHomePath == null)
      {
         URL codebase = Arguments.getCodeBase();
         if (codebase == null)
            mHomePath = OS.getUserDir();
         else
            mHomePath = RemoteServiceUtilFile.getAllUsersPath(true, true);
      }
      URL homeURL = null;
      try
      {
         // File.toURL appends a trailing slash when the path is an existing directory, so the
         // folder names appended by the default-path methods join cleanly in that case.
         File homeFile = new File(mHomePath);
         homeURL = homeFile.toURL();
      }
      catch (MalformedURLException ex)
      {
      }
      return homeURL;
   }
}
