/*
 * Builds a fixed set of named string values that describe an offering, its repository, the fix id
 * and the APAR, for substituting into test-fix templates. The constructor fills a map once.
 * getValue reads single values from that map, and getLines returns the readme offering labels as
 * separate lines. Which keys exist depends on whether other offerings were supplied. With other
 * offerings, an applicability XML block and readme lines are produced; with none, single-offering
 * id, version and label keys are set instead, and getLines returns null. The static helpers
 * compute the derived values and can be called without an instance.
 */
package com.ibm.cic.dev.core.newTestFix;

import com.ibm.cic.author.core.AuthorUserOptions;
import com.ibm.cic.common.core.model.IOffering;
import com.ibm.cic.common.core.model.utils.OfferingUtil;
import com.ibm.cic.common.core.repository.ICicLocation;
import com.ibm.cic.common.core.utils.FileURLUtil;
import com.ibm.cic.common.core.utils.NLS;

import java.io.File;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.eclipse.core.resources.IProject;
import org.eclipse.osgi.service.resolver.VersionRange;
import org.osgi.framework.Version;

/**
 * Implementation of replacement variables for Test fixes.
 */
public class TestFixVariables implements ReplaceVariables.IReplacementVariables, ReplaceLines.ILineReplacementVariables {
    /**
     * Raw map from variable name to string value, filled only in the constructor and exposed
     * read-only through getMap. A key that was never put, such as "project.build" when no build
     * project is given, yields null from getValue.
     */
    private Map vars = new HashMap();

    /**
     * Stays null unless other offerings were given, so getLines returns null for the readme key in
     * the single-offering case.
     */
    private String[] readmeApplicableOfferings;
    
    /**
     * Constructor
     */
    public TestFixVariables(IProject buildProject, IOffering offering, Collection<IOffering> otherOfferings, String fixId, TestFixAparInfo aparInfo) {
        ICicLocation location = offering.getRepository().getLocation();
        String antRepo = null;
        // A file location becomes a repository element with a path attribute. If the conversion
        // throws, antRepo stays null and the url form below is used instead.
        if (FileURLUtil.isFileLocation(location.toString())) {
            try {
                File file = FileURLUtil.toFile(location.toString());
                antRepo = "<repository path='" + file.toString() + "' />"; //$NON-NLS-1$ //$NON-NLS-2$
            }
            catch (MalformedURLException e) {
                e.printStackTrace();
            }
        }
        if (antRepo == null) {
            antRepo = "<repository url='" + location.toURL().toExternalForm() + "'/>"; //$NON-NLS-1$ //$NON-NLS-2$
        }
        
        vars.put("ant.cic.repo.source", antRepo); //$NON-NLS-1$
        vars.put("cic.offering.repo.url", offering.getRepository().getLocationStr()); //$NON-NLS-1$
        if (buildProject != null) {
            vars.put("project.build", buildProject.getName()); //$NON-NLS-1$
        }
        // When fixId is null a default is derived; for example, offering id "a.b" with displayable
        // version "1.0" and APAR "X1" gives "a.b_1.0.fix-X1".
        vars.put("fix.id", fixId != null ? fixId : getDefaultFixId(offering, aparInfo)); //$NON-NLS-1$
        
        if (otherOfferings != null && otherOfferings.size() > 0) {
            // multiple offerings
            ArrayList<IOffering> offerings = new ArrayList<IOffering>(otherOfferings.size()+1);
            // The primary offering goes first, so it leads both the applicability block and the
            // readme lines.
            offerings.add(offering);
            offerings.addAll(otherOfferings);
            vars.put("fix.applicableOfferings", fixApplicableOfferings(offerings)); //$NON-NLS-1$
            this.readmeApplicableOfferings = readmeApplicableOfferings(offerings);
        } else {
            // single offering
            vars.put("offering.id", offering.getIdentity().getId()); //$NON-NLS-1$
            vars.put("offering.internalVersion", offering.getVersion().toString()); //$NON-NLS-1$
            vars.put("offering.displayNameAndVersion", OfferingUtil.getOfferingOrFixLabel(offering)); //$NON-NLS-1$
        }
        // Set whatever the number of offerings, because it does not depend on the branch above.
        vars.put("offering.requiredIM.version", requiredIM(offering).toString()); //$NON-NLS-1$
        
        // aparInfo must be non-null here, and also in getDefaultFixId when no fixId is given.
        vars.put("APAR.id", aparInfo.getAparId()); //$NON-NLS-1$
        // The short description is converted to Windows line endings, matching the "\r\n"
        // separators used in fixApplicableOfferings.
        vars.put("APAR.shortDescription", ReplaceVariables.toWindowsNewLines(aparInfo.getAparShortDescription())); //$NON-NLS-1$
    }

