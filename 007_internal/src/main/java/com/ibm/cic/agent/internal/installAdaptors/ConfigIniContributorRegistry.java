/*
 * Keeps a persisted registry of config.ini properties in configIni.properties under the eclipse
 * adapter storage and merges it with the live file through the base registry.
 */
package com.ibm.cic.agent.internal.installAdaptors;

import com.ibm.cic.agent.core.InstallContext;
import com.ibm.cic.agent.internal.eclipseAdapter.platformConfiguration.manipulator.ConfigurationEditor;
import com.ibm.cic.common.core.utils.Util;

import java.io.File;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import org.eclipse.core.runtime.CoreException;

public class ConfigIniContributorRegistry extends AbstractPropertyContributorRegistry {

	public ConfigIniContributorRegistry(InstallContext ctx) {
		super(new File(ctx.getAdapterStorage("eclipse"), "configIni.properties"));
	}

	@Override
	public void applyMergedChanges(ConfigurationContributorEditor configFile) {
		configFile.setProperties((Properties) this.getMergedRegistry());
	}

	@Override
	public void initialize(ConfigurationContributorEditor configFile) throws CoreException {
		Properties currentConfigIni = configFile.getProperties();
		// When a saved registry loads, the current file is recorded as a delta against it;
		// otherwise its properties seed the registry as existing values.
		if (load()) {
			addDelta(currentConfigIni);
		}
		else {
			addExisting(currentConfigIni);
		}	
	}

	@Override
	protected Map createMergedPropertyMap() {
		return new Properties();
	}

	@Override
	protected String getMergedValue(String key, String current, String existing) {
		if (current != null) {
			if (WRITE_ONCE_KEYS.contains(key))
				return current;
			// Current entries keep their order and come first, and existing entries not already
			// present are appended because the LinkedHashSet ignores duplicates, e.g. current a,b
			// with existing b,c gives a,b,c.
			if (LIST_KEYS.contains(key)) {
				//merge by list order.
				Set currentSet = new LinkedHashSet(Util.toOrderedSet(current, ','));
				Set existingSet = Util.toOrderedSet(existing, ',');
				currentSet.addAll(existingSet);
				return Util.toString(currentSet, ',');				
			}
		}
		// A null current value, or a key in neither set, falls back to the existing value.
		return existing;
	}

	private static HashSet WRITE_ONCE_KEYS = ConfigurationEditor.getWriteOncePropertyKeys();
	private static HashSet LIST_KEYS = ConfigurationEditor.getListPropertyKeys();
}
