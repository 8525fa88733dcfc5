/*
 * Rewrites the XML of shareable units so their Eclipse-adapter installable units use the p2
 * adapter. execute takes every shareable entity from the search and edits the "eclipse" IUs of
 * each SU in place with an XML visitor. It returns all entities, whether changed or not. The
 * visitor retags each iu element, replaces plugin and feature artifact entries with p2Unit
 * elements that carry the parsed id and version, and drops bundle and feature entries.
 */
package com.ibm.cic.dev.p2.ops;

import com.ibm.cic.author.core.internal.operations.IOpLogger;
import com.ibm.cic.common.core.model.adapterdata.impl.MapToLegacyKeyUtil;
import com.ibm.cic.dev.core.CICDevCore;
import com.ibm.cic.dev.core.model.IAuthorContent;
import com.ibm.cic.dev.core.model.IAuthorInstallableUnit;
import com.ibm.cic.dev.core.model.IAuthorRepositorySearch;
import com.ibm.cic.dev.core.model.IAuthorSU;
import com.ibm.cic.dev.core.model.IAuthorShareableEntity;
import com.ibm.cic.common.xml.core.CicXMLCore;
import com.ibm.cic.common.xml.core.model.IXMLElementVisitor;
import com.ibm.cic.common.xml.core.model.IXMLTextModelItem;
import com.ibm.cic.p2.model.P2Tools;

import java.util.ArrayList;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;

public class RawConverter {

    private static final String FEATURE_JAR = ".feature.jar"; //$NON-NLS-1$

    private IOpLogger logger;

    private IAuthorRepositorySearch search;

    public RawConverter(IAuthorRepositorySearch search, IOpLogger log) {
        this.logger = log;
        this.search = search;
    }

    /**
     * Entities that are not SUs are returned untouched, but storing them in the result array
     * requires each one to be IAuthorContent. Any failure that is not a CoreException is wrapped
     * in an error status from CICDevCore and rethrown as a CoreException.
     */
    public IAuthorContent[] execute() throws CoreException {

        try {

            logger.logInfo("Scanning Content."); //$NON-NLS-1$

            IAuthorShareableEntity[] ses = search.getAllSEs();

            ArrayList ret = new ArrayList();

            for (int i = 0; i < ses.length; i++) {

                if (ses[i] instanceof IAuthorSU) {
                    processSU((IAuthorSU) ses[i]);

                }
                ret.add(ses[i]);
            }

            return (IAuthorContent[]) ret.toArray(new IAuthorContent[ret.size()]);

        }
        catch (Exception ex) {

            if (ex instanceof CoreException) {
                throw (CoreException) ex;
            }

            IStatus err = CICDevCore.getDefault().createErrorStatus(ex.getMessage(), ex);

            throw new CoreException(err);

        }

    }

    private void processSU(IAuthorSU su) {

        IAuthorInstallableUnit[] ius = su.getIUs();

        for (int i = 0; i < ius.length; i++) {

            // Only IUs whose adapter id is exactly "eclipse" are converted; IUs with any other
            // adapter are left as they are.
            if ("eclipse".equals(ius[i].getAdapterId())) { //$NON-NLS-1$
                processEclipseIU(ius[i]);
            }
        }

    }

    private void processEclipseIU(IAuthorInstallableUnit iu) {

        // The IU's XML model is edited directly, so the changes land on the entity that execute
        // returns.
        IXMLTextModelItem _xml = iu.getAdapter(IXMLTextModelItem.class);

        EclipseAdapterConverter visitor = new EclipseAdapterConverter();
        _xml.visit(visitor);

    }

    private class EclipseAdapterConverter implements IXMLElementVisitor {

        private static final String FEATURE = "feature"; //$NON-NLS-1$
        private static final String PLUGIN = "plugin"; //$NON-NLS-1$

        public EclipseAdapterConverter() {
        }

        /**
         * iu elements get adapterId "p2Eclipse". For adapterSpecificData, the children are walked
         * from the array fetched before the loop. Returns true in every case.
         */
        public boolean visit(IXMLTextModelItem item) {
            if (item.getName().equals("iu")) { //$NON-NLS-1$
                item.setAttributeValue("adapterId", "p2Eclipse"); //$NON-NLS-1$ //$NON-NLS-2$
            }
            else if (item.getName().equals("adapterSpecificData")) { //$NON-NLS-1$
                IXMLTextModelItem[] children = item.getChildren();

                for (int i = 0; i < children.length; i++) {
                    if (children[i].getName().equals("artifact")) { //$NON-NLS-1$

                        // Artifacts whose type is neither plugin nor feature, or that have no
                        // type, are kept as they are.
                        String type = children[i].getAttributeValue("type"); //$NON-NLS-1$

                        if (PLUGIN.equals(type)) {
                            convertPluginArtifact(children[i]);
                        }
                        else if (FEATURE.equals(type)) {
                            convertFeatureArtifact(children[i]);
                        }
                    }
                    else if (children[i].getName().equals("bundle") //$NON-NLS-1$
                             || children[i].getName().equals("feature")) { //$NON-NLS-1$
                        item.removeChild(children[i]);
                    }
                }

                return true;
            }

            return true;
        }
    }

    /**
     * MapToLegacyKeyUtil splits the key into identity and version. The artifact element is then
     * replaced by one p2Unit, which is appended at the end of its parent, not at the old position.
     */
    private void convertPluginArtifact(IXMLTextModelItem xml) {

        String key = xml.getAttributeValue("key"); //$NON-NLS-1$

        MapToLegacyKeyUtil.ColonArtifactKeyInfo info = MapToLegacyKeyUtil.parseForColonArtifactKey(key);

        String id = info.getIdentity();
        String ver = info.getVersion();

        IXMLTextModelItem p2unitTag = CicXMLCore.getDefault().createItem("p2Unit"); //$NON-NLS-1$
        p2unitTag.setAttributeValue("id", id); //$NON-NLS-1$
        p2unitTag.setAttributeValue("version", ver); //$NON-NLS-1$

        IXMLTextModelItem parent = xml.getParent();
        parent.removeChild(xml);
        parent.addChild(p2unitTag);

    }

    /**
     * A feature artifact becomes two p2Units with the same version: one with the group id from
     * P2Tools and one with the id plus ".feature.jar". For example, id "org.x" gives the jar unit
     * "org.x.feature.jar". The group unit is appended before the jar unit.
     */
    private void convertFeatureArtifact(IXMLTextModelItem xml) {
        String key = xml.getAttributeValue("key"); //$NON-NLS-1$

        MapToLegacyKeyUtil.ColonArtifactKeyInfo info = MapToLegacyKeyUtil.parseForColonArtifactKey(key);

        String id = info.getIdentity();
        String ver = info.getVersion();
        String group = P2Tools.toFeatureGroupId(id);
        String jar = id + FEATURE_JAR;

        IXMLTextModelItem jarUnit = CicXMLCore.getDefault().createItem("p2Unit"); //$NON-NLS-1$
        IXMLTextModelItem groupUnit = CicXMLCore.getDefault().createItem("p2Unit"); //$NON-NLS-1$

        jarUnit.setAttributeValue("id", jar); //$NON-NLS-1$
        groupUnit.setAttributeValue("id", group); //$NON-NLS-1$

        jarUnit.setAttributeValue("version", ver); //$NON-NLS-1$
        groupUnit.setAttributeValue("version", ver); //$NON-NLS-1$

        IXMLTextModelItem parent = xml.getParent();
        parent.removeChild(xml);
        parent.addChild(groupUnit);
        parent.addChild(jarUnit);

    }

}
