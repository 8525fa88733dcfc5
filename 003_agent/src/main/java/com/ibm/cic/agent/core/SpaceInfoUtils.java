/*
 * Estimates how much disk space a set of agent jobs needs and checks it against the free space on
 * each drive. Jobs are grouped by profile, and Agent.getInstance().getSizeInfo fills in
 * install-location and cache-location sizes for each group. Results are packed as three-element
 * lists of install, temporary and total bytes: getEclipseCacheLocationSizeListMap builds one for
 * the cache, and getInstallLocationDriveSizeListMap builds one per install drive. verifySpaceInfo
 * then sums the totals (index 2) per drive and compares each sum with free space.
 * validateAvailableSpace runs these steps in that order.
 */
package com.ibm.cic.agent.core;

import com.ibm.cic.agent.internal.core.Messages;
import com.ibm.cic.common.core.model.utils.MaxInstallSizeInfo;
import com.ibm.cic.common.core.utils.DeviceSystem;
import com.ibm.cic.common.core.utils.PlatformUtils;
import com.ibm.cic.common.core.utils.Statuses;
import com.ibm.cic.common.downloads.FormatUtil;
import com.ibm.cic.common.downloads.SizeInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;

/**
 * Static helpers only; the class keeps no state between calls.
 */
public class SpaceInfoUtils {
	
	/**
	 * A null or blank location gives 0 without asking the device for free space.
	 */
	public static long getAvailableSpaceInLong(String location) {
		
		if (location == null) return 0L;
		if (location.trim().length() == 0) return 0L;

		File file = new File(location);
		
		long size = DeviceSystem.getFreeSpace(file);
		return size;
	}
	
	
	/**
	 * A size of -1 from the lookup is shown as zero bytes instead of a negative amount.
	 */
	public static String getAvailableSpace(String location) {
		
		
		long size = getAvailableSpaceInLong(location);

		if (size == -1)
			return FormatUtil.formatBytes(0);
		
		return FormatUtil.formatBytes(size);
	}
	
	/**
	 * Each profile maps to its jobs in input order; keys are matched by Profile's equals and
	 * hashCode, so equal profiles share one list.
	 */
	public static Map<Profile, List<AgentJob>> createProfileJobsMap(List<AgentJob> jobs) {
		Map<Profile, List<AgentJob>> profileJobListMap = new HashMap<Profile, List<AgentJob>>();
		
		for (AgentJob job: jobs){
			Profile profile = job.getProfile();
			List<AgentJob> jobList = profileJobListMap.get(profile);
			if (jobList == null){
				jobList = new ArrayList<AgentJob>();
				jobList.add(job);
				profileJobListMap.put(profile, jobList);
			}
			else{
				jobList.add(job);
			}
		}
		return profileJobListMap;
	}
	
