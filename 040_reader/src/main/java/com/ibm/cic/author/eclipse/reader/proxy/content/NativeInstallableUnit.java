/*
 * Builds a native-adapter installable unit and grows its adapter data with install-time
 * operations. Every constructor creates the unit from the factory, tags it with the native adapter
 * id, attaches a NativeAdapterData, then registers predefined selectors and marks it created. The
 * OS and environment-with-executables variants also add a zip of the unit's contents. Later calls
 * add zip, chmod, symlink, delete and invoke steps, most of them grouped under a per-phase perform
 * element that getPerformData finds or creates. Zip artifacts are recorded both in the adapter
 * data and in the inherited artifacts list.
 */
package com.ibm.cic.author.eclipse.reader.proxy.content;

import com.ibm.cic.common.commonNativeAdapterData.ArgCommonNativeData;
import com.ibm.cic.common.commonNativeAdapterData.ChmodCommonNativeData;
import com.ibm.cic.common.commonNativeAdapterData.CreateSymLinkCommonNativeData;
import com.ibm.cic.common.commonNativeAdapterData.FileCommonNativeData;
import com.ibm.cic.common.commonNativeAdapterData.InvokeCommonNativeData;
import com.ibm.cic.common.nativeAdapterData.NativeAdapterData;
import com.ibm.cic.common.commonNativeAdapterData.PerformCommonNativeData;
import com.ibm.cic.common.commonNativeAdapterData.ZipCommonNativeData;
import com.ibm.cic.common.commonNativeAdapterData.fileUtils.DeleteCommonNativeData;
import com.ibm.cic.common.core.model.CicFactory;
import com.ibm.cic.common.core.model.IInstallableUnit;
import com.ibm.cic.common.core.model.adapterdata.CommonAdapterData;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class NativeInstallableUnit extends AbstractInstallableUnit {

	/**
	 * The unit being assembled; every add method changes its adapter data, and toInstallableUnit
	 * hands back this same object.
	 */
	protected IInstallableUnit iu;
	
	/* perform id's */
	public static final String INSTALL_PHASE = "install";
	public static final String POST_INSTALL_CONFIGURE_PHASE = "post_install_configure";
	public static final String UNINSTALL_PHASE = "uninstall";
	
	/**
	 * Prefix for chmod and symlink paths, so names given to those methods are relative to the
	 * plugins folder of the profile cache.
	 */
	private static final String PLUGINS_LOCATION = "${profile:cacheLocation}/plugins/";


	
	/**
	 * Starts with empty adapter data and no artifacts; contents must be added later through
	 * addZipData.
	 */
	public NativeInstallableUnit(String id, String version) {
		super(id, version, ContentKind.IU_NAT);
		iu = CicFactory.getInstance().createInstallableUnit(id, version);
		setAdapterId();

		//create adapter data
		NativeAdapterData nat = new NativeAdapterData();
		iu.setAdapterData(nat);
		createPredefinedSelectors(iu);
		setCreated(iu);
	}
	
	public NativeInstallableUnit(String id, String version, String os) {
		super(id, version, ContentKind.IU_NAT);
		super.setOS(os);
		iu = CicFactory.getInstance().createInstallableUnit(id, version);
		setAdapterId();
		//create adapter data
		NativeAdapterData nat = new NativeAdapterData();
		
		//by default, the contents of a native IU are zipped
		ZipCommonNativeData czip = new ZipCommonNativeData(iu, ".");
		nat.addData(czip);
		nat.addArtifact(czip.getArtifact());
		
		iu.setAdapterData(nat);
		artifacts.add(czip.getArtifact());
		createPredefinedSelectors(iu);
		setCreated(iu);
	}

	/**
	 * Like the OS variant but takes an environment map, and may also add an install-phase chmod +x
	 * for the given executables.
	 */
	public NativeInstallableUnit(String id, String version, Map env, List<String> executableFilenames) {
		super(id, version, ContentKind.IU_NAT);
		super.setEnv(env);
		iu = CicFactory.getInstance().createInstallableUnit(id, version);
		setAdapterId();
		//create adapter data
		NativeAdapterData nat = new NativeAdapterData();
		
		//by default, the contents of a native IU are zipped
		ZipCommonNativeData czip = new ZipCommonNativeData(iu, ".");
		nat.addData(czip);
		nat.addArtifact(czip.getArtifact());
		
		iu.setAdapterData(nat);
		artifacts.add(czip.getArtifact());
		
		if (executableFilenames != null) {
			// if the OS is not win, the executable files will
			// be given execute permissions for installation
			
			if (super.getOS() != null && !super.getOS().equals("win32")) {
				PerformCommonNativeData perform = new PerformCommonNativeData(INSTALL_PHASE, 0);
				ChmodCommonNativeData chmod = new ChmodCommonNativeData("+x", true);
				
				FileCommonNativeData[] files = new FileCommonNativeData[executableFilenames.size()];
				List<String> sortedExecutableFileNames = new ArrayList<String>(executableFilenames);
				// Sorting makes the generated file order independent of the caller's list, e.g.
				// [c, b.sh, a.ini] becomes a.ini (skipped), then b.sh and c.
				Collections.sort(sortedExecutableFileNames);
				Iterator iter = sortedExecutableFileNames.iterator();
				for(int i = 0; iter.hasNext(); i++) {
					String filename = (String)iter.next();
					// plist and ini files are not chmod'ed
					if (filename.endsWith(".plist") || filename.endsWith(".ini")) {
						continue;
					}
					files[i] = new FileCommonNativeData();
					// Names are relative to the install location, so "bin/run" becomes
					// ${context:installLocation}/bin/run.
					files[i].setFileText("${context:installLocation}/" + filename);
					chmod.addFile(files[i]);
				}
				
				// make sure that there is at least one file being chmod'ed
				// before adding the perform data
				if (chmod.getChildren().length > 0) {
					perform.addChild(chmod);
					nat.addData(perform);
				}
			}
		}
	
		createPredefinedSelectors(iu);
		setCreated(iu);
	}
	
	/**
	 * Same as the first constructor but with an environment; no zip is added.
	 */
	public NativeInstallableUnit(String id, String version, Map env) {
		super(id, version, ContentKind.IU_NAT);
		super.setEnv(env);
		iu = CicFactory.getInstance().createInstallableUnit(id, version);
		setAdapterId();
		//create adapter data
		NativeAdapterData nat = new NativeAdapterData();
		iu.setAdapterData(nat);
		createPredefinedSelectors(iu);
		setCreated(iu);
	}
	
	public void setAdapterId() {
		iu.setAdapterId("native");
	}
	
	/**
	 * Overwrites any earlier value, so only the last order string is kept.
	 */
	public void addOrderDependency(String order) {
		iu.getProperties().setProperty("order.dependencies", order);
	}
	
	/* returns the perform data for the phase if it exists, otherwise creates and adds one */
	public PerformCommonNativeData getPerformData(String phase) {
		NativeAdapterData nat = (NativeAdapterData)iu.getAdapterData();
		CommonAdapterData[] children = nat.getChildren();
		for (int i = 0; i < children.length; i++ ){
			CommonAdapterData cad = children[i];
			if (cad instanceof PerformCommonNativeData) {
				PerformCommonNativeData pcnd = (PerformCommonNativeData)cad;
				if (pcnd.getPhases().equals(phase)) {
					return pcnd;
				}
			}
		}
		//no such perform data found, so we'll make it and return it
		PerformCommonNativeData pcnd = new PerformCommonNativeData(phase, 0);
		nat.addData(pcnd);
		return pcnd;
	}
	
	/**
	 * Uses "." as destination, the same as the default zip made by the OS and environment
	 * constructors.
	 */
	public ZipCommonNativeData addZipData() {
		return addZipData(".");
	}

	public ZipCommonNativeData addZipData(String destination) {
		NativeAdapterData nat = (NativeAdapterData)iu.getAdapterData();
		ZipCommonNativeData czip = new ZipCommonNativeData(iu, destination);
		nat.addData(czip);
		nat.addArtifact(czip.getArtifact());
		iu.setAdapterData(nat);
		artifacts.add(czip.getArtifact());
		return czip;
	}
	
	/**
	 * Unlike the one-argument form, the zip is nested under the phase's perform element rather
	 * than the top-level adapter data, while its artifact is still registered on the unit and in
	 * artifacts.
	 */
	public ZipCommonNativeData addZipData(String destination, String phase) {
		NativeAdapterData nat = (NativeAdapterData)iu.getAdapterData();
		iu.setAdapterData(nat);
		ZipCommonNativeData czip = new ZipCommonNativeData(iu, destination);
		PerformCommonNativeData pcnd = getPerformData(phase);
		pcnd.addChild(czip);
		nat.addArtifact(czip.getArtifact());
		artifacts.add(czip.getArtifact());
		return czip;
	}

	/**
	 * Always goes to the install phase; e.g. name "x/run.sh" targets
	 * ${profile:cacheLocation}/plugins/x/run.sh.
	 */
	public void addChmodOp(String name, String permissions, boolean includeChildren) {
		PerformCommonNativeData pcnd = getPerformData(INSTALL_PHASE);
		ChmodCommonNativeData cnd = new ChmodCommonNativeData(permissions, includeChildren);
		FileCommonNativeData fcnd = new FileCommonNativeData();
		fcnd.setFileText(PLUGINS_LOCATION+name);
		cnd.addFile(fcnd);
		pcnd.addChild(cnd);
	}

	public void addSymLinkOp(String link, String target) {
		PerformCommonNativeData pcnd = getPerformData(INSTALL_PHASE);
		// The delete is added before the link creation, so within the install phase any existing
		// entry at the link path is removed before the link is made.
		DeleteCommonNativeData dcnd = new DeleteCommonNativeData(PLUGINS_LOCATION+link,false);
		pcnd.addChild(dcnd);
		CreateSymLinkCommonNativeData cscd = new CreateSymLinkCommonNativeData(PLUGINS_LOCATION+link, PLUGINS_LOCATION+target);
		pcnd.addChild(cscd);
	}
	
	public void addDeleteFileOp(String filename, String phases) {
		// Unlike chmod and symlink, the filename is used as given, without the plugins prefix, and
		// the phase is chosen by the caller.
		PerformCommonNativeData pcnd = getPerformData(phases);
		DeleteCommonNativeData dcnd = new DeleteCommonNativeData(filename,false);
		pcnd.addChild(dcnd);
	}

	public void addInvokeOp(String classname, String classpath, int time, String description, String[] args, String phase) {
		PerformCommonNativeData pcnd = getPerformData(phase);
		InvokeCommonNativeData icnd = new InvokeCommonNativeData(classname, classpath, time, description);
		// Null args adds no argument elements; otherwise each string becomes its own argument
		// element, in array order.
		if(args != null) {
			for(int i = 0; i < args.length; i++) {
				ArgCommonNativeData acnd = new ArgCommonNativeData(); 
				acnd.addArgText(args[i]);
				icnd.addArgument(acnd);
			}
		}
		pcnd.addChild(icnd);
	}
	
	public IInstallableUnit toInstallableUnit() {
		return iu;
	}
	
}
