/*
 * Runs an interactive console front end for the install agent. Startup reads command-line flags,
 * may purge agent state, and starts the agent. It then makes sure a working profile and a
 * repository exist, using system properties. A loop reads one request per line from standard input
 * and sends the first word to a handler that works on the shared Agent. Handlers that need a
 * profile look it up by currentProfile, which setProfile changes. The loop ends on exit or quit,
 * or at end of input, and the agent is stopped before the exit code is returned.
 */
package com.ibm.cic.agent.internal.application;

import com.ibm.cic.agent.core.Agent;
import com.ibm.cic.agent.core.AgentJob;
import com.ibm.cic.agent.core.CacheLocationManager;
import com.ibm.cic.agent.core.InstallContext;
import com.ibm.cic.agent.core.Profile;
import com.ibm.cic.common.core.model.IFeature;
import com.ibm.cic.common.core.model.IIdentity;
import com.ibm.cic.common.core.model.IOffering;
import com.ibm.cic.common.core.model.SimpleIdentity;
import com.ibm.cic.common.core.model.utils.OfferingUtil;
import com.ibm.cic.common.core.utils.Util;
import com.ibm.icu.util.StringTokenizer;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.Set;

import org.eclipse.core.runtime.IPlatformRunnable;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Status;
import org.osgi.framework.Version;

public class ConsoleUIApplication implements IPlatformRunnable {
	/**
	 * Required when the default profile has to be created; its parent directory becomes the
	 * profile's install location.
	 */
	private static final String PROP_CONFIGURATION_LOCATION = "cic.eclipse.configuration";
	/**
	 * Required at every startup; the value is passed whole to Agent.addRepository.
	 */
	private static final String PROP_REPOSITORY_INFOS = "cic.repositories";

	private static final String METHOD_HELP = "help";
	private static final String METHOD_HELP_QUESTION = "?";
	private static final String METHOD_EXIT = "exit";
	private static final String METHOD_QUIT = "quit";
	private static final String METHOD_LIST = "list";
	private static final String METHOD_LIST_UPDATES = "listUpdates";
	private static final String METHOD_INSTALL = "install";
	private static final String METHOD_UNINSTALL = "uninstall";
	private static final String METHOD_VALIDATE = "validate";
	private static final String METHOD_PROFILES = "profiles";
	private static final String METHOD_LIST_OFFERINGS = "installed";
	private static final String METHOD_RESTART = "restart";
	private static final String METHOD_SET_DEFAULT_PROFILE = "setProfile";

	/**
	 * Starting value of currentProfile, so commands act on this profile until setProfile is used.
	 */
	private static final String testProfileId = "My Eclipse Install";


	/**
	 * Read by every handler that needs a profile; no check is made that the name exists when it is
	 * set.
	 */
	private String currentProfile = testProfileId;
	private Agent agent;




	/**
	 * These flags are set from the command line and cleared once the purge runs, so a purge
	 * happens only once per run.
	 */
	private boolean purgeAgentAll = false;
	private boolean purgeAgentData = false;
	private boolean preservePrefs = false;

	/**
	 * Construct the application running under the agent.
	 */
	public ConsoleUIApplication() {
		super();
	}
		
