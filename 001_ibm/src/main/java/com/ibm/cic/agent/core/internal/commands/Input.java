/*
 * Holds the ordered list of headless commands read from an agent input XML file and runs them.
 * load parses the file through InputParser and appends each top-level command to the list. Along
 * the way it gives each command a back-reference to this input, and gives server commands the
 * file's directory. save writes the list back as an agent-input document. executeCommands runs the
 * commands matching an execution point in list order and gathers their statuses; for point 3 it
 * writes non-OK results to the optional log file as a small XML report. The clean flag can be
 * turned on, and the acceptLicense flag turned off, by attributes on the parsed root element.
 */
package com.ibm.cic.agent.core.internal.commands;

import com.ibm.cic.agent.core.Agent;
import com.ibm.cic.agent.core.AgentActivator;
import com.ibm.cic.agent.core.internal.headless.ICommand;
import com.ibm.cic.agent.core.internal.headless.IInput;
import com.ibm.cic.agent.core.internal.headless.IInstallCommand;
import com.ibm.cic.agent.core.internal.headless.IPreferenceCommand;
import com.ibm.cic.agent.core.internal.headless.IServerCommand;
import com.ibm.cic.agent.core.internal.headless.IUninstallCommand;
import com.ibm.cic.common.core.preferences.ICicPreferenceConstants;
import com.ibm.cic.common.core.utils.MultiStatus;
import com.ibm.cic.common.core.utils.XMLUtil;
import com.ibm.cic.common.logging.Logger;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.xml.sax.SAXException;

public class Input implements IInput {
    /**
     * Commands in file or insertion order; execution, save and the getters all follow this order.
     * load appends without clearing, so loading twice keeps the earlier commands.
     */
    private List commandList = new ArrayList();
    final private Logger logger = Logger.getLogger(Input.class);
    /**
     * When null, neither parse errors nor execution results are logged.
     */
    private File logfile = null;
    /**
     * Root element from the last load; null before any load, in which case the clean and license
     * getters use only their fields.
     */
    private XMLElement xmlElement = null;
    private boolean isCleanMode = false;
    /**
     * Defaults to true; isAcceptLicense shows how a loaded input can turn it off.
     */
    private boolean isAcceptLicense = true;
    /**
     * Set by load and save; AbstractCommand.getNormalizedLocation resolves relative locations
     * against this file's directory.
     */
    private File inputFile = null;

    public Input() {
        super();
    }

    public Input(File logfile) {
        super();
        this.logfile = logfile;
    }

    /**
     * Concatenates each command's toString with no separator; an empty list prints <empty>.
     */
    public String toString() {
        if (commandList.size() == 0) {
            return "<empty>"; //$NON-NLS-1$
        }
        StringBuffer sb = new StringBuffer();
        for (Iterator i = commandList.iterator(); i.hasNext();) {
            sb.append(i.next());
        }
        return sb.toString();
    }

    public void load(File file) throws SAXException, ParserConfigurationException, IOException {
        try {
            // Set before parsing, so it points at this file even if parsing then fails.
            inputFile = file;
            // The parser returns the document's top element, or null for an empty result, in which
            // case no command is added.
            xmlElement = new InputParser(AgentActivator.getDefault().getContext()).parse(file, InputModel.getRootRule());
            if (xmlElement != null) {
                Iterator iter = xmlElement.getChildren();
                while (iter.hasNext()) {
                    ICommand command = (ICommand) iter.next();
                    // Server commands get the absolute path of the input file's directory as their
                    // root; a file with no parent leaves the root unset.
                    if(command instanceof IServerCommand){
                    	File parent = file.getAbsoluteFile().getParentFile();
                    	if(parent!=null){
                    		IServerCommand csCmd = (IServerCommand) command;
                    		csCmd.setRootDirectory(parent.getAbsolutePath());
                    	}
                    }
                    // The back-reference lets each command resolve relative locations through
                    // getInputFile.
                    command.setInput(this);
                    commandList.add(command);
                }
            }
        } catch (SAXException e) {
            // Each parse failure overwrites the log file with one error entry holding the
            // exception message, and is then rethrown unchanged.
            if (logfile != null) {
                recordLog(logfile, new Status(IStatus.ERROR, Agent.PI_AGENT, IStatus.ERROR, e.getMessage(), null));
            }
            throw e;
        } catch (ParserConfigurationException e) {
            if (logfile != null) {
                recordLog(logfile, new Status(IStatus.ERROR, Agent.PI_AGENT, IStatus.ERROR, e.getMessage(), null));
            }
            throw e;
        } catch (IOException e) {
            if (logfile != null) {
                recordLog(logfile, new Status(IStatus.ERROR, Agent.PI_AGENT, IStatus.ERROR, e.getMessage(), null));
            }
            throw e;
        }
    }

