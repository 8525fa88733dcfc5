/*
 * A runtime exception that carries a message plus context set after it is built: a phase number,
 * the installable unit and the profile involved. Each getter returns null, or zero for the phase,
 * until its setter is called.
 */
package com.ibm.cic.agent.core;

import com.ibm.cic.common.core.model.IInstallableUnit;

public class ConfigurationException extends RuntimeException {

	private static final long serialVersionUID = 5321039038272833472L;

	private int phase;
	private IInstallableUnit iu;
	private Profile profile;
	
	public ConfigurationException(String message){
		super(message);
	}
	
	public void setPhase(int phase) {
		this.phase = phase;
	}
	
	public void setIU(IInstallableUnit iu){
		this.iu = iu;
	}
	
	public IInstallableUnit getIU() {
		return iu;
	}

	public int getPhase() {
		return phase;
	}

	public void setProfile(Profile profile) {
		this.profile = profile;
	}

	public Profile getProfile() {
		return profile;
	}
	
	
}
