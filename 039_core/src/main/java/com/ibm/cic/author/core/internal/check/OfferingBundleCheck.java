/*
 * Checks the plug-in JARs of an offering or fix for three things: references to com.ibm.cic
 * classes outside the allowed API packages, license-text bundles whose required bundles are not
 * optional, and a location-check bundle when the offering allows an existing location. check()
 * first walks the offering's installable units and assembly to collect the ids of artifacts whose
 * unit expression names an extension category. It then filters the given artifacts to those ids
 * and opens each matching JAR from the repository's plugins folder. processPluginJAR scans every
 * entry, recursing into nested JARs through temp files and reading class files with two class-file
 * parsers; each finding becomes an ERROR or WARNING whose severity depends on the target IM
 * version and the agent tolerance. The offering-bundle list and the location-check counter are
 * instance state shared between these steps, so check() must drive them in order.
 */
package com.ibm.cic.author.core.internal.check;

import com.ibm.cic.author.core.Messages;
import com.ibm.cic.author.core.internal.CicAuthorCorePlugin;
import com.ibm.cic.common.core.model.ExtensionCategory;
import com.ibm.cic.common.core.model.IAssembly;
import com.ibm.cic.common.core.model.IContent;
import com.ibm.cic.common.core.model.IIncludedShareableEntity;
import com.ibm.cic.common.core.model.IIncludedSuFragment;
import com.ibm.cic.common.core.model.IInstallableUnit;
import com.ibm.cic.common.core.model.IOfferingOrFix;
import com.ibm.cic.common.core.model.ISelectableNode;
import com.ibm.cic.common.core.model.IShareableItem;
import com.ibm.cic.common.core.model.IShareableUnit;
import com.ibm.cic.common.core.model.ISuFragment;
import com.ibm.cic.common.core.model.adapterdata.IArtifact;
import com.ibm.cic.common.core.model.adapterdata.IArtifactKey;
import com.ibm.cic.common.core.model.utils.OfferingUtil;
import com.ibm.cic.common.core.repository.IRepository;
import com.ibm.cic.common.core.utils.CicMultiStatus;
import com.ibm.cic.common.core.utils.FileUtil;
import com.ibm.cic.common.core.utils.Statuses;
import com.ibm.cic.common.core.utils.TempUtil;
import com.ibm.cic.common.eclipseAdapterData.EclipseAdapterData;
import com.ibm.cic.common.eclipseAdapterData.EclipseArtifact;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;
import java.util.jar.Manifest;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.tools.ant.taskdefs.optional.depend.ClassFile;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Status;
import org.eclipse.jdt.core.ToolFactory;
import org.eclipse.jdt.core.util.IClassFileReader;
import org.eclipse.jdt.core.util.ICodeAttribute;
import org.eclipse.jdt.core.util.IFieldInfo;
import org.eclipse.jdt.core.util.ILocalVariableAttribute;
import org.eclipse.jdt.core.util.ILocalVariableTableEntry;
import org.eclipse.jdt.core.util.IMethodInfo;
import org.eclipse.osgi.util.ManifestElement;
import org.osgi.framework.BundleException;
import org.osgi.framework.Version;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * Run a check on an offering's bundles
 * 
 */
public class OfferingBundleCheck {
    /**
     * Repository whose location string is the root for the plugins/<id>_<version>.jar paths built
     * in check(); when null, check() returns without scanning.
     */
    private final IRepository artifactsRepository;
    /**
     * Raw collection walked in check() whose elements are cast to IArtifact; only EclipseArtifact
     * entries are examined, and a null collection ends check() early, as a null repository does.
     */
    private final Collection artifacts;
    private final IContent content;
    /**
     * When true, canCheckOfferingBundleAPI() returns false, which lowers every unmatched
     * com.ibm.cic reference from ERROR to WARNING rather than hiding it.
     */
    private final boolean suppressApiCheckErrors;

    private static final String BUNDLE_MANIFEST = "META-INF/MANIFEST.MF"; //$NON-NLS-1$
    private static final String PLUGIN_XML = "plugin.xml"; //$NON-NLS-1$
    private static final String LICENSE_AGREEMENT_EXTENSION_POINT = "com.ibm.cic.common.core.licenseText"; //$NON-NLS-1$
    private static final String LICENSE_AGREEMENT_EXTENSION_POINT_CONTRIBUTOR = "com.ibm.cic.common.core"; //$NON-NLS-1$

