/*
 * Extracts a cached zip artifact into a destination directory during one install phase. It first
 * runs a backup of the files the zip will write. performCleanup restores from that backup, but
 * only in the last phase that runs the data. The backup directory sits in the unit's backup area,
 * in a subdirectory named after the artifact's index in the unit's adapter data. That naming lets
 * the install and cleanup phases find the same location.
 */
package com.ibm.cic.agent.core.commonNativeInstallAdapter;

import com.ibm.cic.agent.core.CacheManager;
import com.ibm.cic.agent.core.InstallContext;
import com.ibm.cic.common.commonNativeAdapterData.ZipCommonNativeData;
import com.ibm.cic.common.core.model.IInstallableUnit;
import com.ibm.cic.common.core.model.adapterdata.CommonAdapterData;
import com.ibm.cic.common.core.model.adapterdata.IAdapterData;
import com.ibm.cic.common.core.model.adapterdata.IArtifact;

import java.io.File;
import java.io.IOException;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Status;
import org.eclipse.osgi.util.NLS;

public class ZipInstallOperation extends ICommonNativeInstallOperation {

	/**
	 * When this system property is "true" (any case), backup is enabled even if the data does not
	 * ask to overwrite.
	 */
	public static final String PROP_ALLOW_REPLACE_FILES = "com.ibm.cic.native.allowReplaceFiles"; //$NON-NLS-1$

	protected ZipCommonNativeData data;


	public ZipInstallOperation(int phase, IInstallableUnit unit, InstallContext profileCtx, ZipCommonNativeData data){
		super(phase, unit, profileCtx);
		this.data = data;


	}

	@Override
	protected IStatus doPerform(IProgressMonitor monitor) throws CoreException {
		IArtifact artifact = data.getArtifact();
		String destination = data.getDestination();
		// Variables are substituted before the path is tested for being absolute.
		destination = performVariableSubstitutions(destination);
		boolean overwrite = data.isOverwrite();

		if (canInstallArtifact()){
			File zipFile;
			zipFile = CacheManager.getDefaultInstance().getArtifactLocation(artifact, null);
			// A missing cache entry and a missing file both report a failed download.
			if (zipFile == null || !zipFile.exists()){
				throw Util.coreException(null, NLS.bind(Messages.failed_to_download_artifact, artifact.toUserString()));
			}
			// The monitor is split into two parts: one for the backup and one for the unzip.
			IProgressMonitor[] pm = Util.splitProgressMonitor(monitor, 2);
			IProgressMonitor backupPM = pm[0];
			IProgressMonitor unzipPM = pm[1];
			try {
				Path destPath = new Path(destination);
				File destinationDir;
				// An absolute destination is used as given. A relative one is resolved against
				// installLocation, with "." meaning installLocation itself. For example, "bin"
				// becomes installLocation/bin.
				if (destPath.isAbsolute()){
					destinationDir = destPath.toFile();
				} else {
					destinationDir = new File(getLocation("installLocation")); //$NON-NLS-1$
					if (!destination.equals(".")) destinationDir = new File(destinationDir, destination); //$NON-NLS-1$
				}
				try {
					backupPM.beginTask(Messages.backing_up, 1);
					// Backup is enabled by the overwrite flag, by the allow-replace property, or
					// when the profile is the agent profile; otherwise it is off.
					boolean enableBackup = overwrite;
					if (!enableBackup) {
						String allowReplace = System.getProperty(PROP_ALLOW_REPLACE_FILES);
						if(allowReplace != null && allowReplace.equalsIgnoreCase("true")) { //$NON-NLS-1$
							enableBackup = true;
						}
						else {
							if(getProfile().isAgentProfile()) {
								enableBackup = true;
							}
							else {
								enableBackup = false;
							}
						}
					}
					BackupFiles backupfiles = new BackupFiles(getArtifactBackupDir(artifact), enableBackup);
					// Runs before extraction, so the backup sees the destination as it was before
					// this zip.
					backupfiles.backupFilesInZip(artifact, zipFile.toURL(), destinationDir, backupPM);
				}
				catch (IOException e) {
					throw Util.coreException(e, NLS.bind(Messages.error_backing_up, zipFile));
				}
				finally{
					backupPM.done();
				}

				try {
					String taskName = NLS.bind(Messages.unzipping, artifact.toUserString());
					Util.unzipFile(zipFile, destinationDir, taskName, unzipPM);
				} catch (IOException e) {
					// Only the exception's message is kept in the CoreException.
					throw Util.coreException(e.getMessage());
				}
				finally{
					unzipPM.done();
				}
			} finally {
				// Ends the parent monitor whether or not backup or extraction failed.
				monitor.done();
			}
		}
		return Status.OK_STATUS;
	}

	public void performCleanup(IProgressMonitor monitor) throws CoreException {
		IArtifact artifact = data.getArtifact();
		// Restoring happens only in the last phase that runs this data.
		if (canUninstallArtifact()){
			try {
				BackupFiles backupfiles = new BackupFiles(getArtifactBackupDir(artifact));
				backupfiles.restore(monitor);
			} catch (IOException e) {
				throw Util.coreException(e, null);
			}
		}
	}


	private boolean canInstallArtifact(){
		int currPhase = getPhase();
		int firstPhase = data.getFirstPhase();

		/*
		 * Install in the first phase, but no later than phase 21
		 */

		int phaseToInstall = (firstPhase < 21 ? firstPhase : 21);
		if (firstPhase != -1 && currPhase == phaseToInstall){
			return true;
		}
		return false;
	}

	//Will only restore files from backup at the last phase in which adapter data is run
	private boolean canUninstallArtifact(){
		int currPhase = getPhase();
		int lastPhase = data.getLastPhase();
		if (lastPhase != -1 && currPhase == lastPhase){
			return true;
		}
		return false;
	}

	private File getArtifactBackupDir(IArtifact artifact){
		IInstallableUnit iu = getUnit();
		IAdapterData adapterData= iu.getAdapterData();
		// For example, an artifact at index 2 in the unit's adapter data uses the subdirectory "2"
		// under the unit's backup directory.
		return new File(getIUBackupDir(iu), String.valueOf(adapterData.artifactIndexOf(artifact)));
	}

	private File getIUBackupDir(IInstallableUnit iu){
		return getBackupDir(getInstallContext(), iu);
	}

	protected CommonAdapterData getData() {
		return data;
	}
}
