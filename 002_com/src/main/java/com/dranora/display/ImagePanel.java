package com.dranora.display;

import com.pellarix.common.env.MTLDisposable;
import com.pellarix.common.util.DisposeUtils;
import com.dranora.display.api.DrawingLayerID;
import com.dranora.display.api.DrawingModel;
import com.dranora.display.api.VectorPad;
import com.dranora.display.model.ImageLoadingException;
import com.dranora.display.model.ImageStatusObserver;
import com.dranora.gui.dialogs.OVDialogFactory;
import com.dranora.gui.dialogs.OVDialogType;
import com.dranora.image.ImageProcessor;
import com.dranora.image.LookUpTable;
import com.dranora.ortho.env.Environment;
import com.dranora.ortho.env.Log;
import com.dranora.ortho.env.lang.I18NString;
import com.dranora.ortho.env.lang.OVResourceBundle;
import com.dranora.ortho.geometry.DPoint;
import com.dranora.ortho.geometry.DRectangle;
import com.dranora.ortho.gui.MainFrame;
import com.dranora.ortho.series.XRay;
import com.dranora.util.DebugUtils;
import com.dranora.util.gui.HistogramDisplay;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.image.ImageObserver;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * The <code>ImagePanel</code> is a JPanel that contains a very
 * specialized component - an <code>ImageProcessorLabel</code> that
 * does the real work drawing images.
 */
public class ImagePanel extends JPanel implements ImageStatusObserver, MTLDisposable {

	private static final OVResourceBundle mResBundle = OVResourceBundle
			.getBundle("com.dranora.display.ResBundle");
	private DrawingModel mDrawingModel;
	private transient ImageProcessorLabel mImageLabel;
	private transient ImagePanelLayout mLayout;
	private transient DPoint tSavedOffset;
	private transient DrawPad mParentPad;

	public ImagePanel() {
		this(Color.BLACK, null, null);
	}

	/**
	 * Create the panel. This creates the image label.
	 */
	public ImagePanel(Color bgColor, ImageDrawPadContents cont, DrawPad parentPad) {
		mParentPad = parentPad;
		// Opaque with the given background, so areas the label does not cover are filled.
		setOpaque(true);
		setBackground(bgColor);
		mLayout = new ImagePanelLayout(cont);
		setLayout(mLayout);
		mImageLabel = new ImageProcessorLabel();
		add(mImageLabel);
	}

	@Override
	public void dispose() {
		// After dispose the label, layout and parent pad are null, so the panel must not be used
		// again.
		if (mDrawingModel != null) {
			mDrawingModel.removeImageStatusObserver(this);
			mDrawingModel = null;
		}
		DisposeUtils.dispose(new MTLDisposable[] { mImageLabel, mLayout });
		mImageLabel = null;
		mLayout = null;
		mParentPad = null;
		removeAll();
	}

	/**
	 * Associate the drawing model with this panel and its image
	 * label. Only one model may be set this way.
	 * 
	 * @param model
	 */
	public void setDrawingModel(DrawingModel model) {
		// Only one model is allowed here; use resetDrawingModel to replace it. The model must not
		// be null, or registering the observer throws.
		if (mDrawingModel != null) {
			throw new IllegalStateException(
					"A model was already associated with this panel");
		}
		mDrawingModel = model;
		mImageLabel.setDrawingModel(mDrawingModel);
		mDrawingModel.addImageStatusObserver(this);
	}

	/**
	 * Detach the current drawing model so a new one can be set.
	 */
	public void clearDrawingModel() {
		if (mDrawingModel == null) {
			return;
		}
		mDrawingModel.removeImageStatusObserver(this);
		mDrawingModel = null;
	}

	/**
	 * Replace the drawing model, dropping the old one.
	 * 
	 * @param model
	 */
	public void resetDrawingModel(DrawingModel model) {
		// The old model stops notifying this panel before the new one is attached and registered.
		clearDrawingModel();

		mDrawingModel = model;
		mImageLabel.setDrawingModel(mDrawingModel);
		mDrawingModel.addImageStatusObserver(this);
	}

	/**
	 * @return Returns the bounds of the image label.
	 */
	public Rectangle getDisplayRect() {
		return mImageLabel.getBounds();
	}

	@Override
	public void setPreferredSize(Dimension size) {
		super.setPreferredSize(size);
	}

	@Override
	public void setSize(Dimension size) {
		super.setSize(size);
	}

	@Override
	public void setSize(int w, int h) {
		super.setSize(w, h);
	}

	public Image getImage() {
		return mImageLabel.getImage();
	}

