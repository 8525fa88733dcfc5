/*
 * Wraps a feature-group install unit and, in resolve, finds its feature jar unit, downloads that
 * jar and parses it into a FeatureJar, then binds each bundle the jar lists to a metadata unit and
 * to the group's matching requirement. Problems found during resolve are gathered into the
 * returned MultiStatus rather than thrown. resolve must succeed before getRequiredBundles or
 * getRequiredFeatures are called, because both read fJar without a null check.
 */
package com.ibm.cic.dev.p2.internal;

import com.ibm.cic.common.core.artifactrepo.IArtifactSession;
import com.ibm.cic.common.core.artifactrepo.IArtifactSessionFactory;
import com.ibm.cic.common.core.artifactrepo.IContentLocator;
import com.ibm.cic.common.core.repository.URLContentLocator;
import com.ibm.cic.common.downloads.ContentInfo;
import com.ibm.cic.common.downloads.IDownloadedFile;
import com.ibm.cic.dev.artifact.p2.repo.IP2ArtifactDescriptor;
import com.ibm.cic.dev.core.CICDevCore;
import com.ibm.cic.dev.core.ies.internal.EclipseFoundationMesses;
import com.ibm.cic.dev.core.internal.Messages;
import com.ibm.cic.dev.p2.IFeatureGroup;
import com.ibm.cic.dev.p2.generator.internal.servu.FeatureDescription;
import com.ibm.cic.dev.p2.generator.internal.servu.PluginDescription;
import com.ibm.cic.dev.p2.ops.IP2ArtifactLocator;
import com.ibm.cic.dev.p2.ops.IP2MetadataLocator;
import com.ibm.cic.p2.model.IP2ArtifactKey;
import com.ibm.cic.p2.model.IP2InstallUnit;
import com.ibm.cic.p2.model.IP2Require;
import com.ibm.cic.p2.model.P2Tools;

import java.net.MalformedURLException;
import java.net.URL;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.MultiStatus;
import org.eclipse.core.runtime.NullProgressMonitor;

public class FeatureGroup extends P2UnitBase implements IFeatureGroup {
    /**
     * Artifact classifier that marks the feature jar among a unit's artifacts; readFeature skips
     * artifacts with any other classifier.
     */
    private static final String ORG_ECLIPSE_UPDATE_FEATURE = "org.eclipse.update.feature"; //$NON-NLS-1$
    /**
     * Either passed to the constructor or filled in by resolve from the group's requirements.
     */
    private IP2InstallUnit fJarUnit;
    /**
     * Stays null until readFeature returns a parsed jar.
     */
    private FeatureJar fJar;

    /**
     * Create a feature. The jarunit may be null, and will be resolved when
     * resolve is called.
     * 
     * @param unit
     * @param jarunit
     */
    public FeatureGroup(IP2InstallUnit unit, IP2InstallUnit jarunit) {
        super(unit);
        // The check is on fUnit, the field the superclass sets from unit.
        if (fUnit == null) {
            throw new IllegalArgumentException("The parameter unit::IP2InstallUnit may not be null."); //$NON-NLS-1$
        }
        fJarUnit = jarunit;
    }

    public IStatus resolve(IP2MetadataLocator metaLocator, IP2ArtifactLocator arts, IProgressMonitor monitor) {
        MultiStatus ms = OpUtils.newMultiStatus();
        monitor = OpUtils.checkMonitor(monitor);
        IP2Require[] requires = fUnit.getRequires();
        monitor.beginTask(Messages.bind(Messages.FeatureGroup_resolving, fUnit.getId()), requires.length);
        try {
            // Only searched when no jar unit was given; the first requirement that resolves to a
            // feature jar unit wins, and the rest are not resolved.
            if (fJarUnit == null) {
                for (int i = 0; i < requires.length; i++) {
                    IP2InstallUnit resolved = metaLocator.resolveRequire(requires[i]);
                    if (resolved != null && P2Tools.isFeatureJar(resolved)) {
                        fJarUnit = resolved;
                        break;
                    }
                }
            }

            // With no jar unit, this error is added and fJar stays null, so the check below adds a
            // second, reading error too.
            if (fJarUnit == null) {
                ms.add(CICDevCore.getDefault().createErrorStatus(Messages.bind(Messages.FeatureGroup_errResolvingJarIU, fUnit.getId(), fUnit.getVersionStr()), null));
            } else {
                try {
                    fJar = readFeature(fJarUnit, arts);
                } catch (CoreException e) {
                    OpUtils.addToStatus(ms, e.getStatus());
                }
            }

            // Also reached when readFeature returns null without throwing. Returning here keeps
            // resolvePlugins from running on a null fJar.
            if (null == fJar) {
                ms.add(CICDevCore.getDefault().createErrorStatus(Messages.bind(Messages.FeatureGroup_errReadingJar, fUnit.getId(), fUnit.getVersionStr()), null));
                return ms;
            }
            try {
                // resolvePlugins stops at the first missing bundle, so bundles before it are
                // already bound when the error is recorded.
                resolvePlugins(metaLocator);
            } catch (CoreException e) {
                OpUtils.addToStatus(ms, e.getStatus());
            }

        } finally {
            monitor.done();
        }

        return ms;
    }

