package com.pellarix.common.util.validation;

/**
 * Checks of method parameters.
 */
public final class ParameterValidation
{
    // ---- Init ----------------------------------------------

    private ParameterValidation()
    {
    }

    // ---- Methods -------------------------------------------

    /**
     * Check that no parameter is null
     * @param parameters the parameters to check
     * @throws NullPointerException if the array or one of the parameters is
     *                              null, naming the position of the first null one
     */
    public static void checkNotNull(Object... parameters) throws NullPointerException
    {
        if (parameters == null)
        {
            throw new NullPointerException("Parameter 0 is null");
        }
        for (int i = 0; i < parameters.length; i++)
        {
            if (parameters[i] == null)
            {
                throw new NullPointerException("Parameter " + i + " is null");
            }
        }
    }
}