    /**
     * Produces one label per offering, in the collection's iteration order.
     */
    public static String[] readmeApplicableOfferings(Collection<IOffering> offerings) {
        ArrayList<String> lines = new ArrayList<String>(offerings.size());
        for (Iterator<IOffering> iter = offerings.iterator(); iter.hasNext();) {
            IOffering offering = iter.next();
            lines.add(OfferingUtil.getOfferingOrFixLabel(offering));
        }
        return lines.toArray(new String[lines.size()]);
    }
    
    public static String fixApplicableOfferings(Collection<IOffering> offerings) {
        String nl = "\r\n"; //$NON-NLS-1$
        StringBuilder sb = new StringBuilder();
        sb.append("<applicability>").append(nl); //$NON-NLS-1$
        for (Iterator<IOffering> iter = offerings.iterator(); iter.hasNext();) {
            IOffering offering = iter.next();
            // The doubled single quotes are NLS escapes for literal quotes, and {1} appears twice
            // so the tolerance is an exact range of the offering's version; for example, version
            // 1.2.0 gives tolerance='[1.2.0,1.2.0]'.
            String attr = NLS.bind("id=''{0}'' tolerance=''[{1},{1}]'' ", offering.getIdentity(), offering.getVersion()); //$NON-NLS-1$
            sb.append("  <offering ").append(attr).append("/>").append(nl); //$NON-NLS-1$ //$NON-NLS-2$
        }
        sb.append("</applicability>").append(nl); //$NON-NLS-1$
        return sb.toString();
    }
    
    /**
     * Parses the offering's displayable agent minimum tolerance as an OSGi version range and
     * returns its lower bound; for example, "[1.4.1,2.0.0)" yields 1.4.1.
     */
    public static Version requiredIM(IOffering offering) {
        String tolerance = OfferingUtil.getDisplayableAgentMinTolerance(offering);
        VersionRange agentTolerance = new VersionRange(tolerance);
        return agentTolerance.getMinimum();
    }

    /**
     * Returns a new 1.4.1 Version on each call, the same value as the top template tier in
     * PopulateBuildFixProjectFromTemplates.getRequiredIMVersion.
     */
    public static Version getMinimimRequiredIMVersionSupportingMultipleOfferings() {
        return new Version(1, 4, 1);
    }
    
    /** 
     * Answers true if the supplied offering's min-required-IM supports the multiple offerings scheme
     * @return true iff the offering's min-required-IM version is at least the minimum IM version
     * supporting multiple offerings, or the required IM check is skipped
     */
    public static boolean supportsMultipleOfferings(IOffering offering) {
        
        // if the user option is set then this check is disabled
        if (AuthorUserOptions.CIC_PDEV_NEW_FIX_WIZARD_SKIP_REQUIRED_IM_CHECK.isSet()) {
            // With the option set, the offering's tolerance is never parsed.
            return true;
        }
        
        Version requiredIM = requiredIM(offering);
        Version minRequiredIM = NewTestFixFromFeaturePatchOp.getMinimimRequiredIMVersionSupportingMultipleOfferings();
        // Equal versions count as supported: with a threshold of 1.4.1, a required IM of 1.4.1
        // returns true and 1.4.0 returns false.
        if (requiredIM.compareTo(minRequiredIM) >= 0) {
            return true;
        }
        return false;
    }

    public String getValue(String key) {
        // Returns null for unknown keys; the cast holds because the constructor stores only
        // strings.
        return (String) vars.get(key);
    }

    public static String getDefaultFixId(IOffering offering, TestFixAparInfo aparInfo) {
        StringBuilder sb = new StringBuilder(255);
        sb.append(offering.getIdentity().getId());
        sb.append('_');
        sb.append(OfferingUtil.getDisplayableVersion(offering));
        sb.append(".fix-"); //$NON-NLS-1$
        sb.append(aparInfo.getAparId());
        return sb.toString();
    }       
  
    public String toString() {
        return vars.toString();
    }

    /**
     * Get the underlying map with all the variables set.
     */
    public Map getMap() {
        // Read-only view over the live map; nothing in this class writes to vars after the
        // constructor.
        return Collections.unmodifiableMap(vars);
    }

    public String[] getLines(String lineKey) {
        // Only this one key is recognised, and a null lineKey throws NullPointerException.
        if (lineKey.equals("readme.applicableOfferings")) { //$NON-NLS-1$
            return readmeApplicableOfferings;
        }
        return null;
    }
}
