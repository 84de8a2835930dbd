// Stand-in for ncase.query.QuerySelectionListener of the ncase DICOM toolkit (commercial, not
// obtainable): told when the rows selected in a StudySelector change.
package ncase.query;

import java.util.Vector;

public interface QuerySelectionListener
{
	/** The selection changed; it holds the TreePaths of the selected rows. */
	void selectionChanged(Object source, Vector selection);

	/** Rows were chosen (double-clicked). */
	void selectionChosen(Object source, Vector selection);
}
