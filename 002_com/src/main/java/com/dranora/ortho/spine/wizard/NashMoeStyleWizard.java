/*
 * Provides a grading-guide wizard that adds no handles or widgets of its own and instead changes
 * how the spine model is drawn. On each observed update it reads the view's spine model. If the
 * wizard is visible but the view is not on the SAGITTAL axis or shows no vertebrae, it shows a
 * one-time information dialog. It then switches the model's display style by visibility and axis.
 * The other overrides are empty or return fixed values.
 */
package com.dranora.ortho.spine.wizard;

import com.dranora.env.typelists.BodyAxis;
import com.dranora.env.typelists.XrayView;
import com.dranora.gui.dialogs.OVDialogFactory;
import com.dranora.gui.dialogs.OVDialogType;
import com.dranora.ortho.env.lang.I18NString;
import com.dranora.ortho.env.lang.OVResourceBundle;
import com.dranora.ortho.help.Help;
import com.dranora.ortho.help.context.HelpContext;
import com.dranora.ortho.help.context.HelpContextCategoryID;
import com.dranora.ortho.help.context.HelpContextSectionID;
import com.dranora.ortho.overlay.widget.Widget;
import com.dranora.ortho.series.TemplatingView;
import com.dranora.ortho.spine.SpineModel;
import com.dranora.ortho.spine.SpineUtils;

import java.util.Collections;
import java.util.List;
import java.util.Observable;

public class NashMoeStyleWizard extends AbstractSpineWizard {

	private static final OVResourceBundle mResBundle = OVResourceBundle.getBundle("com.dranora.ortho.spine.wizard.ResBundle");

	private static final String WIZARD_NAME = "Nash_Moe_Grading_Guide";
	private static final String WIZARD_I18N_NAME = mResBundle.getString(WIZARD_NAME);

	private static final int NON_WIDGET_HANDLE_COUNT = 0;

	/**
	 * Set on the first warning and never cleared, so the dialog appears at most once per wizard
	 * instance.
	 */
	private boolean mUseWarningShown = false;

	public NashMoeStyleWizard( TemplatingView view, int overlayIndex ) {
		super( WIZARD_I18N_NAME, view, NON_WIDGET_HANDLE_COUNT, overlayIndex  );
	}

	public NashMoeStyleWizard() {
		super( WIZARD_I18N_NAME );
	}

	@Override
	protected final int getNonWidgetHandleCount() { return NON_WIDGET_HANDLE_COUNT; }

	@Override
	protected void setDerived() { }

	@Override
	protected void buildHandlesList( boolean adjustForOverlap ) { }

	@Override
	public BodyAxis[] getAppropriateAxis() {
		return BodyAxis.SAGITTAL.getSingletonArray();
	}

	@Override
	public final HelpContext getHelpContext() {
		return Help.getContextInstance( HelpContextCategoryID.SPINE_WIZARDS,
				HelpContextSectionID.NASH_MOE_STYLE );
	}

	@Override
	protected List<Widget> buildWidgets() { return Collections.emptyList(); }

	@Override
	public void update( Observable obs, Object object )
	{
		super.update( obs, object );
		boolean isVisible = isVisible();
		TemplatingView view = getView();
		// No null check follows, so getView and getSpineModel must return non-null objects here.
		SpineModel sm = SpineUtils.getSpineModel( view );
		boolean hasNoVertebrasShown = sm.isEmpty( view );
		// The SAGITTAL axis is treated as the AP/PA view that the warning message names.
		boolean isAP_PAView = view.getCurrentXrayBodyAxis() == BodyAxis.SAGITTAL;
		if ( ( !isAP_PAView || hasNoVertebrasShown ) && !mUseWarningShown && isVisible ) {
			mUseWarningShown = true;
			I18NString[] msgArgs = { I18NString.getI18NString( WIZARD_I18N_NAME ),
					I18NString.getI18NString( XrayView.AP.getI18NString() ),
					I18NString.getI18NString( XrayView.PA.getI18NString() )
			};
			String message = mResBundle.getString( "nash_moe_use_warning", msgArgs );
			OVDialogFactory.showMessage( view.getEditor(), message, OVDialogType.INFORMATION );
		}

		// A hidden wizard sets style 1001, and a visible one on SAGITTAL sets 1002. A visible
		// wizard on another axis leaves the current style unchanged.
		if( !isVisible ) {
			sm.setDisplayStyle( view, 1001 );
		}
		else if( isAP_PAView ) {
			sm.setDisplayStyle( view, 1002 );
		}
	}

	@Override
	protected int getArchiveKey() {
		return WIZ_SPINE_NASH_MOE_ARC;
	}
}
