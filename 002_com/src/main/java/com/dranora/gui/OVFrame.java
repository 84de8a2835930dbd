package com.dranora.gui;

import com.dranora.display.api.VectorPad;
import com.dranora.ortho.env.Environment;

import java.awt.GraphicsConfiguration;

import javax.swing.JFrame;
import javax.swing.WindowConstants;

/**
 * The {@code OVFrame} class is the Frame which is used for displaying
 * all the screens in the DranoRa application.
 */
public class OVFrame extends JFrame {

    /**
     * Constructor for OVFrame. Sets default close operation
     * and creates the frame on the specified graphics configuration.
     * Default close operation is DO NOTHING as the applicaion has a separate
     * method to handle the exit call. This method is inherited from JFrame.
     *
     * @param  graphicsConfiguration the <code>GraphicsConfiguration</code> that is used
     *               for the frame.
     * @see JFrame for methods inherited.
     * @see Frame for methods inherited.
     * @see Window for methods inherited.
     */
    public OVFrame(GraphicsConfiguration graphicsConfiguration) {
        super(graphicsConfiguration);
        // Window-close events leave the frame showing unless a registered listener acts on them.
        setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
        setIconImage(Environment.getIconImage());
    }

    /**
     * Constructor for OVFrame. Sets default close operation
     * and title of the frame.
     * Default close operation is DO NOTHING as the applicaion has a separate
     * method to handle the exit call. This method is inherited from JFrame.
     *
     * @param  title the title of the frame
     * @see JFrame for methods inherited.
     * @see Frame for methods inherited.
     * @see Window for methods inherited.
     */
    public OVFrame(String title) {
        super(title);
        setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
        setIconImage(Environment.getIconImage());
    }

    /**
     *
     * @return null
     */
    public VectorPad getVectorPanel() {
        // Subclasses without a vector panel return null here, so callers must handle null.
        return null;
    }

    /**
     * Overridable method to do nothing.
     */
    public void refreshFrame() {
    }

    /**
     *
     * @return false
     */
    public boolean canCloseSidePanel() {
        // Side panels cannot be closed unless a subclass returns true.
        return false;
    }
}
