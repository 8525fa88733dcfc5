/*
 * Rewrites the version of iu elements in an XML model so that its qualifier is a hash of the
 * element's content. visit handles each iu whose version is missing or has the qualifier hash. It
 * keeps major, minor and micro, or uses 999.999.999 when no version is given, and it does not
 * descend into iu elements. With the newer hash order, downloadSize and installSize are removed
 * from zip and artifact elements of a copy before hashing, so those sizes do not change the hash.
 */
package com.ibm.cic.dev.core.build.internal;

import com.ibm.cic.common.logging.ExceptionUtil;
import com.ibm.cic.common.xml.core.CicXMLCore;
import com.ibm.cic.common.xml.core.model.IXMLElementVisitor;
import com.ibm.cic.common.xml.core.model.IXMLTextModelItem;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.MultiStatus;
import org.osgi.framework.Version;

public class IUHashVisitor implements IXMLElementVisitor {
	
	private static Version DEF_VER = new Version( 999, 999, 999);
	private static final String HASH = "hash"; //$NON-NLS-1$
	private MultiStatus fStatus;
	private boolean fOldHashOrder;
	

	public IUHashVisitor(boolean useOldHashOrder) {
		fStatus = new MultiStatus( "com.ibm.cic.dev.core", 0, "", null); //$NON-NLS-1$ //$NON-NLS-2$
		fOldHashOrder = useOldHashOrder;
	}

	public IStatus getStatus() {
		return fStatus;
	}
	
	public boolean visit(IXMLTextModelItem item) {
		if ("iu".equals(item.getName())) { //$NON-NLS-1$
			// check if the version qualifier is "hash"
			String version = item.getAttributeValue("version"); //$NON-NLS-1$
			if( version == null || version.length() == 0 )
			{
				// No version given, use the default version
				doFullVersion(item);
				return false;
			}
			try {
				Version current = new Version( version );
				// Example: 1.2.3.hash becomes 1.2.3 with the computed hash as qualifier; other
				// qualifiers are left as they are.
				if( HASH.equals(current.getQualifier()))
				{
					doQualifer(item, current);
				}
					
			}
			catch( IllegalArgumentException e )
			{
				// An unparsable version leaves the element unchanged.
				ExceptionUtil.debugLogToReview(e);
				// Skip problem ones
				return false;
			}
			return false;
		}
		return true;
	}

	private void doFullVersion(IXMLTextModelItem item) {
		doQualifer( item, DEF_VER );
	}

	private void doQualifer(IXMLTextModelItem item, Version current) {
		String hash = getHash(item);
		// A null hash leaves the version untouched.
		if( hash != null )
		{
			Version hashed = new Version( current.getMajor(), current.getMinor(), current.getMicro(), hash );
			item.setAttributeValue("version", hashed.toString()); //$NON-NLS-1$
		}
	}

	private String getHash(IXMLTextModelItem item) {
		// Hashing a copy keeps the attribute removal out of the real document.
		IXMLTextModelItem copy = item.makeCopy();
		if (!fOldHashOrder) {
			HashPrep prep = new HashPrep();
			copy.visit(prep);
		}
		return CicXMLCore.getDefault().getHash( copy, fOldHashOrder );
	}
	
	private static class HashPrep implements IXMLElementVisitor {

		public HashPrep() {
		}
		
		public boolean visit(IXMLTextModelItem item) {
			if ("zip".equals(item.getName()) || "artifact".equals(item.getName())) { //$NON-NLS-1$ //$NON-NLS-2$
				item.removeAttribute("downloadSize"); //$NON-NLS-1$
				item.removeAttribute("installSize"); //$NON-NLS-1$
			}
			return true;
		}
	}

}
