package com.ibm.cic.common.core.cmd;

import java.util.ArrayList;
import java.util.List;

/**
 * Knows the commands of a command line. A subclass defines them in defineCommands.
 */
public abstract class ACmdManager {

	/** No parameter. */
	public static final int PARAM_NONE = 0;
	/** Exactly one parameter, a string. */
	public static final int PARAM_ONE = 1;
	/** At most one parameter, a string. */
	public static final int PARAM_OPTIONAL = 2;
	/** Values separated by commas, possibly over several arguments: a List of String. */
	public static final int PARAM_LIST = 3;
	/** key=value pairs separated by commas: a Map of String to String. */
	public static final int PARAM_MAP = 4;
	/** Packages id_version,feature,...: a List of CmdParamPackage.IdVersionFeatures. */
	public static final int PARAM_PACKAGES = 5;

	private static class Link implements ICmdLink {
		private final String[] names;
		private final int kind;
		private final ICmdLink parent;
		private final boolean hidden;

		Link(String[] names, int kind, ICmdLink parent, boolean hidden) {
			this.names = names;
			this.kind = kind;
			this.parent = parent;
			this.hidden = hidden;
		}

		public String id() {
			return names[0];
		}

		public String[] names() {
			return names.clone();
		}

		public int getParamKind() {
			return kind;
		}

		public ICmdLink getParent() {
			return parent;
		}

		public boolean isHidden() {
			return hidden;
		}

		public String toString() {
			return id();
		}
	}

	private final ICmdLink root = new Link(new String[] { "" }, PARAM_NONE, null, true); //$NON-NLS-1$
	private List links;

	/**
	 * Calls define for each command.
	 */
	protected abstract void defineCommands();

	/**
	 * Defines a command.
	 * @param names the id, then other names of the same command
	 * @param parent the command it belongs under, null for a top level command
	 */
	protected ICmdLink define(String[] names, int paramKind, ICmdLink parent, boolean hidden) {
		Link link = new Link(names, paramKind, parent == null ? root : parent, hidden);
		links.add(link);
		return link;
	}

	public ICmdLink getRoot() {
		return root;
	}

	public synchronized ICmdLink[] getLinks() {
		if (links == null) {
			links = new ArrayList();
			defineCommands();
		}
		return (ICmdLink[]) links.toArray(new ICmdLink[links.size()]);
	}

	/**
	 * The command one of whose names is name (exact case first, then ignoring case), or null.
	 */
	public ICmdLink findLink(String name) {
		ICmdLink[] all = getLinks();
		for (int pass = 0; pass < 2; pass++) {
			for (int i = 0; i < all.length; i++) {
				String[] n = all[i].names();
				for (int j = 0; j < n.length; j++) {
					if (pass == 0 ? n[j].equals(name) : n[j].equalsIgnoreCase(name))
						return all[i];
				}
			}
		}
		return null;
	}

	static String join(String[] names) {
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < names.length; i++) {
			if (i > 0)
				sb.append(" | "); //$NON-NLS-1$
			sb.append(names[i]);
		}
		return sb.toString();
	}
}
