/*
 * Fills in a parameter template by resolving one value per parameter and writing it through
 * FameFileHandler. Most public set methods follow the same chain: take the explicit value from
 * FameParameterHandler, else derive one from the IOffering, else record a message in
 * FameInfoFileHandler and return without writing. Some lookups are shared, so several template
 * parameters can receive the same resolved value. For example, the product-name lookup feeds
 * -productName, -product, -productMembers, -productDisplayName, -fixName and -file.
 * validateFameParameters is separate: it checks the supplied parameters for consistency and throws
 * CoreException on the first problem. The class holds no mutable state, so the set methods do not
 * depend on each other's call order.
 */
package com.ibm.cic.author.core.fame;

import com.ibm.cic.author.core.fame.params.FameParameterType;
import com.ibm.cic.author.core.fame.params.ParentParameter;
import com.ibm.cic.author.core.internal.CicAuthorCorePlugin;
import com.ibm.cic.common.core.model.IOffering;
import com.ibm.cic.common.core.model.Information;
import com.ibm.cic.common.core.repository.UpdateOfferingUtils;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.osgi.framework.Version;

public class FameParameterAlgorithms {

	/**
	 * Resolved once when the class loads. It is used only as the plugin id of the error Status
	 * objects built in validateFameParameters.
	 */
	private static final String pluginId = CicAuthorCorePlugin.getPluginId();
	
	/**
	 * The private constructor blocks instantiation, because every member is static.
	 */
	private FameParameterAlgorithms() {};

	
	/**
	 * The value is resolved in this order: -productName, then -product, then the sanitised
	 * offering name. A generated-parameter message is recorded only when the value comes from the
	 * offering, so the info file shows which values were not supplied.
	 */
	public static void setProductName(FameParameterHandler fameParams, IOffering offering, FameFileHandler fileHandler, FameInfoFileHandler infoFile) {
		
		String productName = getProductName(fameParams);
		if (productName == null) {
			productName = getProductName(offering);
			if (productName == null) {
				infoFile.addRequiredParameterNotFoundMessage("-productName");
				return;
			}
			infoFile.addGeneratedParameterMessage("-productName");
		}
			
		fileHandler.replaceSimpleParameter("-productName", productName);
		
		return;
		
	}
	
	
	
	
	private static String getProductName(FameParameterHandler fameParams) {
		
		// -productName wins over -product when both exist. validateFameParameters rejects the case
		// where they differ.
		if (fameParams.parameterExists("-productName")) {
			return fameParams.getFirstSimpleParameterValue("-productName");
		}
		
		if (fameParams.parameterExists("-product")) {
			return fameParams.getFirstSimpleParameterValue("-product");
		}
		
		return null;
		
	}
	
	
	private static String getProductName(IOffering offering) {
		
		// Strips every character that is not an ASCII letter, digit or space. For example, "Widget
		// Server (Express)-Edition" becomes "Widget Server ExpressEdition". Accented letters are
		// removed as well.
		String productName = offering.getName().replaceAll("[^a-zA-Z 0-9]", "");
		
		return productName;
		
	}
	
	
	
	/**
	 * The offering-based fallback returns null. Without -brandName or -brand, the
	 * required-parameter message is recorded and the template line is left untouched.
	 */
	public static void setBrandName(FameParameterHandler fameParams, IOffering offering, FameFileHandler fileHandler, FameInfoFileHandler infoFile) {
		
		String brandName = getBrandName(fameParams);
		
		if (brandName == null) {
			
			brandName = getBrandName(offering);
			if (brandName == null) {
				infoFile.addRequiredParameterNotFoundMessage("-brandName");
				return;
			}
			
			infoFile.addGeneratedParameterMessage("-brandName");
			
		}
		
		fileHandler.replaceSimpleParameter("-brandName", brandName);
		
		return;
		
	}
	
	
	private static String getBrandName(FameParameterHandler fameParams) {
		
		// Both values are read before choosing, and -brandName takes precedence over -brand.
		String brandName = fameParams.getFirstSimpleParameterValue("-brandName");
		String brand = fameParams.getFirstSimpleParameterValue("-brand");
		
		if (brandName != null) return brandName;
		if (brand != null) return brand;
		
		return null;
		
	}
	
	
	private static String getBrandName(IOffering offering) {
		
		// The offering provides no brand, so every brand-dependent value must come from -brandName
		// or -brand.
		return null;
		
	}
	
	
	
	
	/**
	 * Uses the same lookup as setBrandName, so the -brand line receives the -brandName value when
	 * both are given. validateFameParameters requires the two to match.
	 */
	public static void setBrand(FameParameterHandler fameParams, IOffering offering, FameFileHandler fileHandler, FameInfoFileHandler infoFile) {
		
		String brand = getBrandName(fameParams);
		
		if (brand == null) {
			
			brand = getBrandName(offering);
			if (brand == null) {
				infoFile.addRequiredParameterNotFoundMessage("-brand");
				return;
			}
			
			infoFile.addGeneratedParameterMessage("-brand");
			
		}
		
		fileHandler.replaceSimpleParameter("-brand", brand);
		
		return;
		
	}
	
	
	
	
	/**
	 * The capilano.majorUpdate key inside -releaseInfo is edited in place. When no value can be
	 * found, the key is commented out and no message is recorded, so a non-update offering simply
	 * loses that key.
	 */
	public static void setCapilanoMajorUpdate(FameParameterHandler fameParams, IOffering offering, FameFileHandler fileHandler, FameInfoFileHandler infoFile) {
		
		String majorUpdate = getMajorUpdate(fameParams);
		
		if (majorUpdate == null) {
			
			majorUpdate = getMajorUpdate(offering);
			
			if (majorUpdate == null) {
				fileHandler.commentParameter("-releaseInfo", "capilano.majorUpdate");
				return;
			}
			
		}
		
		fileHandler.replaceInfoValue("-releaseInfo", "capilano.majorUpdate", majorUpdate);
			
	}
	
	
	private static String getMajorUpdate(FameParameterHandler fameParams) {
		
		// Reads a keyed value nested in -releaseInfo, not a simple parameter.
		return fameParams.getFirstInfoValue("-releaseInfo", "capilano.majorUpdate");
		
	}
	
	
	private static String getMajorUpdate(IOffering offering) {
		
		// An update offering yields the flag "T". Any other offering yields null, which makes the
		// caller comment the key out.
		if (UpdateOfferingUtils.isUpdate(offering)) return "T";
		
		return null;
		
	}
	
	
	
	
	/**
	 * No parameter override exists. The offering's identity id is always written into
	 * capilano.offeringID under -productInfo, and nothing is recorded in the info file.
	 */
	public static void setCapilanoOfferingId(FameParameterHandler fameParams, IOffering offering, FameFileHandler fileHandler, FameInfoFileHandler infoFile) {
		
		String offeringId = getCapilanoOfferingId(offering);
		
		fileHandler.replaceInfoValue("-productInfo", "capilano.offeringID", offeringId);
		
	}
	
	
	/**
	 * Public so other code can reuse it. setFixId also embeds this id in the generated fix id.
	 */
	public static String getCapilanoOfferingId(IOffering offering) {
		
		return offering.getIdentity().getId();
		
	}
	
	
	
	
	/**
	 * The value comes from the product-name lookup (-productName, then -product, then the offering
	 * name), not from a -productMembers lookup. Unlike setProductName, no generated-parameter
	 * message is recorded when the offering supplies it.
	 */
	public static void setProductMembers(FameParameterHandler fameParams, IOffering offering, FameFileHandler fileHandler, FameInfoFileHandler infoFile) {
		
		String productMembers = getProductName(fameParams);
		
		if (productMembers == null) {
			
			productMembers = getProductName(offering);
			
			if (productMembers == null) {
				infoFile.addRequiredParameterNotFoundMessage("-productMembers");
				return;
			}
			
			
		}
		
		fileHandler.replaceSimpleParameter("-productMembers", productMembers);
		
	}
	
	
	
	
	/**
	 * Same resolution as setProductMembers, so -product and -productMembers always receive the
	 * same text as the product-name lookup.
	 */
	public static void setProduct(FameParameterHandler fameParams, IOffering offering, FameFileHandler fileHandler, FameInfoFileHandler infoFile) {
		
		String product = getProductName(fameParams);
		
		if (product == null) {
			
			product = getProductName(offering);
			
			if (product == null) {
				infoFile.addRequiredParameterNotFoundMessage("-product");
				return;
			}
			
			
		}
		
		fileHandler.replaceSimpleParameter("-product", product);
		
	}
	
	
	
