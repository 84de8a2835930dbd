/*
 * Supplies Swing file chooser filters, each built fresh by a static getter.
 * DialogFileFilter.accept lets directories through when allowed; otherwise it wraps the File in a
 * RemoteResourceFile and hands it to the subclass's isAccepted. The subclass tests either the
 * resource's kind or, for ExtensionFilter subclasses, its extension. Every concrete filter passes
 * true for allowDirectories, so directories are accepted before isAccepted is reached.
 * Descriptions shown in the chooser are looked up by key in the shared mResBundle.
 */
package com.dranora.ortho.gui;

import com.dranora.ortho.env.lang.OVResourceBundle;
import com.dranora.ortho.feature.OVFeatureManager;
import com.dranora.ortho.remoteservices.RemoteResource;
import com.dranora.ortho.remoteservices.file.RemoteResourceFile;

import java.io.File;
import java.net.MalformedURLException;

import javax.swing.filechooser.FileFilter;

public class OVDialogFilters {
	// The currently used resource bundle 
    private static final OVResourceBundle mResBundle = OVResourceBundle.getBundle(
    		"com.dranora.ortho.gui.ResBundle");
    
    
    // ----------------------------------------------------------------------- Public constants.
    
    public static final String EXTENSION_XLS = "xls";
    
    /**
     * Like EXTENSION_XLS, these values have no leading dot and are compared with
     * RemoteResource.getExtension() by the ExtensionFilter subclasses.
     */
    public static final String EXTENSION_CSV = "csv";
    public static final String EXTENSION_DTD = "dtd";
    
    // ----------------------------------------------------------------------- Public methods.
    
    public static DialogFileFilter getDranoRaFilter() {
    	// Each getter below returns a new instance; the filters keep no state beyond what their
    	// constructors set.
    	return new DranoRaFilter();
    }
    
    public static DialogFileFilter getFolderFilter() {
    	return new FolderFilter();
    }
    
    public static DialogFileFilter getTemplatesFilter() {
    	return new TemplatesFilter();
    }
    
    public static DialogFileFilter getLanguagePackFilter() {
    	return new LanguagePackFilter();
    }
    
    public static DialogFileFilter getImageFilter() {
    	return new ImageFilter();
    }
    
    public static DialogFileFilter getLicenseFilter() {
    	return new LicenseFilter();
    }
    
    public static DialogFileFilter getDicomFilter() {
    	return new DicomFilter();
    }
    
    public static DialogFileFilter getExcelXLSFilter() {
    	return new ExcelXLSFilter();
    }
    
    public static DialogFileFilter getExcelCSVFilter() {
    	return new ExcelCSVFilter();
    }
    
    public static DialogFileFilter getDTDFilter() {
        return new DocumentTypeDefinitionFilter();
    }
    
    // ----------------------------------------------------------------------- Inner classes.
    
    public static abstract class DialogFileFilter extends FileFilter {
        /**
         * The initial true is always replaced by the constructor argument.
         */
        private boolean mAllowDirectories = true;
        
        public DialogFileFilter(boolean allowDirectories) {
            mAllowDirectories = allowDirectories;
        }
        
        /**
         * Directories short-circuit here without building a RemoteResource. For anything else, the
         * result of isAccepted is the decision.
         */
        public boolean accept(File f) {
            if (mAllowDirectories && f.isDirectory()) {
                return true;
            }
            
            RemoteResource rs = null; 
            try {
                rs = new RemoteResourceFile(f);
            } catch (MalformedURLException ex) {
                return false;
            }

            if (rs == null) {
                return false;
            }

            return isAccepted(rs);
        }
        
        /**
         * Subclasses decide on file type only; directory handling is already done in accept.
         */
        public abstract boolean isAccepted(RemoteResource rs);
    }
    
    private static class FolderFilter extends DialogFileFilter {
        public FolderFilter() {
            super(true);
        }

        /**
         * Because this filter allows directories, real directories are accepted in accept before
         * reaching here, so this check only sees entries that File.isDirectory() reported as
         * non-directories.
         */
        public boolean isAccepted(RemoteResource rs) {
            return rs.isFolder();
        }
        
