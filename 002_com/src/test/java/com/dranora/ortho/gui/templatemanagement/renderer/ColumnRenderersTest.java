/*
 * Builds each renderer's cell with no table and reads the cell's first child, and reads the
 * filters the renderer hands out, which are null until a selection is made. The download renderer
 * shows one of two icons by the row's flag and, once setSelected() is called, filters for rows
 * still to download. The favourite renderer's filter follows setSelected(boolean), and the expiry
 * renderer colours past dates with EXPIRED_COLOR.
 */
package com.dranora.ortho.gui.templatemanagement.renderer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.dranora.ortho.feature.OVFeatureManager;
import com.dranora.ortho.gui.templatemanagement.model.DateColumn;
import com.dranora.ortho.gui.templatemanagement.model.DownloadColumn;
import com.pellarix.swing.common.filters.MTLColumnFilter;

import java.util.Date;

import javax.swing.JComponent;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The template tables' renderers show and filter the rows by their state.
 */
public class ColumnRenderersTest {

    /**
     * Any exception from the lookup is taken to mean there is no manager; only then is one made,
     * so a manager left by earlier tests in the same JVM is kept.
     */
    @BeforeClass
    public static void setUpFeatures() {
        // As the stand-alone tools do: a feature manager for the build, unless one is running.
        try {
            OVFeatureManager.getFeatureManager();
        } catch (Exception ex) {
            new OVFeatureManager(false);
        }
    }


    /**
     * One day in milliseconds: 24 × 3600 × 1000 = 86,400,000.
     */
    private static final long DAY = 24L * 3600 * 1000;

    @Test
    public void downloadCellShowsTheRowsStateAndTheFilterKeepsRowsToDownload() {
        DownloadColumnRenderer renderer = new DownloadColumnRenderer(20);
        JComponent cell = renderer.getCellRendererComponent(null, new DownloadColumn(true, "Acme Hip"), false, false, 0, 6, 30, 20);
        // The icon is expected as the cell's first child; if the cell's layout changes, this cast
        // throws.
        BooleanIcon icon = (BooleanIcon) cell.getComponent(0);
        assertTrue(icon.isSelected());
        assertSame(DownloadColumnRenderer.ICON_16_DOWNLOAD, icon.getIcon());

        cell = renderer.getCellRendererComponent(null, new DownloadColumn(false, "Acme Knee"), false, false, 1, 6, 30, 20);
        assertSame(DownloadColumnRenderer.ICON_16_UPTODATE, ((BooleanIcon) cell.getComponent(0)).getIcon());

        assertNull(renderer.getFilters());
        renderer.setSelected();
        MTLColumnFilter filter = renderer.getFilters()[0];
        assertTrue(filter.checkValue(new DownloadColumn(true, "Acme Hip")));
        assertFalse(filter.checkValue(new DownloadColumn(false, "Acme Knee")));
    }

    @Test
    public void favouriteFilterIsTheRenderersSelectedState() {
        FavoriteColumnRenderer renderer = new FavoriteColumnRenderer(56, "Filter");
        assertFalse(renderer.isSelected());
        assertNull(renderer.getFilters());

        renderer.setSelected(true);
        assertTrue(renderer.isSelected());
        // While selected, the single filter keeps TRUE and drops FALSE; deselecting returns null
        // filters again.
        assertTrue(renderer.getFilters()[0].checkValue(Boolean.TRUE));
        assertFalse(renderer.getFilters()[0].checkValue(Boolean.FALSE));

        renderer.setSelected(false);
        assertNull(renderer.getFilters());
    }

    @Test
    public void expiredDateIsShownInRed() {
        ExpiryDateColumnRenderer renderer = new ExpiryDateColumnRenderer(10, "Select", "All");
        // Dates a whole day either side of now keep the check clear of the time that passes
        // between building the date and rendering it.
        JComponent expired = renderer.getCellRendererComponent(null, new DateColumn(new Date(System.currentTimeMillis() - DAY)), false, false, 0, 2, 75, 20);
        JComponent valid = renderer.getCellRendererComponent(null, new DateColumn(new Date(System.currentTimeMillis() + DAY)), false, false, 0, 2, 75, 20);
        assertEquals(ExpiryDateColumnRenderer.EXPIRED_COLOR, expired.getComponent(0).getForeground());
        assertNotEquals(ExpiryDateColumnRenderer.EXPIRED_COLOR, valid.getComponent(0).getForeground());
    }
}
