// Stand-in for ncase.dicom.DicomEvent of the ncase DICOM toolkit (commercial, not obtainable): what
// an in-box or out-box tells its listeners.
package ncase.dicom;

public class DicomEvent
{
	/** A box started or stopped; carries no file. */
	public static final int STATUS = 100;
	/** A file was received (data: MessageItem with the file path). */
	public static final int FILE_RECEIVED = 1;
	/** A file was sent (data: MessageItem with the file path). */
	public static final int FILE_SENT = 2;

	public int eventId;
	public Object eventData;
	public Object source;

	public DicomEvent(Object source, int eventId, Object eventData)
	{
		this.source = source;
		this.eventId = eventId;
		this.eventData = eventData;
	}
}
