/*
 * Ant task that builds a license text plugin folder for an offering and can package it as a jar.
 * execute first calls checkParameters, which fills in defaults, derives the license path, and
 * rewrites fOutputDir to a subfolder named after the plugin id, so every later file operation
 * depends on it running first. It then puts the qualifier into the plugin version and the offering
 * tolerance, runs the content generator, and places license text under licenses/ and
 * nl/<locale>/licenses/. The text comes either from a bundled default file or from the supplied
 * file and its locale variants. When packaging is on, jarPlugin zips the folder and, if clean is
 * set, deletes it.
 */
package com.ibm.cic.ant.jar;

import com.ibm.cic.ant.CicTask;
import com.ibm.cic.dev.core.atoms.CreateLicenseTextPluginContent;
import com.ibm.cic.dev.core.atoms.LicenseTextNLSet;
import com.ibm.cic.dev.core.utils.LocaleUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Project;
import org.apache.tools.ant.taskdefs.Copy;
import org.apache.tools.ant.taskdefs.Jar;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.osgi.service.resolver.VersionRange;
import org.osgi.framework.Version;

/**
 * Task to generate a license text plugin for an offering
 */
public class CreateLicenseTextPlugin extends CicTask {
	private static final String MANIFEST_MF = "MANIFEST.MF"; //$NON-NLS-1$
	private static final String META_INF = "META-INF"; //$NON-NLS-1$
	private static final String JAR = ".jar"; //$NON-NLS-1$
	private static final String UNDERSCORE = "_"; //$NON-NLS-1$
	private static final String DEF_LIC_TEXT_TXT = "defLicText.txt"; //$NON-NLS-1$
	/**
	 * The literal qualifier segment is a placeholder that execute replaces when a qualifier is
	 * set.
	 */
	private static final String DEF_VER = "1.0.0.qualifier"; //$NON-NLS-1$
	private static final String DEF_VENDOR = "Example Vendor"; //$NON-NLS-1$
	private static final String DEF_PLUGIN_NAME = "License Text Plugin"; //$NON-NLS-1$
	private static final String DEF_LIC_TXT_NAME = "License.txt"; //$NON-NLS-1$
	private static final String NL = "nl"; //$NON-NLS-1$
	private static final String LICENSES = "licenses"; //$NON-NLS-1$
	private static final String QUALIFIER = "qualifier"; //$NON-NLS-1$

	// Parameters
	private File fOutputDir;
	private String fPluginId;
	private String fPluginVersion;
	private OfferingId fOfferingId;
	private String fPluginName;
	private String fVendor;
	private File fLicenseFile;
	/**
	 * Relative path of the license text inside the plugin, set by checkParameters and passed to
	 * the generator.
	 */
	private String fLicPath;
	private String fQualifier;
	private boolean fGenText;
	private boolean fGenMissing;
	/**
	 * Packaging and removal of the unpacked folder are both on unless turned off.
	 */
	private boolean fPackage = true;
	private boolean fClean = true;

	public void execute() throws BuildException {
		checkParameters();

		VersionRange offTol = fOfferingId.getTolerance();

		Version pVer = new Version(fPluginVersion);

		// Substitution happens only if a qualifier was given and the version's qualifier is
		// literally "qualifier". For example, 2.1.0.qualifier with qualifier v1 becomes 2.1.0.v1.
		// fPluginVersion is rewritten too, so the jar name uses the new version.
		if ((fQualifier != null) && QUALIFIER.equals(pVer.getQualifier())) {
			pVer = new Version(pVer.getMajor(), pVer.getMinor(), pVer.getMicro(), fQualifier);
			fPluginVersion = pVer.toString();
			Version min = offTol.getMinimum();
			Version max = offTol.getMaximum();

			// Each tolerance bound is replaced on its own, and the include flags of the original
			// range are kept.
			if (QUALIFIER.equals(min.getQualifier())) {
				min = new Version(min.getMajor(), min.getMinor(), min.getMicro(), fQualifier);
			}
			if (QUALIFIER.equals(max.getQualifier())) {
				max = new Version(max.getMajor(), max.getMinor(), max.getMicro(), fQualifier);
			}
			offTol = new VersionRange(min, offTol.getIncludeMinimum(), max, offTol.getIncludeMaximum());

		}

		CreateLicenseTextPluginContent generator = new CreateLicenseTextPluginContent(
					fOutputDir,
					fPluginId,
					pVer,
					fPluginName,
					fVendor,
					fOfferingId.getId(),
					offTol,
					fOfferingId.getDescription(),
					fLicPath);
		try {
			generator.execute();

			// Default text is used only when no license file was given. If a file was supplied,
			// the else branch runs even when text generation is also on.
			if (fLicenseFile == null && fGenText) {
				generateDefaultText();
				if (fGenMissing) {
					// generateDefaultText has set fLicenseFile to the generated file, so that file
					// is the one copied into each locale.
					generateLocalesFromFile(fLicenseFile);
				}
				if (fPackage) {
					jarPlugin();
				}
			} else {
				LicenseTextNLSet set = new LicenseTextNLSet();
				if (fLicenseFile != null) {
					set.setRootFile(fLicenseFile);
				}
				handleLicenseTextFile(set);
				set.dispose();
			}
		} 
		catch (CoreException e) {
			// Generator failures reach Ant as a BuildException that wraps the CoreException.
			throw new BuildException (e);
		}

	}

