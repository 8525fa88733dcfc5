/*
 * Supplies the FlexLM library with vendor data under the name returned by getVendorName: public
 * keys by type, encryption seeds, vendor keys, CRO keys and a default strength.
 */
package com.ibm.cic.licensing.flexlm;

import com.macrovision.flexlm.FlexlmConstants;
import com.macrovision.flexlm.FlexlmException;
import com.macrovision.flexlm.VendorInfo;
import com.macrovision.flexlm.misc.FlexlmPublicKey;

import java.security.PublicKey;

public class ibmratlInfo extends VendorInfo implements FlexlmConstants {

	public ibmratlInfo() throws FlexlmException {
		super();
	}

	public java.lang.String getVendorName() {
		return "ibmratl";
	}

	/**
	 * Types 2, 3 and 4 each get a new key built from the vendor name and a fixed hex string. Any
	 * other type yields null, so callers must handle a missing key.
	 */
	public java.security.PublicKey getPublicKey(int type) {
		switch (type) {
		case 2:
			return new FlexlmPublicKey(getVendorName(), "6B9F8CF2E44B11B2275143A030AD910D");
		case 3:
			return new FlexlmPublicKey(getVendorName(), "6CA24414413BADE5C43D2CCB57FE229B6370E90CDA10");
		case 4:
			return new FlexlmPublicKey(getVendorName(), "6BF8971BE8D4192B005973A6605D9D5929EDD6E7A4FBBE4F5B7D6AF1249335");
		}
		return null;
	}

	/**
	 * This and the other key getters build a new array on each call, so a caller changing one
	 * result does not affect later calls.
	 */
	public int[] getEncryptionSeeds() {
		int[] seeds = {
				(int) 0x00000000 ,
						(int) 0x00000000
		};
		return seeds;
	}

	public int[] getVendorKeys() {
		int[] keys = {
				(int) 0x00000000 ,
						(int) 0x00000000 ,
						(int) 0x00000000 ,
						(int) 0x00000000
		};
		return keys;
	}

	public int[] getCroKeys() {
		int[] key = {
				(int) 0x00000000 ,
						(int) 0x00000000
		};
		return key;
	}

	public int getDefaultStrength() {
		return 2;
	}
}
