package com.ibm.cic.author.core.internal.check;

import com.ibm.cic.author.core.internal.CicAuthorCorePlugin;
import com.ibm.cic.author.core.internal.Messages;
import com.ibm.cic.common.core.model.ExtensionCategory;
import com.ibm.cic.common.core.model.IAssembly;
import com.ibm.cic.common.core.model.IContent;
import com.ibm.cic.common.core.model.IIncludedShareableEntity;
import com.ibm.cic.common.core.model.IInstallableUnit;
import com.ibm.cic.common.core.model.IOfferingOrFix;
import com.ibm.cic.common.core.model.IShareableEntity;
import com.ibm.cic.common.core.model.IShareableUnit;
import com.ibm.cic.common.core.model.adapterdata.IArtifact;
import com.ibm.cic.common.core.model.adapterdata.IArtifactKey;
import com.ibm.cic.common.core.model.utils.OfferingUtil;
import com.ibm.cic.common.core.repository.IRepository;
import com.ibm.cic.common.core.utils.FileUtil;
import com.ibm.cic.common.core.utils.MultiStatus;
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
import java.util.jar.Manifest;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Status;
import org.eclipse.jdt.core.ToolFactory;
import org.eclipse.jdt.core.util.IClassFileReader;
import org.eclipse.jdt.core.util.IFieldInfo;
import org.eclipse.jdt.core.util.ILocalVariableTableEntry;
import org.eclipse.jdt.core.util.IMethodInfo;
import org.eclipse.osgi.util.ManifestElement;
import org.osgi.framework.BundleException;
import org.osgi.framework.Constants;
import org.osgi.framework.Version;

/**
 * This class checks the plugin bundles of an offering for references to
 * CIC classes that are not part of the CIC API.
 * 
 */
public class OfferingBundleAPICheck {
	private IRepository artifactsRepository;
	private Collection/*IArtifact*/ artifacts;
	private IContent content;
	private boolean suppressApiCheckErrors;

	private final static String BUNDLE_MANIFEST = "META-INF/MANIFEST.MF"; //$NON-NLS-1$
	private final static String CIC_PREFIX = "com.ibm.cic."; //$NON-NLS-1$
	private final static String CLASS_SUFFIX = ".class"; //$NON-NLS-1$
	private final static String JAR_SUFFIX = ".jar"; //$NON-NLS-1$
	private final static Version INITIAL_AGENT_VERSION_SUPPORTED = new Version ("1.1.1000"); //$NON-NLS-1$
	/**
	 * Matched with indexOf(...) > 0, so a component at the very start of a descriptor is not
	 * counted; descriptors begin with 'L', so none do.
	 */
	private final static String[] VALID_CIC_API_PACKAGE_COMPONENTS = {"/api", "/extensions", "com/ibm/cic/common/core/model", "com/ibm/cic/common/ui/wizards"}; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
	
	private List /*String*/ offeringBundles = new ArrayList();

	public OfferingBundleAPICheck(IRepository artifactsRepository, Collection/*IArtifact*/ artifacts, IContent content, boolean suppressApiCheckErrors){
		this.artifactsRepository = artifactsRepository;
		this.artifacts = artifacts;
		this.content = content;
		this.suppressApiCheckErrors = suppressApiCheckErrors;
	}
	
	/**
	 * Returns true if API check violations may be reported as errors.
	 * <br>
	 * Conditions checked for are:
	 * <ul>
	 * <li> errors are not suppressed
	 * <li> the content is an offering or fix
	 * <li> its minimum agent tolerance is not less than 1.1.1000
	 * </ul>
	 * 
	 * @return true if may be run, otherwise false.
	 */
	private boolean canCheckOfferingBundleAPI() {
		// Suppression or content that is not an offering or fix downgrades violations to warnings;
		// it does not skip the scan.
		if (suppressApiCheckErrors || !(content instanceof IOfferingOrFix)) {
			return false;
		}
		
		IOfferingOrFix offeringOrFix = (IOfferingOrFix) content;
		
		if (OfferingUtil.isMinimumAgentToleranceLessThan(offeringOrFix, INITIAL_AGENT_VERSION_SUPPORTED)) {
			return false;
		}
		
		return true;
	}
	
