package com.ibm.cic.agent.core;

import com.ibm.cic.agent.core.cmd.CmdLine;
import com.ibm.cic.agent.core.utils.AgentUserOptions;
import com.ibm.cic.agent.internal.core.Messages;
import com.ibm.cic.common.core.model.IOfferingOrFix;
import com.ibm.cic.common.core.model.utils.OfferingOrFixProperty;
import com.ibm.cic.common.core.preferences.CicCommonSettings;
import com.ibm.cic.common.core.utils.CicMultiStatus;
import com.ibm.cic.common.core.utils.FileUtil;
import com.ibm.cic.common.core.utils.ICicStatus;
import com.ibm.cic.common.core.utils.NativeUtils;
import com.ibm.cic.common.core.utils.OutputFormatter;
import com.ibm.cic.common.core.utils.PathUtil;
import com.ibm.cic.common.core.utils.ProcessInfo;
import com.ibm.cic.common.core.utils.Statuses;
import com.ibm.cic.common.logging.Logger;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Finds processes holding files under the install directories of jobs that request the check; only
 * active on Windows.
 */
public class LockedFilesChecker {

	private static final Logger log = Logger.getLogger(LockedFilesChecker.class);

	/**
	 * List of jobs we check for locked files
	 */
	private final List<AbstractJob> m_jobs;

	/**
	 * List of directories whose files we want to check for lock
	 */
	private final HashSet<String> m_directories;

	/**
	 * List of filters that are to be ignored.
	 */
	private List<String> m_filters;

	long m_currentProcessId;

	public LockedFilesChecker(List<AgentJob> agentJobs) {
		m_jobs = new ArrayList<AbstractJob>();
		m_directories = new HashSet<String>();
		m_filters = new ArrayList<String>();
		m_currentProcessId = 0;

		// When skipped, the job list stays empty so no check is ever required.
		if (shouldSkipLockedFileCheck()) {
			return;
		}
		m_currentProcessId = NativeUtils.getCurrentProcId();
		for (AgentJob job : agentJobs) {
			if (!(job instanceof AbstractJob)) { // shouldn't ever be the case,
													// but just in case
				continue;
			}
			if (!OfferingOrFixProperty.checkForLockedModules(job.getOfferingOrFix())) {
				continue;
			}
			m_jobs.add((AbstractJob)job);
		}
	}

	private boolean shouldSkipLockedFileCheck() {
		if (!CicCommonSettings.isWindows() || AgentUserOptions.CIC_CHECK_FOR_LOCKED_MODULES_SKIP.isSet()
				|| Agent.getInstance().isSkipInstall()) {
			return true;
		}
		return false;
	}

	public boolean hasJobsRequiringLockedFilesCheck() {
		return !m_jobs.isEmpty();
	}

	public Set<String> getSearchedDirectories() {
		return m_directories;
	}

	/**
	 * Updates the m_directories and m_filters lists based on the current job
	 * list
	 */
	private void refreshDirectoriesAndFilters() {

		// For each job we're installing, get the directories
		// containing modules and save them.
		if (shouldSkipLockedFileCheck())
			return;

		m_filters.clear();
		m_directories.clear();

		// Variables are substituted for 64-bit only if all jobs support it and the default profile
		// is not 32-bit.
		boolean m_for64bit = BitModeUtils.jobsSupport64bits(m_jobs) && !BitModeUtils.jobsDefaultProfileIs32bit(m_jobs);

		for (AbstractJob job : m_jobs) {

			IOfferingOrFix oof = job.getOfferingOrFix();
			SubstitutionOperation sub = new SubstitutionOperation(job.getProfile().getRootContext(), m_for64bit);
			Set<String> dirs = OfferingOrFixProperty.getLockedModulesDirectories(oof);
			if (!dirs.isEmpty()) {
				for (String d : dirs)
					// <module location="d">
				{
					String dir = substituteVariables(sub, d);
					if (dir.length() > 0) {
						m_directories.add(dir);
					}
				}
			} else {
				// use default directory
				String dir = substituteVariables(sub, "${profile:installLocation}");
				// The trailing separator marks the path as a directory; a length of 1 means the
				// location was empty.
				dir = dir + File.separatorChar;

				if (dir.length() > 1)
					m_directories.add(dir);
			}

			// For each job we're installing, get the filters to use.
			List<String> filters = OfferingOrFixProperty.getLockedModulesFilter(oof);

			if (filters.isEmpty()) {
				// there is no filter set, use the default one
				m_filters = mergeFilters(sub, m_filters, Collections.singletonList("${specialFolder:WINDOWS}\\"));

			} else {
				m_filters = mergeFilters(sub, m_filters, filters);
			}

		}
	}

