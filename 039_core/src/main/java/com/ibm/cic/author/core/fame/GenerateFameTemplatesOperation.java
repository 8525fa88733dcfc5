package com.ibm.cic.author.core.fame;

import com.ibm.cic.author.core.fame.params.ParentParameter;
import com.ibm.cic.author.core.internal.CicAuthorCorePlugin;
import com.ibm.cic.author.core.internal.operations.BaseOperation;
import com.ibm.cic.author.core.internal.operations.FixDiff;
import com.ibm.cic.author.core.volrepowriter.VolumeWriter;
import com.ibm.cic.common.core.model.IFix;
import com.ibm.cic.common.core.model.IOffering;
import com.ibm.cic.common.core.repository.RepositoryGroup;
import com.ibm.cic.common.core.repository.UpdateOfferingUtils;
import com.ibm.cic.common.logging.Level;
import com.ibm.cic.common.logging.Logger;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.util.List;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Plugin;
import org.eclipse.core.runtime.Status;

/**
 * Turns a local repository that holds exactly one offering or update into FAME parameter files
 * plus a readme info file, all written under templateDestination and named after the offering id.
 */
public class GenerateFameTemplatesOperation {

	private static final String pluginId = CicAuthorCorePlugin.getPluginId();

	public static final Logger log = Logger.getLogger(GenerateFameTemplatesOperation.class, CicAuthorCorePlugin.getDefault());

	private File templateDestination;
	private File localRepositoryDir;
	private FameParameterHandler fameParameters;

	private boolean logProgress;

	/**
	 * 
	 * @param templateLocation
	 *            - File representing the directory location to output the template files
	 * @param fameSourceDir
	 *            - File representing the local repository source used for input to the FMTPROCESS command
	 * @param failonerror
	 *            - Not used value
	 * @param parameters
	 *            - A FameParameterHandler, which will be used as the master data to generate both the info file and the templates
	 */
	public GenerateFameTemplatesOperation(File templateLocation, File fameSourceDir, boolean failonerror, FameParameterHandler parameters) {
		// Progress logging is always on; the failonerror argument is never stored or read.
		this.logProgress = true;
		this.templateDestination = templateLocation;
		this.localRepositoryDir = fameSourceDir;
		this.fameParameters = parameters;
	}

	/**
	 * Outside debug logging this raises the minimum level of this class and of the FixDiff and
	 * VolumeWriter loggers to INFO while logProgress is set, or NOTE otherwise. The change is
	 * global because the loggers are shared static fields.
	 */
	protected Logger getLogger() {
		// Debug logging is left alone so that the level changes below never suppress debug output.
		if (log.isDebugLoggable()) {
			return log;
		}

		if (logProgress) {
			log.setMinLevel(Level.INFO);
			FixDiff.log.setMinLevel(Level.INFO);
			VolumeWriter.log.setMinLevel(Level.INFO);
		} else {
			log.setMinLevel(Level.NOTE);
			FixDiff.log.setMinLevel(Level.NOTE);
			VolumeWriter.log.setMinLevel(Level.NOTE);
		}

		return log;
	}

