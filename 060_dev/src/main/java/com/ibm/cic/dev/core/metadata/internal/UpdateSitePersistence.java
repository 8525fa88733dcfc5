/*
 * Stores update-site settings (a URL, an artifacts flag and a generate-offerings flag) and maps
 * them to and from an UpdateSite DOM element with url, artifacts and genOfferings attributes. Both
 * flags start as true in either constructor.
 */
package com.ibm.cic.dev.core.metadata.internal;

import com.ibm.cic.dev.core.CICDevCore;
import com.ibm.cic.dev.core.internal.Messages;
import com.ibm.cic.dev.core.model.IDOMReader;
import com.ibm.cic.dev.core.model.IDOMSerializable;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.MultiStatus;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class UpdateSitePersistence implements IDOMSerializable, IDOMReader {

	private static final String TRUE = "true"; //$NON-NLS-1$
	private String fURL;
	private boolean fArtifacts;
	private boolean fOfferings;
	
	private static final String TAG = "UpdateSite"; //$NON-NLS-1$
	private static final String ATTR_URL = "url"; //$NON-NLS-1$
	private static final String ATTR_ARTIFACTS = "artifacts"; //$NON-NLS-1$
	private static final String ATTR_OFFERINGS="genOfferings";
	
	public UpdateSitePersistence(String url) {
		fURL=url;
		fArtifacts=true;
		fOfferings=true;
	}
	
	public UpdateSitePersistence() {
		fArtifacts=true;
		fOfferings=true;
	}


	public String getLocation()
	{
		return fURL;
	}

	public void setLocation(String url)
	{
		fURL=url;
	}
	
	public boolean doArtifacts()
	{
		return fArtifacts;
	}
	
	public void setDoArtifacts(boolean value)
	{
		fArtifacts = value;
	}
	
	public void setCreateOfferings(boolean value)
	{
		fOfferings = value;
	}
	
	public boolean isCreateOfferings()
	{
		return fOfferings;
	}
	
	public Element toElement(Document document) {
		Element el = document.createElement(TAG);
		el.setAttribute(ATTR_URL, fURL);
		// Flags are written as the strings true or false, which is what read compares against.
		el.setAttribute(ATTR_ARTIFACTS, String.valueOf(fArtifacts));
		el.setAttribute(ATTR_OFFERINGS,String.valueOf(fOfferings));
		
		return el;
	}

	public IStatus[] read(Element element) {
		MultiStatus status = new MultiStatus("com.ibm.cic.dev.core", 0, null, null); //$NON-NLS-1$
		// The literal equals TAG. A root with another name adds one error status and changes
		// nothing; otherwise the returned array is empty.
		if ("UpdateSite".equals(element.getNodeName())) //$NON-NLS-1$
		{
			fURL =element.getAttribute(ATTR_URL);
			String val = element.getAttribute(ATTR_ARTIFACTS);
			// Case-sensitive: any value other than exactly true, such as TRUE, turns artifacts
			// off.
			fArtifacts=TRUE.equals(val);
			val=element.getAttribute(ATTR_OFFERINGS);
			// genOfferings is compared the same way as the artifacts attribute.
			if (val != null)
				fOfferings=TRUE.equals(val);
		}
		else
		{
			IStatus err = CICDevCore.getDefault().createErrorStatus(Messages.UpdateSitePersistence_errBadProjDef, null);
			status.add(err);
		}
		return status.getChildren();
	}

}