        public String getDescription() {
            return mResBundle.getString("Folder_Filter");
        }
    }
    
    private static class DranoRaFilter extends DialogFileFilter {
        public DranoRaFilter() {
            super(true);
        }
        
        public boolean isAccepted(RemoteResource rs) {
            // Dcm reports and templated Dcm files are also accepted by DicomFilter, so both
            // filters show those files.
            return (rs.isPatient() || rs.isCommit() || rs.isSave() || rs.isDcmReport() || rs.isTemplatedDcm()); 
        }

        public String getDescription() {
            return mResBundle.getString("File_Filter_DranoRa");
        }
    }
    
    private static class TemplatesFilter extends DialogFileFilter {
        public TemplatesFilter() {
            super(true);
        }
        
        public boolean isAccepted(RemoteResource rs) {
            return (rs.isActiveDB() || rs.isPassiveDB()); 
        }

        public String getDescription() {
            return mResBundle.getString("File_Filter_DranoRaTemplates");
        }
    }
    
    private static class LanguagePackFilter extends DialogFileFilter {
        public LanguagePackFilter() {
            super(true);
        }
        
        public boolean isAccepted(RemoteResource rs) {
            return rs.isLanguagePack();
        }

        public String getDescription() {
            return mResBundle.getString("File_Filter_DranoRaLanguagePack");
        }
    }
    
    private static class ImageFilter extends DialogFileFilter {
        public ImageFilter() {
            super(true);
        }
        
        public boolean isAccepted(RemoteResource rs) {
            // A file passes only when its format matches and the matching feature is permitted.
            // For example, a JPEG is hidden if permitJPG() is false, even if BMP is permitted.
            // With both permissions off, only directories remain visible.
            return (rs.isJpeg() && OVFeatureManager.permitJPG())
                || (rs.isBmp() && OVFeatureManager.permitBMP());
        }

        public String getDescription() {
            return mResBundle.getString("File_Filter_Images");
        }
    }
    
    private static class LicenseFilter extends DialogFileFilter {
        public LicenseFilter() {
            super(true);
        }
        
        public boolean isAccepted(RemoteResource rs) {
            return rs.isLicense();
        }

        public String getDescription() {
            return mResBundle.getString("File_Filter_License");
        }
    }
    
    private static class DicomFilter extends DialogFileFilter {
        public DicomFilter() {
            super(true);
        }
        
        public boolean isAccepted(RemoteResource rs) {
            return (rs.isDicom() || rs.isDcmReport() || rs.isTemplatedDcm());
        }

        public String getDescription() {
            return mResBundle.getString("File_Filter_Dicom");
        }
    }
    
    private static abstract class ExtensionFilter extends DialogFileFilter {
        /**
         * Set once by the constructor from one of the EXTENSION_ constants.
         */
        private String mExtension = "";
        
        public ExtensionFilter(String extension, boolean allowDirectories) {
            super(allowDirectories);
            
            mExtension = extension;
        }
        
        public boolean isAccepted(RemoteResource rs) {
            // String.equals is case-sensitive, so a file matches only when getExtension() returns
            // exactly the stored value, such as "csv".
            return rs.getExtension().equals(mExtension);
        }
    }
    
    private static class ExcelXLSFilter extends ExtensionFilter {
        public ExcelXLSFilter() {
            super(EXTENSION_XLS, true);
        }
        
        public String getDescription() {
            return mResBundle.getString("File_Filter_ExcelXLS");
        }
    }
    
    private static class ExcelCSVFilter extends ExtensionFilter {
        public ExcelCSVFilter() {
            super(EXTENSION_CSV, true);
        }
        
        public String getDescription() {
            return mResBundle.getString("File_Filter_ExcelCSV");
        }
    }
    
    private static class DocumentTypeDefinitionFilter extends ExtensionFilter {        
        public DocumentTypeDefinitionFilter() {
            super(EXTENSION_DTD, true);
        }

        public String getDescription() {
            return mResBundle.getString("File_Filter_DTD");
        }
    }
}
