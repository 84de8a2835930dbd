/*
 * Answers display callbacks with fixed values: no life stage or X-ray view set, measures visible,
 * wizard measuring off, and hits ignored. The draw pad given to the constructor is the only state
 * it holds and returns.
 */
package com.dranora.display.model;

import com.dranora.display.DrawPad;
import com.dranora.display.api.DisplayCallbackHandler;
import com.dranora.env.typelists.LifeStage;
import com.dranora.env.typelists.XrayView;

public class BasicDisplayCallbackHandler implements DisplayCallbackHandler {

    private DrawPad mPad;

    public BasicDisplayCallbackHandler(DrawPad pad) {
        super();
        mPad = pad;
    }

    @Override
    public LifeStage getLifeStage() {
        return LifeStage.NOT_SET;
    }

    @Override
    public boolean getMeasuresVisible() {
        return true;
    }

    @Override
    public XrayView getCurrentXrayView() {
        return XrayView.NOT_SET;
    }

    @Override
    public boolean isWizardMeasuringActive() {
        return false;
    }

    @Override
    public DrawPad getImageDrawPad() {
        return mPad;
    }

    @Override
    public void gotHit() {
    }
}
