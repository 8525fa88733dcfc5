/*
 * Reads an artifact-list XML document into IArtifactKey objects using a SAX handler. The File
 * entry points open and close the stream and delegate to the stream variants. parseArtifacts fills
 * the caller's collection and returns a status. parseArtifactList collects into a new list and
 * throws when that status is an error. The handler tracks nesting with a state stack: INITIAL
 * before the root, alist inside it, NO CONTENT under each af element, and IGNORED for skipped
 * subtrees. The version processing instruction must come before the root element, because the
 * root's start runs the version check.
 */
package com.ibm.cic.common.core.artifactrepo.impl;

import com.ibm.cic.common.core.internal.ComIbmCicCommonCorePlugin;
import com.ibm.cic.common.core.internal.utils.CicCommonCorePluginTrace;
import com.ibm.cic.common.core.model.SimpleIdentity;
import com.ibm.cic.common.core.model.adapterdata.IArtifactKey;
import com.ibm.cic.common.core.model.adapterdata.impl.ArtifactKey;
import com.ibm.cic.common.core.utils.FileUtil;
import com.ibm.cic.common.core.utils.MetaInfo;
import com.ibm.cic.common.core.utils.XMLParser;
import com.ibm.cic.common.logging.Logger;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Collection;
import java.util.LinkedList;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Status;
import org.eclipse.osgi.util.NLS;
import org.osgi.framework.Version;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * Utility class that parses artifact list files.
 * 
 */
public class ArtifactListParser {

	/**
	 * Debugging trace of this class.
	 */
	private static final CicCommonCorePluginTrace trace = ComIbmCicCommonCorePlugin.getTrace();

	/**
	 * Uses the file's path string as the description and closes the stream in finally, even when
	 * parsing throws.
	 */
	public static List parseArtifactList(File artifactListFile) throws CoreException, ParserConfigurationException, SAXException, IOException {
		FileInputStream artifactListStream = new FileInputStream(artifactListFile);
		try {
			return parseArtifactList(artifactListFile.toString(), artifactListStream);
		} finally {
			FileUtil.close(artifactListStream);
		}
	}

	/**
	 * Same open-and-close wrapping as the File form of parseArtifactList, but it fills the
	 * caller's collection.
	 */
	public static IStatus parseArtifacts(Collection toPopulate, File artifactListFile) throws ParserConfigurationException, SAXException, IOException {
		FileInputStream artifactListStream = new FileInputStream(artifactListFile);
		try {
			return parseArtifacts(toPopulate, artifactListFile.toString(), artifactListStream);
		} finally {
			FileUtil.close(artifactListStream);
		}
	}

	/**
	 * Content problems are collected in the handler's status instead of thrown; SAX and IO
	 * failures still propagate. If the handler recorded nothing, OK_STATUS is returned.
	 */
	public static IStatus parseArtifacts(Collection toPopulate, String description, InputStream artifactListStream) throws ParserConfigurationException, SAXException, IOException {
		trace.entering(description);
		ArtifactListHandler handler = new ArtifactListHandler(toPopulate, description);
		handler.parse(artifactListStream);
		IStatus status = handler.getStatus();
		if (status == null) {
			status = Status.OK_STATUS;
		}

		trace.exiting();
		return status;
	}

	/**
	 * Keys keep document order in the LinkedList. Only an ERROR-severity status throws, so a list
	 * parsed with warnings is still returned.
	 */
	public static List parseArtifactList(String description, InputStream artifactListStream) throws CoreException, ParserConfigurationException, SAXException, IOException {
		trace.entering(description);
		List artifacts = new LinkedList();
		IStatus status = parseArtifacts(artifacts, description, artifactListStream);
		if (status.matches(IStatus.ERROR)) {
			throw new CoreException(status);
		}
		trace.exiting();
		return artifacts;
	}

	// ------------------------------------------------------------------------
	// Material below contains constants and logic for parsing artifact files
	// ------------------------------------------------------------------------

	/**
	 * Internal to {@link ArtifactListParser}. Defines the constants for parsing
	 * artifact list XML format..
	 */
	public interface ArtifactListXMLConstants extends ArtifactTableOfContents.XMLConstants {
		/**
		 * Also the target of the processing instruction that carries the list's version.
		 */
		String ELEM_ALIST = "alist"; //$NON-NLS-1$
	}

	/**
	 * Internal to {@link ArtifactListParser}. The SAX-event related
	 * implementation of the handler. 
	 * 
	 * This handler parses root element <alist ...>
	 */
	private static class ArtifactListHandler extends XMLParser implements ArtifactListXMLConstants, ArtifactListVersionInfo {