	/**
	 * Run with the given arguments.
	 * 
	 * @return the exit code
	 */
	public Object run(Object arguments) throws Exception {
		String[] args = null;
		boolean validate = false;
		if (arguments instanceof String[]) {
			args = (String[])arguments;
		}
		
		// process arguments
		if (args != null) {
			// Flags are matched without regard to case; unknown arguments are ignored, and so is
			// preservePreferences unless purgeAgentAll is also given.
			for (int i=0; i<args.length; i++) {
				String arg = args[i].toLowerCase();
				if ("-purgeAgentAll".equalsIgnoreCase(arg)) {
					purgeAgentAll=true;
				}else if ("-preservePreferences".equalsIgnoreCase(arg)) {
					//Only applicable in conjunction with -purgeAgentAll
					preservePrefs=true;
				}else if ("-purgeAgentData".equalsIgnoreCase(arg)) {
					purgeAgentData=true;
				} else if ("-validate".equalsIgnoreCase(arg)) {
					validate = true;
				}
			}
		}
		
		// create the agent
		IStatus status = Status.OK_STATUS;
		agent = Agent.getInstance();
		// When both purge flags are given, only purgeAll runs. A failed purge is only printed, and
		// startup goes on.
		if(purgeAgentAll){
			//Disable further purging
			purgeAgentAll=false;
			purgeAgentData=false;
			status = agent.purgeAll(preservePrefs);
			preservePrefs=false;
			printStatus("Purge agent all status", status); //$NON-NLS-1$
		}else if(purgeAgentData){
			//Disable further purging
			purgeAgentData=false;
			status = agent.purgeAgentData();
			printStatus("Purge agent data status", status); //$NON-NLS-1$
		}
		// The agent is started after any purge and before profiles or repositories are added,
		// which need it running.
		status = agent.start();
		printStatus("Agent start status", status); //$NON-NLS-1$
		// Throws a RuntimeException, which leaves run before the loop, if a required system
		// property is missing.
		initializeAgent();
		agent.setValidating(validate);
		
		
		// start the UI stuff; one reader for all requests, so none it has read ahead is lost
		BufferedReader requests = new BufferedReader(new InputStreamReader(System.in));
		// Any other line is a request. For example, "install com.x 1.0 f1" gives method "install"
		// and argString "com.x 1.0 f1", and "list" alone gives a null argString.
		while (true) {
			// prompt
			System.out.print("Type a request (or \"exit\"): "); //$NON-NLS-1$
			
			// command
			String requestCommand = requests.readLine();
			// end of input behaves like exit
			if (requestCommand == null) {
				break;
			}
			requestCommand = requestCommand.trim();
			
			// method
			int index = requestCommand.indexOf(' ');
			// Method names are matched with case, unlike the startup flags.
			String method = index == -1 ? requestCommand : requestCommand.substring(0, index);
			
			// arg string
			String argString = index == -1 ? null : requestCommand.substring(index + 1).trim();
			
			// choose and call
			if (METHOD_HELP.equals(method) || METHOD_HELP_QUESTION.equals(method) || "".equals(method)) { //$NON-NLS-1$
				// A blank line gives an empty method, so it prints help rather than an
				// unknown-method error.
				printUsage();
			} else if (METHOD_EXIT.equals(method) || METHOD_QUIT.equals(method)) { //$NON-NLS-1$
				break;
			} else if (METHOD_LIST.equals(method)) {
				callList();
			} else if (METHOD_INSTALL.equals(method)) {
				callInstall(argString);
			} else if (METHOD_UNINSTALL.equals(method)) {
				callUninstall(argString);
			} else if (METHOD_VALIDATE.equals(method)) {
				callValidate(argString);
			} else if (METHOD_PROFILES.equals(method)) {
				callListProfiles();
			} else if (METHOD_LIST_OFFERINGS.equals(method)) {
				callListOfferingsInProfile(argString);
			} else if (METHOD_RESTART.equals(method)) {
				callRestart();
			} else if (METHOD_LIST_UPDATES.equals(method)) {
				callListUpdates(argString);
			} else if (METHOD_SET_DEFAULT_PROFILE.equals(method)) {
				callSetDefaultProfile(argString);
			} else {
				System.err.println("Unknown method: " + method); //$NON-NLS-1$
			}
		}
		// Reached only through exit, quit or end of input; an exception thrown by a handler leaves
		// run without stopping the agent.
		agent.stop();
		return IPlatformRunnable.EXIT_OK;
		
	}
	
	/**
	 * The profile is set up before the repository, so a missing configuration property is reported
	 * first.
	 */
	private void initializeAgent(){
		initProfile();
		setRepositoryGroup();
	}

