/*
 * Binds one prosthesis to a record selector, so callers can select a template record by component
 * ID alone; each call is passed on with the bound prosthesis.
 */
package com.dranora.ortho.templateselections;

import com.dranora.ortho.manufacturer.Prosthesis;

public class BasicProsthesisSpecificRecordSelector implements ProsthesisSpecificRecordSelector {
    private final RecordSelector mRecordSelector;
    private final Prosthesis mProsthesis;

    public BasicProsthesisSpecificRecordSelector(Prosthesis prosthesis, RecordSelector recordSelector) {
        mRecordSelector = recordSelector;
        mProsthesis = prosthesis;
    }

    @Override
    public TemplateSelection selectRecord(int componentID) {
        return mRecordSelector.selectRecord(mProsthesis, componentID);
    }
}
