/*
 * Immutable help context holding a category, section and element, checking on construction that
 * the section is listed by the category and the element by the section. The shorter constructors
 * pass NONE for the missing levels. The getters return the stored fields for HelpContext's string
 * builders.
 */
package com.dranora.ortho.help.context;

public final class BasicHelpContext extends HelpContext {


	public BasicHelpContext(HelpContextCategoryID categoryID) {
		this(categoryID, HelpContextSectionID.NONE, HelpContextElementID.NONE);
	}

	public BasicHelpContext(HelpContextCategoryID categoryID, HelpContextSectionID sectionID) {
		this(categoryID, sectionID, HelpContextElementID.NONE);
	}

	// a section outside the category, or an element outside the section, falls back to NONE
	public BasicHelpContext(HelpContextCategoryID categoryID, HelpContextSectionID sectionID, HelpContextElementID elementID) {

		mCategoryID = categoryID;
		// The section is checked first, and a rejected section also clears the element even if
		// that element is valid. For example, ABOUT with SERIES_AVAILABLE and STEP_1 keeps only
		// ABOUT. A NONE section or element skips its check.
		if(sectionID != HelpContextSectionID.NONE && !mCategoryID.contains(sectionID)) {
			mSectionID = HelpContextSectionID.NONE;
			mElementID = HelpContextElementID.NONE;
		}
		else {
			mSectionID = sectionID;
			if(elementID != HelpContextElementID.NONE && !mSectionID.contains(elementID)) {
				mElementID = HelpContextElementID.NONE;
			}
			else {
				mElementID = elementID;
			}
		}
	}

	@Override
	public final HelpContextCategoryID getCategoryID() {
		return mCategoryID;
	}

	@Override
	public final HelpContextSectionID getSectionID() {
		return mSectionID;
	}

	@Override
	public final HelpContextElementID getElementID() {
		return mElementID;
	}

	private final HelpContextCategoryID		mCategoryID;
	private final HelpContextSectionID		mSectionID;
	private final HelpContextElementID 		mElementID;
}
