/*
 * Feeds debug_level_int and debug_sig_str from an in-memory FeatureSet, through a FeatureManager
 * subclass, into DranoRaDebugControl.update. The control is then installed in DebugUtils, and the
 * tests check the general flag and single signatures. A third test checks that FeatureSet parsing
 * drops a definition of unknown type but keeps the ones after it.
 */
package com.dranora.feature;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.dranora.ortho.env.DranoRaDebugControl;
import com.dranora.util.DebugUtils;
import com.dranora.util.debug.DebugSignature;

import java.util.Iterator;

import org.junit.After;
import org.junit.Test;

/**
 * The debug level and signatures come from the features debug_level_int and debug_sig_str.
 */
public class FeatureManagerDebugControlTest {

    private DranoRaDebugControl mControl = new DranoRaDebugControl();

    @After
    public void switchOff() {
        // Every signature the control lists is disabled and the control is uninstalled, so no
        // debug state leaks into later tests.
        for (Iterator<DebugSignature> iter = mControl.getSignatures().iterator(); iter.hasNext();) {
            iter.next().setEnabled(false);
        }
        DebugUtils.setDebugControl(null);
    }

    private static FeatureManager managerWith(final String level, final String signatures) {
        // The instance initialiser fills the set when it is built.
        final FeatureSet set = new FeatureSet() {
            {
                setFeature("debug_level_int", level);
                setFeature("debug_sig_str", signatures);
            }
        };
        // makeFeatureSet hands back the prepared set, reportAll writes nothing, and report file
        // names pass through unchanged.
        FeatureManager manager = new FeatureManager() {
            protected FeatureSet makeFeatureSet() {
                return set;
            }

            protected void reportAll() {
            }

            protected String getReportFileName(String fileName) {
                return fileName;
            }
        };
        manager.setFeatureSet(set);
        return manager;
    }

    @Test
    public void listedSignaturesBecomeActive() {
        // The unknown name no_such_signature must be ignored without failing. GUI is not listed,
        // so it stays inactive.
        mControl.update(managerWith("1", "paths,show_lut,no_such_signature"));
        DebugUtils.setDebugControl(mControl);

        assertTrue(DebugUtils.isEnabled());
        assertTrue(DebugUtils.isSignatureActive(DranoRaDebugControl.PATHS));
        assertTrue(DebugUtils.isSignatureActive(DranoRaDebugControl.SHOW_LUT));
        assertFalse(DebugUtils.isSignatureActive(DranoRaDebugControl.GUI));
    }

    @Test
    public void levelZeroDisablesGeneralOutput() {
        // Level 0 turns off general output, and with no signatures listed PATHS stays off as well.
        mControl.update(managerWith("0", ""));
        DebugUtils.setDebugControl(mControl);

        assertFalse(DebugUtils.isEnabled());
        assertFalse(DebugUtils.isSignatureActive(DranoRaDebugControl.PATHS));
    }

    @Test
    public void unknownFeatureTypeSkipsOnlyThatDefinition() {
        FeatureSet set = new FeatureSet() {
            {
                // debug_colour_xyz has a type suffix the parser does not know. Only that
                // definition is dropped, and debug_level_int=3 after the semicolon still loads.
                setFeatures("debug_colour_xyz=red; debug_level_int=3", null);
            }
        };
        assertEquals(3, set.getFeatureInt("debug_level_int"));
    }
}
