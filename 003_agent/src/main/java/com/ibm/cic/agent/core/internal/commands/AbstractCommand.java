/*
 * Base class for headless agent commands; because it extends XMLElement, each command is also an
 * XML element whose key/value data lives in DataElement children. Its helpers resolve a package id
 * and version string to an offering or fix, either through the agent or through a profile's
 * install registry. A failed lookup is raised as a HeadlessApplicationException that carries an
 * error status. Other helpers resolve locations relative to the -input file, run the agent's own
 * update, prepare a profile's installed fixes and offerings, and write one result line per
 * finished job to the agent's stdout buffer. Subclasses override getWeight, needAccessRepositories
 * and normalizeLocations; the defaults here are light weight, repository access required, and no
 * normalization.
 */
package com.ibm.cic.agent.core.internal.commands;

import com.ibm.cic.agent.core.Agent;
import com.ibm.cic.agent.core.AgentJob;
import com.ibm.cic.agent.core.AgentRelaunch;
import com.ibm.cic.agent.core.Profile;
import com.ibm.cic.agent.core.UpdateOfferingJob;
import com.ibm.cic.agent.core.cmd.CmdLine;
import com.ibm.cic.agent.core.internal.headless.ICommand;
import com.ibm.cic.agent.core.internal.headless.IInput;
import com.ibm.cic.agent.internal.core.Messages;
import com.ibm.cic.common.core.internal.WebUiSafeProgressMonitor;
import com.ibm.cic.common.core.model.ExtensionCategory;
import com.ibm.cic.common.core.model.IFix;
import com.ibm.cic.common.core.model.IIdentity;
import com.ibm.cic.common.core.model.IOffering;
import com.ibm.cic.common.core.model.IOfferingOrFix;
import com.ibm.cic.common.core.model.SimpleIdentity;
import com.ibm.cic.common.core.model.utils.OfferingUtil;
import com.ibm.cic.common.core.repository.IRepositoryGroup;
import com.ibm.cic.common.core.repository.ServiceRepositoryUtils;
import com.ibm.cic.common.core.utils.CicMultiStatus;
import com.ibm.cic.common.core.utils.OutputFormatter;
import com.ibm.cic.common.core.utils.SplitProgressMonitor;
import com.ibm.cic.common.core.utils.StatusUtil;
import com.ibm.cic.common.core.utils.Statuses;

import java.io.File;
import java.io.IOException;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.osgi.util.NLS;
import org.osgi.framework.Version;

public abstract class AbstractCommand extends XMLElement implements ICommand {
    
    /**
     * The input where we got this command and where we can get specifics about other commands in the -input file.
     */
    private IInput input = null;

    /**
     * The name is passed straight to the XMLElement constructor, as GenerateResponseFileCommand
     * does with "generateResponseFile".
     */
    public AbstractCommand(String name) {
         super(name);
    }
    
    /**
     * Map the version in String format to Version object
     * @param packageId
     * @param version
     * @return the parsed version
     * @throws HeadlessApplicationException if the version format is invalid
     */
    public static Version getVersion(String packageId, String version) throws HeadlessApplicationException {
        Version ver = null;
        try {
            // Version rejects malformed text such as "1.x" with IllegalArgumentException, which is
            // converted into a HeadlessApplicationException whose message names both the version
            // text and the package id.
            ver = new Version(version);
        } catch (IllegalArgumentException e) {
            throwHeadlessApplicationException(Messages.HeadlessApplication_Invalid_Version_Format, version, packageId);
        }
        // ver is non-null whenever this line is reached, because the catch branch always throws.
        return ver;
    }
    
    /**
     * Looks up offerings only, never fixes, by id and the exact parsed version; a miss becomes an
     * error naming the identity and version.
     */
    protected IOffering getOffering(Agent agent, String packageId, String version) throws HeadlessApplicationException{
        IIdentity id = new SimpleIdentity(packageId);
        Version ver = getVersion(packageId, version);
        IOffering offering = agent.findOffering(id, ver); 
        if (offering == null) {
            throwHeadlessApplicationException(Messages.HeadlessApplication_Cannot_Find_Offering, id, ver);
        }
        return offering;
    }
    
