/*
 * Saves a CheckArtifactSizesOperation.ArtifactIndex as XML and rebuilds one from such a file.
 * Writer emits an asizes processing instruction carrying the format version, then an asizes root
 * with one artifact element per key, each holding atocRef or iuRef children with repo, size,
 * digest and, for iuRef, metadata attributes. ArtifactIndexHandler reads the file as SAX events,
 * keeping a StateStack whose top state picks the handler for each start tag, while each end tag
 * pops one entry. The version taken from the processing instruction is checked when the root
 * element opens. Problems found during parsing go into the handler's status, and an error or
 * cancel status is turned into a CoreException.
 */
package com.ibm.cic.author.core.internal.operations;

import com.ibm.cic.author.core.Messages;
import com.ibm.cic.common.core.artifactrepo.impl.ArtifactToPathUtil;
import com.ibm.cic.common.core.internal.ComIbmCicCommonCorePlugin;
import com.ibm.cic.common.core.model.adapterdata.IArtifactKey;
import com.ibm.cic.common.core.model.adapterdata.KeyBasedArtifact;
import com.ibm.cic.common.core.model.internal.DigestAttributes;
import com.ibm.cic.common.core.utils.FileUtil;
import com.ibm.cic.common.core.utils.MetaInfo;
import com.ibm.cic.common.core.utils.XMLParser;
import com.ibm.cic.common.core.utils.XMLWriter;
import com.ibm.cic.common.downloads.ContentInfoUtil;
import com.ibm.cic.common.downloads.IContentInfo;
import com.ibm.cic.common.downloads.SimpleContentInfo;
import com.ibm.cic.common.logging.Logger;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Collection;
import java.util.Iterator;

import javax.xml.parsers.ParserConfigurationException;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.osgi.service.resolver.VersionRange;
import org.eclipse.osgi.util.NLS;
import org.osgi.framework.Version;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * Reader and writer for artifact size information
 */
public class ArtifactSizesReadWrite {
	private static final Logger log = Logger
			.getLogger(ArtifactSizesReadWrite.class);

	/**
	 * The processing instruction written from these values reads asizes version='0.0.1'.
	 */
	public static interface ArtifactSizesVersionInfo {
		public static final String PI_ASIZES = "asizes"; //$NON-NLS-1$
		public static final String PI_VERSION = "version"; //$NON-NLS-1$

		public static final String PI_ASIZES_VERSION = "0.0.1"; //$NON-NLS-1$

		/**
		 * version 0.0.1
		 */
		public static final Version ASIZES_VERSION_1 = new Version(0,
				0, 1);

		/**
		 * The version string the Writer puts in the file is the separate PI_ASIZES_VERSION literal
		 * and is not derived from this constant.
		 */
		public static final Version ASIZES_VERSION_LATEST = ASIZES_VERSION_1;


		public static final Version ASIZES_VERSION_MAX = new Version(0, 1, 0);

		/**
		 * Accepts versions from 0.0.1 inclusive up to 0.1.0 exclusive, so a file declaring 0.0.9
		 * is read while one declaring 0.1.0 is rejected.
		 */
		public static final VersionRange ASIZES_TOLERANCE = new VersionRange(
				ASIZES_VERSION_1, true, ASIZES_VERSION_MAX, false);

		
		public static final String PROP_ASIZES_VERSION = "cic.asizes.version";

