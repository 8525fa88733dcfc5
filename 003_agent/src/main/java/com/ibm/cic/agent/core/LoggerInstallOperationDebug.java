/*
 * Turns logger attributes into debug actions that cancel, fail or pause install operations at
 * chosen points. The single instance rebuilds its tables whenever the log directory changes:
 * Actions.refresh asks each action in Actions.ALL to parse its attribute into per-When maps keyed
 * by operation descriptors, and refreshPrefix reloads the shared prefix. For each operation,
 * perform builds the descriptor, runs the matching BEFORE action at once and returns the matching
 * AFTER action. A lookup tries the exact descriptor, then regular-expression keys tested against
 * the operation's XML, and always combines the result with the action stored under "*".
 */
package com.ibm.cic.agent.core;

import com.ibm.cic.common.core.model.Phases;
import com.ibm.cic.common.logging.ExceptionUtil;
import com.ibm.cic.common.logging.LogManager;
import com.ibm.cic.common.logging.LogUtil;
import com.ibm.cic.common.logging.Logger;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

/**
 * Debug hooks that run configured actions before or after install operations.
 */
class LoggerInstallOperationDebug
		implements LogManager.ILogDirChangeListener {

	private static final Logger log = Logger.getLogger("InstallOperation"); //$NON-NLS-1$

	/**
	 * Holds the prefix attribute plus a trailing space, or empty when unset; written by
	 * refreshPrefix and read both when building descriptors and when looking them up.
	 */
	private static String prefix = ""; //$NON-NLS-1$

	/**
	 * Declared after log and prefix so both are set when the constructor loads the tables; placed
	 * earlier, the prefix initializer would run afterwards and reset the loaded prefix to empty.
	 */
	public static final LoggerInstallOperationDebug INSTANCE = new LoggerInstallOperationDebug();

	public static interface IAction {
		void perform(IStatus justCompleted, IProgressMonitor monitor)
				throws CoreException;
	}

	/**
	 * Stored keys keep this prefix, so an undoing descriptor never matches a plain one.
	 */
	private static final String UNDOING_PREFIX = "UNDOING "; //$NON-NLS-1$

	static abstract class Action implements IAction {
		public static final Action NOTHING;
		public static final Action CANCEL;
		public static final Action ERROR;
		public static final Action PAUSE;
		public static final Action PAUSE_ON_ERROR;
		static {
			NOTHING = new NullAction();
			CANCEL = new CancelAction();
			ERROR = new ErrorAction();
			PAUSE = new PauseAction();
			PAUSE_ON_ERROR = new PauseOnError();
		}

		/**
		 * Its and returns the other action, so NOTHING never wraps anything, and NOTHING combined
		 * with NOTHING stays NOTHING.
		 */
		private static class NullAction extends Action {
			public NullAction() {
				super("NOTHING"); //$NON-NLS-1$
			}

			@Override
			public void perform(IStatus justCompleted,
					IProgressMonitor monitor) {
			}

			@Override
			public Action and(Action action2) {
				return action2;
			}
		}

		private static class CancelAction extends Action {
			public CancelAction() {
				super("CANCEL"); //$NON-NLS-1$
			}

			@Override
			public void perform(IStatus justCompleted,
					IProgressMonitor monitor) {
				// Nothing is thrown; the cancel request reaches the install only through the
				// monitor, which must not be null.
				monitor.setCanceled(true);
			}
		}

		private static class ErrorAction extends Action {
			public ErrorAction() {
				super("ERROR"); //$NON-NLS-1$
			}

			@Override
			public void perform(IStatus justCompleted, IProgressMonitor monitor) throws CoreException {
				throw new CoreException(
						new Status(IStatus.ERROR, Agent.PI_AGENT, 0,
								"Operation failed due to debug option", null)); //$NON-NLS-1$;
			}

			/**
			 * Allows UNDOING descriptors in this action's attribute.
			 */
			@Override
			protected boolean supportsUndoingOperations() {
				return true;
			}
		}

		private static class PauseAction extends Action {
			public PauseAction() {
				super("PAUSE"); //$NON-NLS-1$
			}

			@Override
			public void perform(IStatus justCompleted,
					IProgressMonitor monitor) {
				System.out.print("Hit enter to continue install..."); //$NON-NLS-1$
				System.out.flush();
				try {
					int c;
					// Reads until a newline or end of input, so a closed stdin does not block; a
					// read failure is logged and the install continues.
					do {
						c = System.in.read();
					} while (c != -1 && c != '\n');
				} catch (IOException e) {
					ExceptionUtil.debugLogToReview(e);
				}
				System.out.println("Continuing"); //$NON-NLS-1$
			}

			@Override
			protected boolean supportsUndoingOperations() {
				return true;
			}
		}

		private static class PauseOnError extends Action {
			/**
			 * Set after the first error pause and never reset, so this shared instance pauses at
			 * most once for the life of the class.
			 */
			private boolean havePaused = false;

			public PauseOnError() {
				super("PAUSE.ON_ERROR"); //$NON-NLS-1$
			}

			@Override
			public void perform(IStatus justCompleted, IProgressMonitor monitor) throws CoreException {
				if (!havePaused) {
					// Only error statuses trigger the pause; other statuses pass silently and
					// leave the flag unset.
					if (justCompleted.matches(IStatus.ERROR)) {
						System.out.println("Pausing due to error:"); //$NON-NLS-1$
						System.out.println(LogUtil.toString(justCompleted));
						PAUSE.perform(justCompleted, monitor);
						havePaused = true;
					}
				}
			}

			/**
			 * Replaces descriptor parsing: only the AFTER table is affected, and a value of true
			 * (null or anything else counts as false) registers this action under "*" so every
			 * operation's AFTER action includes it. The attribute name is the action name as is,
			 * not lowercased.
			 */
			@Override
			public void parseAttr(When when, Map<String, Action> map) {
				if (when != When.AFTER)
					return;
				String attrName = this.name;

				String value = log.getAttr(attrName);
				if (Boolean.valueOf(value)) {
					addTo("*", map); //$NON-NLS-1$
				}
			}
		}

		public final String name;

		Action(String name) {
			this.name = name;
		}

		@Override
		public String toString() {
			return name;
		}

		@Override
		abstract public void perform(IStatus justCompleted,
				IProgressMonitor monitor)
				throws CoreException;

		/**
		 * Adds to the map the actions named by this action's debug attribute
		 * for the given time, read from "[name].[when]" (lower case).
		 * 
		 * The value is a comma delimited list of descriptors of the form
		 * 
		 * <pre>
		 *     [phase]:[unit-id]:[operation name]
		 *     [phase]:[unit-id]:[operation name]:[index]
		 *     [phase]:[unit-id]:[operation name]:/[regular expression]/
		 * </pre>
		 * 
		 * where a phase may carry the "UNDOING " prefix if the action
		 * supports undoing operations. Invalid descriptors are logged.
		 * 
		 * @param when
		 * @param map
		 */

		public void parseAttr(When when, Map<String, Action> map) {
			// For ERROR and BEFORE the attribute read is "error.before".
			String attrName = (this.name) + '.' + when.name();
			attrName = attrName.toLowerCase(Locale.ENGLISH);
			String value = log.getAttr(attrName);
			if (value == null)
				return;
			if (value.length() == 0)
				return;

			// Each match covers one descriptor plus its trailing comma or the end of the value;
			// the optional fourth part is digits or text between slashes, and the lazy .*? ends at
			// the first slash followed by a comma or the end. For "A:u:op,A:u:op:2", with A a
			// phase name, the first match is "A:u:op,", so i moves from 0 to 7 and the key
			// "A:u:op" is stored; the next pass matches "A:u:op:2".
			String expr = "^([^:,]+):([^:,]+):([^:,]+)(?:|:(\\d+)|:/(.*?)/)($|,)"; //$NON-NLS-1$
			Pattern pattern = Pattern.compile(expr);
			for (int i = 0; i < value.length();) {
				String v = value.substring(i);
				Matcher matcher = pattern.matcher(v);
				try {
					if (matcher.find()) {
						String desc = matcher.group();
						// i advances before the checks below, so a descriptor rejected by a
						// ParseException is logged and skipped while parsing continues with the
						// next one.
						i += desc.length();
						String phaseName = matcher.group(1);
						// The prefix is removed only for the phase check; the stored key keeps it,
						// as Descriptor.getDesc does for undoing operations.
						if (phaseName.startsWith(UNDOING_PREFIX)) {
							if (!supportsUndoingOperations()) {
								throw new ParseException("UNDOING operation not allowed for " + attrName + " property"); //$NON-NLS-1$ //$NON-NLS-2$
							}
							phaseName = phaseName.substring(UNDOING_PREFIX.length());
						}
						int phaseInt = Phases.nameToPhase(phaseName);
						if (phaseInt == -1) {
							throw new ParseException("Invalid phase name: " + phaseName); //$NON-NLS-1$
						}
						if (desc.endsWith(",")) { //$NON-NLS-1$
							desc = desc.substring(0, desc.length() - 1);
						}
						addTo(desc, map);
					} else {
						// With no match the rest of the value is unusable: i jumps to the end to
						// stop the loop, and parseError throws to explain why.
						i += v.length();
						Descriptor.parseError(v);
					}
				} catch (ParseException e) {
					log.errorNoUid(
							"Error parsing \"{0}\" in debug option {1}/{2}={3}\n  {4}", new Object[]{v, log.getName(), attrName, value, e.getMessage()}); //$NON-NLS-1$
				}
			}

		}

		protected boolean supportsUndoingOperations() {
			return false;
		}

		/**
		 * Combines with any action already stored for the key, the new action running first; as
		 * refresh parses in ALL order, CANCEL and PAUSE on one key become "PAUSE and CANCEL",
		 * pausing before cancelling.
		 */
		protected void addTo(String desc, Map<String, Action> map) {
			map.put(desc, and(map.get(desc)));
		}

		/**
		 * Returns this alone when there is nothing to chain; otherwise a new action named "X and
		 * Y" runs this, then action2, and stops at the first CoreException.
		 */
		public Action and(final Action action2) {
			final Action action1 = this;
			if (action2 == null || action2 == NOTHING)
				return action1;

			return new Action(action1 + " and " + action2) { //$NON-NLS-1$
				@Override
				public void perform(IStatus justCompleted,
						IProgressMonitor monitor) throws CoreException {
					action1.perform(justCompleted, monitor);
					action2.perform(justCompleted, monitor);
				}
			};
		}

	}

	static class Actions {

		/**
		 * Parse order, which fixes the run order of combined actions; NOTHING is absent as it has
		 * no attribute.
		 */
		public static final List<Action> ALL = Arrays.asList(Action.CANCEL, Action.ERROR,
				Action.PAUSE, Action.PAUSE_ON_ERROR);

		public Actions() {
		}

		/**
		 * One table per When, both created up front so lookups never find a missing table; sorted
		 * keys decide which regex key wins in get.
		 */
		private final Map<When, Map<String, Action>> actions =
				new TreeMap<When, Map<String, Action>>() {
					{
						put(When.BEFORE, new TreeMap<String, Action>());
						put(When.AFTER, new TreeMap<String, Action>());
					}
				};

		@Override
		public String toString() {
			return actions.toString();
		}

		/**
		 * Exact lookup, used for the "*" key; an absent key gives NOTHING rather than null.
		 */
		public Action get(When when, String desc) {
			Action action = actions.get(when).get(desc);
			return action == null ? Action.NOTHING : action;
		}

		public Action get(When when, String desc, String opDataXml) {
			// Keys are parsed without the prefix, so it is stripped: with prefix "X " the
			// descriptor "X A:u:op" is looked up as "A:u:op".
			if (prefix.length() > 0 && desc.startsWith(prefix)) {
				desc = desc.substring(prefix.length());
			}
			Map<String, Action> map = actions.get(when);
			Action action = map.get(desc);
			if (action != null)
				return action;
			// A slash-quoted key matches when the descriptor starts with the part before ":/" and
			// the regex is found anywhere in the operation XML. For key "A:u:op:/dir=/", p is
			// "A:u:op", so "A:u:op" and "A:u:op:2" both qualify and "dir=" is searched in the XML;
			// the first qualifying key in sorted order wins.
			for (String key : map.keySet()) {
				int i = key.indexOf(Descriptor.REGEX_QUOTE);
				int j = key.lastIndexOf(Descriptor.REGEX_QUOTE);
				if (i > 0 && j + 1 == key.length()) {
					// i - 1 drops the colon before the first slash.
					String p = key.substring(0, i - 1);
					if (desc.startsWith(p)) {
						String regex = key.substring(i + 1, key.length() - 1);
						Pattern pattern = Pattern.compile(regex);
						Matcher matcher = pattern.matcher(opDataXml);
						if (matcher.find()) {
							return map.get(key);
						}
					}
				}
			}
			return Action.NOTHING;
		}

		/**
		 * Clearing first makes removed attributes stop taking effect, since each action only adds
		 * to the maps.
		 */
		public void refresh() {
			for (When when : When.values()) {
				Map<String, Action> map = actions.get(when);
				map.clear();
				for (Action action : ALL) {
					action.parseAttr(when, map);
				}
			}
		}
	}

	enum When {
		BEFORE,
		AFTER,
	}

	private final Actions actions = new Actions();

	private static class ParseException extends Exception {
		public ParseException(String msg) {
			super(msg);
		}
	}

	private static class Descriptor {

		public static final String ANY = "*"; //$NON-NLS-1$
		private static final String SEPARATOR = ":"; //$NON-NLS-1$
		private static final String REGEX_QUOTE = "/"; //$NON-NLS-1$

		public static String getDesc(AbstractInstallOperation op, boolean isUndoing) {
			final String opName = op.getOperationData().getElementName();
			final String phaseName = Phases.phaseToName(op.getPhase());
			final String iuId = op.getUnit().getQualifiedId().getId();
			final int opIndex = op.getOperationIndex();
			if (isUndoing) {
				return prefix + UNDOING_PREFIX +
						create(phaseName, iuId, opName, opIndex);
			} else {
				return prefix + create(phaseName, iuId, opName, opIndex);
			}
		}

		/**
		 * Called only after the descriptor regex failed; every path ends in a ParseException, the
		 * checks only choosing the message.
		 */
		public static void parseError(String desc) throws ParseException {
			// A limit of 4 keeps any colons after the third inside the last part, such as within a
			// regex.
			String[] d = desc.split(SEPARATOR, 4);
			try {
				if (d.length < 3 || d.length > 4) {
					throw new ParseException("Expected " + 2 + " or " + 3 + //$NON-NLS-1$ //$NON-NLS-2$
							" colons, found " + (d.length - 1)); //$NON-NLS-1$
				}
				if (Phases.nameToPhase(d[0]) == -1)
					throw new ParseException("Invalid phase name: " + d[0]); //$NON-NLS-1$
				if (d.length == 4 && d[3].startsWith(REGEX_QUOTE) && d[3].endsWith(REGEX_QUOTE))
					throw new ParseException("Unknown Error - passed all checks"); //$NON-NLS-1$
				if (d.length == 4 && d[3].length() >= 0) {
					Integer.parseInt(d[3]);
				}
				throw new ParseException("Unknown Error - passed all checks"); //$NON-NLS-1$
			} catch (NumberFormatException e) {
				throw new ParseException("Invalid count or regular expression: " + d[3]); //$NON-NLS-1$
			}
		}

		/**
		 * The index is appended only when positive: phase A, unit "a.b", operation "copy" and
		 * index 2 give "A:a.b:copy:2", while index 0 gives "A:a.b:copy".
		 */
		private static String create(String phaseName, String iuId, String opName, int num) {
			StringBuffer sb = new StringBuffer(32);
			sb.append(phaseName).append(SEPARATOR).append(iuId).append(SEPARATOR).append(opName);
			if (num > 0) {
				sb.append(SEPARATOR).append(num);
			}
			return sb.toString();
		}
	}

	/**
	 * Registering makes later directory changes refresh the tables; the direct call loads them
	 * now, its argument being unused.
	 */
	private LoggerInstallOperationDebug() {
		LogManager.addLogDirChangeListener(this);
		logDirChanged(null);
	}

	@Override
	public String toString() {
		return "actions: " + actions; //$NON-NLS-1$
	}

	/**
	 * Without debug logging no descriptor or XML is built and NOTHING is returned, so debug
	 * attributes act only when debug logging is on. The BEFORE action runs here with an OK status
	 * and any CoreException it throws propagates; the AFTER action is returned unrun.
	 */
	public IAction perform(AbstractInstallOperation op, boolean isUndoing, IProgressMonitor monitor) throws CoreException {
		if (!log.isDebugLoggable())
			return Action.NOTHING;
		String desc = Descriptor.getDesc(op, isUndoing);
		log.debug(desc);
		String xml = op.getData().toXML(false);
		log.debug(xml);

		getAction(When.BEFORE, desc, xml).perform(Status.OK_STATUS, monitor);
		return getAction(When.AFTER, desc, xml);
	}

	private Action getAction(When when, String desc, String opDataXml) {
		// The specific action runs before the "*" action; when nothing specific matches, the "*"
		// action is returned alone.
		return actions.get(when, desc, opDataXml).and(actions.get(when, Descriptor.ANY));
	}

	public void logDirChanged(File newDir) {
		actions.refresh();
		refreshPrefix();
	}

	private static void refreshPrefix() {
		String p = log.getAttr("prefix"); //$NON-NLS-1$
		// The trailing space separates prefix and descriptor: "X" becomes "X ".
		prefix = (p == null ? "" : p + ' '); //$NON-NLS-1$
	}

}