    public void save(File file) throws FileNotFoundException, UnsupportedEncodingException {
        // Output is UTF-8, matching the declaration written next; an existing file is overwritten.
        PrintWriter writer = new PrintWriter(new OutputStreamWriter(new FileOutputStream(file), "UTF-8")); //$NON-NLS-1$
        writer.println("<?xml version=\"1.0\" encoding=\"UTF-8\"?>"); //$NON-NLS-1$
        StringBuffer buffer = new StringBuffer();
        buffer.append("<"); //$NON-NLS-1$
        buffer.append("agent-input"); //$NON-NLS-1$
        if (isCleanMode()) {
            buffer.append(" clean='").append(Boolean.TRUE.toString()) //$NON-NLS-1$
                .append('\'');
        }
        buffer.append(">"); //$NON-NLS-1$
        writer.println(buffer.toString());
        Iterator iter = commandList.iterator();
        while (iter.hasNext()) {
            // Each command writes its own element between the opening and closing agent-input
            // tags.
            ICommand command = (ICommand) iter.next();
            command.save(writer);
        }
        writer.println("</agent-input>"); //$NON-NLS-1$
        writer.close();
        // Updated only after the write completes, so later relative locations resolve against the
        // saved file's folder.
        inputFile = file;
    }

    /**
     * @param agent reference to not-null
     * @param executionPoint only commands with this execution point are executed
     */
    public IStatus executeCommands(Agent agent, int executionPoint) {
        // Commands with another execution point are skipped; each executed command's status is
        // added even after earlier failures, since nothing stops the loop.
        MultiStatus result = new MultiStatus();
        for (Iterator iter = commandList.iterator(); iter.hasNext();) {
            ICommand command = (ICommand) iter.next();
            if (command.getExecutionPoint() != executionPoint) {
                continue;
            }
            result.add(command.execute(agent));
        }
        // The log is written only for execution point 3, and each write replaces the previous log.
        if (logfile != null && executionPoint == 3) {
            recordLog(logfile, result);
        }
        return result;
    }

    public boolean isEmpty() {
        return commandList.isEmpty();
    }

    public void addCommand(ICommand cmd) {
        // An install command picks up the license flag as it stands when added; changing the flag
        // later does not update commands already in the list.
        commandList.add(cmd);
        if (cmd instanceof IInstallCommand) {
            ((InstallCommand) cmd).setAcceptLicense(isAcceptLicense());
        }
    }

    public void clear() {
        commandList.clear();
    }

    public void removeCommand(ICommand cmd) {
        commandList.remove(cmd);
    }

    /**
     * Ensures the log's folder exists, then rewrites the file as a result document. An IOException
     * is logged and swallowed, so a failed log write never fails the caller.
     */
    private void recordLog(File file, IStatus status) {
        try {
            File fileDir = file.getAbsoluteFile().getParentFile();
            if (!fileDir.exists()) {
                fileDir.mkdirs();
            }
            PrintWriter printWriter = new PrintWriter(new OutputStreamWriter(new FileOutputStream(file, false), "UTF-8")); //$NON-NLS-1$
            printWriter.println("<?xml version=\"1.0\" encoding=\"UTF-8\"?>"); //$NON-NLS-1$
            printWriter.println("<result>"); //$NON-NLS-1$
            recordStatus(printWriter, status, ""); //$NON-NLS-1$
            printWriter.println("</result>"); //$NON-NLS-1$
            printWriter.close();
        } catch (IOException e) {
            logger.error(e.getMessage(), e);
        }
    }