	/**
	 * Passes fully loaded image updates on to the panel. Errors
	 * are reported and stop the loading; running out of memory
	 * quits the application.
	 */
	@Override
	public boolean imageUpdate(Image img, int infoFlags, int x, int y, int w,
			int h) {
		boolean stillLoading = true;
		ImageLoadingException exception = null;
		try {
			// Only complete images reach the superclass; partial updates such as SOMEBITS are
			// ignored and return true, so loading continues.
			if ((infoFlags & ImageObserver.ALLBITS) == ImageObserver.ALLBITS) {
				stillLoading = super.imageUpdate(img, infoFlags, x, y, w, h);
			}
		} catch (OutOfMemoryError OOM) {
			cleanUpOOM(OOM);
		} catch (Error e) {
			exception = new ImageLoadingException(img.toString(),
								"Error occured while updating image",
								mResBundle.getString("UpdatingError",
										I18NString.getI18NString("[IMGERR]")),
								e);
		} catch (Exception e) {
			exception = new ImageLoadingException(img.toString(),
								"Exception occured while updating image",
								mResBundle.getString("UpdatingException",
										I18NString.getI18NString("[IMGEXP]")),
					e);
		} finally {
			// Any other Error or Exception is logged and returns false, which tells the image
			// producer to stop sending updates for this image.
			if (exception != null) {
				Log.reportException("Couldn't updated the image.", exception);
				stillLoading = false;
			}
		}
		return stillLoading;
	}

	public void rebuild(Dimension dim) {
		mImageLabel.rebuild(dim);
	}

	public void forceRefresh() {
		mImageLabel.forceRefresh();
	}

	public void drawSubRegions(Graphics g, DRectangle clip) {
		// The clip must not be null. Each value is truncated towards zero: (10.7, 3.2, 5.9, 4.9)
		// becomes (10, 3, 5, 4).
		Rectangle clipBounds = new Rectangle((int) clip.getX(), (int) clip
				.getY(), (int) clip.getWidth(),
				(int) clip.getHeight());
		ImageProcessorDisplay display = mImageLabel.getDisplay();
		if (display != null) {
			if (clipBounds == null) {
				clipBounds = g.getClipBounds();
				if (clipBounds == null) {
					clipBounds = new Rectangle(getBounds().x,
							getBounds().y, getBounds().width,
							getBounds().height);
				}
			}
			// The panel's position in its parent is passed as the drawing offset.
			display.drawSubRegions(clipBounds, g, getBounds().x, getBounds().y);
		}
	}

	/**
	 * Flip the image by whatever combination of settings.
	 * 
	 * @param horizontal
	 *                flip horizontal?
	 * @param vertical
	 *                flip vertical?
	 * @param anticlockwise
	 *                anticlockwise?
	 */
	public void flipImage(boolean horizontal, boolean vertical,
					boolean anticlockwise) {
		// A drawing model must be set; a model without an X-ray leaves the image unchanged.
		XRay xray = mDrawingModel.getXRay();
		if (xray != null) {
			xray.flipImage(horizontal, vertical, anticlockwise);
		}
	}

	/**
	 * Temporarily set the image origin, saving the current one
	 * so it can be restored with <code>restoreImageOrigin</code>.
	 */
	public void setTemporaryImageOrigin(DPoint offset) {
		// A second call before restoreImageOrigin overwrites the saved origin, so a restore
		// returns to the origin from the latest call.
		tSavedOffset = mImageLabel.getImageOrigin();
		mImageLabel.setImageOrigin(offset);
	}

	/**
	 * Restore the image origin saved by
	 * <code>setTemporaryImageOrigin</code>.
	 */
	public void restoreImageOrigin() {
		// With nothing saved this does nothing. Clearing the saved origin makes a second restore a
		// no-op.
		if (tSavedOffset != null) {
			mImageLabel.setImageOrigin(tSavedOffset);
			tSavedOffset = null;
		}
	}

	/**
	 * Status notifications are passed on to the main frame's
	 * status bar.
	 */

	public void notifyStatusMax(int max) {
		MainFrame.getStatusBar().setStatusBarMaximum(max);
	}

	public void notifyIdleStatus() {
		MainFrame.getStatusBar().reset2Idle();
	}

	public void notifyStatus(int stage) {
		MainFrame.getStatusBar().setStatus(stage);
	}

	public void notifyStatus(String status, int stage) {
		MainFrame.getStatusBar().setStatus(mResBundle.getString(status), stage);
	}

	/**
	 * Show an error message, using the message key and
	 * passing in the extra parameter to format it.
	 */
	public void notifyError(String i18nKey, I18NString arg) {
		String message = mResBundle.getString(i18nKey, arg);
		OVDialogFactory.showMessage(message, OVDialogType.ERROR);
	}

