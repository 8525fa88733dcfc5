/*
 * A shareable unit with properties that also records whether it is shareable and qualifiable, plus
 * its scope and adaptor types. Adaptor types can be set as a single string or as an array, and are
 * read back as an array or as a string image.
 */
package com.ibm.cic.common.core.model;

public interface IInstallationContext extends IShareableUnit, IHasProperties {


	public boolean isShareable();

	public void setIsShareable(boolean isShareable);

	public boolean isQualifiable();
	public void setIsQualifiable(boolean isQualifiable);

	public InstallationContextScope getScope();

	public void setScope(InstallationContextScope instalContextScope);

	public String getAdaptorTypesImage();

	public void setAdaptorTypes(String adaptorTypes);

	public void setAdaptorTypes(String[] adaptorTypes);

	public String[] getAdaptorTypes();

	public String[] getPropertyKeys();
}
