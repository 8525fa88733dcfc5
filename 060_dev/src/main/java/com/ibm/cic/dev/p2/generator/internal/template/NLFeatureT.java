/*
 * Feature template for national-language content: it reports itself as NL, so getIsFeature is
 * false, and returns the same locale array it was given, without copying it.
 */
package com.ibm.cic.dev.p2.generator.internal.template;

public class NLFeatureT extends SuFragmentFeatureT {

    private String[] locales;

    public NLFeatureT(String id, String ver, String[] locales) {
        super(id, ver, false, false);
        this.locales = locales;
    }

    public boolean getIsNL() {
        return true;
    }
    public String[] getLocales() {
        return locales;
    }

}
