package com.ibm.cic.common.core.utils;

import com.ibm.cic.common.core.model.IOffering;
import com.ibm.cic.common.core.model.IOfferingProperties;
import com.ibm.cic.common.core.preferences.CicCommonSettings;
import com.ibm.cic.common.logging.Logger;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintStream;
import java.io.StringWriter;
import java.io.Writer;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.LinkOption;
import java.nio.file.attribute.PosixFileAttributes;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.osgi.framework.Bundle;

public class PlatformUtils {

	private static final Logger log = Logger.getLogger(PlatformUtils.class);
	
	/**
	 * Resolves the given URL to a local file system path.  For a jar URL
	 * pointing at a local jar file, the path of the jar file is returned.
	 *
	 * @param url
	 * @return the resolved path, or null if the URL could not be resolved
	 */
	public static IPath resolve(URL url) {
		String path = null;
		try {
			URL url2 = FileLocator.resolve(url);
			path = url2.getFile();
			// Reduces a URL such as jar:file:/x/a.jar!/ to /x/a.jar; 5 is the length of "file:"
			// and 2 of "!/".
			if ("jar".equals(url2.getProtocol())&&path.startsWith("file:")&& path.endsWith(".jar!/")) {
				// get the plain path and pull off the ending "!/"
				path = path.substring(5, path.length()-2);
			}
		} catch (Throwable t) {
			// Every failure, including a null resolved URL, is logged and returned as null rather
			// than thrown.
			log.error(url.toString() + ": " + t.toString());
			return null;
		}
		
		// Only on platforms whose separator is not a slash, so Unix absolute paths keep their
		// leading slash.
		if (File.separatorChar != '/') {
			// On Windows, remove the leading separator, for examples /C:/Java
			if(path.startsWith("/")) { //$NON-NLS-1$
				path = path.substring(1);
			}
		}

		IPath result = new Path(path);
		
		//make the device uppercase to have consistent case with IPath.toPortableString(), which is used
		//to store paths in the profile registry.
		String device = result.getDevice();
		if (device != null) {
			// Uppercasing the drive keeps c: and C: from being stored as different paths.
			device = device.toUpperCase();
			result = result.setDevice(device);
		}
		
		return result;
	}
	
	/**
	 * getInstallLocation
	 * @param bundle
	 * @return OS specific path to the bundle installation location.
	 */
	public static String getInstallLocation(Bundle bundle) {
		try {
			IPath installPath = resolve(bundle.getEntry("/")); //$NON-NLS-1$
			if(installPath == null) {
				return null;
			}
			String path = installPath.toOSString();
			
			// Remove the trailing slash.
			if (path.endsWith(File.separator)) {
				path = path.substring(0, path.length() - 1);
			}
			return path;
		}
		catch (Throwable t) {
			log.error(bundle.getSymbolicName() + ": " + t.toString());
			return null;
		}
	}

	/**
	 * Execute a command and send its stdout and stderr to the given streams.
	 * @param args as per {@link Runtime#exec(String[], String[], File)}
	 * @param env as per {@link Runtime#exec(String[], String[], File)}
	 * @param workingDirectory as per {@link Runtime#exec(String[], String[], File)}
	 * @param out the stream for stdout; can be null
	 * @param err the stream for stderr; can be null 
	 * @return int exit code of the external cmd line app, -1 on failure
	 */
	public static int runProcess(String[] args, String[] env, File workingDirectory,
										Writer out, Writer err) {
        Process p;
		try {
			p = Runtime.getRuntime().exec(args, env, workingDirectory);
	        // Stdin is closed at once so a child waiting for input sees end of input instead of
	        // hanging.
	        p.getOutputStream().close();
	        
	        // Both streams are drained on separate threads so a full pipe buffer cannot block the
	        // child before waitFor returns.
	        Thread outThread = getPassOutputThruThread(p.getInputStream(), out);
	        Thread errThread = getPassOutputThruThread(p.getErrorStream(), err);

	        boolean procFinished = false;

	        int status=-1;
	        while (!procFinished) {
	            // wait for process to terminate
	            try {
	                status = p.waitFor();
	                break;
	            } catch (InterruptedException _ex) {
		            // Interrupts are swallowed and waiting resumes, so the interrupt status of the
		            // caller is lost.
		            continue;
	            }
	        }
	        // Joining the reader threads ensures all output has been written to the writers before
	        // the status is returned.
	        outThread.join();
            if (err != null) {
            	err.flush();
            }
	        errThread.join();
            if (out != null) {
            	out.flush();
            }
	        return status;
		} catch (Throwable t) {
			log.error(t.toString());
			// Any exception, including a failed exec or a join interrupt, is reported as -1, which
			// a child can also return.
			return -1;
		}
	}

