/*
 * Base class for wizards that are offered to the user as selectable tools, apply only to the human
 * species and start with no widgets. It also describes each wizard to the archive. Subclasses
 * supply an archive key. getArchivableMetaData builds the metadata once through
 * createArchivableMetaData and caches it in a transient field, so Java serialization does not keep
 * it and the next call rebuilds it.
 */
package com.dranora.ortho.wizard;

import com.pellarix.archive.ArchivableMetaData;
import com.pellarix.archive.ArchivableType;
import com.dranora.env.typelists.MeasurementLaterality;
import com.dranora.env.typelists.Species;
import com.dranora.ortho.overlay.widget.Widget;
import com.dranora.ortho.series.TemplatingView;

import java.util.ArrayList;
import java.util.List;

public abstract class ProsthesisWizard extends Wizard
{
	public ProsthesisWizard(String i18NName, TemplatingView templatingView, int handleCount, int id, MeasurementLaterality laterality)
	{
		super(i18NName, templatingView, handleCount, id, laterality);
	}

	@SuppressWarnings("SameParameterValue")
	public ProsthesisWizard(String name)
	{
		super(name);
	}

	@Override
	protected Species[] getAppropriateSpecies()
	{
		// Only the human species is returned, so the wizard applies to that species alone.
		return Species.HUMAN.getSingletonArray();
	}

	@Override
	protected List<Widget> buildWidgets()
	{
		// Returns a new, empty, modifiable list on each call.
		return new ArrayList<Widget>();
	}

	/**
	 * This is what determines if the entry is 'user enabled' and will be offered up as a user selectable tool.
	 */
	@Override
	public final boolean isUserEnabledWizard()
	{
		return true;
	}

	/**
	 * The first call creates the metadata and later calls return the same instance. Because this
	 * method is final, subclasses change the metadata by overriding createArchivableMetaData.
	 */
	public final ArchivableMetaData getArchivableMetaData()
	{
		if (mArchivableMetaData == null)
		{
			mArchivableMetaData = createArchivableMetaData();
		}
		return mArchivableMetaData;
	}

	/**
	 * The default reads getArchiveKey once, at creation, so the cached metadata keeps that value
	 * even if the key changes later.
	 */
	protected ArchivableMetaData createArchivableMetaData()
	{
		return new ProsthesisWizardArchivableMetaData(getArchiveKey());
	}

	protected abstract int getArchiveKey();

//---------------------------------------------------------------------------------
// Fields
//---------------------------------------------------------------------------------

	private transient ArchivableMetaData mArchivableMetaData;

//---------------------------------------------------------------------------------
// Nested Classes
//---------------------------------------------------------------------------------

	private static class ProsthesisWizardArchivableMetaData implements ArchivableMetaData
	{
		/**
		 * Fixed at construction and returned unchanged by getArchiveKey.
		 */
		private final int mToolArchiveKey;

		private ProsthesisWizardArchivableMetaData(int key)
		{
			mToolArchiveKey = key;
		}

		@Override
		public int getArchiveKey()
		{
			return mToolArchiveKey;
		}

		@Override
		public int getFactoryType()
		{
			// Every prosthesis wizard reports this same factory type, whatever its key.
			return 0x00005208;
		}

		@Override
		public ArchivableType getArchivableType()
		{
			return ArchivableType.REFERENCE;
		}
	}
}