	/**
	 * Writes the offering's full version string, qualifier included when the Version has one, into
	 * capilano.version under -releaseInfo. There is no override and no message.
	 */
	public static void setCapilanoVersion(FameParameterHandler fameParams, IOffering offering, FameFileHandler fileHandler, FameInfoFileHandler infoFile) {
		
		String capilanoVersion = getCapilanoVersion(offering);
		
		fileHandler.replaceInfoValue("-releaseInfo", "capilano.version", capilanoVersion);
		
	}
	
	
	public static String getCapilanoVersion(IOffering offering) {
		
		return offering.getVersion().toString();
		
	}
	
	
	
	
	/**
	 * Product and brand are resolved independently, so one call can record two missing-parameter
	 * messages. The line is written only when both exist. For example, brand "tools" and product
	 * "Widget Server" give the fixed prefix followed by "tools/Widget Server".
	 */
	public static void setProductFullName(FameParameterHandler fameParams, IOffering offering, FameFileHandler fileHandler, FameInfoFileHandler infoFile) {
		
		String productName = getProductName(fameParams);
		if (productName == null) {
			productName = getProductName(offering);
			if (productName == null) {
				infoFile.addParameterMissingRequiredParameter("-productFullName", "-productName");
			}
		}
		
		String brandName = getBrandName(fameParams);
		if (brandName == null) {
			brandName = getBrandName(offering);
			if (brandName == null) {
				infoFile.addParameterMissingRequiredParameter("-productFullName", "-brandName");
			}
		}
		
		if ( (brandName != null) && (productName != null) ) {
			String productFullName = new StringBuffer("ibm/").append(brandName).append("/").append(productName).toString();
			fileHandler.replaceSimpleParameter("-productFullName", productFullName);
		}
		
	}
	
	
	
	
	/**
	 * No generated message is recorded here, even when the value is derived from the offering
	 * version.
	 */
	public static void setReleaseAlphaName(FameParameterHandler fameParams, IOffering offering, FameFileHandler fileHandler, FameInfoFileHandler infoFile) {
		
		String releaseAlphaName = getReleaseAlphaName(fameParams);
			
		if (releaseAlphaName == null) {
			
			releaseAlphaName = getReleaseAlphaName(offering);
			
			if (releaseAlphaName == null) {			
				infoFile.addRequiredParameterNotFoundMessage("-releaseAlphaName");		
				return;
			}
			
		}
		
		fileHandler.replaceSimpleParameter("-releaseAlphaName", releaseAlphaName);
		
	}
	
	
	private static String getReleaseAlphaName(FameParameterHandler fameParams) {
		
		// Returns the first -releaseAlphaName value, or null when it is absent.
		String releaseAlphaName = fameParams.getFirstSimpleParameterValue("-releaseAlphaName");
		
		if (releaseAlphaName != null) return releaseAlphaName;
		
		return null;
		
	}
	
	
	private static String getReleaseAlphaName(IOffering offering) {
		
		// The offering's visible Information version is preferred, but only if it parses into at
		// most four dot-separated parts, the first three numeric.
		String infoVersion = getAlphaVersionFromVisibleVersion(offering.getInformation().getVersion());
		
		if (infoVersion == null) {
		
			Version vers = offering.getVersion();
			
			infoVersion = new StringBuffer(String.valueOf(vers.getMajor())).append(".").append(vers.getMinor()).append(".").append(vers.getMicro()).append(".").append("0").toString();
		
		}
		
		return infoVersion;
		
	}
	
	
	
	
	/**
	 * The derived numeric name is the same four-part string as the alpha name, so without explicit
	 * values both parameters end up equal.
	 */
	public static void setReleaseNumericName(FameParameterHandler fameParams, IOffering offering, FameFileHandler fileHandler, FameInfoFileHandler infoFile) {
		
		String releaseNumericName = getReleaseNumericName(fameParams);
			
		if (releaseNumericName == null) {
			
			releaseNumericName = getReleaseNumericName(offering);
			
			if (releaseNumericName == null) {
					
				infoFile.addRequiredParameterNotFoundMessage("-releaseNumericName");
				
				return;
				
			}
			
		}
		
		fileHandler.replaceSimpleParameter("-releaseNumericName", releaseNumericName);
		
	}
	
	
	private static String getReleaseNumericName(FameParameterHandler fameParams) {
		
		String releaseNumericName = fameParams.getFirstSimpleParameterValue("-releaseNumericName");
		
		if (releaseNumericName != null) return releaseNumericName;
		
		return null;
		
	}
	
	
	private static String getReleaseNumericName(IOffering offering) {
		
		// Delegates to the alpha-name derivation, so numeric and alpha names derived from the
		// offering are always identical.
		return getReleaseAlphaName(offering);
		
	}
	
	
	
	
	/**
	 * When derived, the value is the offering name's initials, and a generated-parameter message
	 * is recorded. The missing-value message names -productName as the required source.
	 */
	public static void setProductShortName(FameParameterHandler fameParams, IOffering offering, FameFileHandler fileHandler, FameInfoFileHandler infoFile) {
		
		String productShortName = getProductShortName(fameParams);
			
		if (productShortName == null) {
			
			productShortName = getProductShortName(offering);
			
			if (productShortName == null) {
					
			infoFile.addParameterMissingRequiredParameter("-productShortName", "-productName");
				
			return;
				
		}
			
		infoFile.addGeneratedParameterMessage("-productShortName");
			
		}
		
		fileHandler.replaceSimpleParameter("-productShortName", productShortName);
		
	}
	
	
	private static String getProductShortName(FameParameterHandler fameParams) {
		
		String productShortName = fameParams.getFirstSimpleParameterValue("-productShortName");
		
		if (productShortName != null) return productShortName;
		
		return null;
		
	}
	
	
	private static String getProductShortName(IOffering offering) {
		
		// Splitting on single spaces yields empty pieces for repeated spaces. The length check
		// skips those pieces, so "Widget  Server Express" still gives "WSE". An empty name gives
		// "".
		String[] nameSplit = offering.getName().split(" ");
		
		String productShortName = "";
		
		for (int i = 0; i < nameSplit.length; i++) {
			if (nameSplit[i].length() > 0) productShortName += nameSplit[i].charAt(0);
		}
		
		return productShortName;
		
	}
	
	
	
	
	/**
	 * licenseID and licenseRequired are kept in step. A found id also sets licenseRequired to "T".
	 * A missing id comments out both keys and records only an optional-parameter message.
	 */
	public static void setLicenseId(FameParameterHandler fameParams, IOffering offering, FameFileHandler fileHandler, FameInfoFileHandler infoFile) {
		
		String licenseId = getLicenseId(fameParams);
		
		if (licenseId == null) {
			
			licenseId = getLicenseId(offering);
			
			if (licenseId == null) {
				
				infoFile.addOptionalParameterNotFoundMessage("-productInfo", "licenseID");
				
				fileHandler.commentParameter("-productInfo", "licenseID");
				
				fileHandler.commentParameter("-productInfo", "licenseRequired");
				
				return;
				
			}
			
		}
		
		fileHandler.replaceInfoValue("-productInfo", "licenseID", licenseId);
		
		fileHandler.replaceInfoValue("-productInfo", "licenseRequired", "T");
		
	}
	
	
	private static String getLicenseId(FameParameterHandler fameParams) {
		
		// Reads licenseID nested under -productInfo.
		String productShortName = fameParams.getFirstInfoValue("-productInfo", "licenseID");
		
		if (productShortName != null) return productShortName;
		
		return null;
		
	}
	
	
	private static String getLicenseId(IOffering offering) {
		
		// The offering never supplies a license id, so only an explicit parameter can enable
		// licensing.
		return null;
		
	}
	
	
	
	
	/**
	 * This value is optional. With no explicit value, the key is commented out of -releaseInfo and
	 * an optional-parameter message is recorded, because the offering fallback always returns
	 * null.
	 */
	public static void setCapilanoProductReleaseCollection(FameParameterHandler fameParams, IOffering offering, FameFileHandler fileHandler, FameInfoFileHandler infoFile) {
		
		String productReleaseCollection = getCapilanoProductReleaseCollection(fameParams);
		
		if (productReleaseCollection == null) {
			
			productReleaseCollection = getCapilanoProductReleaseCollection(offering);
			
			if (productReleaseCollection == null) {
				
				infoFile.addOptionalParameterNotFoundMessage("-releaseInfo", "capilano.productReleaseCollection");
				
				fileHandler.commentParameter("-releaseInfo", "capilano.productReleaseCollection");
				
				return;
				
			}
			
		}
		
		fileHandler.replaceInfoValue("-releaseInfo", "capilano.productReleaseCollection", productReleaseCollection);
		
	}
	
	
	private static String getCapilanoProductReleaseCollection(FameParameterHandler fameParams) {
		
		String productReleaseCollection = fameParams.getFirstInfoValue("-releaseInfo", "capilano.productReleaseCollection");
		
		if (productReleaseCollection != null) return productReleaseCollection;
		
		return null;
		
	}
	
	
	private static String getCapilanoProductReleaseCollection(IOffering offering) {
		
		// Always null, so the collection must be given explicitly.
		return null;
		
	}
	
	
	
	
	/**
	 * Lookup order is -productDisplayName, -productName, -product, then the sanitised offering
	 * name. The final null branch is reached only if every source yields null.
	 */
	public static void setProductDisplayName(FameParameterHandler fameParams, IOffering offering, FameFileHandler fileHandler, FameInfoFileHandler infoFile) {
		
		String productDisplayName = getProductDisplayName(fameParams);
			
		if (productDisplayName == null) {
			
			productDisplayName = getProductDisplayName(offering);
			
			if (productDisplayName == null) {
				
				infoFile.addRequiredParameterNotFoundMessage("-productDisplayName");
				
				return;
			
			}
			
		}
		
		fileHandler.replaceSimpleParameter("-productDisplayName", productDisplayName);
		
	}
	
	
	private static String getProductDisplayName(FameParameterHandler fameParams) {
		
		String productDisplayName = fameParams.getFirstSimpleParameterValue("-productDisplayName");
		
		if (productDisplayName != null) return productDisplayName;
		
		// Falls back to the product-name parameters before the caller tries the offering.
		return getProductName(fameParams);
		
	}
	
	
	private static String getProductDisplayName(IOffering offering) {
		
		return getProductName(offering);
		
	}
	
	
	
	
	public static void setExportId(FameParameterHandler fameParams, IOffering offering, FameFileHandler fileHandler, FameInfoFileHandler infoFile) {
		
		// Optional with no fallback. When -exportID is absent, the template line is commented out
		// instead of being filled.
		if (fameParams.parameterExists("-exportID")) {
		
			fileHandler.replaceSimpleParameter("-exportID", fameParams.getFirstSimpleParameterValue("-exportID"));
		
		}
		
		else {
			
			fileHandler.commentParameter("-exportID");
			
			infoFile.addOptionalParameterNotFoundMessage("-exportID");
			
		}
		
	}
	
	
	
	
	
	
	