    private static final String LOCATION_CHECK_EXTENSION_POINT = "com.ibm.cic.agent.core.locationChecks"; //$NON-NLS-1$
    private static final String EXTENSION_ELEMENT = "extension"; //$NON-NLS-1$
    private static final String EXTENSION_POINT_ATTR = "point"; //$NON-NLS-1$

    private static final String BUNDLE_RESOLUTION_ATTR = "resolution"; //$NON-NLS-1$
    private static final String BUNDLE_RESOLUTION_VALUE_OPTIONAL = "optional"; //$NON-NLS-1$

    private static final String CIC_PREFIX = "com.ibm.cic."; //$NON-NLS-1$
    private static final String CLASS_SUFFIX = ".class"; //$NON-NLS-1$
    private static final String JAR_SUFFIX = ".jar"; //$NON-NLS-1$

    /**
     * Agent tolerance threshold: for offerings whose minimum agent tolerance is below this
     * version, unmatched API references are reported only as warnings.
     */
    private static final Version INITIAL_AGENT_VERSION_SUPPORTED = new Version("1.1.1000");  //$NON-NLS-1$

    /**
     * Allowed package rules for com.ibm.cic, com.ibm.ws.sync and com.ibm.ws.pak references. An
     * entry starting with a dot must be the end of the referenced package name, and any other
     * entry must equal it exactly. So com.ibm.cic.agent.core.api matches .api, while
     * com.ibm.cic.common.core.model.sub matches no rule.
     */
    private static final String VALID_CIC_API_PACKAGE_COMPONENTS[] = { 
        ".api",                                      //$NON-NLS-1$
        "com.ibm.cic.common.core.extensions",  //$NON-NLS-1$
        "com.ibm.cic.agent.ui.extensions",  //$NON-NLS-1$
        "com.ibm.cic.common.core.api.utils",  //$NON-NLS-1$ 
        "com.ibm.cic.common.core.model",      //$NON-NLS-1$  
        "com.ibm.cic.common.ui.wizards" //$NON-NLS-1$
    };

    /**
     * Minimum IM version targeted; it is compared against 1.5.0, 1.5.2 and 1.7.1 to choose between
     * ERROR and WARNING and to enable the SWT warning, so it must be non-null whenever one of
     * those comparisons is reached.
     */
    private final Version fIMCompatibility;

    /**
     * Artifact ids (Strings) of installable units whose expression names an extension category;
     * filled by computeOfferingBundles with duplicates skipped, and used in check() as the filter
     * that decides which JARs are scanned.
     */
    private List offeringBundles = new ArrayList();

    // number of bundles with a <code>com.ibm.cic.agent.core.locationChecks</code> extension.
    private int countLocationCheckBundle = 0;

    /**
     * Create an OfferingBundleCheck. 
     * @param artifactsRepository 
     * @param artifacts The artifacts to check.
     * @param content The offering/fix in question.
     * @param fIMCompatibility the minimum IM version that this content is being built against
     */
    public OfferingBundleCheck(IRepository artifactsRepository, Collection artifacts,   IContent content, boolean suppressApiCheckErrors, Version fIMCompatibility) {
        this.artifactsRepository = artifactsRepository;
        this.artifacts = artifacts;
        this.content = content;
        this.suppressApiCheckErrors = suppressApiCheckErrors;
        this.fIMCompatibility = fIMCompatibility;
    }

    // return true if it isn't suppressed and the minimum agent tolerance is not below INITIAL_AGENT_VERSION_SUPPORTED
    private boolean canCheckOfferingBundleAPI() {
        // Suppression overrides everything else, and content that is not an offering or fix is
        // never API-checked; in both cases unmatched references become warnings.
        if (suppressApiCheckErrors) {
            return false;
        }
        if (content instanceof IOfferingOrFix) {
            IOfferingOrFix of = (IOfferingOrFix) content;
            // True only when the offering's minimum agent tolerance is at or above
            // INITIAL_AGENT_VERSION_SUPPORTED, as judged by OfferingUtil.
            return !OfferingUtil.isMinimumAgentToleranceLessThan(of, INITIAL_AGENT_VERSION_SUPPORTED);
        } else {
            return false;
        }
    }

    /**
     * Entry point for collecting offering bundles: the offering's or fix's direct installable
     * units are visited first, then its assembly tree; any other content type adds nothing.
     */
    private void computeOfferingBundles() {
        if (content instanceof IOfferingOrFix) {
            IOfferingOrFix of = (IOfferingOrFix) content;
            // Processing individual installable units for locationCheckBundle processing
            Iterator iterator = of.getInstallableUnits().iterator();
            while (iterator.hasNext()) {
                IInstallableUnit iu = (IInstallableUnit) iterator.next();
                computeOfferingBundles(iu);
            }

            // Processing Assembly
            computeOfferingBundles(of.getAssembly());
        }
    }

