/*
 * Turns the string ids held in an NLConfigModel into a live locale set definition and matcher,
 * both obtained from NLMatcherExtensions. initialize must run first: it looks up the mapping by
 * id, applies the model's add and remove directives to that set, then builds the matcher from the
 * edited set and the model's properties. dump and getMatcher read the fields it fills, so dump
 * needs both lookups to have succeeded.
 */
package com.ibm.cic.dev.p2.nl;

import com.ibm.cic.author.core.internal.operations.IOpLogger;
import com.ibm.cic.dev.core.CICDevCore;
import com.ibm.cic.dev.core.internal.Messages;
import com.ibm.cic.dev.core.internal.ext.NLMatcherExtensions;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

/**
 * Helps deal with config data specific to the NL mapping and matching.  Translates string mapping/matchid's into
 * actual instances.
 */
public class NLConfigHandler {

	private NLConfigModel fConfig;
	private INLSetDefinition fSet;
	private INLMatcher fMatcher;
	
	public NLConfigHandler(NLConfigModel conf) {
		fConfig = conf;
	}
	
	public IStatus initialize() {
		String matcherId = fConfig.getMatcherId();
		String mapId = fConfig.getMappingScheme();
		NLMatcherExtensions matchExt = new NLMatcherExtensions();

		try {
			fSet = matchExt.getNLMapping(mapId);
			if (fSet == null) {
				IStatus err = CICDevCore.getDefault().createErrorStatus(Messages.bind("The NLMappingScheme with id {0} is not registered in the platform.", mapId), null);
				return err;
			}
			
			// Directives are applied before the matcher lookup so the matcher is built from the
			// adjusted set, not the registered one.
			processSetChanges();
			
			fMatcher = matchExt.getMatcher(matcherId, fSet, fConfig.getMatcherProperties());
			if (fMatcher == null) {
				IStatus err = CICDevCore.getDefault().createErrorStatus(Messages.bind("The NLMatcher with id {0} is not registered in the platform.", matcherId), null);
				return err;
			}
		} catch (CoreException e) {
			// A failure in either lookup is returned as the exception's own status instead of the
			// not-registered message.
			return e.getStatus();
		}
		
		
		return Status.OK_STATUS;
	}
	
	/**
	 * Directives run in model order, so a later entry can undo an earlier one; a remove with a
	 * null locale drops the whole group, a remove with a locale drops only that locale, and
	 * anything else adds the locale to the set.
	 */
	private void processSetChanges() {
		NLConfigModel.LocaleAndSetDirective[] entries = fConfig.getLocaleEntries();
		for (int i = 0; i < entries.length; i++) {
			if (entries[i].Remove) {
				if (entries[i].Locale == null) {
					fSet.removeGroup(entries[i].Set);
				}
				else {
					fSet.removeLocale(entries[i].Set, entries[i].Locale);
				}
			}
			else {
				fSet.add(entries[i].Set, entries[i].Locale);
			}
		}
	}
	public void dump(IOpLogger logger) {
		logger.logInfo("NL Mapping: " + fConfig.getMappingScheme()); //$NON-NLS-1$
		String[] groups = fSet.getGroups();
		for (int i = 0; i < groups.length; i++) {
			logger.logInfo("    Group: " + groups[i]); //$NON-NLS-1$
			logger.logInfo("    Locales: " + csv(fSet.getGroupLocales(groups[i]))); //$NON-NLS-1$
		}
		
		logger.logInfo("NL Matcher: " + fConfig.getMatcherId()); //$NON-NLS-1$
		logger.logInfo("    Class: " + fMatcher.getClass().getName()); //$NON-NLS-1$
	}
	
	/**
	 * Joins values with ", " and no trailing separator, e.g. {"en","fr"} gives "en, fr"; an empty
	 * array gives an empty string.
	 */
	private String csv(String[] vals) {
		StringBuffer buf = new StringBuffer();
		for (int i = 0; i < vals.length; i++) {
			buf.append(vals[i]);
			if (i + 1 < vals.length) {
				buf.append(", "); //$NON-NLS-1$
			}
		}
		return buf.toString();
	}
	
	/**
	 * Null until initialize gets past the matcher lookup.
	 */
	public INLMatcher getMatcher() {
		return fMatcher;
	}
}
