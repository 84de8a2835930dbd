// Stand-in for ncase.query.QueryFactory of the ncase DICOM toolkit (commercial, not obtainable):
// makes the study-level query list for a DataSource.
package ncase.query;

import ncase.tree.QueryListModel;
import ncase.util.DataSource;
import ncase.util.QueryException;

public class QueryFactory
{
	/**
	 * Type "dicom"/"dicom_s": a DICOM peer from the query string "dicom://host:port/calledAE/callingAE";
	 * retrieves go by C-MOVE when the services hold "server=AE:port" and by C-GET otherwise.
	 * Type "File"/"Local": the DICOM files under the folder of "file:/path".
	 */
	public static QueryListModel createQuery(Object source) throws QueryException
	{
		if (!(source instanceof DataSource))
			throw new QueryException("Not a data source: " + source);
		DataSource ds = (DataSource) source;
		String q = ds.getQueryString();
		if (q == null)
			throw new QueryException("No query string for " + ds.getName());
		if (q.startsWith("file:/"))
			return createFolderQuery(q.substring("file:/".length()));
		if (!q.startsWith("dicom://"))
			throw new QueryException("Unknown query string " + q);
		try
		{
			String[] d = q.substring("dicom://".length()).split("/");
			int colon = d[0].lastIndexOf(':');
			String host = d[0].substring(0, colon);
			int port = Integer.parseInt(d[0].substring(colon + 1));
			String moveAE = null;
			int movePort = 0;
			String services = ds.getServices() == null ? "" : ds.getServices();
			for (String s : services.split(";"))
			{
				if (s.trim().startsWith("server="))
				{
					String v = s.trim().substring("server=".length());
					moveAE = v.substring(0, v.lastIndexOf(':'));
					movePort = Integer.parseInt(v.substring(v.lastIndexOf(':') + 1).trim());
				}
			}
			return new DicomStudyRootList(new NetworkSource(host, port, d[1], d.length > 2 ? d[2] : "NCASE", moveAE, movePort));
		}
		catch (RuntimeException ex)
		{
			throw new QueryException("Bad query string " + q, ex);
		}
	}

	/** The study-level list of the DICOM files under a folder. */
	public static DicomStudyRootList createFolderQuery(String folder)
	{
		return new DicomStudyRootList(new FolderSource(folder));
	}
}