	private static Properties environmentVariables = null;
	
	/**
	 * Fetch the environment variables and their values.  The keys are 
	 * the environment variables' names in uppercase and their values 
	 * are the values of the variables.
	 * 
	 * @return environment variables Properties object
	 */
	public static Properties getEnvironmentVariables() {
		// A copy is returned so callers cannot change the shared cache.
		return (Properties) getEnvVars().clone();
	}
	
	/**
	 * Returns environment variables in the argument form 
	 * needed by runProcess
	 * 
	 * @param envvars
	 * @return environment variables arguments suitable for running processes
	 */
	public static String[] getEnvironmentVariablesArg(Properties envvars) {
		ArrayList<String> result = new ArrayList<String>();
		Set entries = envvars.entrySet();
		for(Iterator iter  = entries.iterator(); iter.hasNext();) {
			Map.Entry entry = (Map.Entry)iter.next();
			String name = (String)entry.getKey();
			String value = (String)entry.getValue();
			// Each entry becomes NAME=value, the form Runtime.exec expects for its environment
			// array.
			result.add(name + '=' + value);
		}
		return result.toArray(new String[result.size()]);
	}

	/**
	 * getEnvironmentVariables
	 * @return String array containing environment variables
	 */
	public static String[] getEnvironmentVariablesArg() {
		return getEnvironmentVariablesArg(getEnvVars());
	}

	/**
	 * Given an environment variable name it returns its actual value.
	 * 
	 * @param name The name of the environment variable to fetch
	 * @return the value of the environment variable or null if not set
	 */
	public static String getEnvironmentVariable(String name) {
		// Keys are stored uppercase, so the lookup is case insensitive.
		return getEnvVars().getProperty(name.toUpperCase());
	}

	private static Thread getPassOutputThruThread(final InputStream input,
			final Writer out) {
		final InputStreamReader in = new InputStreamReader(input);
		
        Thread result = new Thread(new Runnable() {
			public void run() {
			   	try {
				   	char[] buff = new char[8192];
			    	while(true) {
			    		int charsRead = in.read(buff);
			    		if (charsRead == -1) {
			    			break;
			    		}
			            if (out != null) {
			            	out.write(buff, 0, charsRead);
			            }
			    	}
				} catch (Throwable t) {
					// just quietly terminate if pipe broken, etc.
					// otherwise the thread will die
				}
			}
        });
        result.start();
		return result;
	}

	private static Properties getEnvVars() {
		// Filled once and never refreshed; access is unsynchronized, so concurrent first calls may
		// each run the command.
		if (environmentVariables == null) {
			environmentVariables = new Properties();
			String os = Platform.getOS();

			// figure out command to call to 
			// execute set command on win32 and read env on unix
			String[] cmdArray;
			if ("win32".equals(os)) { //$NON-NLS-1$
				cmdArray = new String[]{"cmd.exe", "/c", "set"}; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				// TODO - find a way of getting to windows dir
				File cmd = new File("C:\\WINDOWS\\SYSTEM32\\cmd.exe"); //$NON-NLS-1$
				// Falls back to plain cmd.exe on the search path when neither fixed location
				// exists.
				if (cmd.isFile()) {
					cmdArray[0] = cmd.getPath();
				}
				else {
					cmd = new File("C:\\WINNT\\SYSTEM32\\cmd.exe"); //$NON-NLS-1$
					if (cmd.isFile()) {
						cmdArray[0] = cmd.getPath();
					}
				}
			}
			else {
				cmdArray = new String[]{"sh", "-c", "env"}; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				File cmd = new File("/bin/sh"); //$NON-NLS-1$
				if (cmd.isFile()) {
					cmdArray[0] = cmd.getPath();
				}
			}

			StringWriter out = new StringWriter(4096);
			StringWriter err = new StringWriter();
			int status = runProcess(cmdArray, null, null, out, err);
		    
		    // A non-zero exit leaves the cache empty, and it is not retried because it is no
		    // longer null.
		    if (status == 0) {
				String[] properties = out.toString().split("\n"); //$NON-NLS-1$
				for(int i=0; i<properties.length; i++) {
					// note regex split expression above
					String property = properties[i];
					// Splits at the first = only, so values containing = stay intact, as in A=b=c
					// giving name A and value b=c.
					String[] nameAndValue = property.split("=", 2); //$NON-NLS-1$
					if (nameAndValue.length < 2) {
						// continuation line of a multi-line value
						continue;
					}
					String name = nameAndValue[0].toUpperCase();
					// Trimming removes the carriage return that cmd output leaves after splitting
					// on newline, and any real surrounding spaces too.
					String value = nameAndValue[1].trim();
					environmentVariables.setProperty(name, value);
				}
		    }
		}
		return environmentVariables;
	}

