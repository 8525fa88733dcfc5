/*
 * Models one component read from a collector element: its label, build file reference, platform
 * ids, and feature and plugin entries. The constructor only parses the XML. After it, resolve must
 * be called with a build document factory. Resolve fills in missing repository locations and the
 * label from the build contribution, and adds all of the contribution's features and bundles when
 * none were listed. The artifact and metadata sources are stored for callers and are not read
 * here.
 */
package com.ibm.cic.dev.core.ies.collector.internal;

import com.ibm.cic.dev.core.eclipse.build.EclipseBuildContribution;
import com.ibm.cic.dev.core.eclipse.build.EclipseBuildDocFactory;
import com.ibm.cic.dev.core.eclipse.build.EclipseBuildDocument;

import com.ibm.cic.dev.core.CICDevCore;
import com.ibm.cic.p2.model.IP2ArtifactSource;
import com.ibm.cic.p2.model.IP2MetadataSource;

import java.util.ArrayList;
import java.util.Iterator;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Represents an advanced installer component
 * 
 * 
 */
public class ComponentDefinition {

	private static final String PLUGIN = "plugin";
	private static final String FEATURE = "feature";
	private static final String ID = "id";
	private static final String PLATFORM = "platform";

	private static final String BUILD_FILE = "buildFile";

	private String fLabel;

	private ArrayList fPlatforms = new ArrayList();

	private ArrayList fFeatures = new ArrayList();

	private ArrayList fPlugins = new ArrayList(0);

	private String fEclBuildFile;

	private IP2ArtifactSource fAllArts;

	private IP2MetadataSource fAllMetadata;

	private static final String ATTR_LABEL = "label";

	public ComponentDefinition(Element element) {
		readRoot(element);
		readChildren(element);
	}

	private void readRoot(Element element) {
		fLabel = element.getAttribute(ATTR_LABEL);
		fEclBuildFile = element.getAttribute(BUILD_FILE);
	}

	/**
	 * Platform, feature and plugin elements are found at any depth below the component element.
	 * Platform ids skip empty values and duplicates; for example, ids win, empty, win, linux give
	 * win and linux.
	 */
	private void readChildren(Element el) {
		// gather platform ids

		NodeList plats = el.getElementsByTagName(PLATFORM);
		for (int i = 0; i < plats.getLength(); i++) {
			Element p = (Element) plats.item(i);
			String pName = p.getAttribute(ID);
			if (pName != null && pName.length() > 0 && !fPlatforms.contains(pName)) {
				fPlatforms.add(pName);
			}
		}

		// gather feature ids
		NodeList features = el.getElementsByTagName(FEATURE);
		for (int i = 0; i < features.getLength(); i++) {
			Element f = (Element) features.item(i);
			ComponentFeature cf = new ComponentFeature(f);
			fFeatures.add(cf);
		}

		// gather plugins
		NodeList plugs = el.getElementsByTagName(PLUGIN);
		for (int i = 0; i < plugs.getLength(); i++) {
			Element f = (Element) plugs.item(i);
			ComponentPlugin cp = new ComponentPlugin(f);
			fPlugins.add(cp);
		}
	}

	/**
	 * Fills only an empty label, so a label from the collector XML or from an earlier contribution
	 * is never replaced.
	 */
	private void initFromDoc(EclipseBuildContribution contrib) {
		if (fLabel == null || fLabel.length() == 0) {
			fLabel = contrib.getLabel();
		}
	}