    /**
     * Will get a specified offering or fix.
     * Throws an exception on non-existant/invalid offering/fix ID or version
     * 
     * If isModification is set to true and a profile id is given, the offering or fix
     * is looked up among the ones installed in that profile.
     */
    protected IOfferingOrFix getOfferingOrFix(Agent agent, String packageId, String versionString, boolean isModification, String profileId)
            throws HeadlessApplicationException {
        IOfferingOrFix offering = null;
        IIdentity id = new SimpleIdentity(packageId);
        Version ver = getVersion(packageId, versionString);

        // Three paths: a modification with a profile id searches that profile's install registry;
        // a modification without one, and any non-modification, ask the agent through
        // findOfferingOrFix(true, id, ver, null).
        if(isModification){
            if (null != profileId){
                Profile profile = agent.getProfile(profileId);
                // An unknown profile id leaves offering null, so the not-found error below is
                // raised; there is no fallback to the agent-wide search.
                if (null != profile){
                    offering = getInstalledOfferingOrFix(profile, packageId, versionString);
                }
            }else{
                offering = agent.findOfferingOrFix(true, id, ver, null);
            }
        }else{
            offering = agent
                    .findOfferingOrFix(true, id, ver, null);
        }

        if (offering == null) {
            // The input must be set by this point, because a miss reads it; when an -input file is
            // known its path goes into the message so the user can find the entry.
            String inputFile = getInput().getInputFilePath();
            if (inputFile != null){
                throwHeadlessApplicationException(Messages.AbstractCommand_Cannot_Find_Offering_Or_Fix_Version_InFile, packageId, versionString, inputFile);
            }else{
                throwHeadlessApplicationException(Messages.AbstractCommand_Cannot_Find_Offering_Or_Fix_Version, packageId, versionString);
            }
        }
        return offering;
    }

    /**
     * Find an installed offering/fix by requested ID and Version.
     * @param profile
     * @param packageId
     * @param versionString
     * @return the installed offering or fix
     * @throws HeadlessApplicationException
     */
    protected IOfferingOrFix getInstalledOfferingOrFix(Profile profile, String packageId, String versionString) throws HeadlessApplicationException {
    	IOfferingOrFix offering = null;
        Version ver = null;
    	// A null packageId or a null profile throws before any lookup. A null versionString is
    	// accepted and matches whatever version is installed.
    	if (packageId == null) {
        	throwHeadlessApplicationException(Messages.AbstractCommand_MustSpecifyPackageId);
        }
        
        if(profile == null){
        	throwHeadlessApplicationException(Messages.AbstractCommand_Cannot_Find_Installed_Offering_Or_Fix_No_Profile, packageId);
        }
        IIdentity id = new SimpleIdentity(packageId);
        // The id is tried as an installed offering first; the install registry is asked for a fix
        // with that id only when no offering is installed under it.
        IOffering o = profile.getInstallRegistry().getInstalledOffering(id);
        if (versionString != null) {
        	ver = getVersion(packageId, versionString);
        }
        if(o != null) {
        	// A requested version must equal the installed one exactly; for example, asking for
        	// 2.0 while 2.1 is installed throws, and the message carries both versions.
        	if(ver != null) {
        		if(!o.getVersion().equals(ver)) {
        			throwHeadlessApplicationException(Messages.AbstractCommand_Expected_Installed_Offering, id, versionString, o.getVersion());
        		}
        	}
        	offering = o;
        } else {
        	// not installed as an offering, so try to find it as an fix
        	IFix fix = profile.getInstallRegistry().getInstalledFix(id);
	        if(fix != null) {
	        	if(ver != null) {
	        		if(!fix.getVersion().equals(ver)) {
	        			throwHeadlessApplicationException(Messages.AbstractCommand_Expected_Installed_Fix, id, versionString, fix.getVersion());
	        		}
	        	} 
	        	offering = fix;
	        } else {
	            // The not-found message leaves out the version when none was requested.
	            if(versionString == null){
	                throwHeadlessApplicationException(Messages.AbstractCommand_Cannot_Find_Installed_Offering_Or_Fix, id, profile.getProfileId());
	            } else {
	        	    throwHeadlessApplicationException(Messages.AbstractCommand_Cannot_Find_Installed_Offering_Or_Fix_Version, id, versionString, profile.getProfileId());
	            }
	    	}        	
        }
        return offering;
    }

    /**
     * Always throws, so in every caller the code after a call runs only when the check passed.
     */
    private static void throwHeadlessApplicationException(String format, Object... args) throws HeadlessApplicationException{
        IStatus status = Statuses.ERROR.get(format, args);
        throw new HeadlessApplicationException(status);
    }
    
    /**
     * @param parser the input to set
     */
    public void setInput(IInput parser) {
        // getOfferingOrFix and getNormalizedLocation both consult this input to find the -input
        // file.
        this.input = parser;
    }

    /**
     * @return the input
     */
    public IInput getInput() {
        return input;
    }
    
