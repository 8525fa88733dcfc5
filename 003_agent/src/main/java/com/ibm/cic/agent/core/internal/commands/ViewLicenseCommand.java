/*
 * Prints the license text of one offering or fix, chosen by an id and an optional version, to
 * standard output for the viewLicense command. execute splits its progress into three stages. It
 * may first open service repositories for the matching offerings, then it looks up the offering or
 * fix, then it prepares and resolves it so its license text can be found. Licenses come from
 * LicenseFactory and are buffered in an OutputFormatter that is printed only when every stage
 * succeeds; any CoreException becomes the returned status instead. setOfferingOrFix must run
 * before execute, because both lookups read the id and version fields it sets.
 */
package com.ibm.cic.agent.core.internal.commands;

import com.ibm.cic.agent.core.Agent;
import com.ibm.cic.agent.core.AgentActivator;
import com.ibm.cic.agent.core.Profile;
import com.ibm.cic.agent.core.cmd.CmdLine;
import com.ibm.cic.agent.core.internal.headless.IViewLicenseCommand;
import com.ibm.cic.agent.core.internal.headless.InstallFixesAction;
import com.ibm.cic.agent.core.sharedUI.SharedUIUtils;
import com.ibm.cic.agent.internal.core.Messages;
import com.ibm.cic.common.core.cmd.CmdRepositoryUtils;
import com.ibm.cic.common.core.cmd.CmdUtils;
import com.ibm.cic.common.core.cmd.SilentRepositoryUtils;
import com.ibm.cic.common.core.internal.LicenseFactory;
import com.ibm.cic.common.core.model.IOffering;
import com.ibm.cic.common.core.model.IOfferingOrFix;
import com.ibm.cic.common.core.model.utils.LicenseUtils;
import com.ibm.cic.common.core.utils.ICicStatus;
import com.ibm.cic.common.core.utils.MultiStatusUtil;
import com.ibm.cic.common.core.utils.OutputFormatter;
import com.ibm.cic.common.core.utils.SplitProgressMonitor;
import com.ibm.cic.common.core.utils.StatusFormatter;
import com.ibm.cic.common.core.utils.StatusUtil;
import com.ibm.cic.common.core.utils.Statuses;
import com.ibm.cic.common.logging.Logger;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