	public static void setPlatform(FameParameterHandler fameParams, IOffering offering, FameFileHandler fileHandler, FameInfoFileHandler infoFile) {
		
		// -platform is required. Without it, nothing on the platform line is touched.
		if ( !(fameParams.parameterExists("-platform")) ) {
				
				infoFile.addRequiredParameterNotFoundMessage("-platform");		
				return;
			
			}
			
		// Only the first -platform entry fills the template line. Both children are read before
		// either is checked, and platformName is reported ahead of supported.
		String platformName = fameParams.getFirstChildValue("-platform", "platformName");
		String platformSupported = fameParams.getFirstChildValue("-platform", "supported");
		
		if (platformName == null) {
			infoFile.addRequiredChildNotFoundMessage("-platform", "platformName");
			return;
		}
		
		if (platformSupported == null) {
			infoFile.addRequiredChildNotFoundMessage("-platform", "supported");
			return;
		}
		
		fileHandler.replaceChildParameter("-platform", "platformName", platformName);
		
		fileHandler.replaceChildParameter("-platform", "supported", platformSupported);
		
		// Each additional -platform entry from the handler is appended as its own single-line
		// template, preceded by a blank separator line. The appended lines follow the order the
		// handler returns them in.
		FameParameterType[] additionalParams = fameParams.getAdditionalParametersByName("-platform");
		
		if (additionalParams != null) {
		
			for (int i = 0; i < additionalParams.length; i++) {
			
				String toAdd = additionalParams[i].createTemplateSingleLine();
			
				fileHandler.addLine("");
				fileHandler.addLine(toAdd);
			
			}
		
		}
		
	}
	
	
	
	
	
	
	/**
	 * Required, with no offering fallback.
	 */
	public static void setTargetDirectory(FameParameterHandler fameParams, IOffering offering, FameFileHandler fileHandler, FameInfoFileHandler infoFile) {
		
		String targetDirectory = getTargetDirectory(fameParams);
		
		if (targetDirectory == null) {
			infoFile.addRequiredParameterNotFoundMessage("-targetDirectory");
			return;
		}
		
		
		fileHandler.replaceSimpleParameter("-targetDirectory", targetDirectory);
		
	}
	
	
	private static String getTargetDirectory(FameParameterHandler fameParams) {
		
		String targetDirectory = fameParams.getFirstSimpleParameterValue("-targetDirectory");
		
		if (targetDirectory != null) return targetDirectory;
		
		return null;
		
	}
	
	
	
	
	
