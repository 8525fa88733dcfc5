/*
 * Holds and persists the settings of an offering import: a repository location and a list of
 * offerings, each with an id, version and version tolerance. toElement writes them as an
 * OfferingImport element with one Offering child per entry. read parses such an element back,
 * appending to the current list. getOfferings converts the entries into OpId objects for the
 * import operation.
 */
package com.ibm.cic.dev.core.metadata.internal;

import com.ibm.cic.author.core.internal.operations.OpId;
import com.ibm.cic.common.core.model.SimpleIdentity;
import com.ibm.cic.dev.core.CICDevCore;
import com.ibm.cic.dev.core.internal.Messages;
import com.ibm.cic.dev.core.model.IDOMReader;
import com.ibm.cic.dev.core.model.IDOMSerializable;

import java.util.ArrayList;
import java.util.Iterator;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.MultiStatus;
import org.eclipse.osgi.service.resolver.VersionRange;
import org.osgi.framework.Version;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class OfferingImportPersistence implements IDOMSerializable, IDOMReader{

	private String fRepoURL;
	private ArrayList fOfferings = new ArrayList();

	private static final String TAG = "OfferingImport"; //$NON-NLS-1$
	private static final String TAG_OFFERING="Offering"; //$NON-NLS-1$
	
	private static final String ATTR_REPO = "repository"; //$NON-NLS-1$
	private static final String ATTR_VER = "ver"; //$NON-NLS-1$
	private static final String ATTR_TOL = "tolerance"; //$NON-NLS-1$
	private static final String ATTR_OFF_ID = "id"; //$NON-NLS-1$
	
	/**
	 * A plain record for one offering; read fills it field by field through the empty constructor.
	 */
	private class OfferingDesc
	{
		public OfferingDesc()
		{
			
		}
		
		public OfferingDesc(String id, Version ver, VersionRange tol) {
			Id = id;
			version = ver;
			tolerance = tol;
		}
		public String Id;
		public Version version;
		public VersionRange tolerance;
	}
	
	public Element toElement(Document document) {
		Element el = document.createElement(TAG);
		el.setAttribute(ATTR_REPO, fRepoURL);
		
		Iterator iter = fOfferings.iterator();
		while(iter.hasNext())
		{
			OfferingDesc desc = (OfferingDesc)iter.next();
			Element offering = document.createElement(TAG_OFFERING);
			offering.setAttribute(ATTR_OFF_ID, desc.Id);
			// toString is called on both version and tolerance, so every stored entry needs
			// non-null values for them.
			offering.setAttribute(ATTR_VER,desc.version.toString());
			offering.setAttribute(ATTR_TOL, desc.tolerance.toString());
			el.appendChild(offering);
		}
		
		return el;
	}

	public IStatus[] read(Element element) {
		MultiStatus status = new MultiStatus("com.ibm.cic.dev.core", 0, null, null); //$NON-NLS-1$
		// A root element with another name adds one error status and leaves the fields unchanged.
		// On success nothing is added, so the returned array is empty.
		if (TAG.equals(element.getNodeName()))
		{
			fRepoURL=element.getAttribute(ATTR_REPO);
			// getElementsByTagName searches all descendants, not only direct children. Existing
			// entries are kept, so reading into a non-empty instance appends to its list.
			NodeList offs = element.getElementsByTagName(TAG_OFFERING);
			for(int i=0;i<offs.getLength();i++)
			{
				Element o = (Element)offs.item(i);
				if (o.getNodeName().equals(TAG_OFFERING))
				{
					OfferingDesc desc = new OfferingDesc();
					desc.Id=o.getAttribute(ATTR_OFF_ID);
					String ver = o.getAttribute(ATTR_VER);
					// Malformed version or tolerance text makes the Version or VersionRange
					// constructor throw, and read does not catch it.
					if (ver != null)
						desc.version = new Version(ver);
					else
						desc.version=new Version("0.0.0");
					String tol = o.getAttribute(ATTR_TOL);
					if (tol != null)
						desc.tolerance = new VersionRange(tol);
					else
						desc.tolerance = new VersionRange("[0.0.0,0.0.0]");
					fOfferings.add(desc);
				}
			}
		}
		else
		{
			IStatus err = CICDevCore.getDefault().createErrorStatus(Messages.OfferingImportPersistence_errProjectDef, null);
			status.add(err);
		}
		return status.getChildren();
	}

	public void addOffering(String id, Version version,VersionRange tolerance)
	{
		// The references are stored as given, with no duplicate check.
		fOfferings.add(new OfferingDesc(id,version,tolerance));
	}
	
	public void setRepositoryLocation(String dir)
	{
		fRepoURL = dir;
	}
	
	public String getRepositoryLocation()
	{
		return fRepoURL;
	}
	
	public OpId[] getOfferings()
	{
		// Builds a fresh array in list order, each OpId carrying the offering's id, version and
		// tolerance; an empty list gives an empty array.
		OpId[] ret = new OpId[fOfferings.size()];
		Iterator iter = fOfferings.iterator();
		
		int idx=0;
		while(iter.hasNext())
		{
			OfferingDesc desc = (OfferingDesc)iter.next();
			ret[idx] = new OpId(new SimpleIdentity(desc.Id),desc.version);
			ret[idx].setTolerance(desc.tolerance);
			idx++;
		}
		return ret;
	}

}
