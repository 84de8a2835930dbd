package com.dranora.ortho.templating.universal;

import com.dranora.ortho.prosthesis.prosthesistype.ProsthesisTypeContainerParams;

/**
 Universal specialization of ProsthesisTypeContainerParams.
 */
class UniversalProsthesisTypeContainerParams
    implements ProsthesisTypeContainerParams
    {
    /**
     * All three are null when the no-argument constructor is used.
     */
    private String mKey, mI18NName, mI18NToolTip;

// ------------------------- Construction -------------------------

    public UniversalProsthesisTypeContainerParams(String key, String i18nName, String i18NToolTip)
        {
        mKey = key;
        mI18NName = i18nName;
        mI18NToolTip = i18NToolTip;
        }

    /**
     * Leaves key, name and tooltip null.
     */
    UniversalProsthesisTypeContainerParams()
        {
        }

// ------------------------- ProsthesisTypeContainerParams Interface -------------------------

    /**
     A unique key code for this UP Prosthesis Type.
     */
    public String getProsthesisTypeKey()
        {
        return mKey;
        }

    /**
     Internationalized display name of this container type.
     */
    public String getProsthesisTypeI18NName()
        {
        return mI18NName;
        }

    /**
     Internationalized tooltip of this container type.
     */
    public String getProsthesisTypeI18NToolTip()
        {
        return mI18NToolTip;
        }
    }
