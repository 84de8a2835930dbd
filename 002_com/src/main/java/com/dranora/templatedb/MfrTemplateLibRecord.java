package com.dranora.templatedb;

public class MfrTemplateLibRecord extends TemplateLibRecord
{
    static final long serialVersionUID = 4848595637770403652L;

    public MfrTemplateLibRecord()
    {
    }

    /**
     * Use this constructor to make duplicate copies of TemplateLibRecords.
     * Also used by getCopy()
     */
    public MfrTemplateLibRecord(MfrTemplateLibRecord src) {
        super(src);
    }
    
    @Override
    public TemplateLibRecord getCopy()
    {
        return new MfrTemplateLibRecord(this);
    }
}
