/*
 * Install operation that creates an uninstaller file and an input file in one directory at install
 * time and removes them at uninstall time. doPerform substitutes variables into the location and
 * both file names, resolves a relative location against the install location, and places both
 * files in that directory. Only a write failure of the input file, carried in the inputFileError
 * field, turns into an error status. createScript prints its exceptions, and the operation still
 * returns OK.
 */
package com.ibm.cic.agent.internal.adapters.nativeAdapter;

import com.ibm.cic.agent.core.InstallContext;
import com.ibm.cic.agent.core.commonNativeInstallAdapter.ICommonNativeInstallOperation;
import com.ibm.cic.common.core.model.IInstallableUnit;
import com.ibm.cic.common.core.model.adapterdata.CommonAdapterData;
import com.ibm.cic.common.nativeAdapterData.CreateUninstallerNativeData;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Status;

/**
 * InstallOperation for creating an uninstaller script and its input file.
 * 
 */
public class CreateUninstallerInstallOperation extends ICommonNativeInstallOperation {

  protected CreateUninstallerNativeData data;

  /**
   * Set by createInputFile on IOException. doPerform clears it just before that call and checks it
   * just after.
   */
  private IOException inputFileError;

  public CreateUninstallerInstallOperation(int phase, IInstallableUnit unit, InstallContext context, CreateUninstallerNativeData data) {
    super(phase, unit, context);
    this.data = data;
  }

  protected IStatus doPerform(IProgressMonitor monitor) throws CoreException {
    boolean succeeded = true;
    String location = performVariableSubstitutions(data.getLocation());
    String uninstaller = performVariableSubstitutions(data.getUninstaller());
    String input = performVariableSubstitutions(data.getInputFile());
    
    String installDir = getLocation("installLocation");
    // relative locations are resolved against the install location
    File uninstallDirFile;
    String uninstallDir;
    Path path = new Path(location);
    
    if (path.isAbsolute()) {
      uninstallDirFile = new File(location);
      // An absolute location is used exactly as given.
      uninstallDir = location;
    } else {
      uninstallDirFile = new File(installDir, location);
      // For example, location uninstall with install location /opt/prod gives /opt/prod/uninstall.
      uninstallDir = uninstallDirFile.toString();
    }

      File uninstallerFile = new File(uninstallDir, uninstaller);
      File inputFile = new File(uninstallDir, input);
      
    // phase 21 installs, phase 51 uninstalls
    if (getPhase() == 21) {
        // mkdirs result is ignored; if it fails, the input file write below raises IOException,
        // which fails the operation.
        uninstallDirFile.mkdirs();

        inputFileError = null;
        createInputFile(inputFile);
        if (inputFileError != null) {
          return new Status(IStatus.ERROR, getClass().getName(), 0, "Unable to write " + inputFile, inputFileError);
        }
        
        // Reached only after the input file was written without error.
        createScript(uninstallerFile);
    } else if (getPhase() == 51) {
      // Both files are deleted before the directory, because File.delete removes a directory only
      // when it is empty. None of the deletion results are checked.
      inputFile.delete();
      uninstallerFile.delete();
      
      uninstallDirFile.delete();
    }
    return Status.OK_STATUS;
  }


  void createInputFile(File inputFile){
     FileWriter writer = null;
     BufferedWriter bufWriter = null;
     
     try{
      writer = new FileWriter(inputFile);
      bufWriter = new BufferedWriter(writer);

      // The two strings are written back to back, with no separator between them.
      bufWriter.write("First Line");
      bufWriter.write("Second Line");
      
      bufWriter.close();
      writer.close();
      
     }catch(IOException e){
       e.printStackTrace();
       inputFileError = e;
     }

  }
  
  void createScript(File uninstallerFile){
     FileWriter writer = null;
     BufferedWriter bufWriter = null;
     
     try{
      writer = new FileWriter(uninstallerFile);
      bufWriter = new BufferedWriter(writer);

      // Writes the same content as the input file, again with no line separators.
      bufWriter.write("First Line");
      bufWriter.write("Second Line");
      
      bufWriter.close();
      writer.close();
      
     }catch(IOException e){
       e.printStackTrace();
     }

  }

  protected CommonAdapterData getData() {
    return data;
  }
}
