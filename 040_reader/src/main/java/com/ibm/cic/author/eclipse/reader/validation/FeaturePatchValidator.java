/*
 * Validates an Eclipse install in one of two layouts, chosen when the validator is built. For the
 * base layout, each entry under "features" is loaded into a feature model, and FeatureReader
 * reports plugins shared by several features whose patches disagree. For the target layout, each
 * zip in the directories under "linux" whose names end with "patch" is unzipped, and the content
 * checks of a SiteReader over each unpacked site are merged into one status.
 */
package com.ibm.cic.author.eclipse.reader.validation;

import com.ibm.cic.author.eclipse.reader.model.EclipseFeatureModel;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.MultiStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.update.core.model.FeatureModel;

/*
 * Utility class to validate a features directory.
 */
public class FeaturePatchValidator {

	/**
	 * The default layout, used by the one-argument constructor.
	 */
	public static final int ECLIPSE_BASE_DIR = 1;

	public static final int ECLIPSE_TARGET = 2;

	private File eclipseBaseDir;

	private int dirType;



	public FeaturePatchValidator(File src) {
		this.eclipseBaseDir = src;
		this.dirType = ECLIPSE_BASE_DIR;
	}

	/**
	 * Any dirType other than the two constants makes validate return an "Invalid directory type"
	 * error.
	 */
	public FeaturePatchValidator(File src, int dirType) {
		this.eclipseBaseDir = src;
		this.dirType = dirType;
	}

	public IStatus validate() {
		switch (dirType) {
		case ECLIPSE_BASE_DIR:
			File featuresDir = new File(eclipseBaseDir, "features"); //$NON-NLS-1$
			File[] featuresFiles = featuresDir.listFiles();
			// A missing or unreadable features directory counts as valid.
			if(featuresFiles == null) return Status.OK_STATUS;
			List features = new ArrayList(featuresFiles.length);
			for (int i = 0; i < featuresFiles.length; i++) {
				if (featuresFiles[i].isDirectory()) {
					features.add(featuresFiles[i]);
				}else{
					// A file is taken only if its path contains ".jar". The file "x.jar" is
					// skipped when "x" exists beside it, so an unpacked directory and its jar are
					// not read twice.
					int index = featuresFiles[i].getAbsolutePath().indexOf(".jar"); //$NON-NLS-1$
					if(index > 0){ // if there is a directory with the same name, don't add the jar
						if(!new File(featuresFiles[i].getAbsolutePath().substring(0, index)).exists())
							features.add(featuresFiles[i]);
					}
				}
			}

			ArrayList featureModelList = new ArrayList();
			Iterator iter = features.iterator();

			while (iter.hasNext()) {
				File feature = (File) iter.next();
				// Each feature file or directory is parsed on its own. The models are then handed
				// over together to FeatureReader, which needs the full set to find the patch of
				// each feature.
				EclipseFeatureModel epm = new EclipseFeatureModel(feature);
				FeatureModel fm = epm.getFeature();
				featureModelList.add(fm);
			}

			FeatureModel[] featureModelArray = (FeatureModel[]) featureModelList.toArray(new FeatureModel[0]);
			FeatureReader fr = new FeatureReader(featureModelArray);

			return fr.validateFeatures();

		// A missing or unreadable target folder counts as valid. The zip lists are not null-checked here.
		case ECLIPSE_TARGET:
			File targetDir = new File(eclipseBaseDir, "linux"); //$NON-NLS-1$
			ArrayList patchZipFiles = new ArrayList();
			File[] patchDirectories = targetDir.listFiles(new PatchDirFilter());
			if(patchDirectories == null) return Status.OK_STATUS;
			for(int i = 0; i < patchDirectories.length; i++) {
				File[] zipFiles = patchDirectories[i].listFiles(new ZipFilter());
				for(int j = 0; j < zipFiles.length; j++) {
					patchZipFiles.add(zipFiles[j]);
				}
			}
			MultiStatus status = new MultiStatus("com.ibm.cic.author.eclipse.reader", IStatus.OK, "", null); //$NON-NLS-1$ //$NON-NLS-2$
			iter = patchZipFiles.iterator();
			while(iter.hasNext()) {
				File zipFile = (File) iter.next();
				TempUnzippedEclipseSite site = new TempUnzippedEclipseSite(zipFile);
				// An unzip failure returns a single error at once, and the statuses already
				// gathered for earlier zips are dropped.
				if(site.getIsError()) return new Status(IStatus.ERROR, "com.ibm.cic.author.eclipse.reader", "Error unzipping " + zipFile.getAbsolutePath());   //$NON-NLS-1$//$NON-NLS-2$
				SiteReader siteReader = new SiteReader(site.getEclipseSite(), zipFile.getName());
				status.add(siteReader.verifyContents());
				// The unpacked copy is removed only after its contents have been checked.
				site.cleanup();
			}
			return status;
		}
		return new Status(IStatus.ERROR, "com.ibm.cic.author.eclipse.reader", "Invalid directory type");  //$NON-NLS-1$//$NON-NLS-2$
	}

	class PatchDirFilter implements FilenameFilter {

		public boolean accept(File dir, String name) {
			return name.endsWith("patch"); //$NON-NLS-1$
		} 
		
	}
	
	class ZipFilter implements FilenameFilter {
		
		public boolean accept(File dir, String name) {
			return name.endsWith(".zip"); //$NON-NLS-1$
		}
		
	}
	
}