	/**
	 * Substitute variables in var
	 * 
	 * @param sub
	 * @param var
	 * @return substituted value.
	 */
	private static String substituteVariables(SubstitutionOperation sub, String var) {
		String return_value = var;
		// On a failed substitution the unsubstituted string is returned unchanged.
		if (sub != null && var.length() > 0) {
			try {
				return_value = sub.performVariableSubstitutions(var);
			} catch (AbstractVariableSubstitution.VariableSubstitutionException e) {
				// do nothing. Replacement failed, so we don't use that string.
			}
		}
		return return_value;
	}

	private String toStringPath(Set<String> a_dirs) {
		StringBuffer sb;
		sb = new StringBuffer();
		for (String d : a_dirs) {
			sb.append(d);
			sb.append(';');
		}
		return sb.toString();
	}

	private String toStringProcessInfo(Set<ProcessInfo> a_pi) {
		OutputFormatter of = new OutputFormatter();
		of.incTab();
		for (ProcessInfo pi : a_pi) {
			of.appendT(pi.getProcID());
			of.appendT(" : ", pi.getFileName());
		}
		return of.toString();
	}

	/**
	 * Directory filters match by prefix, file filters by suffix, both on the lower-cased file
	 * name.
	 */
	private boolean matchesFilter(String a_fileName) {
		String name = a_fileName.toLowerCase();
		if (m_filters != null) {
			for (String f : m_filters) {
				if (isDir(f)) {
					if (name.startsWith(f)) {
						return true;
					}
				} else {
					if (name.endsWith(f)) {
						return true;
					}
				}
			}
			return false;
		}

		return false;
	}

	/**
	 * A trailing slash or backslash marks a path as a directory.
	 */
	private static boolean isDir(String a_path) {
		if (a_path.endsWith("\\") || a_path.endsWith("/")) {
			return true;
		}
		return false;
	}

	/**
	 * Attempts to substitute any variables, make the path absolute and ensure
	 * that directories ends in slash
	 */
	private static String resolvePath(SubstitutionOperation a_sub, String a_path) {
		// Everything is lower-cased so comparisons with filters are case insensitive.
		String return_value = substituteVariables(a_sub, a_path).toLowerCase();
		if (!return_value.isEmpty()) {
			if (isDir(return_value)) {
				return_value = FileUtil.getCanonicalPath(return_value).toLowerCase();
				return_value = return_value + File.separatorChar;
			}
			return_value = return_value.toLowerCase();
			return_value = PathUtil.fixSlashes(return_value);
		}
		return return_value;
	}

