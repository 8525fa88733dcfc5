package com.ibm.cic.common.core.cmd;

import java.util.ArrayList;
import java.util.List;

/**
 * One command found on a command line, with its parameters.
 */
public class CmdCommand {

	private final ICmdLink link;
	private final String name;
	private final List params = new ArrayList();

	public CmdCommand(ICmdLink link, String name) {
		this.link = link;
		this.name = name;
	}

	/**
	 * The id of its definition, or the name given when the command is not defined.
	 */
	public String id() {
		return link == null ? name : link.id();
	}

	/**
	 * The name as written on the command line.
	 */
	public String getName() {
		return name;
	}

	public ICmdLink getLink() {
		return link;
	}

	public List getParams() {
		return params;
	}

	public Object getParamObjVal(int index) {
		return index < params.size() ? params.get(index) : null;
	}

	public String getParamStrVal(int index) {
		Object value = getParamObjVal(index);
		return value == null ? null : value.toString();
	}

	/**
	 * True when name is one of the names of this command.
	 */
	public boolean matches(String aName) {
		if (aName.equals(name))
			return true;
		if (link == null)
			return false;
		String[] names = link.names();
		for (int i = 0; i < names.length; i++)
			if (names[i].equalsIgnoreCase(aName))
				return true;
		return false;
	}
}