	public static void setSubmitter(FameParameterHandler fameParams, IOffering offering, FameFileHandler fileHandler, FameInfoFileHandler infoFile) {
		
		// All four email parameters share one resolver, so one supplied address can fill all of
		// them.
		setEmail("-submitter", fameParams, fileHandler, infoFile);
		
	}
	
	
	
	
	
	public static void setSuccessNotify(FameParameterHandler fameParams, IOffering offering, FameFileHandler fileHandler, FameInfoFileHandler infoFile) {
		
		setEmail("-successNotify", fameParams, fileHandler, infoFile);
		
	}
	
	
	
	
	
	public static void setFailNotify(FameParameterHandler fameParams, IOffering offering, FameFileHandler fileHandler, FameInfoFileHandler infoFile) {

		setEmail("-failNotify", fameParams, fileHandler, infoFile);
		
	}
	

	
	
	
	public static void setWarningNotify(FameParameterHandler fameParams, IOffering offering, FameFileHandler fileHandler, FameInfoFileHandler infoFile) {
		
		setEmail("-warningNotify", fameParams, fileHandler, infoFile);
		
	}
	
	
	
	
	/**
	 * The email is required. When no candidate parameter has a value, the message names the
	 * parameter being set, not the ones that were searched.
	 */
	private static void setEmail(String parameter, FameParameterHandler fameParams, FameFileHandler fileHandler, FameInfoFileHandler infoFile) {
		
		String email = getEmailAddress(parameter, fameParams);
		
		if (email == null) {
			infoFile.addRequiredParameterNotFoundMessage(parameter);
			return;
		}
		
		fileHandler.replaceSimpleParameter(parameter, email);
		
	}
	
	
	
	
	private static String getEmailAddress(String param, FameParameterHandler fameParams) {
		
		// The requested parameter is tried first, then the four email parameters in fixed order,
		// and the first non-null value wins. For example, with only -submitter given,
		// setFailNotify writes the submitter address. The requested name appears twice in the
		// list, which changes nothing.
		String[] potentialSubmitters = {param, "-submitter", "-failNotify", "-successNotify", "-warningNotify"};
		
		for (int i = 0; i < potentialSubmitters.length; i++) {
			String email = fameParams.getFirstSimpleParameterValue(potentialSubmitters[i]);
			if (email != null) return email;
		}
		
		return null;
		
	}
	
	
	
	
	/**
	 * An explicit -fixID is used as is. Otherwise an id of the form
	 * version-brand-offeringId-platform-fp plus the qualifier is built. Every missing piece
	 * records its own message before the single early return, so the info file lists all gaps at
	 * once.
	 */
	public static void setFixId(FameParameterHandler fameParams, IOffering offering, FameFileHandler fileHandler, FameInfoFileHandler infoFile) {
		
		String fixId = getFixId(fameParams);
		
		if (fixId == null) {
			
			fixId = getFixId(offering);
			
			if (fixId == null) {
				
				// The numeric release name comes from the parameters first, then from the offering
				// version.
				String versionString = getReleaseNumericName(fameParams);
				
				if (versionString == null) {
					versionString = getReleaseNumericName(offering);
					if (versionString == null) {
						infoFile.addParameterMissingRequiredParameter("-fixID", "-releaseNumericName");
					}
				}
				
				// Because the offering gives no brand, a generated fix id needs -brandName or
				// -brand.
				String brandString = getBrandName(fameParams);
				
				if (brandString == null) {
					brandString = getBrandName(offering);
					if (brandString == null) {
						infoFile.addParameterMissingRequiredParameter("-fixID", "-brandName");
					}
				}
				
				String offeringId = getCapilanoOfferingId(offering);
				
				// Zero -platform entries records a message. One entry uses its platformName. Two
				// or more collapse to "Multi". A single entry without platformName leaves platform
				// null, so the method returns with no message for that case.
				FameParameterType[] platformParams = fameParams.getAllParametersByName("-platform");
				String platform = null;
				if (platformParams.length == 0) infoFile.addParameterMissingRequiredParameter("-fixID", "-platform");
				else if (platformParams.length==1) platform = platformParams[0].getChildValue("platformName");
				else platform = "Multi";
				
				String qualifier = offering.getVersion().getQualifier();
				// A Version without a qualifier falls back to "0000", so that part of the id is
				// never empty.
				if (qualifier == null) {
					qualifier = "0000";
				}
				
				if ( (platform == null) || (offeringId == null) || (brandString == null) || (versionString == null) || qualifier == null) return;
				
				fixId = new StringBuffer(String.valueOf(versionString)).append("-").append(brandString).append("-").append(offeringId).append("-").append(platform).append("-").append("fp").append(qualifier).toString();
				
			}
			
		}
		
		fileHandler.replaceSimpleParameter("-fixID", fixId);
		
	}
	
	
	private static String getFixId(FameParameterHandler fameParams) {
		
		return fameParams.getFirstSimpleParameterValue("-fixID");
		
	}
	
	
	private static String getFixId(IOffering offering) {
		
		return null;
		
	}
	
	
	
	
	/**
	 * The derived value is never null, so the required-parameter message appears only if the
	 * offering lookup changes.
	 */
	public static void setFixType(FameParameterHandler fameParams, IOffering offering, FameFileHandler fileHandler, FameInfoFileHandler infoFile) {
		
		String fixType = getFixType(fameParams);
		
		if (fixType == null) {
			
			fixType = getFixType(offering);
			
			if (fixType == null) {
				
				infoFile.addRequiredParameterNotFoundMessage("-fixType");
				return;
				
			}
			
		}
		
		fileHandler.replaceSimpleParameter("-fixType", fixType);
		
	}
	
	
	private static String getFixType(FameParameterHandler fameParams) {
		
		return fameParams.getFirstSimpleParameterValue("-fixType");
		
	}
	
	
	private static String getFixType(IOffering offering) {
		
		// An update offering maps to "fix pack" and anything else to "refresh pack". Both values
		// are in the list that validateFameParameters accepts.
		if (UpdateOfferingUtils.isUpdate(offering)) {
			return "fix pack";
		}
		
		return "refresh pack";
		
	}
	
	
	
	
	public static void setFixName(FameParameterHandler fameParams, IOffering offering, FameFileHandler fileHandler, FameInfoFileHandler infoFile) {
		
		String fixName = getFixName(fameParams);
		
		if (fixName == null) {
			
			String productName = getProductName(fameParams);
			if (productName == null) {
				productName = getProductName(offering);
				if (productName == null) {
					infoFile.addParameterMissingRequiredParameter("-fixName", "-productName");
					return;
				}
			}
			
			String versionString = getReleaseNumericName(fameParams);
			
			
			if (versionString == null) {
				versionString = getReleaseNumericName(offering);
				if (versionString == null) {
					infoFile.addParameterMissingRequiredParameter("-fixName", "-releaseNumericName");
					return;
				}
			}
			
			fixName = new StringBuffer(String.valueOf(productName)).append(" ").append(versionString).toString();
			
		}
		
		
		fileHandler.replaceSimpleParameter("-fixName", fixName);
		
	}
	
	
	private static String getFixName(FameParameterHandler fameParams) {
		
		return fameParams.getFirstSimpleParameterValue("-fixName");
		
	}
	
	
	
	
	
