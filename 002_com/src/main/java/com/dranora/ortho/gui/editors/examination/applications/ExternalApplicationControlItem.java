/*
 * Offers an installed external application as an entry in the examination editor's application
 * panel. The panel lists it only when isActive reports the application as installed. The entry is
 * enabled when at least one selected x-ray is a DICOM image. execute builds an
 * ExternalApplicationThread for the current series and the selection. It then hands that thread to
 * a hold message naming the application and the product, and the thread runs the application's
 * action and refreshes the editor's image list.
 */
package com.dranora.ortho.gui.editors.examination.applications;

import com.dranora.gui.dialogs.OVDialogFactory;
import com.dranora.gui.dialogs.OVDialogType;
import com.dranora.integrations.external.ExternalApplication;
import com.dranora.ortho.env.ActionSet;
import com.dranora.ortho.env.Environment;
import com.dranora.ortho.env.lang.I18NString;
import com.dranora.ortho.env.lang.OVResourceBundle;
import com.dranora.ortho.feature.OVFeatureManager;
import com.dranora.ortho.gui.editors.examination.ExaminationEditor;
import com.dranora.ortho.series.Series;
import com.dranora.ortho.series.XRay;

class ExternalApplicationControlItem extends ExternalControlItem {

    private static final OVResourceBundle mResBundle = OVResourceBundle.getBundle(
            "com.dranora.ortho.gui.editors.examination.applications.ResBundle");

    private ExaminationEditor mExaminationEditor;
    private ExternalApplication mApplication;

    public ExternalApplicationControlItem(ExaminationEditor examinationEditor,
    									  ExternalApplication  application) {
        mExaminationEditor = examinationEditor;
    	mApplication = application;
    }

    public void execute(XRay[] selectedXRays) {
		// Series.getCurrentSeries() is read at click time, so the thread refreshes whichever
		// series is current when the user runs the application.
		ExternalApplicationThread thread = new ExternalApplicationThread(mExaminationEditor,
																		 Series.getCurrentSeries(),
																		 selectedXRays,
																		 mApplication);
		
		OVDialogFactory.showHoldMessage(mResBundle.getString("TLA_Dialog_Message",
				 												  new I18NString[]{I18NString.getI18NString(mApplication.getName()), 
														  						   I18NString.getI18NString(OVFeatureManager.getProductName())}),
										mResBundle.getString("TLA_Dialog_Title",
												  			 new I18NString[]{I18NString.getI18NString(mApplication.getName())}),
				  						OVDialogType.INFORMATION,
				  						thread);
    }

    public String getDisplayName() {
        return mApplication.getName();
    }

    public String getToolTipText() {
        return mApplication.getToolTipText();
    }

    public String getToolTipTextDisabled() {
        return mResBundle.getString("TLA_Button_Disabled");
    }

    public boolean isActive() {
    	return mApplication.isInstalled();
    }

    public boolean isEnabled(XRay[] selectedXRays) {
    	// Counts the DICOM images in the selection and ignores any non-DICOM ones. For example,
    	// three x-rays with one DICOM give a count of 1, which enables the item; an empty
    	// selection skips the loop and returns false.
    	int dicomCount = 0;
        
    	if (selectedXRays.length > 0) { 
	    	for (int i = 0; i < selectedXRays.length; i++) {
	    		dicomCount += selectedXRays[i].getImageDetails().isDicom() ? 1 : 0;
	        }
	    }
    	
    	return (dicomCount >= 1);
    }
    
    public class ExternalApplicationThread extends DialogThread {
    	
        public ExternalApplicationThread(ExaminationEditor editor, Series series, XRay[] xrays, ExternalApplication application) {
            super(editor, series, xrays);
            mApplication = application;        	
		}

		@Override
        protected ActionSet.SafeAction createAction() {
            // Uses the enclosing item's application, which the constructor stores, together with
            // the x-rays captured for this thread.
            return Environment.getActions().getExternalApplicationAction(mApplication, getXRays());
        }
    }
}