	/**
	 * Adds up sizes across every profile that is neither a license nor an agent profile, and
	 * returns null when there is no such profile. The result is [cache install size, max install
	 * size minus cache install size, max install size]; for example, a cache install of 300 and a
	 * max of 500 give [300, 200, 500].
	 */
	public static List<Long> getEclipseCacheLocationSizeListMap(List<AgentJob> selectedJobs, IProgressMonitor monitor){
		List<Long> eclipseCacheLocationSizeList = null;
		
		Map<Profile, List<AgentJob>> profileJobListMap = createProfileJobsMap(selectedJobs);
		FeatureSizeInfo cacheLocationSizeInfo = null;
		
		for(Map.Entry<Profile, List<AgentJob>> entry: profileJobListMap.entrySet()){
			Profile profile = entry.getKey();
			
			if (profile.isLicenseProfile() || profile.isAgentProfile()) continue;
			
			FeatureSizeInfo totalSizeInfo = getTotalSizeInfo(entry.getValue(), monitor);
			
			// The first profile's FeatureSizeInfo becomes the accumulator, so each later add
			// changes that object in place.
			if(cacheLocationSizeInfo == null){
				cacheLocationSizeInfo = totalSizeInfo;
			}
			else{
				cacheLocationSizeInfo.add(totalSizeInfo);
			}
		}
		
		if(cacheLocationSizeInfo != null){
			long cacheLocationInstallSize = cacheLocationSizeInfo.getCacheLocationSizeInfo().getInstallSize();
			long maxInstallSize = cacheLocationSizeInfo.getMaxInstallSize();
			long tempSize = maxInstallSize - cacheLocationInstallSize;
			eclipseCacheLocationSizeList = Arrays.asList(new Long[]{cacheLocationInstallSize, tempSize, maxInstallSize});
			}
		
		
		return eclipseCacheLocationSizeList;
	}
	
	
	/**
	 * Builds per-drive lists of [install, temp, total] and skips license profiles. An ordinary
	 * profile adds only its install-location size, with zero temp. The agent profile counts cache
	 * plus install-location size as install, and cache max minus cache install as temp. For
	 * example, cache install 100, cache max 150 and install location 40 give [140, 50, 190].
	 */
	public static Map<String, List<Long>> getInstallLocationDriveSizeListMap(List<AgentJob> selectedJobs, IProgressMonitor monitor){
		Map<String, List<Long>> driveSizeListMap = new HashMap<String, List<Long>>();
		
		Map<Profile, List<AgentJob>> profileJobListMap = createProfileJobsMap(selectedJobs);
		
		for(Map.Entry<Profile, List<AgentJob>> entry: profileJobListMap.entrySet()){
			Profile profile = entry.getKey();

			if(profile.isLicenseProfile()) continue;
			
			FeatureSizeInfo sizeInfo = getTotalSizeInfo(entry.getValue(), monitor);
		
			if(!profile.isAgentProfile()){				
				
				long installLocationSize = sizeInfo.getInstallLocationSizeInfo().getInstallSize();
				String installLocationDrive = PlatformUtils.getLocationDevice(profile.getInstallLocation());
				
				List<Long> sizeList = Arrays.asList(new Long[]{installLocationSize, 0L, installLocationSize});
				
				pushToDriveSizeListMap(driveSizeListMap, installLocationDrive, sizeList);
				// Stops here so the agent-profile arithmetic below runs only for the agent
				// profile.
				continue;
			}
			
			MaxInstallSizeInfo imCacheSizeInfo = sizeInfo.getCacheLocationSizeInfo();

			long imInstallSize = imCacheSizeInfo.getInstallSize() + sizeInfo.getInstallLocationSizeInfo().getInstallSize();  
			
			long imTempSize = imCacheSizeInfo.getMaxSize() - imCacheSizeInfo.getInstallSize();
			
			long imTotalSize = imInstallSize + imTempSize;
			
			List<Long> sizeList = Arrays.asList(new Long[]{imInstallSize, imTempSize, imTotalSize});
			String imInstallLocationDrive = PlatformUtils.getLocationDevice(profile.getInstallLocation());
			
			pushToDriveSizeListMap(driveSizeListMap, imInstallLocationDrive, sizeList);
		}
		
		return driveSizeListMap;
	}
	
	/**
	 * On Windows the drive label is uppercased so that "c:" and "C:" land on one key. A drive seen
	 * before gets a new list holding the element-wise sum, so [10, 0, 10] plus [5, 2, 7] becomes
	 * [15, 2, 17]. A new drive stores the caller's list as given.
	 */
	private static void pushToDriveSizeListMap(Map<String, List<Long>> driveSizeMap, String driveLabel, List<Long> sizeValueList){
		if ("win32".equals(Platform.getOS())) //$NON-NLS-1$
			driveLabel = driveLabel.toUpperCase();
		List<Long> sizeForDrive = driveSizeMap.get(driveLabel);
		if(sizeForDrive != null){
			List<Long> newSizeList = new ArrayList<Long>();
			for(int i = 0 ; i < sizeValueList.size(); i++){
				newSizeList.add(sizeValueList.get(i) + sizeForDrive.get(i));
			}
			driveSizeMap.put(driveLabel, newSizeList);
			return;
		}
		driveSizeMap.put(driveLabel, sizeValueList);
	}
	
	/**
	 * Keeps a single running total per drive, with the same Windows case folding as
	 * pushToDriveSizeListMap; an undefined size adds nothing.
	 */
	private static void pushToDriveSizeMap(Map<String, Long> driveSizeMap, String driveLabel, Long sizeValue){
		if (sizeValue.longValue() == SizeInfo.UNDEFINED)
			return;
		if ("win32".equals(Platform.getOS())) //$NON-NLS-1$
			driveLabel = driveLabel.toUpperCase();
		Long sizeForDrive = driveSizeMap.get(driveLabel);
		if(sizeForDrive == null){
			driveSizeMap.put(driveLabel, sizeValue);
			return;
		}
		driveSizeMap.put(driveLabel, sizeForDrive + sizeValue);
	}
	