	/**
	 * Falls back to the offering description and records a generated-parameter message when it
	 * does.
	 */
	public static void setFixAbstract(FameParameterHandler fameParams, IOffering offering, FameFileHandler fileHandler, FameInfoFileHandler infoFile) {
		
		String fixAbstract = getFixAbstract(fameParams);
		
		if (fixAbstract == null) {
			
			fixAbstract = getFixAbstract(offering);
			
			if (fixAbstract == null) {
				
				infoFile.addRequiredParameterNotFoundMessage("-fixAbstract");
				return;
				
			}
			
			infoFile.addGeneratedParameterMessage("-fixAbstract");
			
		}
		
		fileHandler.replaceSimpleParameter("-fixAbstract", fixAbstract);
		
	}
	
	
	private static String getFixAbstract(FameParameterHandler fameParams) { 
		
		return fameParams.getFirstSimpleParameterValue("-fixAbstract");
		
	}
	
	
	private static String getFixAbstract(IOffering offering) {
		
		// An offering without Information yields null, which leads to the required-parameter
		// message.
		Information info = offering.getInformation();
		
		if (info != null) {return info.getDescription();}
		
		return null;
		
	}
	
	
	
	
	/**
	 * The default is the fixed prefix followed by the brand, for example the prefix plus "tools".
	 * Without -brandName or -brand, the missing-parameter message is recorded and nothing is
	 * written.
	 */
	public static void setFixIdQualifier(FameParameterHandler fameParams, IOffering offering, FameFileHandler fileHandler, FameInfoFileHandler infoFile) {
		
		String fixIdQualifier = getFixIdQualifier(fameParams);
		
		if (fixIdQualifier == null) {
			
			String brandName = getBrandName(fameParams);
			if (brandName == null) {
				brandName = getBrandName(offering);
				if (brandName == null) {
					infoFile.addParameterMissingRequiredParameter("-fixIDQualifier", "-brandName");
					return;
				}
			}
			
			fixIdQualifier = new StringBuffer("ibm/").append(brandName).toString();
			
		}
		
		fileHandler.replaceSimpleParameter("-fixIDQualifier", fixIdQualifier);
		
	}
	
	
	private static String getFixIdQualifier(FameParameterHandler fameParams) {
		
		return fameParams.getFirstSimpleParameterValue("-fixIDQualifier");
		
	}
	
	
	
	
	/**
	 * When no -baseType parameter exists, a value is derived only for offerings that are not
	 * updates.
	 */
	public static void setBaseType(FameParameterHandler fameParams, IOffering offering, FameFileHandler fileHandler, FameInfoFileHandler infoFile) {
		
		String baseType = getBaseType(fameParams);
		
		if (baseType == null) {
		
			baseType = getBaseType(offering);
			
			if (baseType == null) {
				
				fileHandler.commentParameter("-baseType");
				
			}
			
		}
		
		fileHandler.replaceSimpleParameter("-baseType", baseType);
		
	}
	
	
	private static String getBaseType(FameParameterHandler fameParams) {
		
		return fameParams.getFirstSimpleParameterValue("-baseType");
		
	}
	
	
	private static String getBaseType(IOffering offering) {
		
		// A non-update offering yields "base update". An update offering yields null.
		if (!UpdateOfferingUtils.isUpdate(offering)) {
			return "base update";
		}
		
		return null;
		
	}
	
	
	
	
	public static void setTargetInfo(FameParameterHandler fameParams, IOffering offering, FameFileHandler fileHandler, FameInfoFileHandler infoFile) {
		
		// The empty branch lets the method continue when either -targetInfo or -platform exists.
		// Only the case where both are missing is reported.
		if ( (fameParams.parameterExists("-targetInfo")) || (fameParams.parameterExists("-platform")) ) {
		
		} else {
				
			infoFile.addRequiredParameterNotFoundMessage("-targetInfo");		
			return;
			
		}
		
		// Exactly one of the two sources is used. When both -targetInfo and -platform are given,
		// neither branch runs and the target-info line is not written.
		if ((fameParams.parameterExists("-targetInfo")) && ( !(fameParams.parameterExists("-platform")) ) ) {
		
			// Both children of the first -targetInfo are required, and opSys is reported before
			// opSysRelease.
			String targetInfoOpSys = fameParams.getFirstChildValue("-targetInfo", "opSys");
			String targetInfoOpSysRelease = fameParams.getFirstChildValue("-targetInfo", "opSysRelease");
			
			if (targetInfoOpSys == null) {
				infoFile.addRequiredChildNotFoundMessage("-targetInfo", "opSys");
				return;
			}
			if (targetInfoOpSysRelease == null) {
				infoFile.addRequiredChildNotFoundMessage("-targetInfo", "opSysRelease");
				return;
			}
			
			fileHandler.replaceChildParameter("-targetInfo", "opSys", targetInfoOpSys);
			
			fileHandler.replaceChildParameter("-targetInfo", "opSysRelease", targetInfoOpSysRelease);
			
			// Extra -targetInfo entries are appended verbatim as single-line templates, each after
			// a blank line.
			FameParameterType[] additionalParams = fameParams.getAdditionalParametersByName("-targetInfo");
			
			if (additionalParams != null) {
					
				for (int i = 0; i < additionalParams.length; i++) {
					
					String toAdd = additionalParams[i].createTemplateSingleLine();
					
					fileHandler.addLine("");
					fileHandler.addLine(toAdd);
					
				}
					
			}
				
		} else if (!(fameParams.parameterExists("-targetInfo")) && (fameParams.parameterExists("-platform"))) {
			
			// When target info is derived from -platform, supported is still required, even though
			// only platformName is used.
			String platformName = fameParams.getFirstChildValue("-platform", "platformName");
			String platformSupported = fameParams.getFirstChildValue("-platform", "supported");
			
			if (platformName == null) {
				infoFile.addRequiredChildNotFoundMessage("-platform", "platformName");
				return;
			}
			
			if (platformSupported == null) {
				infoFile.addRequiredChildNotFoundMessage("-platform", "supported");
				return;
			}
			
			// The platform name becomes opSys, and opSysRelease is fixed at "0".
			fileHandler.replaceChildParameter("-targetInfo", "opSys", platformName);
			fileHandler.replaceChildParameter("-targetInfo", "opSysRelease", "0");
			
			FameParameterType[] additionalParams = fameParams.getAdditionalParametersByName("-platform");
			
			if (additionalParams != null) {
				
				for (int i = 0; i < additionalParams.length; i++) {
					
					String platform = additionalParams[i].getChildValue("platformName");
					
					// Each additional platform becomes its own target-info line. For example,
					// platformName aix gives -targetInfo opSys="aix" opSysRelease="0".
					String toAdd = new StringBuffer("-targetInfo opSys=\"").append(platform).append("\" ").append("opSysRelease").append("=\"0\"").toString();
					
					fileHandler.addLine("");
					fileHandler.addLine(toAdd);
					
				}
				
			}
			
		}
		
	}
	
	
	
	
	