	/**
	 * Ask the parent pad's contents panel to refresh the zoom.
	 */
	public void notifyRefreshZoom(boolean refreshWorkspace) {
		// The parent-pad calls need the pad given at construction; the no-argument constructor
		// leaves it null.
		mParentPad.getContentsPanel().refreshZoom(refreshWorkspace);
	}

	/**
	 * Assign the image processor that the label displays.
	 */
	public void setImageProcessor(ImageProcessor imageProcessor) {
		mImageLabel.setIcon(new ImageProcessorDisplay(imageProcessor,
				mImageLabel));
	}

	/**
	 * Look up a message key, formatting it with the argument
	 * if one is given.
	 */
	public String lookupI18N(String key, I18NString arg) {
		// A null argument selects the plain, unformatted lookup.
		return arg == null ? mResBundle.getString(key) : mResBundle.getString(
				key, arg);
	}

	/**
	 * Handle a diagnostic request from the image display.
	 */
	public void displayDiagnostic(int typeID, Object data) {
		switch (typeID) {
			case 3001:
				new HistogramDisplay("Image Processor LUT", OVDialogFactory.getCurrentFrame(),
							(ImageProcessor) data, makeDebugControls());
				break;
			default:
				DebugUtils.println("ImagePanel.displayDiagnostic( " + typeID
						+ ", " + data + ") Unknown typeID");
		}
	}

	public ActionListener getDefaultActionListener() {
		return mParentPad.getLayerPanel(DrawingLayerID.SCALING_ID)
				.getActionListener();
	}

	public VectorPad getTemplatePanel() {
		return mParentPad.getLayerPanel(DrawingLayerID.TEMPLATING_ID);
	}

	public void notifyRedrawRulers() {
		mParentPad.redrawRulers();
	}

	public void notifyRecentClickCentered() {
		mParentPad.getContentsPanel().recentClickCentered();
	}

	/**
	 * Handle running out of memory: report it and quit the
	 * application.
	 * 
	 * @param e
	 */
	private void cleanUpOOM(OutOfMemoryError e) {
		// A collection is requested before the dialog and log allocate anything. The application
		// then quits.
		System.gc();
		String message = mResBundle.getString("Out_of_memory_quit",
				I18NString.getI18NString("[IMGMEM]"));
		OVDialogFactory.showMessage(message, OVDialogType.ERROR);
		Log.reportException("ImagePanel", e);
		Environment.quit(false, true);
	}

	private Component makeDebugControls() {
		JPanel master = new JPanel();
		master.setLayout(new FlowLayout());
		master.add(new JButton(new SelectCalCurve(this, LookUpTable.HIGHLIGHT_CURVE)));
		master.add(new JButton(new SelectCalCurve(this, LookUpTable.LINEAR_CURVE)));
		master.add(new JButton(new SelectCalCurve(this, LookUpTable.SHADOW_CURVE)));
		master.add(new JButton(new SelectCalCurve(this, LookUpTable.CUSTOM_CURVE)));

		JTextField curve = new JTextField(LookUpTable
				.getCalibrationCurveString());
		curve.addActionListener(new EditCustomCurveAction(this));
		master.add(curve);

		return master;
	}

	private static class SelectCalCurve extends AbstractAction {
		private int mCurveID;
		private ImagePanel mParentImagePanel;

		private SelectCalCurve(ImagePanel parentImagePanel, int curveID) {
			mParentImagePanel = parentImagePanel;
			// The button shows the curve's name as its label.
			putValue(Action.NAME, LookUpTable.getCurveName(curveID));
			mCurveID = curveID;
		}

		public void actionPerformed(ActionEvent evt) {
			mParentImagePanel.mDrawingModel.getImageProcessor(null)
					.selectCalibrationCurve(mCurveID);
			mParentImagePanel.repaint();
		}
	}

	/**
	 * Set a custom calibration curve from the text field and
	 * select it.
	 */
	private static class EditCustomCurveAction implements ActionListener {
		private ImagePanel mParentImagePanel;

		private EditCustomCurveAction(ImagePanel parentImagePanel) {
			mParentImagePanel = parentImagePanel;
		}

		public void actionPerformed(ActionEvent evt) {
			// With no action command set, a JTextField reports its text as the command.
			String newCurve = evt.getActionCommand();
			LookUpTable.setCalibrationCurve(newCurve);
			// The fourth button selects the same curve, so both controls show the custom curve.
			mParentImagePanel.mDrawingModel.getImageProcessor(null)
					.selectCalibrationCurve(LookUpTable.CUSTOM_CURVE);
			mParentImagePanel.repaint();
		}
	}

}
