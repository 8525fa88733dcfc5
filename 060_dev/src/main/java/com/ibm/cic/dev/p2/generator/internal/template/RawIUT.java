/*
 * Template for an install unit reached through a requirement rather than as a plugin or feature.
 * It keeps the unit as its root reference, along with the requirement and the entity that
 * referenced it. getSelection ANDs the unit's filter, the requirement's filter when the two are
 * not equivalent, and a selectedBy element for the given selector. When neither filter is present,
 * it returns the selectedBy element alone. Two raw IUs with the same id are equal and the hash
 * code uses only the id, so a container keeps one raw IU per id, whatever the version.
 */
package com.ibm.cic.dev.p2.generator.internal.template;

import com.ibm.cic.common.core.utils.Util;
import com.ibm.cic.common.xml.core.CicXMLCore;
import com.ibm.cic.common.xml.core.model.IXMLTextModelItem;
import com.ibm.cic.dev.core.internal.SelectionExpressionTools;
import com.ibm.cic.dev.p2.internal.FilterVisitor;
import com.ibm.cic.p2.model.CicP2Model;
import com.ibm.cic.p2.model.IFilterNode;
import com.ibm.cic.p2.model.IFilterParser;
import com.ibm.cic.p2.model.IP2InstallUnit;
import com.ibm.cic.p2.model.IP2Require;

import java.util.ArrayList;

import org.eclipse.core.runtime.CoreException;

/**
 * Represents a "raw" IU that was derived from a requires dependency
 */
public class RawIUT extends EclipseEntityT {

    EclipseEntityT fRefBy;
    IP2Require fRequire;

    public RawIUT(IP2InstallUnit unit, IP2Require require,
            EclipseEntityT referencedBy) {
        fRefBy = referencedBy;
        P2ReferenceT ref = new P2ReferenceT(unit);
        // Registers the unit both as root and in the reference list, so
        // ServiceUnitT.getReferencedP2Units collects it.
        setRootP2Reference(ref);
        fId = unit.getId();
        fVersion = unit.getVersionStr();
        fRequire = require;
    }

    /*
     * Get the req-if element that identifies the selection that denotes the
     * raw IU.
     */
    public IXMLTextModelItem getSelection(String entitySelector)
            throws CoreException {
        // The selectedBy element carries the selector id and is always in the result, either alone
        // or as the last AND operand.
        IXMLTextModelItem entitySelBy = CicXMLCore.getDefault().createItem(
                "selectedBy");
        entitySelBy.setAttributeValue("id", entitySelector);
        // AND together the filter of the p2 unit, the filter of the
        // requirement and the selection by the given selector.
        ArrayList toAnd = new ArrayList();
        String iuFilter = getRootP2Reference().getP2Unit().getFilter();
        String reqFilter = fRequire.getFilter();
        IXMLTextModelItem iuExp = null;
        IXMLTextModelItem reqExp = null;

        // Each non-empty filter string is parsed into a filter tree, and FilterVisitor converts
        // that tree into an XML selection expression.
        if (iuFilter != null && iuFilter.length() > 0) {
            IFilterParser fp = CicP2Model.getDefault().createFilterParser();
            IFilterNode root = fp.parse(iuFilter);
            FilterVisitor v = new FilterVisitor();
            root.acceptVisitor(v);
            iuExp = v.getResults();
            toAnd.add(iuExp);
        }
        if (reqFilter != null && reqFilter.length() > 0) {
            IFilterParser fp = CicP2Model.getDefault().createFilterParser();
            IFilterNode root = fp.parse(reqFilter);
            FilterVisitor v = new FilterVisitor();
            root.acceptVisitor(v);
            reqExp = v.getResults();
            // If the unit's filter and the requirement's filter give equivalent expressions, there
            // are two operands: the unit expression and selectedBy. If they differ, there are
            // three.
            if (iuExp == null
                    || !SelectionExpressionTools.equivalent(iuExp, reqExp)) {
                // lets not duplicate
                toAnd.add(reqExp);
            }
        }
        IXMLTextModelItem[] andArr = null;
        // The selector is appended only when some filter exists, so the AND never has a single
        // operand.
        if (toAnd.size() > 0) {
            toAnd.add(entitySelBy);
            andArr = (IXMLTextModelItem[]) toAnd
                    .toArray(new IXMLTextModelItem[toAnd.size()]);
        }

        if (andArr != null) {
            return SelectionExpressionTools.andSelections(andArr);
        } else {
            return entitySelBy;
        }
    }

    public FeatureT getReferencingFeature() {
        // fRefBy is the entity given to the constructor. Each accessor returns it only when it has
        // the requested type, and null otherwise.
        if (fRefBy instanceof FeatureT) {
            return (FeatureT) fRefBy;
        }
        return null;
    }

    public PluginT getReferencingPlugin() {
        if (fRefBy instanceof PluginT) {
            return (PluginT) fRefBy;
        }
        return null;
    }

    public boolean equals(Object other) {
        boolean eq = super.equals(other);
        // Falls back to id equality with another RawIUT, so the same id at versions 1.0 and 2.0
        // compares equal; hashCode hashes only fId to match.
        if (!eq && other instanceof RawIUT) {
            RawIUT otherIu = (RawIUT) other;
            if (otherIu.fId.equals(fId)) {
                return true;
            }
        }
        return eq;
    }

    public int hashCode() {
        return Util.hashCode(new Object[] { fId });
    }
}
