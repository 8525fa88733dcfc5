/*
 * Chooses which ITemplateUnpacker supplies the create-fix, readme and build-zip templates for a
 * test fix. Fixes that target multiple offerings get dedicated unpackers, while for a single
 * offering the readme unpacker depends on the required IM version.
 */
package com.ibm.cic.dev.core.newTestFix;

import com.ibm.cic.dev.core.newTestFix.internal.TestFixBuildZipTemplates;
import com.ibm.cic.dev.core.newTestFix.internal.TestFixCreateFixTemplates;
import com.ibm.cic.dev.core.newTestFix.internal.multi.TestFixCreateFixForMultipleOfferingsTemplates;
import com.ibm.cic.dev.core.newTestFix.templates.multi.internal.TestFixReadmeTemplatesForMultipleOfferings;
import com.ibm.cic.dev.core.newTestFix.templates.required130orEarlier.internal.TestFixReadmeTemplatesFor130orEarlier;
import com.ibm.cic.dev.core.newTestFix.templates.required131to140.internal.TestFixReadmeTemplatesFor131to140;
import com.ibm.cic.dev.core.newTestFix.templates.required141.internal.TestFixReadmeTemplatesFor141AndLater;

import org.eclipse.osgi.service.resolver.VersionRange;
import org.osgi.framework.Version;

public class TestFixTemplates {
	public static ITemplateUnpacker getCreateFixUnpacker(boolean targetsMultipleOfferings)
	{
		if (targetsMultipleOfferings)
			return new TestFixCreateFixForMultipleOfferingsTemplates();
		else
			return new TestFixCreateFixTemplates();
	}
	public static ITemplateUnpacker getReadmeUnpacker(boolean targetsMultipleOfferings, Version requiredIm)
	{
		if (targetsMultipleOfferings)
			return new TestFixReadmeTemplatesForMultipleOfferings();
		else
			return getReadmeUnpackerSingleOffering(requiredIm);
	}
	
	static private ITemplateUnpacker getReadmeUnpackerSingleOffering(Version requiredIm)
	{
		// The first range has no upper bound and the second stops just below 1.4.1, so 1.4.1 and
		// later pick the 1.4.1 templates, 1.3.1 up to 1.4.1 exclusive picks the 1.3.1-to-1.4.0
		// templates, and anything lower, such as 1.3.0, falls through to the 1.3.0-or-earlier
		// ones.
		VersionRange range141AndLater = new VersionRange(new Version (1,4,1), true, null, true);
		VersionRange range131to141 = new VersionRange(new Version (1,3,1), true, range141AndLater.getMinimum(), false);
		if (range141AndLater.isIncluded(requiredIm))
			return new TestFixReadmeTemplatesFor141AndLater();
		if (range131to141.isIncluded(requiredIm))
			return new TestFixReadmeTemplatesFor131to140();
		return new TestFixReadmeTemplatesFor130orEarlier();
	}	
	
	
	public static ITemplateUnpacker getBuildZipUnpacker()
	{
		return new TestFixBuildZipTemplates();
	}
}
