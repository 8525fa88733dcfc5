/*
 * Generates installable content and a sliced p2 repository from a service-unit configuration and
 * existing p2 metadata and artifacts. execute runs a fixed pipeline in this order: optional config
 * validation, model resolution into service-unit and feature-patch templates, artifact sizing,
 * template expansion into author content, optional versioning against a history repository,
 * writing the content, slicing the referenced p2 units and saving them, validating the output, and
 * optionally copying artifacts. Each step adds its problems to the shared MultiStatus fStatus, and
 * the pipeline returns early once that status reaches ERROR. The p2 units referenced by templates
 * and by feature generators are gathered in one set, which later drives the slicer.
 */
package com.ibm.cic.dev.p2.ops;

import com.ibm.cic.author.core.repo.ManagedP2Repository;
import com.ibm.cic.common.core.model.IContent;
import com.ibm.cic.common.core.repository.IRepository;
import com.ibm.cic.common.core.repository.RepositoryGroup;
import com.ibm.cic.common.xml.core.CicXMLCore;
import com.ibm.cic.common.xml.core.model.IXMLModel;
import com.ibm.cic.common.xml.core.template.ITemplate;
import com.ibm.cic.common.xml.core.template.ITemplateBinding;
import com.ibm.cic.common.xml.core.template.ITemplateEngine;
import com.ibm.cic.dev.core.CICDevCore;
import com.ibm.cic.dev.core.build.internal.QualifierReplacementVisitor;
import com.ibm.cic.dev.core.internal.Messages;
import com.ibm.cic.dev.core.internal.ext.GeneratorProviderExtension;
import com.ibm.cic.dev.core.model.IAuthorContent;
import com.ibm.cic.dev.core.model.internal.XMLToAuthorFactory;
import com.ibm.cic.dev.p2.generator.IGeneratedContentProvider;
import com.ibm.cic.dev.p2.generator.internal.servu.ServUConfigValidator;
import com.ibm.cic.dev.p2.generator.internal.servu.ServiceUnitValidator;
import com.ibm.cic.dev.p2.generator.internal.template.EclipseContainerT;
import com.ibm.cic.dev.p2.generator.internal.template.FeaturePatchT;
import com.ibm.cic.dev.p2.generator.internal.template.FeatureT;
import com.ibm.cic.dev.p2.generator.internal.template.ServiceUnitT;
import com.ibm.cic.dev.p2.generator.resolved.internal.GeneratorModel;
import com.ibm.cic.dev.p2.generator.resolved.internal.GeneratorResolver;
import com.ibm.cic.dev.p2.generator.resolved.internal.ResolvedServiceUnit;
import com.ibm.cic.dev.p2.internal.DefaultEclipseFoundationBarriers;
import com.ibm.cic.dev.p2.internal.OpUtils;
import com.ibm.cic.dev.p2.internal.P2BarrierSlicer;
import com.ibm.cic.dev.p2.internal.P2SizeUpdate;
import com.ibm.cic.p2.model.IP2ArtifactKey;
import com.ibm.cic.p2.model.IP2InstallUnit;
import com.ibm.cic.p2.model.IP2MetadataSource;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.MultiStatus;
import org.eclipse.core.runtime.NullProgressMonitor;

/**
 * fStatus is replaced at the start of every execute call, so the helper methods report only into
 * the current run's status.
 */
public class MetadataForP2Op extends BaseOp {

	private static final String MODEL_VERSION = "1.0.0"; //$NON-NLS-1$

	private GeneratorParameters fParams;
	/**
	 * Holds the warnings and errors of the current run; updateVersions merges into it, and execute
	 * returns it on most exit paths.
	 */
	private MultiStatus fStatus;
	/**
	 * Looks up and invokes the content providers that checkForFeatureGenerators triggers by
	 * feature id and version.
	 */
	private GeneratorProviderExtension fProviderExt;

	private static final String CAPILANO_P2 = "Capilano P2"; //$NON-NLS-1$

