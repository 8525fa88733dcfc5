package com.ibm.cic.author.ros.ui;

import com.ibm.cic.common.core.utils.CicMultiStatus;
import com.ibm.cic.common.core.utils.FileURLUtil;
import com.ibm.cic.common.core.utils.FileUtil;
import com.ibm.cic.common.core.utils.SplitProgressMonitor;
import com.ibm.cic.common.core.utils.Statuses;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URL;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.osgi.service.datalocation.Location;
import org.eclipse.osgi.util.NLS;

/**
 * Helpers for manipulating PU app data, e.g. finding the app data location from the instance location
 */
public class PUAppDataUtil {
	public static final String CIC_SHARED_APP_DATA_LOCATION = "cic.sharedAppDataLocation"; //$NON-NLS-1$
	public static final String CIC_PU_PROFILE = "cic.puProfile"; //$NON-NLS-1$
	public static final String CIC_PU_LOGS_FOLDER = "logs"; //$NON-NLS-1$
	public static final String CIC_PU_DEFAULT_INSTANCE_DIRECTORY = "pluginState"; //$NON-NLS-1$
	public static final String IBM_STRING = "IBM"; //$NON-NLS-1$

	/**
	 * Cache for getPUApplicationDataLocation. Null or empty means the value has not been computed
	 * yet.
	 */
	private static String m_applicationDataLocation = null;
	/**
	 * @return the PU application data location, computed once and cached
	 */
	static public String getPUApplicationDataLocation() {
		// An empty cached value is treated like null, so later calls retry the whole lookup chain
		// until some source gives a non-empty path.
		if (m_applicationDataLocation == null || m_applicationDataLocation.length() == 0) {
			//Prefer an already set instance location, then the system properties, then the default
			m_applicationDataLocation = getPUApplicationDataLocationFromInstanceLocation();
			if (m_applicationDataLocation == null || m_applicationDataLocation.length() == 0) {
				m_applicationDataLocation = fixupApplicationDataLocation(System.getProperty(CIC_SHARED_APP_DATA_LOCATION), System.getProperty(CIC_PU_PROFILE));
			}
			if (m_applicationDataLocation == null || m_applicationDataLocation.length() == 0) {
				m_applicationDataLocation = PUAppDataSettings.getDefaultPUCacheLocation();
			}
		}
		return m_applicationDataLocation;
	}

	/**
	 * Derives the app data location from osgi.instance.area, if it is set.
	 * @return the location, or null if the instance location is not set
	 */
	private static String getPUApplicationDataLocationFromInstanceLocation() {
		File returnFile = null;
		String returnString = null;
		if (Platform.getInstanceLocation() != null && Platform.getInstanceLocation().getURL() != null) {
			URL instanceLocationURL = Platform.getInstanceLocation().getURL();
			if (instanceLocationURL.getFile() == null || instanceLocationURL.getFile().length() == 0) {
				//No usable file in the instance location; fall back to the other locations
				return null;
			}
			File instanceLocationFile = new File(instanceLocationURL.getFile());
			//If the dir ends with a pluginState directory, use just the parent
			if (instanceLocationFile.getName().equals(CIC_PU_DEFAULT_INSTANCE_DIRECTORY)) {
				// This is the inverse of setInstanceArea, which appends pluginState. For example,
				// an instance area of /data/pu/pluginState gives /data/pu.
				returnFile = instanceLocationFile.getParentFile();
			} else {
				returnFile = instanceLocationFile;
			}
		}
		if (returnFile != null) { 
			returnString = returnFile.getAbsolutePath();
		}
		return returnString;
	}

	private static String fixupApplicationDataLocation(String directory, String profileName) {
		// Both the shared directory and the profile name must be non-blank. Otherwise null is
		// returned and the caller falls back to the default location.
		if (directory == null || profileName == null || directory.trim().length() == 0  || profileName.trim().length() == 0) {
			return null;
		}
		File appDir = new File(directory);
		String fixedProfileName = fixupProfileName(profileName);
		// A profile name made only of spaces and IBM strings reduces to empty and is rejected
		// here.
		if (fixedProfileName == null || fixedProfileName.trim().length() == 0) {
			return null;
		}
		File puAppDir = new File(appDir, fixedProfileName);
		return puAppDir.getAbsolutePath();
	}

