/*
 * Produces the two values used to judge whether shareable entities are equivalent. The first is a
 * cheap candidate key of id, version without qualifier and child count, and the second is the
 * entity's full XML from a shared CICWriter. Keys group entities that might be equivalent, and
 * equal XML strings decide that they are. A single shared instance holds the lazily created writer
 * reused for every serialization.
 */
package com.ibm.cic.author.core.internal.operations;

import com.ibm.cic.common.core.model.IAssembly;
import com.ibm.cic.common.core.model.IContent;
import com.ibm.cic.common.core.model.IShareableEntity;
import com.ibm.cic.common.core.model.SimpleIdentity;
import com.ibm.cic.common.core.model.internal.CICWriter;
import com.ibm.cic.common.logging.Logger;

import java.io.ByteArrayOutputStream;

import org.osgi.framework.Version;

public class ShareableEntityEquivalent
{
	public static ShareableEntityEquivalent INSTANCE = new ShareableEntityEquivalent();
	
	private CICWriter cicWriter;
	
	/**
	 * The writer is created once on first use and reused by every createXMLEquivalent call.
	 */
	private CICWriter getCICForFixWriter() {
		if (cicWriter == null) {
			cicWriter = new CICWriter();
			cicWriter.setMode(3);
		}
		return cicWriter;
	}

	private ShareableEntityEquivalent() {
		
	}
	
	public static class XMLEquivalentCandidateKey
	{
		private IShareableEntity se;
		// XMLEquiv info
		private SimpleIdentity id;
		
		/**
		 * The qualifier is dropped so that 1.0.0.a and 1.0.0.b produce equal keys.
		 */
		private Version versionNoQualifier; // Version excluding qualifier
		// number of included IncludedShareableEntity's
		private int includeCount;
		
	
		private XMLEquivalentCandidateKey(IShareableEntity se) {
			this.se = se;
			id = new SimpleIdentity(se.getIdentity().getId());
			
			versionNoQualifier = new Version(se.getVersion().getMajor(), se.getVersion().getMinor(), se.getVersion().getMicro());
			
			// Non-assemblies keep -1, which no child count can equal, so an assembly and a
			// non-assembly never share a key.
			includeCount = -1; // marker for NA
			if (se instanceof IAssembly) {
				IAssembly assembly = (IAssembly)se;
				includeCount = assembly.getChildren().size();
			}
		}
		
		/**
		 * Uses the same three fields as equals, so equal keys hash alike; the +1 shifts the -1
		 * marker to 0.
		 */
		public int hashCode()
		{
			int h = id.hashCode();
			h += 17 * h + versionNoQualifier.hashCode();
			h += 17 * h + includeCount + 1;
			return h;
		}
		
		public boolean equals(Object o)
		{
			if (o == this) return true;
			
			if (o instanceof XMLEquivalentCandidateKey) {
				XMLEquivalentCandidateKey rhs = (XMLEquivalentCandidateKey)o;
				if (id.equals(rhs.id) &&
						versionNoQualifier.equals(rhs.versionNoQualifier) &&
						includeCount == rhs.includeCount
				   )
				 {
					return true;
				 }
				 else {
					return false;
				 }			
			}
			return false;						
		}
		
	
		public String toString() {
			StringBuffer sb = new StringBuffer();
		
			sb.append("id="); //$NON-NLS-1$
			sb.append(id.toString());
			sb.append(" versionNoQualifier="); //$NON-NLS-1$
			sb.append(versionNoQualifier.toString());
			sb.append(" includeCount="); //$NON-NLS-1$
			sb.append(includeCount);
			
			return sb.toString();
		}
		
		public IShareableEntity getShareableEntity() {
			return se;
		}

	}

	public XMLEquivalentCandidateKey createXMLEquivalentCandidateKey(IShareableEntity a) {
		XMLEquivalentCandidateKey xmlCandidateKey = new XMLEquivalentCandidateKey(a);
		return xmlCandidateKey;
	}
	
	/**
	 * Cheap pre-check: true only when id, major.minor.micro and child count all match, without
	 * serializing anything.
	 */
	public boolean isEquivalentCandidate(IShareableEntity a, IShareableEntity b) {
		XMLEquivalentCandidateKey ka = new XMLEquivalentCandidateKey(a);
		XMLEquivalentCandidateKey kb = new XMLEquivalentCandidateKey(b);
		return ka.equals(kb);
	}
	
	
	public static class XMLEquivalent  
	{		
		private IShareableEntity se;
		// XMLEquiv info
		private String xml;
				
		private XMLEquivalent(CICWriter writer, IShareableEntity se) {
			this.se = se;
			this.xml = toXML(writer, se);
		}
		
		public int hashCode()
		{
			return xml.hashCode();
		}
		
		/**
		 * Only the XML strings are compared, not the wrapped entities. Subclasses are rejected by
		 * the exact runtime-class check.
		 */
		public boolean equals(Object obj)
		{
			// quick common case
			if (this == obj) return true;

			if (!(obj instanceof XMLEquivalent)) return false;
			
			// the runtime classes must be the same
			if (!getClass().equals(obj.getClass())) {
				return false;
			}
			
			XMLEquivalent that = (XMLEquivalent)obj;
	
			return xml.equals(that.xml);
		}
	
		public IShareableEntity getShareableEntity() {
			return se;
		}
		
		public String toString() {
			return xml;
		}
		
		/**
		 * Writer errors of these two kinds are logged to the global logger instead of thrown, so
		 * the comparison still completes.
		 */
		private static String toXML(CICWriter cicw, IContent content) {
			ByteArrayOutputStream output = new ByteArrayOutputStream(250);
			try {
				cicw.writeAnyContent(content, output);
				// Decodes the bytes with the platform default charset.
				return output.toString();
			} catch (IllegalArgumentException e) {
				Logger.getGlobalLogger().error(e.getLocalizedMessage(), e);
				return "";
			} catch (IllegalStateException e) {
				Logger.getGlobalLogger().error(e.getLocalizedMessage(), e);
				return "";
			}
		}
	}
	
	public XMLEquivalent createXMLEquivalent(IShareableEntity a) {
		XMLEquivalent xmleq = new XMLEquivalent(getCICForFixWriter(), a);
		return xmleq;
	}
	
	/**
	 * The full test: it serializes both entities on every call and compares the XML.
	 */
	public boolean isEquivalent(IShareableEntity a, IShareableEntity b) {
		XMLEquivalent xeqa = createXMLEquivalent(a);
		XMLEquivalent xeqb = createXMLEquivalent(b);
		return xeqa.equals(xeqb);
	}
}