    /**
     * Walks shareable items. An assembly descends into each included shareable entity or SU
     * fragment, while shareable units and SU fragments hand each of their installable units to the
     * unit overload. Other children and item types are ignored.
     */
    private void computeOfferingBundles(IShareableItem item) {
        // Processing Assembly
        if (item instanceof IAssembly) {
            IAssembly assembly = (IAssembly) item;
            Iterator iterator = assembly.getChildren().iterator();
            while (iterator.hasNext()) {
                ISelectableNode child = (ISelectableNode) iterator.next();
                if (child instanceof IIncludedShareableEntity) {
                    IIncludedShareableEntity ise = (IIncludedShareableEntity) child;
                    computeOfferingBundles(ise.getShareableEntity());
                } else if (child instanceof IIncludedSuFragment) {
                    IIncludedSuFragment isf = (IIncludedSuFragment) child;
                    computeOfferingBundles(isf.getSuFragment());
                }
            }
        } else if (item instanceof IShareableUnit) {
            IShareableUnit su = (IShareableUnit) item;
            Iterator iterator = su.getInstallableUnits().iterator();
            while (iterator.hasNext()) {
                IInstallableUnit iu = (IInstallableUnit) iterator.next();
                computeOfferingBundles(iu);
            }
        } else if (item instanceof ISuFragment) {
            ISuFragment sf = (ISuFragment) item;
            Iterator iter = sf.getInstallableUnits().iterator();
            while (iter.hasNext()) {
                IInstallableUnit iu = (IInstallableUnit) iter.next();
                computeOfferingBundles(iu);
            }
        }
    }

