/*
 * Maps key presses onto edits of the drawing model. Without Ctrl, Delete and Backspace delete the
 * selection, the arrow keys move it, and Escape stops incremental creation. With Ctrl, C and V run
 * the global copy and paste actions only when futures are enabled for the current series, and Left
 * and Right rotate. Shift raises the step from 1 to 10 for both moves and rotations. Other keys
 * are ignored.
 */
package com.dranora.display;

import com.dranora.display.api.DrawingModel;
import com.dranora.display.api.OVKeyListener;
import com.dranora.ortho.env.Environment;
import com.dranora.ortho.series.Series;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

public class OVKeyStrokeListener extends KeyAdapter implements OVKeyListener
{
    private DrawingModel mModel;

    public OVKeyStrokeListener(DrawingModel model)
    {
        mModel = model;
    }

    @Override
    public void keyPressed(KeyEvent event)
    {
        // The modifiers are read once, so Shift and Ctrl are judged on the same event.
        int modifiers = event.getModifiers();
        int speed = 1;
        if ( ( KeyEvent.SHIFT_MASK & modifiers ) != 0 )
        {
            speed = 10; // for fast movement
        }

        // Keys without Ctrl
        if ( ( KeyEvent.CTRL_MASK & modifiers ) == 0 )
        {
            // Up is a negative y step; for example, Shift+Up moves the selection by (0, -10).
            switch (event.getKeyCode())
            {
                case KeyEvent.VK_DELETE:
                case KeyEvent.VK_BACK_SPACE:
                    mModel.deleteSelection();
                    break;

                case KeyEvent.VK_UP:
                    mModel.moveSelection( 0, -speed );
                    break;

                case KeyEvent.VK_DOWN:
                    mModel.moveSelection( 0, speed );
                    break;

                case KeyEvent.VK_LEFT:
                    mModel.moveSelection( -speed, 0 );
                    break;

                case KeyEvent.VK_RIGHT:
                    mModel.moveSelection( speed, 0 );
                    break;

                case KeyEvent.VK_ESCAPE:
                    mModel.stopIncrementalCreation();
                    break;

                default: // Do nothing
            }
        }
        else
        {
            // Ctrl with Up or Down matches no case and does nothing.
            switch (event.getKeyCode())
            {
                case KeyEvent.VK_C:
                    if (Series.isFuturesEnabled(Series.getCurrentSeries()))
                    {
                        // Ctrl-C to copy
                        Environment.getActions().getCopyAction().perform();
                    }
                    break;

                case KeyEvent.VK_V:
                    if (Series.isFuturesEnabled(Series.getCurrentSeries()))
                    {
                        // Ctrl-V to paste
                        Environment.getActions().getPasteAction().perform();
                    }
                    break;

                // Ctrl left and right arrow keys rotate
                case KeyEvent.VK_LEFT:
                    // Ctrl+Left passes a positive step and Ctrl+Right a negative one; with Shift
                    // held, the step is 10.
                    mModel.rotateByKey( speed );
                    break;

                case KeyEvent.VK_RIGHT:
                    mModel.rotateByKey( -speed );
                    break;

                default: // Do nothing
            }
        }
    }
}