	/**
	 * 
	 * As the repository may not be present in the 'collector document', we need to
	 * determine the repository location.
	 * 
	 * If a reference to an eclipse build file was provided, the repository
	 * location is determined by looking up the id of the feature/plugin
	 * 
	 * Otherwise, the repository location is just the content's
	 * 'repository@href'
	 * 
	 */
	public void resolve(EclipseBuildDocFactory factory) throws CoreException {
		// This branch runs when features or plugins are listed; listed entries are resolved
		// individually rather than adding all content from the build file.
		if (fFeatures.size() > 0 || fPlugins.size() > 0) {
			// Example with features A, which has a repository href, and B, which has none, plus a
			// build file: A is only printed. B is looked up by id in the contribution and gets its
			// resolved repository. If B is missing from the contribution, a CoreException is
			// raised.
			Iterator iter = fFeatures.iterator();
			while (iter.hasNext()) {
				ComponentFeature cf = (ComponentFeature) iter.next();
				String repo = cf.getRepo();
				if (repo == null || repo.length() == 0) {
					if (fEclBuildFile != null && fEclBuildFile.length() > 0) {
						EclipseBuildDocument doc = factory.getDocument(fEclBuildFile);
						// If the build document is not a contribution, the entry keeps no
						// repository and no error is raised.
						if (doc instanceof EclipseBuildContribution) {
							EclipseBuildContribution contrib = (EclipseBuildContribution) doc;
							initFromDoc(contrib);

							EclipseBuildContribution.Feature f = contrib.findFeature(cf.getId());
							if (f != null) {
								// resolveRepo runs before getRepository, so the value copied is
								// the resolved location.
								f.resolveRepo();
								cf.setRepoRef(f.getRepository());
							} else {
								throw new CoreException(
										CICDevCore.getDefault().createErrorStatus(
												"No repository could be determined for feature " + cf.getId(), null));
							}
						}
					}
				} else {
					System.out.println("Feature: " + cf.getId() + " Repository: " + cf.getRepo());
				}
			}

			// Plugins follow the same lookup as features, but against the contribution's bundles
			// and without printing repositories that are already set.
			iter = fPlugins.iterator();
			while (iter.hasNext()) {
				ComponentPlugin plugin = (ComponentPlugin) iter.next();
				String repo = plugin.getRepo();
				if (repo == null || repo.length() == 0) {
					if (fEclBuildFile != null && fEclBuildFile.length() > 0) {
						EclipseBuildDocument doc = factory.getDocument(fEclBuildFile);
						if (doc instanceof EclipseBuildContribution) {
							EclipseBuildContribution contrib = (EclipseBuildContribution) doc;
							initFromDoc(contrib);

							EclipseBuildContribution.Bundle b = contrib.findBundle(plugin.getId());
							if (b != null) {
								b.resolveRepo();
								plugin.setRepoRef(b.getRepository());
							} else {
								throw new CoreException(
										CICDevCore.getDefault().createErrorStatus(
												"No repository could be determined for plugin " + plugin.getId(), null));
							}
						}
					}
				}
			}

		} else if (fEclBuildFile != null && fEclBuildFile.length() > 0) {
			// With no listed content, every feature and bundle of the contribution is added to
			// this component.
			EclipseBuildDocument doc = factory.getDocument(fEclBuildFile);
			if (doc instanceof EclipseBuildContribution) {

				// add all of the features and bundles
				EclipseBuildContribution contrib = (EclipseBuildContribution) doc;
				initFromDoc(contrib);

				EclipseBuildContribution.Feature[] buildFeatures = contrib.getFeatures();
				for (int i = 0; i < buildFeatures.length; i++) {
					// resolveRepo must come before construction, because ComponentFeature copies
					// the repository value in its constructor.
					buildFeatures[i].resolveRepo();
					ComponentFeature cf = new ComponentFeature(buildFeatures[i]);
					fFeatures.add(cf);
				}

				EclipseBuildContribution.Bundle[] buildBundles = contrib.getBundles();
				for (int i = 0; i < buildBundles.length; i++) {
					buildBundles[i].resolveRepo();
					ComponentPlugin plug = new ComponentPlugin(buildBundles[i]);
					fPlugins.add(plug);
				}
			}
		}

		// Covers the case where no lookup above consulted the build file, such as when every
		// listed entry already had a repository.
		if (fLabel == null || fLabel.length() == 0) {
			EclipseBuildDocument doc = factory.getDocument(fEclBuildFile);
			if (doc instanceof EclipseBuildContribution) {
				initFromDoc((EclipseBuildContribution) doc);
			}
		}

		// Only a null label raises this error; an empty string label passes through.
		if (fLabel == null) {
			throw new CoreException(CICDevCore.getDefault().createErrorStatus(
					"Unable to determine name of component.  Check the content file and build contribution files.", null));
		}
	}

	/**
	 * Returns the distinct platform ids in the order they were first seen in the document.
	 */
	public String[] getPlatformRefs() {
		String[] ret = new String[fPlatforms.size()];
		return (String[]) fPlatforms.toArray(ret);
	}

	public ComponentPlugin[] getPlugins() {
		ComponentPlugin[] ret = new ComponentPlugin[fPlugins.size()];
		return (ComponentPlugin[]) fPlugins.toArray(ret);
	}

	public ComponentFeature[] getFeatures() {
		ComponentFeature[] ret = new ComponentFeature[fFeatures.size()];
		return (ComponentFeature[]) fFeatures.toArray(ret);
	}

	public String getLabel() {
		return fLabel;
	}

	/**
	 * Returns OK for every definition, so CollectorDocument.readComponents never rejects a
	 * component through this check.
	 */
	protected IStatus isValid() {
		return Status.OK_STATUS;
	}

	public void setAllArtifactRepo(IP2ArtifactSource repo) {
		fAllArts = repo;
	}

	public IP2ArtifactSource getAllArtifactRepo() {
		return fAllArts;
	}

	public void setAllMetadataRepo(IP2MetadataSource repo) {
		fAllMetadata = repo;
	}

	public IP2MetadataSource getAllMetadataRepo() {
		return fAllMetadata;
	}

}
