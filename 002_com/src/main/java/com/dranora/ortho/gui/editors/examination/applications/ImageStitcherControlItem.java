/*
 * Offers image stitching as an entry in the examination editor's application panel, listed only
 * when the stitcher factory reports an installed stitcher. It is enabled when the selection holds
 * at least two DICOM images. execute shows a hold message naming the product while an
 * ImageStitchingThread performs the stitch action on the current series and the selection. The
 * thread then refreshes the editor's image list.
 */
package com.dranora.ortho.gui.editors.examination.applications;

import com.dranora.gui.dialogs.OVDialogFactory;
import com.dranora.gui.dialogs.OVDialogType;
import com.dranora.integrations.imagestitch.ImageStitcherFactory;
import com.dranora.ortho.env.ActionSet;
import com.dranora.ortho.env.Environment;
import com.dranora.ortho.env.lang.I18NString;
import com.dranora.ortho.env.lang.OVResourceBundle;
import com.dranora.ortho.feature.OVFeatureManager;
import com.dranora.ortho.gui.editors.examination.ExaminationEditor;
import com.dranora.ortho.series.Series;
import com.dranora.ortho.series.XRay;

class ImageStitcherControlItem extends ExternalControlItem {
    
    private static final OVResourceBundle mResBundle = OVResourceBundle.getBundle(
            "com.dranora.ortho.gui.editors.examination.applications.ResBundle");

    private ExaminationEditor mExaminationEditor;

    public ImageStitcherControlItem(ExaminationEditor examinationEditor) {
        mExaminationEditor = examinationEditor;
    }

    public void execute(XRay[] selectedXRays) {
        ImageStitchingThread thread = new ImageStitchingThread(mExaminationEditor,
                Series.getCurrentSeries(), selectedXRays);
        OVDialogFactory.showHoldMessage(mResBundle.getString("Stitch_Dialog_Message",
                        new I18NString[] {
						            I18NString.getI18NString(OVFeatureManager.getProductName()) }),
                        mResBundle.getString("Stitch_Dialog_Title"),
                        OVDialogType.INFORMATION, thread);
    }

    public String getDisplayName() {
        return mResBundle.getString("Stitch_Button");
    }

    public String getToolTipText() {
        return mResBundle.getString("Stitch_Help");
    }

    public String getToolTipTextDisabled() {
        return mResBundle.getString("Stitch_Help_Disabled");
    }

    public boolean isActive() {
        return ImageStitcherFactory.getInstance().isInstalled();
    }

    public boolean isEnabled(XRay[] selectedXRays) {
    	int dicomCount = 0;
        
    	// Stitching needs at least two images, so a selection of one or none skips the count and
    	// returns false. For example, two DICOM images plus one other give a count of 2 and enable
    	// the item, while one DICOM and one other give a count of 1 and leave it disabled.
    	if (selectedXRays.length > 1) { 
	    	for (int i = 0; i < selectedXRays.length; i++) {
	    		dicomCount += selectedXRays[i].getImageDetails().isDicom() ? 1 : 0;
	        }
	    }
    	
    	return (dicomCount >= 2);
    }
    
    public class ImageStitchingThread extends DialogThread {

        public ImageStitchingThread(ExaminationEditor editor, Series series, XRay[] xrays) {
            super(editor, series, xrays);
        }

        @Override
        protected ActionSet.SafeAction createAction() {
            // Passes both the series captured at execute time and the x-rays to the stitch action.
            return Environment.getActions().getStitchImageAction(getSeries(), getXRays());
        }
    }
    
} // class ImageStitcherControlItem
