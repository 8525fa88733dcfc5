package com.ibm.cic.agent.core.internal.headless;

/**
 * @noimplement This interface is not intended to be implemented by clients. Clients should instead
 *              use the class {@link com.ibm.cic.agent.core.internal.headless.CommandFactory}
 */
public interface IInstallContextCommand extends ICommand {

	/**
	 * Setters fill in the context that CommandFactory created for a fixed profile id and context
	 * id.
	 */
	void setName(String name);
	void setDescription(String description);
	void setAdaptors(String ids);
	/**
	 * The adaptors argument carries ids as one string, matching the form taken by setAdaptors.
	 */
	void addSubcontext(String id, String name, String description, String adaptors);
	void addData(String key, String value);


	String getProfileId();
	String getContextId();


}
