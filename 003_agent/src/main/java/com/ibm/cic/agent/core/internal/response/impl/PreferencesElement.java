package com.ibm.cic.agent.core.internal.response.impl;

import com.ibm.cic.agent.core.internal.response.IElement;
import com.ibm.cic.agent.core.internal.response.IPreferencesElement;
import com.ibm.cic.agent.core.internal.response.IRepositoriesElement;

import java.util.List;

/**
 * preferences element. A bare repository child is wrapped in its own repositories element.
 */
public class PreferencesElement extends ActionElement implements
        IPreferencesElement
{

	public PreferencesElement()
	{
		super("preferences");
	}
	
	public List getPreference()
	{
		return getChildren("preference");
	}

	public IRepositoriesElement getRepositories()
	{
		List repos = getChildren("repositories");
		// Only the first repositories child is returned, so with several wrapped repositories the
		// rest are not reached here.
		return repos.isEmpty()  ?  null  :  (IRepositoriesElement)repos.get(0);
	}
	
	public void addChild(IElement element)
	{
		String name = element.getElementName();
		if(name.equals("repository")) {
			IRepositoriesElement repos = ResponseFactory.getInstance().createRepositoriesElement();
			repos.addChild(element);
			super.addChild(repos);
		} else {
			super.addChild(element);				
		}
	}

	/**
	 * Defaults to true when persist is not set.
	 */
	public boolean isPersist()
	{
		return getBooleanAttribute("persist", true);
	}

	public void setPersist(boolean persist)
	{
		setBooleanAttribute("persist", persist);
	}
	
	public boolean isSetPersist()
	{
		return isAttributeSet("persist");
	}
}
