/*
 * Models a packageGroup element that is identified by its id attribute or by its installation
 * directory. addChild places bare package and property children inside newly created packages and
 * properties containers. match accepts only ProfileProxy targets. When neither id nor installation
 * directory is set, match first fills both in from the highest-version offering in the agent's
 * repository group whose id equals one of the listed packages. As a result, calling match can
 * change this element's attributes.
 */
package com.ibm.cic.agent.core.internal.response.impl;

import com.ibm.cic.agent.core.Agent;
import com.ibm.cic.agent.core.internal.response.IElement;
import com.ibm.cic.agent.core.internal.response.IElementProxy;
import com.ibm.cic.agent.core.internal.response.IPackageElement;
import com.ibm.cic.agent.core.internal.response.IPackageGroupElement;
import com.ibm.cic.agent.core.internal.response.IPackagesElement;
import com.ibm.cic.agent.core.internal.response.IPropertiesElement;
import com.ibm.cic.common.core.model.IOffering;
import com.ibm.cic.common.core.model.utils.OfferingProperty;
import com.ibm.cic.common.core.utils.PlatformUtils;

import java.util.Iterator;
import java.util.List;

import org.eclipse.core.runtime.NullProgressMonitor;

public class PackageGroupElement extends SimplePackageGroup
        implements IPackageGroupElement
{
    private static final String ID = "id";

    public PackageGroupElement()
    {
        super("packageGroup");
    }

    public String getId()
    {
        return getAttribute(ID, null);
    }

    public void setId(String value)
    {
        setAttribute(ID, value);
    }

    public void addChild(IElement element)
    {
        String name = element.getElementName();
        // Each bare package child gets its own new packages container, so two package children
        // produce two packages elements; PreferencesElement, by contrast, reuses one repositories
        // container.
        if (name.equals("package"))
        {
            IPackagesElement ps = ResponseFactory.getInstance()
                    .createPackagesElement();
            ps.addChild(element);
            super.addChild(ps);
        }
        else if (name.equals("property"))
        {
            IPropertiesElement ps = ResponseFactory.getInstance()
                    .createPropertiesElement();
            ps.addChild(element);
            super.addChild(ps);
        }
        else
        {
            super.addChild(element);
        }
    }

    public boolean match(IElementProxy elementProxy)
    {
    	// Any proxy other than a ProfileProxy never matches.
    	if (!(elementProxy instanceof ProfileProxy)) { 
    		return false;
    	}
    	ProfileProxy profileProxy = (ProfileProxy) elementProxy;
        // The search runs only while both values are unset; once it sets them, later calls skip
        // it.
        if (getId() == null && getInstallationDirectory() == null)
        {
            searchDefaultProfile();
        }
        String id = getId();
        String installDirectory = getInstallationDirectory();
        // The id takes precedence, and the directory is then ignored. For example, id A with
        // directory /x matches a profile with id A and directory /y.
        if (id != null)
        {
            return id.equals(profileProxy.getId());
        }
        else if (installDirectory != null)
        {
            return installDirectory.equals(profileProxy.getInstallationDirectory());
        }
        // Reached when neither value is set even after the default search.
        return false;
    }

    /**
     * Visits packages containers in order, and the package children inside each. The first package
     * id with any offering in the repository group sets both values, and the search then stops;
     * later packages are ignored.
     */
    private void searchDefaultProfile()
    {
        List packagesElements = getPackages();
        for (Iterator psIter = packagesElements.iterator(); psIter.hasNext();)
        {
            IPackagesElement packagesElement = (IPackagesElement)psIter
                    .next();
            List /*<IPackageElement>*/ packageElements = packagesElement.getPackage();
            for (Iterator pIter = packageElements.iterator(); pIter.hasNext();)
            {
                IPackageElement p = (IPackageElement)pIter.next();
                IOffering offering = findLatestAvailableOffering(p.getId());
                if(offering != null)
                {
                    setId(OfferingProperty.getDefaultProfile(offering));
                    setInstallationDirectory(PlatformUtils
                            .getDefaultInstallLocation(offering));
                    return;
                }
            }
        }
    }


    /**
     * Fetches every offering from the agent's repository group, with a NullProgressMonitor so
     * there is no progress or cancellation. It keeps the one whose id matches exactly and has the
     * highest version, and returns null when none matches.
     */
    private IOffering findLatestAvailableOffering(String offeringId)
    {
        IOffering latestOffering = null;
        List /*IOffering*/ offerings = Agent.getInstance().getRepositoryGroup().getAllOfferings
                (new NullProgressMonitor());
        for (Iterator iter = offerings.iterator(); iter.hasNext();)
        {
            IOffering offering = (IOffering) iter.next();
            if(offeringId.equals(offering.getIdentity().getId()))
            {
                // The comparison is strict, so among offerings with equal versions the first one
                // found is kept.
                if(latestOffering == null ||
                        offering.compareVersion(latestOffering) > 0)
                {
                    latestOffering = offering;
                }
            }
        }
        return latestOffering;
    }

}
