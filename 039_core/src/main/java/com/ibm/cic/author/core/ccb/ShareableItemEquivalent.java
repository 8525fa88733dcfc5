/*
 * Decides whether two shareable items count as equivalent, at two levels. A cheap candidate key
 * compares only the identity id, the version without its qualifier and, for assemblies, the child
 * count, so items can be grouped before the costly check. The full check serializes each item to
 * UTF-8 XML with one lazily built CICWriter held by the singleton INSTANCE, then compares the
 * strings. Entities and fragments each go through their own overloads, and any other content
 * reaching the FromContent methods is cast to ISuFragment, which throws ClassCastException.
 */
package com.ibm.cic.author.core.ccb;

import com.ibm.cic.common.core.model.IAssembly;
import com.ibm.cic.common.core.model.IContent;
import com.ibm.cic.common.core.model.IShareableEntity;
import com.ibm.cic.common.core.model.IShareableItem;
import com.ibm.cic.common.core.model.ISuFragment;
import com.ibm.cic.common.core.model.SimpleIdentity;
import com.ibm.cic.common.core.model.internal.CICWriter;
import com.ibm.cic.common.core.utils.Encodings;

import java.io.ByteArrayOutputStream;

import org.osgi.framework.Version;

public class ShareableItemEquivalent {

	public static final ShareableItemEquivalent INSTANCE = new ShareableItemEquivalent();

	private CICWriter cicWriter;

	/**
	 * Builds the writer on first use and reuses it for every later XMLEquivalent, so all XML
	 * comparisons share the same writer mode.
	 */
	private CICWriter getCICForFixWriter() {
		if (cicWriter == null) {
			cicWriter = new CICWriter();
			// writer mode used for fix comparison
			cicWriter.setMode(3);

		}
		return cicWriter;
	}

	private ShareableItemEquivalent() {

	}

	public XMLEquivalentCandidateKey createXMLEquivalentCandidateKeyFromContent(IContent content) {
		if (content instanceof IShareableEntity) {
			IShareableEntity se = (IShareableEntity) content;
			return createXMLEquivalentCandidateKey(se);
		} else {
			return createXMLEquivalentCandidateKey((ISuFragment) content);
		}

	}

	private XMLEquivalentCandidateKey createXMLEquivalentCandidateKey(IShareableEntity entity) {
		XMLEquivalentCandidateKey xmlCandidateKey = new XMLEquivalentCandidateKey(entity);
		return xmlCandidateKey;
	}

	private XMLEquivalentCandidateKey createXMLEquivalentCandidateKey(ISuFragment fragment) {
		XMLEquivalentCandidateKey xmlCandidateKey = new XMLEquivalentCandidateKey(fragment);
		return xmlCandidateKey;
	}

	/**
	 * Compares only candidate keys, so two items with the same id, with versions 1.2.3.a and
	 * 1.2.3.b and with the same child count are candidates even if their XML differs; isEquivalent
	 * does the full comparison.
	 */
	public boolean isEquivalentCandidate(IShareableEntity first, IShareableEntity second) {
		XMLEquivalentCandidateKey keyA = new XMLEquivalentCandidateKey(first);
		XMLEquivalentCandidateKey keyB = new XMLEquivalentCandidateKey(second);
		return keyA.equals(keyB);
	}

	public static class XMLEquivalentCandidateKey {

		private final IShareableItem sc;
		private final SimpleIdentity id;
		private final Version versionNoQualifier;
		/**
		 * This is -1 for fragments and non-assembly entities and the child count for assemblies,
		 * so an assembly with no children (0) never matches a plain entity (-1).
		 */
		private int includeCount;

		private XMLEquivalentCandidateKey(IShareableEntity entity) {
			this.sc = entity;
			id = new SimpleIdentity(entity.getIdentity().getId());
			// The qualifier is dropped, so 1.2.3.a becomes 1.2.3 and keys that differ only in
			// qualifier compare equal.
			versionNoQualifier = new Version(entity.getVersion().getMajor(), entity.getVersion().getMinor(), entity
					.getVersion().getMicro());
			includeCount = -1;
			if (entity instanceof IAssembly) { 
				IAssembly assembly = (IAssembly) entity;
				includeCount = assembly.getChildren().size();
			}
		}

