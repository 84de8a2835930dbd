/*
 * Shows the selected prosthesis item of a ProsthesisSelectorModel as a clickable banner button, or
 * a text message when there is none, and opens a ProsthesisSelectorDialog when the button is
 * clicked. Both constructors create the dialog before init, because init calls updateIconPanel,
 * which asks the dialog to load its table. The dialog calls back into updateIconPanel after an
 * item is picked, and both sides read the same model.
 */
package com.dranora.ortho.gui.templatemanagement.selector;

import com.pellarix.common.env.MTLDisposable;
import com.pellarix.common.util.DisposeUtils;
import com.pellarix.swing.button.MTLIconButton;
import com.dranora.gui.OVColorFactory;
import com.dranora.ortho.env.lang.OVResourceBundle;
import com.dranora.ortho.manufacturer.ProsthesisItem;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.Icon;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class ProsthesisSelector extends JPanel
{
  private static final OVResourceBundle mResBundle = OVResourceBundle.getBundle("com.dranora.ortho.gui.templatemanagement.selector.ResBundle");
  
  private ProsthesisSelectorDialog mProsthesisSelectorDialog;
  private ProsthesisSelectorModel mModel;
  
  private JPanel mContent;
  
  public ProsthesisSelector(final ProsthesisSelectorModel model, final JFrame parent)
  {
    mProsthesisSelectorDialog = new ProsthesisSelectorDialog(this, model, parent);
    init(model);
  }
  
  public ProsthesisSelector(final ProsthesisSelectorModel model, final JDialog parent)
  {
    mProsthesisSelectorDialog = new ProsthesisSelectorDialog(this, model, parent);
    init(model);
  }
  
  /**
   * Empties and drops the content panel and drops the model reference. The model itself is
   * disposed only when clearModel is true. Afterwards updateIconPanel does nothing, because
   * mContent is null.
   */
  public void dispose(final boolean clearModel)
  {
    DisposeUtils.removeAll(new Container[] { mContent });
    mContent = null;
    
    if (clearModel)
    {
      DisposeUtils.dispose(new MTLDisposable[] { mModel });
    }
    
    mModel = null;
  }
  
  /**
   * Rebuilds the content from scratch on each call. If no prosthesis is needed it shows the
   * not-required message, and if one is needed but none is selected it shows the not-found
   * message. Otherwise the banner button is centered between two glue boxes. Whenever the model
   * has a prosthesis, the dialog's table load is requested; the dialog queues it at most once.
   */
  public void updateIconPanel()
  {
    if (mContent != null)
    {
      mContent.removeAll();
      
      // The BoxLayout replaces the BorderLayout set in init, so the glue boxes can center the
      // button horizontally.
      mContent.setLayout(new BoxLayout(mContent, BoxLayout.X_AXIS));
      
      String message = null;
      if (!mModel.hasProsthesis())
      {
        message = mResBundle.getString("templates_notrequired");
      }
      else
      {
        final ProsthesisItem item = mModel.getSelectedProsthesisItem();
        if (item == null)
        {
          message = mResBundle.getString("templates_notfound");
        }
        else
        {
          Icon prosthesisBanner = item.getProsthesisBanner();
          
          MTLIconButton thumbnail = new MTLIconButton(prosthesisBanner, item.getProductName(), 5, OVColorFactory.TRANSPARENT);
          
          mContent.add(Box.createHorizontalGlue());
          mContent.add(thumbnail);
          mContent.add(Box.createHorizontalGlue());
          
          // Each rebuild attaches a listener to a new button; removeAll above discards the old
          // button together with its listener.
          thumbnail.addActionListener(new ActionListener()
          {
            public void actionPerformed(final ActionEvent e)
            {
              mProsthesisSelectorDialog.setVisible(true);
            }
          });
        }
        
        mProsthesisSelectorDialog.loadTable();
      }
      
      if (message != null)
      {
        JLabel label = new JLabel(message);
        mContent.add(label);
      }
      
      // invalidate followed by validate lays out the new children right away.
      this.invalidate();
      this.validate();
    }
  }
  
  /**
   * Only the children present now get the new state; children built later by updateIconPanel are
   * not given it.
   */
  public void setEnabled(final boolean enabled)
  {
    super.setEnabled(enabled);
    
    for (int i = 0; i < mContent.getComponentCount(); i++)
    {
      mContent.getComponent(i).setEnabled(enabled);
    }
  }
  
  private void init(final ProsthesisSelectorModel model)
  {
    mModel = model;
    
    this.setLayout(new BorderLayout());
    
    mContent = new JPanel();
    mContent.setLayout(new BorderLayout());
    add(mContent, BorderLayout.CENTER);
    
    this.updateIconPanel();
  }
  
}