    /**
     * Units without an expression cannot contribute; the expression's string form is searched for
     * each ExtensionCategory.ALL name as a substring.
     */
    private void computeOfferingBundles(IInstallableUnit iu) {
        if (iu.getExpression() == null)
            return;

        String expression = iu.getExpression().toString();
        for (String element : ExtensionCategory.ALL) {
            // Stops at the first category found: the unit's artifact id is added at most once. The
            // method returns even when no id can be derived, so later categories are not tried.
            if (expression.indexOf(element) >= 0) {
                String artifactId = getArtifactIdFromInstallableUnit(iu);
                if (artifactId != null) {
                    if (!offeringBundles.contains(artifactId))
                        offeringBundles.add(artifactId);
                }
                return;
            }
        }
    }
    /**
     * Takes the id of the first EclipseArtifact in the unit's adapter data that has a key; returns
     * null when the adapter data is not EclipseAdapterData or no such artifact exists.
     */
    private String getArtifactIdFromInstallableUnit(IInstallableUnit iu) {
        if (iu.getAdapterData() instanceof EclipseAdapterData) {
            EclipseAdapterData adapterData = (EclipseAdapterData)iu.getAdapterData();
            Iterator iterator = adapterData.getArtifacts().iterator();
            while (iterator.hasNext()) {
                IArtifact artifact = (IArtifact)iterator.next();
                if (artifact instanceof EclipseArtifact) {
                    IArtifactKey artifactKey = ((EclipseArtifact)artifact).getKey();
                    if (artifactKey != null) {
                        // the first Eclipse artifact with a key is used
                        return artifactKey.getId().getId();
                    }
                }
            }
        } 
        return null;
    }
    /**
     * Scan the artifacts of the offering
     * @return the status from checking
     */
    public IStatus check() {
        // Without content there is nothing to check, and no location-check error is raised either.
        if (content == null)
        	return Status.OK_STATUS;
        
        // The location-check requirement applies only to an offering or fix whose
        // offering.AllowsExistingLocation property parses as true, ignoring case; a missing
        // property gives false.
        Boolean checkForLocationBundle = (content instanceof IOfferingOrFix && Boolean.valueOf(((IOfferingOrFix) content).getProperty("offering.AllowsExistingLocation"))); //$NON-NLS-1$
        // With nothing to scan, a required location-check bundle can never be found, so that case
        // is reported with the same error the full scan would produce.
        if (artifacts == null || artifactsRepository == null) {
        	if (checkForLocationBundle)
            	return new Status(IStatus.ERROR,"com.ibm.cic.author.core", Messages.bind(Messages.OfferingBundleCheck_errLocationCheckBundleNotFound,"offering.AllowsExistingLocation")); //$NON-NLS-1$ //$NON-NLS-2$
            else
            	return Status.OK_STATUS;
        }

        // Bundle ids must be collected before the artifact loop, which filters on them; the
        // counter is reset so that counts from an earlier call on this instance cannot satisfy the
        // location check.
        computeOfferingBundles();
        countLocationCheckBundle = 0;

        CicMultiStatus status = Statuses.ST.createMultiStatus();

        // iterate over the plugin artifacts, picking the ones that we
        // care about checking
        Iterator iterator = artifacts.iterator();
        while (iterator.hasNext()) {
            IArtifact artifact = (IArtifact) iterator.next();
            if (artifact instanceof EclipseArtifact){
                IArtifactKey artifactKey = ((EclipseArtifact)artifact).getKey();
                // Each EclipseArtifact reached here is expected to have a key; its id is compared
                // against the exclusions and the collected bundle ids.
                String id = artifactKey.getId().getId();
                // exclude CIC bundles and update agent
                if (id.startsWith(CIC_PREFIX) || id.equals("com.ibm.check.agent.update")) //$NON-NLS-1$
                    continue;
                // Only care about artifacts that are present in the offeringBundles
                if (!offeringBundles.contains(id))
                	continue;

                // ignore stuff that isn't a plugin.
                if (!artifactKey.getQualifier().equals("plugin")) //$NON-NLS-1$
                    continue; 
                // Form the location for this JAR
                IPath p = new Path(artifactsRepository.getLocationStr()).append("plugins"); //$NON-NLS-1$
                // Builds <repository>/plugins/<id>_<version>.jar; for example, id org.foo with
                // version 1.0.0 gives plugins/org.foo_1.0.0.jar under the repository location.
                IPath artifactPath = p.append(artifactKey.getId().getId() + "_" + artifactKey.getVersion()).addFileExtension("jar"); //$NON-NLS-1$ //$NON-NLS-2$
                // This is checked only when assertions are enabled; otherwise a missing JAR
                // surfaces as an ERROR from processPluginJAR's exception handler.
                assert (artifactPath.toFile().exists());
                // Top-level JARs are opened with verifyRequiredBundles true, so they must pass the
                // offering-bundle manifest test before anything else is scanned. Their statuses
                // are added here without the per-message deduplication of addToStatus.
                status.add(processPluginJAR(artifactPath.toFile(), true, checkForLocationBundle));
            }
        }
        // processPluginJAR increments the counter for nested JARs as well, so one matching
        // plugin.xml anywhere among the scanned JARs satisfies the requirement.
        if ((checkForLocationBundle) && (countLocationCheckBundle < 1))
            status.add(new Status(IStatus.ERROR,"com.ibm.cic.author.core", //$NON-NLS-1$
                    Messages.bind(Messages.OfferingBundleCheck_errLocationCheckBundleNotFound,"offering.AllowsExistingLocation"))); //$NON-NLS-1$
        // Only non-OK results are written to the plugin log; the status is returned either way.
        if (!status.isOK())
            CicAuthorCorePlugin.getDefault().getLog().log(status);
        return status;
    }