		private XMLEquivalentCandidateKey(ISuFragment fragment) {
			this.sc = fragment;
			id = new SimpleIdentity(fragment.getIdentity().getId());
			versionNoQualifier = new Version(fragment.getVersion().getMajor(), fragment.getVersion().getMinor(),
					fragment.getVersion().getMicro());
			includeCount = -1;
		}

		/**
		 * Mixes the same three fields that equals uses, so equal keys hash alike. For example, id
		 * hash 1, version hash 2 and includeCount -1 give h=1, then 1+17+2=20, then 20+340+0=360.
		 */
		public int hashCode() {

			int h = id.hashCode();
			h += 17 * h + versionNoQualifier.hashCode();
			h += 17 * h + includeCount + 1;

			return h;
		}

		public boolean equals(Object o) {
			if (o == this) {
				return true;
			} else if (o instanceof XMLEquivalentCandidateKey) {
				XMLEquivalentCandidateKey rhs = (XMLEquivalentCandidateKey) o;
		
				if (this.id.equals(rhs.id) && this.versionNoQualifier.equals(rhs.versionNoQualifier)
						&& this.includeCount == rhs.includeCount) {
					return true;
				}
				return false;
			}
			return false;
		}

		public String toString() {
			StringBuffer sb = new StringBuffer();
			sb.append("id=");
			sb.append(id.toString());
			sb.append(" versionNoQualifier=");
			sb.append(versionNoQualifier.toString());
			sb.append(" includeCount=");
			sb.append(includeCount);
			return sb.toString();
		}

		/**
		 * The wrapped item plays no part in equals or hashCode, so keys that compare equal may
		 * wrap different items.
		 */
		public IShareableItem getSC() {
			return this.sc;
		}
	}

	public XMLEquivalent createXMLEquivalentFromContent(IShareableItem content) {
		if (content instanceof IShareableEntity) {
			IShareableEntity se = (IShareableEntity) content;
			return createXMLEquivalent(se);
		} else {
			return createXMLEquivalent((ISuFragment) content);
		}

	}

	private XMLEquivalent createXMLEquivalent(IShareableEntity entity) {
		XMLEquivalent xmleq = new XMLEquivalent(getCICForFixWriter(), entity);
		return xmleq;
	}

	private XMLEquivalent createXMLEquivalent(ISuFragment fragment) {
		XMLEquivalent xmleq = new XMLEquivalent(getCICForFixWriter(), fragment);
		return xmleq;
	}

	/**
	 * Serializes both items in full through the shared writer, so they are equal only when the
	 * written XML strings match exactly.
	 */
	public boolean isEquivalent(IShareableItem first, IShareableItem second) {
		XMLEquivalent xeqa = createXMLEquivalentFromContent(first);
		XMLEquivalent xeqb = createXMLEquivalentFromContent(second);
		return xeqa.equals(xeqb);
	}

	public static class XMLEquivalent {

		private final String xml;

		private XMLEquivalent(CICWriter writer, IShareableEntity entity) {
			this.xml = toXML(writer, entity);
		}

		private XMLEquivalent(CICWriter writer, ISuFragment fragment) {
			this.xml = toXML(writer, fragment);

		}

		public int hashCode() {

			return xml.hashCode();
		}

		public boolean equals(Object obj) {
			if (this == obj) {
				return true;
			}
			if (!(obj instanceof XMLEquivalent)) {
				return false;
			}
			// Beyond the instanceof test, this requires the exact same class, so a subclass
			// instance never equals a plain XMLEquivalent.
			if (!(getClass().equals(obj.getClass()))) {
				return false;
			}
			XMLEquivalent that = (XMLEquivalent) obj;
			return xml.equals(that.xml);
		}

		public String toString() {
			return xml;
		}

		private static String toXML(CICWriter cicw, IContent content) {
			// The value 250 is only the starting buffer size; the stream grows to fit larger
			// content.
			ByteArrayOutputStream output = new ByteArrayOutputStream(250);
			cicw.writeAnyContent(content, output);
			return Encodings.UTF8.toString(output);
		}
	}

}
