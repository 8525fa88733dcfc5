package com.ibm.cic.agent.core.api;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;

/**
 * Interface which defines a location check extension.
 * 
 * Plugin creates class that implements this interface
 * 
 * <extension
 *         id="com.ibm.cic.agent.myRuntime"
 *         name="My Location Check"
 *         point="com.ibm.cic.agent.core.locationCheck"> <---- extension point
 *    <runtime>
 *       <run
 *             class="com.ibm.cic.plugininternal.MyLocationCheck"/>
 *    </runtime>
 * </extension>
 * 
 * @noimplement This interface is not intended to be implemented by clients. Clients should obtain
 *                the necessary implementations from the IM User Interface.
 */
public interface ILocationCheck {

	/**
	 * This method is called whenever the agent is being asked to install/modify an installation
	 * location.
	 * 
	 * LocationCheck implementations have the ability to abort/cancel the location through the
	 * severity of the status return object. The severity will be handled as follows:
	 * 
	 * IStatus.CANCEL: the agent will abort the install/modify and treat it like a user pushed the
	 * cancel or exit button
	 * 
	 * IStatus.ERROR: the agent will abort the install/modify as it does when the location has an
	 * error in it
	 * 
	 * IStatus.WARNING: the agent will give the location a good grade as it does when a location is
	 * given a warning, but the user installing/modifying will be warned that there are location
	 * checks with warnings
	 * 
	 * IStatus.INFO and IStatus.OK: no action taken
	 * 
	 * @param location
	 *            the location that the user has chosen to install/modify
	 * @param type
	 *            the job type
	 * @param monitor
	 *            a details monitor.
	 * 
	 * @return IStatus
	 * 
	 */
	public IStatus run(IProfile location, IAgentJobType type, IProgressMonitor monitor);

}