	/**
	 * 
	 * 
	 * This method is the main algorithm of this class. It handles opening the local repository in the localRepositoryDir and relies on certain
	 * methods to generate the files and output the data required from the info file.
	 * 
	 * @param monitor
	 * @throws CoreException
	 */
	public void execute(IProgressMonitor monitor) throws CoreException {
		String id;
		IStatus errorStatus;

		// A fresh group is used on every call, so offerings from other repositories cannot show up
		// in the list below.
		RepositoryGroup fameRepoGroup = new RepositoryGroup("FameRepository");

		BaseOperation.openRepository(fameRepoGroup, this.localRepositoryDir.getAbsolutePath());

		List offeringList = UpdateOfferingUtils.getAllOfferingsUpdatesAndFixes(fameRepoGroup, new NullProgressMonitor());

		// Exactly one element is accepted: zero, several, or a single IFix all end with a
		// CoreException before any file is written.
		if (offeringList.size() == 0) {
			errorStatus = new Status(IStatus.ERROR, pluginId, "Local repository must contain an offering, update, or fix");
			throw new CoreException(errorStatus);
		} else if (offeringList.size() != 1) {
			errorStatus = new Status(IStatus.ERROR, pluginId, "Local repository must only contain a single offering, update, or fix");
			throw new CoreException(errorStatus);
		} else if (offeringList.get(0) instanceof IFix) {
			errorStatus = new Status(IStatus.ERROR, pluginId, "IFix not yet supported");
			throw new CoreException(errorStatus);
		}
		
		// This cast holds only because the checks above have ruled out an empty list, several
		// entries and an IFix.
		IOffering off = (IOffering) offeringList.get(0);

		// Objects tied to the file paths
		if (!templateDestination.isDirectory()) {
			// Try and create the path
			if (!templateDestination.mkdirs()) {
				// mkdirs fails when the path exists as a regular file or cannot be created; the
				// run stops here with nothing written.
				errorStatus = new Status(IStatus.ERROR, pluginId, "Unable to make directory at " + templateDestination.getAbsolutePath());
				throw new CoreException(errorStatus);
			}
		}

		id = off.getIdentity().getId();

		// Every output name carries the offering id as a prefix, so two offerings can share one
		// destination without overwriting each other. A second run for the same id replaces its
		// files.
		File fameInfoFile = new File(templateDestination, id + "_readme.txt");
		File fmtprodcreateFile = new File(templateDestination, id + "_fmtprodcreate.paramFile");
		File fmtprodcolmemberFile = new File(templateDestination, id + "_fmtprodcolmember.paramFile");
		File fmtrelcreateFile = new File(templateDestination, id + "_fmtrelcreate.paramFile");
		File fmtcreateFile = new File(templateDestination, id + "_fmtcreate.paramFile");

		// The -file parameter defaults to the local repository when its file names are not given
		ParentParameter parent = this.fameParameters.getFirstParent(IFameConstants.PARAM_FILE); 

		// The default is applied only when neither file name is set. If just one of them is
		// present, the other is left unset and later validation decides whether that is allowed.
		if (parent == null) {
			// Create a new parent parameter
			parent = new ParentParameter(IFameConstants.PARAM_FILE);

			// Add the required internal parameters from the parent parameter
			parent.addChildParameter(IFameConstants.FILE_LOCAL_FILE_NAME, localRepositoryDir.getAbsolutePath());
			// The external name is only the last path element. For example, /work/repo gives
			// localFileName /work/repo and externalFileName repo.
			parent.addChildParameter(IFameConstants.FILE_EXTERNAL_FILE_NAME, localRepositoryDir.getName());
			
			// Add -file parameter to the master parameters
			this.fameParameters.addParentParameter(parent);
		} else if ((parent.getChildValue(IFameConstants.FILE_LOCAL_FILE_NAME) == null) && (parent.getChildValue(IFameConstants.FILE_EXTERNAL_FILE_NAME) == null)) {
			// Add the required internal parameters from the parent parameter
			parent.addChildParameter(IFameConstants.FILE_LOCAL_FILE_NAME, localRepositoryDir.getAbsolutePath());
			// The values are added to the caller's handler, so the defaults stay in it after this
			// method returns.
			parent.addChildParameter(IFameConstants.FILE_EXTERNAL_FILE_NAME, localRepositoryDir.getName());			
		}

		// -targetDirectory defaults to templateDestination/fmtpub if not specified in the master fameParams
		if (!this.fameParameters.parameterExists(IFameConstants.PARAM_TARGET_DIRECTORY)) {
			// For example, a destination of /out gives /out/fmtpub as the target directory.
			File targetDirectory = new File(templateDestination, "fmtpub");
			// Add to the master in addition to being passed to the other methods
			this.fameParameters.addSimpleParameter(IFameConstants.PARAM_TARGET_DIRECTORY, targetDirectory.getAbsolutePath());
		}

		// Validation has to come after the defaults are added, so that missing -file and
		// -targetDirectory values are not reported as errors.
		FameParameterAlgorithms.validateFameParameters(this.fameParameters);

		// One info handler collects entries from every parameter file and is written once, at the
		// end.
		FameInfoFileHandler infoFileHandler = new FameInfoFileHandler(fameInfoFile);

		// Only if the offering is <not> an update, generate the fmtprodcreate, fmtprodcolmember, and fmtrelcreate parameter files
		if (UpdateOfferingUtils.isUpdate(off) == false) {
			// Updates get only the fmtcreate file; the product, collection member and release
			// files are made for base offerings only.
			this.createFmtprodcreate(fmtprodcreateFile, this.fameParameters, off, infoFileHandler);
			this.createFmtprodcolmember(fmtprodcolmemberFile, this.fameParameters, off, infoFileHandler);
			this.createFmtrelcreate(fmtrelcreateFile, this.fameParameters, off, infoFileHandler);
		}

		// The info file is written after the last parameter file, so a failure in any create
		// method leaves no readme behind.
		this.createFmtcreate(fmtcreateFile, this.fameParameters, off, infoFileHandler);

		infoFileHandler.outputToFile();
	}

