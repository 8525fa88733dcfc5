/*
 * Runs a collection of components from an Eclipse build into a fresh per-build output directory
 * and keeps an IESCollectorReport up to date along the way. execute first calls validateInput,
 * which fills in the output root and build id and creates the build subdirectory. It then applies
 * network preferences, reads the component XML into a CollectorDocument and writes the report once
 * as in progress. Next it runs a GatherOperation over the root build document. Whatever happens,
 * the finally block restores network preferences and writes the report again as complete.
 */
package com.ibm.cic.ant.collectp2;

import com.ibm.cic.ant.NetworkTask;
import com.ibm.cic.ant.build.ANTOpLogger;
import com.ibm.cic.dev.core.CICDevCore;
import com.ibm.cic.dev.core.XMLUtility;
import com.ibm.cic.dev.core.ies.collector.internal.CollectorDocument;
import com.ibm.cic.dev.core.ies.collector.internal.EclipseBuildDescription;
import com.ibm.cic.dev.core.ies.collector.internal.EclipseBuildDocFactory;
import com.ibm.cic.dev.core.ies.collector.internal.EclipseBuildDocument;
import com.ibm.cic.dev.core.ies.collector.internal.GatherOperation;
import com.ibm.cic.dev.core.reports.ies.IESCollectorReport;

import java.io.File;
import java.net.URL;
import java.util.Calendar;

import org.apache.tools.ant.BuildException;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.w3c.dom.Document;

public class CollectP2Components extends NetworkTask {

	private File fBuildRoot;
	private File fCompFile;
	private String fType;
	private String fQualifier;
	private File fOutput;
	private String fBuildId;
	/**
	 * Defaults to true and is passed unchanged to GatherOperation; this task itself only fails on
	 * an ERROR status or an exception.
	 */
	private boolean fFail = true;
	private IESCollectorReport fReport;
	private File fLog;
	private URL fWebRoot;
	

	/* (non-Javadoc)
	 * @see org.apache.tools.ant.Task#execute()
	 */
	public void execute() throws BuildException {
		validateInput();
		setNetworkPreferences();
		dumpNetPrefs();
		// The factory is rooted at the parent directory of the root build file, and the root
		// document is then looked up by that file's bare name.
		EclipseBuildDocFactory factory = new EclipseBuildDocFactory(fBuildRoot.getParentFile());
		ANTOpLogger logger = new ANTOpLogger(this);
		try{
			Document xml = XMLUtility.readDocument(fCompFile);
			CollectorDocument cDoc = new CollectorDocument(xml);
			File reportFile = null;
			// A relative report path is resolved against fOutput, which by now is the build-id
			// subdirectory, so reports land inside that build's folder.
			if (cDoc.getReportPath() != null){
				reportFile = new File(cDoc.getReportPath());
				if (!reportFile.isAbsolute()){
					reportFile = new File(fOutput, cDoc.getReportPath());
				}
			}
			fReport = new IESCollectorReport(reportFile, fOutput, fWebRoot, cDoc.getStyleSheet(), fBuildId);
			fReport.setLogPath(fLog);
			fReport.setActivity("In Progress...");
			EclipseBuildDocument rootDoc = factory.getDocument(fBuildRoot.getName());
			try{
				// The first write is best effort: a CoreException is only logged so the gather
				// still runs.
				fReport.write(false);
			} catch (CoreException e){
				//log and continue
				logger.logException(e);
			}
			GatherOperation op = new GatherOperation(cDoc, (EclipseBuildDescription) rootDoc, factory, fOutput, fBuildId, fFail, logger, fReport);
			IStatus s = op.execute(new NullProgressMonitor());
			// Only ERROR severity stops the build. The BuildException thrown here is itself caught
			// by the handler below, which adds an "Unhandled Exception." status to the report and
			// wraps it again.
			if (s.matches(IStatus.ERROR)){
				logger.logStatus(s);
				throw new BuildException(s.getMessage(), s.getException());
			}
		} catch (Exception ex){
			if (ex instanceof CoreException){
				if (fReport != null){
					fReport.addStatus(((CoreException)ex).getStatus());
				}
			} else {
				ex.printStackTrace();
				if (fReport != null){
					fReport.addStatus(CICDevCore.getDefault().createErrorStatus("Unhandled Exception.", ex));
				}
			}
			throw new BuildException(ex);
		} finally {
			// Runs on success and failure alike, so the report always ends marked done, even when
			// the first write failed.
			unsetNetworkPreferences();
			if (fReport != null){
				fReport.setActivity("Complete.");
				fReport.setDone();
				try{
					fReport.write(false);
				} catch (CoreException e){
					//log and continue
					logger.logException(e);
				}
			}
		}
	}
	

