package com.ibm.cic.common.core.artifactrepo.impl;

import com.ibm.cic.common.core.artifactrepo.impl.ArtifactTableOfContents.ContainedSetHolder;
import com.ibm.cic.common.core.artifactrepo.impl.ArtifactTableOfContents.Parameters;
import com.ibm.cic.common.core.artifactrepo.impl.ArtifactTableOfContents.TocHolder;
import com.ibm.cic.common.core.artifactrepo.impl.ArtifactTableOfContents.XMLConstants;
import com.ibm.cic.common.core.artifactrepo.impl.ArtifactTocModel.AbstractContainedSet;
import com.ibm.cic.common.core.artifactrepo.impl.ArtifactTocModel.Artifact;
import com.ibm.cic.common.core.artifactrepo.impl.ArtifactTocModel.ContainedSet;
import com.ibm.cic.common.core.artifactrepo.impl.ArtifactTocModel.ContainedSetReference;
import com.ibm.cic.common.core.artifactrepo.impl.ArtifactTocModel.Summary;
import com.ibm.cic.common.core.artifactrepo.impl.ArtifactTocModel.Toc;
import com.ibm.cic.common.core.artifactrepo.impl.ElementHolder.IHasHREF;
import com.ibm.cic.common.core.internal.ComIbmCicCommonCorePlugin;
import com.ibm.cic.common.core.internal.utils.CicCommonCorePluginTrace;
import com.ibm.cic.common.core.utils.MetaInfo;
import com.ibm.cic.common.core.utils.UserOptions;
import com.ibm.cic.common.downloads.DigestUtil;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.Stack;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Status;
import org.eclipse.osgi.util.NLS;
import org.osgi.framework.Version;
import org.xml.sax.Attributes;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Builds the toc model from an ATOC document, or fills a ContainedSetHolder from a separately
 * fetched cset document. The SAX handlers keep a stack of model objects, and each element nests
 * into whatever is on top of it.
 */
public class ArtifactTocReader {

	/**
	 * Pairs the reference being resolved with the ContainedSetHolder that
	 * receives the cset read from the referenced document.
	 */
	static private class ContainedSetHolderState {

		private IHasHREF ref;
		private ContainedSetHolder holder;

		public ContainedSetHolderState(IHasHREF ref, ContainedSetHolder holder) {
			this.ref = ref;
			this.holder = holder;
		}

		public ContainedSetHolder getHolder() {
			return holder;
		}

		public IHasHREF getRef() {
			return ref;
		}

	}

	static private class TocHandler extends AbstractContentHandler {
		public TocHandler(Parameters params, TocHolder tocHolder) {
			super(params, tocHolder.getLocation());
			state.push(tocHolder);
		}

	}

	static private class ContainedSetHandler extends AbstractContentHandler {
		public ContainedSetHandler(Parameters params, IHasHREF ref,
				ContainedSetHolder csHolder, String location) {
			super(params, location);
			state.push(new ContainedSetHolderState(ref, csHolder));
		}

	}

