/*
 * Builds the authoring window's menu bar in the two steps the workbench drives. makeActions
 * creates every action with its label and keeps it in a field. fillMenuBar, which the workbench
 * calls afterwards, places those same instances into the File menu, its Open submenu and the Help
 * menu. The fields are the only state the two steps share, so an action must be created in
 * makeActions before fillMenuBar can add it to a menu.
 */
package com.ibm.cic.author.ros.ui;

import com.ibm.cic.author.ros.ui.preferences.OpenPreferenceDlgAction;
import com.ibm.cic.common.ui.internal.actions.ShowViewAction;
import com.ibm.cic.ros.ui.internal.actions.ExportDataAction;
import com.ibm.cic.ros.ui.internal.actions.ROSUIAboutAction;

import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.ui.IWorkbenchActionConstants;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.actions.ActionFactory;
import org.eclipse.ui.actions.ActionFactory.IWorkbenchAction;
import org.eclipse.ui.application.ActionBarAdvisor;
import org.eclipse.ui.application.IActionBarConfigurer;

/**
 * The menus of the authoring window: File (Open the copy and delete wizards, the repository content, agent preferences and license policy views, export data,
 * preferences, exit) and Help (About).
 */
public class ROSActionBarAdvisor extends ActionBarAdvisor {

	/**
	 * Null until makeActions runs; fillMenuBar adds these very instances, so the two methods must
	 * change together when a menu item is added or removed.
	 */
	private ShowViewAction copyAction;
	private ShowViewAction deleteAction;
	private ShowViewAction advancedAction;
	private ShowViewAction agentPrefsAction;
	private ShowViewAction licensePolicyAction;
	private ExportDataAction exportDataAction;
	private OpenPreferenceDlgAction preferenceAction;
	private IWorkbenchAction exitAction;
	private ROSUIAboutAction aboutAction;

	public ROSActionBarAdvisor(IActionBarConfigurer configurer) {
		super(configurer);
	}

	protected void makeActions(IWorkbenchWindow window) {
		// Each ShowViewAction gets the window, a perspective id and a view id; the copy and delete
		// views each name their own perspective, while the three views below share the quick start
		// one.
		copyAction = new ShowViewAction(window, "com.ibm.cic.author.ros.ui.copy.perspective", "com.ibm.cic.author.ros.ui.cpy"); //$NON-NLS-1$ //$NON-NLS-2$
		copyAction.setText(Messages.ROSActionBarAdvisor_CopyMenu);
		deleteAction = new ShowViewAction(window, "com.ibm.cic.author.ros.ui.perspective.delete", "com.ibm.cic.author.ros.ui.delete"); //$NON-NLS-1$ //$NON-NLS-2$
		deleteAction.setText(Messages.ROSActionBarAdvisor_DeleteMenu);
		// the tool views open in the quick start perspective
		advancedAction = new ShowViewAction(window, "com.ibm.cic.ros.ui.qs.perspective", "com.ibm.cic.ros.ui.advanced.view"); //$NON-NLS-1$ //$NON-NLS-2$
		advancedAction.setText(Messages.ROSActionBarAdvisor_AdvancedMenu);
		agentPrefsAction = new ShowViewAction(window, "com.ibm.cic.ros.ui.qs.perspective", "com.ibm.cic.ros.ui.agentprefs.view"); //$NON-NLS-1$ //$NON-NLS-2$
		agentPrefsAction.setText(Messages.ROSActionBarAdvisor_AgentPreferencesMenu);
		licensePolicyAction = new ShowViewAction(window, "com.ibm.cic.ros.ui.qs.perspective", "com.ibm.cic.ros.ui.licensepolicy.view"); //$NON-NLS-1$ //$NON-NLS-2$
		licensePolicyAction.setText(Messages.ROSActionBarAdvisor_LicensePolicyMenu);
		exportDataAction = new ExportDataAction(window);
		exportDataAction.setText(Messages.ExportDataMenuItem);
		preferenceAction = new OpenPreferenceDlgAction(window);
		preferenceAction.setText(Messages.ROSActionBarAdvisor_PreferenceMenu);
		// register hands the exit action to the advisor, which makes its key binding active and
		// disposes it when the window closes.
		exitAction = ActionFactory.QUIT.create(window);
		register(exitAction);
		aboutAction = new ROSUIAboutAction(window);
		aboutAction.setText(Messages.ROSActionBarAdvisor_AboutMenu);
	}

	protected void fillMenuBar(IMenuManager menuBar) {
		// The M_FILE and M_HELP ids let menu contributions address these menus by path; the Open
		// submenu below is given no id.
		MenuManager fileMenu = new MenuManager(Messages.ROSActionBarAdvisor_FileMenu, IWorkbenchActionConstants.M_FILE);
		MenuManager openMenu = new MenuManager(Messages.ROSActionBarAdvisor_OpenMenu);
		openMenu.add(copyAction);
		openMenu.add(deleteAction);
		openMenu.add(advancedAction);
		openMenu.add(agentPrefsAction);
		openMenu.add(licensePolicyAction);
		fileMenu.add(openMenu);
		// Contributed File menu items land at this additions group, between the Open submenu and
		// Export data; the plain separator further down sets Exit apart.
		fileMenu.add(new Separator(IWorkbenchActionConstants.MB_ADDITIONS));
		fileMenu.add(exportDataAction);
		fileMenu.add(preferenceAction);
		fileMenu.add(new Separator());
		fileMenu.add(exitAction);
		menuBar.add(fileMenu);
		MenuManager helpMenu = new MenuManager(Messages.ROSActionBarAdvisor_HelpMenu, IWorkbenchActionConstants.M_HELP);
		// Contributed Help menu items go here, above About.
		helpMenu.add(new Separator(IWorkbenchActionConstants.MB_ADDITIONS));
		helpMenu.add(aboutAction);
		menuBar.add(helpMenu);
	}
}