	public MetadataForP2Op(GeneratorParameters params) {
		super(params.Log);
		fParams = params;
		fProviderExt = new GeneratorProviderExtension();
	}

	/**
	 * Returns fStatus, which may hold warnings even when every step succeeds. A CoreException from
	 * any step is merged into fStatus instead of being thrown.
	 */
	public IStatus execute(IProgressMonitor monitor) {
		fStatus = OpUtils.newMultiStatus();
		RepositoryGroup historyGroup = null;
		try {

			// Config validation runs only when requested. An ERROR result stops the run before any
			// model is built, and that status is returned as is rather than merged into fStatus.
			if (fParams.Validate) {
				ServUConfigValidator cfgValidator = new ServUConfigValidator();
				IStatus vStat = cfgValidator.validate(fParams.UnitConfig);
				fParams.Log.logStatus(vStat);
				if (vStat.matches(IStatus.ERROR)) {
					return vStat;
				}
			}

			// Resolve the Model
			fParams.Log.logInfo("Determining Content."); //$NON-NLS-1$
			GeneratorModel model = new GeneratorModel(fParams.UnitConfig, MODEL_VERSION, fParams.Log);
			ResolvedServiceUnit[] resUnits = model.resolve(fParams.Metadata, fParams.Artifacts, fParams.NLConfig);
			ArrayList<EclipseContainerT> templateUnits = new ArrayList<EclipseContainerT>();
			ArrayList<FeaturePatchT> templateFeaturePatches = new ArrayList<FeaturePatchT>();
			HashSet<IP2InstallUnit> p2Units = new HashSet<IP2InstallUnit>();

			// build the templates and collect generated content
			fParams.Log.logInfo("Creating Templates."); //$NON-NLS-1$
			ArrayList<IAuthorContent> generatorContent = new ArrayList<IAuthorContent>();
			for (int i = 0; i < resUnits.length; i++) {
				// Each resolved unit is turned into one service-unit template plus its
				// feature-patch templates. The unit is disposed right after this call, so
				// resUnits[i] must not be used past this point.
				ResolvedServiceUnit.ServiceUnitsTemplateObjects templateObjects = resUnits[i].toTemplateObject(new GeneratorResolver(
								fParams.Artifacts, fParams.Metadata));
				ServiceUnitT templateUnit = templateObjects.unitT;
				resUnits[i].dispose();

				// Adds the units this template references to a HashSet, so a unit referenced by
				// several templates is sliced only once.
				templateUnit.getReferencedP2Units(p2Units);

				// Look for any Plugin Generator Based feature.
				FeatureT[] features = templateUnit.getFeatures();
				for (int j = 0; j < features.length; j++) {
					// A generator may also add its required units to p2Units. A null result means
					// no triggered provider produced content.
					IAuthorContent[] generated = checkForFeatureGenerators(features[j], p2Units);
					if (generated != null) {
						for (int k = 0; k < generated.length; k++) {
							generatorContent.add(generated[k]);
						}
					}
				}
				templateUnits.add(templateUnit);
				for (FeaturePatchT featurePatchT : templateObjects.featurePatchesT) {
					featurePatchT.getReferencedP2Units(p2Units);
				}
				templateFeaturePatches.addAll(templateObjects.featurePatchesT);
			}

			// Find sizes
			fParams.Log.logInfo("Reading Artifact Sizes."); //$NON-NLS-1$
			// Sizes are written onto the templates here, before the expansion steps below read
			// them.
			P2SizeUpdate sizeUpdate = new P2SizeUpdate(fParams.Artifacts);
			IStatus sz = sizeUpdate.updateSizes(templateUnits);
			// Problems are merged and logged, but the run stops only when the merged status has
			// reached ERROR, so warnings let it continue.
			if (!sz.isOK()) {
				OpUtils.addToStatus(fStatus, sz);
				fParams.Log.logStatus(sz);
				if (fStatus.matches(IStatus.ERROR)) {
					return fStatus;
				}
			}
			// Feature-patch sizing writes straight into fStatus and is checked once, after all
			// patches are done.
			for (FeaturePatchT featurePatchT : templateFeaturePatches) {
				sizeUpdate.updateSizes(fStatus, featurePatchT);
			}
			if (fStatus.matches(IStatus.ERROR)) {
				return fStatus;
			}

			// open the history repository, if one is given
			if (fParams.HistoryURI != null) {
				// Opened before expansion; the finally block empties the group on every exit path,
				// including early returns.
				historyGroup = openHistory();
			}

			IAuthorContent[] genContent = generatorContent
							.toArray(new IAuthorContent[generatorContent.size()]);

			// Serviceability content
			// transform templates to CIC here
			fParams.Log.logInfo("Expanding Templates."); //$NON-NLS-1$
			// Each expansion returns an array that may be empty, for example no assemblies when
			// GenerateAssemblies is false.
			IAuthorContent[] servUnits = applyServiceUnitTemplates(templateUnits);
			IAuthorContent[] features = applyFeatureAssemblyTemplates(templateUnits);
			IAuthorContent[] featurePatches = applyFeaturePatchTemplates(templateFeaturePatches);
			IAuthorContent[] nlFrags = applyNLFragmentTemplates(templateUnits);

			// Without a history repository, the expanded content keeps the versions it got during
			// expansion.
			if (historyGroup != null) {
				fParams.Log.logInfo("Checking Content Versions."); //$NON-NLS-1$
				CicVersionManager verMan = new CicVersionManager(historyGroup, fParams.Qualifier,
								fParams.FullVersionManagement, fParams.SameVersions);

				// version the generated content
				if (!updateVersions(verMan, genContent)) {
					// updateVersions has already merged the error into fStatus.
					return fStatus;
				}

				// version the service units. The features
				// aren't changed here.
				if (!updateVersions(verMan, servUnits)) {
					return fStatus;
				}

				// now update the references
				if (genContent != null) {
					verMan.updateReferencesToDeltas(genContent);
				}
				if (servUnits != null) {
					verMan.updateReferencesToDeltas(servUnits);
				}
				if (features != null) {
					verMan.updateReferencesToDeltas(features);
				}
				if (featurePatches != null) {
					verMan.updateReferencesToDeltas(featurePatches);
				}
			}

			// now save the content
			fParams.Log.logInfo("Writing CIC Content."); //$NON-NLS-1$
			// Content is written in a fixed order: service units, features, generated content,
			// feature patches, NL fragments. The first failed add stops the run with an error
			// naming that content's id and version.
			IContent[] allContent = toContent(servUnits, features, genContent, featurePatches, nlFrags);
			for (int i = 0; i < allContent.length; i++) {
				try {
					fParams.MetadataOut.addContent(allContent[i]);
				} catch (IOException e) {
					IStatus err = CICDevCore.getDefault().createErrorStatus(
									Messages.bind(
										"Unable to add content {0}:{1} to repository.", //$NON-NLS-1$
										allContent[i].getIdentity().getId(), allContent[i].getVersion().toString()), e);
					fStatus.add(err);
					return fStatus;
				}
			}

			// now slice the P2
			fParams.Log.logInfo("Slicing P2 Content."); //$NON-NLS-1$
			// The slicer starts from its default units, stops at the default foundation barriers
			// and ignores missing units. It then slices from every collected unit, and failures
			// are checked only after all units have been tried.
			P2BarrierSlicer slicer = new P2BarrierSlicer(fParams.Metadata);
			slicer.addDefaultUnits();
			slicer.addUnitBarrier(new DefaultEclipseFoundationBarriers());
			slicer.setMissingUnitGuide(new IgnoreMissingGuidance());
			Iterator iter = p2Units.iterator();
			while (iter.hasNext()) {
				IP2InstallUnit u = (IP2InstallUnit) iter.next();
				IStatus s = slicer.sliceInstallUnit(u);
				if (!s.isOK()) {
					OpUtils.addToStatus(fStatus, s);
				}
			}
			if (fStatus.matches(IStatus.ERROR)) {
				return fStatus;
			}

			// output the P2
			ManagedP2Repository mrp = new ManagedP2Repository(fParams.Session);
			try {
				IP2InstallUnit[] sliced = slicer.getUnits();
				mrp.read(fParams.MetadataOut, new NullProgressMonitor());
				mrp.create(CAPILANO_P2);
				IP2MetadataSource outSrc = mrp.getSource();
				outSrc.addInstallUnits(sliced);
				mrp.saveTo(fParams.MetadataOut, new NullProgressMonitor());
			} finally {
				mrp.dispose();
			}

			// Now validate the generated content
			fParams.Log.logInfo("Validating P2 Content."); //$NON-NLS-1$
			ServiceUnitValidator validator = new ServiceUnitValidator();
			// Validation reads back what was just written, so it must stay after the save above.
			IStatus s = validator.validate(fParams.MetadataOut, fParams.UnitConfig, fParams.Qualifier);
			if (!s.isOK()) {
				OpUtils.addToStatus(fStatus, s);
			}
			if (fStatus.matches(IStatus.ERROR)) {
				return fStatus;
			}

			// Only artifacts the slicer collected are copied, and only when an artifact output is
			// set. Publish problems are merged but cause no early return, because this is the last
			// step.
			if (fParams.ArtifactOut != null) {
				fParams.Log.logInfo("Copying Artifacts."); //$NON-NLS-1$
				IP2ArtifactKey[] arts = slicer.getArtifacts();
				PublishP2Artifacts pubArts = new PublishP2Artifacts(fParams.Artifacts);
				IStatus pubStat = pubArts.publish(arts, fParams.ArtifactOut);
				if (!pubStat.isOK()) {
					OpUtils.addToStatus(fStatus, pubStat);
				}
			}
		} catch (CoreException e) {
			OpUtils.addToStatus(fStatus, e.getStatus());
		} finally {
			if (historyGroup != null) {
				// Runs only when the history was opened, and removes its repository whatever way
				// the run ends.
				historyGroup.removeAllRepositories();
			}
		}
		return fStatus;
	}

