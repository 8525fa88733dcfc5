package com.ibm.cic.dev.core.gen.internal;

import com.ibm.cic.common.xml.core.CicXMLCore;
import com.ibm.cic.common.xml.core.model.IProcessingInstruction;
import com.ibm.cic.common.xml.core.model.gen.IGeneratorValueProvider;
import com.ibm.cic.common.xml.core.model.gen.SimpleValueProvider;
import com.ibm.cic.common.xml.core.model.schema.IElementDefinition;
import com.ibm.cic.common.xml.core.model.schema.ISchema;
import com.ibm.cic.dev.core.CICDevCore;
import com.ibm.cic.dev.core.gen.IOfferingGenerator;
import com.ibm.cic.dev.core.gen.model.FeatureGroup;
import com.ibm.cic.dev.core.internal.Messages;

import org.eclipse.core.runtime.Assert;
import org.osgi.framework.Version;

/**
 * This class is used to construct an offering XML document
 * from java code.  Provide the necessary information with the various
 * set and add commands then call generate.  For a more in depth discussion
 * on how this class is used read IXMLGenerator documentation. 
 * 
 *  @noextend This class is not intended to be subclassed by clients.
 * 
 * @see com.ibm.cic.dev.core.gen.IOfferingGenerator
 */
public class OfferingGenerator extends Generator implements IOfferingGenerator {

	/**
	 * Element definitions are resolved once in the constructor and reused by every add and set
	 * call.
	 */
	private IElementDefinition fRoot;
	private IElementDefinition fProperty;
	private IElementDefinition fInfo;
	private IElementDefinition fFeatureGroup;
	private IElementDefinition fFeature;

	private SimpleValueProvider fRootProvider;
	private SimpleValueProvider fInfoProvider;

	private FeatureGroup fRootGroup;
	private IGeneratorValueProvider fFeatureProvider;

	/**
	 * @param imTarget the version of IM this offering is targeting
	 */
	public OfferingGenerator(Version imTarget) {
		ISchema schema = CICDevCore.getDefault().getMetaDataDefinition(imTarget);

		fRootGroup = FeatureGroup.createRoot();

		IElementDefinition[] roots = schema.getRootElements();
		// The skeleton and root provider are created only when an "offering" root exists.
		// Otherwise the assertion below fails.
		for (int i = 0; i < roots.length; i++) {
			if (roots[i].getName().equals("offering")) { //$NON-NLS-1$
				fRoot = roots[i];

				fRootProvider = new SimpleValueProvider(fRoot);
				fSkeleton = CicXMLCore.getDefault().newDocumentSkeleton(roots[i], fRootProvider);
				break;
			}
		}

		Assert.isNotNull(fRoot);

		// offering must define property, information and featureGroup, and featureGroup must
		// define feature. Any missing one fails construction.
		fProperty = fRoot.getElementByName("property"); //$NON-NLS-1$
		Assert.isNotNull(fProperty);
		fInfo = fRoot.getElementByName("information"); //$NON-NLS-1$
		Assert.isNotNull(fInfo);
		fFeatureGroup = fRoot.getElementByName("featureGroup"); //$NON-NLS-1$
		Assert.isNotNull(fFeatureGroup);
		fFeature = fFeatureGroup.getElementByName("feature"); //$NON-NLS-1$
		Assert.isNotNull(fFeature);

		fInfoProvider = new SimpleValueProvider(fInfo);
		// information is the first child attached to the root, ahead of any property added later.
		fRootProvider.addChild(fInfoProvider);

		IProcessingInstruction[] procs = CICDevCore.getDefault().getDefaultProcessingInstructions();
		for (int i = 0; i < procs.length; i++) {
			fSkeleton.addProcessinginstruction(procs[i]);
		}

		fDelim = CICDevCore.getDefault().getLineDelimeter();
	}

	/**
	 * @see com.ibm.cic.dev.core.gen.IOfferingGenerator#addProperty(java.lang.String,
	 *      java.lang.String)
	 */
	@Override
	public void addProperty(String key, String value) {
		SimpleValueProvider provider = new SimpleValueProvider(fProperty);
		provider.addAttributeValue("name", key); //$NON-NLS-1$
		provider.addAttributeValue("value", value); //$NON-NLS-1$
		fRootProvider.addChild(provider);
	}

	/**
	 * @see com.ibm.cic.dev.core.gen.IOfferingGenerator#setAssemblyIdentity(java.lang.String,
	 *      java.lang.String)
	 */
	@Override
	public void setAssemblyIdentity(String id, String version) {
		fRootProvider.addAttributeValue("assemblyId", id); //$NON-NLS-1$
		fRootProvider.addAttributeValue("assemblyVersion", version); //$NON-NLS-1$
	}

	/**
	 * @see com.ibm.cic.dev.core.gen.IOfferingGenerator#setIdentity(java.lang.String,
	 *      java.lang.String)
	 */
	@Override
	public void setIdentity(String id, String version) {
		fRootProvider.addAttributeValue("id", id); //$NON-NLS-1$
		fRootProvider.addAttributeValue("version", version); //$NON-NLS-1$
	}

	/**
	 * @see com.ibm.cic.dev.core.gen.IOfferingGenerator#setName(java.lang.String)
	 */
	@Override
	public void setName(String name) {
		fInfoProvider.addAttributeValue("name", name); //$NON-NLS-1$
	}

	/**
	 * @see com.ibm.cic.dev.core.gen.IOfferingGenerator#setDescription(java.lang.String)
	 */
	@Override
	public void setDescription(String description) {
		// The description becomes the element's text. Name and displayable version are attributes
		// of information.
		fInfoProvider.setSimpleValue(description);
	}

	/**
	 * @see com.ibm.cic.dev.core.gen.IOfferingGenerator#setDisplayableVersion(java.lang.String)
	 */
	@Override
	public void setDisplayableVersion(String version) {
		// This is information's version, distinct from the offering's version attribute, which
		// setIdentity sets and validateParameters requires.
		fInfoProvider.addAttributeValue("version", version); //$NON-NLS-1$
	}

	private void validateParameters() throws Exception {
		if (fRootProvider.getAttributeValue("id") == null) //$NON-NLS-1$
			throw new IllegalArgumentException(Messages.OfferingGenerator_err_no_id);
		if (fRootProvider.getAttributeValue("version") == null) //$NON-NLS-1$
			throw new IllegalArgumentException(Messages.OfferingGenerator_err_no_version);
	}

	@Override
	public String generate() throws Exception {
		validateParameters();
		// The feature tree is converted only here, so groups added through getRootFeatureGroup
		// after construction are included. Each call replaces the feature provider of the last.
		if (fFeatureProvider != null)
			fRootProvider.removeChild(fFeatureProvider);
		fFeatureProvider = fRootGroup.getValueProvider(fRoot);
		fRootProvider.addChild(fFeatureProvider);
		return super.generate();
	}

	/**
	 * @see com.ibm.cic.dev.core.gen.IOfferingGenerator#getRootFeatureGroup()
	 */
	@Override
	public FeatureGroup getRootFeatureGroup() {
		// Returns the live root group; changes to it show up in the next generate.
		return fRootGroup;
	}
}