	/**
	 * Merges a_newFilters string into currentFilters. Assumes both input arrays
	 * a_currentFilters and a_newFilters do not contain duplicates. If one
	 * filters is a sub filter of another, then only the super set filter is
	 * added.
	 * 
	 * @param a_currentFilters
	 * @param a_newFilters
	 * @return the merged filter list
	 */
	@Deprecated
	public static List<String> mergeFilters(SubstitutionOperation sub, List<String> a_currentFilters,
			List<String> a_newFilters) {
		List<String> return_value = a_currentFilters;

		for (String nf : a_newFilters) {
			String aFilter = resolvePath(sub, nf);
			if (!aFilter.isEmpty()) {
				Boolean UseNewFilter;
				do {
					// compare (case insensitive)
					// a_filter against each m_filters
					UseNewFilter = null;
					for (String of : return_value) {
						String mFilter = resolvePath(sub, of);
						if (mFilter.equals(aFilter)) {
							// same entry: don't add
							UseNewFilter = false;
							break;
						}

						if (isDir(mFilter)) {
							// continue condition : skip to next m_filter entry
							if (aFilter.startsWith(mFilter)) {
								// a_filter is sub-dir of current filter,
								// drop the new filter
								UseNewFilter = false;
								break;
							}
							if (!isDir(aFilter)) {
								continue;
							}
							if (mFilter.startsWith(aFilter)) {
								// current filter is (proper) sub-directory of
								// new filter:
								// a_filter is (proper) super set of filter, we
								// add a_filter
								return_value.remove(of);
								UseNewFilter = true;
								break;
							}
						} else { // check for a_filter being a dir
							if (isDir(aFilter)) {
								// continue condition : skip to next m_filter
								// entry
								if (mFilter.startsWith(aFilter)) {
									// current filter is (proper) sub-directory
									// of new filter:
									// a_filter is (proper) super set of filter,
									// we add a_filter
									return_value.remove(of);
									UseNewFilter = true;
									break;
								}
							} else {
								// neither current filter nor new filter are a
								// dir.
								if (mFilter.endsWith(aFilter)) {
									// current filter ends with the new filter,
									// so it
									// is a sub-set, we replace new filter
									return_value.remove(of);
									UseNewFilter = true;
									break;
								}
								if (aFilter.endsWith(mFilter)) {
									// current filter is at end of new filter,
									// sub-set, so we drop the new filter.
									UseNewFilter = false;
									break;

								}
							}
						}
					}
					// if there is a replacement, loop back to the beginning
					// since the replacement may replace a different dir
				} while (Boolean.TRUE.equals(UseNewFilter));

				// After a replacement the loop ends with null once no covered entry remains, so
				// the new filter is then added.
				if (UseNewFilter == null) { // we should add the filter, but it
											// is not a subfolder
					return_value.add(aFilter);
				}
			}
		}
		return return_value;
	}

	/**
	 * @return list of <ProcessInfo> entries for actively running processes that
	 *         are NOT to be ignored (ie. do not match m_filters) and are NOT
	 *         the current running process.
	 */
	public Set<ProcessInfo> getFilteredLockingFiles() {

		Set<ProcessInfo> return_value = new HashSet<ProcessInfo>();
		refreshDirectoriesAndFilters();

		if (!m_directories.isEmpty()) {

			String paths = toStringPath(m_directories);

			List<ProcessInfo> psi = NativeUtils.getLockingProcesses(paths);

			for (ProcessInfo p : psi) {
				// The running process itself is never reported.
				if (p.getProcID() == m_currentProcessId)
					continue;
				if (matchesFilter(p.getFileName()))
					continue;
				return_value.add(p);
			}

		}
		return return_value;
	}

	/**
	 * Stops all processes in a_pi
	 * 
	 * @return list of PI entries that could NOT be stopped. AN empty list means
	 *         all have stopped successfully.
	 */
	public Set<ProcessInfo> killRunningProcesses(Set<ProcessInfo> a_pi) {
		// With the do-not-kill option the input set is returned as if nothing could be stopped.
		if (AgentUserOptions.CIC_CHECK_FOR_LOCKED_MODULES_DO_NOT_KILL.isSet()) {
			return a_pi;
		}
		if (shouldSkipLockedFileCheck())
			return a_pi;
		for (ProcessInfo pi : a_pi) {
			long processToKill = pi.getProcID();
			if (processToKill != m_currentProcessId) {
				log.note(Messages.LockedFilesChecker_ProcessTerminationInfo, pi.getFileName(), pi.getProcID());

				NativeUtils.stopProcess(processToKill);
			}
		}
		// The result is a fresh scan, so processes that survived or appeared since are returned.
		return getFilteredLockingFiles(); // refresh list
	}

	/**
	 * @return error if list of running processes is not empty
	 */
	public ICicStatus checkForLockedFiles() {
		CicMultiStatus return_value = Statuses.OK.getMultiStatus();
		Set<ProcessInfo> pi = getFilteredLockingFiles();
		if (!pi.isEmpty()) {
			// check if running with force stop option:
			if (CmdLine.CL.containsCommand("-stopBlockingProcesses")) {
				Set<ProcessInfo> piUnstopped = killRunningProcesses(pi);
				if (!piUnstopped.isEmpty()) {
					return_value.add(Statuses.ERROR.get(Messages.CheckLockedProcesses_CouldNotStop,
							toStringProcessInfo(piUnstopped)));
				}
			} else {
				return_value.add(Statuses.ERROR.get(Messages.CheckLockedProcesses_MustStop,
						toStringProcessInfo(pi)));
			}
		}
		return return_value;
	}

	
	
}
