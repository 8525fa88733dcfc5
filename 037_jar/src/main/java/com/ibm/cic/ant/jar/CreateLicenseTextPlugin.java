/*
 * Builds a license-text plugin directory as an Ant task, then can jar it and delete the directory.
 * execute first has checkParameters check and default the attributes. It puts the qualifier into
 * the plugin version and the offering's version range, then runs the content generator. Next it
 * either spreads a supplied license file set across locale folders or writes bundled default text.
 * License files go under licenses/ for the JVM default language and under nl/<code>/licenses for
 * other languages. jarPlugin packs the result into <id>_<version>.jar beside the plugin directory.
 */
package com.ibm.cic.ant.jar;

import com.ibm.cic.author.core.ILocalCodes;
import com.ibm.cic.author.core.atoms.CreateLicenseTextPluginContent;
import com.ibm.cic.author.core.atoms.LicenseTextNLSet;
import com.ibm.cic.author.core.atoms.LicenseTextNLSet.NLFile;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Project;
import org.apache.tools.ant.Task;
import org.apache.tools.ant.taskdefs.Copy;
import org.apache.tools.ant.taskdefs.Jar;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.osgi.service.resolver.VersionRange;
import org.osgi.framework.Version;

public class CreateLicenseTextPlugin extends Task {
	private static final String DEF_LIC_TEXT_TXT = "defLicText.txt";
	private static final String DEF_VER = "1.0.0.qualifier";
	private static final String DEF_VENDOR = "IBM";
	private static final String DEF_PLUGIN_NAME = "License Text Plugin";
	private static final String DEF_LIC_TXT_NAME = "License.txt";
	private static final String NL = "nl";
	private static final String LICENSES = "licenses";
	private static final String QUALIFIER = "qualifier";
	/**
	 * Set by the user to a parent directory. checkParameters replaces it with parent/id, so all
	 * later writes, the jar base and the cleanup target that subdirectory.
	 */
	private File fOutputDir;
	private String fPluginId;
	private String fPluginVersion;
	private OfferingId fOfferingId;
	private String fPluginName;
	private String fVendor;
	private File fLicenseFile;
	private String fLicPath;
	private String fQualifier;
	/**
	 * fGenText selects the bundled default text; fGenMissing fills locales that have no text of
	 * their own with the root license file.
	 */
	private boolean fGenText, fGenMissing;
	/**
	 * Both default to true, so unless turned off the plugin is jarred and its directory deleted
	 * afterwards.
	 */
	private boolean fPackage = true;
	private boolean fClean = true;
	
	public CreateLicenseTextPlugin() {
		super();
	}
	
	/**
	 * Plugin must at lease have one license text file.  
	 */
	public void execute() throws BuildException {
		//verify
		checkParameters();
		VersionRange offTol = fOfferingId.getTolerance();
		Version pVer = new Version(fPluginVersion);
		// Substitution happens only when a qualifier attribute is given and the version's
		// qualifier is literally "qualifier". Example: version 1.0.0.qualifier with qualifier v20
		// becomes 1.0.0.v20.
		if (fQualifier != null && QUALIFIER.equals(pVer.getQualifier())) {
			pVer = new Version(pVer.getMajor(), pVer.getMinor(), pVer.getMicro(), fQualifier);
			// Stored back so jarPlugin names the jar with the substituted version.
			fPluginVersion = pVer.toString();
			Version min = offTol.getMinimum();
			Version max = offTol.getMaximum();
			// Range bounds are patched the same way. Example: [1.0.0.qualifier,2.0.0) becomes
			// [1.0.0.v20,2.0.0), and the max is left alone because its qualifier differs.
			if (QUALIFIER.equals(min.getQualifier())) {
				min = new Version(min.getMajor(), min.getMinor(), min.getMicro(), fQualifier);
			}
			if (QUALIFIER.equals(max.getQualifier())) {
				max = new Version(max.getMajor(), max.getMinor(), max.getMicro(), fQualifier);
			}
			// Rebuilding keeps the original inclusive and exclusive flags of both bounds.
			offTol = new VersionRange(min, offTol.getIncludeMinimum(), max, offTol.getIncludeMaximum());
		}
		//generate framework
		CreateLicenseTextPluginContent generator = new CreateLicenseTextPluginContent(
				fOutputDir, fPluginId, pVer,
				fPluginName, fVendor, fOfferingId.getId(), offTol,
				fOfferingId.getDescription(), fLicPath);
		try {
			generator.execute();
			// A supplied license file wins even when fGenText is true; default text is used only
			// when fGenText is true and no file was given.
			if (fLicenseFile != null || !fGenText) {
				LicenseTextNLSet set = new LicenseTextNLSet();
				if (fLicenseFile != null) {
					set.setRootFile(fLicenseFile);
				}
				handleLicenseTextFile(set);
				set.dispose();
			}
			else {
				//default license text
				generateDefaultText();
				// generateDefaultText has just set fLicenseFile to the generated License.txt, so
				// that file is what gets copied to the locales.
				if (fGenMissing) {
					generateLocalesFromFile(fLicenseFile);
				}
				if (fPackage) {
					jarPlugin();
				}
			}
		}
		catch (CoreException e) {
			throw new BuildException(e);
		}
	}