    /*
     * A descriptor such as: com.ibm.ws.pak.core.impl.CertificateAndSignatureList::Ljava/lang/String;::signature for
     * certificate/signature %1 was modified
     * 
     * we should be able to resolve it to: com.ibm.ws.pak.core.impl.CertificateAndSignatureList::String::signature for
     * certificate/signature %1 was modified
     */
    private IStatus checkDescriptorForCicReference(File thisFile, String thisFileName, String desc, List<String> referencesPre41647) {
        // Three prefixes mark product packages whose classes must come from allowed API packages;
        // any other descriptor yields OK, except in the SWT case below.
        IStatus result = Status.OK_STATUS;

        if (desc.startsWith("com.ibm.cic") || //$NON-NLS-1$
            desc.startsWith("com.ibm.ws.sync") || //$NON-NLS-1$
            desc.startsWith("com.ibm.ws.pak")) { //$NON-NLS-1$

            // Find the package name
            int idx = desc.lastIndexOf("."); //$NON-NLS-1$
            // The package is everything before the last dot; for example,
            // com.ibm.cic.agent.internal.Foo gives com.ibm.cic.agent.internal, and a descriptor
            // with no dot is used whole.
            String packageName = desc;
            if (idx >= 0) {
                packageName = desc.substring(0, idx);
            }

            boolean found = false;
            boolean possiblyFoundPre15 = false;
            // The loop ends as soon as a rule matches. When none does, all six rules are visited,
            // so possiblyFoundPre15 is then true if the descriptor contains any rule's text or is
            // absent from referencesPre41647.
            for (int loopIndex = 0; (loopIndex < VALID_CIC_API_PACKAGE_COMPONENTS.length) && !found; loopIndex++) {
                String apiName = VALID_CIC_API_PACKAGE_COMPONENTS[loopIndex];
                
                if (desc.indexOf(apiName) >= 0) {
                    possiblyFoundPre15 = true;
                }
                else if (!referencesPre41647.contains(desc)) {
                    // flag as possibly passing pre-1.5 check if this was referenced in the code but not
                    // in the field or local variable descriptors.
                    possiblyFoundPre15 = true;
                }

                // Dot-prefixed rules match by suffix, and the others match by whole package name.
                if (apiName.startsWith(".")) { //$NON-NLS-1$
                    if (packageName.endsWith(apiName)) {
                        found = true;
                    }
                } else {
                    if (packageName.equals(apiName)) {
                        found = true;
                    }
                }
            }

            if (!found) {                
                // If we cannot check for APIs, or if the class references preceded the API check and preceded 1.5.2.
                // the error is just a warning.
                int serverity = IStatus.ERROR;
                // Worked case: com.ibm.cic.agent.internal.Foo matches no rule. It is an ERROR,
                // unless API checking is off, or the pre-1.5 flag is set and the target IM version
                // is below 1.5.2; in either of those cases it is a WARNING.
                if ((!canCheckOfferingBundleAPI())
                    || (possiblyFoundPre15 && fIMCompatibility.compareTo(new Version("1.5.2")) < 0)) { //$NON-NLS-1$
                    serverity = IStatus.WARNING;
                }
                // The message names the JAR file, the referenced class and the class that
                // references it.
                String msg = Messages.bind(Messages.PluginArtifactCheck_CicApiError, new Object[] { thisFile.getName(), desc, thisFileName });
                result = new Status(serverity, "com.ibm.cic.author.core", msg); //$NON-NLS-1$
            }
        } else if (desc.startsWith("org.eclipse.swt") && fIMCompatibility.compareTo(new Version("1.7.1")) > 0) { //$NON-NLS-1$ //$NON-NLS-2$
            // SWT references outside the product prefixes produce a warning only when the target
            // IM version is strictly above 1.7.1; descriptors with a product prefix never reach
            // this branch.
            result = new Status(IStatus.WARNING, "com.ibm.cic.author.core", Messages.PluginArtifactCheck_SWTDeprecated); //$NON-NLS-1$
        }

        return result;
    }

