/*
 * Runs a conversion of CIC repository content into local metadata and/or artifact repositories as
 * an Ant task. Nested elements fill three location lists (CIC repositories, P2 metadata, P2
 * artifacts), and setters choose the output directories. execute sets up logging and network
 * preferences, validates the inputs, opens every input, and passes them to ConvertSuOp with the
 * outputs. A non-OK result is logged, and only an ERROR result fails the build. The finally block
 * restores network preferences, empties both repository groups and disposes the P2 session.
 */
package com.ibm.cic.ant.ccb.convertSus;

import com.ibm.cic.ant.NetworkTask;
import com.ibm.cic.ant.build.ANTOpLogger;
import com.ibm.cic.ant.types.URLOrDirType;
import com.ibm.cic.author.core.internal.operations.IOpLogger;
import com.ibm.cic.common.core.repository.RepositoryGroup;
import com.ibm.cic.dev.artifact.p2.repo.CicP2Artifacts;
import com.ibm.cic.dev.artifact.p2.repo.IP2ArtifactSession;
import com.ibm.cic.dev.artifact.p2.repo.IP2ArtifactSource;
import com.ibm.cic.dev.core.CICDevCore;
import com.ibm.cic.dev.core.RepositoryManager;
import com.ibm.cic.dev.core.ccb.convertSus.ConvertSuOp;
import com.ibm.cic.dev.core.ccb.convertSus.ConvertSusParameters;
import com.ibm.cic.dev.p2.internal.AggregateArtifactLocator;
import com.ibm.cic.dev.p2.internal.AggregateP2Locator;
import com.ibm.cic.dev.p2.ops.IP2ArtifactLocator;
import com.ibm.cic.dev.p2.ops.IP2MetadataLocator;
import com.ibm.cic.p2.model.IP2MetadataSource;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;

import org.apache.tools.ant.BuildException;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;

public class ConvertCCBSUs extends NetworkTask {

	/**
	 * Each list holds URLOrDirType entries in the order the add methods received them; openCIC,
	 * openP2Artifacts and openP2Metadata iterate them in that order.
	 */
	private ArrayList			fCICRepos	= new ArrayList();
	private ArrayList			fP2Arts		= new ArrayList();
	private ArrayList			fP2Meta		= new ArrayList();
	/**
	 * Created at the start of each execute; the open methods use it to log a failing status before
	 * throwing, so it must exist before they run.
	 */
	private IOpLogger			fLog;
	/**
	 * Either destination may stay null, but validate rejects the case where both are null.
	 */
	private File				fMetadata;
	private File				fArtifacts;

	public void execute() throws BuildException {
		setupLogFormatter();
		setNetworkPreferences();
		
		dumpNetPrefs();

		RepositoryGroup cic = null;
		RepositoryGroup out = null;
		// Obtained before the try so the finally block can dispose it unconditionally; the same
		// session opens the P2 sources and is handed to the operation.
		IP2ArtifactSession session = CicP2Artifacts.getDefault().getP2ArtifactSession();
		try {
			// The logger is built before validate and the open calls because those failure paths
			// log through fLog.
			fLog = new ANTOpLogger(this);
			validate();

			cic = openCIC();
			ConvertSusParameters params = new ConvertSusParameters();
			params.CICGroup = cic;
			params.P2Artifacts = openP2Artifacts(session);
			params.P2Metadata = openP2Metadata(session);
			// Outputs live in their own group, named from the task name plus "output" (task
			// "convert" gives "convertoutput"), so the finally block can clear it separately from
			// the input group.
			out = new RepositoryGroup(getTaskName() + "output"); //$NON-NLS-1$
			// A null destination leaves the matching output field of params unset.
			if (fMetadata != null) {
				params.CICMetadataOutput = CICDevCore.getDefault().openOrCreateLocalRepository(fMetadata, out);
			}
			if (fArtifacts != null) {
				params.CICArtifactOutput = CICDevCore.getDefault().openOrCreateLocalRepository(fArtifacts, out);
			}
			params.Log = fLog;
			params.P2Session = session;
			ConvertSuOp op = new ConvertSuOp();
			IStatus s = op.execute(params);
			// Warnings and infos are only logged; the build fails only on an ERROR severity.
			if (!s.isOK()) {
				fLog.logStatus(s);
			}
			if (s.matches(IStatus.ERROR)) {
				throw new BuildException("Task Failed.  See log for details"); //$NON-NLS-1$
			}
		} finally {
			unsetNetworkPreferences();
			if (cic != null) {
				cic.removeAllRepositories();
			}
			if (out != null) {
				out.removeAllRepositories();
			}
			session.dispose();
		}
	}

