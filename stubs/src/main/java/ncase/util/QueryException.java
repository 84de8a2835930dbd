// Stand-in for ncase.util.QueryException of the ncase DICOM toolkit (commercial, not obtainable).
package ncase.util;

public class QueryException extends Exception
{
	public QueryException(String message)
	{
		super(message);
	}

	public QueryException(String message, Throwable cause)
	{
		super(message, cause);
	}
}
