package com.ibm.cic.dev.p2.generator;

import com.ibm.cic.dev.core.index.IndexUtils;
import com.ibm.cic.dev.p2.generator.internal.template.PluginT;

import org.osgi.framework.Version;

/**
 * 
 *Defines the naming styles and conventions used by the generator. This 
 *is public as it can be referenced by clients who are modifying
 *or consuming generator output. Consumers must not assume that any
 *naming convention will persist in the long-term.
 * 
 * 
 * 
 */
public class GeneratorNomenclature {
    private static final String PLUGIN_SEL_PREFIX = "plugin_"; //$NON-NLS-1$
    private static final String FEATURE_SEL_PREFIX = "feature_"; //$NON-NLS-1$

    /**
     * Example: feature id org.x gives "feature_org.x".
     */
    public static String makeFeatureSelector(String featureId) {
        return FEATURE_SEL_PREFIX + featureId;
    }

    public static String makePluginSelector(PluginT plugin) {
        return makePluginSelector(plugin.getId(), plugin.getVersionStr(), plugin.getSingleton());
    }

    /**
     * A singleton gives "plugin_<id>" with no version. A non-singleton gives id plus
     * major.minor.micro, e.g. a.b with 1.2.3.v1 gives "plugin_a.b_1.2.3" without the qualifier. It
     * gives null when the version cannot be parsed.
     */
    public static String makePluginSelector(String pluginId, String version, boolean singleton) {
        StringBuffer buf = new StringBuffer(PLUGIN_SEL_PREFIX);
        buf.append(pluginId);
        if (!singleton) {
            Version ver = IndexUtils.safeToVersion(version);
            if (ver != null) {                
                buf.append('_');
                buf.append(ver.getMajor());
                buf.append('.');
                buf.append(ver.getMinor());
                buf.append('.');
                buf.append(ver.getMicro());
                if (singleton) {
                    buf.append('.');
                    buf.append(ver.getQualifier());
                }
                return buf.toString();  
            }
            return null;
        }
        return buf.toString();
    }

}
