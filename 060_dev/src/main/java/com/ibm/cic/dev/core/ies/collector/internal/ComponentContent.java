/*
 * Holds the id, version, tolerance and repository href of one piece of component content, read
 * from a DOM element's attributes and its repository descendants. Subclasses may fill the
 * protected fields directly through the no-argument constructor, and setRepoRef lets resolution
 * code supply the repository later.
 */
package com.ibm.cic.dev.core.ies.collector.internal;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class ComponentContent {

	private static final String HREF = "href"; //$NON-NLS-1$

	private static final String REPOSITORY = "repository"; //$NON-NLS-1$

	private static final String TOLERANCE = "tolerance"; //$NON-NLS-1$

	private static final String VERSION = "version"; //$NON-NLS-1$

	private static final String ID = "id"; //$NON-NLS-1$

	protected String fId;
	protected String fVersion;
	protected String fTolerance;
	protected String fRepoHref;

	public ComponentContent(Element element) {
		// support only one repo
		fId = element.getAttribute(ID);
		fVersion = element.getAttribute(VERSION);
		fTolerance = element.getAttribute(TOLERANCE);

		NodeList repos = element.getElementsByTagName(REPOSITORY);
		// Each repository with a non-empty href overwrites the previous one, so the last such
		// element in document order wins.
		for (int i = 0; i < repos.getLength(); i++) {
			Element re = (Element) repos.item(i);
			String ref = re.getAttribute(HREF);
			if (ref != null && ref.length() > 0) {
				fRepoHref = ref;
			}
		}

	}

	protected ComponentContent() {

	}

	public String getId() {
		return fId;
	}

	public String getVersionStr() {
		return fVersion;
	}

	public String getToleranceStr() {
		return fTolerance;
	}
	
	public void setRepoRef(String ref){
		fRepoHref = ref;
	}
	
	
	public String getRepo(){
		
		return fRepoHref;
	}
}
