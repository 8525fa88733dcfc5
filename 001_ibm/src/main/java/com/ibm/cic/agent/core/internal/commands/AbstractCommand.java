/*
 * Base class for headless agent commands that are also XML elements, giving subclasses shared
 * lookup and path helpers. It parses id and version strings from the input into OSGi versions. It
 * then finds offerings or fixes through the Agent, or installed ones through a Profile's install
 * registry. Every failed parse or lookup becomes a HeadlessApplicationException with a localized
 * message. The IInput set by the owning input lets relative locations resolve against the input
 * file's folder. installAgentUpdate runs the agent self-update check between loading and unloading
 * service repositories.
 */
package com.ibm.cic.agent.core.internal.commands;

import com.ibm.cic.agent.core.Agent;
import com.ibm.cic.agent.core.Profile;
import com.ibm.cic.agent.core.internal.headless.ICommand;
import com.ibm.cic.agent.core.internal.headless.IInput;
import com.ibm.cic.agent.internal.core.Messages;
import com.ibm.cic.common.core.model.IFix;
import com.ibm.cic.common.core.model.IIdentity;
import com.ibm.cic.common.core.model.IOffering;
import com.ibm.cic.common.core.model.IOfferingOrFix;
import com.ibm.cic.common.core.model.SimpleIdentity;
import com.ibm.cic.common.core.repository.IRepositoryGroup;
import com.ibm.cic.common.core.repository.ServiceRepositoryUtils;
import com.ibm.cic.common.core.utils.MultiStatus;

import java.io.File;
import java.io.IOException;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.osgi.util.NLS;
import org.osgi.framework.Version;

public abstract class AbstractCommand extends XMLElement implements ICommand {
    
    /**
     * Set through setInput, which Input.load calls for each command it reads; while null,
     * getNormalizedLocation returns locations unchanged.
     */
    private IInput input = null;
    
    public AbstractCommand(String name) {
        super(name);
    }
    
    /**
     * Parses with OSGi Version rules, where missing parts count as zero, so "1.2" gives 1.2.0; a
     * malformed string such as "1.x" raises IllegalArgumentException, which is rethrown as a
     * HeadlessApplicationException naming both the version and the id.
     */
    static public Version getVersion(String idString, String versionString) throws HeadlessApplicationException {
        Version version;
        try {
            version = new Version(versionString);
        } catch (IllegalArgumentException e) {
            throw new HeadlessApplicationException(NLS.bind(Messages.HeadlessApplication_Invalid_Version_Format, versionString, idString));
        }
        return version;
    }
    
    /**
     * @param agent
     * @param idString reference to not-null
     * @param versionString reference to not-null
     * @return
     * @throws HeadlessApplicationException
     */
    protected IOffering getOffering(Agent agent, String idString, String versionString) throws HeadlessApplicationException {
        // The version is parsed before the lookup, so a malformed version fails without querying
        // the agent; a null result from findOffering becomes an exception, so callers never
        // receive null.
        IIdentity id = new SimpleIdentity(idString);
        Version version = getVersion(idString, versionString);
        IOffering offering = agent.findOffering(id, version);
        if (offering == null) {
            throw new HeadlessApplicationException(NLS.bind(Messages.HeadlessApplication_Cannot_Find_Offering, id, version));
        }
        return offering;
    }
    
