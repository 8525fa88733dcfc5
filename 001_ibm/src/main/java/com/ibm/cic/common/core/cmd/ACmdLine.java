package com.ibm.cic.common.core.cmd;

import com.ibm.cic.common.core.console.PrompterUtils;
import com.ibm.cic.common.core.internal.Messages;
import com.ibm.cic.common.core.utils.AbstractStatuses;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.osgi.util.NLS;

/**
 * Parses a command line into commands and their parameters. A word is a command when the
 * command manager defines it or when it starts with '-'; the words after it are its parameters,
 * as many as the kind of its parameters takes (all up to the next command when it is not
 * defined).
 */
public abstract class ACmdLine implements ICicCmdCnst {

	private ACmdManager manager;
	private List commands = Collections.EMPTY_LIST;

	/**
	 * The command manager that defines the commands of this command line.
	 */
	protected abstract ACmdManager createCommandManager();

	protected synchronized ACmdManager getCommandManager() {
		if (manager == null)
			manager = createCommandManager();
		return manager;
	}

	/**
	 * Parses args and keeps the result for the other methods.
	 * @return OK, or an error naming a command whose parameter is missing
	 */
	public IStatus loadCommandLineData(String[] args) {
		List parsed = new ArrayList();
		IStatus status = parse(args, parsed);
		commands = parsed;
		return status;
	}

	private ICmdLink findLink(String word) {
		return getCommandManager().findLink(word);
	}

	private boolean isCommandWord(String word) {
		return findLink(word) != null || (word.startsWith("-") && word.length() > 1); //$NON-NLS-1$
	}

	private IStatus parse(String[] args, List result) {
		IStatus status = Status.OK_STATUS;
		int i = 0;
		while (i < args.length) {
			String word = args[i++];
			ICmdLink link = findLink(word);
			CmdCommand cmd = new CmdCommand(link, word);
			result.add(cmd);
			int kind = link == null ? -1 : link.getParamKind();
			if (kind == ACmdManager.PARAM_NONE)
				continue;
			if (kind == ACmdManager.PARAM_ONE || kind == ACmdManager.PARAM_OPTIONAL) {
				if (i < args.length && (kind == ACmdManager.PARAM_ONE || !isCommandWord(args[i])))
					cmd.getParams().add(args[i++]);
				else if (kind == ACmdManager.PARAM_ONE && status.isOK())
					status = new Status(IStatus.ERROR, AbstractStatuses.COMMON_PLUGIN_ID, NLS.bind(Messages.CmdLine_Missing_Parameter, word));
				continue;
			}
			List words = new ArrayList();
			while (i < args.length && !isCommandWord(args[i]))
				words.add(args[i++]);
			if (kind == ACmdManager.PARAM_LIST) {
				cmd.getParams().add(splitList(words));
			} else if (kind == ACmdManager.PARAM_MAP) {
				cmd.getParams().add(splitMap(splitList(words)));
			} else if (kind == ACmdManager.PARAM_PACKAGES) {
				List packages = new ArrayList();
				for (int j = 0; j < words.size(); j++)
					packages.add(CmdParamPackage.parse((String) words.get(j)));
				cmd.getParams().add(packages);
			} else {
				cmd.getParams().addAll(words);
			}
			if (kind > 0 && words.isEmpty() && status.isOK())
				status = new Status(IStatus.ERROR, AbstractStatuses.COMMON_PLUGIN_ID, NLS.bind(Messages.CmdLine_Missing_Parameter, word));
		}
		return status;
	}

	private static List splitList(List words) {
		List values = new ArrayList();
		for (int i = 0; i < words.size(); i++) {
			StringTokenizer st = new StringTokenizer((String) words.get(i), ","); //$NON-NLS-1$
			while (st.hasMoreTokens()) {
				String value = st.nextToken().trim();
				if (value.length() > 0)
					values.add(value);
			}
		}
		return values;
	}

	private static Map splitMap(List pairs) {
		Map map = new LinkedHashMap();
		for (int i = 0; i < pairs.size(); i++) {
			String pair = (String) pairs.get(i);
			int eq = pair.indexOf('=');
			if (eq < 0)
				map.put(pair, ""); //$NON-NLS-1$
			else
				map.put(pair.substring(0, eq).trim(), pair.substring(eq + 1).trim());
		}
		return map;
	}

	private static CmdCommand find(List list, String name) {
		for (int i = 0; i < list.size(); i++) {
			CmdCommand cmd = (CmdCommand) list.get(i);
			if (cmd.matches(name))
				return cmd;
		}
		return null;
	}