	public static void setSourceRelease(FameParameterHandler fameParams, IOffering offering, FameFileHandler fileHandler, FameInfoFileHandler infoFile) {
		
		// An explicit -sourceRelease must carry both alphaRelease and numericRelease. Its extra
		// entries are appended like other multi-valued parameters.
		if ( fameParams.parameterExists("-sourceRelease")) {
		
			String alphaRelease = fameParams.getFirstChildValue("-sourceRelease", "alphaRelease");
			String numericRelease = fameParams.getFirstChildValue("-sourceRelease", "numericRelease");
			
			if (alphaRelease == null) {
				infoFile.addRequiredChildNotFoundMessage("-sourceRelease", "alphaRelease");
				return;
			}
			if (numericRelease == null) {
				infoFile.addRequiredChildNotFoundMessage("-sourceRelease", "numericRelease");
				return;
			}
			
			fileHandler.replaceChildParameter("-sourceRelease", "alphaRelease", alphaRelease);
			
			fileHandler.replaceChildParameter("-sourceRelease", "numericRelease", numericRelease);
			
			FameParameterType[] additionalParams = fameParams.getAdditionalParametersByName("-sourceRelease");
			
			if (additionalParams != null) {
					
				for (int i = 0; i < additionalParams.length; i++) {
					
					String toAdd = additionalParams[i].createTemplateSingleLine();
					
					fileHandler.addLine("");
					fileHandler.addLine(toAdd);
					
				}
					
			}
				
		} else {
			
			// Both names are resolved before either is checked, so a missing alpha name is
			// reported ahead of a missing numeric name. Without explicit values, both come from
			// the offering version and are equal.
			String alphaRelease = getReleaseAlphaName(fameParams);
			if (alphaRelease == null) {
				alphaRelease = getReleaseAlphaName(offering);
			}
			
			String numericRelease = getReleaseNumericName(fameParams);
			if (numericRelease == null) {
				numericRelease = getReleaseNumericName(offering);
			}
			
			if (alphaRelease == null) {
				infoFile.addParameterMissingRequiredParameter("-sourceRelease", "-releaseAlphaName");
				return;
			}
			
			if (numericRelease == null) {
				infoFile.addParameterMissingRequiredParameter("-sourceRelease", "-releaseNumericName");
				return;
			}
			
			// Only the first template line is filled here. No additional lines are appended in the
			// derived case.
			fileHandler.replaceChildParameter("-sourceRelease", "alphaRelease", alphaRelease);
			
			fileHandler.replaceChildParameter("-sourceRelease", "numericRelease", numericRelease);
			
		}
		
	}
	
	
	
	
	
