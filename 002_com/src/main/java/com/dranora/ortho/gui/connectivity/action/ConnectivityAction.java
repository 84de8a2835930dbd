/*
 * Wraps a Swing action so that subclasses only implement perform, and their failures are handled
 * in one place. A button or menu event first stores its event in mEvent and then runs doIt. doIt
 * returns what perform returns, or false when perform throws.
 */
package com.dranora.ortho.gui.connectivity.action;

import com.dranora.gui.dialogs.OVDialogFactory;
import com.dranora.gui.dialogs.OVDialogType;
import com.dranora.ortho.env.Environment;
import com.dranora.ortho.env.Log;
import com.dranora.ortho.env.lang.OVResourceBundle;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Icon;

public abstract class ConnectivityAction extends AbstractAction {

  private static final OVResourceBundle mResBundle = OVResourceBundle.getBundle(
      "com.dranora.ortho.gui.connectivity.action.ResBundle");

  public ConnectivityAction() {
  }

  public ConnectivityAction(final String name) {
    super(name);
  }

  public ConnectivityAction(final String name, final Icon icon) {
    super(name, icon);
  }

  /** The event that triggered the most recent invocation of this action. */
  protected ActionEvent mEvent;

  @Override
  public final void actionPerformed(final ActionEvent evt) {
    // This is set before doIt so that perform can read the triggering event; a direct call to doIt
    // keeps the previous event.
    mEvent = evt;
    doIt();
  }

  public final boolean doIt() {
    try {
      return perform();
    } catch (OutOfMemoryError ex) {
      // Runs the collector, shows the localized error, logs it and asks the environment to quit;
      // if quit returns, false is returned below.
      System.gc();
      final String msg = mResBundle.getString("Out_of_memory");
      OVDialogFactory.showMessage(msg, OVDialogType.ERROR);
      Log.reportException("System out of memory.", ex);
      Environment.quit(false, true);
    } catch (Exception ex) {
      Log.reportException("Action failed with exception.", ex);
    }
    return false;
  }

  public abstract boolean perform();
}
