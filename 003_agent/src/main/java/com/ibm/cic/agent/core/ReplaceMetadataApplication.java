/*
 * Parses five positional values and one optional flag, then opens each semicolon-separated
 * repository and walks down three levels: offerings whose id starts with a prefix and whose
 * version matches exactly, then their shareable units whose id starts with a second prefix, then
 * those units' installable units whose id starts with a third prefix. For each matching
 * installable unit it prints either two property lines or an XML copy of the unit that carries
 * those properties. Each level's output is indented two spaces deeper than the one above. The
 * fields are written once by processArgs and only read afterwards, so processArgs must run before
 * processRepositories.
 */
package com.ibm.cic.agent.core;

import com.ibm.cic.agent.core.cmd.CmdLine;
import com.ibm.cic.agent.internal.core.Messages;
import com.ibm.cic.agent.internal.core.MetadataReplacer;
import com.ibm.cic.common.core.model.IInstallableUnit;
import com.ibm.cic.common.core.model.IOffering;
import com.ibm.cic.common.core.model.IShareableUnit;
import com.ibm.cic.common.core.model.SimpleIdentity;
import com.ibm.cic.common.core.model.internal.CICWriter;
import com.ibm.cic.common.core.preferences.CicCommonSettings;
import com.ibm.cic.common.core.repository.IContentRepository;
import com.ibm.cic.common.core.repository.IRepository;
import com.ibm.cic.common.core.repository.RepositoryGroup;
import com.ibm.cic.common.core.repository.RepositoryUtils;
import com.ibm.cic.common.core.utils.IdentityUtil;
import com.ibm.cic.common.core.utils.LinkedProperties;
import com.ibm.cic.common.core.utils.NLS;
import com.ibm.cic.common.core.utils.PlatformUtils;

import java.io.IOException;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.equinox.app.IApplication;
import org.eclipse.equinox.app.IApplicationContext;
import org.osgi.framework.Version;

/**
 * Command-line application that prints metadata replacement data for matching installable units.
 */
public class ReplaceMetadataApplication implements IApplication {
	
	/**
	 * Matched case-insensitively; when present, processIu prints full XML instead of the two
	 * property lines.
	 */
	private static final String SHOW_METADATA_REPLACEMENTS = "-showMetadataReplacements"; //$NON-NLS-1$
	
	private boolean showMetadataReplacements = false;
	private String repositoryPath;
	private String offeringIdPrefix;
	private Version offeringVersion;
	private String suIdPrefix;
	private String iuIdPrefix;

	@Override
	public Object start(IApplicationContext context) throws Exception {
		try {
			// Sets non-admin mode and the instance area before any repository is opened.
			CicCommonSettings.setAccessRightsMode(CicCommonSettings.AccessRights.NON_ADMIN_MODE);
			CicCommonSettings.setIsNativeAdministrator(false);
			CicCommonSettings.setInstanceArea();

			String[] args = (String[]) context.getArguments().get(IApplicationContext.APPLICATION_ARGS); 
			// Only the array returned here is parsed, so anything ignoreArguments removes is never
			// checked by processArgs.
			args = CmdLine.CL.ignoreArguments(args);

			processArgs(args);

			processRepositories();
			
		} catch (Throwable t) {
			// Catching Throwable means usage errors, a malformed version and repository or resolve
			// failures all end with exit code 1 instead of propagating.
			System.err.println(t.toString());
			PlatformUtils.disableErrorOutput();
			return 1;
		}
		
		return IApplication.EXIT_OK;
	}

	@Override
	public void stop() {
	}

	/**
	 * A dash-prefixed token other than the flag throws at once; the rest are collected in order.
	 * The array is sized to args.length, so surplus positionals fit and are rejected by the count
	 * check below. For example, "r1;r2 com.x 1.0.0 su. iu." gives repositoryPath "r1;r2", offering
	 * version 1.0.0, and prefixes "com.x", "su." and "iu.".
	 */
	private void processArgs(String[] args) {
		String[] arguments = new String[args.length];
		int count = 0;
		
		for(String arg : args) {
			if (arg.equalsIgnoreCase(SHOW_METADATA_REPLACEMENTS)) {
				showMetadataReplacements = true;
			} else if (arg.startsWith("-")) { //$NON-NLS-1$
				usageError();
			} else {
				arguments[count++] = arg;
			}
		}
		
		if (count != 5)
			usageError();
		
		repositoryPath = arguments[0];
		offeringIdPrefix = arguments[1];
		// The Version constructor throws on a badly formed string, which start reports as exit
		// code 1.
		offeringVersion = new Version(arguments[2]);
		suIdPrefix = arguments[3];
		iuIdPrefix = arguments[4];
	}

	private void usageError() {
		throw new IllegalArgumentException(Messages.ReplaceMetadataApplication_usageError);
	}

	private void processRepositories() throws Exception {
		// Locations are handled one after another; an exception from one stops all later ones.
		for(String repositoryLocation : repositoryPath.split(";")) { //$NON-NLS-1$
			processRepository(repositoryLocation);
		}
	}

