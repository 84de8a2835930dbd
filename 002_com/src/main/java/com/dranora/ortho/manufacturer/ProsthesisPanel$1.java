/*
 * Holds a static table that maps SelectorType ordinals to case numbers: DEFAULT to 1,
 * RECOMENDATION to 2 and MANUAL to 3.
 */
package com.dranora.ortho.manufacturer;

import com.dranora.ortho.templateselections.SelectorType;

// switch lookup table for SelectorType
class ProsthesisPanel$1 
{
    static final int[] $SwitchMap$com$dranora$ortho$templateselections$SelectorType = new int[SelectorType.values().length];

    static
    {
        // Each assignment is guarded on its own. If a constant is absent at run time, its
        // NoSuchFieldError is swallowed, the other entries are still filled, and its slot stays 0.
        try
        {
            $SwitchMap$com$dranora$ortho$templateselections$SelectorType[SelectorType.DEFAULT.ordinal()] = 1;
        }
        catch (NoSuchFieldError ex)
        {
        }
        try
        {
            $SwitchMap$com$dranora$ortho$templateselections$SelectorType[SelectorType.RECOMENDATION.ordinal()] = 2;
        }
        catch (NoSuchFieldError ex)
        {
        }
        try
        {
            $SwitchMap$com$dranora$ortho$templateselections$SelectorType[SelectorType.MANUAL.ordinal()] = 3;
        }
        catch (NoSuchFieldError ex)
        {
        }
    }
}