	/**
	 * Every start element that is handled pushes exactly one object, and the matching end element
	 * pops it. Unknown elements push nothing, so the stack stays balanced only while the element
	 * names here match the pops in endElement.
	 */
	static private class AbstractContentHandler extends DefaultHandler
			implements XMLConstants, AtocVersionInfo {

		/**
		 * Stack of objects processed during the SAX traversal.
		 */
		protected Stack state = new Stack();
		protected final Parameters params;

		protected String location;
		/** The version of this ATOC, or null if no version number was given */
		protected Version version;

		public AbstractContentHandler(Parameters params, String location) {
			this.params = params;
			this.location = location;
		}

		/*
		 * -------------------- ContentHandler callbacks --------------------
		 */

		public void processingInstruction(String target, String data) {
			if ("atoc".equals(target)) { //$NON-NLS-1$
				version = MetaInfo.extractVersion(data);
			}
		}

		/**
		 * A missing version counts as ATOC_VERSION_0. A version outside ATOC_TOLERANCE aborts the
		 * parse with a SAXParseException, located by the current locator.
		 */
		private Version ensureVersionCompatibility() throws SAXParseException {
			// if no version number was given, treat as zero version
			final Version effective;
			if (version == null)
				effective = ATOC_VERSION_0;
			else
				effective = version;

			// is this version outside the tolerated range?
			if (!ATOC_TOLERANCE.isIncluded(effective))
				throw new SAXParseException(
						NLS.bind(
								Messages.ArtifactTocParser_incompatible_version,
								new Object[] { location, effective,
										ATOC_TOLERANCE }),
						locator);

			return effective;
		}

		public void startElement(String uri, String localName, String qName,
				Attributes attributes) throws SAXException {
			if (qName.equals("atoc")) { //$NON-NLS-1$

				// The version check runs only when a TocHolder is on top. If atoc appears anywhere
				// else, nothing is pushed, but endElement still pops on atoc.
				Object top = state.peek();
				if (top instanceof TocHolder) {
					TocHolder tocHolder = (TocHolder) top;
					String value = attributes.getValue("etag"); //$NON-NLS-1$
					if (value != null)
						tocHolder.getToc().setETag(value);
					/*
					 * Check the document version; a missing version number
					 * means version 0.
					 */
					Version effVer = ensureVersionCompatibility();
					tocHolder.getToc().setVersion(effVer);
					state.push(tocHolder.getToc());
				}
			} else if (qName.equals("cset")) { //$NON-NLS-1$
				String href = attributes.getValue("href"); //$NON-NLS-1$
				AbstractContainedSet cs;
				if (href != null) {
					ContainedSetReference csr = new ContainedSetReference();
					csr.initHREF(href);
					cs = csr;
				} else {
					cs = new ContainedSet();
				}

				/*
				 * Capture the first captured attribute that is present.
				 */
				for (int i = 0; i < CONTAINED_SET_CAPTURED_ATTRIBUTES.length; ++i) {
					String attr = CONTAINED_SET_CAPTURED_ATTRIBUTES[i];
					String value = attributes.getValue(attr);
					if (value != null) {
						cs.setAttr(attr, value);
						break;
					}
				}
				String value = attributes.getValue("etag"); //$NON-NLS-1$
				if (value != null)
					cs.setETag(value);

				/*
				 * Get whatever we are trying to nest the cset into.
				 */
				Object top = state.peek();

				/*
				 * toc -> cset
				 */
				if (top instanceof Toc) {
					Toc tocAtTop = (Toc) top;
					cs.initContainer(tocAtTop);
					tocAtTop.getContents().add(cs);
				}

				/*
				 * holder -> cset
				 */
				else if (top instanceof ContainedSetHolderState) {
					ContainedSetHolderState cshs = (ContainedSetHolderState) top;
					ContainedSetHolder csh = cshs.getHolder();
					/*
					 * If this ugly cast makes you uncomfortable, then just fix
					 * the design.
					 */
					csh.setContainedSet((ContainedSet) cs);
					cs.initContainer(csh);
					Version effVer = ensureVersionCompatibility();
					((ContainedSet) cs).setVersion(effVer);
				}

				/*
				 * cset -> cset
				 * 
				 * This handles nested csets.
				 */
				else if (top instanceof ContainedSet) {
					ContainedSet csetContainer = (ContainedSet) top;
					// A cset that does not match the type of its siblings is still pushed below,
					// just left out of the model. Its children then nest into the detached cset.
					if (!csetContainer.containsOnly(cs.getClass())) {
						logWarning("expecting content to be uniformely of type cset"); //$NON-NLS-1$
					} else {
						cs.initContainer(csetContainer);
						List contained = csetContainer
								.getContained();
						contained.add(cs);
					}
				}

				// The cset is pushed even when it was not attached, so its end tag pops it and the
				// stack stays balanced.
				state.push(cs);
			}

			/*
			 * summary -> ??
			 */
			else if (qName.equals("summary")) { //$NON-NLS-1$
				Summary summary = new Summary();

				/*
				 * Basic Summary attributes.
				 */
				String value = attributes.getValue("count"); //$NON-NLS-1$
				// A non-numeric count or totalSize throws NumberFormatException out of the parse.
				if (value != null)
					summary.setCount(Integer.parseInt(value));

				value = attributes.getValue("totalSize"); //$NON-NLS-1$
				if (value != null)
					summary.setTotalSize(Long.parseLong(value));

				/*
				 * Get whatever we are trying to nest the Summary into.
				 */
				Object top = state.peek();

				/*
				 * ref|container -> summary
				 */
				if (top instanceof AbstractContainedSet) {
					AbstractContainedSet csetContainer = (AbstractContainedSet) top;
					csetContainer.setSummary(summary);
				}

				/*
				 * toc -> summary
				 */
				else if (top instanceof Toc) {
					Toc toc = (Toc) top;
					toc.setSummary(summary);
				}

				/*
				 * parent -> summary
				 */
				state.push(summary);
			}

			/*
			 * af -> ??
			 */
			else if (qName.equals("af")) { //$NON-NLS-1$
				Artifact artifact = new Artifact();
				String value;

				value = attributes.getValue("id"); //$NON-NLS-1$
				if (value != null)
					artifact.setIdString(value);

				value = attributes.getValue("v"); //$NON-NLS-1$
				if (value != null)
					artifact.setVersionString(value);

				value = attributes.getValue("p"); //$NON-NLS-1$
				if (value != null)
					artifact.setPath(new Path(value));

				value = attributes.getValue("sz"); //$NON-NLS-1$
				// A non-numeric sz throws NumberFormatException.
				if (value != null)
					artifact.setContentSize(Long.parseLong(value));

				// determine exploded value
				String valueExploded = null;
				// valueExploded remembers whether ex was given explicitly. Only an artifact
				// without it gets the derived value below.
				value = valueExploded = attributes.getValue("ex"); //$NON-NLS-1$
				if (value != null)
					artifact.setExploded(new Boolean(value));

				// read extra attributes
				params.readExtraAttributes(attributes, artifact);
				/*
				 * Get whatever we are trying to nest the Artifact into.
				 */
				Object top = state.peek();

				/*
				 * ref|container -> af
				 */
				if (top instanceof ContainedSet) {
					ContainedSet csetContainer = (ContainedSet) top;
					// The Artifact Class is looked up once and cached in a static field shared by
					// all handlers. Concurrent parses may each do the lookup, but they all store
					// the same value.
					Class artifactType = artifactClassCache;
					if (artifactType == null) {
						try {
							artifactType = Class
									.forName("com.ibm.cic.common.core.artifactrepo.impl.ArtifactTocModel$Artifact"); //$NON-NLS-1$
						} catch (ClassNotFoundException e) {
							// better not be
							throw new NoClassDefFoundError(e.getMessage());
						}
						artifactClassCache = artifactType;
					}
					if (!csetContainer.containsOnly(artifactType)) {
						logWarning("expecting content to be uniformely of type af"); //$NON-NLS-1$
					} else {
						artifact.initContainer(csetContainer);
						List contained = csetContainer
								.getContained();
						contained.add(artifact);

						/*
						 * Without an explicit exploded attribute, derive it
						 * for eclipse artifacts unless ATOC compatibility is
						 * to be maintained.
						 */
						if (valueExploded == null && !UserOptions
								.maintainAtocCompatibility()) {
							String ns = null;
							/*
							 * Use the namespace of the reference we are
							 * resolving (if one is available). Otherwise, rely
							 * on the namespace being provided on this
							 * artifact.
							 */
							for (int i = state.size() - 1; ns == null
									&& i >= 0; i--) {
								Object o = state.get(i);
								if (o instanceof ContainedSetHolderState) {
									ContainedSetHolderState cshs = (ContainedSetHolderState) o;
									// This assumes the ref passed to parseContainedSet is a
									// ContainedSetReference, and throws ClassCastException
									// otherwise.
									ContainedSetReference csr = (ContainedSetReference) cshs
											.getRef();
									ns = Artifact.getFixedAttributeValue(csr,
											"n"); //$NON-NLS-1$
									break;
								}
							}
							if (ns == null) {
								ns = artifact.getNamespace();
							}
							// ns must be non-null at this point, or a NullPointerException ends
							// the parse.
							if (ns.equals("eclipse")) { //$NON-NLS-1$
								String path = artifact.getPath() != null ? artifact
										.getPath().toString()
										: null;
								// An eclipse artifact is marked not exploded only when its whole
								// path string is exactly ".jar". A null or any other path gives
								// exploded = true.
								boolean exploded = !(".jar".equals(path)); //$NON-NLS-1$
								artifact.setExploded(exploded);
							}
						}
					}
				}

				// The artifact is pushed even if it was not attached, so a dig element inside it
				// still records its digest on it.
				state.push(artifact);
			}

			/*
			 * dig -> ??
			 */
			else if (qName.equals("dig")) { //$NON-NLS-1$
				Object top = state.peek();
				if (top instanceof Artifact) {
					Artifact artifact = (Artifact) top;
					String da = attributes.getValue("da"); //$NON-NLS-1$
					String dv = attributes.getValue("dv"); //$NON-NLS-1$
					if (da != null && dv != null) {
						// The digest is recorded only when both da and dv are present. dv is hex
						// text turned into bytes.
						byte[] digest = DigestUtil.hexStringToBytes(dv);
						artifact.setContentDigest(da, digest);
					}
				}
				// A marker string is pushed so that the dig end tag has something matching to pop.
				state.push("dig"); //$NON-NLS-1$
			}

			/*
			 * digs -> ??
			 */
			else if (qName.equals("digs")) { //$NON-NLS-1$
				Object top = state.peek();
				if (top instanceof Summary) {
					Summary summary = (Summary) top;
					String da = attributes.getValue("da"); //$NON-NLS-1$
					String count = attributes.getValue("count"); //$NON-NLS-1$
					if (da != null && count != null) {
						// A non-numeric count throws NumberFormatException.
						summary.setDigestCount(da, Integer.parseInt(count));
					}
				}
				state.push("digs"); //$NON-NLS-1$
			}
		}

		public void endElement(String uri, String localName, String qName)
				throws SAXException {

			if (qName.equals("atoc")) { //$NON-NLS-1$
				state.pop();
			} else if (qName.equals("cset")) { //$NON-NLS-1$
				state.pop();
			} else if (qName.equals("summary")) { //$NON-NLS-1$
				state.pop();
			} else if (qName.equals("af")) { //$NON-NLS-1$
				state.pop();
			} else if (qName.equals("dig")) { //$NON-NLS-1$
				state.pop();
			} else if (qName.equals("digs")) { //$NON-NLS-1$
				state.pop();
			}
		}

		public void endDocument() throws SAXException {
			super.endDocument();
			// This pops the object pushed by the constructor, which leaves the stack empty after a
			// well-formed document.
			Object top = state.pop();
			if (top instanceof ContainedSetHolder) {
				ContainedSetHolder holder = (ContainedSetHolder) top;
			}
		}

		public void warning(SAXParseException e) {
			log(IStatus.WARNING, e);
		}

		public void error(SAXParseException e) {
			log(IStatus.ERROR, e);
		}

		/**
		 * Fatal errors are logged and then rethrown, so parseToc and parseContainedSet both
		 * propagate them. Warnings and non-fatal errors are only logged.
		 */
		public void fatalError(SAXParseException e) throws SAXException {
			log(IStatus.ERROR, e);
			// rethrow so we cannot be ignored
			throw e;
		}

		private void log(int severity, SAXParseException e) {
			String message = getMessage(e);
			ComIbmCicCommonCorePlugin
					.getDefault()
					.getLog()
					.log(new Status(severity,
							ComIbmCicCommonCorePlugin.getPluginId(), severity,
							message, null));
		}

		/**
		 * The parser sets this through setDocumentLocator. It stays null if the parser never
		 * supplies one, and then messages get no position prefix.
		 */
		private Locator locator = null;

		/** {@inheritDoc} */
		public void setDocumentLocator(Locator locator) {
			this.locator = locator;
		}

		private void logWarning(String msg) {
			if (locator != null) {
				// if we have a document loc. then prefix with it
				String name = locator.getSystemId();
				int line = locator.getLineNumber();
				int column = locator.getColumnNumber();
				// The position prefix uses the name, line and column only when they are known,
				// that is, when the line and column are above zero.
				if (name == null) {
					if (line > 0) {
						if (column <= 0)
							msg = NLS.bind(
									Messages.ArtifactTocParser_error_at_line,
									new Integer(line), msg);
						else
							msg = NLS.bind(
									Messages.ArtifactTocParser_error_at_line_column,
									new Object[] { new Integer(line),
											new Integer(column), msg });
					}
				} else {
					if (line > 0) {
						if (column <= 0)
							msg = NLS.bind(
									Messages.ArtifactTocParser_error_at_name_line,
									new Object[] { name, new Integer(line), msg });
						else
							msg = NLS
									.bind(
											Messages.ArtifactTocParser_error_at_name_line_column,
											new Object[] { name,
													new Integer(line),
													new Integer(column), msg });
					}
				}
			}
			IStatus status = new Status(IStatus.WARNING,
					ComIbmCicCommonCorePlugin.getPluginId(), IStatus.OK, msg,
					null);
			ComIbmCicCommonCorePlugin.log(status);
		}

		private String getMessage(SAXParseException e) {
			StringBuffer sb = new StringBuffer();
			// Message format is location: [systemId:]line:column: message.
			sb.append(location);
			sb.append(": "); //$NON-NLS-1$
			String systemId = e.getSystemId();

			if (systemId != null) {
				sb.append(systemId);
				sb.append(':');
			}

			sb.append(e.getLineNumber());
			sb.append(':');
			sb.append(e.getColumnNumber());
			sb.append(": "); //$NON-NLS-1$
			sb.append(e.getMessage());
			return sb.toString();
		}

		static Class artifactClassCache;
	}

