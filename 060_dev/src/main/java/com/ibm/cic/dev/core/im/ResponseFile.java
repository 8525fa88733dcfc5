/*
 * Collects repository locations and two flags, then writes them through XMLUtility as an XML
 * response file. The setters and addRepository may be called in any order before write, and write
 * reads the current state each time, so it can be repeated.
 */
package com.ibm.cic.dev.core.im;

import com.ibm.cic.dev.core.XMLUtility;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;

import org.eclipse.core.runtime.CoreException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class ResponseFile implements IResponseFile
{
	private static final String TRUE = "true"; //$NON-NLS-1$
	private static final String ELEMENT_AGENT_INPUT = "agent-input"; //$NON-NLS-1$
	private static final String ATTR_CLEAN = "clean"; //$NON-NLS-1$
	private static final String ATTR_TEMP = "temporary"; //$NON-NLS-1$
	private static final String ELEMENT_SERVER = "server"; //$NON-NLS-1$
	private static final String ELEMENT_REPO = "repository"; //$NON-NLS-1$
	private static final String ATTR_LOC = "location"; //$NON-NLS-1$

	/**
	 * Distinct repository locations in the order first added; a duplicate is dropped by equals.
	 */
	private ArrayList fRepos = new ArrayList();
	private boolean fTemp;
	private boolean fClean;

	public void setTemp(boolean value)
	{
		fTemp = value;
	}

	public void setClean(boolean value)
	{
		fClean = value;
	}

	public void addRepository(String repoLocation)
	{
		if (!fRepos.contains(repoLocation))
		{
			fRepos.add(repoLocation);
		}
	}
	
	/**
	 * With temp set and repositories A and B, the output is an agent-input element with
	 * temporary="true" that holds one server element with two repository children. An unset flag
	 * omits its attribute instead of writing false, and no server element is written when there
	 * are no repositories.
	 */
	public void write(File output) throws CoreException
	{
		Document doc = XMLUtility.createDocument();

		Element input = doc.createElement(ELEMENT_AGENT_INPUT);
		doc.appendChild(input);
		if (fTemp)
		{
			input.setAttribute(ATTR_TEMP, TRUE);
		}
		if (fClean)
		{
			input.setAttribute(ATTR_CLEAN, TRUE);
		}
		if (fRepos.size() > 0)
		{
			Element server = doc.createElement(ELEMENT_SERVER);
			input.appendChild(server);
			for (Iterator iter = fRepos.iterator(); iter.hasNext();)
			{
				String loc = (String) iter.next();
				Element repo = doc.createElement(ELEMENT_REPO);
				repo.setAttribute(ATTR_LOC, loc);
				server.appendChild(repo);
			}
		}
		XMLUtility.writeXML(doc, output);
	}
}