    protected String getNormalizedLocation(String loc, IInput.ILocationNormalizer normalizer)
    {
        String nloc = loc;
        if (nloc != null)
        {
            // Replace ${platform} with the short agent OS name (e.g. win, linux, etc.)
            nloc = CmdLine.CL.replacePlatformLocationVar(nloc);
        }
        // Relative resolution uses the raw loc rather than the platform-substituted value, and it
        // replaces nloc only when that file exists. For example, loc "repo" with input
        // /tmp/x/in.xml becomes the canonical /tmp/x/repo only if that path exists; otherwise the
        // substituted value is kept.
        if (input != null && loc != null)
        {
            // Try to resolve locations relative to the -input file.
            File inputFile = input.getInputFile();
            if (inputFile != null)
            {
                File parent = inputFile.getAbsoluteFile().getParentFile();
                File f = new File(parent, loc);
                if (f.exists())
                {
                    try
                    {
                        // The canonical path collapses ".." segments; if it cannot be computed,
                        // the absolute path is used instead.
                        nloc = f.getCanonicalPath();
                    } catch (IOException e)
                    {
                        nloc = f.getAbsolutePath();
                    }
                }
            }
        }
        // The command-specific normalizer runs last, on whichever value was chosen above.
        if (normalizer != null && nloc != null)
        {
            nloc = normalizer.getNormalizedLocation(nloc);
        }
        return nloc;
    }

    protected boolean doesRepositoryGroupContainOffering(IRepositoryGroup repositoryGroup, IIdentity offeringIdentity, IProgressMonitor monitor)
    {
        boolean found = false;
        List offerings = repositoryGroup.getAllOfferings(monitor);
        Iterator iterator = offerings.iterator();
        // Offerings are matched by id only, ignoring version, and the scan stops at the first
        // match.
        while (iterator.hasNext() && !found)
        {
            IOffering offer = (IOffering)iterator.next();
            found = offeringIdentity.getId().equals(offer.getIdentity().getId());
        }
        
        // Also check whether any updates exist for the requested offering.
        if(!found){
        	// This query runs only when the offering scan found nothing; a non-empty update list
        	// counts as contained.
        	List imports = repositoryGroup.getAllUpdates(offeringIdentity, null, monitor);
	        found=!imports.isEmpty();
        }

        return found;
    }
    /**
     * Update the agent with the latest agent package.
     *
     * @param agent
     * @param status
     * @param requireUpdate
     * @param parentMonitor
     * @return true if an agent update was installed
     */
    protected boolean installAgentUpdate(Agent agent, CicMultiStatus status, boolean requireUpdate, IProgressMonitor parentMonitor)
    {
        // done() is called on this wrapper on every exit path: the console-mode return, the
        // no-search branch, and the finally block.
        parentMonitor = new WebUiSafeProgressMonitor(parentMonitor);

        // Don't do anything in console mode.
        if (CmdLine.CL.isConsoleMode()){
            parentMonitor.done();
            return false;
        }

        boolean installedUpdate = false;
        IOffering agentOffering = agent.getAgentOffering();
        // A search happens only when the agent has an offering of its own and
        // searchForAgentUpdate() allows it; otherwise the result is false.
        if (agentOffering != null
                && agent.searchForAgentUpdate())
        {
            // next() hands out these weights in order: 1 to loading service repositories, 3 to
            // checking for an update, 1 to the repository scan, 1 to preparing the update and 7 to
            // installing it.
            SplitProgressMonitor monitor = new SplitProgressMonitor(parentMonitor, new int[] {
                    /*next()*/1, /*next()*/3,

                    /*next()*/1,

                    /*next()*/1,

                    /*next()*/7});

            IRepositoryGroup repositoryGroup = agent.getRepositoryGroup();
            ServiceRepositoryUtils.loadServiceRepositoriesIfPrefIsSet(
                    repositoryGroup, new IOffering[] {
                    agentOffering
                    }, monitor.next());
            try
            {
                IOffering agentUpdate = agent.checkForAgentUpdate(null, monitor.next());

                // The third slice is taken unconditionally, so the prepare and install steps still
                // receive the fourth and fifth weights even when the scan is skipped.
                IProgressMonitor repoCheckMon = monitor.next();

                if (agentUpdate == null)
                {
                    // Only query all offerings if it's needed.
                    if (requireUpdate && !doesRepositoryGroupContainOffering(repositoryGroup,agent.getAgentOffering().getIdentity(), repoCheckMon))
                    {
                        status.add(Statuses.ERROR.get(
                                4, 
                                Messages.AbstractCommand_Cannot_Find_Offering_Or_Fix,
                                new Object[] {agent.getAgentOffering().getIdentity().getId()}));
                    }                        
                }
                else
                {
                    // We have an agent update to install
                    IStatus agentRequirementStatus = agent.checkAgentRequirement(agentUpdate);

                    // A failed requirement check is rewrapped with the same plugin, severity, code
                    // and message, and no update is attempted.
                    if (!agentRequirementStatus.isOK())
                    {
                        IStatus newStatus = Statuses.ST.createMultiStatus(
                                agentRequirementStatus.getPlugin(),
                                agentRequirementStatus.getSeverity(),
                                agentRequirementStatus.getCode(),
                                null,
                                null,
                                agentRequirementStatus.getMessage());
                        status.add(newStatus);
                    }
                    else
                    {
                        UpdateOfferingJob agentUpdateJob = agent.createAgentUpdateOfferingJob(agentUpdate);
                        IStatus stat = agent.prepareAgentUpdate(agentUpdateJob, monitor.next());
                        // Any non-OK prepare result, even a warning, is recorded and stops the
                        // update, so false is returned.
                        if (!stat.isOK())
                        {
                            status.add(stat);
                        }
                        else
                        {
                            // call checkOfferingApplicability() to see if agentUpdateJob has any error messages that
                            // we want to display to the user first.
                            stat = agentUpdateJob.checkOfferingApplicability();
                            // A warning from the applicability check is recorded but the install
                            // goes ahead; only an error or a cancel returns false, and the finally
                            // block still unloads repositories and ends the monitors.
                            if (!stat.isOK())
                            {
                                status.add(stat);
                                if (StatusUtil.isErrorOrCancel(stat)) {
                                    return false;
                                }                                
                            }                            

                            // The same rule applies to the install itself: a warning status still
                            // counts as an installed update.
                            stat = agent.updateAgent(agentUpdateJob, monitor.next());
                            if (!stat.isOK())
                            {
                                status.add(stat);
                                if (StatusUtil.isErrorOrCancel(stat)) {
                                    return false;
                                }                                
                            }

                            // Set flag needs relaunch even if not OK.
                            AgentRelaunch.getInstance().setNeedsRelaunch(true);
                            outputCompletedAgentJobs(agent, new AgentJob[] {agentUpdateJob});
                            installedUpdate = true;
                        }
                    }
                }
            } finally
            {
                // Runs on every exit from the try, including the two early false returns, so
                // repositories loaded at the start are always unloaded.
                ServiceRepositoryUtils.unloadServiceRepositories(repositoryGroup);
                monitor.done();
                parentMonitor.done();
            }
        }
        else
        {
            parentMonitor.done();
        }

        return installedUpdate;
    }
    
