/*
 * Rewrites zip and artifact elements of an XML model so each names its artifact by key instead of
 * by id and tolerance. For each element, visit picks a type, has getMatch search every source from
 * sourceIterator, then either stores the match under "artifact" and swaps the attributes, or
 * records an error through addError and leaves the element as it was. visit returns true on every
 * path.
 */
package com.ibm.cic.dev.core.build.internal;

import com.ibm.cic.dev.core.build.IStatusCollector;
import com.ibm.cic.dev.core.internal.Messages;
import com.ibm.cic.dev.core.simplified.api.IArtifactSource;
import com.ibm.cic.dev.core.simplified.api.ISimpleArtifact;
import com.ibm.cic.dev.core.tools.DevCoreTools;
import com.ibm.cic.common.xml.core.model.IXMLTextModelItem;

import java.util.Iterator;

import org.eclipse.osgi.service.resolver.VersionRange;

/**
 * Just converts artifacts to keys
 */
class ArtifactKeyHandler extends ArtifactBuildVisitor {

	ArtifactKeyHandler(String fileName, IStatusCollector collector) {
		super(fileName, collector);
	}

	public boolean visit(IXMLTextModelItem item) {
		// Only zip elements, and artifact elements that have no key attribute yet, go past this
		// check.
		if (!"zip".equals(item.getName()) && !("artifact".equals(item.getName()) //$NON-NLS-1$ //$NON-NLS-2$
				&& !item.hasAttribute("key"))) { //$NON-NLS-1$
			return true;
		}
		byte type = getArtifactType(item);
		if ("zip".equals(item.getName())) { //$NON-NLS-1$
			type = 3; //any ZIP applies to a bundle
		}
		

		String id = item.getAttributeValue("id"); //$NON-NLS-1$
		String tol = item.getAttributeValue("tolerance"); //$NON-NLS-1$
		
		boolean wildcard = false;
		// A missing tolerance or the literal "[0.0.0,0.0.0]" leaves tolRange null, so findAll is
		// given no range.
		if (tol == null) {
			wildcard = true;
		} else {
			wildcard = "[0.0.0,0.0.0]".equals(tol); //$NON-NLS-1$
		}
		
		// Without an id there is nothing to look up, so the element is skipped and no error is
		// recorded.
		if (id == null) {
			return true;
		}

		VersionRange tolRange = null;
		if (!wildcard) {
			tolRange = new VersionRange(tol);
		}

		ISimpleArtifact match = getMatch(type, id, tolRange);
		String key = null;
		if (match != null && match.getType() == 4) {
			addError(
				Messages.bind(
					Messages.ArtifactKeyHandler_errFileNotSupported,
					match.getId()),
				item);
			return true;
		} else if (match != null) {
			key = DevCoreTools.getKey(match);
			item.setData("artifact", match); //$NON-NLS-1$
		}
		
		if (key == null) {
			addError(
				Messages.bind(Messages.ArtifactKeyHandler_err_missing_artifact, id, tol),
				item);
			return true;
		}

		// The attributes are only changed once a key exists, so a failed lookup keeps id and
		// tolerance.
		item.removeAttribute("id"); //$NON-NLS-1$
		item.removeAttribute("tolerance"); //$NON-NLS-1$
		item.setAttributeValue("key", key); //$NON-NLS-1$
		return true;
	}

	private ISimpleArtifact getMatch(byte type, String id, VersionRange tol) {
		Iterator iter = sourceIterator();
		
		ISimpleArtifact match = null;
		while (iter.hasNext()) {
			IArtifactSource s = (IArtifactSource)iter.next();
			
			ISimpleArtifact[] arts = s.findAll(type, id, tol);
			for (int i = 0; i < arts.length; i++) {
				if (match == null) {
					match = arts[i];
				} else {
					// A match is replaced only by a strictly higher version, so when two artifacts
					// have the same version, the first one found is kept.
					if (arts[i].getVersion().compareTo(match.getVersion()) > 0) {
						match = arts[i];
					} // higher version wins
				}
			}
		}
		return match;
	}
}
