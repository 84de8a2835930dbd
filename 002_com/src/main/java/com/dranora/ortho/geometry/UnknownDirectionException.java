package com.dranora.ortho.geometry;

/**
 * An exception class indicating that an unrecognised internal direction ID has been used.
 */
public class
	UnknownDirectionException
extends
	GeometryException
{
	/**
	 * Protected, so only subclasses and this package can create one without a message.
	 */
	protected UnknownDirectionException()
	{
	}

	/**
	 * Public constructor specifying the exception message
	 * @param gripe the message for this exception giving information about the error.
	 */
	public UnknownDirectionException(String gripe)
	{
		super(gripe);
	}
}
