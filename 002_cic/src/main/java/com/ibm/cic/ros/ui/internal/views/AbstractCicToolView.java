/*
 * A base class for tool views that keeps the standard part setup and adds a toolbar button to open
 * the quickstart view.
 */
package com.ibm.cic.ros.ui.internal.views;

import com.ibm.cic.common.ui.internal.actions.ShowViewAction;
import com.ibm.cic.common.ui.internal.views.AbstractCicView;

import org.eclipse.jface.action.IAction;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.IActionBars;

public abstract class AbstractCicToolView extends AbstractCicView {

  @Override
  public void createPartControl(Composite parent) {
    super.createPartControl(parent);
   
    // The first identifier names the perspective and the second names the view that the action
    // shows.
    IAction qsAction = new ShowViewAction(getViewSite().getWorkbenchWindow(), "com.ibm.cic.ros.ui.qs.perspective", "com.ibm.cic.ros.ui.quickstart.view");
    IActionBars bars = getViewSite().getActionBars();
    bars.getToolBarManager().add(qsAction);
    
  }

}