	/**
	 * The device location lies on: the folder its file system is mounted at (the drive on
	 * Windows).
	 */
	public static String getLocationDevice(String location) {
		File mount = DeviceSystem.getMountPoint(new File(location));
		return mount == null ? location : mount.getPath();
	}

	public static int getMaxInstallLocationLengthForOffering(IOffering offering) {
		return com.ibm.cic.common.core.model.internal.Util.getMaxInstallLocationLengthForOffering(offering);
	}

	public static int getMaxCacheLocationLengthForOffering(IOffering offering) {
		return com.ibm.cic.common.core.model.internal.Util.getMaxCacheLocationLengthForOffering(offering);
	}

	public static boolean isSymlink(File file) {
		return Files.isSymbolicLink(file.toPath());
	}

	/**
	 * Makes link a symbolic link to target.
	 */
	public static boolean createSymlink(String target, String link) {
		try {
			Files.createSymbolicLink(new File(link).toPath(), new File(target).toPath());
			return true;
		} catch (IOException e) {
			log.error(e.toString());
			return false;
		} catch (UnsupportedOperationException e) {
			return false;
		}
	}

	public static String getSpecialFolder(String name) {
		return getSpecialFolder(name, false);
	}

	/**
	 * A Windows special folder: PROGRAM_FILES (the 32 bit one when x86 is set) or COMMON_APPDATA;
	 * "" when the system has no such folder.
	 */
	public static String getSpecialFolder(String name, boolean x86) {
		String value = null;
		if ("PROGRAM_FILES".equals(name)) //$NON-NLS-1$
			value = getEnvironmentVariable(x86 ? "ProgramFiles(x86)" : "ProgramFiles"); //$NON-NLS-1$ //$NON-NLS-2$
		else if ("COMMON_APPDATA".equals(name)) //$NON-NLS-1$
			value = getEnvironmentVariable("ProgramData"); //$NON-NLS-1$
		return value == null ? "" : value; //$NON-NLS-1$
	}

	/**
	 * The reference to the variable name in a response file.
	 */
	public static String variableRef(String name) {
		return "${" + name + '}'; //$NON-NLS-1$
	}

	/**
	 * The folder under which the programs keep their data for this user: the user's application
	 * data folder on Windows; elsewhere /var for root and the var folder of the home of other users.
	 */
	public static String getDefaultDataLocation() {
		String home = System.getProperty("user.home"); //$NON-NLS-1$
		if (File.separatorChar == '\\') {
			String appData = System.getenv("APPDATA"); //$NON-NLS-1$
			return appData != null ? appData : home;
		}
		return "root".equals(System.getProperty("user.name")) ? "/var" : new File(home, "var").getPath(); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
	}

	/**
	 * Drops everything written to the standard error stream from now on.
	 */
	public static void disableErrorOutput() {
		System.setErr(new PrintStream(OutputStream.nullOutputStream()));
	}

	private static Integer umask;

