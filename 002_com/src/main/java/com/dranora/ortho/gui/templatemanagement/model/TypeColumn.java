package com.dranora.ortho.gui.templatemanagement.model;

import com.dranora.env.typelists.ProsthesisType;
import com.dranora.ortho.prosthesis.prosthesistype.ProsthesisTypeContainer;

/**
 * <p>Title: TypeColumn</p>
 * <p>Description: This model class contains the cell data needed to display a type-specific column.</p>
 */
public class TypeColumn extends AbstractStringColumn
{
	/**
	 * Constructor for TypeColumn.
	 * @param prosthesisType indicates which prosthesis type is described by this cell
	 */
	public TypeColumn( ProsthesisType prosthesisType )
	{
		// Two-argument form: the type text is both display text and sort key, and the second
		// argument is the tooltip.
		super( prosthesisType.getI18NString(), prosthesisType.getI18NString() );
	}

	/**
	 * Constructor for TypeColumn.
	 * @param prosthesisTypeContainer provides the type text and tooltip described by this cell
	 */
	public TypeColumn( ProsthesisTypeContainer prosthesisTypeContainer )
	{
		// The short type text is shown and sorted on; the tooltip comes from the container's
		// separate tooltip text.
		super( prosthesisTypeContainer.getProsthesisTypeI18N(), prosthesisTypeContainer.getProsthesisTypeI18NTooltip() );
	}
}