	/**
	 * The command given under any of its names, or null.
	 */
	public CmdCommand getCommand(String name) {
		return find(commands, name);
	}

	public boolean containsCommand(String name) {
		return getCommand(name) != null;
	}

	public Object getParam1ObjVal(String name) {
		CmdCommand cmd = getCommand(name);
		return cmd == null ? null : cmd.getParamObjVal(0);
	}

	public String getParam1StrVal(String name) {
		CmdCommand cmd = getCommand(name);
		return cmd == null ? null : cmd.getParamStrVal(0);
	}

	/**
	 * Parses args on their own (the loaded command line stays) and returns the command name.
	 */
	public CmdCommand parseCommandFromArray(String[] args, String name) {
		List parsed = new ArrayList();
		parse(args, parsed);
		return find(parsed, name);
	}

	public boolean checkArrayForCommand(String[] args, String name) {
		return parseCommandFromArray(args, name) != null;
	}

	/**
	 * args without the commands named in names and their parameters.
	 */
	public String[] filterOutCommands(String[] args, String[] names) {
		List kept = new ArrayList();
		int i = 0;
		while (i < args.length) {
			List one = new ArrayList();
			List parsed = new ArrayList();
			one.add(args[i++]);
			while (i < args.length && !isCommandWord(args[i]))
				one.add(args[i++]);
			// a command of a fixed number of parameters leaves the rest to the next round
			parse(new String[] { (String) one.get(0) }, parsed);
			CmdCommand cmd = (CmdCommand) parsed.get(0);
			int kind = cmd.getLink() == null ? -1 : cmd.getLink().getParamKind();
			int take = kind == ACmdManager.PARAM_NONE ? 1 : (kind == ACmdManager.PARAM_ONE || kind == ACmdManager.PARAM_OPTIONAL) ? Math.min(2, one.size()) : one.size();
			i -= one.size() - take;
			boolean drop = false;
			for (int n = 0; n < names.length && !drop; n++)
				drop = cmd.matches(names[n]);
			if (!drop)
				kept.addAll(one.subList(0, take));
		}
		return (String[]) kept.toArray(new String[kept.size()]);
	}

	/**
	 * True for a command that help does not list.
	 */
	protected boolean isDoNotReportCommand(ICmdLink lnk) {
		return lnk.isHidden();
	}

	/**
	 * null when no help is asked for, else an OK status whose message lists the commands.
	 */
	public IStatus processHelpCommand() {
		if (!containsCommand(CMD_HELP) && !containsCommand(CMD_HELP_1) && !containsCommand(CMD_HELP_2))
			return null;
		StringBuffer sb = new StringBuffer(Messages.CmdLine_Help_Header);
		ICmdLink[] links = getCommandManager().getLinks();
		for (int i = 0; i < links.length; i++) {
			if (isDoNotReportCommand(links[i]))
				continue;
			sb.append('\n');
			if (links[i].getParent() != getCommandManager().getRoot())
				sb.append("    "); //$NON-NLS-1$
			sb.append(ACmdManager.join(links[i].names()));
		}
		return new Status(IStatus.OK, AbstractStatuses.COMMON_PLUGIN_ID, sb.toString());
	}

	/**
	 * The preferences given with -preferences key=value,...; empty when there are none.
	 */
	public Map getPreferences() {
		Object value = getParam1ObjVal(CMD_PREFERENCES);
		if (value instanceof Map)
			return (Map) value;
		Map map = new LinkedHashMap();
		if (value != null) {
			List pairs = new ArrayList();
			pairs.add(value.toString());
			map.putAll(splitMap(splitList(pairs)));
		}
		return map;
	}

	public boolean isServerMode() {
		return containsCommand(CMD_SERVER);
	}

	/**
	 * True when a user answers the tool: console mode, or neither silent nor given a command
	 * to run.
	 */
	public boolean isInteractiveMode() {
		if (containsCommand(CMD_CONSOLE))
			return true;
		if (containsCommand(CMD_SILENT))
			return false;
		for (int i = 0; i < commands.size(); i++) {
			CmdCommand cmd = (CmdCommand) commands.get(i);
			if (!cmd.id().startsWith("-")) //$NON-NLS-1$
				return false;
		}
		return true;
	}

	/**
	 * Installs the console prompters for credentials and disks, named after the tool; restore
	 * puts back the previous ones.
	 */
	public PrompterUtils.ConsoleCredentialPrompter getConsoleCredentialPrompter() {
		return new PrompterUtils.ConsoleCredentialPrompter(getParam1StrVal(CMD_TOOL_ID));
	}
}
