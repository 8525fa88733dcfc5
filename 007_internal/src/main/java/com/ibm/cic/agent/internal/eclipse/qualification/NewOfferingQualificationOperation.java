package com.ibm.cic.agent.internal.eclipse.qualification;

import com.ibm.cic.agent.core.Profile;
import com.ibm.cic.agent.internal.installAdaptors.Messages;
import com.ibm.cic.common.core.model.IOffering;
import com.ibm.cic.common.core.model.IOfferingProperties;
import com.ibm.cic.common.core.utils.Statuses;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.osgi.framework.Version;

/**
 * Qualifies an offering for a profile that extends an existing Eclipse: the Eclipse product and
 * platform version recorded in the profile must meet what the offering asks for.
 */
public class NewOfferingQualificationOperation {

	private final Profile profile;
	private final IOffering offering;

	public NewOfferingQualificationOperation(Profile profile, IOffering offering) {
		this.profile = profile;
		this.offering = offering;
	}

	/**
	 * The product id must match one of the offering's eclipse.ide.product.id.filters (a comma
	 * separated list in which '*' stands for any characters), and the platform version must be at
	 * least the offering's minimum.eclipse.ide.platform.version. Either check is skipped when the
	 * offering does not set its property.
	 */
	public IStatus qualifyNewOffering() {
		String filters = offering.getProperties().getProperty(IOfferingProperties.ECLIPSE_IDE_PRODUCT_ID_FILTERS);
		if (filters != null) {
			String productId = profile.getData(Profile.EXISTING_ECLIPSEPRODUCT_ID);
			if (!matchesFilter(productId, filters))
				return Statuses.ERROR.get(Messages.NewOfferingQualificationOperation_eclipseProductError,
						new Object[] { offering.getName(), productId, filters });
		}
		String minimum = offering.getProperties().getProperty(IOfferingProperties.MINIMUM_ECLIPSE_IDE_PLATFORM_VERSION);
		if (minimum != null) {
			String existing = profile.getData(Profile.EXISTING_ECLIPSE_IDE_PLATFORM_VERSION);
			if (existing == null || Version.parseVersion(existing).compareTo(Version.parseVersion(minimum)) < 0)
				return Statuses.ERROR.get(Messages.NewOfferingQualificationOperation_eclipsePlatformPropertiesError,
						new Object[] { offering.getName(), minimum, existing });
		}
		return Status.OK_STATUS;
	}

	private static boolean matchesFilter(String productId, String filters) {
		if (productId == null)
			return false;
		String[] patterns = filters.split(","); //$NON-NLS-1$
		for (int i = 0; i < patterns.length; i++) {
			String pattern = patterns[i].trim();
			StringBuffer regex = new StringBuffer();
			String[] parts = pattern.split("\\*", -1); //$NON-NLS-1$
			for (int j = 0; j < parts.length; j++)
				regex.append(j == 0 ? "" : ".*").append(java.util.regex.Pattern.quote(parts[j])); //$NON-NLS-1$ //$NON-NLS-2$
			if (productId.matches(regex.toString()))
				return true;
		}
		return false;
	}
}
