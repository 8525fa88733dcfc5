/*
 * Turns metadata XML into model objects with a namespace-aware SAX parser. parse runs one document
 * through a Handler, which keeps a stack of frames for the open elements, creates each element's
 * model object under its parent's object, and hands the subtree of adapter-specific data to a
 * per-adapter data parser. Problems from every call on one parser instance accumulate in a single
 * MultiStatus. parseAll and parseJar parse many documents, drop duplicates, and resolve the rest
 * together with CicResolver.
 */
package com.ibm.cic.common.core.model.internal;

import com.ibm.cic.common.core.internal.utils.CicConstants;
import com.ibm.cic.common.core.model.CicFactory;
import com.ibm.cic.common.core.model.FeatureKind;
import com.ibm.cic.common.core.model.IAssembly;
import com.ibm.cic.common.core.model.ICicModelFactory;
import com.ibm.cic.common.core.model.ICicResolver;
import com.ibm.cic.common.core.model.IContent;
import com.ibm.cic.common.core.model.IContentSelector;
import com.ibm.cic.common.core.model.IFeature;
import com.ibm.cic.common.core.model.IFeatureBase;
import com.ibm.cic.common.core.model.IFeatureGroup;
import com.ibm.cic.common.core.model.IFix;
import com.ibm.cic.common.core.model.IFixApplicableOffering;
import com.ibm.cic.common.core.model.IHasProperties;
import com.ibm.cic.common.core.model.IIncludedShareableEntity;
import com.ibm.cic.common.core.model.IInstallableUnit;
import com.ibm.cic.common.core.model.IInstallableUnitContainer;
import com.ibm.cic.common.core.model.IOffering;
import com.ibm.cic.common.core.model.IOfferingOrFix;
import com.ibm.cic.common.core.model.IParseInfoStore;
import com.ibm.cic.common.core.model.ISelectionExpression;
import com.ibm.cic.common.core.model.ISelectionExpressionContainer;
import com.ibm.cic.common.core.model.ISelectionExpressionFactory;
import com.ibm.cic.common.core.model.IShareableEntity;
import com.ibm.cic.common.core.model.IncludedShareableEntitySelector;
import com.ibm.cic.common.core.model.Information;
import com.ibm.cic.common.core.model.PredefinedSelectors;
import com.ibm.cic.common.core.model.SimpleIdentity;
import com.ibm.cic.common.core.model.adapterdata.IAdapterDataParser;
import com.ibm.cic.common.core.model.adapterdata.IArtifact;
import com.ibm.cic.common.core.model.adapterdata.IErrorReporter;
import com.ibm.cic.common.downloads.SizeInfo;
import com.ibm.cic.common.core.utils.MetaInfo;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.MultiStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.osgi.service.resolver.VersionRange;
import org.osgi.framework.BundleContext;
import org.osgi.framework.Version;
import org.xml.sax.Attributes;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.helpers.AttributesImpl;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Reads the metadata XML of offerings, fixes, assemblies, shareable units and installable units
 * into the model. Problems that leave the rest of the document usable are collected in the
 * status; a document that is not metadata at all fails with a SAXException.
 */
public class CICParser implements IXMLConstants {

	/**
	 * Plugin id attached to every status this parser creates.
	 */
	static final String PLUGIN_ID = "com.ibm.cic.common.core"; //$NON-NLS-1$

	private final BundleContext context;
	/**
	 * Never reset, so after several parse calls getStatus reports the problems of all of them.
	 */
	private MultiStatus status = newStatus();
	/**
	 * False by default; build-prefixed elements are then handled by their local name like any
	 * other element.
	 */
	private boolean includeBuildData;

	public CICParser(BundleContext context) {
		this.context = context;
	}

	public IStatus getStatus() {
		return status;
	}

	/**
	 * Whether the documents may carry builder data (elements with the build prefix, which the
	 * authoring tools read): their subtrees are then passed over without a problem.
	 */
	public void setIncludeBuildData(boolean include) {
		includeBuildData = include;
	}

	/**
	 * @return the message for a selector id that names a predefined selector, else null
	 */
	public static String getErrMsgIfOneOfThePredefineds(String id) {
		// Null means the id is free to use for a new selector.
		if (PredefinedSelectors.contains(id)) {
			return NLS.bind(NLS.CICParser_selector_id_is_one_of_the_predefineds, id);
		}
		return null;
	}