    /**
     * Subclasses that hold locations override this and can use getNormalizedLocation to resolve
     * each one.
     */
    public void normalizeLocations(IInput.ILocationNormalizer normalizer)
    {
        // Do nothing by default.
    }

    /**
     * These are the two weights defined here; the base getWeight reports LIGHT_WEIGHT.
     */
    protected static final int LIGHT_WEIGHT = 1;
    protected static final int HEAVY_WEIGHT = 100;    

	public int getWeight() {
		return LIGHT_WEIGHT;
	}
    
    /**
     * @return true if this command needs the agent to access repositories
     */
    public boolean needAccessRepositories()
    {
        // The default is true; a command that does not need repositories overrides this to return
        // false.
        return true;
    }
    
    public void addData(String key, String value)
    {
        // Only both-null is rejected. A null key alone is allowed, but then no child can match
        // because equals(null) is false, so every such call adds a new element.
        if (key == null && value == null)
        {
            throw new IllegalArgumentException();
        }
        XMLElement element = null;
        // An existing child with the same key is reused, so calling addData("a","1") and then
        // addData("a","2") sets attributes on one child instead of adding a second.
        for (Iterator i = this.children().iterator(); i.hasNext();)
        {
            XMLElement child = (XMLElement)i.next();
            String k = child.getAttribute("key"); //$NON-NLS-1$
            if (k != null && k.equals(key))
            {
                element = child;
                break;
            }
        }
        if (element == null)
        {
            // DataElement masks the value of user-data keys when its attributes are read in secure
            // form.
            element = new DataElement();
            addChild(element);
        }
        element.addAttribute("key", key); //$NON-NLS-1$
        element.addAttribute("value", value); //$NON-NLS-1$
    }
    
