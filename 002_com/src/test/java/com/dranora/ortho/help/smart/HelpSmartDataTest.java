/*
 * Makes a help data object whose loadData does nothing and puts one entry straight into its
 * private map. The entry's step is built from the text "first, second". The test then calls load,
 * checks that contains is true for each ID getIDs returns, and checks that the step matches
 * "second" despite the space after the comma.
 */
package com.dranora.ortho.help.smart;

import static org.junit.Assert.assertTrue;

import com.dranora.ortho.TestProgram;

import java.lang.reflect.Field;
import java.util.Map;

import org.junit.BeforeClass;
import org.junit.Test;

public class HelpSmartDataTest {

    @BeforeClass
    public static void startProgram() throws Exception {
        TestProgram.startEnvironment();
    }

    @Test
    public void containsEveryListedID() throws Exception {
        HelpSmartData data = new HelpSmartData() {
            @Override
            protected void loadData() {
            }
        };
        HelpSmartDataEntry entry = new HelpSmartDataEntry("Entry");
        HelpSmartDataStep step = new HelpSmartDataStep(entry, "first, second");
        entry.addStep(step);
        // The field is looked up by name, so renaming mDataMap makes getDeclaredField throw
        // NoSuchFieldException.
        Field map = HelpSmartData.class.getDeclaredField("mDataMap");
        map.setAccessible(true);
        @SuppressWarnings("unchecked")
        Map<String, HelpSmartDataEntry> entries = (Map<String, HelpSmartDataEntry>) map.get(data);
        entries.put(entry.getID(), entry);
        data.load();
        for (String id : data.getIDs())
            assertTrue(id, data.contains(id));
        assertTrue(step.equalsID("second"));
    }
}