	/**
	 * Parses one document. Assemblies and shareable units written inside an offering or fix are
	 * resolved against it, and the offering or fix is returned.
	 */
	public IContent parse(InputStream stream, String description) throws SAXException, IOException, ParserConfigurationException {
		// A fresh handler per document holds that document's element stack, root and embedded
		// entities.
		try {
			Handler handler = new Handler(description);
			// one document at a time: the adapter data parsers it hands elements to are shared (one per adapter id)
			synchronized (CICParser.class) {
				newSAXParser().parse(stream, handler);
			}
			// Embedded entities are only collected under an offering or fix, so for other roots
			// this list stays empty and no extra resolve is needed.
			if (handler.root instanceof IOfferingOrFix && !handler.embedded.isEmpty()) {
				status.merge(CicResolver.resolve((IOfferingOrFix) handler.root, handler.embedded));
			}
			// Null only if no content element was created; a non-content root element ends the
			// parse with a SAXParseException instead.
			return handler.root;
		} finally {
			// The stream is closed even when parsing fails, so callers must not reuse it.
			stream.close();
		}
	}

	/**
	 * Parses every metadata file under root (sub directories included) and resolves them
	 * together. Files that fail are recorded in the status.
	 */
	public ICicResolver parseAll(File root) throws SAXException, ParserConfigurationException {
		// Raw list of IContent, filled in directory-walk order; order decides which of two
		// duplicates is kept.
		List contents = new ArrayList();
		parseDir(root, contents);
		return resolve(contents);
	}

	/**
	 * Parses every metadata entry of the jar and resolves them together.
	 */
	public ICicResolver parseJar(File jar) throws SAXException, IOException, ParserConfigurationException {
		List contents = new ArrayList();
		// Closed in the finally block even when an entry fails.
		JarFile jarFile = new JarFile(jar);
		try {
			for (Enumeration e = jarFile.entries(); e.hasMoreElements();) {
				JarEntry entry = (JarEntry) e.nextElement();
				// Directories and entries without a metadata extension are passed over.
				if (entry.isDirectory() || !CicConstants.fileMatchesDEFAULT_EXTENSIONS(entry.getName()))
					continue;
				// The "jar!entry" form identifies the entry in every message about it.
				String description = jar.getAbsolutePath() + '!' + entry.getName();
				try {
					// Only SAXException is caught per entry; an IOException from one entry leaves
					// the loop and propagates, ending the whole jar.
					add(contents, parse(jarFile.getInputStream(entry), description));
				} catch (SAXException ex) {
					status.add(error(NLS.bind(NLS.CICParser_error_parsing_jar, description, ex.getMessage())));
				}
			}
		} finally {
			jarFile.close();
		}
		return resolve(contents);
	}

	private void parseDir(File dir, List contents) throws ParserConfigurationException {
		// Null when dir is not a directory or cannot be read; nothing is added then.
		File[] files = dir.listFiles();
		if (files == null)
			return;
		for (int i = 0; i < files.length; i++) {
			File file = files[i];
			if (file.isDirectory()) {
				// Recursion follows the directory tree to any depth.
				parseDir(file, contents);
			} else if (CicConstants.fileMatchesDEFAULT_EXTENSIONS(file.getName())) {
				try {
					// Read and parse failures of one file are recorded, and the walk continues
					// with the next file.
					add(contents, parse(new FileInputStream(file), file.getAbsolutePath()));
				} catch (SAXException e) {
					status.add(error(NLS.bind(NLS.CICParser_error_parsing, file.getAbsolutePath(), e.getMessage())));
				} catch (IOException e) {
					status.add(error(NLS.bind(NLS.CICParser_error_parsing, file.getAbsolutePath(), e.getMessage())));
				}
			}
		}
	}

	/**
	 * Null results are dropped without a message.
	 */
	private void add(List contents, IContent content) {
		if (content == null)
			return;
		for (Iterator it = contents.iterator(); it.hasNext();) {
			IContent other = (IContent) it.next();
			// Duplicates share class, id and version, where two missing versions count as equal.
			// Example: two files each holding offering a 1.0.0 keep the first and warn about the
			// second. The scan is linear per call, so n files take about n²/2 comparisons.
			if (other.getClass() == content.getClass() && other.getIdentity().getId().equals(content.getIdentity().getId())
					&& (other.getVersion() == null ? content.getVersion() == null : other.getVersion().equals(content.getVersion()))) {
				status.add(new Status(IStatus.WARNING, PLUGIN_ID, NLS.bind(NLS.CICParser_two_units_with_the_same_id, content
						.getIdentity(), content.getVersion())));
				return;
			}
		}
		contents.add(content);
	}

	private ICicResolver resolve(List contents) {
		// All contents are resolved together, so references may cross documents; the resolver's
		// problems join this parser's status.
		CicResolver resolver = new CicResolver(contents);
		status.merge(resolver.resolve());
		return resolver;
	}