	/**
	 * Creates the profile only when the agent does not yet know currentProfile; an existing
	 * profile is left as is, and the configuration property is then not read.
	 */
	private void initProfile() {
		Profile fake = agent.getProfile(currentProfile);
		if (fake == null) {
			fake = new Profile(currentProfile, "product");
			String configurationLocation = System.getProperty(PROP_CONFIGURATION_LOCATION);
			if (configurationLocation == null){
				throw new RuntimeException("Must set System property (" +PROP_CONFIGURATION_LOCATION+") with location of the configuration.");
			}
			
			// The install location is the parent of the configuration path:
			// "/opt/app/configuration" gives "/opt/app".
			fake.setInstallLocation(new File(configurationLocation).getParent());
			agent.addProfile(fake);
		}
	}

	private void setRepositoryGroup() {
		String repositoryInfos = System.getProperty(PROP_REPOSITORY_INFOS);
		if (repositoryInfos == null){
			throw new RuntimeException("Must set System property (" +PROP_REPOSITORY_INFOS+") with repositories information.");
		}
		agent.addRepository(repositoryInfos);
	}
	
	/**
	 * Validate given offering.
	 */
	private void callValidate(String argString) {
		// Tokens may be split by spaces, tabs or commas, so "com.x,1.0.0" works. A null argString
		// becomes empty, giving zero tokens and the error below.
		StringTokenizer args = new StringTokenizer(argString == null ? "" : argString, " \t,"); //$NON-NLS-1$ //$NON-NLS-2$
		int n = args.countTokens();
		// should have at least id and version
		if (n < 2) {
			System.out.println("Offering id and version are required: " + argString); //$NON-NLS-1$
			return;
		}
		// Tokens after the version are not used by validation.
		IIdentity id = new SimpleIdentity(args.nextToken());
		String v = args.nextToken();
		Version version;
		try {
			// An OSGi version such as "1.2.3.qualifier"; text like "1.x" throws
			// IllegalArgumentException and is reported.
			version = new Version(v);
		} catch (IllegalArgumentException e) {
			System.out.println("Illegal version: " + v); //$NON-NLS-1$
			return;
		}
		
		// find offering
		IOffering offering = agent.findOffering(id, version);
		if (offering == null) {
			System.out.println("Offering " + id + ' ' + version + " not found");
			return;
		}
		// On failure the top message is printed, and for a multi-status each child message is
		// printed after it on its own tab-indented line.
		IStatus status = agent.validate(offering, null);
		if (status.isOK()){
			System.out.println("Validation passed!");
		}else{
			System.err.println(status.getMessage());
			if (status.isMultiStatus()){
				IStatus[] failures = status.getChildren();
				for (int i=0; i<failures.length; i++){
					System.err.println('\t' + failures[i].getMessage());
				}
			}
		}
	}
	