    /*
     * 1. Look for com.ibm.cic usage in classes 2. Also look for specific CIC extension points 3. Also look for plugin
     * nesting.
     */
    private IStatus processPluginJAR(File jarFile, boolean verifyRequiredBundles, boolean checkForLocationBundle) {

        // Collects this JAR's findings; addToStatus keeps only one status per distinct message, so
        // repeated references that produce identical messages are reported once.
        CicMultiStatus status = Statuses.ST.createMultiStatus();

        ZipFile zipFile = null;

        try {
            zipFile = new ZipFile(jarFile);
            ZipEntry ze1 = null;

            //Only process offering bundles
            if (verifyRequiredBundles) {
                // Top-level JARs with no manifest, or whose manifest requires no com.ibm.cic.
                // bundle, are skipped with an empty status; nested JARs bypass this gate.
                ze1 = zipFile.getEntry(BUNDLE_MANIFEST);
                if (ze1 == null)
                    return status;
                if (!isOfferingBundle(zipFile.getInputStream(ze1)))
                    return status;
            }

            // plugin.xml is parsed once per JAR and reused for every entry; it is null when the
            // JAR has no plugin.xml at its root.
            Document pluginXml = getPluginXml(zipFile);

            Enumeration zipEntries = zipFile.entries();
            while (zipEntries.hasMoreElements()) {
                ZipEntry zze = (ZipEntry) zipEntries.nextElement();
                if (zze.isDirectory())
                    continue;

                // Tying the count to the manifest entry means a JAR is counted once rather than
                // once per entry. A JAR without a manifest is never counted, even if its
                // plugin.xml declares the extension.
                if (zze.getName().equals(BUNDLE_MANIFEST)) {
                    //Look for the bundle which has location detection check extension.   						
                    if ((pluginXml != null) && isLocationCheckBundle(pluginXml)) {
                        countLocationCheckBundle++;
                    }
                }

                // Only top-level license-text bundles have their Require-Bundle header validated,
                // and that happens at the manifest entry; that manifest entry is then not also
                // examined as a JAR or class.
                if (verifyRequiredBundles && zze.getName().equals(BUNDLE_MANIFEST) && (pluginXml != null)
                    && isLicenseAgreementBundle(pluginXml)) {
                    IStatus bst = validateLicenseAgreementRequiredBundles(zipFile);
                    status.addAll(bst);
                } else {
                    // Recursively process JARs for CIC usage.
                    if (zze.getName().endsWith(JAR_SUFFIX)) {// unzip nested jar file to temp file
                        // Nested JARs are copied to a temp file and scanned with
                        // verifyRequiredBundles false, so no offering-bundle or license checks
                        // apply to them; their findings are merged through addToStatus.
                        InputStream is = new BufferedInputStream(zipFile.getInputStream(zze));
                        String fName = new File(zze.getName()).getName();
                        File tmpJar = TempUtil.createTempFile(fName, JAR_SUFFIX);
                        FileUtil.copyStream(is, tmpJar, new NullProgressMonitor());
                        addToStatus(status, processPluginJAR(tmpJar, false, checkForLocationBundle));
                        // The temp copy is removed once the recursive scan has returned.
                        tmpJar.delete();
                    } else if (zze.getName().endsWith(CLASS_SUFFIX)) {
                        // Skip class files that cannot be read
                        IClassFileReader classFileReader = ToolFactory.createDefaultClassFileReader(zipFile.getInputStream(zze),
                            IClassFileReader.ALL);
                        // The JDT reader is used here only as a readability test; the class is
                        // then read again by Ant's ClassFile, which supplies the dotted class
                        // references checked below.
                        if (classFileReader == null) {
                            continue;
                        }
                        ClassFile ai = new ClassFile();
                        ai.read(zipFile.getInputStream(zze));
                        Vector<String> v2 = ai.getClassRefs();
                        // Field and local-variable types of the same class, formatted to match
                        // getClassRefs, only affect whether an unmatched reference is downgraded
                        // to a warning.
                        List<String> referencesPre41647 = getReferencesUsingClassReader(zipFile, zze);
                        for (String desc : v2) {
                            addToStatus(status, checkDescriptorForCicReference(jarFile, ai.getFullClassName(), desc, referencesPre41647));
                        }
                    }
                }
            }

        } catch (Exception e) {
            // Any failure while reading the JAR or one of its entries becomes a single ERROR
            // carrying the exception and file path. Findings gathered before the failure are kept,
            // and later entries are not scanned.
            addToStatus(status, new Status(IStatus.ERROR,"com.ibm.cic.author.core", e.getMessage() + " while processing file: " + //$NON-NLS-1$ //$NON-NLS-2$
                                                                                jarFile.toString(), e));
        } finally {
            if (zipFile != null) {
                try {
                    // Close failures are ignored so that they cannot replace the result being
                    // returned.
                    zipFile.close();
                } catch (IOException e) {
                }
            }
            zipFile = null;
        }
        return status;
    }

    /*
     * Uses the IClassFileReader to get the class references from IFieldInfo and ILocalVariableTableEntry, and returns a
     * list of them formatted to match the output of ClassFile.getClassRefs(). This is only used to give a less severe
     * status for references that don't match the valid CIC API package components.
     */
    private List<String> getReferencesUsingClassReader(ZipFile file, ZipEntry entry) throws IOException 
    {
        // Descriptors are deduplicated and kept in insertion order; the class stream is opened
        // afresh here, independently of the streams the caller used.
        List<String> refs = new ArrayList<String>();
        IClassFileReader classFileReader = ToolFactory.createDefaultClassFileReader(file.getInputStream(entry), IClassFileReader.ALL);
        IFieldInfo[] fieldInfos = classFileReader.getFieldInfos();
        for (IFieldInfo fieldInfo : fieldInfos) {
            String descriptor = formatDescriptor(fieldInfo.getDescriptor());
            if (!refs.contains(descriptor)) {
                refs.add(descriptor);
            }
        }
        IMethodInfo[] methodInfos = classFileReader.getMethodInfos();
        for (IMethodInfo methodInfo : methodInfos) {
            ILocalVariableTableEntry[] localVariableEntries = new ILocalVariableTableEntry[0];
            ICodeAttribute codeAttribute = methodInfo.getCodeAttribute();
            // Methods without a Code attribute, such as abstract or native ones, contribute no
            // entries. The same holds for methods without a LocalVariableTable, which javac writes
            // only when local-variable debug info is enabled.
            if (codeAttribute != null) {
                ILocalVariableAttribute localVariableAttribute = codeAttribute.getLocalVariableAttribute();
                if (localVariableAttribute != null)
                    localVariableEntries = localVariableAttribute.getLocalVariableTable();
            }
            for (ILocalVariableTableEntry localVariableEntry : localVariableEntries) {
                String descriptor = formatDescriptor(localVariableEntry.getDescriptor());
                if (!refs.contains(descriptor)) {
                    refs.add(descriptor);
                }
            }
        }
        return refs;
    }