    /**
     * Returns the jar from the first canonical descriptor whose download works. For each one it
     * first tries a URL built from the repository location, and only if that download reports a
     * bad status does it use the descriptor's own content locator.
     */
    private FeatureJar readFeature(IP2InstallUnit jar, IP2ArtifactLocator arts) throws CoreException {
        boolean retry = false;
        boolean quit = false;
        IP2ArtifactKey[] artifacts = jar.getArtifacts();
        for (int j = 0; j < artifacts.length; j++) {
            if (ORG_ECLIPSE_UPDATE_FEATURE.equals(artifacts[j].getClassifier())) {
                if (arts.contains(artifacts[j])) {
                    IP2ArtifactDescriptor[] descs = arts.getDescriptors(artifacts[j]);
                    for (int k = 0; k < descs.length; k++) {
                        if (descs[k].isCanonical()) {
                            IContentLocator locator = null;
                            try {
                                // For a location ending in "/", a stripped id "a.b" and version
                                // "1.0.0" give "<location>features/a.b_1.0.0.jar".
                                locator = new URLContentLocator(new URL(descs[k].getRepository().getLocation().toURL().toExternalForm() + "features/" + //$NON-NLS-1$ 
                                        P2Tools.stripFeatureGroupSegments(getId()) + "_" + getVersion() + ".jar"), new ContentInfo()); //$NON-NLS-1$ //$NON-NLS-2$
                            } catch (MalformedURLException e) {
                                e.printStackTrace();
                            }
                            // Reset for each descriptor so a failure on an earlier descriptor does
                            // not skip the URL attempt here.
                            retry = false;
                            quit = false;
                            // Runs at most twice: a bad status on the first pass sets retry, and
                            // the second pass sets quit, so the loop ends after it whatever the
                            // outcome.
                            while (!quit) {
                                if (retry) {
                                    locator = descs[k].getContentLocator();
                                    quit = true;
                                }
                                // Download session
                                IArtifactSession session = IArtifactSessionFactory.INSTANCE.createArtifactSession();

                                try {

                                    IPath tmp = CICDevCore.getDefault().getTempLocation();
                                    // A timestamp segment plus id and version keeps each download
                                    // in its own path under the temp location.
                                    tmp = tmp.append(String.valueOf(System.currentTimeMillis()));
                                    tmp = tmp.append(jar.getId() + jar.getVersionStr());

                                    IDownloadedFile dlFile = locator.downloadToFile(session, tmp, new NullProgressMonitor());
                                    // If there has been an issue
                                    if (!dlFile.getStatus().isOK()) {
                                        retry = true;
                                    } else {
                                        FeatureJar ret = new FeatureJar(dlFile.getFile());
                                        // The downloaded file is removed once parsed; the returned
                                        // FeatureJar holds only the lists read from it.
                                        dlFile.getFile().delete();
                                        return ret;
                                    }
                                } finally {
                                    // Closed on every pass, including the one that returns.
                                    session.close();
                                }
                            }
                        }

                    }
                }
            }
        }
        // Null when no artifact has the feature classifier, the locator does not hold it, no
        // descriptor is canonical, or both download attempts fail.
        return null;
    }

    public FeatureJar getFeatureJar() {
        return fJar;
    }

    public PluginDescription[] getRequiredBundles() {
        // Needs a successful resolve; fJar is null before that.
        return fJar.getRequiredBundles();
    }

    public FeatureDescription[] getRequiredFeatures() {
        return fJar.getRequiredFeatures();
    }

    /**
     * Every bundle is bound to the metadata unit with its id and version, or the call throws,
     * unless the bundle is a known missing one, which is left without a unit.
     */
    private void resolvePlugins(IP2MetadataLocator locator) throws CoreException {
        BundleUnit[] bundles = fJar.getBundles();
        for (int j = 0; j < bundles.length; j++) {
            BundleUnit u = bundles[j];
            IP2InstallUnit unit = locator.findUnit(u.getId(), u.getVersion());
            if (unit != null) {
                u.setUnit(unit);
            } else if (!EclipseFoundationMesses.isKnownMissingBundle(u)) {
                throw new CoreException(CICDevCore.getDefault().createErrorStatus(Messages.bind(Messages.FeatureGroup_errMissingPlugin,
                        new Object[] { u.getId(), u.getVersion(), fUnit.getId(), fUnit.getVersionStr() }), null));
            }
            // Each bundle also gets the group requirement whose name equals its id, or null when
            // the group has none.
            IP2Require req = findRequirement(bundles[j].getId());

            //allow this to be null
            bundles[j].setP2Require(req);
        }
    }

    @SuppressWarnings("boxing")
    private IP2Require findRequirement(String id) {
        // Linear scan; the first requirement with the name is returned, so later duplicates are
        // ignored.
        IP2Require[] reqs = fUnit.getRequires();
        for (int i = 0; i < reqs.length; i++) {
            if (reqs[i].getName().equals(id)) {
                return reqs[i];
            }
        }
        return null;
    }

    public IP2InstallUnit getJarUnit() {
        return fJarUnit;
    }

    public BundleUnit[] getBundleUnits() {
        // Gives an empty array rather than failing when resolve has not produced a jar.
        if (fJar != null)
            return fJar.getBundles();
        return new BundleUnit[0];
    }
}