	/**
	 * install given offerings.
	 */
	private void callInstall(String argString) {
		// Arguments are parsed as in callValidate, but here every token after the version is a
		// feature id.
		StringTokenizer args = new StringTokenizer(argString == null ? "" : argString, " \t,"); //$NON-NLS-1$ //$NON-NLS-2$
		int n = args.countTokens();
		// should have at least id and version
		if (n < 2) {
			System.out.println("Offering id and version are required: " + argString); //$NON-NLS-1$
			return;
		}

		IIdentity id = new SimpleIdentity(args.nextToken());
		String v = args.nextToken();
		Version version;
		try {
			version = new Version(v);
		} catch (IllegalArgumentException e) {
			System.out.println("Illegal version: " + v); //$NON-NLS-1$
			return;
		}
		
		// features
		String[] featureIds = new String[n-2];
		// With "id 1.0 a b", n is 4, so two feature ids are read: a and b.
		for (int i=0; i<featureIds.length; i++) {
			featureIds[i] = args.nextToken();
		}
		
		// find offering
		IOffering offering = agent.findOffering(id, version);
		if (offering == null) {
			System.out.println("Offering " + id + ' ' + version + " not found");
			return;
		}
		
		// features: the ones given, else those the offering selects by default
		IFeature[] features = featureIds.length > 0 ? OfferingUtil.toFeatures(offering, featureIds) : OfferingUtil.getDefaultFeatures(offering);

		// The profile is looked up again here and is not checked for null.
		AgentJob job = new AgentJob(AgentJob.AgentJobType.INSTALL_JOB, offering, agent.getProfile(currentProfile), features);
		// the shared resources directory, chosen as the agent's install command chooses it
		CacheLocationManager cacheLocations = CacheLocationManager.getInstance();
		// The cache location is changed only when the manager allows it; it is derived from this
		// one job.
		if (cacheLocations.isCacheLocationChangeable())
			cacheLocations.setCacheLocation(cacheLocations.getEclipseCacheLocation(Collections.singletonList(job)));
		// Only a non-OK install status is printed; a successful install prints nothing.
		printStatus("Install status", agent.install(job, null)); //$NON-NLS-1$
		
	}

	
	/**
	 * Looks for the offering by id alone among those installed in the current profile. When
	 * several match, the last one found is kept.
	 */
	private void callListUpdates(String offeringId) {
		Profile p = agent.getProfile(currentProfile);
		// the agent drops a profile that an install left empty
		if (p == null){
			System.out.println("Required profile does not exists");
			return;
		}
		IOffering[] knownOfferings = agent.getInstalledOfferings(p);
		IOffering toUpdate = null;
		for (int i=0; i<knownOfferings.length;i++){
			IOffering current = knownOfferings[i];
			if (current.getIdentity().getId().equals(offeringId)){
				toUpdate = current;
			}
		}
		// find offering
		if (toUpdate == null) {
			return;
		}
		// Updates are looked up for that installed offering; both null and an empty array are
		// reported as no update found.
		IOffering[] updates = agent.findUpdates(p, toUpdate, new NullProgressMonitor());
		if (updates == null || updates.length == 0){
			System.out.println("Update for offering " +offeringId + " not found.");
			return;
		}
		printOfferings(Arrays.asList(updates));
	}

	
	/**
	 * Restarts the target for the current profile; the lookup result is passed on without a null
	 * check.
	 */
	private void callRestart() {
		Profile p = agent.getProfile(currentProfile);
		agent.restart(p);
	}

	

	/**
	 * Uninstall given offerings.
	 */
	private void callUninstall(String argString) {
		// Parsing matches callInstall. The offering is then taken from the profile, not from a
		// repository.
		StringTokenizer args = new StringTokenizer(argString == null ? "" : argString, " \t,"); //$NON-NLS-1$ //$NON-NLS-2$
		int n = args.countTokens();
		// should have at least id and version
		if (n < 2) {
			System.out.println("Offering id and version are required: " + argString); //$NON-NLS-1$
			return;
		}

		IIdentity id = new SimpleIdentity(args.nextToken());
		String v = args.nextToken();
		Version version;
		try {
			version = new Version(v);
		} catch (IllegalArgumentException e) {
			System.out.println("Illegal version: " + v); //$NON-NLS-1$
			return;
		}
		
		// features
		String[] featureIds = new String[n-2];
		for (int i=0; i<featureIds.length; i++) {
			featureIds[i] = args.nextToken();
		}
		
		// find offering
		Profile profile = agent.getProfile(currentProfile);
		IOffering offering = agent.getInstalledOffering(profile, id);
		if (offering == null) {
			System.out.println("Offering " + id + " is not installed");
			return;
		}
		// Uninstalls only the exact installed version; any other version is refused with both
		// versions shown.
		if (!offering.getVersion().equals(version)) {
			System.out.println("Installed version of offering " + id + " is " + offering.getVersion() + " not " + version);
			return;
		}

		// features
		IFeature[] features = featureIds.length > 0 ? OfferingUtil.toFeatures(offering, featureIds) : null;

		// When no feature ids were given, features is null rather than the default set used by
		// install.
		AgentJob job = new AgentJob(AgentJob.AgentJobType.UNINSTALL_JOB, offering, profile, features);
		agent.uninstall(new AgentJob[] { job }, null);
	}
		
	/**
	 * List Offerings.
	 */
	private void callList(){
		// Lists every offering the agent can find; the boolean is passed straight to
		// findAllOfferings.
		Collection available = agent.findAllOfferings(false, new NullProgressMonitor());
		System.out.println("Available Offerings: ");
		printOfferings(available);
	}
	
