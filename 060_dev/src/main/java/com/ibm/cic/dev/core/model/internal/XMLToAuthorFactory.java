/*
 * Turns a parsed XML model into author content. It picks a Source class from the name of the
 * model's single root item, then binds that item with setXMLTextModelItem. Any other shape of
 * input raises a CoreException whose message names the root.
 */
package com.ibm.cic.dev.core.model.internal;

import com.ibm.cic.common.xml.core.model.IXMLModel;
import com.ibm.cic.common.xml.core.model.IXMLTextModelItem;
import com.ibm.cic.dev.core.CICDevCore;
import com.ibm.cic.dev.core.internal.Messages;
import com.ibm.cic.dev.core.model.IAuthorContent;

import org.eclipse.core.runtime.CoreException;

public class XMLToAuthorFactory {

	public static IAuthorContent toContent(IXMLModel model) throws CoreException {
		IXMLTextModelItem[] children = model.getChildren();
		// Only a model with exactly one top-level item is accepted; zero or several items fall
		// through to the error below. Each new object is built with null project, parent and
		// comparator.
		if (children.length == 1) {
			String rootTag = children[0].getName();
			if ("assembly".equals(rootTag)) { //$NON-NLS-1$
				SourceAssembly ret = new SourceAssembly(null, null, null);
				ret.setXMLTextModelItem(children[0]);
				return ret;
			}
			if ("su".equals(rootTag)) { //$NON-NLS-1$
				SourceSU su = new SourceSU(null, null, null);
				su.setXMLTextModelItem(children[0]);
				return su;
			}
			if ("suFragment".equals(rootTag)) { //$NON-NLS-1$
				SourceSUFragment frag = new SourceSUFragment(null, null, null);
				frag.setXMLTextModelItem(children[0]);
				return frag;
			}
			if ("offering".equals(rootTag)) { //$NON-NLS-1$
				SourceOffering off = new SourceOffering(null, null, null);
				off.setXMLTextModelItem(children[0]);
				return off;
			}
			if ("fix".equals(rootTag)) { //$NON-NLS-1$
				SourceFix fix = new SourceFix(null, null, null);
				fix.setXMLTextModelItem(children[0]);
				return fix;
			}
		}
		// For an empty model the message is bound with an empty name. With several roots it names
		// the first, so roots "su" and "offering" report "su", even though "su" alone would have
		// been accepted.
		String rootName = children.length > 0 ? children[0].getName() : ""; //$NON-NLS-1$
		throw new CoreException(CICDevCore.getDefault().createErrorStatus(Messages.bind(Messages.XMLToAuthorFactory_errBadXML, rootName), null));
	}
	
}
