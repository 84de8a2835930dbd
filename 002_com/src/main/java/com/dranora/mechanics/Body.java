/*
 * Declares an archivable object that can draw its own diagnostics.
 */
package com.dranora.mechanics;

import com.pellarix.archive.MTLArchivable;

import java.awt.Graphics;

public interface Body extends MTLArchivable
{
    void drawDiagnostics( Graphics g );
}