    /*
     * formats the descriptor given by an IFieldInfo or ILocalVariable to match the same format as the output of
     * ClassFile.getClassRefs() so we can compare the results
     */
    private String formatDescriptor(char[] descriptor) 
    {
        String formattedDescriptor = new String(descriptor);
        formattedDescriptor = formattedDescriptor.replace("/", ".");
        formattedDescriptor = formattedDescriptor.replace(";", "");
        int firstIndexOfL = formattedDescriptor.indexOf("L");
        if (firstIndexOfL >= 0) {
            formattedDescriptor = formattedDescriptor.substring(firstIndexOfL + 1);
        }
        return formattedDescriptor;
    }

    /**
     * Add <code>toAdd</code> to <code>toUpdate</code> as long as <code>toAdd</code> is not OK, has a non-empty
     * message and no child of <code>toUpdate</code> has the same message
     * 
     * @param toUpdate
     *                the status to update
     * @param toAdd
     *                the status to add
     * @return <code>toUpdate</code> for convenience
     */
    CicMultiStatus addToStatus(CicMultiStatus toUpdate, IStatus toAdd) {
        // OK statuses and those with null or empty messages are dropped. Otherwise the message is
        // compared with each direct child of toUpdate, not with deeper descendants.
        if (toAdd.isOK() || toAdd.getMessage() == null || toAdd.getMessage().length() == 0) {
            return toUpdate;
        }

        for (int i = 0; i < toUpdate.getChildren().length; i++) {
            if (toAdd.getMessage().equals(toUpdate.getChildren()[i].getMessage()))
                return toUpdate;
        }
        toUpdate.add(toAdd);
        return toUpdate;
    }

    /*
     * 1. check <Required-Bundle:> in the jar manifest file for each bundle specified and it should be optional
     */
    private IStatus validateLicenseAgreementRequiredBundles(ZipFile zipFile) throws IOException, BundleException {
        // Reads Require-Bundle from the manifest; if the JAR has no manifest, or parsing yields
        // null or no elements, the returned status has no children.
        CicMultiStatus bst = Statuses.ST.createMultiStatus();
        ZipEntry ze = zipFile.getEntry(BUNDLE_MANIFEST);
        if (ze != null) {
            InputStream is = null;
            try {
                is = zipFile.getInputStream(ze);
                Manifest mf = new Manifest(is);
                String bundleHeader = mf.getMainAttributes().getValue("Require-Bundle"); //$NON-NLS-1$
                ManifestElement[] reqBundles = ManifestElement.parseHeader("Require-Bundle", bundleHeader); //$NON-NLS-1$
                if (reqBundles != null && reqBundles.length > 0) {
                    boolean licenseAgreementBundleFound = false;
                    for (ManifestElement e : reqBundles) {
                        // Only the first value component, the bundle symbolic name, is compared;
                        // for example, com.ibm.cic.common.core;bundle-version=1.0 yields
                        // com.ibm.cic.common.core.
                        String bundleName = e.getValueComponents()[0];
                        if (bundleName.equals(LICENSE_AGREEMENT_EXTENSION_POINT_CONTRIBUTOR)) {
                            licenseAgreementBundleFound = true;
                        } else {
                            // Every other required bundle must carry resolution:=optional. For the
                            // header com.ibm.cic.common.core, org.foo;resolution:=optional,
                            // org.bar, only org.bar is reported: as an ERROR when targeting IM
                            // 1.5.0 or later, and as a WARNING below that.
                            String resValue = e.getDirective(BUNDLE_RESOLUTION_ATTR);
                            if (resValue == null || !resValue.equals(BUNDLE_RESOLUTION_VALUE_OPTIONAL)) {
                                String msg = Messages.bind(Messages.LicenseAgreement_InvalidRequiredBundle, zipFile.getName(), bundleName);
                                int severity = fIMCompatibility.compareTo(new Version("1.5.0")) >= 0 ? IStatus.ERROR : IStatus.WARNING;                                
                                addToStatus(bst, new Status(severity, "com.ibm.cic.author.core", msg)); //$NON-NLS-1$
                            }
                        }
                    }
                    // The contributor of the license-text extension point must itself be a
                    // required bundle; its absence is reported with the same version-based
                    // severity.
                    if (!licenseAgreementBundleFound) {
                        String msg = Messages.bind(Messages.LicenseAgreement_MissingExtPointContributor, zipFile.getName(),
                            LICENSE_AGREEMENT_EXTENSION_POINT_CONTRIBUTOR);
                        int severity = fIMCompatibility.compareTo(new Version("1.5.0")) >= 0 ? IStatus.ERROR : IStatus.WARNING;                                
                        addToStatus(bst, new Status(severity, "com.ibm.cic.author.core", msg)); //$NON-NLS-1$
                    }
                }
            } finally {
                FileUtil.close(is);
            }
        }
        return bst;
    }

