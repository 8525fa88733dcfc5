package com.ibm.cic.agent.internal.adapters.nativeAdapter;

import com.ibm.cic.agent.core.InstallContext;
import com.ibm.cic.agent.core.commonNativeInstallAdapter.ICommonNativeInstallOperation;
import com.ibm.cic.agent.core.commonNativeInstallAdapter.IPlatformOperationsProvider;
import com.ibm.cic.agent.core.commonNativeInstallAdapter.PlatformOperationsProvider;
import com.ibm.cic.agent.core.commonNativeInstallAdapter.Util;
import com.ibm.cic.common.core.model.IInstallableUnit;
import com.ibm.cic.common.core.model.adapterdata.CommonAdapterData;
import com.ibm.cic.common.core.preferences.CicCommonSettings;
import com.ibm.cic.common.nativeAdapterData.EnvironmentNativeData;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

/**
 * InstallOperation for adding environment variables.
 * 
 * add (append/prepend) for existing values;
 * replace for override all values.
 *
 */
public class EnvironmentInstallOperation extends ICommonNativeInstallOperation {

  protected EnvironmentNativeData data;
  
  /**
   * The key is this prefix plus the variable name, for example HKEY_CURRENT_USER\Environment\PATH.
   */
  private static final String ENV_CURR_USER_REG = "HKEY_CURRENT_USER\\Environment\\";
  private static final String ENV_ALL_USER_REG ="HKEY_LOCAL_MACHINE\\SYSTEM\\CurrentControlSet\\Control\\Session Manager\\Environment\\";
  
  private static final char PATH_SEPARATOR_WIN = ';';
  private static final char PATH_SEPARATOR_LINUX = ':';

  public EnvironmentInstallOperation(int phase, IInstallableUnit unit, InstallContext context, EnvironmentNativeData data) {
    super(phase, unit, context);
    this.data = data;
    
  }

  protected IStatus doPerform(IProgressMonitor monitor) throws CoreException {
    boolean succeeded = true;
    String name = performVariableSubstitutions(data.getName());
    String value = performVariableSubstitutions(data.getValue());
    boolean append = data.isAppend();
	boolean prepend = data.isPrepend();
	// Context is compared with equals, so a null context throws NullPointerException in
	// createEnvForWindows.
	String context = data.getContext();
	
    // phase 21 installs, phase 51 uninstalls
    if (getPhase() == 21) {
      // The two checks are independent, so each platform runs only its own branch.
      if(CicCommonSettings.isWindows()){
      		  createEnvForWindows(name, value, append, prepend, context);
      	
      }
      if(CicCommonSettings.isLinux()){
        
    		createEnvForLinux(name, value, append, prepend, context);
		
      }
    } else if (getPhase() == 51) {
      if(CicCommonSettings.isLinux()){
        removeEnvForLinux(name, value, append, prepend, context);
      }
    }
    return Status.OK_STATUS;
  }

  void createEnvForWindows(String name, String value, boolean append, boolean prepend, String context)  throws CoreException   {
  		IPlatformOperationsProvider provider = PlatformOperationsProvider.getProvider();
  		String key;
  		String finalValue;
  		
  		// Only ALL_USER uses the machine-wide key; any other value falls back to the current user.
  		if(context.equals("ALL_USER")){
  			//HKEY_LOCAL_MACHINE\SYSTEM\CurrentControlSet\Control\Session Manager\Environment
  			key = new StringBuffer(ENV_ALL_USER_REG).append(name).toString();
  			
  		}else if(context.equals("CURRENT_USER")){
  			//HKEY_CURRENT_USER\Environment
  			key = new StringBuffer(ENV_CURR_USER_REG).append(name).toString();
  			
  		
  		}else{ //assume current user if no value is set in the context
  			//HKEY_CURRENT_USER\Environment
  			key = new StringBuffer(ENV_CURR_USER_REG).append(name).toString();
  			
  		}
  		
  		// With neither flag set the value replaces any current one; when both are set, append
  		// takes precedence.
  		if(append || prepend){
  			//need to retrieve the current value of the key to append or prepend
  			String currValue =provider.regRead(key);
  			// No current value means there is nothing to join, so the new value is used unchanged.
  			if(currValue == null){ //if there is nothing there, just use the value
  				finalValue = value;
  			} else{
  			
  			
  				// Joins with ';', for example current "C:\a" plus value "C:\b" gives "C:\a;C:\b"
  				// on append.
  				if(append){
  					//append value to existing value
  					finalValue = new StringBuffer(currValue).append(PATH_SEPARATOR_WIN).append(value).toString();
  			
  				}else if(prepend){
  					//prepend value to existing value
  					finalValue = new StringBuffer(String.valueOf(value)).append(PATH_SEPARATOR_WIN).append(currValue).toString();
  				}
  			}
  		}else{ //no append or prepend, so the value is used as is
  			
  			finalValue = value;
  			
  		}
		
  }

  /**
   * Writes an export line for the variable at the end of the login profile: /etc/profile for
   * ALL_USER, the user's ~/.profile otherwise. Append and prepend join with ':' to the value the
   * variable has when the profile runs.
   */
  void createEnvForLinux(String name, String value, boolean append, boolean prepend, String context) throws CoreException {
    File profile = getLinuxProfile(context);
    List lines = readLines(profile);
    lines.add(getLinuxExportLine(name, value, append, prepend));
    writeLines(profile, lines);
  }

  /**
   * Removes the first export line that createEnvForLinux wrote for the same settings.
   */
  void removeEnvForLinux(String name, String value, boolean append, boolean prepend, String context) throws CoreException {
    File profile = getLinuxProfile(context);
    List lines = readLines(profile);
    if (lines.remove(getLinuxExportLine(name, value, append, prepend))) {
      writeLines(profile, lines);
    }
  }

  private File getLinuxProfile(String context) {
    if ("ALL_USER".equals(context)) { //$NON-NLS-1$
      return new File("/etc/profile"); //$NON-NLS-1$
    }
    return new File(System.getProperty("user.home"), ".profile"); //$NON-NLS-1$ //$NON-NLS-2$
  }

  private String getLinuxExportLine(String name, String value, boolean append, boolean prepend) {
    String finalValue = value;
    if (append) {
      finalValue = "${" + name + "}" + PATH_SEPARATOR_LINUX + value; //$NON-NLS-1$ //$NON-NLS-2$
    } else if (prepend) {
      finalValue = value + PATH_SEPARATOR_LINUX + "${" + name + "}"; //$NON-NLS-1$ //$NON-NLS-2$
    }
    return "export " + name + "=\"" + finalValue + "\""; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
  }

  private List readLines(File file) throws CoreException {
    List lines = new ArrayList();
    if (!file.exists()) {
      return lines;
    }
    try {
      BufferedReader reader = new BufferedReader(new FileReader(file));
      try {
        for (String line = reader.readLine(); line != null; line = reader.readLine()) {
          lines.add(line);
        }
      } finally {
        reader.close();
      }
    } catch (IOException e) {
      throw Util.coreException(e, null);
    }
    return lines;
  }

  private void writeLines(File file, List lines) throws CoreException {
    try {
      BufferedWriter writer = new BufferedWriter(new FileWriter(file));
      try {
        for (Iterator i = lines.iterator(); i.hasNext();) {
          writer.write((String) i.next());
          writer.newLine();
        }
      } finally {
        writer.close();
      }
    } catch (IOException e) {
      throw Util.coreException(e, null);
    }
  }

  protected CommonAdapterData getData() {
    return data;
  }
}
