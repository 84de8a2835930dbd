/*
 * Exception for an image that failed to load, holding the file name after
 * RemoteResource.replaceFunnies, a localised message and an optional cause. Every constructor
 * chains to the three-string one, and those that take a Throwable then store it as the cause.
 * getMessage builds a bracketed multi-line report from the reason, file and cause.
 * getLocalisedMessageKey picks a resource key by whether a file name is held.
 */
package com.dranora.display.model;

import com.dranora.ortho.env.lang.I18NString;
import com.dranora.ortho.env.lang.OVResourceBundle;
import com.dranora.ortho.remoteservices.RemoteResource;

import java.lang.reflect.InvocationTargetException;

public class ImageLoadingException extends Exception {

    private static final OVResourceBundle mResBundle = OVResourceBundle.getBundle("com.dranora.display.ResBundle");

    private String mImageFile = null;

    private String mLocalisedMessage = mResBundle.getString("Unexpected_error", I18NString.getI18NString("[IMGOTHER]"));

    private Throwable mLoadingException;

    /**
     * @param imageFile
     * @param message
     * @param localisedMessage
     */
    public ImageLoadingException(String imageFile, String message, String localisedMessage) {
        super(message);
        mImageFile = RemoteResource.replaceFunnies(imageFile);
        mLocalisedMessage = localisedMessage;
    }

    /**
     * @param imageFile
     * @param message
     * @param loadingException
     */
    public ImageLoadingException(String imageFile, String message, Throwable loadingException) {
        // loadingException must be non-null, since its localised message is read before the cause
        // is stored; the assignment comes after this() because a delegating call must be the first
        // statement.
        this(imageFile, message, loadingException.getLocalizedMessage());
        mLoadingException = loadingException;
    }

    /**
     * @param imageFile
     * @param loadingException
     */
    public ImageLoadingException(String imageFile, Throwable loadingException) {
        // Here the reason shown by getMessage is the cause's own message, so a cause without one
        // reports a null reason.
        this(imageFile, loadingException.getMessage(), loadingException.getLocalizedMessage());
        mLoadingException = loadingException;
    }

    /**
     * @param imageFile
     * @param message
     * @param localisedMessage
     * @param loadingException
     */
    public ImageLoadingException(String imageFile, String message, String localisedMessage, Throwable loadingException) {
        this(imageFile, message, localisedMessage);
        mLoadingException = loadingException;
    }

    /**
     * Returns the resource key of the localised message, depending on whether an image file is known.
     *
     * @return
     */
    public String getLocalisedMessageKey() {
        // Callers get the resource-flavoured key only when a file name was stored.
        if (mImageFile != null) {
            return "localisedExceptionMessageResource";
        } else {
            return "localisedExceptionMessage";
        }
    }

    /**
     * Returns the reason, the image file and the cause with its stack trace.
     *
     * @return
     */
    @Override
    public String getMessage() {
        // Each section opens with "[" and is closed by the "]" that begins the next one or by the
        // final append. For example, reason "bad header", file "a.png" and no cause give "Image
        // not loaded correctly.\n[Reason: bad header]\n[File: a.png]".
        StringBuffer messageSB = new StringBuffer("Image not loaded correctly.\n[Reason: ");
        messageSB.append(super.getMessage());
        if (mImageFile != null) {
            messageSB.append("]\n[File: ");
            messageSB.append(mImageFile);
        }
        if (mLoadingException != null) {
            // A reflective call failure is reported through the exception it wraps, with that
            // exception's stack, rather than through the wrapper.
            if (mLoadingException instanceof InvocationTargetException) {
                messageSB.append("]\n[TargetException: ");
                messageSB.append(((InvocationTargetException) mLoadingException).getTargetException());
                StackTraceElement[] elements = ((InvocationTargetException) mLoadingException).getTargetException().getStackTrace();
                // The trailing newline is added only when at least one stack frame was printed.
                if (elements.length > 0) {
                    for (int i = 0; i < elements.length; i++) {
                        messageSB.append("\n                  ");
                        messageSB.append(elements[i]);
                    }
                    messageSB.append("\n");
                }
            } else {
                messageSB.append("]\n[Exception: ");
                messageSB.append(mLoadingException.getClass());
                if (mLoadingException.getMessage() != null) {
                    messageSB.append(" - ");
                    messageSB.append(mLoadingException.getMessage());
                }
                StackTraceElement[] elements = mLoadingException.getStackTrace();
                if (elements.length > 0) {
                    for (int i = 0; i < elements.length; i++) {
                        messageSB.append("\n                  ");
                        messageSB.append(elements[i]);
                    }
                    messageSB.append("\n");
                }
            }
        }
        messageSB.append("]");
        return messageSB.toString();
    }
}
