/*
 * Writes or deletes a Linux ".desktop" launcher for an installable unit, depending on the install
 * phase. perform reads the native data, resolves variables and, in the create phase, fills a
 * Properties map that createDesktopFile writes as sorted Key=Value lines; the remove phase deletes
 * a file of the same name. Both phases try the system-wide directory for the ALL_USER context and
 * otherwise, or when that attempt fails, use the per-user GNOME and KDE directories. After
 * writing, createDesktopFile runs chmod 644 through setFilePermission, getCmd and exec, and exec
 * sends the process output to the Writer given at construction.
 */
package com.ibm.cic.agent.internal.adapters.nativeAdapter.linux;

import com.ibm.cic.agent.core.InstallContext;
import com.ibm.cic.agent.core.commonNativeInstallAdapter.ICommonNativeInstallOperation;
import com.ibm.cic.common.core.model.IInstallableUnit;
import com.ibm.cic.common.core.model.Phases;
import com.ibm.cic.common.core.utils.PlatformUtils;
import com.ibm.cic.common.logging.Logger;
import com.ibm.cic.common.nativeAdapterData.linux.DesktopIconLinuxNativeData;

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

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.osgi.util.NLS;

public class DesktopIconLinuxInstallOperation extends ICommonNativeInstallOperation {

	protected DesktopIconLinuxNativeData data;
	/**
	 * Passed to runProcess as the sink for both standard output and standard error.
	 */
	private Writer out;

	static String ALL_USER_DIR = "/usr/share/applications";
	/**
	 * The ${homeLocation} variable is resolved by performVariableSubstitutions each time a
	 * per-user path is built.
	 */
	static String CURR_USER_DIR_KDE = "${homeLocation}/.local/share/applications";
	static String CURR_USER_DIR_GNOME =  "${homeLocation}/.gnome2/vfolders/applications";

	private static final Logger log = Logger.getLogger(DesktopIconLinuxInstallOperation.class, NativeLinuxAdapterPlugin.getDefault());

	public DesktopIconLinuxInstallOperation(int phase, IInstallableUnit unit, InstallContext context, DesktopIconLinuxNativeData data, Writer out) {
		super(phase, unit, context);
		this.data = data;
		this.out = out;
	}

	@Override
	public void perform(IProgressMonitor monitor) throws CoreException {
	    boolean succeeded = true;
		// phase 21 creates the desktop entry, phase 51 removes it
		if (getPhase() != 21 && getPhase() != 51) {
			return;
		}

		// The name is read in both phases because the default file name is derived from it, so
		// create and remove point at the same file.
		String name = performVariableSubstitutions(data.getName());
		String context = data.getContext();
		String desktopFile = performVariableSubstitutions(data.getDesktopFile());

		if(getPhase() == 21) {
			String workingDirectory =  performVariableSubstitutions(data.getWorkingDirectory());
			String command =  performVariableSubstitutions(data.getCommand());
			String arguments = performVariableSubstitutions(data.getArguments());
			String iconPath = performVariableSubstitutions(data.getIconPath());
			// Categories is not passed through variable substitution, and it is trimmed when
			// stored.
			String categories = data.getCategories();
			String description = performVariableSubstitutions(data.getDescription());

			Properties props =  new Properties();
			props.setProperty("Name", name);

			if(notEmpty(workingDirectory)){
				props.setProperty("Path", workingDirectory.trim());
			}
			if(notEmpty(arguments)){
				// Command and arguments are trimmed and joined with one space, e.g. " /opt/app/run
				// " and "-x" give "/opt/app/run -x".
				props.setProperty("Exec", new StringBuffer(command.trim()).append(" ").append(arguments.trim()).toString());
			}else{
				props.setProperty("Exec", command.trim());
			}
			if(notEmpty(iconPath)){
				props.setProperty("Icon", iconPath.trim());
			}
			if(notEmpty(description)){
				props.setProperty("Comment", description.trim());
			}
			props.setProperty("Categories", categories.trim());

			String desktopFileName = null;
			// A configured desktopFile is used untrimmed; otherwise a name such as "Foo" gives
			// "IM-Foo.desktop".
			if(notEmpty(desktopFile)){
				desktopFileName = desktopFile;
			}else{
				desktopFileName = new StringBuffer("IM-").append(name).append(".desktop").toString();
			}

			boolean created = false;
			if(context.equals("ALL_USER")){
				File link = new File(ALL_USER_DIR, desktopFileName);
				created = createDesktopFile(link,props);
			}

			// Reached for CURR_USER, for a failed ALL_USER write, and for any other context, since
			// created is still false then. Both per-user files are written, and created keeps only
			// the KDE result.
			if(!created || context.equals("CURR_USER")){
				File link = new File(performVariableSubstitutions(CURR_USER_DIR_GNOME), desktopFileName);
				created = createDesktopFile(link,props);

				File link2 = new File(performVariableSubstitutions(CURR_USER_DIR_KDE), desktopFileName);
				created = createDesktopFile(link2,props);
			}

			if(!created){
				// The message is bound to the context value, not to the file path.
				throw com.ibm.cic.agent.core.commonNativeInstallAdapter.Util.coreException(NLS.bind(Messages.error_invalid_context, context));
			}
		}else if(getPhase() == 51) {
			// Must follow the same naming rule as the create phase, or removal would target a
			// different file.
			String desktopFileName = null;
            if(notEmpty(desktopFile)){
                desktopFileName = desktopFile;
            }else{
                desktopFileName = new StringBuffer("IM-").append(name).append(".desktop").toString();
            }

			boolean completed = false;
			if(context.equals("ALL_USER")){
				File link = new File(ALL_USER_DIR, desktopFileName);
				// delete also returns false when the file does not exist, which sends removal on
				// to the per-user directories.
				completed = link.delete();
			}
			if(!completed || context.equals("CURR_USER")){
				File link = new File(performVariableSubstitutions(CURR_USER_DIR_GNOME), desktopFileName);
				completed = link.delete();

				File link2 = new File(performVariableSubstitutions(CURR_USER_DIR_KDE), desktopFileName);
				completed = link2.delete();
			}
		}
		if (!succeeded) {
		    throw com.ibm.cic.agent.core.commonNativeInstallAdapter.Util.coreException(NLS.bind(Messages.desktopIcon_error,Phases.phaseToName(getPhase()), name));
		}
	}

