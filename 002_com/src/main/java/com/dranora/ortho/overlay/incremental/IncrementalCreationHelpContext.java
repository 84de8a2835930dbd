package com.dranora.ortho.overlay.incremental;

import com.dranora.ortho.help.context.HelpContext;
import com.dranora.ortho.help.context.HelpContextCategoryID;
import com.dranora.ortho.help.context.HelpContextElementID;
import com.dranora.ortho.help.context.HelpContextSectionID;

/**
 * This class is created for the initial creation HelpContext of this Displayable.
 * The idea is that during the incremental creation of a Displayable, this object
 * sticks around and is transitory - here we have the relevant Context in place for
 * the current creation step.
 * <p/>
 * The system will be notified (e.g. Observers) and can draw that ContextSensitive
 * helptext into the pop up balloon that is visible during incremental creation via
 * the HelpContext interface.
 */
public class IncrementalCreationHelpContext extends HelpContext {
	/**
	 * Category and section are always read from this item's own help context, so the item must be
	 * non-null when they are queried. Only the element is tracked here.
	 */
	private IncrementallyCreatable mItem;
    private HelpContextElementID mElementID;

    /**
	 * Constructor - initially this is an undefined HelpContext.
	 */
	public IncrementalCreationHelpContext(IncrementallyCreatable itemCreating) {
        mItem = itemCreating;
        // Stays NONE until the first setStep call.
        mElementID = HelpContextElementID.NONE;
    }

	/**
	 * Advance through the various stages of incremental creation.
	 *
	 * @param step the current ordinal of the stage (0 or less means none, 9 and above
	 * all map to the last step).
	 */
	public void setStep(int step) {
		HelpContextElementID stepID = HelpContextElementID.NONE;
		// Values of 0 or less map to NONE and 1 to 8 map to STEP_1 to STEP_8. For example, 9 or 12
		// both give STEP_9.
		if(step > 0) {
			switch (step) {
				case 1:
					stepID = HelpContextElementID.STEP_1;
					break;
				case 2:
					stepID = HelpContextElementID.STEP_2;
					break;
				case 3:
					stepID = HelpContextElementID.STEP_3;
					break;
				case 4:
					stepID = HelpContextElementID.STEP_4;
					break;
				case 5:
					stepID = HelpContextElementID.STEP_5;
					break;
				case 6:
					stepID = HelpContextElementID.STEP_6;
					break;
				case 7:
					stepID = HelpContextElementID.STEP_7;
					break;
				case 8:
					stepID = HelpContextElementID.STEP_8;
					break;
				default:
					stepID = HelpContextElementID.STEP_9;
			}
		}

        mElementID = stepID;
	}

	/**
	 * At end of creation, this is the appropriate state.
	 */
	public void setEndStep() {
        // A later setStep call overwrites the end state.
        mElementID = HelpContextElementID.STEP_END;
	}

    /**
     * The category of the item's incremental help context.
     * @return a valid HelpContextCategoryID
     */
    public HelpContextCategoryID getCategoryID() {
        return mItem.getIncrementalHelpContext().getCategoryID();
    }

    /**
     * The section of the item's incremental help context.
     * @return a valid HelpContextSectionID
     */
    public HelpContextSectionID getSectionID() {
        return mItem.getIncrementalHelpContext().getSectionID();
    }

    /**
     * This is one of the step elements.
     * @return a valid HelpContextElementID
     */
    public HelpContextElementID getElementID() {
        return mElementID;
    }
}
