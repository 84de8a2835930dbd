/*
 * Holds an x-ray view together with a converted view. For animal species the CRCA view maps to AP
 * and CACR maps to PA, and a flag records that this conversion happened. Every other combination
 * keeps the original view unchanged, and no value changes after the constructor runs.
 */
package com.dranora.ortho.series;

import com.dranora.env.typelists.Species;
import com.dranora.env.typelists.XrayView;

/**
 * Maps animal xray views onto their equivalent AP and PA views.
 *
 */
public class OVXrayViewConverter {

    private XrayView mOriginalXrayView = null;
    private XrayView mConvertedXrayView = null;
    private boolean mIsAnimal =false;
    private boolean mAnmialFacadeEnabled = false;

    OVXrayViewConverter(XrayView xrayView, Species species)
    {
        mOriginalXrayView = xrayView;
        // Defaults the converted view to the original, so convert only has to overwrite it for the
        // two mapped views.
        mConvertedXrayView = xrayView;
        mIsAnimal = species == Species.ANIMAL;
        convert();
    }

    public XrayView getConvertedXrayView(){
        return mConvertedXrayView;
    }

    public boolean isAnimalFacade(){
        return mAnmialFacadeEnabled;
    }

    XrayView getOriginalXrayView() {
        return mOriginalXrayView;
    }

    boolean isAnimal() {
        return mIsAnimal;
    }

    private void convert() {

        if(mIsAnimal){
            //CRCA -> AP && CACR -> PA
            if(mOriginalXrayView.equals(XrayView.CRCA)){
                mConvertedXrayView = XrayView.AP;
                mAnmialFacadeEnabled = true;
            } else if (mOriginalXrayView.equals(XrayView.CACR)) {
                mConvertedXrayView = XrayView.PA;
                mAnmialFacadeEnabled = true;
            }
        }

    }
}