	/**
	 * This method walks the content entities within the entire offering, and identifies the
	 * artifact ids of installable units whose expression references a program extension category.
	 */
	private void computeOfferingBundles() {
		// Only offerings and fixes are walked, so for other content offeringBundles stays empty
		// and check reports nothing.
		if (content instanceof IOfferingOrFix) {
			for (Iterator iterator = ((IOfferingOrFix)content).getInstallableUnits().iterator(); iterator.hasNext();) {
				IInstallableUnit iu = (IInstallableUnit)iterator.next();
				computeOfferingBundles(iu);
			}
			computeOfferingBundles(((IOfferingOrFix)content).getAssembly());
		}
	}

	/**
	 * This method walks the content entities below the given entity, and identifies the
	 * artifact ids of installable units whose expression references a program extension category.
	 * 
	 * @param se A shareable entity of some sort, one of IAssembly, IShareableUnit, IInstallableUnit
	 */
	private void computeOfferingBundles(IShareableEntity se) {
		if (se instanceof IAssembly) {
			for (Iterator iterator = ((IAssembly)se).getChildren().iterator(); iterator.hasNext();) {
				IIncludedShareableEntity ise = (IIncludedShareableEntity)iterator.next();
				computeOfferingBundles(ise.getShareableEntity());
			}
		} else if (se instanceof IShareableUnit) {
			for (Iterator iterator = ((IShareableUnit)se).getInstallableUnits().iterator(); iterator.hasNext();) {
				IInstallableUnit iu = (IInstallableUnit)iterator.next();
				computeOfferingBundles(iu);
			}
		} else {
			// Installable units reached directly are not handled by this overload; callers pass
			// them to the IInstallableUnit overload.
			return;
		}
	}

	
	/**
	 * This method looks at the installable unit's expression. If the expression references a program extension category 
	 * (like org.eclipse.ui.views or java.servlet) then it adds the installable unit's artifact id to a list of "plugin" artifacts 
	 * contained within the offering/featurefix.
	 * 
	 * @param iu The installable unit to be analyzed.
	 */
	private void computeOfferingBundles(IInstallableUnit iu) {
		// If the expression is non-existant, the artifacts within the IU are not installed anywhere so do 
		// no further checking.
		if (iu.getExpression() == null) return;
		
		String expression = iu.getExpression().toString();
		// The first matching category is enough; the unit is added at most once.
		for (int i=0; i<ExtensionCategory.ALL.length; i++) {
			// If the IU has an expression that contains a program extension category term, then 
			// push the IU's artifactid into the list of offeringBundles. This identifies whether the 
			// bundle is a "plugin" or not.
			if (expression.indexOf(ExtensionCategory.ALL[i]) >= 0) {
				// Get the artifactid if possible and push it into the offeringBundles list
				String artifactId = getArtifactIdFromInstallableUnit(iu);
				// Units from which no artifact id can be derived are skipped.
				if (artifactId != null && !offeringBundles.contains(artifactId)) {
					offeringBundles.add(artifactId);
				}
				return;
			}			
		}
	}
	
	/**
	 * This method attempts to get the artifact id from a an installable unit. This method does not
	 * look at the id contained in an EclipseAdapterData object, but at the keys of its artifacts.
	 * 
	 * @param iu the installablet unit containing the artifact
	 * @return the artifact id, or null
	 */
	private String getArtifactIdFromInstallableUnit(IInstallableUnit iu) {
		// We only handle Eclipse IU's
		if (!(iu.getAdapterData() instanceof EclipseAdapterData)) {
			return null;
		}
		
		// Get the artifact id of one of the artifacts
		EclipseAdapterData adapterData = (EclipseAdapterData)iu.getAdapterData();
		// Takes the first Eclipse artifact with a key; any other artifacts of the unit are
		// ignored.
		for (Iterator artifactIter = adapterData.getArtifacts().iterator(); artifactIter.hasNext();) {
			IArtifact artifact = (IArtifact)artifactIter.next();
			if (artifact instanceof EclipseArtifact) {
				IArtifactKey artifactKey = ((EclipseArtifact)artifact).getKey();
				if (artifactKey != null) {
					return artifactKey.getId().getId();
				}
			}
		}
		
		return null;
	}