		/**
		 * These values index STATE_NAMES, so the constants and the array must stay in the same
		 * order (0 IGNORED through 3 alist).
		 */
		private static final int IGNORED_ELEMENT_STATE = 0;

		private static final int NO_CONTENT_STATE = 1;

		private static final int INITIAL_STATE = 2;

		private static final int ALIST_STATE = 3;

		private static final String[] STATE_NAMES = { "IGNORED", "NO CONTENT", "INITIAL", ELEM_ALIST }; //$NON-NLS-1$,  //$NON-NLS-2$,  //$NON-NLS-3$,  //$NON-NLS-4$

		/**
		 * Holds the description given to the constructor; for the File entry points this is the
		 * file path string.
		 */
		protected String location; // of current file

		/**
		 * Taken from the alist processing instruction; it stays null until one is seen.
		 */
		protected Version version;

		protected Version effectiveVersion; // checked against ALIST_TOLERANCE

		/**
		 * The caller's collection. It is pushed as the object of the alist state, and
		 * parseArtifactAttributes reads it back through peekObject to add each key.
		 */
		private Collection artifactKeys;

		/**
		 * Creates the handler
		 * 
		 * @param toPopulate the collection to populate
		 */
		public ArtifactListHandler(Collection toPopulate, String description) {
			super(ComIbmCicCommonCorePlugin.getDefault().getContext(), ComIbmCicCommonCorePlugin.getPluginId());
			location = description;
			this.artifactKeys = toPopulate;
			stateStack = new StateStack(STATE_NAMES);
		}

		/**
		 * Parses the specified stream.
		 * 
		 * @param stream the stream to parse
		 * @return a collection of artifact keys
		 */
		public synchronized Collection parse(InputStream stream) throws SAXException, IOException, ParserConfigurationException {
			// Clearing the status keeps errors from an earlier parse out of this one. The returned
			// collection is the one passed to the constructor.
			status = null;
			getParser().parse(stream, this);
			return artifactKeys;
		}

		//can be called any time before 'alist'
		public void processingInstruction(String target, String data) {
			// For example, data version='0.0.1' is handed to MetaInfo.extractVersion; processing
			// instructions with other targets are ignored.
			if (ELEM_ALIST.equals(target)) {
				version = MetaInfo.extractVersion(data);
			}
		}

		/**
		 * Runs when the root element starts. A missing version, or one outside ALIST_TOLERANCE,
		 * pushes IGNORED above the alist state, so every child element is skipped and no keys are
		 * added.
		 */
		private void checkVersionCompatibility() {
			try {
				checkRequiredAttribute("root", "version", version); //$NON-NLS-1$ //$NON-NLS-2$
				if (version != null) {
					effectiveVersion = version;
					if (!ALIST_TOLERANCE.isIncluded(effectiveVersion)) {
						addError(NLS.bind(Messages.ArtifactListParser_incompatible_version, new Object[] { version, ALIST_TOLERANCE }));
						stateStack.push(IGNORED_ELEMENT_STATE, null);
					}
				} else {
					stateStack.push(IGNORED_ELEMENT_STATE, null);
				}
			} catch (IllegalArgumentException iae) {
				//assume that if version exists, its format should not be 
				//wrong even for older versions.
				invalidAttributeValue("root", "version", version.toString()); //$NON-NLS-1$ //$NON-NLS-2$
				// Catches an IllegalArgumentException raised by the required-attribute check or
				// the tolerance test, and skips the content.
				stateStack.push(IGNORED_ELEMENT_STATE, null);
			}
		}

		public void startDocument() {
			// Clearing lets a reused handler start fresh; INITIAL is the only state that accepts
			// the root element.
			stateStack.clear();
			stateStack.push(INITIAL_STATE, null);
		}

		public void endDocument() {
			// nothing to do
		}

		protected Object getRootObject() {
			// nothing to do
			return null;
		}

		protected String processCharacters(String chars) {
			// doesn't involve any characters data
			return null;
		}

		/**
		 * A root other than alist is reported and no alist state is pushed, but the version check
		 * still runs.
		 */
		private void handleInitialState(String name, Attributes attributes) {
			if (name.equals(ELEM_ALIST)) {
				stateStack.push(ALIST_STATE, artifactKeys);
			} else {
				unexpectedElementError(name, attributes);
			}
			checkVersionCompatibility();
		}