    /**
     * Prepare the installed fixes
     * @param agent
     * @param profile
     * @param parentMonitor
     * @return the combined prepare status
     */
    protected IStatus prepareInstalledFixes(Agent agent, Profile profile, IProgressMonitor parentMonitor) {
        CicMultiStatus status =  Statuses.ST.createMultiStatus();
        IFix[] fixes = agent.getInstalledFixes(profile);
        // Each fix gets an equal slice; an empty fix array just ends both monitors and returns the
        // empty multi-status.
        SplitProgressMonitor monitor = new SplitProgressMonitor(parentMonitor, fixes.length);
        try {
            for (IFix fix : fixes) {
                // Every fix is prepared even after an earlier one fails; the caller checks the
                // combined status.
                status.add(agent.prepare(fix, ExtensionCategory.ALL, monitor.next()));
            }
        } finally {
            monitor.done();
            parentMonitor.done();
        }
        return status;
    }

    /**
     * Prepare the installed offerings
     * @param agent
     * @param profile
     * @param parentMonitor
     * @return the combined prepare status
     */
    protected IStatus prepareInstalledOfferings(Agent agent, Profile profile, IProgressMonitor parentMonitor) {
        CicMultiStatus status =  Statuses.ST.createMultiStatus();
        IOffering[] offerings = agent.getInstalledOfferings(profile);
        // Same pattern as prepareInstalledFixes: one equal slice per offering, each result added
        // to the multi-status, and both monitors ended in finally.
        SplitProgressMonitor monitor = new SplitProgressMonitor(parentMonitor, offerings.length);
        try {
            for (IOffering offering : offerings) {
                status.add(agent.prepare(offering, ExtensionCategory.ALL, monitor.next()));
            }
        } finally {
            monitor.done();
            parentMonitor.done();
        }
        return status;
    }
    
    /**
     * Writes a line such as "<package id and version> installed to <location>"
     * to the standard output buffer for each completed job.
     * @param agentJobs
     */
    protected void outputCompletedAgentJobs(Agent agent, AgentJob[] agentJobs) {
        // not needed in interactive mode
        if (CmdLine.CL.isConsoleMode()) return;
        // Each job yields at most one line, chosen by the first kind that matches in the order
        // modify, install, update, rollback, uninstall; a job of none of these kinds prints
        // nothing.
        OutputFormatter output = agent.getStdoutBuffer();
        for (AgentJob agentJob : agentJobs) {
            String packageIdAndVersion = OfferingUtil.getPackageIdVersion(agentJob.getOfferingOrFix());            
            String location = agentJob.getProfile().getInstallLocation();
            if(agentJob.isModify()){
                String msg = NLS.bind(Messages.Cmd_install_modified, packageIdAndVersion, location);
                // the output may already say modified, so check it before emitting...
                if (!output.toString().contains(msg)) {
                    output.appendNTnl(msg);
                }
            }else if (agentJob.isInstall()) {
                output.appendNTnl(NLS.bind(Messages.Cmd_install_installed, packageIdAndVersion, location));
            } else if (agentJob.isUpdate())  {
                output.appendNTnl(NLS.bind(Messages.Cmd_install_updated, packageIdAndVersion, location));
            } else if (agentJob.isRollback())  {
                output.appendNTnl(NLS.bind(Messages.Cmd_install_rolledBack, packageIdAndVersion, location));                
            } else if (agentJob.isUninstall()) {
                // An uninstall whose offering or fix is still present in the profile afterwards is
                // reported as failed rather than uninstalled.
                String msgID = doesOfferingOrFixExist(agent, agentJob) ? Messages.Cmd_uninstall_failed : Messages.Cmd_uninstall_uninstalled;
                output.appendNTnl(NLS.bind(msgID, packageIdAndVersion, location));
            }
        }
    }

    /**
     * @param agent
     * @param agentJob
     * @return true if the job's offering or fix is still installed in the job's profile
     */
    private boolean doesOfferingOrFixExist(Agent agent, AgentJob agentJob) {
        boolean offeringOrFixExists = false;
        // A fix is found by comparing its full identity with each installed fix in the job's
        // profile; an offering is found through an identity-filtered query, and any result means
        // it is still installed.
        if (agentJob.getFix()!=null) {
            IFix installedFixesArray[] = agent.getInstalledFixes(agentJob.getProfile());
            for(IFix installedFix : installedFixesArray) {
                if(installedFix.getIdentity().equals(agentJob.getOfferingOrFix().getIdentity())){
                    offeringOrFixExists = true;
                    break;
                }
            }
        } else {
            offeringOrFixExists = agent.getInstalledOfferings(agentJob.getProfile(), agentJob.getOffering().getIdentity()).length > 0;
        }
        return offeringOrFixExists;
    }    
    
}
