/*
 * Checks a serviceable-unit configuration and collects every problem it finds into one MultiStatus
 * instead of stopping at the first. validate makes two separate passes over the same units array:
 * one looks for units that share an id, the other walks each unit's features. The feature pass
 * checks that every included feature is defined in the including feature's own unit with the same
 * version. It also checks that no feature id is defined more than once across the whole
 * configuration. Nothing in the configuration is changed.
 */
package com.ibm.cic.dev.p2.generator.internal.servu;

import com.ibm.cic.dev.core.CICDevCore;
import com.ibm.cic.dev.core.internal.Messages;
import com.ibm.cic.dev.p2.internal.OpUtils;

import java.util.ArrayList;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.MultiStatus;

public class ServUConfigValidator {

	/**
	 * Both checks read cfg.getUnits() separately; their order only affects the order of errors
	 * inside the returned status.
	 */
	public IStatus validate(ServiceableUnitConfig cfg) {
		MultiStatus ms = OpUtils.newMultiStatus();
		checkUniqueUnits(cfg.getUnits(), ms);
		checkFeatures(cfg.getUnits(), ms);
		return ms;
	}

	/**
	 * Compares ids only, so two units with the same id but different versions still count as
	 * duplicates. Every ordered pair is visited, so units A and B sharing an id yield two errors,
	 * one from each side; three units sharing an id yield six.
	 */
	private void checkUniqueUnits(ServiceableUnit[] units, MultiStatus ms) {
		for (int i = 0; i < units.length; i++) {
			for (int j = 0; j < units.length; j++) {
				if (j != i) {
					if (units[i].getId().equals(units[j].getId())) {
						IStatus dup = CICDevCore
								.getDefault()
								.createErrorStatus(
										Messages
												.bind(
														Messages.ServUConfigValidator_errDupServU,
														units[i].getId(),
														units[i]
																.getVersionStr()),
										null);
						ms.add(dup);
					}
				}
			}
		}
	}

	/**
	 * Builds its own MultiStatus so the caller can merge it only when it holds errors. An include
	 * passes only if the including feature's unit defines a feature with that id and exactly the
	 * same version string; an include of f 1.0 against f 1.0.0 in the unit fails, as does one
	 * defined only in another unit.
	 */
	private IStatus checkIncludesAreInSameUnit(FeatureDescription desc) {
		MultiStatus ms = OpUtils.newMultiStatus();

		ServiceableUnit unit = desc.getUnit();
		IncludedFeatureDescription[] incs = desc.getIncludedFeatures();

		for (int i = 0; i < incs.length; i++) {
			FeatureDescription incDesc = unit.getFeature(incs[i].getId());
			if (incDesc == null
					|| !incDesc.getVersionStr().equals(incs[i].getVersionStr())) {
				IStatus err = CICDevCore
						.getDefault()
						.createErrorStatus(
								Messages
										.bind(
												Messages.ServUConfigValidator_errIncludeFeatureNotInServU,
												new Object[] { desc.getId(),
														desc.getVersionStr(),
														incs[i].getId(),
														incs[i].getVersionStr(),
														unit.getId(),
														unit.getVersionStr() }),
								null);
				ms.add(err);
			}

		}

		return ms;
	}

	/**
	 * Skips except by identity, not by id, so another description with the same id, even in the
	 * same unit, stays in the result.
	 */
	private FeatureDescription[] gatherAllFeatureDescriptions(
			ServiceableUnit[] units, FeatureDescription except) {
		ArrayList ret = new ArrayList();
		for (int i = 0; i < units.length; i++) {
			FeatureDescription[] features = units[i].getFeatures();
			for (int j = 0; j < features.length; j++) {
				if (features[j] != except) {
					ret.add(features[j]);
				}
			}
		}
		return (FeatureDescription[]) ret.toArray(new FeatureDescription[ret
				.size()]);
	}

	/**
	 * knownDups holds features already named in a duplicate error, so the other side of a pair is
	 * not reported again; membership uses ArrayList.contains, thus equals. With f in units A and
	 * B, visiting A's f finds B's f, reports once and records both, so B's f is then skipped.
	 */
	private void checkFeatures(ServiceableUnit[] units, MultiStatus ms) {
		// check if features are included in their parents
		// check if features have duplicates in other sus
		ArrayList knownDups = new ArrayList();
		for (int i = 0; i < units.length; i++) {
			ServiceableUnit checkUnit = units[i];
			FeatureDescription[] features = checkUnit.getFeatures();
			for (int j = 0; j < features.length; j++) {
				FeatureDescription checkFeature = features[j];
				IStatus checkInc = checkIncludesAreInSameUnit(checkFeature);
				if (!checkInc.isOK()) {
					OpUtils.addToStatus(ms, checkInc);
				}

				if (!knownDups.contains(checkFeature)) {
					FeatureDescription[] toCheck = gatherAllFeatureDescriptions(
							units, checkFeature);
					FeatureDescription dup = findDuplicate(checkFeature, toCheck);
					if (dup != null) {
						IStatus err = CICDevCore
								.getDefault()
								.createErrorStatus(
										Messages
												.bind(
														Messages.ServUConfigValidator_errDupFeature,
														new Object[] {
																checkFeature
																		.getId(),
																checkFeature
																		.getUnit()
																		.getId(),
																checkFeature
																		.getUnit()
																		.getVersionStr(),
																dup
																		.getUnit()
																		.getId(),
																dup
																		.getUnit()
																		.getVersionStr() }),
										null);
						ms.add(err);
						knownDups.add(dup);
						knownDups.add(checkFeature);
					}
				}
			}
		}
	}

	/**
	 * Matches on id alone, ignoring versions, and returns the first hit in unit order then feature
	 * order; null when the id is unique.
	 */
	private FeatureDescription findDuplicate(FeatureDescription desc,
			FeatureDescription[] tests) {

		for (int i = 0; i < tests.length; i++) {
			if (desc.getId().equals(tests[i].getId())) {
				return tests[i];
			}
		}
		return null;
	}
}
