/*
 * Stores each artifact's disk number and disk count as extra attributes in a table of contents,
 * and reads them back. All file work goes to ArtifactTableOfContents, always with one shared
 * parameter set that names datoc.xml under toc/. The setters wrap an artifact in a VolumeArtifact
 * and put string attributes in its map. getDiskInfo looks an artifact up in a loaded TocHolder and
 * parses those strings into a DiskInfo.
 */
package com.ibm.cic.common.core.volrepo;

import com.ibm.cic.common.core.artifactrepo.impl.ArtifactTableOfContents;
import com.ibm.cic.common.core.artifactrepo.impl.ArtifactTocModel;
import com.ibm.cic.common.core.model.adapterdata.IArtifact;
import com.ibm.cic.common.downloads.ContentInfo;
import com.ibm.cic.common.downloads.IContentInfo;

import java.io.IOException;
import java.net.URL;
import java.util.SortedMap;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;

public class VolumesArtifactTableOfContents {
	

	
	private static final String ATTR_DISK = "disk"; //$NON-NLS-1$
	private static final String ATTR_DISK_COUNT = "diskCount"; //$NON-NLS-1$
	
	/**
	 * These two names go to the shared parameters as the extra attribute names, and the setters
	 * and getDiskInfo use the same keys.
	 */
	private static final String[] EXTRA_ATTRIBUTE_NAMES = new String[]{ATTR_DISK, ATTR_DISK_COUNT};
	
	static class SetParameters extends ArtifactTableOfContents.Parameters {
		SetParameters() {
			super(VolumeBase.DISK_DATOC_XML, VolumeBase.DISK_DATOC_DIR, null, false, false, false, false, EXTRA_ATTRIBUTE_NAMES);
		}
	};
	/**
	 * One shared instance, so every add, remove and read in this class uses the same file name,
	 * folder and attribute list.
	 */
	private static final SetParameters SET_PARAMS = new SetParameters();
	
	public static class VolumeArtifact extends ArtifactTableOfContents.ArtifactWithExtraTocInfo {
		public VolumeArtifact(IArtifact artifact) {
			super(artifact);
		}

		@Override
		public IContentInfo getContentInfo() {
			// A volume artifact reports the empty content info instead of whatever the wrapped
			// artifact carries.
			return ContentInfo.EMPTY_CONTENT_INFO;
		}
	}
	
	/**
	 * Reuses an artifact that is already a VolumeArtifact. Calling setArtifactDisk and then
	 * setArtifactDiskCount on its result puts both attributes on one wrapper instead of nesting
	 * wrappers.
	 */
	private static VolumeArtifact wrapWithExtraInfo(IArtifact artifact) {
		if (artifact instanceof VolumeArtifact) {
			VolumeArtifact va = (VolumeArtifact)artifact;
			return va;
		}
		VolumeArtifact va = new VolumeArtifact(artifact);
		return va;
	}
	
	public static VolumeArtifact setArtifactDisk(IArtifact artifact, int index) {
		VolumeArtifact va = wrapWithExtraInfo(artifact);
		va.getExtraInfo().getAttributeMap().put(ATTR_DISK, Integer.toString(index));
		return va;
	}
	
	public static VolumeArtifact setArtifactDiskCount(IArtifact artifact, int count) {
		VolumeArtifact va = wrapWithExtraInfo(artifact);
		va.getExtraInfo().getAttributeMap().put(ATTR_DISK_COUNT, Integer.toString(count));	
		return va;
	}
	

	public static void addOrUpdateTocArtifacts(IPath contentFolderPath, IArtifact[] artifacts) throws Exception {
		ArtifactTableOfContents.addOrUpdateTocArtifacts(SET_PARAMS, contentFolderPath, artifacts);
	}
	
	public static void removeTocEntries(IPath contentFolderPath, IArtifact[] artifactsToRemove) throws Exception {
		ArtifactTableOfContents.removeTocEntries(SET_PARAMS, contentFolderPath, artifactsToRemove);
	}
	
	public static ArtifactTableOfContents.TocHolder getToc(IPath contentFolderPath) throws Exception {
		return ArtifactTableOfContents.getToc(SET_PARAMS, contentFolderPath);
	}
	public static ArtifactTableOfContents.TocHolder getToc(URL contentFolderUrl) throws Exception, CoreException {
		return ArtifactTableOfContents.getToc(SET_PARAMS, contentFolderUrl);
	}	
	
	public static class DiskInfo {
		private int disk;
		private int diskCount;
		public DiskInfo(int disk, int diskCount) {
			this.disk = disk;
			this.diskCount = diskCount;
		}
		public int getDiskNum() {
			return disk;
		}
		public int getDiskCount() {
			return diskCount;
		}
	}
	
	/**
	 * Returns null if the artifact's key is not in the table, if it has no extra info or attribute
	 * map, if the disk attribute is absent, or if either number fails to parse. A missing disk
	 * count gives 0, so an entry with only disk=2 yields DiskInfo(2, 0).
	 */
	public static DiskInfo getDiskInfo(ArtifactTableOfContents.TocHolder tocHolder, IArtifact iartifact) throws IOException {
		ArtifactTocModel.Artifact artifact = tocHolder.getArtifact(iartifact.getKey());
		if (artifact == null) {
			return null;
		}
		// The cast assumes the stored extra info is an ArtifactTableOfContents.ExtraInfo; any
		// other type would throw ClassCastException.
		ArtifactTableOfContents.ExtraInfo extraInfo = (ArtifactTableOfContents.ExtraInfo) artifact.getExtraInfo();
		if (extraInfo == null) {
			return null;
		}
		SortedMap attrMap = extraInfo.getAttributeMap();
		if (attrMap == null) {
			return null;
		}		
		String strDisk = (String) extraInfo.getAttributeMap().get(ATTR_DISK);
		String strDiskCount = (String) extraInfo.getAttributeMap().get(ATTR_DISK_COUNT);
		int disk = -1; int diskCount = 0;
		if (strDisk == null) {
			return null;
		}
	
		try {
			disk = Integer.parseInt(strDisk);
		} catch (NumberFormatException e) {
			VolumeRepository.log.error(e);
			return null;
		}			
		if (strDiskCount != null) {
			try {
				diskCount = Integer.parseInt(strDiskCount);
			} catch (NumberFormatException e) {
				return null;
			}			
		}
		return new DiskInfo(disk, diskCount);
	}
}