    /*
     * A bundle is considered to be an offering bundle if it has <“Require-Bundle”> headers in the jar manifest file and
     * at least one of them must starts with com.ibm.cic
     */
    private boolean isOfferingBundle(InputStream is) throws IOException {
        // A BundleException from header parsing is treated as not an offering bundle, while an
        // IOException from reading the manifest propagates to the caller.
        try {
            Manifest mf = new Manifest(is);
            String bundleHeader = mf.getMainAttributes().getValue("Require-Bundle"); //$NON-NLS-1$
            ManifestElement[] reqBundles = ManifestElement.parseHeader("Require-Bundle", bundleHeader); //$NON-NLS-1$
            if (reqBundles != null && reqBundles.length > 0) {
                for (ManifestElement e : reqBundles) {
                    // For example, Require-Bundle: org.foo, com.ibm.cic.agent.core returns true at
                    // the second element; the finally block closes the stream on every path.
                    String bundleName = e.getValueComponents()[0];
                    if (bundleName.startsWith(CIC_PREFIX)) // At least one needs to start with CIC
                        return true;
                }
            }
        } catch (BundleException e) {
            return false;
        } finally {
            FileUtil.close(is);
        }
        return false;
    }

    /*
     * look after the plugin.xml
     */
    private Document getPluginXml(ZipFile zipFile) throws IOException, ParserConfigurationException, SAXException {
        // Only a plugin.xml at the JAR root is read, and a missing entry returns null. Parse
        // errors propagate to processPluginJAR, which turns them into an ERROR for the whole JAR.
        Document doc = null;
        ZipEntry ze = zipFile.getEntry(PLUGIN_XML);
        if (ze != null) {
            // Create a factory
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setNamespaceAware(true);
            factory.setValidating(false);
            factory.setIgnoringComments(true);
            // do not resolve external entities or DTDs
            factory.setFeature("http://xml.org/sax/features/external-general-entities", false); //$NON-NLS-1$
            factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false); //$NON-NLS-1$
            factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false); //$NON-NLS-1$
            factory.setExpandEntityReferences(false);

            InputStream is = null;
            try {
                is = zipFile.getInputStream(ze);
                // Use the factory to get a DOM document
                DocumentBuilder builder = factory.newDocumentBuilder();
                doc = builder.parse(is);
            } finally {
                FileUtil.close(is);
            }
        }
        return doc;
    }

    /*
     * 1. Find all extension elements 2. Check the "point" attribute on each.
     */
    private boolean doesBundleExtendExtensionPoint(Document pluginXml, String extensionPointToFind) throws Exception {
        // getElementsByTagName finds extension elements at any depth. Elements without a point
        // attribute are skipped, and the attribute must equal the target exactly.
        NodeList children = pluginXml.getElementsByTagName(EXTENSION_ELEMENT);
        for (int x = 0; x < children.getLength(); x++) {
            Node next = children.item(x);
            Node epAttr = next.getAttributes().getNamedItem(EXTENSION_POINT_ATTR);
            if (epAttr != null) {
                String extensionPoint = epAttr.getNodeValue();
                if (extensionPoint.equals(extensionPointToFind))
                    return true;
            }
        }
        return false;
    }

    /*
     * 1. Look for extension point: com.ibm.cic.common.core.licenseText
     */
    private boolean isLicenseAgreementBundle(Document pluginXml) throws Exception {
        // True when any extension targets the license-text point; it is consulted only for
        // top-level JARs, at their manifest entry.
        return doesBundleExtendExtensionPoint(pluginXml, LICENSE_AGREEMENT_EXTENSION_POINT);
    }

    /*
     * 1. Look for extension point: com.ibm.cic.agent.core.locationChecks
     */
    private boolean isLocationCheckBundle(Document pluginXml) throws Exception {
        // True when any extension targets the location-check point; each JAR for which this holds
        // adds one to countLocationCheckBundle.
        return doesBundleExtendExtensionPoint(pluginXml, LOCATION_CHECK_EXTENSION_POINT);
    }
}
