/*
 * Closure over a shareable unit. When updating is enabled, the constructor records the SU's IU
 * count on the content. It exposes the inherited selection state and can select every available
 * selector at once.
 */
package com.ibm.cic.dev.core.selector.internal.exp;

import com.ibm.cic.dev.core.model.IAuthorSU;

import java.util.ArrayList;

import org.osgi.framework.Version;

/**
 * A closure for a shareable unit.
 */
public class SUClosure extends IUOwningClosure {

	/**
	 * Defaults to updating content versions and tolerances.
	 */
	public SUClosure(IAuthorSU content, Version imTarget, String qualifier) {
		this(content, imTarget, qualifier, true);
	}
	
	public SUClosure(IAuthorSU content, Version imTarget, String qualifier, boolean updateVersionsAndTolerances) {
		super(content, imTarget, qualifier);
		updateContentVersionsAndTolerances = updateVersionsAndTolerances;
		if (updateContentVersionsAndTolerances) {
			content.setIUCount(fAllIus.length);
		}

	}

	@Override
	public SelectionState getSelectionState() {
		return fState;
	}

	/**
	 * Each entry of fAvailable is passed to doSelectSelector, together with a fresh empty list.
	 */
	public void selectAllSelectors() {
		for (int i = 0; i < fAvailable.length; i++) {
			doSelectSelector(fAvailable[i], new ArrayList(0));
		}
	}

}
