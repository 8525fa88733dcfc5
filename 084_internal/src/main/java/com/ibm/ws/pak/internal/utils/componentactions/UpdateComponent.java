package com.ibm.ws.pak.internal.utils.componentactions;

import com.ibm.ws.pak.internal.NIFConstants;
import com.ibm.ws.pak.internal.NIFPlugin;
import com.ibm.ws.pak.internal.utils.StringUtils;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;

/**
 * A component action: it applies to "component" when one of its "featureids" (";"-separated) is
 * among the installed features, which the engine gives in the "installedfeatures" property. An
 * action without featureids always applies.
 */
public class UpdateComponent extends NIFPlugin {

    public boolean isRequiredFeaturePresent() throws IOException {
        String[] asRequired = StringUtils.convertStringToTokenArray(getParamValue("featureids"), ";");
        if (asRequired.length == 0) {
            return true;
        }
        List listInstalled = Arrays.asList(StringUtils.convertStringToTokenArray(NIFConstants.getProperty("installedfeatures"), ";"));
        for (int i = 0; i < asRequired.length; i++) {
            if (listInstalled.contains(asRequired[i])) {
                return true;
            }
        }
        return false;
    }

    protected String[] getRequiredParams() {
        return new String[] { "component" };
    }

    protected String[] getOptionalParams() {
        return new String[] { "featureids", "installroot" };
    }
}