	/**
	 * Null and whitespace-only strings both count as empty.
	 */
	static boolean notEmpty(String s){
		return (s != null && s.trim().length() > 0);
	}

	/**
	 * Returns true once the file is written and closed; the chmod result does not change it.
	 * Missing parent directories are created first, and the mkdirs result is not checked.
	 */
	boolean createDesktopFile(File desktopFile, Properties props){
		boolean return_value = false;
		File parentFile = desktopFile.getParentFile();
		if(!parentFile.exists()){
			parentFile.mkdirs();
		}

		FileOutputStream f_out;
		try {
			f_out = new FileOutputStream(desktopFile);
			OutputStreamWriter stream_writer = new OutputStreamWriter(f_out, Charset.forName("UTF-8"));
			BufferedWriter writer = new BufferedWriter(stream_writer);
			writer.write("[Desktop Entry]");
			writer.newLine();

			// These entries go into the caller's map, so every later write from the same map
			// includes them too.
			props.setProperty("Encoding", "UTF-8");
			props.setProperty("Type", "Application");

			// A TreeSet orders the keys alphabetically, e.g. Categories, Comment, Encoding, Exec,
			// Icon, Name, Path, Type, so the output order is stable.
			TreeSet keySet = new TreeSet(props.keySet());
			String[] keyArray = (String[]) keySet.toArray(new String[0]);
			for (int i = 0; i < keyArray.length; i++) {
				String key = keyArray[i];
				String value = props.getProperty(key);
				writer.write(new StringBuffer(key).append("=").append(value).toString());
				writer.newLine();
			}
			// Closing flushes the buffered text, and it happens before chmod runs on the finished
			// file.
			writer.close();

			setFilePermission(desktopFile,"644");
			return_value = true;
		} catch (FileNotFoundException e) {
			log.warning(com.ibm.cic.agent.internal.adapters.nativeAdapter.linux.Messages.error_create_file, desktopFile);
		} catch (IOException e) {
			log.warning(com.ibm.cic.agent.internal.adapters.nativeAdapter.linux.Messages.error_create_file, desktopFile);
		}
		return return_value;
	}

	/**
	 * Returns false if the file is missing, its canonical path fails, no chmod binary is found, or
	 * chmod exits with a nonzero status.
	 */
	private boolean setFilePermission(File file, String perm){
		if(!file.exists()){
			return false;
		}

		String canonicalPath;
		try {
			canonicalPath = file.getCanonicalPath();
		} catch (IOException e) {
			return false;
		}
		String[] cmds = getCmd(perm, false, new String[]{canonicalPath});
		if(cmds == null){
			return false;
		}

		if(!exec(cmds,null)){
			return false;
		}
		return true;
	}

	private boolean exec(String[] args, File workingDirectory) {
		// A zero exit status counts as success; any other status gives false.
		int status = PlatformUtils.runProcess(args, null, workingDirectory, out, out);
		if (status != 0) {
			return false;
		}
		return true;
	}

	/**
	 * Builds the argument vector, e.g. ["/bin/chmod", "644",
	 * "/usr/share/applications/IM-Foo.desktop"], with "-R" before the mode when recursive is set.
	 * Returns null when chmod is found in neither location.
	 */
	private String[] getCmd(String perm, boolean recursive, String[] fileList){
		List cmdList = new ArrayList();

		if(new File("/bin/chmod").exists()){
			cmdList.add("/bin/chmod");
		}else if(new File("/usr/bin/chmod").exists()){
			cmdList.add("/usr/bin/chmod");
		}else{
			return null;
		}

		if(recursive) {
			cmdList.add("-R");
		}

		cmdList.add(perm);
		for(int i = 0; i < fileList.length; i++){
			cmdList.add(fileList[i]);
		}

		return (String[])cmdList.toArray(new String[0]);
	}
}
