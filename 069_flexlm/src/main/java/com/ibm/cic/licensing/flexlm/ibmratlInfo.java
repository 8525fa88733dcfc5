/*
 * Supplies the FlexLM vendor identity that FlexCheck.getVendorInfo hands to every License and
 * LicenseSource. It provides the vendor name, a default key strength of 2, one public key for each
 * of strengths 2, 3 and 4, and fixed seed and key arrays.
 */
package com.ibm.cic.licensing.flexlm;

import com.macrovision.flexlm.FlexlmConstants;
import com.macrovision.flexlm.FlexlmException;
import com.macrovision.flexlm.VendorInfo;
import com.macrovision.flexlm.misc.FlexlmPublicKey;

import java.security.PublicKey;

public class ibmratlInfo extends VendorInfo implements FlexlmConstants{	
    public ibmratlInfo() throws FlexlmException
    {
    	super();

    }

    public String getVendorName(){
        return "ibmratl";
    }
      
    public int getDefaultStrength() {
    	return 2;
    }

    public PublicKey getPublicKey(int strength){    		        				
        switch(strength)
        {
        case 2:
            return new FlexlmPublicKey(getVendorName(), "6B9F8CF2E44B11B2275143A030AD910D");

        case 3:
            return new FlexlmPublicKey(getVendorName(), "6CA24414413BADE5C43D2CCB57FE229B6370E90CDA10");

        case 4:
            return new FlexlmPublicKey(getVendorName(), "6BF8971BE8D4192B005973A6605D9D5929EDD6E7A4FBBE4F5B7D6AF1249335");
        }
        // Strengths other than 2, 3 and 4 get no key.
        return null;
    }

    /**
     * Each call returns a new array, so changing one result does not affect later calls.
     */
    public int[] getEncryptionSeeds(){
        // placeholder seeds
        return (new int[] { 0, 0 });
    }

    public int[] getVendorKeys()
    {
        // placeholder keys
        return (new int[] { 0, 0, 0, 0 });
    }

    public int[] getCroKeys()
    {
        // placeholder keys
        return (new int[] { 0, 0 });
    }	

}