	/**
	 * The default JVM language is skipped because its text is already in the root licenses folder.
	 */
	private void generateLocalesFromFile(File source) {
		File nl = new File(fOutputDir, NL);
		nl.mkdirs();

		String defLocale = Locale.getDefault().getLanguage();
		for (String locale : LocaleUtil.LOCALE_CODES) {
			if (locale.equals(defLocale)) {
				continue;
			}
			File loc = new File(
					nl,
					(locale + File.separator + LICENSES));
			loc.mkdirs();
			copy(source, loc);
		}
	}

	/**
	 * Copies the bundled defLicText.txt, looked up relative to this class's package, into
	 * licenses/License.txt in 512-byte chunks. It then points fLicenseFile at the copy so later
	 * steps treat it as the supplied license.
	 */
	private void generateDefaultText() throws BuildException {
		File licenseDir = new File(fOutputDir, LICENSES);
		licenseDir.mkdirs();

		File gen = new File(licenseDir, DEF_LIC_TXT_NAME);
		FileOutputStream fout = null;
		InputStream in = null;
		try {
			in = getClass().getResourceAsStream(DEF_LIC_TEXT_TXT);
			fout = new FileOutputStream(gen);
			byte[] buffer = new byte[512];
			int read = in.read(buffer);
			// read returns -1 at end of stream, which ends the loop.
			while (read > 0) {
				fout.write(buffer, 0, read);
				read = in.read(buffer);
			}
			// This is set only after a full copy, so a failed copy leaves fLicenseFile null.
			fLicenseFile = gen;
		} catch (FileNotFoundException e) {
			throw createException(e);
		} catch (IOException e) {
			throw createException(e);
		} finally {
			if (in != null) {
				try {
					in.close();
					in = null;
				} catch (IOException e) {
					//ignore
				}
			}

			if (fout != null) {
				try {
					fout.close();
					fout = null;
				} catch (IOException e) {
					// ignore
				} 
			}
		}

	}

	/**
	 * Attaching the task location lets Ant report where in the build file the failure came from.
	 */
	private BuildException createException(String msg) {
		BuildException ex = new BuildException(msg);
		ex.setLocation(getLocation());
		return ex;
	}

	private BuildException createException(Throwable cause) {
		BuildException ex = new BuildException(cause);
		ex.setLocation(getLocation());
		return ex;
	}

	/**
	 * The file for the default JVM language goes to licenses/, and every other locale file goes to
	 * nl/<locale>/licenses/.
	 */
	private void handleLicenseTextFile(LicenseTextNLSet set) throws BuildException {
		File licenseDir = new File(fOutputDir, LICENSES);
		licenseDir.mkdirs();

		String defLocal = Locale.getDefault().getLanguage();

		LicenseTextNLSet.NLFile localText = set.getFile(defLocal);
		if (localText != null) {
			copy(localText.fFile, licenseDir);
		}

		LicenseTextNLSet.NLFile[] files = set.getFiles();
		for (int i = 0; i < files.length; i++) {
			if (files[i].fLocale.equals(defLocal)) {
				continue;
			}
			File nlDir = new File(fOutputDir, NL + File.separator + files[i].fLocale + File.separator + LICENSES);
			nlDir.mkdir();

			copy(files[i].fFile, nlDir);
		}

		// Each known locale code that has no file of its own gets a copy of the root license file.
		if (fGenMissing) {
			File nl = new File(fOutputDir, NL);
			if (!nl.exists()) {
				nl.mkdirs();
			}
			for (String locale : LocaleUtil.LOCALE_CODES) {
				if (set.getFile(locale) == null) {
					File out = new File(nl, (locale + File.separator + LICENSES));
					out.mkdirs();

					copy(fLicenseFile, out);
				}
			}
		}

		set.dispose();
		if (fPackage) {
			jarPlugin();
		}

	}

	private void jarPlugin() throws BuildException {
		// The jar goes into the parent of fOutputDir, which is the user-given output directory
		// because checkParameters appended the plugin id. For example, id com.x with version
		// 1.0.0.v1 gives com.x_1.0.0.v1.jar.
		File dest = new File(fOutputDir.getParent(), (fPluginId + UNDERSCORE + fPluginVersion + JAR));

		Jar jarTask = new Jar();
		jarTask.setProject(getProject());
		jarTask.setBasedir(fOutputDir);
		jarTask.setManifest(new File(fOutputDir, (META_INF + File.separator + MANIFEST_MF)));
		jarTask.setDestFile(dest);
		jarTask.execute();
		jarTask = null;

		System.gc();
		if (fClean) {
			deleteDir(fOutputDir);
		}

	}

