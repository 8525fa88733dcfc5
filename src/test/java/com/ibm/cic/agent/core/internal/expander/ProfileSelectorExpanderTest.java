/*
 * Checks that the selector context built for a profile evaluates variable selectors against the
 * profile's data. With mode set to full, ${mode} matched against full yields OK, and the
 * evaluation context adapts to the very same profile instance.
 */
package com.ibm.cic.agent.core.internal.expander;

import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ibm.cic.agent.core.Profile;
import com.ibm.cic.agent.core.internal.commands.InputTest;
import com.ibm.cic.common.core.model.ISelectionExpression;

import java.io.File;

import org.eclipse.core.runtime.IAdaptable;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ProfileSelectorExpanderTest {

	@BeforeAll
	static void startPlatform(@TempDir File area) throws Exception {
		InputTest.startPlatform(area);
	}

	@Test
	void variableSelectorsAreEvaluatedAgainstTheProfile() {
		Profile profile = new Profile("Example Tool", "product");
		profile.setData("mode", "full");
		// The cast fails with ClassCastException if createSelectorContext returns any other type.
		SelectorContext context = (SelectorContext) new ProfileSelectorExpander(profile).createSelectorContext();
		ISelectionExpression.EvaluationContext eval = context.createEvaluationContext(null);
		assertTrue(eval.evaluate("${mode}", "full").isOK());
		assertSame(profile, ((IAdaptable) eval).getAdapter(Profile.class));
	}
}