	private static SAXParser newSAXParser() throws ParserConfigurationException, SAXException {
		// A new factory per document; namespace awareness fills localName, which the handler
		// prefers over qName.
		SAXParserFactory factory = SAXParserFactory.newInstance();
		factory.setNamespaceAware(true);
		// External general and parameter entities and external DTDs are not loaded, so a DOCTYPE
		// does not make the parser read other files. A factory that does not support one of these
		// features throws, and the exception propagates from parse.
		factory.setFeature("http://xml.org/sax/features/external-general-entities", false); //$NON-NLS-1$
		factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false); //$NON-NLS-1$
		factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false); //$NON-NLS-1$
		return factory.newSAXParser();
	}

	private static MultiStatus newStatus() {
		return new MultiStatus(PLUGIN_ID, 0, NLS.bind(NLS.CICParser_error_parsing_meta_data, "", ""), null); //$NON-NLS-1$ //$NON-NLS-2$
	}

	private static IStatus error(String message) {
		return new Status(IStatus.ERROR, PLUGIN_ID, message);
	}

	/**
	 * One open element: its name, the model object it built (null when skipped), and the
	 * operands collected for an expression element.
	 */
	private static class Frame {
		/**
		 * Element name, used in messages about children and when the element's own expression is
		 * built.
		 */
		final String name;
		/**
		 * Null marks a skipped element; its children then see a null parent and are skipped as
		 * well.
		 */
		Object object;
		/**
		 * Non-null only for operator and selected-by-expression elements, collecting their child
		 * expressions until the end tag.
		 */
		List operands;
		/**
		 * Non-null only for information elements, whose text becomes the description key.
		 */
		StringBuffer text;

		Frame(String name, Object object) {
			this.name = name;
			this.object = object;
		}
	}

	/** The applicability expression of a feature, kept apart from its kind expression. */
	/** The applicability element of a fix: the offerings it applies to. */
	private static class FixApplicability {
		/**
		 * Used as the frame object of a fix's applicability element, so nested offering elements
		 * can reach the fix.
		 */
		final IFix fix;

		FixApplicability(IFix fix) {
			this.fix = fix;
		}
	}

	/**
	 * As the frame object of a feature's applicability element, it routes addExpression to the
	 * feature's own expression, while expressions written directly under the feature go to its
	 * kind expression holder (see expressionContainer).
	 */
	private static class Applicability implements ISelectionExpressionContainer {
		final AbstractFeatureBase feature;

		Applicability(AbstractFeatureBase feature) {
			this.feature = feature;
		}

		public ISelectionExpression getExpression() {
			return feature.getExpression();
		}

		public void setExpression(ISelectionExpression expression) {
			feature.setExpression(expression);
		}
	}

	/**
	 * One per document; it reports both SAX problems and adapter-data problems into the enclosing
	 * parser's status.
	 */
	private class Handler extends DefaultHandler implements IErrorReporter {
		private final String description;
		private final ICicModelFactory factory = CicFactory.getInstance();
		/**
		 * One frame per open element outside adapter data; the adapter-specific data element's
		 * frame stays on top while its contents go to adapterParser.
		 */
		private final List/*<Frame>*/ stack = new ArrayList();
		private Locator locator;
		/**
		 * Set when a top-level content element is created.
		 */
		IContent root;
		/**
		 * Assemblies and shareable units written inside an offering or fix, resolved against it
		 * after the parse.
		 */
		final List/*<IShareableEntity>*/ embedded = new ArrayList();
		/**
		 * Non-null exactly while inside adapter-specific data; start and end events are routed to
		 * it instead of create.
		 */
		private IAdapterDataParser adapterParser;
		/**
		 * Elements opened inside the adapter data and not yet closed; 0 at the adapter-specific
		 * data element itself.
		 */
		private int adapterDepth;
		/** For each open element inside the adapter data, whether it is an artifact. */
		private final List/*<Boolean>*/ adapterArtifacts = new ArrayList();
		/**
		 * Text seen since the last tag inside adapter data, flushed at each start and end tag.
		 */
		private StringBuffer adapterText;
		/**
		 * Name of the element being created, used in messages about a missing id or an invalid
		 * kind.
		 */
		private String current;

		Handler(String description) {
			this.description = description;
		}

		public void setDocumentLocator(Locator locator) {
			this.locator = locator;
		}

		public void processingInstruction(String target, String data) throws SAXException {
			// Other processing instructions are ignored.
			if (!METADATA_PI.equals(target))
				return;
			Version version = MetaInfo.extractVersion(data.trim());
			// A version outside the tolerance aborts the whole document. A document without this
			// instruction is not checked at all.
			if (!MetaInfo.METADATA_TOLERANCE.isIncluded(version)) {
				throw new SAXParseException(NLS.bind(NLS.CICParser_unit_has_incompatible_version, description, version,
						MetaInfo.METADATA_TOLERANCE), locator);
			}
		}

		private long removeSize(AttributesImpl attributes, String attribute) {
			// Missing attribute gives UNDEFINED.
			int index = attributes.getIndex(attribute);
			if (index < 0)
				return SizeInfo.UNDEFINED;
			String value = attributes.getValue(index).trim();
			// Removed before parsing, so the adapter parser never sees it even when the value is
			// bad.
			attributes.removeAttribute(index);
			try {
				// The value is trimmed first, so " 1024 " gives 1024.
				return Long.parseLong(value);
			} catch (NumberFormatException e) {
				error(NLS.bind(NLS.CICParser_not_supported_within, attribute + "='" + value + '\'', ARTIFACT_ELEMENT)); //$NON-NLS-1$
				return SizeInfo.UNDEFINED;
			}
		}

		public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
			// localName is empty when the parser is not namespace aware; qName is used then.
			String name = localName.length() > 0 ? localName : qName;
			if (adapterParser != null) {
				// Text before this tag goes out first, so the adapter parser receives text and
				// elements in document order.
				flushAdapterText();
				adapterDepth++;
				// An artifact element without a key attribute is handed over as an ordinary
				// element.
				String key = ARTIFACT_ELEMENTS.contains(name) ? attributes.getValue(ATTR_KEY) : null;
				// The flag is pushed so the matching end tag calls endArtifact or endElement to
				// pair with this start.
				adapterArtifacts.add(Boolean.valueOf(key != null));
				if (key != null) {
					AttributesImpl rest = new AttributesImpl(attributes);
					// The key is passed separately, so it is removed from the attributes handed
					// on.
					rest.removeAttribute(rest.getIndex(ATTR_KEY));
					// the sizes the build writes on an <artifact> of any adapter (a zip's are its adapter's own)
					long downloadSize = ARTIFACT_ELEMENT.equals(name) ? removeSize(rest, ATTR_DOWNLOAD_SIZE) : SizeInfo.UNDEFINED;
					long installSize = ARTIFACT_ELEMENT.equals(name) ? removeSize(rest, ATTR_INSTALL_SIZE) : SizeInfo.UNDEFINED;
					IArtifact artifact = adapterParser.startArtifact(uri, name, qName, rest, key);
					// Size info is set only when at least one size was given and the adapter
					// parser returned an artifact.
					if (artifact != null && (downloadSize != SizeInfo.UNDEFINED || installSize != SizeInfo.UNDEFINED))
						artifact.getMutableContentInfo().setSizeInfo(new SizeInfo(downloadSize, installSize));
				} else {
					adapterParser.startElement(uri, name, qName, attributes);
				}
				return;
			}
			// The parent object is null at the document root and below any skipped element.
			Object parent = stack.isEmpty() ? null : top().object;
			Object created = null;
			// A skipped element still gets a frame below, with a null object, so its end tag pops
			// the right frame and its children are skipped too.
			if (!stack.isEmpty() && parent == null) {
				// inside an element that was rejected: skip the whole subtree
			} else if (includeBuildData && qName.startsWith("build:")) { //$NON-NLS-1$
				// builder data: skipped with its subtree, without a problem
			} else {
				try {
					// The name is set before create so helpers such as id and kind can name the
					// element in messages.
					current = name;
					created = create(name, parent, attributes);
				} catch (RuntimeException e) {
					error(e.getMessage() != null ? e.getMessage() : e.toString());
				}
			}
			// Line of the start tag, recorded only for objects that store parse info.
			if (created instanceof IParseInfoStore && locator != null)
				((IParseInfoStore) created).setLineNumber(locator.getLineNumber());
			Frame frame = new Frame(name, created);
			// Operands are allocated before any child arrives, since child expressions are added
			// to this frame.
			if (OPERATORS.contains(name) || SELECTED_BY_EXPRESSION.equals(name))
				frame.operands = new ArrayList(2);
			if (INFORMATION.equals(name))
				frame.text = new StringBuffer();
			// Every start tag pushes exactly one frame, keeping pushes paired with the pops in
			// endElement.
			stack.add(frame);
		}

		private Object create(String name, Object parent, Attributes attrs) throws SAXException {
			if (parent == null) {
				// A root element that is not content means the document is not metadata, so the
				// parse fails rather than recording a problem.
				if (!CONTENT_ELEMENTS.contains(name))
					throw new SAXParseException(NLS.bind(NLS.CICParser_not_supported_within, name, description), locator);
			}
			// Checked before the general offering case, since an offering inside a fix's
			// applicability is a reference, not a new root.
			if (OFFERING.equals(name) && parent instanceof FixApplicability) {
				// <applicability><offering id=… tolerance=…/></applicability> of a fix: an offering it applies to
				String tolerance = attrs.getValue(ATTR_TOLERANCE);
				IFixApplicableOffering applicable = factory.createFixApplicableOffering(id(attrs), tolerance != null ? new VersionRange(tolerance) : null);
				((FixApplicability) parent).fix.addApplicableOffering(applicable);
				return applicable;
			}
			if (OFFERING.equals(name) || FIX.equals(name)) {
				// Offerings and fixes are only allowed as the document root.
				if (parent != null)
					return unexpected(name, parent);
				IOfferingOrFix oof = OFFERING.equals(name) ? (IOfferingOrFix) factory.createOffering(id(attrs), version(attrs))
						: factory.createFix(id(attrs), version(attrs));
				oof.setAssemblyId(identity(attrs.getValue(ATTR_ASSEMBLY_ID)));
				oof.setAssemblyVersion(version(attrs.getValue(ATTR_ASSEMBLY_VERSION)));
				if (oof instanceof IFix) {
					((IFix) oof).setOfferingId(identity(attrs.getValue(ATTR_OFFERING_ID)));
					((IFix) oof).setOfferingVersion(version(attrs.getValue(ATTR_OFFERING_VERSION)));
				}
				root = oof;
				return oof;
			}
			if (ASSEMBLY.equals(name) || SHAREABLE_UNIT.equals(name)) {
				// Allowed as root or inside an offering or fix; nested ones go to embedded for the
				// resolve in parse.
				if (parent != null && !(parent instanceof IOfferingOrFix))
					return unexpected(name, parent);
				IShareableEntity se = ASSEMBLY.equals(name) ? (IShareableEntity) factory.createAssembly(id(attrs), version(attrs))
						: factory.createShareableUnit(id(attrs), version(attrs));
				String count = attrs.getValue(ASSEMBLY.equals(name) ? ATTR_SE_COUNT : ATTR_IU_COUNT);
				// Zero and negative counts leave the count unset; a non-numeric count throws
				// NumberFormatException, reported at the catch in startElement.
				if (count != null && Integer.parseInt(count) > 0)
					se.setChildrenCount(Integer.parseInt(count));
				if (parent == null)
					root = se;
				else
					embedded.add(se);
				return se;
			}
			if (SU_FRAGMENT.equals(name)) {
				if (parent != null)
					return unexpected(name, parent);
				String tolerance = attrs.getValue(ATTR_TARGET_SU_TOLERANCE);
				root = new SuFragment(id(attrs), version(attrs), identity(attrs.getValue(ATTR_TARGET_SU_ID)),
						tolerance != null ? new VersionRange(tolerance) : null);
				return root;
			}
			if (INSTALLABLE_UNIT.equals(name)) {
				// An installable unit is allowed as root or inside any installable unit container.
				if (parent != null && !(parent instanceof IInstallableUnitContainer))
					return unexpected(name, parent);
				IInstallableUnit iu = factory.createInstallableUnit(id(attrs), version(attrs));
				iu.setAdapterId(attrs.getValue(ATTR_ADAPTER_ID));
				String range = attrs.getValue(ATTR_UPDATE_RANGE);
				if (range != null)
					iu.setUpdateRange(new VersionRange(range));
				if (parent == null) {
					root = iu;
				} else {
					IInstallableUnitContainer container = (IInstallableUnitContainer) parent;
					// Compared by id only, not version: a second unit with the same id in one
					// container is reported and skipped with its subtree.
					for (Iterator it = container.getInstallableUnits().iterator(); it.hasNext();) {
						if (((IInstallableUnit) it.next()).getIdentity().getId().equals(iu.getIdentity().getId())) {
							error(NLS.bind(NLS.CICParser_duplicate_iu, iu.getIdentity(), container.getIdentity()));
							return null;
						}
					}
					container.addInstallableUnit(iu);
				}
				return iu;
			}
			if (INFORMATION.equals(name)) {
				Information info = new Information();
				if (attrs.getValue(ATTR_NAME) != null)
					info.setNameKey(attrs.getValue(ATTR_NAME));
				if (attrs.getValue(ATTR_VERSION) != null)
					info.setVersionKey(attrs.getValue(ATTR_VERSION));
				if (attrs.getValue(ATTR_PROVIDER) != null)
					info.setProviderKey(attrs.getValue(ATTR_PROVIDER));
				if (attrs.getValue(ATTR_DESCRIPTION) != null)
					info.setDescriptionKey(attrs.getValue(ATTR_DESCRIPTION));
				// Information attaches to content, a feature or a selector; under anything else it
				// is reported.
				if (parent instanceof IContent)
					((IContent) parent).setInformation(info);
				else if (parent instanceof IFeatureBase)
					((IFeatureBase) parent).setInformation(info);
				else if (parent instanceof IContentSelector)
					((IContentSelector) parent).setInformation(info);
				else
					return unexpected(name, parent);
				return info;
			}
			if (PROPERTY.equals(name)) {
				if (!(parent instanceof IHasProperties))
					return unexpected(name, parent);
				((IHasProperties) parent).getProperties().setProperty(attrs.getValue(ATTR_NAME), attrs.getValue(ATTR_VALUE));
				// The element name serves as a non-null frame object, so the element counts as
				// accepted though it builds nothing.
				return name;
			}
			if (FEATURE_GROUP.equals(name)) {
				IFeatureGroup group = factory.createFeatureGroup();
				((FeatureGroup) group).setIdentity(identity(attrs.getValue(ATTR_ID)));
				group.setKind(kind(attrs));
				// Boolean.valueOf gives false for a missing value and true only for "true" in any
				// case.
				group.setMutuallyExclusiveChildren(Boolean.valueOf(attrs.getValue(ATTR_MUTUALLY_EXCLUSIVE)).booleanValue());
				if (parent instanceof IOffering) {
					IOffering offering = (IOffering) parent;
					// Only one feature group per offering; a second is reported and skipped.
					if (offering.getFeatureGroup() != null) {
						error(NLS.bind(NLS.CICParser_offering_extra_feature_group, offering.getIdentity()));
						return null;
					}
					offering.setFeatureGroup(group);
				} else if (parent instanceof IFeatureGroup) {
					((IFeatureGroup) parent).addGroup(group);
				} else {
					return unexpected(name, parent);
				}
				return group;
			}
			if (FEATURE.equals(name)) {
				if (!(parent instanceof IFeatureGroup))
					return unexpected(name, parent);
				IFeature feature = factory.createFeature(id(attrs));
				feature.setKind(kind(attrs));
				String selectionId = attrs.getValue(ATTR_SELECTION_ID);
				// Without a selection id, the feature's own id is used.
				feature.setSelectorIdentity(new SimpleIdentity(selectionId != null ? selectionId : feature.getIdentity().getId()));
				((IFeatureGroup) parent).addFeature(feature);
				return feature;
			}
			if (APPLICABILITY.equals(name)) {
				if (parent instanceof IFix)
					return new FixApplicability((IFix) parent);
				if (!(parent instanceof AbstractFeatureBase))
					return unexpected(name, parent);
				return new Applicability((AbstractFeatureBase) parent);
			}
			if (SELECTOR.equals(name)) {
				if (!(parent instanceof IShareableEntity))
					return unexpected(name, parent);
				// Creates the selector when the entity has none with this id, so repeated selector
				// elements with one id share one object.
				IContentSelector selector = ((IShareableEntity) parent).getSelector(id(attrs), true);
				selector.setKeepPrivate(Boolean.valueOf(attrs.getValue(ATTR_PRIVATE)).booleanValue());
				return selector;
			}
			if (INTERNAL_SELECTION.equals(name)) {
				if (!(parent instanceof IContentSelector))
					return unexpected(name, parent);
				IContentSelector selector = (IContentSelector) parent;
				// The target selector is created on demand, so an internal selection may name a
				// selector declared later in the document.
				IContentSelector selected = selector.getShareableEntity().getSelector(identity(attrs.getValue(ATTR_SELECTOR_ID)), true);
				selector.getInternalSelections().add(selected);
				return selected;
			}
			if (REQUIRED_SHAREABLE_ENTITY.equals(name)) {
				if (!(parent instanceof ContentSelector))
					return unexpected(name, parent);
				RequiredShareableEntity rse = new RequiredShareableEntity(identity(attrs.getValue(ATTR_SHAREABLE_ID)));
				String tolerance = attrs.getValue(ATTR_TOLERANCE);
				if (tolerance != null)
					rse.setTolerance(new VersionRange(tolerance));
				// A missing attribute means false.
				rse.setRequiresInstallationContext(Boolean.valueOf(attrs.getValue(ATTR_INSTALL_CONTEXT)).booleanValue());
				((ContentSelector) parent).addRequiredShareableEntity(rse);
				return rse;
			}
			if (REQUIRED_SELECTOR.equals(name)) {
				if (!(parent instanceof RequiredShareableEntity))
					return unexpected(name, parent);
				((RequiredShareableEntity) parent).addSelectorId(identity(attrs.getValue(ATTR_SELECTOR_ID)));
				return name;
			}
			if (INCLUDED_SHAREABLE_ENTITY.equals(name)) {
				if (!(parent instanceof IAssembly))
					return unexpected(name, parent);
				String tolerance = attrs.getValue(ATTR_TOLERANCE);
				IIncludedShareableEntity ise = factory.createIncludedShareableEntity(id(attrs), version(attrs),
						tolerance == null ? null : new VersionRange(tolerance));
				((IAssembly) parent).addChild(ise);
				return ise;
			}
			if (INCLUDED_SELECTOR.equals(name)) {
				if (!(parent instanceof IIncludedShareableEntity))
					return unexpected(name, parent);
				IncludedShareableEntitySelector sel = new IncludedShareableEntitySelector(identity(attrs.getValue(ATTR_SELECTOR_ID)));
				((IIncludedShareableEntity) parent).addIncludedSelector(sel);
				return sel;
			}
			if (ADAPTER_SPECIFIC_DATA.equals(name)) {
				if (!(parent instanceof IInstallableUnit))
					return unexpected(name, parent);
				IInstallableUnit iu = (IInstallableUnit) parent;
				// The data parser for the unit's adapter id is initialized with this handler as
				// its error reporter; the unit becomes the frame object so the end tag can store
				// the collected data.
				adapterParser = Util.getAdapterDataParser(iu.getAdapterId());
				adapterParser.initialize(iu, this);
				adapterDepth = 0;
				adapterText = new StringBuffer();
				return iu;
			}
			if (SELECTED_BY.equals(name) || SELECTED_BY_BUNDLE.equals(name) || SELECTED_BY_EXPRESSION.equals(name)
					|| OPERATORS.contains(name)) {
				// The new element's frame is not pushed yet, so top() here is the parent's frame:
				// inside another expression element the parent need not be a container.
				boolean inExpression = top().operands != null;
				if (!inExpression && !(parent instanceof ISelectionExpressionContainer))
					return unexpected(name, parent);
				// The two leaf forms are built right away; operator and selected-by-expression
				// elements are built at their end tag from their operands.
				if (SELECTED_BY.equals(name))
					addExpression(ISelectionExpressionFactory.INSTANCE.createSelectedBy(attrs.getValue(ATTR_ID), attrs.getValue(ATTR_VALUE)));
				else if (SELECTED_BY_BUNDLE.equals(name))
					addExpression(SelectionExpression.create(attrs.getValue(ATTR_ID), attrs.getValue(ATTR_CLASS), true));
				return name;
			}
			return unexpected(name, parent);
		}

		private Object unexpected(String name, Object parent) {
			error(NLS.bind(NLS.CICParser_element_not_allowed_inside, name, top().name));
			return null;
		}

		/**
		 * Hands a finished expression to the open expression element, or else to the container,
		 * which takes only one.
		 */
		private void addExpression(ISelectionExpression expr) {
			// Called from create or after endElement's pop, top() is the frame of the element that
			// receives the expression.
			Frame frame = top();
			if (frame.operands != null) {
				frame.operands.add(expr);
				return;
			}
			ISelectionExpressionContainer container = expressionContainer(frame.object);
			if (container == null)
				return;
			// A container holds one expression; a second is reported and the first kept.
			if (container.getExpression() != null) {
				error(NLS.bind(NLS.CICParser_there_can_be_only_one_selection_expression, frame.name));
				return;
			}
			container.setExpression(expr);
		}

		/** A feature's own expression is its kind expression; applicability has its own element. */
		private ISelectionExpressionContainer expressionContainer(Object object) {
			// A feature without a kind expression holder cannot take an expression directly; that
			// is reported and the expression dropped.
			if (object instanceof AbstractFeatureBase) {
				AbstractFeatureBase feature = (AbstractFeatureBase) object;
				if (feature.getKindExpressionHolder() == null) {
					error(NLS.bind(NLS.CICParser_only_feature_kind_dynamic_can_have_expression, feature));
					return null;
				}
				return feature.getKindExpressionHolder();
			}
			return object instanceof ISelectionExpressionContainer ? (ISelectionExpressionContainer) object : null;
		}

		public void endElement(String uri, String localName, String qName) throws SAXException {
			String name = localName.length() > 0 ? localName : qName;
			if (adapterParser != null) {
				flushAdapterText();
				// Depth 0 is the end tag of the adapter-specific data element itself: its data is
				// stored, normal handling resumes, and its frame is popped.
				if (adapterDepth == 0) {
					IInstallableUnit iu = (IInstallableUnit) top().object;
					iu.setAdapterData(adapterParser.getAdapterData());
					adapterParser = null;
					stack.remove(stack.size() - 1);
					return;
				}
				adapterDepth--;
				// Pops the flag pushed by the matching start tag.
				if (((Boolean) adapterArtifacts.remove(adapterArtifacts.size() - 1)).booleanValue())
					adapterParser.endArtifact();
				else
					adapterParser.endElement(uri, name, qName);
				return;
			}
			Frame frame = (Frame) stack.remove(stack.size() - 1);
			// Nothing to finish for a skipped element.
			if (frame.object == null)
				return;
			if (frame.text != null && frame.text.toString().trim().length() > 0)
				((Information) frame.object).setDescriptionKey(frame.text.toString().trim());
			if (frame.operands != null) {
				List ops = frame.operands;
				// NOT and selected-by-expression need exactly one operand, the others at least
				// one. Example: and with one operand is accepted, not with two is reported.
				boolean single = SelectionOperator.NOT.equals(name) || SELECTED_BY_EXPRESSION.equals(name);
				if (ops.isEmpty() || single && ops.size() != 1) {
					error(NLS.bind(NLS.CICParser_element_should_have_atleast_one_element, name));
				} else if (SELECTED_BY_EXPRESSION.equals(name)) {
					addExpression((ISelectionExpression) ops.get(0));
				} else if (SelectionOperator.NOT.equals(name)) {
					addExpression(ISelectionExpressionFactory.INSTANCE.createSelectedByExpressionNOT((ISelectionExpression) ops.get(0)));
				} else {
					// Any operator other than AND and OR is built as XOR.
					ISelectionExpression[] array = (ISelectionExpression[]) ops.toArray(new ISelectionExpression[ops.size()]);
					if (SelectionOperator.AND.equals(name))
						addExpression(ISelectionExpressionFactory.INSTANCE.createSelectedByExpressionAND(array));
					else if (SelectionOperator.OR.equals(name))
						addExpression(ISelectionExpressionFactory.INSTANCE.createSelectedByExpressionOR(array));
					else
						addExpression(ISelectionExpressionFactory.INSTANCE.createSelectedByExpressionXOR(array));
				}
			}
			if (frame.object instanceof AbstractFeatureBase) {
				AbstractFeatureBase feature = (AbstractFeatureBase) frame.object;
				// A dynamic-kind feature that closes without a kind expression is reported.
				if (feature.getKindExpressionHolder() != null && !feature.hasKindExpression())
					error(NLS.bind(NLS.CICParser_feature_kind_dynamic_should_have_expression, feature));
			}
		}

		public void characters(char[] ch, int start, int length) {
			if (adapterParser != null) {
				adapterText.append(ch, start, length);
			} else if (!stack.isEmpty() && top().text != null) {
				top().text.append(ch, start, length);
			}
		}

		private void flushAdapterText() {
			// Whitespace-only text is dropped; other text is passed on untrimmed.
			if (adapterText.toString().trim().length() > 0)
				adapterParser.characters(adapterText.toString());
			adapterText.setLength(0);
		}

		private Frame top() {
			return (Frame) stack.get(stack.size() - 1);
		}

		private SimpleIdentity id(Attributes attrs) throws SAXException {
			String id = attrs.getValue(ATTR_ID);
			if (id == null)
				throw new SAXParseException(NLS.bind(NLS.CICParser_missing_attribute, current, ATTR_ID), locator);
			return new SimpleIdentity(id);
		}

		private Version version(Attributes attrs) {
			return version(attrs.getValue(ATTR_VERSION));
		}

		private Version version(String value) {
			// A malformed value throws IllegalArgumentException, which startElement records as an
			// error for the element.
			return value == null ? null : new Version(value);
		}

		private SimpleIdentity identity(String id) {
			return id == null ? null : new SimpleIdentity(id);
		}

		/** Kind names are matched as written, else with a lower case first letter. */
		private FeatureKind kind(Attributes attrs) {
			String value = attrs.getValue(ATTR_KIND);
			// A missing or empty kind gives REQUIRED_VISIBLE.
			if (value == null || value.length() == 0)
				return FeatureKind.REQUIRED_VISIBLE;
			FeatureKind kind = FeatureKind.nameToFeatureKind(value);
			if (kind == FeatureKind.NOT_A_FEATURE_KIND)
				kind = FeatureKind.nameToFeatureKind(Character.toLowerCase(value.charAt(0)) + value.substring(1));
			if (kind == FeatureKind.NOT_A_FEATURE_KIND)
				invalidAttributeValue(current, ATTR_KIND, value);
			return kind;
		}

		private String where() {
			// Adds the current line when the SAX parser provided a locator.
			return locator == null ? description : description + ':' + locator.getLineNumber();
		}

		public void warning(SAXParseException e) {
			status.add(new Status(IStatus.WARNING, PLUGIN_ID, NLS.bind(NLS.CICParser_error_parsing, where(), e.getMessage())));
		}

		/**
		 * Recoverable parser errors are recorded and parsing continues; fatal errors keep
		 * DefaultHandler's behaviour of throwing.
		 */
		public void error(SAXParseException e) {
			error(e.getMessage());
		}

		// IErrorReporter, also used for the parser's own problems

		public void error(String message) {
			status.add(CICParser.error(NLS.bind(NLS.CICParser_error_parsing, where(), message)));
		}

		public void invalidAttributeValue(String element, String attribute, String attributeValue) {
			error(element + ' ' + attribute + "='" + attributeValue + '\''); //$NON-NLS-1$
		}

		public void unexpectedElement(String name, Attributes attributes) {
			// Adapter data parsers report elements they do not accept here, named as not allowed
			// inside the adapter-specific data.
			error(NLS.bind(NLS.CICParser_element_not_allowed_inside, name, ADAPTER_SPECIFIC_DATA));
		}

		public void unexpectedAttribute(String lastElement, String name, String value) {
			error(NLS.bind(NLS.CICParser_not_supported_within, name + "='" + value + '\'', lastElement)); //$NON-NLS-1$
		}

		public void unexpectedCharacterData(String inchars) {
			error(NLS.bind(NLS.CICParser_not_supported_within, inchars.trim(), ADAPTER_SPECIFIC_DATA));
		}

		public void checkRequiredAttribute(String lastElement, String name, Object value) {
			// Only a null value is reported; empty values pass.
			if (value == null)
				error(NLS.bind(NLS.CICParser_missing_attribute, lastElement, name));
		}
	}
}