    /**
     * @param agent
     * @param idString reference to not-null
     * @param versionString reference to not-null
     * @return
     * @throws HeadlessApplicationException
     */
    protected IOfferingOrFix getOfferingOrFix(Agent agent, String idString, String versionString) throws HeadlessApplicationException {
        // Same order as getOffering, but the agent may return either an offering or a fix, and the
        // error message uses the raw strings rather than the parsed id and version.
        IIdentity id = new SimpleIdentity(idString);
        Version version = getVersion(idString, versionString);
        IOfferingOrFix offeringOrFix = agent.findOfferingOrFix(id, version);
        if (offeringOrFix == null) {
            throw new HeadlessApplicationException(NLS.bind(Messages.AbstractCommand_Cannot_Find_Offering_Or_Fix, idString, versionString));
        }
        return offeringOrFix;
    }
    
    
    /**
     * @param profile
     * @param idString
     * @param versionString may be null, then the installed version is not checked
     * @return
     * @throws HeadlessApplicationException
     */
    protected IOfferingOrFix getInstalledOfferingOrFix(Profile profile, String idString, String versionString) throws HeadlessApplicationException {
        // A null id is rejected up front, before any identity is built or the registry is queried.
        if (idString == null) {
            throw new HeadlessApplicationException(NLS.bind(Messages.AbstractCommand_Cannot_Find_Installed_Offering_Or_Fix, idString));
        }
        IIdentity id = new SimpleIdentity(idString);
        // Installed offerings are checked before installed fixes; when an offering with this id is
        // installed, a version mismatch throws rather than falling back to a fix with the same id.
        IOffering offering = profile.getInstallRegistry().getInstalledOffering(id);      
        Version version = null;
        // A null versionString leaves version null, which skips both version comparisons below.
        if (versionString != null) {
            version = getVersion(idString, versionString);
        }
        if (offering != null) {
            // Parsed versions are compared, so versionString "2.0" matches an installed 2.0.0.
            if (version != null && !offering.getVersion().equals(version))
                throw new HeadlessApplicationException(NLS.bind(Messages.AbstractCommand_Expected_Installed_Offering, new Object[] {
                    id, versionString, offering.getVersion()
                }));
            return offering;
        }
        
        IFix fix = profile.getInstallRegistry().getInstalledFix(id);
        if (fix != null) {
            if (version != null && !fix.getVersion().equals(version))
                throw new HeadlessApplicationException(NLS.bind(Messages.AbstractCommand_Expected_Installed_Fix, new Object[] {
                    id, versionString, fix.getVersion()
                }));
            return fix;
        }
        // Reached only when neither an offering nor a fix with this id is installed.
        throw new HeadlessApplicationException(NLS.bind(Messages.AbstractCommand_Cannot_Find_Installed_Offering_Or_Fix, id));
    }
    public void setInput(IInput input) {
        this.input = input;
    }
    
    public IInput getInput() {
        return input;
    }
    
    /**
     * Resolves location against the directory holding the input file: with input /work/in.xml and
     * location "repo", it returns the canonical form of /work/repo if that path exists. The string
     * is returned unchanged when there is no input, no input file or no such path; if
     * canonicalizing fails, the absolute path is used instead.
     */
    protected String getNormalizedLocation(String location){
        String normalizedLocation = location;
        if (input!=null){
            File inputFile = input.getInputFile();
            if (inputFile!=null){
                File parent = inputFile.getAbsoluteFile().getParentFile();
                File file = new File(parent, location);
                if(file.exists()){
                    try {
                        normalizedLocation = file.getCanonicalPath();
                    } catch (IOException e) {
                        normalizedLocation = file.getAbsolutePath();                            
                    }
                }
            }
        }
        return normalizedLocation;
    }
    
    /**
     * @param agent
     * @param status
     * @return true: A new agent offering is installed requiring a restart
     *         false: agent is not updated
     */
    protected boolean installAgentUpdate(Agent agent, MultiStatus status) {
        IOffering agentOffering = agent.getAgentOffering();
        
        IRepositoryGroup repoGroup = agent.getRepositoryGroup();

        // Service repositories are loaded for the current agent offering before the update check;
        // the finally block unloads them on every exit, including the early false returns and
        // thrown exceptions.
        ServiceRepositoryUtils.loadServiceRepositoriesIfPrefIsSet( repoGroup, 
                        new IOffering[] { agentOffering },
                        null);
        try {
            
            /* Check for an agent update */
            IOffering newAgentOffering = agent.checkForAgentUpdate(status);
            if (newAgentOffering == null) {
                /* New agent offering is not found */
                return false;
            }
            
            // A found update is installed only if the agent accepts its requirements; otherwise
            // the requirement status's severity, plugin, code and message are copied into a new
            // MultiStatus added to the caller's status.
            IStatus status2 = agent.checkAgentRequirement(newAgentOffering);
            if (!status2.isOK()) {
                status.add(new MultiStatus(status2.getSeverity(), status2.getPlugin(), status2.getCode(), status2.getMessage(), null, null));
                return false;
            }
            
            IStatus result = agent.updateAgent(newAgentOffering, null);
            if (!result.isOK()) {
                status.add(result);
                return false;
            }
            
            // The restart flag is set only after updateAgent reports OK, which is also the only
            // path that returns true.
            agent.setNeedRestart(true);
        }
        finally {
            ServiceRepositoryUtils.unloadServiceRepositories(repoGroup);
        }
        return true;
    }
}