	/**
	 * Copies source into nl/<code>/licenses for every code in ILocalCodes.CODES except the JVM
	 * default language, whose text already sits at licenses/ in the plugin root.
	 */
	private void generateLocalesFromFile(File source) {
		File nl = new File(fOutputDir, NL);
		nl.mkdirs();
		String defLocale = Locale.getDefault().getLanguage();
		for (int i = 0; i < ILocalCodes.CODES.length; ++i) {
			if (!ILocalCodes.CODES[i].equals(defLocale)) {
				File loc = new File(nl, ILocalCodes.CODES[i] + File.separator + LICENSES);
				loc.mkdirs();
				copy(source, loc);
			}
		}
	}
	
	/**
	 * Streams the classpath resource defLicText.txt, resolved relative to this class's package,
	 * into licenses/License.txt. The loop ends when read returns 0 or -1.
	 */
	private void generateDefaultText() throws BuildException {
		//copy over text file from resources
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
			while (read > 0) {
				fout.write(buffer, 0, read);
				read = in.read(buffer);
			}
			// Set only after a full copy, so callers see the generated file only on success.
			fLicenseFile = gen;
		}
		catch (FileNotFoundException e) {
			throw createException(e);
		}
		catch (IOException e) {
			throw createException(e);
		}
		finally {
			// Close failures are swallowed so that any earlier copy exception is the one that
			// reaches the build.
			if (in != null) {
				try {
					in.close();
					in = null;
				}
				catch (IOException e) {
					//ignore
				}
			}
			if (fout != null) {
				try {
					fout.close();
					fout = null;
				}
				catch (IOException e) {
					//ignore
				}
			}
		}
	}

	/**
	 * Attaching the task location lets Ant report which build-file element failed.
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

	private void handleLicenseTextFile(LicenseTextNLSet set)
			throws BuildException {
		//place file in default locale, or just copy if on own
		File licenseDir = new File(fOutputDir, LICENSES);
		licenseDir.mkdirs();
		String defLocal = Locale.getDefault().getLanguage();
		// The entry for the JVM default language goes to licenses/ at the root; every other locale
		// goes under nl/<locale>/licenses.
		NLFile localText = set.getFile(defLocal);
		if (localText != null) {
			copy(localText.fFile, licenseDir);
		}
		NLFile[] files = set.getFiles();
		for (int i = 0; i < files.length; ++i) {
			if (!files[i].fLocale.equals(defLocal)) {
				File nlDir = new File(fOutputDir, NL + File.separator
						+ files[i].fLocale + File.separator + LICENSES);
				nlDir.mkdir();
				copy(files[i].fFile, nlDir);
			}
		}
		// Fills every code in ILocalCodes.CODES that the set has no entry for, the default
		// language included, with the root license file.
		if (fGenMissing) {
			//copy over default LT to any locale that isn't in file list
			File nl = new File(fOutputDir, NL);
			if (!nl.exists()) {
				nl.mkdirs();
			}
			for (int i = 0; i < ILocalCodes.CODES.length; ++i) {
				if (set.getFile(ILocalCodes.CODES[i]) == null) {
					File out = new File(nl, ILocalCodes.CODES[i] + File.separator + LICENSES);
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
		//jar up results
		File dest = new File(fOutputDir.getParent(), fPluginId + "_" + fPluginVersion + ".jar");
		Jar jarTask = new Jar();
		jarTask.setProject(getProject());
		jarTask.setBasedir(fOutputDir);
		// Uses the META-INF/MANIFEST.MF expected inside the plugin directory rather than a
		// manifest built by the Jar task.
		jarTask.setManifest(new File(fOutputDir, "META-INF" + File.separator + "MANIFEST.MF"));
		jarTask.setDestFile(dest);
		jarTask.execute();
		jarTask = null;
		System.gc();
		// Deletion runs only after the jar task returns, leaving just the jar beside the removed
		// directory.
		if (fClean) {
			deleteDir(fOutputDir);
		}
	}
	
	private void jarDir(String path, File dir, JarOutputStream jarOut) throws IOException {
		File files[] = dir.listFiles();
		for (int i = 0; i < files.length; ++i) {
			if (files[i].isFile()) {
				addToJar(files[i], path + dir.getName() + File.separator + files[i].getName(), jarOut);
			}
			else {
				jarDir(path + dir.getName() + File.separator, files[i], jarOut);
			}

		}
	}
	
	private void addToJar(File f, String name, JarOutputStream jarOut)
			throws IOException {
		FileInputStream fin = null;
		try {
			JarEntry e = new JarEntry(name);
			e.setTime(f.lastModified());
			e.setMethod(JarEntry.DEFLATED);
			jarOut.putNextEntry(e);
			fin = new FileInputStream(f);
			byte[] buf = new byte[128];
			int read = fin.read(buf);
			while (read > 0) {
				jarOut.write(buf, 0, read);
				read = fin.read(buf);
			}
			jarOut.closeEntry();
		} 
		catch (FileNotFoundException e) {
			throw e;
		}
		catch (IOException e) {
			throw e;
		}
		finally {
			if (fin != null) {
				try {
					fin.close();
					fin = null;
				}
				catch (IOException e) {
					//ignore
				}
			}
		}
	}

	/**
	 * Overwrite is forced so that rerunning replaces earlier copies whatever their timestamps; the
	 * file keeps its own name in destDir.
	 */
	private void copy(File f, File destDir) throws BuildException {
		Copy cpTask = new Copy();
		cpTask.setProject(getProject());
		cpTask.setFile(f);
		cpTask.setOverwrite(true);
		cpTask.setTodir(destDir);
		cpTask.execute();
	}

	private void checkParameters() throws BuildException {
		if (fQualifier == null) {
			log("Missing Qualifier!", Project.MSG_WARN);
		}
		// licenseText is required only when default text generation is off.
		if (!fGenText && fLicenseFile == null) {
			missingParameter("licenseText");
		}
		if (fGenText) {
			fLicPath = LICENSES + File.separator + DEF_LIC_TXT_NAME;
		}
		else {
			fLicPath = LICENSES + File.separator + fLicenseFile.getName();
		}
		if (fOutputDir == null) {
			missingParameter("outputDirectory");
		}
		if (fPluginId == null) {
			missingParameter("id");
		}
		// Must come after the outputDirectory and id checks, since it combines both; the plugin
		// directory is created here, before the offering is checked.
		fOutputDir = new File(fOutputDir, fPluginId);
		fOutputDir.mkdirs();
		// Default 1.0.0.qualifier lets a given qualifier replace the literal "qualifier" in
		// execute.
		if (fPluginVersion == null) {
			fPluginVersion = DEF_VER;
		}
		if (fOfferingId == null) {
			throw new BuildException("You must provide and offering to this task.");
		}
		if (fOfferingId.getId() == null) {
			throw new BuildException("Your offering element must have an id");
		}
		if (fPluginName == null) {
			fPluginName = DEF_PLUGIN_NAME;
		}
		if (fVendor == null) {
			fVendor = DEF_VENDOR;
		}
	}

	private void missingParameter(String param) throws BuildException {
		throw createException("Missing Required Parameter: " + param);
	}
	
	public void setOutputDirectory(File dir) {
		fOutputDir = dir;
	}
	
	public void setId(String id) {
		fPluginId = id;
	}
	
	public void setVersion(String version) {
		fPluginVersion = version;
	}

	public void addOffering(OfferingId id) {
		fOfferingId = id;
	}
	
	public void setVendor(String vendor) {
		fVendor = vendor;
	}

	public void setPluginName(String name) {
		fPluginName = name;
	}

	public void setLicenseText(File license) {
		fLicenseFile = license;
	}
	
	public void setPackage(boolean value) {
		fPackage = value;
	}
	
	public void setGenerateLicenseText(boolean generate) {
		fGenText = generate;
	}
	
	public void setGenerateMissingLocales(boolean generate) {
		fGenMissing = generate;
	}
	
	public void setQualifier(String qualifier) {
		fQualifier = qualifier;
	}
	
	public void setClean(boolean value) {
		fClean = value;
	}
	
	/**
	 * Depth-first: subdirectories are emptied and removed before their parent. The directory
	 * itself gets up to three delete attempts, with a warning logged before each retry.
	 */
	private void deleteDir(File dir) {
		File[] content = dir.listFiles();
		for (int i = 0; i < content.length; ++i) {
			if (content[i].isDirectory()) {
				deleteDir(content[i]);
			}
			if (content[i].isFile()) {
				content[i].delete();
			}
		}
		if (!dir.delete()) {
			log("Delete of " + dir.toString() + " failed.  Retry", Project.MSG_WARN);
			if (!dir.delete()) {
				log("Delete of " + dir.toString() + " failed.  Retry", Project.MSG_WARN);
				dir.delete();
			}
		}
	}
}
