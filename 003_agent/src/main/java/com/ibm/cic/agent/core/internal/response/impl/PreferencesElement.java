/*
 * Models the preferences element, with preference children and a persist flag. When persist is
 * unset it reads as true, and RepositoriesElement relies on this value when its own flag is
 * missing.
 */
package com.ibm.cic.agent.core.internal.response.impl;

import com.ibm.cic.agent.core.internal.response.IElement;
import com.ibm.cic.agent.core.internal.response.IPreferencesElement;
import com.ibm.cic.agent.core.internal.response.IRepositoriesElement;

import java.util.List;

/**
 * preferences element. Bare repository children are gathered into a shared repositories element.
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
		// Only the first repositories child is returned; bare repository children are gathered
		// into it by addChild.
		return repos.isEmpty()  ?  null  :  (IRepositoriesElement)repos.get(0);
	}
	
	public void addChild(IElement element)
	{
		String name = element.getElementName();
		// The first repository child creates a repositories container at that position. Later
		// repository children join the first existing repositories child, including one added
		// directly.
		if(name.equals("repository")) {
			IRepositoriesElement repos = getRepositories();
			if(repos == null) {
				repos = ResponseFactory.getInstance().createRepositoriesElement();
				repos.addChild(element);
				super.addChild(repos);
			} else {
				repos.addChild(element);
			}
		} else {
			super.addChild(element);				
		}
	}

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