public class ViewLicenseCommand extends AbstractCommand implements
		IViewLicenseCommand {

	private static final Logger log = Logger.getLogger(
			ViewLicenseCommand.class, AgentActivator.getDefault());
	/**
	 * Both fields are set together by setOfferingOrFix. A null version means the latest available
	 * offering or update fix for the id is used.
	 */
	private String offeringOrFixId;
	private String offeringOrFixVersion;

	public ViewLicenseCommand() {
		super("viewLicense"); //$NON-NLS-1$
	}

	public IStatus execute(Agent agent, IProgressMonitor monitor) {
		OutputFormatter output = new OutputFormatter();
		// Three units, one for each spm.next() below: opening service repositories, finding the
		// offering or fix, and preparing it.
		SplitProgressMonitor spm = new SplitProgressMonitor(monitor, 3);
		try {
			openServiceRepositories(agent, spm.next());

			IOfferingOrFix offeringOrFix = findOfferingOrFix(agent, offeringOrFixId,
					offeringOrFixVersion, spm.next());

			// A null result covers an id with no match and, when a version was given, a lookup
			// that threw HeadlessApplicationException. The error message names the version only
			// when one was requested.
			if (offeringOrFix == null) {
				if (offeringOrFixVersion == null) {
					throw new CoreException(Statuses.ERROR.get(4,
							Messages.AbstractCommand_Cannot_Find_Offering_Or_Fix, offeringOrFixId));
				} else {
					throw new CoreException(Statuses.ERROR.get(4,
							Messages.AbstractCommand_Cannot_Find_Offering_Or_Fix_Version,
							offeringOrFixId, offeringOrFixVersion));
				}
			}

			prepareOfferingOrFix(offeringOrFix, agent, spm.next());

			LicenseFactory.License[] licenses = getLicenses(offeringOrFix);

			printLicenses(licenses, output, Locale.getDefault());
		} catch (CoreException e) {
			// On failure the buffered output is dropped, and the finally block still completes the
			// progress monitor.
			return e.getStatus();
		} finally {
			spm.done();
		}

		// Output is printed only after all stages have succeeded.
		System.out.print(output.toString());
		return Status.OK_STATUS;
	}

	public int getExecutionPoint() {
		return 4;
	}

	public void setOfferingOrFix(String id, String version) {
		this.offeringOrFixId = id;
		this.offeringOrFixVersion = version;
	}
	
	
	/**
	 * Collects, without duplicates, the offerings installed in every profile the agent reports for
	 * the id. A null or empty profile list yields an empty but mutable set, so the caller can
	 * still add to it.
	 */
	private Set getInstalledOfferings(Agent agent, String id, IProgressMonitor monitor){
		List<Profile> profiles = agent.getProfilesByOfferingOrFixId(id);
		if(profiles != null && profiles.size() > 0){
			Set offerings = new HashSet();
			for(Profile profile: profiles){
				IOffering[] installedOfferings = agent.getInstalledOfferings(profile);
				offerings.addAll(Arrays.asList(installedOfferings));
			}
			return offerings;
		}else{
			return new HashSet(1);
		}
	}
	
	/**
	 * With a version, this does an exact lookup through getOfferingOrFix and turns its
	 * HeadlessApplicationException into null. Without a version, it asks the agent for the latest
	 * offering or update fix, passing InstallFixesAction.NONE and true, and takes the first list
	 * element, or null when the list is empty.
	 */
	private IOfferingOrFix findOfferingOrFix(Agent agent, String id, String version, IProgressMonitor monitor){
		if (version != null) {
			try {
				return getOfferingOrFix(agent, id, version, false, null);
			} catch (HeadlessApplicationException e) {
				return null;
			}
		} else {
			List offeringsOrFixes = agent.findLatestOfferingOrUpdateFix(id,
					monitor, InstallFixesAction.NONE, true);
			
			if (offeringsOrFixes.size() > 0) {
				return (IOfferingOrFix) offeringsOrFixes.get(0);
			}
		}
   return null;		
	}

	/**
	 * Builds the offerings whose service repositories should be opened: those installed for the
	 * id, plus the looked-up offering. If a versioned lookup finds nothing, it retries without the
	 * version, so a request for id X at an unknown version still adds the latest X. A fix found
	 * this way is not added, since only IOffering instances go into the set.
	 */
	private Set getOfferingsToOpenServiceRepositories(Agent agent, String id, String version, IProgressMonitor monitor){
		SplitProgressMonitor spm = new SplitProgressMonitor(monitor, 3);
		Set installedOfferings = getInstalledOfferings(agent, id, spm.next());
		IOfferingOrFix offeringOrFix = findOfferingOrFix(agent, id, version, spm.next());
		if (offeringOrFix == null) {
			if (version != null) {
				offeringOrFix = findOfferingOrFix(agent, id, null, spm.next());
			}
		}
		if (offeringOrFix instanceof IOffering) {
			installedOfferings.add(offeringOrFix);
		}
		spm.done();
		return installedOfferings;
	}



	private void openServiceRepositories(Agent agent, IProgressMonitor monitor) {
		//do not do it if installed using a response file
		if (CmdLine.CL.getResponseFile() != null) {
			return;
		}
		//do not do it if console mode
		if (CmdLine.CL.isConsoleMode()) {
			return;
		}
		
		if (!CmdRepositoryUtils.useServiceRepositoryCmd(CmdLine.CL)) {
			return;
		}
		
		SplitProgressMonitor spm = new SplitProgressMonitor(monitor, 2);
		Set offerings = getOfferingsToOpenServiceRepositories(agent, offeringOrFixId, offeringOrFixVersion, spm.next());
		// An empty set means there is nothing to open, so the status handling is skipped as well.
		if (offerings.size() > 0) {
			IStatus status = SilentRepositoryUtils.openServiceRepositories(
					true,
					agent.getRepositoryGroup(),
					(IOffering[]) offerings.toArray(new IOffering[offerings.size()]),
					spm.next());
			// Problems here are only reported, not returned, so the license lookup goes on even
			// when the repositories cannot be opened.
			handleOpenServiceRepositoryStatus(agent, status);
		}
		spm.done();
	}

	/**
	 * Any status other than OK or INFO is recoded to at most WARNING (for example, an ERROR
	 * becomes a WARNING). Its report is then appended to the agent's stdout buffer rather than to
	 * this command's output.
	 */
	private IStatus handleOpenServiceRepositoryStatus(Agent agent,
			IStatus status) {
		if (!status.isOK() && !status.matches(IStatus.INFO)) {
			if (!status.matches(IStatus.WARNING)) {
				status = MultiStatusUtil.recodeLevel(status, IStatus.WARNING);
			}
			OutputFormatter output = agent.getStdoutBuffer();
			StringWriter sWriter = new StringWriter();
			PrintWriter pWriter = new PrintWriter(sWriter);
			// Both writer arguments receive the same PrintWriter, so all of the report text ends
			// up in sWriter.
			CmdUtils.reportNotOKResult(status, pWriter, pWriter);
			output.appendNT(sWriter.toString());
		}
		return status;
	}

	private void prepareOfferingOrFix(IOfferingOrFix offeringOrFix, Agent agent,
			IProgressMonitor monitor) throws CoreException {		
		List offeringsOrFixesToPrepare = new ArrayList();
		offeringsOrFixesToPrepare.add(offeringOrFix);

		// Prepares and resolves a one-element list. Only an error or cancel status aborts the
		// command; warnings are ignored.
		IStatus preparationStatus = SharedUIUtils
				.prepareAndResolveOfferingsAndFixes(offeringsOrFixesToPrepare,
						false, monitor);
		if (StatusUtil.isErrorOrCancel(preparationStatus)) {
			throw new CoreException(preparationStatus);
		}
	}

	/**
	 * Returns null for offerings that LicenseUtils identifies as PEK offerings; printLicenses then
	 * reports them as having no licenses.
	 */
	private LicenseFactory.License[] getLicenses(IOfferingOrFix offeringOrFix) {
		if (offeringOrFix instanceof IOffering) {
			if (LicenseUtils.isPEKOffering((IOffering) offeringOrFix)) {
				return null;
			}
		}
		return LicenseFactory.getInstance().findLicenseTextFor(offeringOrFix);
	}

	private void printLicenses(LicenseFactory.License[] licenses,
			OutputFormatter output, Locale currentLocale) throws CoreException {
		// A null array and an empty array both raise the no-licenses error, which names the
		// requested id.
		if (licenses == null || licenses.length == 0) {
			throw new CoreException(Statuses.ERROR.get(4,
					Messages.Cmd_viewLicense_Error_NoLicenses, offeringOrFixId));
		}

		for (LicenseFactory.License license : licenses) {
			
			String licenseTextToPrint = null;	
			try {
				licenseTextToPrint = license.getLicenseText(currentLocale);
			} catch (IOException e) {
				ICicStatus status = Statuses.ERROR.get(Messages.Cmd_viewLicense_Error_CannotLoadLicenseText);
				log.status(status);
				licenseTextToPrint = StatusFormatter.toString(status);		
			}

			// With two or more licenses, each one is headed by "grouping:path" for the given
			// locale, followed by a blank line. A single license prints only its text.
			if (licenses.length > 1) {
				output.appendNT(license.getGrouping());
				output.appendNT(":"); //$NON-NLS-1$
				output.appendNT(license.getFileFullPathName(currentLocale));
				output.nl();
				output.nl();
			}
			output.appendNT(licenseTextToPrint);
			output.nl();
			output.nl();
		}
	}
}