	private static String fixupProfileName(String profileName) {
		if (profileName == null) {
			return null;
		}
		String returnString = profileName; 
		//Remove spaces and the IBM string from the profile name
		returnString = returnString.replaceAll(" ", ""); //$NON-NLS-1$ //$NON-NLS-2$
		// The match is a case-sensitive regex with no special characters. For example, "My IBM
		// Profile" becomes "MyProfile", while "ibm" is kept.
		returnString = returnString.replaceAll(IBM_STRING, ""); //$NON-NLS-1$
		return returnString;
	}

	/**
	 * gets the logs folder of the PU
	 * @return the logs folder, or null if there is no app data location
	 */
	static public File getPULogsLocation() {
		File returnFile = null;
		String applicationDataLocation = getPUApplicationDataLocation();
		if (applicationDataLocation != null) {
			returnFile = new File(applicationDataLocation, CIC_PU_LOGS_FOLDER);
		}
		return returnFile;
	}

	/**
	 * A path that is neither a file nor a directory, such as one that no longer exists, is skipped
	 * and counts as success.
	 */
	private static boolean zipAdd(ZipOutputStream zipOut, File file, File rootDir, IProgressMonitor monitor) throws IOException
	{
		if (file.isFile())
			return zipFile(zipOut, file, rootDir, monitor);
		else if (file.isDirectory())
			return zipDirectory(zipOut, file, rootDir, monitor);
		else
			return true;
	}

	/**
	 * Sets the instance area to the pluginState directory under the app data location, unless it is already set.
	 * @return status representing whether the location was able to be set.
	 */
	public static IStatus setInstanceArea() {

	    // This builds the path that getPUApplicationDataLocationFromInstanceLocation strips back,
	    // so both methods agree on the app data folder.
	    File appDataLoc = new File(FileUtil.getCanonicalPath(getPUApplicationDataLocation()));
        
        File pluginState = new File(appDataLoc, CIC_PU_DEFAULT_INSTANCE_DIRECTORY);
        
        Location location = Platform.getInstanceLocation();
        if (location == null){
            return new Status(IStatus.ERROR, ROSUIActivator.PLUGIN_ID, 0, 
                    NLS.bind(com.ibm.cic.common.core.internal.Messages.CicCommonSettings_badInstanceArea, "osgi.instance.area", pluginState.getPath()), null); //$NON-NLS-1$
        }
        
        // The instance location can be set only once. An area that is already set wins, and the
        // method still reports OK.
        if (location.getURL() != null){
            return Status.OK_STATUS; // already set, do not do again
        }
               
        URL url;
        try {
            url = FileURLUtil.toUnescapedFileURL(pluginState);
            // false means the location is not locked.
            location.set(url, false);
        } catch (Exception e) {
            return new Status(IStatus.ERROR, ROSUIActivator.PLUGIN_ID, 0, e.toString(), e);
        }
                
        return Status.OK_STATUS;
    }

    /**
	 * @param zipOut
	 * @param dir
	 * @param rootDir
	 *            this directory is relative to the root. i.e all zip entries that are added are relative to this dir
	 * @param monitor
	 * @return false if canceled
	 * @throws IOException
	 */
	private static boolean zipDirectory(ZipOutputStream zipOut, File dir, File rootDir, IProgressMonitor monitor) throws IOException
	{
		// listFiles returns null when dir cannot be listed, which is reported as an IOException.
		File[] files = dir.listFiles();
		if (files == null)
		{
			throw new IOException("Cannot list directory " + dir.getPath()); //$NON-NLS-1$
		}

		// One progress unit is used per direct child.
		SplitProgressMonitor spm = new SplitProgressMonitor(monitor, NLS.bind(Messages.PUAppDataUtil_ZipAddingFile, dir.getName()), files.length);
		try
		{
			for (int i = 0; i < files.length; i++)
			{
				IProgressMonitor next = spm.next();
				// Children that vanished after listing are skipped, but their progress slice is
				// still completed.
				if (!files[i].exists())
				{
					next.done();
					continue;
				}
				// rootDir is passed down unchanged, so entry names stay relative to the top root
				// at any depth.
				boolean canceled = files[i].isDirectory() ? !zipDirectory(zipOut, files[i], rootDir, next) : !zipFile(zipOut, files[i], rootDir, next);
				if (canceled)
				{
					return false;
				}

			}
			return true;
		}
		finally
		{
			// This is done in finally so the parent monitor completes on cancel or on exception.
			spm.done();
		}
	}