    /**
     * Writes nothing for an OK status. A multi-status recurses into its non-OK children, and one
     * with null children writes nothing. A leaf status becomes an error, warning or info element
     * holding its message, with error messages XML-escaped; any other severity writes nothing.
     */
    private void recordStatus(PrintWriter printWriter, IStatus status, String indent) {
        String twoSpaces = "  "; //$NON-NLS-1$
        if (status.isOK()) {
            return;
        }
        if (status.isMultiStatus()) {
            IStatus[] children = status.getChildren();
            if (children!=null){
                for (int i = 0; i < children.length; i++) {
                    IStatus child = children[i];
                    if (!child.isOK()) {
                        recordStatus(printWriter, child, ""); //$NON-NLS-1$
                    }
                }                
            } else {
                return;
            }
        } else {
            int severity = status.getSeverity();
            switch (severity) {
            case IStatus.OK:
                break;
            case IStatus.ERROR:
                printWriter.println(indent + "<" + "error" + ">"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
                printWriter.println(indent + twoSpaces + XMLUtil.escape(status.getMessage(), false));
                printWriter.println(indent + "</" + "error" + ">"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
                break;
            case IStatus.WARNING:
                printWriter.println(indent + "<" + "warning" + ">"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
                printWriter.println(indent + twoSpaces + status.getMessage());
                printWriter.println(indent + "</" + "warning" + ">"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
                break;
            case IStatus.INFO:
                printWriter.println(indent + "<" + "info" + ">"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
                printWriter.println(indent + twoSpaces + status.getMessage());
                printWriter.println(indent + "</" + "info" + ">"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
                break;
            }
        }
    }

    /**
     * @return 1 if there are neither install nor uninstall commands, 2 if there are only
     *         install commands, 3 if there are only uninstall commands, 0 if both are present
     */
    public int getInputType() {
        // Starts at 1 and moves to 2 or 3 on the first install or uninstall command; meeting the
        // other kind sets 0 and stops. Example: install, preference, install gives 2; install then
        // uninstall gives 0. Commands of neither kind never change the result.
        int result = 1;
        for (Iterator i = commandList.iterator(); i.hasNext();) {
            ICommand command = (ICommand) i.next();
            if (command instanceof IUninstallCommand) {
                if (result == 2) {
                    result = 0;
                    break;
                }
                result = 3;
            } else if (command instanceof IInstallCommand) {
                if (result == 3) {
                    result = 0;
                    break;
                }
                result = 2;
            }
        }
        return result;
    }

    public IInstallCommand[] getInstallCommands() {
        // Filters by interface while keeping list order; returns an empty array, never null, when
        // nothing matches.
        List result = new ArrayList();
        for (Iterator i = commandList.iterator(); i.hasNext();) {
            ICommand command = (ICommand) i.next();
            if (command instanceof IInstallCommand) {
                result.add(command);
            }
        }
        return (IInstallCommand[]) result.toArray(new IInstallCommand[result.size()]);
    }

    public IUninstallCommand[] getUninstallCommands() {
        List result = new ArrayList();
        for (Iterator i = commandList.iterator(); i.hasNext();) {
            ICommand command = (ICommand) i.next();
            if (command instanceof IUninstallCommand) {
                result.add(command);
            }
        }
        return (IUninstallCommand[]) result.toArray(new IUninstallCommand[result.size()]);
    }

    public boolean isCleanMode() {
        // Once true the flag stays true: a loaded clean attribute equal to the string true turns
        // it on, and setCleanMode(false) is overridden on the next call while that element is
        // loaded.
        if (!isCleanMode && xmlElement != null) {
            String attr = xmlElement.getAttribute("clean"); //$NON-NLS-1$
            if (Boolean.TRUE.toString().equals(attr)) {
                isCleanMode = true;
            }
        }
        return isCleanMode;
    }

    public void setCleanMode(boolean isCleanMode) {
        this.isCleanMode = isCleanMode;
    }

    public boolean isAcceptLicense() {
        // The mirror of isCleanMode: only an acceptLicense attribute equal to the string false
        // changes the flag, and once false it stays false while that element is loaded.
        if (isAcceptLicense && xmlElement != null) {
            String attr = xmlElement.getAttribute("acceptLicense"); //$NON-NLS-1$
            if (Boolean.FALSE.toString().equals(attr)) {
                isAcceptLicense = false;
            }
        }
        return isAcceptLicense;
    }

    public void setAcceptLicense(boolean isAcceptLicense) {
        this.isAcceptLicense = isAcceptLicense;
    }

    public boolean IsSettingEclipseCacheLocation() {
        // Returns true as soon as any preference command names the Eclipse cache location key; all
        // other commands are ignored.
        for (Iterator iter = commandList.iterator(); iter.hasNext();) {
            ICommand cmd = (ICommand) iter.next();
            if (cmd instanceof IPreferenceCommand) {
                IPreferenceCommand prefCmd = (IPreferenceCommand) cmd;
                if (ICicPreferenceConstants.ECLIPSE_CACHE_LOCATION.key().equals(prefCmd.getPreferenceName()))
                    return true;
            }
        }
        return false;
    }

    public File getInputFile() {
        return inputFile;
    }

}
