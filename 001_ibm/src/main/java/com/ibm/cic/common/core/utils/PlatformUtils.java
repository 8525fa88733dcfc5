package com.ibm.cic.common.core.utils;

import com.ibm.cic.common.logging.Logger;

import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringWriter;
import java.io.Writer;
import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.IPath;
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
		return (String[])result.toArray(new String[result.size()]);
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
}
