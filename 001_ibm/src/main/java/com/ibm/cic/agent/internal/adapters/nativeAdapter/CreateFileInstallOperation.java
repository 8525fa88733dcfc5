/*
 * Install operation that writes a text file during install and deletes it during uninstall.
 * doPerform substitutes variables into the file name and resolves a relative name against the
 * install location. It then builds the line array from the adapter data and calls createTextFile.
 * createTextFile reports failure through the writeException field, which doPerform reads right
 * after the call, so the two steps must run in that order on one thread.
 */
package com.ibm.cic.agent.internal.adapters.nativeAdapter;

import com.ibm.cic.agent.core.InstallContext;
import com.ibm.cic.agent.core.commonNativeInstallAdapter.ICommonNativeInstallOperation;
import com.ibm.cic.common.core.model.IInstallableUnit;
import com.ibm.cic.common.core.model.adapterdata.CommonAdapterData;
import com.ibm.cic.common.nativeAdapterData.CreateFileNativeData;
import com.ibm.cic.common.nativeAdapterData.LineNativeData;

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
 * InstallOperation for creating text files.
 * 
 */
public class CreateFileInstallOperation extends ICommonNativeInstallOperation {

  protected CreateFileNativeData data;

  /**
   * Set by createTextFile when a write fails and cleared at its start. doPerform turns it into an
   * error status.
   */
  private IOException writeException;

  public CreateFileInstallOperation(int phase, IInstallableUnit unit, InstallContext context, CreateFileNativeData data) {
    super(phase, unit, context);
    this.data = data;
  }

  protected IStatus doPerform(IProgressMonitor monitor) throws CoreException {
    boolean succeeded = true;
    // Variables in the file name are always substituted, whereas the resolveString flag controls
    // only the line text.
    String file = performVariableSubstitutions(data.getFile());
    boolean resolveString = data.isResolveString();
    String installDir = getLocation("installLocation");
    // relative paths are resolved against the install location
    File absFile = null;
    Path path = new Path(file);
    
    if (path.isAbsolute()) {
      absFile = new File(file);
    } else {
      // For example, the file conf/app.ini with install location /opt/prod becomes
      // /opt/prod/conf/app.ini.
      absFile = new File(installDir, file);
    }

    // phase 21 installs, phase 51 uninstalls
    if (getPhase() == 21) {
      // Create the parent directories if they don't exist
      File parentFile = absFile.getParentFile();
      // The mkdirs result is not checked. A directory that still does not exist surfaces as an
      // IOException when createTextFile opens the file.
      if (!parentFile.exists())
        parentFile.mkdirs();
      
      LineNativeData[] lineData = data.getLines();
      // Holds one output line per line entry, so an empty entry array yields an empty file.
      String[] lines = new String[lineData.length];
      
      for (int i=0; i<lineData.length; i++){
        if(resolveString){
          lines[i] = performVariableSubstitutions(lineData[i].getLineText());
        }else{
          lines[i] = lineData[i].getLineText();
        }
      }
      
      //now we have the filename and the array of lines to write
      createTextFile(absFile, lines);
      if (writeException != null) {
        return new Status(IStatus.ERROR, getClass().getName(), 0, "Could not write file " + absFile, writeException);
      }
      
    } else if (getPhase() == 51) {
      // The deletion result is ignored, so uninstall returns OK even when the file is absent.
      absFile.delete();
    }
    return Status.OK_STATUS;
  }


  void createTextFile(File file, String[] lines){
     // Reset here so that an error from an earlier call is not reported again.
     writeException = null;
     FileWriter writer = null;
     BufferedWriter bufWriter = null;
     
     try{
      writer = new FileWriter(file);
      bufWriter = new BufferedWriter(writer);
      for(int i=0; i<lines.length; i++){
        bufWriter.write(lines[i]);
        // newLine uses the platform line separator, so every line, including the last, ends with
        // one.
        bufWriter.newLine();
      }
      
      // Closing the buffered writer flushes it, and only then does the content reach the file.
      bufWriter.close();
      writer.close();
      
     }catch(IOException e){
       // Write errors are printed and recorded so that perform can report them.
       e.printStackTrace();
       writeException = e;
     }

  }

  protected CommonAdapterData getData() {
    return data;
  }
}