	private static boolean zipFile(ZipOutputStream zipOut, File file, File rootDir, IProgressMonitor monitor) throws IOException
	{
		//Skip the .pulock file
		if (".pulock".equals(file.getName())) { //$NON-NLS-1$
			monitor.done();
			return true;
		}

		monitor.subTask(NLS.bind(Messages.PUAppDataUtil_ZipAddingFile, file.getName()));
		SplitProgressMonitor spm = new SplitProgressMonitor(monitor, NLS.bind(Messages.PUAppDataUtil_ZipAddingFile, file.getName()), 1);
		FileInputStream fin = new FileInputStream(file);
		try
		{

			IProgressMonitor pmonitor = spm.next();
			String entryName = file.getAbsolutePath();

			if(rootDir != null) {
				String prefix = rootDir.getAbsolutePath();
				if (entryName.startsWith(prefix)){
					// Example: with root /a/appdata, the file /a/appdata/logs/x.log becomes the
					// entry appdata/logs/x.log. With a null root, the absolute path is used as is.
					entryName = rootDir.getName() + entryName.substring(prefix.length());
				}
			}

			ZipEntry entry = new ZipEntry(entryName);
			zipOut.putNextEntry(entry);
			entry.setTime(file.lastModified());

			// Copy buffer of 24 KB.
			byte[] buffer = new byte[24576];
			int read = fin.read(buffer);
			while (read > 0)
			{
				zipOut.write(buffer, 0, read);
				read = fin.read(buffer);
				// Cancel is checked after each chunk. Returning false leaves a partial entry,
				// which the finally block still closes.
				if (pmonitor.isCanceled())
				{
					return false;
				}

			}
			return true;

		}

		finally
		{
			// The nested finally makes sure closeEntry runs even if closing the input stream
			// throws.
			try
			{
				fin.close();
			}
			finally
			{
				zipOut.closeEntry();
			}
			spm.done();
		}

	}

	public static IStatus zipAgentAppData(String destinationFileName, IProgressMonitor monitor)
	{
		return zipAgentAppData(destinationFileName, null, monitor);
	}

	public static IStatus zipAgentAppData(String destinationFileName, File[] additionalFiles, IProgressMonitor monitor)
	{
		// Starts as OK. Only I/O errors are added to it.
		CicMultiStatus status = Statuses.ST.createMultiStatus();
		File destFile = new File(destinationFileName);
		File appdataDir = new File(getPUApplicationDataLocation());
		// When extra files are given there are two slices: one for app data and one for the extra
		// files.
		SplitProgressMonitor spm = new SplitProgressMonitor(monitor, Messages.PUAppDataUtil_ZippingInstallData, additionalFiles == null ? 1 : 2);
		ZipOutputStream zipOut = null;
		try
		{
			File parent = destFile.getParentFile();
			if (parent != null && !parent.exists())
			{
				// The mkdirs result is ignored. A failure shows up as an IOException from
				// FileOutputStream.
				parent.mkdirs();
			}

			zipOut = new ZipOutputStream(new FileOutputStream(destFile));
			// The root is the app data folder itself, so every entry starts with that folder's
			// name.
			if (!zipDirectory(zipOut, appdataDir, appdataDir, spm.next()))
			{
				// On cancel the partial zip is closed in finally but is not deleted here.
				return Status.CANCEL_STATUS;
			}
			if (additionalFiles != null)
			{
				SplitProgressMonitor spm1 = new SplitProgressMonitor(spm.next(), Messages.PUAppDataUtil_ZippingInstallData, additionalFiles.length);
				for (int i = 0; i < additionalFiles.length; i++)
				{
					if (additionalFiles[i] != null)
					{
						// Extra files get their absolute path as the entry name.
						if (!zipAdd(zipOut, additionalFiles[i], null, spm1.next()))
						{
							return Status.CANCEL_STATUS;
						}
					}

				}
			}
			return status;
		}
		catch (IOException e)
		{
			status.add(new Status(IStatus.ERROR, ROSUIActivator.PLUGIN_ID, 0, e.getLocalizedMessage(), e));
			return status;
		}
		finally
		{
			if (zipOut != null)
			{
				try
				{
					zipOut.close();
				}
				catch (IOException e)
				{
					status.add(new Status(IStatus.ERROR, ROSUIActivator.PLUGIN_ID, 0, e.getLocalizedMessage(), e));
				}
			}
			spm.done();
		}
	}
}
