/*
 * Ant task that collects the components of an Eclipse build into a new folder for each build. Ant
 * calls the setters and add methods for attributes and nested elements before execute. execute
 * first runs validateInput, which settles the output folder and build ID, then applies network
 * preferences. It turns the alias, excluded-build and alternate-build-file elements into an
 * AliasHandler, a name array and a name-to-file map for EclipseBuildDocFactory, which is rooted at
 * the root build file's parent folder. The root document and the task settings fill a
 * CollectorParameters that IESCollectorOp runs, and network preferences are unset at the end.
 */
package com.ibm.cic.ant.ies.collector;

import com.ibm.cic.ant.Alias;
import com.ibm.cic.ant.NetworkTask;
import com.ibm.cic.ant.build.ANTOpLogger;
import com.ibm.cic.dev.core.eclipse.build.EclipseBuildDescription;
import com.ibm.cic.dev.core.eclipse.build.EclipseBuildDocFactory;
import com.ibm.cic.dev.core.ies.internal.CollectorParameters;
import com.ibm.cic.dev.core.ies.internal.IESCollectorOp;
import com.ibm.cic.dev.core.internal.AliasHandler;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.apache.tools.ant.BuildException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;

/**
 * Ant Task to collect IES build components from a eclipse build.
 */
public class CollectP2Components extends NetworkTask {
	/**
	 * Name of the project property that execute sets to the chosen build ID.
	 */
	private static final String IES_BUILD_ID = "ies.buildId"; //$NON-NLS-1$
	/**
	 * File name that execute looks for inside the folder given as knownBuildsFile.
	 */
	private static final String BUILDS_XML = "builds.xml"; //$NON-NLS-1$
	
	private File fBuildRoot;
	private ArrayList fExcludes;
	private String fType;
	private String fQualifier;
	private File fOutput;
	private String fBuildId;
	/**
	 * Defaults to true, so any exception during collection fails the build unless failOnError is
	 * set to false.
	 */
	private boolean fFail = true;
	private boolean fFailEarly;
	private String fReportFileName;
	private String fStyleSheet;
	private File fKnownBuildFile;
	private boolean fDoRequires;
	private boolean fWildcardResolve = false;
	private ArrayList fAliases;
	private ArrayList fAlternates;

	/**
	 * Creates a new instance.
	 */
	public CollectP2Components() {
		// Nested elements are kept in the order Ant adds them, and the excluded array built in
		// execute keeps that order.
		fExcludes = new ArrayList();
		fAliases = new ArrayList();
		fAlternates = new ArrayList();
	}

	public void execute() throws BuildException {
		// Must run first, because it may create fBuildId and replaces fOutput with the
		// build-specific subfolder that the parameters below use.
		validateInput();
		setNetworkPreferences();
		setupLogFormatter();
		dumpNetPrefs();

		AliasHandler aliasHandler = new AliasHandler();
		Iterator iter = fAliases.iterator();
		while (iter.hasNext()) {
			Alias a = (Alias) iter.next();
			// A regex pattern takes precedence, and the URI target is used only when the alias has
			// no pattern.
			if (a.getPattern() != null) {
				aliasHandler.addAlias(a.getPattern(), a.getAlias());
			} else {
				aliasHandler.addAlias(a.getTarget(), a.getAlias());
			}
		}

		String[] excluded = new String[fExcludes.size()];
		Iterator exIter = fExcludes.iterator();
		int idx = 0;
		while (exIter.hasNext()) {
			ExcludedComponent c = (ExcludedComponent) exIter.next();
			excluded[idx] = c.getBuildFileName();
			idx++;
		}

		ANTOpLogger logger = new ANTOpLogger(this);
		// The factory resolves build files relative to the root file's parent folder, so
		// getDocument is then given only the root's bare file name.
		EclipseBuildDocFactory factory = new EclipseBuildDocFactory(fBuildRoot.getParentFile(), aliasHandler, getAlternatesMap(),
				excluded, logger);
		
		try {
			getProject().setProperty(IES_BUILD_ID, fBuildId);
			EclipseBuildDescription rootDoc = (EclipseBuildDescription) factory.getDocument(fBuildRoot.getName());

			CollectorParameters params = new CollectorParameters();
			params.BuildDoc = rootDoc;
			params.BuildId = fBuildId;
			params.ReportFileName = fReportFileName;
			params.StyleSheet = fStyleSheet;
			params.BuildFolderRoot = fOutput;
			params.Logger = logger;
			params.FailEarly = fFailEarly;
			if (fKnownBuildFile != null) {
				params.KnownBuildsFile = new File(fKnownBuildFile, BUILDS_XML);
			}
			params.WildcardResolve = fWildcardResolve;
			params.CopyRequires = fDoRequires;
			IESCollectorOp op = new IESCollectorOp(params);
			
			IStatus s = op.execute(new NullProgressMonitor());
			if (s.matches(IStatus.ERROR)) {
				logger.logStatus(s);
				// This BuildException is caught by the catch below like any other exception. With
				// failOnError false, an ERROR status is logged and printed but the build
				// continues.
				throw new BuildException(s.getMessage(), s.getException());
			}

		} catch (Exception ex) {
			ex.printStackTrace();
			if (fFail) {
				throw new BuildException(ex);
			}

		} finally {
			// Runs whether collection succeeds, fails, or has its failure suppressed.
			unsetNetworkPreferences();
		}		

	}