	private void printOfferings(Collection toPrint){
		printOfferings(toPrint, null);
	}
	
	/**
	 * With a profile, the features printed are those installed in it; without one, they are all
	 * the offering's features. Each line is the id, the version, then the feature ids.
	 */
	private void printOfferings(Collection toPrint, Profile context){
		Iterator iter = toPrint.iterator();
		while (iter.hasNext()) {
			IOffering offering = (IOffering) iter.next();
			StringBuffer sb = new StringBuffer();
			sb.append(offering.getIdentity().getId()).append(' ');
			sb.append(offering.getVersion()).append(' ');
			Set features = context != null ? agent.getInstalledFeatures(context, offering) : OfferingUtil.getFeatureSet(offering);
			sb.append(Util.toFeatureIdString(features));
			System.out.println(sb.toString());
		}
	}
	
	/**
	 * List Profiles.
	 */
	private void callListProfiles(){
		// Prints each profile with its install-context tree, starting one tab in.
		Profile[] existingProfiles = agent.getProfiles();
		for (int i=0; i<existingProfiles.length; i++){
			System.out.println("Profile: " + existingProfiles[i].getProfileId());
			ListContexts(existingProfiles[i].getRootContext(), 1);
		}
	}
	
	/**
	 * Each context is indented depth tabs, with its name and id one tab further, then a blank
	 * line. Subcontexts recurse at depth + 1, so nesting shows as deeper indentation.
	 */
	private void ListContexts(InstallContext context, int depth){
		StringBuffer indentBuf = new StringBuffer();
		for (int j=0; j<depth; j++){
			indentBuf.append('\t');
		}
		String indent = indentBuf.toString();
		
		System.out.println(indent + "Install context: ");
		System.out.println(indent + '\t' + context.getName());
		System.out.println(indent + '\t' + context.getId());
		
		System.out.println();
		InstallContext[] subContexts = context.getSubcontexts();
		for (int k=0; k<subContexts.length; k++){
			ListContexts(subContexts[k], depth + 1);
		}
		
	}
		
	
	/**
	 * List Offerings installed in a profile.
	 */
	private void callListOfferingsInProfile(String args){
		// Uses the current profile when no name follows the command; a named profile is looked up
		// only for this command and does not become current.
		if (args == null){
			args = currentProfile;
		}
		Profile p = agent.getProfile(args);
		if (p == null){
			System.out.println("Required profile does not exists");
			return;
		}
		IOffering[] knownOfferings = agent.getInstalledOfferings(p);
		printOfferings(Arrays.asList(knownOfferings), p);
	}


	
	/**
	 * Set Default Profile.
	 */
	private void callSetDefaultProfile(String argString){
		 // Given without an argument, this makes currentProfile null, and later profile lookups
		 // get a null name.
		 currentProfile = argString;
	}
	
    /**
     * Print the given status if not ok.
     */
    private void printStatus(String msg, IStatus status) {
		// An OK status prints nothing, so silence means success.
		if (!status.isOK()) {
			System.out.println(msg + ": " + status.getMessage()); //$NON-NLS-1$
		}
	}   
    

    /**
     * Print usage.
     */
    private void printUsage() {
		// Only some of the dispatched commands are listed here: validate and uninstall are left
		// out.
		System.out.println("Valid commands:"); //$NON-NLS-1$
		System.out.println("\thelp | ? - print this help message"); //$NON-NLS-1$
		System.out.println("\texit | quit - exit the application"); //$NON-NLS-1$
		System.out.println("\tlist - list the available Offerings on the byte server"); //$NON-NLS-1$
		System.out.println("\tinstall <id> <version> [selector] - install the Offering with the given id and version and selectors"); //$NON-NLS-1$
		System.out.println("\tinstalled - list the offerings that have been installed"); //$NON-NLS-1$
		System.out.println("\trestart - restart the target");
		System.out.println("\tlistUpdates <id> - find the update available for the given offering");
		System.out.println("\tprofiles - list the profiles known by the agent");
		System.out.println("\tsetProfile<profileId> - set the default profile to operate against");
	}
    

}
