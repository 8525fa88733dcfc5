package com.ibm.cic.licensing.lum.enroll;

import com.ibm.cic.licensing.common.util.LicUserUtils;

import java.util.Properties;

/**
 * Reads the content of the ECF (.lic file) to create a LicData.
 */
public class LicReader{
	
	
	/**
	 * One shared instance for all callers: each parse overwrites it, and concurrent calls share
	 * it.
	 */
	private static LicData licdata = new LicData();

	public static LicData getLicData(String ecfPath){
		parse(ecfPath);
		return licdata;
	}

	private static  void parse(String loc)
	{

		// the problem with this though is that it doesn't retain the comment lines inside the file
		Properties prop = LicUserUtils.loadProperties(loc);

		// Fields are set only when VendorID is present; otherwise the previous values stay in
		// place.
		if(prop.getProperty(LicData.VERDOR_ID)!=null){
			licdata.setExpirationTS(prop.getProperty(LicData.LICENSE_END_DATE));
			licdata.setProductAnnotation(prop.getProperty(LicData.PRODUCT_ANNOTATION));
			licdata.setProductId(prop.getProperty(LicData.PRODUCT_ID));
			licdata.setProductName(prop.getProperty(LicData.PRODUCT_NAME));
			licdata.setProductPassword(prop.getProperty(LicData.PRODUCT_PASSWORD));
			licdata.setProductVersion(prop.getProperty(LicData.PRODUCT_VERSION));
			licdata.setSerialNumber(prop.getProperty(LicData.SERIAL_NUM));
			licdata.setVendorID(prop.getProperty(LicData.VERDOR_ID));
			licdata.setVendorName(prop.getProperty(LicData.VENDOR_NAME));
			// check for try/buy	
			String tryAndBuy = prop.getProperty(LicData.TRY_AND_BUY);
			if(tryAndBuy!=null && tryAndBuy.equalsIgnoreCase(LicData.YES)){
				licdata.setTryAndBuy(true);
			} else {
				licdata.setTryAndBuy(false);
			}
		}
	}

}
