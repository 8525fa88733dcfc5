/*
 * Sets or removes one agent preference from a name and value kept as command attributes. The
 * cache-location key is handled apart from all others: its value becomes an absolute path and goes
 * to the cache location manager, which needs the install registry open. Any other key is written
 * to, or removed from, the current preference handler. The command never needs repository access.
 */
package com.ibm.cic.agent.core.internal.commands;

import com.ibm.cic.agent.core.Agent;
import com.ibm.cic.agent.core.AgentActivator;
import com.ibm.cic.agent.core.CacheLocationManager;
import com.ibm.cic.agent.core.internal.headless.IPreferenceCommand;
import com.ibm.cic.agent.internal.core.InstallRegistry;
import com.ibm.cic.agent.internal.core.Messages;
import com.ibm.cic.common.core.preferences.CicPreferenceManager;
import com.ibm.cic.common.core.preferences.ICicPreferenceHandler;
import com.ibm.cic.common.core.utils.FileUtil;
import com.ibm.cic.common.core.utils.Statuses;
import com.ibm.cic.common.logging.Logger;

import java.io.File;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

public class PreferenceCommand extends AbstractCommand implements IPreferenceCommand {

    private static final Logger log = Logger.getLogger(PreferenceCommand.class, AgentActivator.getDefault());

    public PreferenceCommand() {
        super("preference");
    }

    /**
     * Both arguments are required, so a command built this way always has both attributes when
     * execute reads them.
     */
    public PreferenceCommand(String key, String value) {
        this();
        if (key == null || value == null)
            throw new IllegalArgumentException();

        addAttribute("name", key);
        addAttribute("value", value);
    }

    @Override
    public IStatus execute(Agent agent, IProgressMonitor monitor) {

        String key = getAttribute("name");
        String value = getAttribute("value");

        // Either attribute missing yields an error status instead of an exception, since the
        // no-argument constructor can leave them unset.
        if (key == null || value == null)
            return Statuses.ERROR.get(Messages.HeadlessApplication_No_Value_Specified);

        if (key.equals("com.ibm.cic.common.core.preferences.eclipseCache")) {
            // A relative path such as "cache" is resolved against the process working directory
            // before it is stored or compared.
            value = new File(value).getAbsolutePath();

            boolean registryOpened = false;
            try {
                // The registry is opened only if it was closed, and registryOpened records that
                // this call opened it so that failure handling can undo exactly that.
                if (!InstallRegistry.getInstance().isOpen()) {
                    InstallRegistry.getInstance().open();
                    registryOpened = true;
                }
                // When the location cannot change, a warning is logged only if the requested path
                // names a different file than the current location; asking for the same place
                // stays silent.
                if (CacheLocationManager.getInstance().isCacheLocationChangeable())
                    CacheLocationManager.getInstance().setCacheLocation(value);
                else if (!FileUtil.filesAreSame(CacheLocationManager.getInstance().getCacheLocation(), value))
                    log.warning(Messages.Agent_Cache_Location_Not_Changeable, CacheLocationManager.getInstance().getCacheLocation(), value);
            } catch (CoreException ce) {
                // restore registry connection states if changed
                if (registryOpened && InstallRegistry.getInstance().isOpen())
                    InstallRegistry.getInstance().close();
                // The CoreException's own status is returned, so the caller sees the underlying
                // failure rather than a generic message.
                return ce.getStatus();
            }
        } else {
            // an empty value removes the preference
            ICicPreferenceHandler currentProfilePreferences = CicPreferenceManager.getInstance().getCurrentPreferenceHandler();
            if (!value.isEmpty())
                currentProfilePreferences.setValue(key, value);
            else
                currentProfilePreferences.remove(key);

        }
        return Status.OK_STATUS;
    }

	/**
	 * Like the two-argument constructor, this rejects null and overwrites the name and value
	 * attributes that execute later reads.
	 */
	public void setValue(String name, String value) {
		if (name == null || value == null) {
			throw new IllegalArgumentException();
		}
		addAttribute("name", name); //$NON-NLS-1$
		addAttribute("value", value); //$NON-NLS-1$
	}
	
    @Override
    public String getPreferenceName() {
        return getAttribute("name");
    }

    @Override
    public String getPreferenceValue() {
        return getAttribute("value");
    }

    @Override
    public boolean needAccessRepositories() {
        return false;
    }

    /**
     * Always 1 for this command, whereas the validate, validate-all and uninstall-all commands
     * return 4.
     */
    @Override
    public int getExecutionPoint() {
        return 1;
    }

}