	public void addRepository(URLOrDirType path) {
		fCICRepos.add(path);
	}

	public void addP2MetadataRepository(URLOrDirType path) {
		fP2Meta.add(path);
	}

	public void addP2ArtifactRepository(URLOrDirType path) {
		fP2Arts.add(path);
	}

	/**
	 * Opens every CIC location as a service into one group named after the task; the first ERROR
	 * status is logged and aborts with its message.
	 */
	private RepositoryGroup openCIC() throws BuildException {
		RepositoryGroup group = new RepositoryGroup(getTaskName());
		Iterator iter = fCICRepos.iterator();
		while (iter.hasNext()) {
			URLOrDirType src = (URLOrDirType) iter.next();
			String location = src.getLocationStr();
			IStatus s = RepositoryManager.getInstance().openAsService(group, location, new NullProgressMonitor());
			if (s.matches(IStatus.ERROR)) {
				fLog.logStatus(s);
				throw new BuildException(s.getMessage());
			}
		}
		return group;
	}
	
	/**
	 * Opens each location as an existing P2 metadata source, turning a CoreException into a logged
	 * BuildException; with no locations the aggregate wraps an empty array.
	 */
	private IP2MetadataLocator openP2Metadata(IP2ArtifactSession session) throws BuildException {
		ArrayList open = new ArrayList(fP2Meta.size());
		Iterator iter = fP2Meta.iterator();
		while (iter.hasNext()) {
			URLOrDirType uri = (URLOrDirType) iter.next();
			try {
				IP2MetadataSource src = session.openExistingMetadataSource(uri.getURI(), new NullProgressMonitor());
				open.add(src);
			} catch (CoreException e) {
				fLog.logStatus(e.getStatus());
				throw new BuildException(e.getMessage());
			}
		}
		IP2MetadataSource[] srcs = (IP2MetadataSource[]) open.toArray(new IP2MetadataSource[open.size()]);
		return new AggregateP2Locator(srcs);
	}

	/**
	 * Same pattern as openP2Metadata, but for artifact sources, aggregated into an
	 * AggregateArtifactLocator.
	 */
	private IP2ArtifactLocator openP2Artifacts(IP2ArtifactSession session) throws BuildException {
		ArrayList open = new ArrayList(fP2Arts.size());
		Iterator iter = fP2Arts.iterator();
		while (iter.hasNext()) {
			URLOrDirType uri = (URLOrDirType) iter.next();
			try {
				IP2ArtifactSource src = session.openExistingArtifactSource(uri.getURI(), new NullProgressMonitor());
				open.add(src);
			} catch (CoreException e) {
				fLog.logStatus(e.getStatus());
				throw new BuildException(e.getMessage());
			}
		}
		IP2ArtifactSource[] srcs = (IP2ArtifactSource[]) open.toArray(new IP2ArtifactSource[open.size()]);
		return new AggregateArtifactLocator(srcs, false);
	}

	/**
	 * Runs each entry's own validate, then requires at least one destination directory.
	 */
	public void validate() throws BuildException {
		Iterator iter = fCICRepos.iterator();
		while (iter.hasNext()) {
			URLOrDirType type = (URLOrDirType) iter.next();
			type.validate();
		}
		iter = fP2Arts.iterator();
		while (iter.hasNext()) {
			URLOrDirType type = (URLOrDirType) iter.next();
			type.validate();
		}
		iter = fP2Meta.iterator();
		while (iter.hasNext()) {
			URLOrDirType type = (URLOrDirType) iter.next();
			type.validate();
		}
		if (fMetadata == null && fArtifacts == null) {
			throw new BuildException("destinationmetadatadir and destinationartifactdir were both unspecified.  Nothing to do.");
		}
	}
	
	public void setDestinationMetadataDir(File dest) {
		fMetadata = dest;
	}
	
	public void setDestinationArtifactDir(File dest) {
		fArtifacts = dest;
	}

}