	private void validateInput() throws BuildException {
		if (fOutput == null) {
			// With no outputRoot attribute, the output root is the project base directory that "."
			// resolves to.
			fOutput = getProject().resolveFile("."); //$NON-NLS-1$
		}
		if (!fOutput.exists()) {
			if (!fOutput.mkdirs()) {
				throw new BuildException("Unable to create output directory at: " + fOutput.getAbsolutePath()); //$NON-NLS-1$
			}
		} else {
			if (!fOutput.isDirectory()) {
				throw new BuildException("The output location is not a directory. " + fOutput.getAbsolutePath()); //$NON-NLS-1$
			}

			if (!fOutput.canWrite()) {
				throw new BuildException("The output location is not writeable: " + fOutput.getAbsolutePath()); //$NON-NLS-1$
			}
		}
		
		if (fBuildId == null) {
			fBuildId = makeBuildId();
		}
		
		// The real output is a subfolder named after the build ID. mkdir fails if that subfolder
		// already exists, so running again with the same ID and output root stops here.
		fOutput = new File(fOutput, fBuildId);
		if(!fOutput.mkdir()){
			throw new BuildException("Unable to create build directory in output directory: " + fOutput.getAbsolutePath()); //$NON-NLS-1$
		}
		
		Iterator iter = fAliases.iterator();
		while(iter.hasNext()){
			Alias a = (Alias) iter.next();
			a.validate();
		}
		
		// Alternates are validated only after the root build file is known to exist. A root file
		// that is unset or missing ends validation with an exception.
		if (fBuildRoot != null && fBuildRoot.exists()) {
			Iterator alternates = fAlternates.iterator();
			while(alternates.hasNext()){
				AlternateBuildFile alt = (AlternateBuildFile) alternates.next();
				alt.validate();
			}
			
			dumpParams();

		} else {
			throw new BuildException("Invalid rootbuildfile specified."); //$NON-NLS-1$
		}

	}
	
	private Map getAlternatesMap(){
		HashMap ret = new HashMap();
		Iterator iter = fAlternates.iterator();
		while(iter.hasNext()){
			AlternateBuildFile a = (AlternateBuildFile) iter.next();
			// A later alternate with the same build file name replaces the earlier one in the map.
			ret.put(a.getBuildFileName(), a.getFile());
		}
		return ret;
	}

	private void dumpParams() {		
		System.out.println("Build Id: " + fBuildId); //$NON-NLS-1$
		System.out.println("Output: " + fOutput.getAbsolutePath()); //$NON-NLS-1$
		System.out.println("Eclipse Build File: " + fBuildRoot.getAbsolutePath()); //$NON-NLS-1$
		
		if (fAliases.size() > 0) {
			System.out.println("Alias Definitions:"); //$NON-NLS-1$
			Iterator iter = fAliases.iterator();
			while (iter.hasNext()) {
				Alias a = (Alias) iter.next();
				if (a.getPattern() != null) {
					System.out.print("     Regex: "); //$NON-NLS-1$
					System.out.println(a.getPattern().toString());
				} else {
					System.out.print("     URI Target: "); //$NON-NLS-1$
					System.out.println(a.getTarget().toString());
				}				
				System.out.print("     Alias: "); //$NON-NLS-1$
				System.out.println(a.getAlias().toString());
			}
		}	
	}
	
	public void setStyleSheet(String styleSheetRef) {
		fStyleSheet = styleSheetRef;
	}

	public void setReportFileName(String report) {
		fReportFileName = report;
	}

	public void setFailEarly(boolean value) {
		fFailEarly = value;
	}
	
	public void setRootBuildFile(File f) {
		fBuildRoot = f;
	}

	public void setBuildType(String type) {
		fType = type;
	}

	public void setOutputRoot(File f) {
		fOutput = f;
	}

	public void setQualifier(String qualifier) {
		fQualifier = qualifier;
	}
	
	public void setWildcardResolve(boolean value){
		fWildcardResolve = value;
	}

	/**
	 * Builds yyyyMMdd-HHmm from the current local time, padding each part with a zero.
	 * Calendar.MONTH is zero-based, hence the +1. For example, month 3, day 5, hour 9 and minute 7
	 * give the year followed by 0305-0907.
	 */
	private String makeQualifier() {
		int year = Calendar.getInstance().get(Calendar.YEAR);
		int day = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
		int mon = Calendar.getInstance().get(Calendar.MONTH) + 1;
		int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
		int min = Calendar.getInstance().get(Calendar.MINUTE);
		StringBuffer buf = new StringBuffer();

		buf.append(year);
		if (mon < 10) {
			buf.append('0');
		}
		buf.append(mon);
		if (day < 10) {
			buf.append('0');
		}
		buf.append(day);
		buf.append('-');
		if (hour < 10) {
			buf.append('0');
		}
		buf.append(hour);
		if (min < 10) {
			buf.append('0');
		}
		buf.append(min);
		return buf.toString();
	}	

	private String makeBuildId() {
		if (fType == null) {
			fType = "I"; //$NON-NLS-1$
		}

		if (fQualifier == null) {
			fQualifier = makeQualifier();
		}

		return fType + fQualifier;
	}
	
	public void setBuildId(String buildId){
		fBuildId = buildId;
	}
	
	public void setFailOnError(boolean fail){
		fFail = fail;
	}
	
	/**
	 * The given file is treated as a folder, and execute reads builds.xml inside it.
	 */
	public void setKnownBuildsFile(File f){
		fKnownBuildFile = f;
	}
	
	public void addAlias(Alias alias){
		fAliases.add(alias);
	}
	public void addExcludedBuild(ExcludedComponent component){
		fExcludes.add(component);
	}
	public void addAlternateBuildFile(AlternateBuildFile alternate){
		fAlternates.add(alternate);
	}
	public void setIncludeRequiredFeatures(boolean value){
		fDoRequires = value;
	}
}