	/**
	 * Fills the fmtprodcreate template from the master parameters and the offering, records each
	 * value in the info file under this file's name, and writes the result to outputFile.
	 */
	public void createFmtprodcreate(File outputFile, FameParameterHandler fameParams, IOffering offering, FameInfoFileHandler infoFile) {
		// Add the name of the generated file to the infoFile
		infoFile.startParameterFile(outputFile.getName());
		
		// Load the Fame Template String into the FameFileHandler as well
		FameFileHandler handler = new FameFileHandler(FameFiles.loadTemplate("fmtprodcreate.paramFile"), outputFile);
		
		// The setters run in this order, and each entry lands in the info file under the section
		// opened by startParameterFile above, so the order shown in the readme follows this
		// sequence.
		FameParameterAlgorithms.setBrandName(fameParams, offering, handler, infoFile);
		FameParameterAlgorithms.setProductName(fameParams, offering, handler, infoFile);
		FameParameterAlgorithms.setProductShortName(fameParams, offering, handler, infoFile);
		FameParameterAlgorithms.setProductDisplayName(fameParams, offering, handler, infoFile);
		
		FameParameterAlgorithms.setProductFullName(fameParams, offering, handler, infoFile);
		FameParameterAlgorithms.setLicenseId(fameParams, offering, handler, infoFile);
		FameParameterAlgorithms.setCapilanoOfferingId(fameParams, offering, handler, infoFile);
		
		handler.outputToFile();
	}

	/**
	 * Fills the fmtprodcolmember template with the brand name and the product members and writes
	 * it to outputFile.
	 */
	public void createFmtprodcolmember(File outputFile, FameParameterHandler fameParams, IOffering offering, FameInfoFileHandler infoFile) {
		// Add the name of the generated file to the infoFile
		infoFile.startParameterFile(outputFile.getName());
		
		FameFileHandler handler = new FameFileHandler(FameFiles.loadTemplate("fmtprodcolmember.paramFile"), outputFile);
		
		FameParameterAlgorithms.setBrandName(fameParams, offering, handler, infoFile);
		FameParameterAlgorithms.setProductMembers(fameParams, offering, handler, infoFile);
		
		handler.outputToFile();
	}