	/**
	 * This method will look at the side files within the offering or fix to determine whether
	 * the files comply with the (CIC) API rules. If the offering or fix contains artifacts that
	 * are not part of the CIC API package, then this method will return an error level status 
	 * on the condition that the minimum agent level is 1.1.1, or better. If the minimum agent 
	 * level is less than 1.1.1, then this method will return a warning level status.
	 * <br>
	 * Side files that are not part of the offering, or sync packages are ignored. 
	 * 
	 * @return An IStatus indicating the applicability of this audit.
	 * */
	public IStatus check() {
		// Don't attempt to run if no side files, no repository or no content
		if (artifacts == null || artifactsRepository == null || content == null){
			return Status.OK_STATUS;
		}
		
		// compute plugin artifacts for the offering
		computeOfferingBundles();
				
		MultiStatus status = new MultiStatus();
		
		for (Iterator artifactsIterator = artifacts.iterator(); artifactsIterator.hasNext();) {
			IArtifact artifact = (IArtifact)artifactsIterator.next();
			
			// We only handle Eclipse IU's
			if (!(artifact instanceof EclipseArtifact)) continue;
			
			IArtifactKey key = ((EclipseArtifact)artifact).getKey();
		
			// Ignore cic side files
			String id = key.getId().getId();
			// An artifact is checked only if it is not CIC itself, belongs to a plugin unit, and
			// has the plugin qualifier.
			if (id.startsWith(CIC_PREFIX)) continue;
			// Ignore the check agent update
			if (id.equals("com.ibm.check.agent.update")) continue; //$NON-NLS-1$
			// Not a bundle - ignore (can't be plugin)
			if (!(offeringBundles.contains(id))) continue;
			// Not a "plugin" bundle, - ignore
			if (!(key.getQualifier().equals("plugin"))) continue; //$NON-NLS-1$
			
			// Need to do test. Build path to get artifact.
			IPath artifactPath = new Path(artifactsRepository.getLocationStr()).append("plugins").append(key.getId().getId()+"_"+key.getVersion()).addFileExtension("jar"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			// Runs only with assertions enabled; otherwise a missing jar makes processPluginJAR
			// open nothing and return an empty status.
			assert artifactPath.toFile().exists();
			
			status.add(processPluginJAR(artifactPath.toFile(), true));
		}
		
		// Anything not OK is written to the plugin log as well as returned.
		if (!status.isOK()) {
			CicAuthorCorePlugin.getDefault().getLog().log(status);
		}
		
		return status;
	}


	private IStatus checkDescriptorForCicReference(File file, char []className, char [] buf) {
		String descriptor = new String(buf);
		// A field type such as "Lcom/ibm/cic/x/Y;" matches at index 1; primitive and array
		// descriptors without an object prefix are never matched.
		if (descriptor.indexOf("com/ibm/cic") > 0 //$NON-NLS-1$
			|| descriptor.indexOf("com/ibm/ws/sync") > 0 //$NON-NLS-1$
			|| descriptor.indexOf("com/ibm/ws/pak") > 0) { //$NON-NLS-1$
			
			boolean foundValidCICAPI = false;
			for (int i=0; i<VALID_CIC_API_PACKAGE_COMPONENTS.length; i++) {
				if (descriptor.indexOf(VALID_CIC_API_PACKAGE_COMPONENTS[i]) > 0) {
					foundValidCICAPI = true;
					break;
				}
			}
			
			if (!foundValidCICAPI) {
				String errorText = Messages.bind(Messages.PluginArtifactCheck_CicApiError, 
						new Object[]{file.getName(), 
						descriptor.replace('/','.').substring(1,descriptor.length()-1), //strip off 'L' and ';'
						new String(className).replace('/','.')});
				
				// Each violation is an error only when canCheckOfferingBundleAPI holds; otherwise
				// it is a warning.
				if (canCheckOfferingBundleAPI()) {
					return new Status(IStatus.ERROR, "com.ibm.cic.author.core", errorText); //$NON-NLS-1$
				} else {
					return new Status(IStatus.WARNING, "com.ibm.cic.author.core", errorText); //$NON-NLS-1$
				}
			}
			
		}
		return Status.OK_STATUS;
	}


	/**
	 * Recursive method to find any references to invalid classes in a jar file.
	 * @param checkIfOfferingBundle if true check the manifest for an 'com.ibm.cic.' entry as a Require-Bundle
	 */
	private IStatus processPluginJAR(File jar, boolean checkIfOfferingBundle) {
		MultiStatus multiStatus = new MultiStatus();
		ZipFile zipFile = null;

		try {
			zipFile = new ZipFile(jar);
			ZipEntry entry = null;
			
			// Only the outer jar has to be a bundle that requires CIC; nested jars are scanned
			// without a manifest check.
			if (checkIfOfferingBundle &&
				(entry = zipFile.getEntry(BUNDLE_MANIFEST)) == null){
				return multiStatus;
			}
			
			if (checkIfOfferingBundle && (!isOfferingBundle(zipFile.getInputStream(entry)))){
				return multiStatus;
			}
			
			// Maybe we have something to do
			for (Enumeration eNum=zipFile.entries(); eNum.hasMoreElements();) {
				entry = (ZipEntry)eNum.nextElement();
				
				if (entry.isDirectory()) {
					continue;
				}

				if (entry.getName().endsWith(JAR_SUFFIX)){

					BufferedInputStream is = new BufferedInputStream(zipFile.getInputStream(entry));
					File temp = TempUtil.createTempFile(entry.getName(), JAR_SUFFIX);
					// ZipFile needs a real file, so the nested entry is copied out first.
					FileUtil.copyStream(is, temp, new NullProgressMonitor());
					
					addToStatus(multiStatus, processPluginJAR(temp, false)); //Find API misuse in inner plugin
					
					// This delete is skipped if the nested scan throws, which leaves the temp file
					// behind.
					temp.delete();
				} else if (entry.getName().endsWith(CLASS_SUFFIX)){
					IClassFileReader classReader = ToolFactory.createDefaultClassFileReader(zipFile.getInputStream(entry), IClassFileReader.ALL);
					if (classReader==null) {
						// Unreadable class file
						continue;
					}
					
					IFieldInfo[] fields = classReader.getFieldInfos();
					for (int i = 0; i < fields.length; i++) {
						addToStatus(multiStatus, checkDescriptorForCicReference(jar, classReader.getClassName(), fields[i].getDescriptor()));
					}
					IMethodInfo[] methods = classReader.getMethodInfos();
					for (int i = 0; i < methods.length; i++) {
						// Abstract methods have no code, classes without debug info no local variable table
						if (methods[i].getCodeAttribute() == null || methods[i].getCodeAttribute().getLocalVariableAttribute() == null) {
							continue;
						}
						ILocalVariableTableEntry[] localVars = methods[i].getCodeAttribute().getLocalVariableAttribute().getLocalVariableTable();
						for (int k = 0; k < localVars.length; k++) {
							addToStatus(multiStatus, checkDescriptorForCicReference(jar, classReader.getClassName(), localVars[k].getDescriptor()));
						}
					}
				}
			}
			return multiStatus;
		} catch (Exception e) {
			return multiStatus;
		} finally {
			if (zipFile != null) {
				try { zipFile.close(); } 
				catch (IOException e) {}
			}
			zipFile = null;
		}
	}

	/**
	 * Adds a status only if it is not OK, has a non-empty message, and its message is not already
	 * there, so a repeated reference is reported once per jar.
	 */
	MultiStatus addToStatus(MultiStatus multiStatus, IStatus status) {
		if (status.isOK()){
			return multiStatus;
		}

		if (status.getMessage()==null||status.getMessage().length()==0){
			return multiStatus;
		}

		for (int i=0; i<multiStatus.getChildren().length; i++){
			if (status.getMessage().equals(multiStatus.getChildren()[i].getMessage())){
				return multiStatus;
			}
		}

		multiStatus.add(status);
		
		
		return multiStatus;
	}
	
	/**
	 * Find out if bundle has any 'com.ibm.cic' Require-Bundle entries
	 */
	private boolean isOfferingBundle(InputStream stream) throws IOException{
		try {
			Manifest manifest = new Manifest(stream);
			// A missing header yields null from parseHeader, and the bundle is then treated as not
			// requiring CIC.
			String requires = manifest.getMainAttributes().getValue(Constants.REQUIRE_BUNDLE);
			ManifestElement[] requiredBundles = ManifestElement.parseHeader(Constants.REQUIRE_BUNDLE, requires);

			if (requiredBundles != null && requiredBundles.length > 0){
				for (int i=0; i<requiredBundles.length; i++) {
					// The first value component is the bundle symbolic name.
					String id = requiredBundles[i].getValueComponents()[0];
					if (id.startsWith(CIC_PREFIX)){
						return true;
					}
				}
			}	
		} catch (BundleException e2) {
			// Problem with manifest format
		}finally {
			// Closes the entry stream in all cases, including when the manifest is malformed.
			stream.close();
		}
		
		return false;
	}
}