	private void processRepository(String repositoryLocation) throws Exception {
		// Each location gets its own group, and the finally block empties it even when opening or
		// processing fails.
		RepositoryGroup group = new RepositoryGroup(repositoryLocation);
		try {
			IRepository repo = group.addExistingRepository(repositoryLocation, true);
			if (repo == null)
				throw new IOException(NLS.bind(Messages.ReplaceMetadataApplication_repositoryOpenFailed, repositoryLocation));
			
			System.out.println(NLS.bind(Messages.ReplaceMetadataApplication_repositoryLocation, repositoryLocation));
			
			List offerings = repo.getAllOfferings(null);
			for(Iterator i = offerings.iterator(); i.hasNext();) {
				IOffering offering = (IOffering)i.next();
				// The id is matched by prefix but the version by equals, which also compares the
				// qualifier, so 1.0.0 does not match 1.0.0.abc.
				if (offering.getIdentity().getId().startsWith(offeringIdPrefix) &&
						offering.getVersion().equals(offeringVersion)) {
					processOffering(offering);
				}
			}
		} finally {
			group.removeAllRepositories();
		}
	}
	
	private void processOffering(IOffering offering) throws Exception {
		// The offering must resolve before its content repository can be looked up; a non-OK
		// status aborts the whole run.
		IStatus status = RepositoryUtils.resolve(offering, null);
		if (!status.isOK())
			throw new CoreException(status);
		
		System.out.println(new StringBuilder("  ").append(NLS.bind(Messages.ReplaceMetadataApplication_offering, IdentityUtil.getVersionedId(offering))).toString()); //$NON-NLS-1$
		IContentRepository contentRepository = RepositoryUtils.getContentRepository(offering);
		
		List allSus = contentRepository.getAllSus(null);
		for(Iterator i = allSus.iterator(); i.hasNext();) {
			IShareableUnit su = (IShareableUnit)i.next();
			if (su.getIdentity().getId().startsWith(suIdPrefix)) {
				processSu(su);
			}
		}
	}

	private void processSu(IShareableUnit su) throws Exception {
		System.out.println(new StringBuilder("    ").append(NLS.bind(Messages.ReplaceMetadataApplication_su, IdentityUtil.getVersionedId(su))).toString()); //$NON-NLS-1$
		
		List children = su.getInstallableUnits();
		for(Iterator i = children.iterator(); i.hasNext();) {
			IInstallableUnit iu = (IInstallableUnit)i.next();
			if (iu.getIdentity().getId().startsWith(iuIdPrefix)) {
				processIu(iu);
			}
		}
	}
	
	private void processIu(IInstallableUnit iu) throws Exception {
		// The versioned id of the unit followed by ";matchHash" becomes the replace.metadata value
		// in both output forms.
		String replaceMetadata = new StringBuilder().append(IdentityUtil.getVersionedId(iu)).append(";matchHash").toString(); //$NON-NLS-1$
		String hash = MetadataReplacer.computeHash(iu);
		
		if (showMetadataReplacements) {
			displayMetadataReplacements(iu, replaceMetadata, hash);
		} else {
			displayProperties(iu, replaceMetadata, hash);
		}
	}

	private void displayProperties(IInstallableUnit iu, String replaceMetadata, String hash) {
		displayProperty("replace.metadata", replaceMetadata); //$NON-NLS-1$
		displayProperty("hash.value.to.match", hash); //$NON-NLS-1$
	}

	private void displayMetadataReplacements(IInstallableUnit iu, String replaceMetadata, String hash) throws Exception {
		// Version, identity and properties are changed on the object returned by clone rather than
		// on iu.
		IInstallableUnit fixedIu = (IInstallableUnit)iu.clone();
		fixedIu.setVersion(null);
		// An id "a.b" becomes "a.b.fixed", and the cleared version leaves the copy with only that
		// id.
		fixedIu.setIdentity(new SimpleIdentity(new StringBuilder().append(iu.getIdentity().getId()).append(".fixed").toString())); //$NON-NLS-1$
		
		LinkedProperties properties = fixedIu.getProperties();
		properties.setProperty("replace.metadata", replaceMetadata); //$NON-NLS-1$
		properties.setProperty("hash.value.to.match", hash); //$NON-NLS-1$
		
		CICWriter writer = new CICWriter();
		writer.setMode(1);
		String xml = CICWriter.toXML(writer, fixedIu);
		
		String indent = "  "; //$NON-NLS-1$
		// Puts two spaces before the text and after every newline. If the XML ends with a newline,
		// this leaves two trailing spaces, which the substring removes: "<a>\n</a>\n" becomes "
		// <a>\n  </a>\n  " and then "  <a>\n  </a>\n".
		xml = new StringBuilder(indent).append(xml.replaceAll("\\n", new StringBuilder("\n").append(indent).toString())).toString(); //$NON-NLS-1$ //$NON-NLS-2$
		xml = xml.substring(0, xml.length() - indent.length());

		System.out.print(xml);
	}

	private void displayProperty(String name, String value) {
		// The six-space indent nests these lines under the four-space line that processSu prints.
		System.out.println(new StringBuilder("      <property name='").append(name).append("' value='").append(value).append("'/>").toString()); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
	}

}
