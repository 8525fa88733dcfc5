/*
 * Headless command that writes a response file, built either from what is already installed or
 * from repository contents. Options are collected through addRepository, setInstallationDirectory,
 * addPackage and setOutput before execute runs. With no repositories and no network-connect flag
 * on the command line, execute uses installed data; otherwise a network operation builds the
 * generator over the repository group it supplies. Both paths share generate, which adds the
 * requested packages and then either prints the XML to the agent's stdout buffer or writes it to
 * the output file and prints a summary line.
 */
package com.ibm.cic.agent.core.internal.commands;

import com.ibm.cic.agent.core.Agent;
import com.ibm.cic.agent.core.Profile;
import com.ibm.cic.agent.core.ResponseFileFromInstall;
import com.ibm.cic.agent.core.ResponseFileFromRepositories;
import com.ibm.cic.agent.core.ResponseFileGenerator;
import com.ibm.cic.agent.core.cmd.CmdLine;
import com.ibm.cic.agent.core.internal.headless.IGenerateResponseFileCommand;
import com.ibm.cic.agent.internal.core.Messages;
import com.ibm.cic.common.core.cmd.ANetworkCmdOp;
import com.ibm.cic.common.core.console.PrompterUtils;
import com.ibm.cic.common.core.model.IIdentity;
import com.ibm.cic.common.core.model.SimpleIdentity;
import com.ibm.cic.common.core.repository.IRepository;
import com.ibm.cic.common.core.repository.IRepositoryGroup;
import com.ibm.cic.common.core.utils.Statuses;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.osgi.util.NLS;
import org.osgi.framework.Version;

/**
 * An ICommand implementation that will generate an input file.
 *
 */
public class GenerateResponseFileCommand extends AbstractCommand implements IGenerateResponseFileCommand {
    /**
     * When null, the XML is printed to stdout instead of being written to a file.
     */
    private String output;
    /**
     * Used only on the installed-data path; together with repository generation it is an error.
     */
    private String installationDirectory;
    private final List<String> repositories = new ArrayList<String>(2);
    /**
     * LinkedHashMap passes packages to the generator in the order they were added; re-adding an
     * equal identity keeps its first position but takes the new version.
     */
    private final Map<IIdentity, Version> packages = new LinkedHashMap<IIdentity, Version>();

    public GenerateResponseFileCommand() {
        super("generateResponseFile");
    }

    public int getExecutionPoint() {
        return 4;
    }

    public void addRepository(String repositoryUrl) {
        repositories.add(repositoryUrl);
    }

    public void setInstallationDirectory(String id) {
        this.installationDirectory = id;
    }

    public void addPackage(String packageId, String version) {
        // A null version becomes ResponseFileFromInstall.ANY_VERSION. Malformed text makes Version
        // throw IllegalArgumentException here, not a HeadlessApplicationException.
        packages.put(new SimpleIdentity(packageId),
                (version != null) ? new Version(version) : ResponseFileFromInstall.ANY_VERSION);
    }

    public void setOutput(String path) {
        this.output = path;
    }

    public IStatus execute(Agent agent, IProgressMonitor monitor) {
        // Repository mode is chosen as soon as any repository was added or the command line
        // contains that connect command.
        if (repositories.isEmpty() && !CmdLine.CL.containsCommand("-connectPassportAdvantage")) //$NON-NLS-1$
        {
            return generateFromInstalled(agent);
        }
        else
        {
            return generateFromRepositories(agent);
        }
    }

    private IStatus generateFromInstalled(Agent agent) {
        ResponseFileFromInstall gen = new ResponseFileFromInstall();

        if (installationDirectory != null) {
            Profile profile = agent.getProfileByInstallLocation(installationDirectory);
            // The directory must match a profile's install location, and that profile must not be
            // the agent's own; otherwise an error naming the directory is returned. Without a
            // directory, no profile is set on the generator.
            if (profile == null || profile.isAgentProfile()) {
                return Statuses.ERROR.get(Messages.Cmd_installationDirectory_notFound, new Object[] {
                        installationDirectory
                });
            }

            gen.setProfile(profile);
        }

        return generate(agent, gen);
    }

    private IStatus generate(Agent agent, ResponseFileGenerator gen) {
        for (Map.Entry<IIdentity, Version> e : packages.entrySet()) {
            gen.addPackage(e.getKey(), e.getValue());
        }

        try {
            // A CoreException from generation is returned as its status, not thrown.
            if (output == null) {
                String inputResponseFile = gen.generate().toXML();
                agent.getStdoutBuffer().appendNT(inputResponseFile);
            } else {
                File path = new File(output);
                gen.generate(path);
                agent.getStdoutBuffer().appendNTnl(NLS.bind(Messages.GenerateResponseFileCommand_Summary, output));
            }
        } catch (CoreException e) {
            return e.getStatus();
        }

        return Status.OK_STATUS;
    }

    private IStatus generateFromRepositories(Agent agent) {
        // An installation directory cannot be combined with repository generation, so it is
        // rejected before any network work.
        if (installationDirectory != null) {
            return Statuses.ERROR.get(Messages.GenerateResponseFileCommand_Invalid_Options, new Object[0]);
        }
        // The console credential prompter is restored in finally, whether the operation returns or
        // throws.
        PrompterUtils.ConsoleCredentialPrompter credentialPrompts = CmdLine.CL.getConsoleCredentialPrompter();
        try
        {
            final GenerateFromRepositoriesOp op = new GenerateFromRepositoriesOp(agent);
            return op.execute(null);
        }
        finally
        {
            credentialPrompts.restore();
        }
    }

    /**
     * Network operation built with CmdLine.CL; its execute receives the repository group and
     * builds a generator over that group's repositories.
     */
    private class GenerateFromRepositoriesOp extends ANetworkCmdOp
    {
        private final Agent agent;

        public GenerateFromRepositoriesOp(Agent agent)
        {
            super(CmdLine.CL);
            this.agent = agent;
        }

        protected IStatus execute(IRepositoryGroup repositoryGroup, IProgressMonitor monitor) {
            Collection<IRepository> lookupRepositories = repositoryGroup.getRepositories();

            ResponseFileFromRepositories gen = new ResponseFileFromRepositories(lookupRepositories);
            // Calls the outer command's generate, so both paths share package handling and output.
            return GenerateResponseFileCommand.this.generate(agent, gen);
        }

        @Override
        protected Map<String, String> checkPreferences(Map<String, String> defaultStringMap) throws CoreException {
            super.checkPreferences(defaultStringMap);

            // The superclass check still runs and may throw, but its result is discarded and an
            // empty map is returned.
            return Collections.<String, String> emptyMap();
        }

        protected void setPreference(String key, String value) {
            // nothing to do
        }

        protected boolean isQuery()
        {
            return true;
        }

    }

}
