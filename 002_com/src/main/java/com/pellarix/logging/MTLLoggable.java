package com.pellarix.logging;

import com.pellarix.common.env.MTLIdentifier;

/**
 * An object that identifies itself in log messages.
 */
public interface MTLLoggable extends MTLIdentifier
{
}
