package com.ibm.cic.author.eclipse.reader.proxy.content;

import com.ibm.cic.common.antAdapterData.ant.AntAntData;
import com.ibm.cic.common.antAdapterData.ant.PropertyAntData;
import com.ibm.cic.common.commonNativeAdapterData.PerformCommonNativeData;
import com.ibm.cic.common.commonNativeAdapterData.fileUtils.DeleteCommonNativeData;

import java.util.Map;

/**
 * AntInstallableUnit is a subclass of NativeInstallableUnit that runs ant scripts.
 */
public class AntInstallableUnit extends NativeInstallableUnit {
	public final static String ID = "ant"; //$NON-NLS-1$
	
	/**
	 * Constructs an AntInstallableUnit with id and version
	 * 
	 * @param id  the id of this InstallableUnit 
	 * @param version  the version of this InstallableUnit
	 */
	public AntInstallableUnit(String id, String version)
	{
		super(id, version);
	}

	public AntInstallableUnit(String id, String version, Map env){
		super(id, version, env);
	}
	
	
	public void setAdapterId() {
		// Tags the underlying unit so the ant adapter handles it.
		iu.setAdapterId(ID);
	}

	/**
	 * Adds the ant script path to the ant data in the install phase.
	 * @param path
	 */
	public AntAntData addAntScript(String path, String baseDir) {
		// Same as the three-argument form with the phase fixed to INSTALL_PHASE.
		PerformCommonNativeData data = getPerformData(INSTALL_PHASE);
		AntAntData antData = new AntAntData(path, baseDir);
		data.addChild(antData);
		return antData;
	}

	/**
	 * Adds the ant script path to the ant data in the given phase.
	 * @param path
	 */
	public AntAntData addAntScript(String path, String baseDir, String phase) {
		PerformCommonNativeData performData = getPerformData(phase);
		AntAntData antData = new AntAntData(path, baseDir);
		performData.addChild(antData);
		return antData;
	}

	/**
	 * Add a property to an ant script
	 * @param key
	 * @param value
	 */
	public void addAntProperty(AntAntData antData, String key, String value) {
		// Returned AntAntData from addAntScript is the expected target; properties attach to that
		// one script only.
		antData.addProperty(new PropertyAntData(key, value));
	}

	/**
	 * Adds a delete data for the given path in the given phase
	 */
	public void addDeleteData(String path, boolean recursive, String phase) {
		PerformCommonNativeData performData = getPerformData(phase);
		
		DeleteCommonNativeData deleteData = new DeleteCommonNativeData(path, recursive);
		performData.addChild(deleteData);
	}
}
