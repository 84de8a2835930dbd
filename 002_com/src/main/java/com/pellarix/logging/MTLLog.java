package com.pellarix.logging;

import com.pellarix.common.env.Signature;

/**
 * A log the library writes its messages and exceptions to. Each message may
 * name its severity, the signature of the job and the object it comes from.
 */
public interface MTLLog
{
    void log(String message);

    void log(Object callingClass, String message);

    void log(MTLSeverity severity, String message);

    void log(MTLSeverity severity, Object callingClass, String message);

    void log(Signature signature, String message);

    void log(Signature signature, Object callingClass, String message);

    void log(MTLSeverity severity, Signature signature, String message);

    void log(MTLSeverity severity, Signature signature, Object callingClass, String message);

    void logEx(Throwable ex);

    void logEx(String message, Throwable ex);

    void logEx(MTLSeverity severity, String message, Throwable ex);

    void logEx(Signature signature, String message, Throwable ex);

    void logEx(MTLSeverity severity, Signature signature, String message, Throwable ex);
}
