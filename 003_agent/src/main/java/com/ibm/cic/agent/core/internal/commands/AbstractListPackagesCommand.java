/*
 * Prints available packages one per line, with all offerings first and then all fixes, each group
 * ordered by the content comparator. The "-long" and "-features" command-line flags decide which
 * fields each line carries.
 */
package com.ibm.cic.agent.core.internal.commands;

import com.ibm.cic.agent.core.cmd.CmdLine;
import com.ibm.cic.common.core.model.IFeature;
import com.ibm.cic.common.core.model.IFix;
import com.ibm.cic.common.core.model.IIdentity;
import com.ibm.cic.common.core.model.IOffering;
import com.ibm.cic.common.core.model.IOfferingOrFix;
import com.ibm.cic.common.core.model.utils.OfferingUtil;
import com.ibm.cic.common.core.utils.Comparators;
import com.ibm.cic.common.core.utils.OutputFormatter;
import com.ibm.cic.common.core.utils.Util;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.TreeSet;

abstract class AbstractListPackagesCommand extends AbstractCommand
{
    public AbstractListPackagesCommand(String id)
    {
        super(id);
    }

    protected void outputPackages(OutputFormatter output, String tag, Collection<IOffering> availableOfferings,
            Collection<IFix> availableFixes)
    {
        // Both flags come from the shared command line and are read again on every call.
        boolean isLong = CmdLine.CL.containsCommand("-long"); //$NON-NLS-1$
        boolean hasFeatures = CmdLine.CL.containsCommand("-features"); //$NON-NLS-1$
        // Offerings are added before fixes, so fixes always follow every offering; the capacity is
        // the combined size.
        List<IOfferingOrFix> packages = new ArrayList<IOfferingOrFix>(availableOfferings.size() + availableFixes.size());
        packages.addAll(sort(availableOfferings));
        packages.addAll(sort(availableFixes));
        for (IOfferingOrFix pkg : packages)
        {
            if (isLong)
            {
                // In long form a line reads "tag : id_version : name : displayable version", with
                // feature ids appended when requested.
                output.appendNT(new String[] { tag, " : " });
            }
            
            IIdentity identity = pkg.getIdentity();
            output.appendNT(new String[] { identity.getId(), "_", pkg.getVersion().toString() });
            if (isLong)
            {
                output.appendNT(new String[] { " : ", pkg.getName(), " : ", OfferingUtil.getDisplayableVersion(pkg) });
            }
            // Fixes never get a feature column, even with "-features" set.
            if (hasFeatures && pkg instanceof IOffering)
            {
                List<IFeature> features = ((IOffering) pkg).getFilteredFeatures(null);
                output.appendNT(new String[] { " : ", Util.toFeatureIdString(features) });
            }
            // Ends the current package's line before the next one starts.
            output.nl();
        }

    }

    public int getExecutionPoint()
    {
        return 4;
    }

    // ----- private --------------------------
    private static Collection<IOfferingOrFix> sort(Collection<? extends IOfferingOrFix> packages)
    {
        // A TreeSet keeps one entry per comparator-equal group, so packages the comparator treats
        // as equal are printed once.
        Collection<IOfferingOrFix> result = new TreeSet<IOfferingOrFix>(Comparators.CONTENT_COMPARATOR);
        result.addAll(packages);
        return result;
    }

}
