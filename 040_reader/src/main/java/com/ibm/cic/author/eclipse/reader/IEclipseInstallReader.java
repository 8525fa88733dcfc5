package com.ibm.cic.author.eclipse.reader;

import com.ibm.cic.author.eclipse.reader.proxy.content.EclipseInstallableUnit;

import java.io.File;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.update.core.model.FeatureModel;

/**
 * Interface containing methods used to add content to a section of a metadata
 * repository that has already been initialized.
 * 
 */
public interface IEclipseInstallReader extends IEclipseReader {

	/**
	 * Interface used to send messages when processing features.
	 */
	public interface IFeatureProcessor {
		/**
		 * Returns the IU built for the feature model.
		 */
		public EclipseInstallableUnit process(FeatureModel fm);
	}
	
	/**
	 * Process all the plugins in the specified directory.
	 * @param pluginsDir
	 * @param monitor
	 */
	public void processPlugins(File pluginsDir, IProgressMonitor monitor);
	
	/**
	 * Add all the features and their associated plugins from the specified directory to
	 * the metadata repository.
	 * @param featuresDir the directory containing the features to process.
	 * @param processor an optional processor that can influence the processed content.
	 * @param monitor a progress monitor used to track cancellation and progress.
	 */
	public void processFeatures(File featuresDir, IFeatureProcessor processor, IProgressMonitor monitor);
}