	private void copy(File f, File destDir) throws BuildException {
		Copy cpTask = new Copy();
		cpTask.setProject(getProject());
		cpTask.setFile(f);
		// Overwriting lets a rerun replace license files left by an earlier run.
		cpTask.setOverwrite(true);
		cpTask.setTodir(destDir);
		cpTask.execute();
	}

	private void checkParameters() throws BuildException {
		if (fQualifier == null) {
			log("Missing Qualifier!", Project.MSG_WARN); //$NON-NLS-1$
		}

		// Without generation a license file is required. When generation is on, fLicPath always
		// names the default License.txt.
		if (!fGenText && fLicenseFile == null) {
			missingParameter("licenseText"); //$NON-NLS-1$
		}

		if (fGenText) {
			fLicPath = LICENSES + File.separator + DEF_LIC_TXT_NAME;
		} else {
			fLicPath = LICENSES + File.separator + fLicenseFile.getName();
		}

		if (fOutputDir == null) {
			missingParameter("outputDirectory"); //$NON-NLS-1$
		}

		// From here on fOutputDir is <outputDirectory>/<id>, created at once. All later paths and
		// jarPlugin's parent lookup rely on this.
		fOutputDir = new File(fOutputDir, fPluginId);
		fOutputDir.mkdirs();

		if (fPluginId == null) {
			missingParameter("id"); //$NON-NLS-1$
		}

		if (fPluginVersion == null) {
			fPluginVersion = DEF_VER;
		}

		// An offering and its id are mandatory, because execute reads the tolerance, id and
		// description from it.
		if (fOfferingId == null) {
			throw new BuildException("You must provide and offering to this task."); //$NON-NLS-1$
		}

		if (fOfferingId.getId() == null) {
			throw new BuildException("Your offering element must have an id"); //$NON-NLS-1$ 
		}


		if (fPluginName == null) {
			fPluginName = DEF_PLUGIN_NAME;
		}

		if (fVendor == null) {
			fVendor = DEF_VENDOR;
		}

	}

	/**
	 * Always throws, so callers never continue past a missing required parameter.
	 */
	private void missingParameter(String param) throws BuildException {
		throw createException("Missing Required Parameter: " + param); //$NON-NLS-1$
	}

	/**
	 * @param dir
	 *            The fOutputDir to set.
	 */
	public void setOutputDirectory(File dir) {
		fOutputDir = dir;
	}

	/**
	 * @param id
	 *            the id of the plugin
	 */
	public void setId(String id) {
		fPluginId = id;
	}

	/**
	 * @param vers
	 *            the verison of the plugin
	 */
	public void setVersion(String vers) {
		fPluginVersion = vers;
	}

	/**
	 * @param offering
	 *            the offering fPluginId
	 */
	public void addOffering(OfferingId offering) {
		fOfferingId = offering;
	}

	/**
	 * @param vendor
	 *            the plugin vendor
	 */
	public void setVendor(String vendor) {
		fVendor = vendor;
	}

	/**
	 * @param pluginName
	 *            the plugin name
	 */
	public void setPluginName(String pluginName) {
		fPluginName = pluginName;
	}

	/**
	 * @param licenseText
	 *            the license file to use
	 */
	public void setLicenseText(File licenseText) {
		fLicenseFile = licenseText;
	}

	/**
	 * @param pkg
	 *            if true, packaged the plugin
	 */
	public void setPackage(boolean pkg) {
		fPackage = pkg;
	}

	/**
	 * @param generate
	 *            if true, generate (basic) license text instead of using the
	 *            fLicenseFile supplied
	 */
	public void setGenerateLicenseText(boolean generate) {
		fGenText = generate;
	}

	/**
	 * @param generate
	 *            if true, then copy the license text into every locale
	 *            that has no own text
	 */
	public void setGenerateMissingLocales(boolean generate) {
		fGenMissing = generate;
	}

	/**
	 * @param qualifier
	 *            the qualifier to add
	 */
	public void setQualifier(String qualifier) {
		fQualifier = qualifier;
	}

	public void setClean(boolean val) {
		fClean = val;
	}

	/*
	 * Helper method to delete a base directory and all of its children
	 * @param dir a File
	 */
	private void deleteDir(File dir) {
		// Deletes depth first, removing files and emptied subfolders before the folder itself. The
		// top-level delete is tried up to three times, with a warning after each of the first two
		// failures.
		File[] content = dir.listFiles();

		for (int i = 0; i < content.length; ++i) {
			if (content[i].isDirectory()) {
				deleteDir(content[i]);
			}
			if (content[i].isFile()) {
				content[i].delete();
			}
		}
		// Delete top level
		if (!dir.delete()) {
			log("Delete of " + dir.toString() + " failed.  Retry", Project.MSG_WARN); //$NON-NLS-1$ //$NON-NLS-2$
			if (!dir.delete()) {
				log("Delete of " + dir.toString() + " failed.  Retry", Project.MSG_WARN); //$NON-NLS-1$ //$NON-NLS-2$
				dir.delete();
			}
		}
	}
}
