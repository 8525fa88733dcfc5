package com.ibm.cic.author.eclipse.reader.proxy.content;

import com.ibm.cic.author.eclipse.reader.internal.AbstractEclipseGenerator;
import com.ibm.cic.common.core.model.CicFactory;
import com.ibm.cic.common.core.model.FeatureKind;
import com.ibm.cic.common.core.model.IAssembly;
import com.ibm.cic.common.core.model.IFeature;
import com.ibm.cic.common.core.model.IFeatureGroup;
import com.ibm.cic.common.core.model.IOffering;
import com.ibm.cic.common.core.model.Information;
import com.ibm.cic.common.core.model.SimpleIdentity;

/**
 * Generator Cic model Offering. An offering names the assembly that is installed with it; an
 * extension offering installs into an Eclipse IDE install context of at least the minimum
 * platform version.
 */
public class Offering extends BaseContent {
	private static final String DEFAULT_MINIMUM_ECLIPSE_IDE_PLATFORM_VERSION = "0.0.0"; //$NON-NLS-1$

	/** Lowest version of the Eclipse IDE platform that extension offerings install into. */
	public static String minimumEclipseIDEPlatformVersion = DEFAULT_MINIMUM_ECLIPSE_IDE_PLATFORM_VERSION;

	public String name;
	public String description;
	/** The assembly of this offering: an Assembly, or a Reference to one until it is resolved. */
	public Object assembly;
	public boolean isExtensionOffering = true;
	public AbstractEclipseGenerator generator = null;
	private String hyphenatedVersion = null;

	public Offering(String id, String version) {
		super(id, version, ContentKind.OFFERING);
	}

	public static void setMinimumEclipseIDEPlatformVersionDefault() {
		minimumEclipseIDEPlatformVersion = DEFAULT_MINIMUM_ECLIPSE_IDE_PLATFORM_VERSION;
	}

	/**
	 * generator must be set before this is called. For timestamped offerings the given version is
	 * ignored.
	 */
	public void setHyphenatedVersion(String hyphenatedVersion) {
		if (!generator.isTimestamped(this)) {
			this.hyphenatedVersion = hyphenatedVersion;
		}
	}

	public String toString() {
		return new StringBuilder("Offering(").append(id).append(','). //$NON-NLS-1$
				append(version).append(')').toString();
	}

	public IOffering toOffering() {
		IOffering offering = (IOffering) getCreated();
		if (offering != null) {
			return offering;
		}
		offering = CicFactory.getInstance().createOffering(id, hyphenatedVersion != null ? hyphenatedVersion : version);
		offering.setInformation(new Information(name, description));
		if (assembly instanceof Assembly) {
			Assembly asm = (Assembly) assembly;
			if (isExtensionOffering && generator != null && asm.installContextRSE == null) {
				asm.installContextRSE = new ReqdShareableEntity(generator.getInstallContextSU().getId(), minimumEclipseIDEPlatformVersion);
			}
			IAssembly iasm = asm.toAssembly();
			offering.setAssembly(iasm);
			offering.setAssemblyId(iasm.getIdentity());
			offering.setAssemblyVersion(iasm.getVersion());
			// The agent installs the features of the offering's feature group: one required
			// feature that selects the assembly's main content.
			IFeatureGroup group = CicFactory.getInstance().createFeatureGroup();
			group.setInformation(new Information(name));
			group.setKind(FeatureKind.REQUIRED_VISIBLE);
			IFeature feature = CicFactory.getInstance().createFeature(new SimpleIdentity("main.feature")); //$NON-NLS-1$
			feature.setKind(FeatureKind.REQUIRED_NOT_VISIBLE);
			feature.setInformation(new Information(name));
			feature.setSelector(iasm.getSelector(new SimpleIdentity("main"), false)); //$NON-NLS-1$
			group.addFeature(feature);
			offering.setFeatureGroup(group);
		}
		setCreated(offering);
		return offering;
	}
}