	/**
	 * Fresh SizeInfo and MaxInstallSizeInfo objects are passed as out parameters for the Agent to
	 * fill for just these jobs, then wrapped together.
	 */
	private static FeatureSizeInfo getTotalSizeInfo(List<AgentJob> selected, IProgressMonitor monitor){
		AgentJob[] selectedJobs = selected.toArray(new AgentJob[selected.size()]);

		SizeInfo installLocationSize = new SizeInfo();
		MaxInstallSizeInfo cacheLocationSize = new MaxInstallSizeInfo();
		Agent.getInstance().getSizeInfo(selectedJobs, installLocationSize, cacheLocationSize, monitor);
		
		return new FeatureSizeInfo(installLocationSize, cacheLocationSize);
	}
	
	
	
	/**
	 * A null message selects the built-in insufficient-space text.
	 */
	public static IStatus verifySpaceInfo(List<Long> eclipseCacheLocationSizeList, Map<String, List<Long>> installLocationSizeMap, Map<String, Long> resultSizeMap){
		return verifySpaceInfo(eclipseCacheLocationSizeList, installLocationSizeMap, resultSizeMap, null);
	}
	
	/**
	 * resultSizeMap is cleared and refilled with the total bytes required per drive, so the caller
	 * can read it afterwards. When it is null, a local map is used and the totals are not
	 * returned. Lists whose size is not 3 are ignored. The cache total is charged to the cache
	 * location's device, so it adds to any install total on the same drive.
	 */
	public static IStatus verifySpaceInfo(List<Long> eclipseCacheLocationSizeList, Map<String, List<Long>> installLocationSizeMap, Map<String, Long> resultSizeMap, String errMessage){
		if (resultSizeMap == null)
			resultSizeMap = new HashMap<String, Long>();
		else
			resultSizeMap.clear();

		//consolidate cache and install location drives
		if(eclipseCacheLocationSizeList != null && eclipseCacheLocationSizeList.size() == 3){
			String cacheLocationDrive = PlatformUtils.getLocationDevice(CacheLocationManager.getInstance().getCacheLocation());
			pushToDriveSizeMap(resultSizeMap, cacheLocationDrive, eclipseCacheLocationSizeList.get(2));
		}
		for(Map.Entry<String, List<Long>> entry: installLocationSizeMap.entrySet()){
			String drive = entry.getKey();
			List<Long> sizeList = entry.getValue();
			if (sizeList != null && sizeList.size() == 3) {
				pushToDriveSizeMap(resultSizeMap, drive, sizeList.get(2));
			}
		}
		
		// Returns at the first drive found short. HashMap iteration order is unspecified, so when
		// several drives are short, which one gets reported is not fixed.
		for(Map.Entry<String, Long> entry: resultSizeMap.entrySet()){
			String driveName = entry.getKey();
			long requiredSize = entry.getValue();
			
			// The drive label from getLocationDevice is itself used as the location for the
			// free-space query.
			long availableSpace = getAvailableSpaceInLong(driveName);
			// A custom message receives only the drive name. The default message also gets the
			// formatted available and required sizes, for example 100 bytes free against 190
			// needed.
			if(availableSpace < requiredSize)
					return errMessage != null ? Statuses.ERROR.get(errMessage, driveName) : 
					Statuses.ERROR.get(Messages.SpaceInfoUtils_Insufficient_Disk_Space, driveName, FormatUtil.formatBytes(availableSpace), FormatUtil.formatBytes(requiredSize));
		}
		
		return Status.OK_STATUS;
	}

	
	
	/**
	 * Both size passes call getSizeInfo once per profile, each with its own null progress monitor.
	 */
	public static IStatus validateAvailableSpace(List<AgentJob> agentJobs){
		List<Long> eclipseCacheLocationSizeList = getEclipseCacheLocationSizeListMap(agentJobs, new NullProgressMonitor());
		Map<String, List<Long>> installLocationSizeMap = getInstallLocationDriveSizeListMap(agentJobs, new NullProgressMonitor());
		return verifySpaceInfo(eclipseCacheLocationSizeList, installLocationSizeMap, null);
	}
}