	/**
	 * Updates the versions of the given content against the history.
	 * Returns false if an error occurred.
	 */
	private boolean updateVersions(CicVersionManager verMan, IAuthorContent[] genContent) {
		// A null array counts as success. Any non-OK status is merged so that warnings are kept,
		// but only an ERROR returns false.
		if (genContent != null) {
			IStatus s = verMan.updateVersions(genContent);
			if (!s.isOK()) {
				OpUtils.addToStatus(fStatus, s);
			}
			if (s.matches(IStatus.ERROR)) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Converts the entries of each non-null array in argument order. For example, one service
	 * unit, two features and nulls for the rest give three IContent entries, with the service unit
	 * first.
	 */
	private IContent[] toContent(IAuthorContent[] servUs, IAuthorContent[] features, IAuthorContent[] extras,
					IAuthorContent[] featurePatches, IAuthorContent[] nlFrags) throws CoreException {
		ArrayList ret = new ArrayList();
		if (servUs != null) {
			for (int i = 0; i < servUs.length; i++) {
				ret.add(servUs[i].toContent());
			}
		}
		if (features != null) {
			for (int i = 0; i < features.length; i++) {
				ret.add(features[i].toContent());
			}
		}
		if (extras != null) {
			for (int i = 0; i < extras.length; i++) {
				ret.add(extras[i].toContent());
			}
		}
		if (featurePatches != null) {
			for (int i = 0; i < featurePatches.length; i++) {
				ret.add(featurePatches[i].toContent());
			}
		}
		if (nlFrags != null) {
			for (int i = 0; i < nlFrags.length; i++) {
				ret.add(nlFrags[i].toContent());
			}
		}
		return (IContent[]) ret.toArray(new IContent[ret.size()]);
	}

	/**
	 * Returns an empty array when assemblies are not requested. Otherwise every feature that is
	 * not restricted and is a real feature is expanded with the assembly template, its qualifiers
	 * are replaced with fParams.Qualifier, and the result is converted to author content.
	 */
	private IAuthorContent[] applyFeatureAssemblyTemplates(List tUnits) throws CoreException {
		ArrayList ret = new ArrayList();
		if (fParams.GenerateAssemblies) {
			ITemplate featureTemplate = CICDevCore.getDefault().loadTemplate("featureAssembly.xml"); //$NON-NLS-1$
			ITemplateEngine engine = CicXMLCore.getDefault().getTemplateEngine();
			Iterator iter = tUnits.iterator();
			while (iter.hasNext()) {
				ServiceUnitT tUnit = (ServiceUnitT) iter.next();
				FeatureT[] features = tUnit.getFeatures();
				for (int j = 0; j < features.length; j++) {
					// Only gen a feature if it is not restricted and it is a feature.
					if (!features[j].getRestricted() && features[j].getIsFeature()) {
						ITemplateBinding binding = engine.createBinding(featureTemplate, features[j]);
						IXMLModel model = engine.expand(binding);

						// replace the qualifiers
						QualifierReplacementVisitor v = new QualifierReplacementVisitor(
										fParams.Qualifier, false);
						model.visit(v);

						IAuthorContent ac = XMLToAuthorFactory.toContent(model);
						ret.add(ac);
					}
				}
			}
		}
		return (IAuthorContent[]) ret.toArray(new IAuthorContent[ret.size()]);
	}

	/**
	 * Service units without plain feature content produce nothing, so the result can be shorter
	 * than tUnits.
	 */
	private IAuthorContent[] applyServiceUnitTemplates(List tUnits) throws CoreException {
		ITemplate mainSUTemplate = CICDevCore.getDefault().loadTemplate("mainUnitTemplate.xml"); //$NON-NLS-1$
		ITemplateEngine engine = CicXMLCore.getDefault().getTemplateEngine();
		ArrayList content = new ArrayList();

		Iterator iter = tUnits.iterator();
		while (iter.hasNext()) {
			ServiceUnitT tUnit = (ServiceUnitT) iter.next();

			// Only gen a su if it has plain feature content.
			if (tUnit.hasPlainFeatureContent()) {
				ITemplateBinding binding = engine.createBinding(mainSUTemplate, tUnit);
				IXMLModel result = engine.expand(binding);

				// replace the qualifiers
				QualifierReplacementVisitor v = new QualifierReplacementVisitor(fParams.Qualifier,
								false);
				result.visit(v);

				IAuthorContent ac = XMLToAuthorFactory.toContent(result);
				content.add(ac);
			}
		}
		IAuthorContent[] ret = new IAuthorContent[content.size()];
		ret = (IAuthorContent[]) content.toArray(ret);
		content.clear();
		return ret;
	}

	/**
	 * Produces one fragment for each feature flagged as NL, across all service units. Features
	 * without the flag are skipped.
	 */
	private IAuthorContent[] applyNLFragmentTemplates(List tUnits) throws CoreException {
		ITemplate fragTemplate = CICDevCore.getDefault().loadTemplate("nlFragment.xml"); //$NON-NLS-1$
		ITemplateEngine engine = CicXMLCore.getDefault().getTemplateEngine();
		ArrayList content = new ArrayList();

		Iterator iter = tUnits.iterator();
		while (iter.hasNext()) {
			ServiceUnitT unit = (ServiceUnitT) iter.next();
			FeatureT[] features = unit.getFeatures();
			for (int i = 0; i < features.length; i++) {
				if (features[i].getIsNL()) {
					ITemplateBinding binding = engine.createBinding(fragTemplate, features[i]);
					IXMLModel result = engine.expand(binding);

					// replace the qualifiers
					QualifierReplacementVisitor v = new QualifierReplacementVisitor(fParams.Qualifier,
									false);
					result.visit(v);

					IAuthorContent ac = XMLToAuthorFactory.toContent(result);
					content.add(ac);
				}
			}
		}

		IAuthorContent[] ret = new IAuthorContent[content.size()];
		ret = (IAuthorContent[]) content.toArray(ret);
		content.clear();
		return ret;
	}

	/**
	 * Every patch is expanded. The assert checks the patch flag only when assertions are enabled.
	 */
	private IAuthorContent[] applyFeaturePatchTemplates(List<FeaturePatchT> featurePatchesT) throws CoreException {
		ITemplate fragTemplate = CICDevCore.getDefault().loadTemplate("featurePatchFragment.xml"); //$NON-NLS-1$
		ITemplateEngine engine = CicXMLCore.getDefault().getTemplateEngine();
		ArrayList<IAuthorContent> content = new ArrayList<IAuthorContent>(featurePatchesT.size());
		for (FeaturePatchT featurePatchT : featurePatchesT) {
			assert featurePatchT.getIsFeaturePatch();
			ITemplateBinding binding = engine.createBinding(fragTemplate, featurePatchT);
			IXMLModel result = engine.expand(binding);

			QualifierReplacementVisitor v = new QualifierReplacementVisitor(fParams.Qualifier, false);
			result.visit(v);

			IAuthorContent ac = XMLToAuthorFactory.toContent(result);
			content.add(ac);
		}

		IAuthorContent[] ret = new IAuthorContent[content.size()];
		ret = content.toArray(ret);
		content.clear();
		return ret;
	}

	/**
	 * Opens the history into a new group named after this class. A failure to open it becomes a
	 * CoreException, which execute merges into its status.
	 */
	private RepositoryGroup openHistory() throws CoreException {
		RepositoryGroup group = new RepositoryGroup(getClass().getName() + "history"); //$NON-NLS-1$
		String uriStr = fParams.HistoryURI.toString();
		IRepository repo = null;

		// The scheme is checked by string prefix. File(URI) then needs an absolute, hierarchical
		// file URI, or it throws IllegalArgumentException.
		if (uriStr.startsWith("file:")) { //$NON-NLS-1$
			File loc = new File(fParams.HistoryURI);
			repo = CICDevCore.getDefault().openOrCreateLocalRepository(loc, group);
		} else {
			try {
				URL url = fParams.HistoryURI.toURL();
				repo = CICDevCore.getDefault().openRemoteRepository(group, url.toString());
			} catch (MalformedURLException e) {
				throw new CoreException(CICDevCore.getDefault().createErrorStatus(
								Messages.bind("URI was malformed. {0}", uriStr), e)); //$NON-NLS-1$
			}
		}

		if (repo == null) {
			throw new CoreException(CICDevCore.getDefault().createErrorStatus(
							Messages.bind("Error opening history repository at {0}", uriStr), null)); //$NON-NLS-1$
		}
		// The group is returned instead of the repository; CicVersionManager and the cleanup in
		// execute both work through the group.
		return group;
	}

	/**
	 * Tries each triggered provider in order and returns the content of the first one whose result
	 * is non-null, after adding that provider's required units, if any, to the collector. Later
	 * providers are not invoked. Returns null when no provider is triggered or none produces
	 * content.
	 */
	private IAuthorContent[] checkForFeatureGenerators(FeatureT feature, Set p2ContentCollector) throws CoreException {
		IGeneratedContentProvider[] triggeredProviders = fProviderExt.getProvidersForFeature(
						feature.getId(), feature.getVersionStr());
		for (int i = 0; i < triggeredProviders.length; i++) {
			IAuthorContent[] gen = fProviderExt.invokeForFeature(triggeredProviders[i],
							feature.getId(), feature.getVersionStr(), fParams.Metadata, fParams.Artifacts);
			if (gen != null) {
				IP2InstallUnit[] p2 = triggeredProviders[i].getRequiredUnits();
				if (p2 != null) {
					for (int j = 0; j < p2.length; j++) {
						p2ContentCollector.add(p2[j]);
					}
					return gen;
				}
				return gen;
			}
		}
		return null;
	}
}