		public static final String PROP_ASIZES_TOLERANCE = "cic.asizes.tolerance";

	}

	
	static class Writer implements ArtifactSizesVersionInfo,
			ArtifactSizesXMLConstants {

		/**
		 * Passed to XMLWriter so the version instruction is emitted ahead of the root element,
		 * which lets the reader's processingInstruction record the version before the root
		 * element's start event arrives.
		 */
		private static XMLWriter.ProcessingInstruction alistPI = new XMLWriter.ProcessingInstruction(
				PI_ASIZES, PI_VERSION + "='" + PI_ASIZES_VERSION + '\'');

		private static XMLWriter.ProcessingInstruction[] PI_ELEMENTS = { alistPI };

		/**
		 * The count attribute is the number of keys, but printArtifact writes nothing for a key
		 * with no infos, so there can be fewer artifact elements than count; the reader only uses
		 * count when building the new index.
		 */
		public static void write(File file,
				CheckArtifactSizesOperation.ArtifactIndex index)
				throws IOException {

			FileOutputStream fos = null;
			try {
				fos = new FileOutputStream(file);
				XMLWriter writer = new XMLWriter(fos, PI_ELEMENTS);
				writer.start(ELEM_ASIZES);
				Collection keys = index.getArtifactKeySet();
				writer.attribute(ATT_COUNT, keys.size());
				for (Iterator iter = index.getArtifactKeySet().iterator(); iter
						.hasNext();) {
					IArtifactKey key = (IArtifactKey) iter.next();
					printArtifact(writer, key, index.getArtifactInfos(key));
				}
				writer.end(ELEM_ASIZES);

				// Flushing and then syncing the descriptor pushes the XML to disk before the
				// stream is closed, and the finally block closes the stream even when writing
				// throws.
				writer.flush();
				FileUtil.fdSync(fos.getFD());

				writer.close();
			} finally {
				if (fos != null) {
					FileUtil.close(fos);
				}
			}

		}

		/**
		 * The path attribute comes from ArtifactToPathUtil.getArtifactPath, and the reader turns
		 * it back into a key with getArtifactKeyFromUniquePath.
		 */
		private static void printArtifact(XMLWriter writer, IArtifactKey key,
				Collection refs) {
			if (refs.size() == 0) {
				return;
			}

			writer.start(ELEM_ARTIFACT);

			IPath path = ArtifactToPathUtil.getArtifactPath(key);

			writer.attribute(ATT_PATH, path.toString());

			for (Iterator iterator = refs.iterator(); iterator.hasNext();) {

				CheckArtifactSizesOperation.ArtifactInfo ai = (CheckArtifactSizesOperation.ArtifactInfo) iterator.next();
				// Atoc refs carry only repo, size and digests, while any other info must have a
				// MetadataContext as its context because it is cast to one to write container,
				// parent and iu.
				if (ai.isFromAtoc()) {
					writer.start(ELEM_ATOC_REF);
					writer.attribute(ATT_REPO, ai.getRepoLocation());
					writer.attribute(ATT_SIZE, Long.valueOf(ai.getSize())
							.toString());
					ContentInfoUtil.appendMessageDigestsXML(writer, ai
							.getArtifact().getContentInfo());
					writer.end();
				} else {
					writer.start(ELEM_IU_REF);
					writer.attribute(ATT_REPO, ai.getRepoLocation());
					writer.attribute(ATT_SIZE, Long.valueOf(ai.getSize())
							.toString());
					ContentInfoUtil.appendMessageDigestsXML(writer, ai
							.getArtifact().getContentInfo());

					CheckArtifactSizesOperation.MetadataContext mc = (CheckArtifactSizesOperation.MetadataContext) ai.getContext();
					// These attributes are added after the digests while the iuRef element is
					// still open, so they land on that same element, where parseIuRefAttributes
					// reads them.
					writer.attribute(ATT_CONTAINER, mc.getContainer());
					writer.attribute(ATT_IU_PARENT, mc.getIuParent());
					writer.attribute(ATT_IU, mc.getIu());

					writer.end();
				}

			}
			writer.end();
		}
	}

	
	public static void write(File file,
			CheckArtifactSizesOperation.ArtifactIndex index) throws IOException {
		Writer.write(file, index);
	}

	
	/**
	 * Opens the file, delegates to the stream overload with the file's path as location, and
	 * closes the stream whatever the outcome.
	 */
	public static CheckArtifactSizesOperation.ArtifactIndex parse(File file)
			throws CoreException, ParserConfigurationException, SAXException,
			IOException {
		FileInputStream in = new FileInputStream(file);
		try {
			return parse(file.toString(), in);
		} finally {
			FileUtil.close(in);
		}
	}


	/**
	 * The collection argument is ignored.
	 */
	public static CheckArtifactSizesOperation.ArtifactIndex parse(
			Collection collection, File file)
			throws ParserConfigurationException, SAXException, IOException,
			CoreException {

		FileInputStream in = new FileInputStream(file);
		try {
			return parse(file.toString(), in);
		} finally {
			FileUtil.close(in);
		}

	}

	
	/**
	 * Warnings and info statuses do not stop the index from being returned. If the root element
	 * was never asizes, no index was created and the result is null.
	 */
	public static CheckArtifactSizesOperation.ArtifactIndex parse(
			String location, InputStream input) throws CoreException,
			ParserConfigurationException, SAXException, IOException {
		ArtifactIndexHandler listHandler = new ArtifactIndexHandler(location);
		listHandler.parse(input);
		IStatus status = listHandler.getStatus();
		if (status.matches(IStatus.CANCEL | IStatus.ERROR)) {
			throw new CoreException(status);
		}
		return listHandler.getArtifactIndex();
	}