	public static void setTargetRelease(FameParameterHandler fameParams, IOffering offering, FameFileHandler fileHandler, FameInfoFileHandler infoFile) {
		
		// Same logic as setSourceRelease. Without explicit -sourceRelease and -targetRelease
		// values, both parameters receive the same derived release names.
		if ( fameParams.parameterExists("-targetRelease")) {
		
			String alphaRelease = fameParams.getFirstChildValue("-targetRelease", "alphaRelease");
			String numericRelease = fameParams.getFirstChildValue("-targetRelease", "numericRelease");
			
			if (alphaRelease == null) {
				infoFile.addRequiredChildNotFoundMessage("-targetRelease", "alphaRelease");
				return;
			}
			if (numericRelease == null) {
				infoFile.addRequiredChildNotFoundMessage("-targetRelease", "numericRelease");
				return;
			}
			
			fileHandler.replaceChildParameter("-targetRelease", "alphaRelease", alphaRelease);
			
			fileHandler.replaceChildParameter("-targetRelease", "numericRelease", numericRelease);
			
			FameParameterType[] additionalParams = fameParams.getAdditionalParametersByName("-targetRelease");
			
			if (additionalParams != null) {
					
				for (int i = 0; i < additionalParams.length; i++) {
					
					String toAdd = additionalParams[i].createTemplateSingleLine();
					
					fileHandler.addLine("");
					fileHandler.addLine(toAdd);
					
				}
					
			}
				
		} else {
			
			// Resolved from -releaseAlphaName, then from the offering's version.
			String alphaRelease = getReleaseAlphaName(fameParams);
			if (alphaRelease == null) {
				alphaRelease = getReleaseAlphaName(offering);
			}
			
			String numericRelease = getReleaseNumericName(fameParams);
			if (numericRelease == null) {
				numericRelease = getReleaseNumericName(offering);
			}
			
			if (alphaRelease == null) {
				infoFile.addParameterMissingRequiredParameter("-targetRelease", "-releaseAlphaName");
				return;
			}
			
			if (numericRelease == null) {
				infoFile.addParameterMissingRequiredParameter("-targetRelease", "-releaseNumericName");
				return;
			}
			
			fileHandler.replaceChildParameter("-targetRelease", "alphaRelease", alphaRelease);
			
			fileHandler.replaceChildParameter("-targetRelease", "numericRelease", numericRelease);
			
		}
		
		
		
		
	}
	
	
	
	
	
	public static void setFile(FameParameterHandler fameParams, IOffering offering, FameFileHandler fileHandler, FameInfoFileHandler infoFile) {
		
		// When no -file parameter is given, an empty ParentParameter stands in. Every child lookup
		// then returns the missing-value path, so the defaults apply and the required file names
		// are reported.
		FameParameterType fileParent = fameParams.getFirstParameterByName("-file");
		
		if (fileParent == null) {
			fileParent = new ParentParameter("-file");
		}
		
		// The fileLabel default is the product name, a space, then the numeric release. Here the
		// version is checked before the product, the reverse of setFixName.
		String fileLabel = fileParent.getChildValue("fileLabel");
		if (fileLabel == null) {
			String versionString = getReleaseNumericName(fameParams, offering);
			
			if (versionString == null) {
				infoFile.addParameterMissingRequiredParameter("-file", "-releaseNumericName");
				return;
			}
			
			String productName = getProductName(fameParams, offering);
			if (productName == null) {
				infoFile.addParameterMissingRequiredParameter("-file", "-productName");
				return;
			}
			
			fileLabel = new StringBuffer(String.valueOf(productName)).append(" ").append(versionString).toString();
		}
		
		// description uses the same default text as fileLabel, resolved a second time.
		String description = fileParent.getChildValue("description");
		if (description == null) {
			String versionString = getReleaseNumericName(fameParams, offering);
			
			if (versionString == null) {
				infoFile.addParameterMissingRequiredParameter("-file", "-releaseNumericName");
				return;
			}
			
			String productName = getProductName(fameParams, offering);
			if (productName == null) {
				infoFile.addParameterMissingRequiredParameter("-file", "-productName");
				return;
			}
			
			description = new StringBuffer(String.valueOf(productName)).append(" ").append(versionString).toString();
		}
		
		// localFileName and externalFileName have no default. The first one missing stops the
		// method before anything is written.
		String localFileName = fileParent.getChildValue("localFileName");
		if (localFileName == null) {
			infoFile.addRequiredChildNotFoundMessage("-file", "localFileName");
			return;
		}
		
		String externalFileName = fileParent.getChildValue("externalFileName");
		if (externalFileName == null) {
			infoFile.addRequiredChildNotFoundMessage("-file", "externalFileName");
			return;
		}
		
		// The four children are written together, only after every value has been resolved, so a
		// failure leaves the -file line unchanged.
		fileHandler.replaceChildParameter("-file", "fileLabel", fileLabel);
		fileHandler.replaceChildParameter("-file", "description", description);
		fileHandler.replaceChildParameter("-file", "localFileName", localFileName);
		fileHandler.replaceChildParameter("-file", "externalFileName", externalFileName);
		
	}
	