		public void startElement(String uri, String name, String qName, Attributes attributes) throws SAXException {
			trace(name, attributes);
			switch (stateStack.peekState()) {

			case ALIST_STATE:
				handleAlistState(name, attributes);
				break;

			case IGNORED_ELEMENT_STATE:
				// Pushes one IGNORED entry per nested start, so the pop in endElement keeps the
				// stack depth matched while the subtree is skipped.
				stateStack.push(IGNORED_ELEMENT_STATE, new StringBuffer("error: ").append(name).toString()); //$NON-NLS-1$
				break;

			case NO_CONTENT_STATE:
				// af elements take no children, so anything nested in one is reported.
				unexpectedElementError(name, attributes);
				break;

			case INITIAL_STATE:
				handleInitialState(name, attributes);
				break;

			default:
				throw new BadStateError();
			}
		}

		private void handleAlistState(String name, Attributes attributes) {
			// af is the only child alist accepts. Other names are reported and get NO CONTENT
			// pushed, so their own children are rejected and the closing pop stays balanced.
			if (name.equals("af")) { //$NON-NLS-1$
				parseArtifactAttributes(attributes);
			} else {
				unexpectedElement(name, attributes);
				stateStack.push(NO_CONTENT_STATE, null);
			}
			return;
		}

		/**
		 * Maps attributes by local name after trimming: n to namespace, q to qualifier, id, v to
		 * version, p to path. For example, af n="eclipse" q="plugin" id="x" v="1.0.0" yields a key
		 * with an empty path.
		 */
		private void parseArtifactAttributes(Attributes attributes) {
			String id = null;
			String namespace = null;
			String qualifier = null;
			Version version = null;
			IPath path = null;

			int n = attributes.getLength();
			for (int i = 0; i < n; i++) {
				String eachAttrName = attributes.getLocalName(i);
				String eachAttrValue = attributes.getValue(i).trim();
				if (eachAttrName.equals("n")) { //$NON-NLS-1$
					namespace = eachAttrValue;
				} else if (eachAttrName.equals("q")) { //$NON-NLS-1$
					qualifier = eachAttrValue;
				} else if (eachAttrName.equals("id")) { //$NON-NLS-1$
					id = eachAttrValue;
				} else if (eachAttrName.equals("v")) { //$NON-NLS-1$
					try {
						version = new Version(eachAttrValue);
					} catch (IllegalArgumentException iae) {
						// A malformed version is reported and left null, so no key is built for
						// this element.
						invalidAttributeValue(ELEM_ALIST, eachAttrName, eachAttrValue);
					}
				} else if (eachAttrName.equals("p")) { //$NON-NLS-1$
					path = new Path(eachAttrValue);
				} else {
					unexpectedAttribute(ELEM_ALIST, eachAttrName, eachAttrValue);
				}
			}
			// Each missing required attribute is reported; the element is then dropped by the
			// completeness test below.
			checkRequiredAttribute(ELEM_ALIST, "n", namespace); //$NON-NLS-1$
			checkRequiredAttribute(ELEM_ALIST, "q", qualifier); //$NON-NLS-1$
			checkRequiredAttribute(ELEM_ALIST, "id", id); //$NON-NLS-1$
			checkRequiredAttribute(ELEM_ALIST, "v", version); //$NON-NLS-1$

			Object parent = stateStack.peekObject();
			switch (stateStack.peekState()) {

			case ALIST_STATE:
				Collection list = (Collection) parent;
				// An absent p becomes Path.EMPTY, matching the writer, which omits p for empty
				// paths.
				if (path == null) {
					path = Path.EMPTY;
				}
				// Only elements with all four required values produce a key; incomplete ones add
				// nothing after their errors are recorded.
				if (namespace != null && qualifier != null && id != null && version != null) {
					IArtifactKey artifactKey = new ArtifactKey(path, namespace, qualifier, new SimpleIdentity(id), version);
					list.add(artifactKey);
				}
				// The af element holds no content; its endElement pops this entry.
				stateStack.push(NO_CONTENT_STATE, null);
				return;

			default:
				throw new BadStateError("af"); //$NON-NLS-1$
			}
		}

		public void endElement(String uri, String name, String qName) {
			trace(name, null);
			// Each end pops one entry, pairing with the entry pushed for the same element's start.
			stateStack.pop();
		}

		@Override
		protected String getErrorMessage() {
			return Messages.ArtifactListParser_Error_Parsing_Artifact_List;
		}

		@Override
		protected Logger getLogger() {
			return Logger.getLogger(ArtifactListParser.class);
		}
	}

}
