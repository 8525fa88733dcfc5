package com.ibm.cic.agent.core.api;

import com.ibm.cic.common.core.model.IInstallableUnit;

import org.eclipse.core.runtime.CoreException;

/**
 * Defines the interactions between Invoke implementations and the
 * installation agent.
 * 
 * @noimplement This interface is not intended to be implemented by clients.
 *              Clients should obtain implementations from the IM Agent.
 */
public interface IInvokeContext {
	/**
	 * @return the agent
	 */
	public IAgent getAgent();

	/**
	 * @return the profile
	 */
	public IProfile getProfile();

	/**
	 * @return the unit
	 */
	public IInstallableUnit getUnit();

	/**
	 * <p>
	 * If you need to specify path locations to files or other system resources
	 * using a relative path (i.e.: $user.home$/installArea/myInstallDir) in
	 * either your install operations, or in your uninstall descriptions you
	 * will need to ensure that your implementation of this method transposes
	 * these relative path references to absolute path references.
	 * </p>
	 * <p>
	 * For example, if you use $user.home$/installArea/myInstallDir to specify
	 * that your package should be installed into
	 * eclipse/plugins/com.ibm.myext.dir/myInstallDir then your implementation
	 * of this method should expand the variables and return something like:
	 * <br/>
	 * <br/>
	 * <code>substituteVariables("$user.home$/installArea/myInstallDir")</code>
	 * <br/>
	 * <br/>
	 * <code>"c:/Documents and
	 * Settings/blah/installArea/myInstallDir"</code><br/>
	 * </p>
	 * 
	 * @return the actual absolute path
	 * @param source
	 *            the relative path
	 * @throws CoreException
	 * 
	 */
	public String substituteVariables(String source) throws CoreException;
}