	/**
	 * The checks run in three phases and stop at the first failure by throwing CoreException with
	 * an ERROR status. Because the fixType check rejects null, a parameter set without -fixType
	 * always fails validation.
	 */
	public static void validateFameParameters(FameParameterHandler fameParams) throws CoreException	{
		// check all simple parameter types
		
		// first, check that all simple parameters have only one value
		
		for (int i = 0; i < IFameConstants.SIMPLE_PARAM_LIST.length; i++ ) {
			// Repeating a simple parameter is allowed only when every copy has the same value as
			// the first copy. Two identical copies pass, and two different copies throw.
			FameParameterType[] paramList = fameParams.getAllParametersByName(IFameConstants.SIMPLE_PARAM_LIST[i]);
			
			if (paramList != null) {
				if (paramList.length > 1) {	// if the parameter list has more than one parameter
					// if any of them are different from the first parameter's value, throw an error
					String simpleParamValue = paramList[0].getValue();
					for (int j = 1; j < paramList.length; j++) {
						if (!simpleParamValue.equals(paramList[j].getValue())) {
							IStatus errorStatus = new Status(IStatus.ERROR, pluginId, createMultipleParameterValuesError(IFameConstants.SIMPLE_PARAM_LIST[i]));
							throw new CoreException(errorStatus);
						}
						
					}
				}
				
				
			}
		}
		
		// second, check values between similar parameters
		
		String[] brands = {fameParams.getFirstSimpleParameterValue("-brandName"), fameParams.getFirstSimpleParameterValue("-brand")};
		// Values that are not defined are ignored. Only the values actually supplied must agree,
		// so -brandName "tools" with no -brand passes.
		if(!checkStringsEqual(brands)) 	{
			String []parameters = {"-brandName", "-brand"};
			IStatus errorStatus = new Status(IStatus.ERROR, pluginId, createNotSameError(parameters));
			throw new CoreException(errorStatus);
		}
		
		// Any defined pair among -product, -productName and -productMembers must match.
		String[] products = {fameParams.getFirstSimpleParameterValue("-product"), fameParams.getFirstSimpleParameterValue("-productName"), fameParams.getFirstSimpleParameterValue("-productMembers")};
		if(!checkStringsEqual(products)) {
			String []parameters = {"-product", "-productName", "-productMembers"};
			IStatus errorStatus = new Status(IStatus.ERROR, pluginId, createNotSameError(parameters));
			throw new CoreException(errorStatus);
		}
		
		// third, validate parameter values
		
		// FIXTYPE
		String[] fixTypes = {"Activation pack", "fix pack", "interim fix", "refresh pack"};
		String fixType = fameParams.getFirstSimpleParameterValue("-fixType");
		if (!checkStringInPossibleValues(fixType, fixTypes)) {
			IStatus errorStatus = new Status(IStatus.ERROR, pluginId, createIncorrectValueError("-fixType", fixTypes));
			throw new CoreException(errorStatus);
		}
		
		
	}
	
	/**
	 * Returns true when all non-null entries are equal. An array that is empty or all null also
	 * returns true. For example, {"a", null, "a"} gives true and {"a", "b"} gives false.
	 */
	private static boolean checkStringsEqual(String[] parameterValues) {
		
		String currentString = null;
		
		for (int i = 0; i < parameterValues.length; i++) {
			
			if (parameterValues[i] != null) {
				
				if (currentString == null) {
					currentString = parameterValues[i];
				} else if (!currentString.equals(parameterValues[i])) 	{
					return false;
				}
				
			}
			
		}
		
		return true;
		
	}
	
	private static boolean checkStringInPossibleValues(String paramValue, String[] possibleValues) {
		
		// A null value, or a null or empty list of allowed values, counts as not allowed.
		if (paramValue == null || possibleValues == null || possibleValues.length == 0) {
			return false;
		}
		
		for (int i = 0; i < possibleValues.length; i++ ) {
			if (paramValue.equals(possibleValues[i])) {
				return true;
			}
		}
		
		return false;
		
		
	}

	/**
	 * For example, for -fixType the message is: Parameter -fixType must be one of the following
	 * values: [ 'Activation pack' 'fix pack' 'interim fix' 'refresh pack' ]
	 */
	private static String createIncorrectValueError(String param, String[] possibleValues)	{
		String returnString = "Parameter ";
		returnString += param;
		returnString += " must be one of the following values: [ ";
		
		for (int i = 0; i < possibleValues.length; i++) {
			returnString += "'" + possibleValues[i] + "'";
			returnString += " ";
		}
		
		returnString += "]";
		
		return returnString;
	}
	
	private static String createMultipleParameterValuesError(String paramValue) {
		// For example, "'-brand' cannot have multiple values."
		return "'" + paramValue + "'" + " cannot have multiple values.";
	}
	
	private static String createNotSameError(String []parameters) {
		
		// Fewer than two names produces no message at all.
		if (parameters.length < 2) {
			return null;
		}
		
		String returnString = "Parameters [ ";
		
		for (int i = 0; i < parameters.length; i++) {
			returnString += "'" + parameters[i] + "'";
			returnString += " ";
		}
		
		// The wording depends on the count. Two names end with "both defined" and three or more
		// with "all defined", for example "Parameters [ '-brandName' '-brand' ] must be equal if
		// they are both defined."
		if (parameters.length > 2) {
			returnString += "] must be equal if they are all defined.";
		} else {
			returnString += "] must be equal if they are both defined.";
		}
		
		return returnString;
	}
	
	private static String getAlphaVersionFromVisibleVersion(String infoVersion)	{
		
		if (infoVersion == null) return null;

		// The dot is escaped because split takes a regular expression. An unescaped dot would
		// match every character.
		String[] infoVersionSplit = infoVersion.split("\\.");
		
		// A version with more than four parts is rejected, and the caller falls back to the OSGi
		// Version.
		if (infoVersionSplit.length > 4) return null;
		
		return getVersionFromStringArray(infoVersionSplit);
		
	}
	
	// builds a four-part numeric version, padding missing or non-numeric trailing parts with 0
	private static String getVersionFromStringArray(String[] infoVersionSplit) 	{
		
		String numericVersion = "";
		
		for (int i = 0; i < 4; i++) {
			if (i > infoVersionSplit.length - 1) {
				numericVersion += ".0";
			} else {
				if (isDigits(infoVersionSplit[i])) {
					if (i != 0) numericVersion += ".";
					numericVersion += infoVersionSplit[i];
				} else {
					// Only a non-numeric fourth part is replaced. A non-numeric part in the first
					// three positions makes the whole version unusable.
					if (i == 3) {
						numericVersion += ".0";
					} else return null;
				}
			}
		}
		
		return numericVersion;
		
	}
	
	private static boolean isDigits(String aString) {
		// An empty string has no non-digit characters, so it counts as digits. Character.isDigit
		// also accepts non-ASCII digits.
		for (int i = 0; i < aString.length(); i++) {
			if (!(Character.isDigit(aString.charAt(i)))) {
				return false;
			}
		}
		return true;
	}
	
	/**
	 * Resolves the numeric release name from the parameters, then from the offering. setFile calls
	 * it twice, once for fileLabel and once for description.
	 */
	private static String getReleaseNumericName(FameParameterHandler fameParams, IOffering offering) {
		
		String versionString = getReleaseNumericName(fameParams);
		if (versionString == null) {
			versionString = getReleaseNumericName(offering);
			if (versionString == null) return null;
		}
		
		return versionString;
		
	}
	
	/**
	 * Resolves the product name from the parameters, then from the sanitised offering name. It
	 * follows the same order as setProductName but records no messages.
	 */
	private static String getProductName(FameParameterHandler fameParams, IOffering offering) {
		
		String productName = getProductName(fameParams);
		if (productName == null) {
			productName = getProductName(offering);
			if (productName == null) return null;
		}
		
		return productName;
		
	}
	
}
