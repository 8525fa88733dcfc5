/*
 * Reads the feature.xml manifest in a feature directory into an update-model FeatureModel, which
 * callers get through getFeature. The constructor parses the manifest and closes the stream, then
 * resolves the model against the directory's URL. A parse or resolve failure is logged with its
 * exception and ends the constructor early. A path with no usable manifest is logged without an
 * exception.
 */
package com.ibm.cic.author.eclipse.reader.model;

import com.ibm.cic.author.eclipse.reader.internal.Messages;
import com.ibm.cic.author.eclipse.reader.internal.util.LogUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.eclipse.update.core.model.FeatureModel;
import org.eclipse.update.core.model.FeatureModelFactory;

public class EclipseFeatureModel {
	
    private static final String FEATURE_MANIFEST = "feature.xml";
    
    FeatureModel feature;

    /**
     * A null file throws IllegalArgumentException. Every other failure is only logged.
     */
    public EclipseFeatureModel(File file) {
    	
        if (file == null)
            throw new IllegalArgumentException(Messages.FeatureModel_IllegalFileArgument);
        
        if ((file.exists()) && (file.isDirectory())) {
            File featureFile = new File(file, FEATURE_MANIFEST);
            if (featureFile.exists() && featureFile.isFile()) {
                FeatureModelFactory factory = new FeatureModelFactory();
                try {
                	InputStream input = new FileInputStream(featureFile);
                	try {
                		feature = factory.parseFeature(input);
                	} finally {
                		if (input != null) {
                			try {
                				input.close();
                			} catch (IOException e) {
                			}
                		}
                	}
                    // If resolve throws, feature still holds the parsed but unresolved model.
                    feature.resolve(featureFile.getParentFile().toURL(), featureFile.getParentFile().toURL());
                } catch (Exception e) { 
                   LogUtil.log(Messages.bind(Messages.FeatureModel_CannotProcessAsFeature, file.getName()), e);
                   // Returning here skips the second log below, so the failure is reported once.
                   return;
                }
            }
        }

        // Reached when the path is missing, is not a directory, or has no feature.xml file.
        if (feature == null) {
            LogUtil.log(Messages.bind(Messages.FeatureModel_CannotProcessAsFeature, file.getName()));
        }
    }


    public FeatureModel getFeature() {
        return feature;
    }
    
}
