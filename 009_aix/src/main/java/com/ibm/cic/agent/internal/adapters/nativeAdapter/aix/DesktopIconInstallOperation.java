/*
 * Writes desktop entry files and sets their mode to 644 with chmod. createDesktopFile writes a
 * "[Desktop Entry]" header and sorted key=value lines in UTF-8, then calls setFilePermission.
 * setFilePermission gets a chmod command line from getCmd and runs it through exec, which sends
 * the process output to the Writer given to the constructor. perform has an empty body, so calling
 * it writes nothing.
 */
package com.ibm.cic.agent.internal.adapters.nativeAdapter.aix;

import com.ibm.cic.agent.core.InstallContext;
import com.ibm.cic.agent.core.commonNativeInstallAdapter.ICommonNativeInstallOperation;
import com.ibm.cic.common.core.model.IInstallableUnit;
import com.ibm.cic.common.core.utils.PlatformUtils;
import com.ibm.cic.common.logging.Logger;
import com.ibm.cic.common.nativeAdapterData.aix.DesktopIconNativeData;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.TreeSet;

import org.eclipse.core.runtime.IProgressMonitor;

public class DesktopIconInstallOperation extends ICommonNativeInstallOperation {
	protected DesktopIconNativeData data;
	/**
	 * Receives the chmod output; the adapter that builds this operation closes it afterwards.
	 */
	private Writer out;
	static String ALL_USER_DIR = "/usr/share/applications"; //$NON-NLS-1$
	static String CURR_USER_DIR_KDE = "${homeLocation}/.local/share/applications"; //$NON-NLS-1$
	static String CURR_USER_DIR_GNOME = "${homeLocation}/.gnome2/vfolders/applications"; //$NON-NLS-1$
	
	private static final Logger log = Logger.getLogger(DesktopIconInstallOperation.class, NativeAdapterPlugin.getDefault());

	public DesktopIconInstallOperation(int phase, IInstallableUnit unit, InstallContext context, DesktopIconNativeData data, Writer out) {
		super(phase, unit, context);
		this.data = data;
		this.out = out;
	}

	public void perform(IProgressMonitor monitor) {
	}
	
	/**
	 * True only for a non-null string with at least one non-blank character: "  " gives false, " a
	 * " gives true.
	 */
	static boolean notEmpty(String s) {
		return s != null && s.trim().length() > 0;
	}

	/**
	 * Returns true once the file is written, even if chmod then fails; a FileNotFoundException or
	 * IOException is logged as a warning and gives false.
	 */
	boolean createDesktopFile(File desktopFile, Properties props) {
		boolean return_value = false;
		File parentFile = desktopFile.getParentFile();
		// Without the parent folders the FileOutputStream would throw FileNotFoundException.
		if (!parentFile.exists())
			parentFile.mkdirs();
		BufferedWriter writer;
		try {
			FileOutputStream f_out = new FileOutputStream(desktopFile);
			OutputStreamWriter stream_writer = new OutputStreamWriter(
					f_out, Charset.forName("UTF-8")); //$NON-NLS-1$
			 writer = new BufferedWriter(stream_writer);

			writer.write("[Desktop Entry]"); //$NON-NLS-1$
			writer.newLine();

			// Sets these keys on the caller's Properties object itself, overwriting any earlier
			// values, before the keys are copied so they are written too.
			props.setProperty("Encoding", "UTF-8"); //$NON-NLS-1$ //$NON-NLS-2$
			props.setProperty("Type", "Application"); //$NON-NLS-1$ //$NON-NLS-2$
			// Keys are written in sorted order: Name=Foo and Exec=/opt/foo come out as Encoding,
			// Exec, Name, Type lines under the header.
			TreeSet keySet = new TreeSet(props.keySet());
			String[] keyArray = (String[]) keySet.toArray(new String[0]);
			for(int i=0; i<keyArray.length; i++) {
				String key = keyArray[i];
				String value = props.getProperty(key);
				writer.write(key + "=" + value); //$NON-NLS-1$
				writer.newLine();
			}
			writer.close();
			setFilePermission(desktopFile, "644"); //$NON-NLS-1$
			return_value = true;
		} catch (FileNotFoundException e) {
			log.warning(Messages.error_create_file, desktopFile);
		} catch (IOException e) {
			log.warning(Messages.error_create_file, desktopFile);
		}
		return return_value;
	}
	
	/**
	 * Returns false if the file is missing, its canonical path can't be resolved, no chmod binary
	 * is found, or chmod exits non-zero.
	 */
	private boolean setFilePermission(File file, String perm) {
		if (!file.exists())
			return false;
		
		String canonicalPath;
		try {
			canonicalPath = file.getCanonicalPath();
		} catch (IOException e) {
			return false;
		}

		String[] cmds = getCmd(perm, false, new String[]{canonicalPath});
		if (cmds == null) 
			return false;
		if (!exec(cmds, null)) 
			return false;
		return true;
	}
	
	private boolean exec(String[] args, File workingDirectory) {
		// Only an exit status of 0 counts as success.
		int status = PlatformUtils.runProcess(args, null, workingDirectory, out, out);
		if (status != 0)
			return false;
		return true;
	}
	
	/**
	 * Prefers /bin/chmod over /usr/bin/chmod and returns null if neither exists; "644",
	 * non-recursive, one path gives {"/bin/chmod", "644", path}, and recursive puts "-R" before
	 * the mode.
	 */
	private String[] getCmd(String perm, boolean recursive, String[] fileList) {
		List cmdList = new ArrayList();
		if (new File("/bin/chmod").exists()) //$NON-NLS-1$
			cmdList.add("/bin/chmod"); //$NON-NLS-1$
		else if (new File("/usr/bin/chmod").exists()) //$NON-NLS-1$
			cmdList.add("/usr/bin/chmod"); //$NON-NLS-1$
		else
			return null;
		
		if (recursive) {
			cmdList.add("-R"); //$NON-NLS-1$
		}
		cmdList.add(perm);
		for (int i = 0; i < fileList.length; i++)
			cmdList.add(fileList[i]);
		
		return (String[])cmdList.toArray(new String[0]);
	}
}