	/**
	 * Instance used to trace execution, logging, and debugging.
	 */
	private static final CicCommonCorePluginTrace trace = ComIbmCicCommonCorePlugin
			.getTrace();

	/**
	 * Parse an ATOC stream into the toc of the given holder.
	 * 
	 * @param params
	 *            some initialization parameters.
	 * @param tocHolder
	 *            the holder of the toc being read.
	 * @param input
	 *            the input stream.
	 * @throws Exception
	 */
	public static void parseToc(Parameters params, TocHolder tocHolder,
			InputStream input) throws Exception {
		trace.entering(tocHolder.getLocation());
		try {
			SAXParserFactory factory = SAXParserFactory.newInstance();
			// external entities are never resolved
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false); //$NON-NLS-1$
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false); //$NON-NLS-1$
			SAXParser parser = factory.newSAXParser();
			// TocHandler seeds the stack with tocHolder, so the root atoc element must come first
			// for any content to attach.
			parser.parse(input, new TocHandler(params, tocHolder));
			trace.exiting();
		} catch (Exception e) {
			trace.catching(e);
			throw e;
		}
	}

	public static void parseContainedSet(Parameters params,
			IHasHREF ref, ContainedSetHolder csetHolder, String location,
			InputStream input) throws IOException {
		trace.entering(new Object[] { csetHolder.getLocation(), location, });
		try {
			SAXParserFactory factory = SAXParserFactory.newInstance();
			// external entities are never resolved
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false); //$NON-NLS-1$
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false); //$NON-NLS-1$
			SAXParser parser = factory.newSAXParser();
			parser.parse(input, new ContainedSetHandler(params, ref, csetHolder,
					location));
			trace.exiting();
		} catch (Exception e) {
			trace.catching(e);
			ComIbmCicCommonCorePlugin.log(e.toString());
			if (e instanceof IOException)
				throw (IOException) e;
			IOException ioe = new IOException(e.toString());
			ioe.initCause(e);
			throw ioe;
		}
	}

}