	/**
	 * Fills the fmtrelcreate template with product, release, capilano release data and platform
	 * values and writes it to outputFile.
	 */
	public void createFmtrelcreate(File outputFile, FameParameterHandler fameParams, IOffering offering, FameInfoFileHandler infoFile) {
		// Add the name of the generated file to the infoFile
		infoFile.startParameterFile(outputFile.getName());
		
		FameFileHandler handler = new FameFileHandler(FameFiles.loadTemplate("fmtrelcreate.paramFile"), outputFile);
		
		FameParameterAlgorithms.setBrandName(fameParams, offering, handler, infoFile);
		FameParameterAlgorithms.setProductName(fameParams, offering, handler, infoFile);
		FameParameterAlgorithms.setReleaseAlphaName(fameParams, offering, handler, infoFile);
		FameParameterAlgorithms.setReleaseNumericName(fameParams, offering, handler, infoFile);
		FameParameterAlgorithms.setCapilanoVersion(fameParams, offering, handler, infoFile);
		FameParameterAlgorithms.setCapilanoMajorUpdate(fameParams, offering, handler, infoFile);
		FameParameterAlgorithms.setCapilanoProductReleaseCollection(fameParams, offering, handler, infoFile);
		FameParameterAlgorithms.setPlatform(fameParams, offering, handler, infoFile);
		
		handler.outputToFile();
	}

	/**
	 * Fills the fmtcreate template and writes it to outputFile. This is the only file produced for
	 * both base offerings and updates.
	 */
	public void createFmtcreate(File outputFile, FameParameterHandler fameParams, IOffering offering, FameInfoFileHandler infoFile) {
		// Add the name of the generated file to the infoFile
		infoFile.startParameterFile(outputFile.getName());
		
		FameFileHandler handler = new FameFileHandler(FameFiles.loadTemplate("fmtcreate.paramFile"), outputFile);
		
		FameParameterAlgorithms.setBrand(fameParams, offering, handler, infoFile);
		FameParameterAlgorithms.setProductShortName(fameParams, offering, handler, infoFile);
		FameParameterAlgorithms.setProduct(fameParams, offering, handler, infoFile);
		
		FameParameterAlgorithms.setTargetDirectory(fameParams, offering, handler, infoFile);
		
		FameParameterAlgorithms.setFailNotify(fameParams, offering, handler, infoFile);
		FameParameterAlgorithms.setWarningNotify(fameParams, offering, handler, infoFile);
		FameParameterAlgorithms.setSuccessNotify(fameParams, offering, handler, infoFile);
		
		FameParameterAlgorithms.setSubmitter(fameParams, offering, handler, infoFile);
		
		FameParameterAlgorithms.setFixId(fameParams, offering, handler, infoFile);
		FameParameterAlgorithms.setFixType(fameParams, offering, handler, infoFile);
		FameParameterAlgorithms.setFixName(fameParams, offering, handler, infoFile);
		FameParameterAlgorithms.setFixAbstract(fameParams, offering, handler, infoFile);
		
		FameParameterAlgorithms.setFixIdQualifier(fameParams, offering, handler, infoFile);
		
		FameParameterAlgorithms.setBaseType(fameParams, offering, handler, infoFile);
		
		FameParameterAlgorithms.setTargetInfo(fameParams, offering, handler, infoFile);
		
		FameParameterAlgorithms.setSourceRelease(fameParams, offering, handler, infoFile);
		FameParameterAlgorithms.setTargetRelease(fameParams, offering, handler, infoFile);
		
		FameParameterAlgorithms.setExportId(fameParams, offering, handler, infoFile);
		
		// This uses the -file parent parameter whose default execute sets from the local
		// repository directory.
		FameParameterAlgorithms.setFile(fameParams, offering, handler, infoFile);
		
		handler.outputToFile();
	}

	// Other Methods
	protected static File getPluginRootDir(Plugin activator) {
		try {
			URL url = FileLocator.resolve(activator.getBundle().getEntry("."));
			// url.getPath() keeps URL escaping, so a path holding escaped characters such as %20
			// is not decoded here.
			return new File(url.getPath()).getCanonicalFile();
		} catch (IOException e) {
			return null;
		}
	}
}