	/**
	 * The file creation mask: the one set through setUmask, else the one processes started
	 * from here get (read with the shell's umask).
	 */
	public static int getUmask() {
		if (umask != null)
			return umask.intValue();
		StringWriter out = new StringWriter();
		if (runProcess(new String[] { "sh", "-c", "umask" }, null, null, out, null) == 0) { //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			try {
				return Integer.parseInt(out.toString().trim(), 8);
			} catch (NumberFormatException e) {
				// falls through to the usual mask
			}
		}
		return 022;
	}

	/**
	 * Records mask as the file creation mask getUmask reports. The running Java process keeps
	 * the mask it was started with: Java cannot change it.
	 */
	public static void setUmask(int mask) {
		umask = Integer.valueOf(mask);
	}

	/**
	 * The folder packages are installed under by default: Program Files (the 32 bit one for a 32
	 * bit package on 64 bit Windows) on Windows, /opt for administrators or the home folder
	 * elsewhere; with an IBM folder below it.
	 */
	public static String getDefaultInstallRootLocation(boolean is32bit) {
		File root;
		if (CicCommonSettings.isWindows()) {
			String folder = getSpecialFolder("PROGRAM_FILES", is32bit && CicCommonSettings.is64BitOs()); //$NON-NLS-1$
			root = new File(folder.length() == 0 ? "C:\\Program Files" : folder); //$NON-NLS-1$
		} else if (CicCommonSettings.getAccessRightsMode() != null && CicCommonSettings.getAccessRightsMode().isAdminMode()) {
			root = new File("/opt"); //$NON-NLS-1$
		} else {
			root = new File(System.getProperty("user.home")); //$NON-NLS-1$
		}
		return new File(root, "IBM").getPath(); //$NON-NLS-1$
	}

	private static String getOfferingLocation(IOffering offering, String win32Key, String linuxKey) {
		if (offering == null || offering.getProperties() == null)
			return null;
		String value = offering.getProperties().getProperty(CicCommonSettings.isWindows() ? win32Key : linuxKey);
		return value == null || value.trim().length() == 0 ? null : value.trim();
	}

	/**
	 * The install location the offering proposes, else one named after the offering under the
	 * default install root.
	 */
	public static String getDefaultInstallLocation(IOffering offering) {
		String location = getOfferingLocation(offering, IOfferingProperties.DEFAULT_INSTALL_LOCATION_WIN32, IOfferingProperties.DEFAULT_INSTALL_LOCATION_LINUX);
		if (location != null)
			return location;
		return new File(getDefaultInstallRootLocation(false), offering.getIdentity().getId()).getPath();
	}

	/**
	 * The shared resources location the offering proposes, else "common" under the default
	 * install root.
	 */
	public static String getDefaultSharedLocation(IOffering offering) {
		String location = getOfferingLocation(offering, IOfferingProperties.DEFAULT_COMMON_LOCATION_WIN32, IOfferingProperties.DEFAULT_COMMON_LOCATION_LINUX);
		if (location != null)
			return location;
		return new File(getDefaultInstallRootLocation(false), "common").getPath(); //$NON-NLS-1$
	}

	/**
	 * An error when path is not a valid path for this system.
	 */
	public static IStatus validatePath(String path) {
		return FileName.validatePath(path);
	}

	private static String run(String[] command) {
		StringWriter out = new StringWriter();
		return runProcess(command, null, null, out, null) == 0 ? out.toString().trim() : null;
	}

	/**
	 * The name of the effective group of this process; null when it cannot be told.
	 */
	public static String getEffectiveGroupForProcess() {
		return run(new String[] { "id", "-gn" }); //$NON-NLS-1$ //$NON-NLS-2$
	}

	/**
	 * The name of the group that owns path (of the link itself unless followLinks); null when it
	 * cannot be told.
	 */
	public static String getOwningGroupForFile(String path, boolean followLinks) {
		try {
			PosixFileAttributes attrs = followLinks ? Files.readAttributes(new File(path).toPath(), PosixFileAttributes.class)
					: Files.readAttributes(new File(path).toPath(), PosixFileAttributes.class, LinkOption.NOFOLLOW_LINKS);
			return attrs.group().getName();
		} catch (IOException e) {
			return null;
		} catch (UnsupportedOperationException e) {
			return null;
		}
	}

	/**
	 * Restarts the computer now.
	 */
	public static void reboot() {
		if (CicCommonSettings.isWindows())
			runProcess(new String[] { "shutdown", "/r", "/t", "0" }, null, null, null, null); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
		else
			runProcess(new String[] { "shutdown", "-r", "now" }, null, null, null, null); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
	}

	/**
	 * The directory holding the launcher program (and its .ini file) of the Eclipse installed in
	 * eclipseDir: the install directory itself.
	 */
	public static File getLauncherLocation(File eclipseDir) {
		return eclipseDir;
	}

	public static File getLauncherLocation(String eclipseDir) {
		return getLauncherLocation(new File(eclipseDir));
	}
}
