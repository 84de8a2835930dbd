package com.dranora.display.model;

import com.dranora.display.api.VectorPad;
import com.dranora.image.ImageProcessor;
import com.dranora.ortho.env.lang.I18NString;

import java.awt.event.ActionListener;

/**
 * The DrawingModel sends status messages up to the Display and UserInterfaceController
 * via a single ImageStatusProducer instance. Any number of objects can observe
 * the status update. Class DrawingModel calls the ImageStatusProducer instance
 * methods as appropriate when information needs to be displayed to the user.
 * Objects wanting to display such information implement this ImageStatusObserver
 * and register it with the ImageStatusProducer.
 */
public interface ImageStatusObserver {

    /**
     * Tells observers to display the specified maximum
     * value for the progress bar
     * @param maxStatus maximum value for progress bar
     */
    public void notifyStatusMax(int maxStatus);

    /**
     * Tells observers to switch the progress bar
     * operation to idle mode.
     */
    public void notifyIdleStatus();

    /**
     * Tells observers to display the specified current
     * value on the progress bar
     * @param count current progress bar value
     */
    public void notifyStatus(int count);

    /**
     * Tells observers to display the msg and count
     * values on the progress bar
     * @param msg variable message to display with count
     * @param count current progress bar value
     */
    public void notifyStatus(String msg, int count);

    /**
     * Tells observers to display an error message.
     * @param errName final component of full error application name
     * @param errDesc internationalizable error string for logging/error display
     */
    public void notifyError(String errName, I18NString errDesc) ;

    /**
     * Apart from the progress and error calls, these members let the producer reach observer-side
     * objects and services.
     */
    public void notifyRefreshZoom(boolean resetSelected) ;

    public void setImageProcessor(ImageProcessor imgProc) ;

    /**
     * Returns a reference to the template panel.
     *
     * @return VectorPad template
     */
    public VectorPad getTemplatePanel() ;

    public ActionListener getDefaultActionListener();

    void notifyRedrawRulers();

    public void notifyRecentClickCentered();

    /**
     * dflt is passed along with key as an I18NString fallback. The interface sets no rule for a
     * missing key.
     */
    public String lookupI18N(String key, I18NString dflt) ;

    /**
     * msgData is a plain int whose meaning is set by the caller, and completedObj may be any
     * object.
     */
    public void displayDiagnostic(int msgData, Object completedObj) ;
}