	private static class ArtifactIndexHandler extends XMLParser implements
			ArtifactSizesXMLConstants, ArtifactSizesVersionInfo {

		/**
		 * These values index STATE_NAMES, so the constants and that array must stay in the same
		 * order.
		 */
		private static final int IGNORED_ELEMENT_STATE = 0;

		private static final int NO_CONTENT_STATE = 1;

		private static final int INITIAL_STATE = 2;

		private static final int ASIZE_STATE = 3;

		private static final int AREF_STATE = 4;

		private static final String AREF_STATE_NAME = "AREF_STATE";

		private static final String[] STATE_NAMES = { "IGNORED", "NO CONTENT",
				"INITIAL", PI_ASIZES, AREF_STATE_NAME };

		private static final String ATTR_ROOT = "root"; //$NON-NLS-1$

		private static final String ATTR_VERSION = "version"; //$NON-NLS-1$

		/**
		 * Set only from the asizes processing instruction, and left null when the file has none.
		 */
		protected Version version;

		protected Version effectiveVersion;

		private CheckArtifactSizesOperation.ArtifactIndex artifactIndex;

		public ArtifactIndexHandler(String location) {
			
			super(ComIbmCicCommonCorePlugin.getBundleContext(),
					ComIbmCicCommonCorePlugin.getPluginId());
			
			stateStack = new StateStack(STATE_NAMES);
		}

		public CheckArtifactSizesOperation.ArtifactIndex getArtifactIndex() {
			return artifactIndex;
		}

		/**
		 * Clearing status before each parse keeps problems reported by an earlier run on the same
		 * handler from being reported again.
		 */
		public synchronized void parse(InputStream in) throws SAXException,
				IOException, ParserConfigurationException {
			status = null;

			getParser().parse(in, this);
			
		}

		public void processingInstruction(String target, String data) {
			if (PI_ASIZES.equals(target)) {
				version = MetaInfo.extractVersion(data);
			}
		}

		/**
		 * Runs after the root element is handled, so a missing, out-of-range or invalid version
		 * pushes IGNORED on top of ASIZE. Every descendant then lands in IGNORED, and the root's
		 * end tag pops only that extra entry, leaving ASIZE behind until the next startDocument
		 * clears the stack.
		 */
		private void checkVersionCompatibility() {
			try {

				checkRequiredAttribute(ATTR_ROOT, ATTR_VERSION, version);
				if (version == null) {
					stateStack.push(IGNORED_ELEMENT_STATE, null);
					return;
				}
				effectiveVersion = version;
				if (!ASIZES_TOLERANCE.isIncluded(effectiveVersion)) {

					// version mismatch
					addError(NLS.bind(
							Messages.ArtifactSizesReadWrite_IncompatibleVersion,
							version, ASIZES_TOLERANCE));
					stateStack.push(IGNORED_ELEMENT_STATE, null);
					return;
				}

			} catch (IllegalArgumentException e) {
				String versionStr = version == null ? "null" : version
						.toString();
				invalidAttributeValue(ATTR_ROOT, ATTR_VERSION, versionStr);
				stateStack.push(IGNORED_ELEMENT_STATE, null);
				return;
			}
		}

		
		/**
		 * Resetting the stack to a single INITIAL entry means the first start tag is always routed
		 * to handleInitialState.
		 */
		public void startDocument() {
			stateStack.clear();
			stateStack.push(INITIAL_STATE, null);
		}

		
		public void endDocument() {

		}

		/**
		 * A count that is missing, not a number, zero or negative (for example count="abc" or
		 * count="0") falls back to the one-argument ArtifactIndex constructor, and a positive
		 * count such as 250 is passed on as the second argument.
		 */
		private void handleInitialState(String localName, Attributes att) {

			if (localName.equals(ELEM_ASIZES)) {

				String value = att.getValue(ATT_COUNT);
				Integer count = null;
				if (value != null) {
					try {
						count = Integer.valueOf(value);
					} catch (NumberFormatException ex) {
						// ignore
					}
				}
				if (count != null && count.intValue() > 0) {
					artifactIndex = new CheckArtifactSizesOperation.ArtifactIndex(false, count.intValue());
				} else {
					artifactIndex = new CheckArtifactSizesOperation.ArtifactIndex(false);
				}

				stateStack.push(ASIZE_STATE, artifactIndex);
			} else {
				unexpectedElementError(localName, att);
			}
			// This check also runs when the root element has the wrong name.
			checkVersionCompatibility();

		}

		
		public void startElement(String uri, String localName, String qName,
				Attributes att) {

			trace(localName, att);

			// Each state accepts its own children: IGNORED swallows whole subtrees by pushing
			// IGNORED again, INITIAL expects the root, ASIZE expects artifact elements, and AREF
			// expects atocRef or iuRef.
			switch (stateStack.peekState()) {
			case IGNORED_ELEMENT_STATE:
				stateStack.push(IGNORED_ELEMENT_STATE, "error: " + localName); //$NON-NLS-1$
				break;
			case NO_CONTENT_STATE:
				unexpectedElementError(localName, att);
				break;

			case INITIAL_STATE:
				handleInitialState(localName, att);
				break;

			case ASIZE_STATE:
				handleAsizesState(localName, att);
				break;

			case AREF_STATE:
				handleArefState(localName, att);
				break;
			default:
				throw new BadStateError(this);
			}

		}

		/**
		 * Any child other than artifact is reported, and NO_CONTENT is pushed so its matching end
		 * tag still has an entry to pop.
		 */
		private void handleAsizesState(String localName, Attributes att) {

			if (localName.equals(ELEM_ARTIFACT)) {
				parseArtifactAttributes(att);
			} else {

				// We don't belong here. Discard and ignore the element and
				// children
				unexpectedElement(localName, att);
				stateStack.push(NO_CONTENT_STATE, null);
			}
		}

		/**
		 * Only the trimmed path attribute is used. When it is missing, a null key is still pushed
		 * with AREF so the artifact's ref children are parsed but not added to the index.
		 */
		private void parseArtifactAttributes(Attributes att) {
			String strPath = null;

			int length = att.getLength();
			for (int i = 0; i < length; i++) {
				String attrName = att.getLocalName(i);
				String attrValue = att.getValue(i).trim();

				if (attrName.equals(ATT_PATH)) {
					strPath = attrValue;
				}
			}

			checkRequiredAttribute(PI_ASIZES, ATT_PATH, strPath);

			switch (stateStack.peekState()) {
			case ASIZE_STATE:
				IArtifactKey key = null;
				if (strPath != null) {

					IPath path = new Path(strPath);
					key = ArtifactToPathUtil.getArtifactKeyFromUniquePath(path);
				}
				stateStack.push(AREF_STATE, key);
				break;
			default:
				throw new BadStateError(this, ELEM_ARTIFACT);
			}

		}

		/**
		 * Unknown children of an artifact are reported and get NO_CONTENT, just like unknown
		 * children of the root.
		 */
		private void handleArefState(String localName, Attributes att) {

			if (localName.equals(ELEM_ATOC_REF)) {
				parseAtocRefAttributes(att);
			} else if (localName.equals(ELEM_IU_REF)) {
				parseIuRefAttributes(att);
			} else {

				unexpectedElement(localName, att);
				stateStack.push(NO_CONTENT_STATE, null);
			}
		}

		/**
		 * A KeyBasedArtifact built from the key and the content info parsed from the ref element,
		 * used so each rebuilt ArtifactInfo carries the recorded size and digests.
		 */
		private static class ParsedArtifact extends KeyBasedArtifact {
			public ParsedArtifact(IArtifactKey key, IContentInfo contentInfo) {
				super(key, false);
				setContentInfo(contentInfo);
			}
		}

		/**
		 * A size that cannot be parsed as a long is reported through invalidAttributeValue and
		 * left null for the required-attribute check that follows.
		 */
		private void parseAtocRefAttributes(Attributes att) {

			String repo = null;
			Long size = null;
			int length = att.getLength();
			for (int i = 0; i < length; i++) {
				String attrName = att.getLocalName(i);
				String attrValue = att.getValue(i).trim();

				if (attrName.equals(ATT_REPO)) {
					repo = attrValue;
				} else if (attrName.equals(ATT_SIZE)) {
					try {
						size = Long.valueOf(attrValue);
					} catch (NumberFormatException e) {
						invalidAttributeValue(ELEM_ATOC_REF, attrName,
								attrValue);
					}
				}
			}

			checkRequiredAttribute(ELEM_ATOC_REF, ATT_REPO, repo);
			checkRequiredAttribute(ELEM_ATOC_REF, ATT_SIZE, size);

			// The top entry is the AREF pushed by parseArtifactAttributes, and its object is the
			// artifact key, or null when the path was missing.
			Object parent = stateStack.peekObject();
			switch (stateStack.peekState()) {

			case AREF_STATE:
				IArtifactKey key = (IArtifactKey) parent;
				CheckArtifactSizesOperation.ArtifactInfo ai;
				if (key != null) {
					SimpleContentInfo sci = new SimpleContentInfo(size
							.longValue());
					// Digests are read from the same attributes as repo and size, matching the
					// Writer, which writes them onto the ref element.
					DigestAttributes.setDigestValues(att, true, sci);
					ParsedArtifact artifact = new ParsedArtifact(key, sci);
					ai = new CheckArtifactSizesOperation.ArtifactInfo(repo, artifact);
					artifactIndex.add(ai);
				}
				// The ref element takes no children, so NO_CONTENT makes any nested element an
				// error, and the ref's end tag pops this entry.
				stateStack.push(NO_CONTENT_STATE, null);
				break;
			default:
				throw new BadStateError(this);
			}
		}

		/**
		 * Does the same as parseAtocRefAttributes and also collects container, parent and iu,
		 * which are all required, into a MetadataContext for the ArtifactInfo.
		 */
		private void parseIuRefAttributes(Attributes att) {

			String repo = null;
			Long size = null;
			String container = null;
			String iuParent = null;
			String iu = null;

			int length = att.getLength();
			for (int i = 0; i < length; i++) {
				String attrName = att.getLocalName(i);
				String attrValue = att.getValue(i).trim();

				if (attrName.equals(ATT_REPO)) {
					repo = attrValue;
				} else if (attrName.equals(ATT_SIZE)) {
					try {
						size = Long.valueOf(attrValue);
					} catch (NumberFormatException e) {
						invalidAttributeValue(ELEM_IU_REF, attrName,
								attrValue);
					}
				} else if (attrName.equals(ATT_CONTAINER)) {
					container = attrValue;
				} else if (attrName.equals(ATT_IU_PARENT)) {
					iuParent = attrValue;
				} else if (attrName.equals(ATT_IU)) {
					iu = attrValue;
				}
			}

			checkRequiredAttribute(ELEM_IU_REF, ATT_REPO, repo);
			checkRequiredAttribute(ELEM_IU_REF, ATT_SIZE, size);
			checkRequiredAttribute(ELEM_IU_REF, ATT_CONTAINER, container);
			checkRequiredAttribute(ELEM_IU_REF, ATT_IU_PARENT, iuParent);
			checkRequiredAttribute(ELEM_IU_REF, ATT_IU, iu);

			Object parent = stateStack.peekObject();
			switch (stateStack.peekState()) {

			case AREF_STATE:
				IArtifactKey key = (IArtifactKey) parent;
				CheckArtifactSizesOperation.ArtifactInfo ai;
				if (key != null) {
					SimpleContentInfo sci = new SimpleContentInfo(size
							.longValue());
					DigestAttributes.setDigestValues(att, true, sci);
					ParsedArtifact artifact = new ParsedArtifact(key, sci);
					CheckArtifactSizesOperation.MetadataContext mc = new CheckArtifactSizesOperation.MetadataContext(container,
							iuParent, iu);
					ai = new CheckArtifactSizesOperation.ArtifactInfo(repo, artifact, mc);
					artifactIndex.add(ai);
				}
				stateStack.push(NO_CONTENT_STATE, null);
				break;
			default:
				throw new BadStateError(this);
			}
		}

		
		/**
		 * Pops exactly one entry per end tag, which is why every start-tag path above pushes a
		 * state.
		 */
		public void endElement(String uri, String localName, String qName) {

			trace(localName, null);

			stateStack.pop();
		}

		protected String getErrorMessage() {
			return Messages.ArtifactSizesReadWrite_ErrorParsingArtifactSizes;
		}

		protected Logger getLogger() {
			return log;
		}

		/**
		 * Returning null from these hooks leaves no root object and discards text content, because
		 * all data in this format is held in attributes.
		 */
		protected Object getRootObject() {
			return null;
		}

		protected String processCharacters(String trimmed) {
			return null;
		}

	}

	

	/**
	 * The Writer and ArtifactIndexHandler both use these names, so changing one changes the file
	 * format in both directions. The iuRef parent IU is stored under the attribute name "parent".
	 */
	private interface ArtifactSizesXMLConstants {
		static final String ELEM_ASIZES = "asizes"; //$NON-NLS-1$
		static final String ATT_COUNT = "count";
		static final String ELEM_ARTIFACT = "artifact"; //$NON-NLS-1$
		static final String ATT_PATH = "path"; //$NON-NLS-1$
		static final String ELEM_ATOC_REF = "atocRef"; //$NON-NLS-1$
		static final String ATT_REPO = "repo"; //$NON-NLS-1$
		static final String ATT_SIZE = "size"; //$NON-NLS-1$
		static final String ELEM_IU_REF = "iuRef"; //$NON-NLS-1$
		static final String ATT_CONTAINER = "container"; //$NON-NLS-1$
		static final String ATT_IU_PARENT = "parent"; //$NON-NLS-1$
		static final String ATT_IU = "iu"; //$NON-NLS-1$
	}

	
}