	/**
	 * Defaults the output root to the project base directory and makes sure it is a writable
	 * directory. It then appends the build id as a subdirectory. mkdir returns false when that
	 * directory already exists, so reusing a build id under the same root fails.
	 */
	private void validateInput() throws BuildException{
		if (fOutput == null){
			fOutput = getProject().resolveFile(".");
		}
		if (!fOutput.exists()){
			if (!fOutput.mkdirs()){
				throw new BuildException(new StringBuffer("Unable to create output directory at: ").append(fOutput.getAbsolutePath()).toString());
			}
		} else {
			if (!fOutput.isDirectory()){
				throw new BuildException(new StringBuffer("The output location is not a directory. ").append(fOutput.getAbsolutePath()).toString());
			}
			if (!fOutput.canWrite()){
				throw new BuildException(new StringBuffer("The output location is not writeable: ").append(fOutput.getAbsolutePath()).toString());
			}
		}
		//check build id
		if (fBuildId == null){
			fBuildId = makeBuildId();
		}
		fOutput = new File(fOutput, fBuildId);
		if (!fOutput.mkdir()){
			throw new BuildException(new StringBuffer("Unable to create build directory in output directory: ").append(fOutput.getAbsolutePath()).toString());
		}
		dumpParams();
	}
	
	private void dumpParams(){
		System.out.println(new StringBuffer("Build Id: ").append(fBuildId).toString());
		System.out.println(new StringBuffer("Output: ").append(fOutput.getAbsolutePath()).toString());
		System.out.println(new StringBuffer("Eclipse Build File: ").append(fBuildRoot.getAbsolutePath()).toString());
		System.out.println(new StringBuffer("Component File: ").append(fCompFile.getAbsolutePath()).toString());
	}
	

	public void setComponentFile(File f){
		fCompFile = f;
	}

	public void setRootBuildFile(File f){
		fBuildRoot = f;
	}

	public void setBuildType(String type){
		fType = type;
	}

	public void setOutputRoot(File f){
		fOutput = f;
	}
	
	public void setQualifier(String qualifier){
		fQualifier = qualifier;
	}
	
	/**
	 * Formats the current time as year, month, day, a dash, then hour and minute. Month, day, hour
	 * and minute are zero-padded to two digits, and the month gets +1 because Calendar.MONTH
	 * counts from zero.
	 */
	private String makeQualifier(){
		int year = Calendar.getInstance().get(Calendar.YEAR);
		int day = Calendar.getInstance().get(Calendar.DATE);
		int mon = Calendar.getInstance().get(Calendar.MONTH) + 1;
		int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
		int min = Calendar.getInstance().get(Calendar.MINUTE);
		
		StringBuffer buf = new StringBuffer();
		buf.append(year);
		if (mon < 10){
			buf.append('0');
		}
		buf.append(mon);
		if (day < 10){
			buf.append('0');
		}
		buf.append(day);
		buf.append('-');
		if (hour < 10){
			buf.append('0');
		}
		buf.append(hour);
		if (min < 10){
			buf.append('0');
		}
		buf.append(min);
		return buf.toString();
	}
	
	/**
	 * Missing parts default to type "I" and a time-based qualifier, and both are stored back into
	 * their fields. The id is their plain concatenation, with the type first.
	 */
	private String makeBuildId(){
		if (fType == null){
			fType = "I";
		}
		if (fQualifier == null){
			fQualifier = makeQualifier();
		}
		return new StringBuffer(String.valueOf(fType)).append(fQualifier).toString();
	}

	public void setBuildId(String buildId){
		fBuildId = buildId;
	}

	public void setFailOnError(boolean fail){
		fFail = fail;
	}
	
	public void setLogFile(File f){
		fLog = f;
	}

	public void setWebRoot(URL webRoot) {
		fWebRoot = webRoot;
	}
}
