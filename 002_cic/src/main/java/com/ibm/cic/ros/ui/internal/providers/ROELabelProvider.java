/*
 * Supplies the tree viewer's icons and labels for repositories, offerings, fixes, features and
 * contributor ids, unwrapping any ITreeNode to its model object first. Icons for repositories,
 * fixes, offerings and contributors are fetched once from the shared icon cache in the constructor
 * and reused. Feature icons are fetched on each call, with flags built from the node's transfer
 * and hover properties. Offering icons depend on whether the offering is a recommended
 * IOfferingReference and on its type literal. getImage and getText each test types in a fixed
 * order, and the first match decides the result.
 */
package com.ibm.cic.ros.ui.internal.providers;

import com.ibm.cic.author.ros.ui.ROSAuthorUIImages;
import com.ibm.cic.author.ros.ui.ROSAuthorUILabelProvider;
import com.ibm.cic.common.core.model.FeatureKind;
import com.ibm.cic.common.core.model.IContent;
import com.ibm.cic.common.core.model.IFeatureBase;
import com.ibm.cic.common.core.model.IFeatureGroup;
import com.ibm.cic.common.core.model.IFix;
import com.ibm.cic.common.core.model.IIdentity;
import com.ibm.cic.common.core.model.IOffering;
import com.ibm.cic.common.core.model.Information;
import com.ibm.cic.common.core.repository.IOfferingReference;
import com.ibm.cic.common.core.model.utils.OfferingProperty;
import com.ibm.cic.common.core.repository.IRepository;
import com.ibm.cic.common.core.repository.IRepositoryGroup;
import com.ibm.cic.common.ui.internal.AbstractCICLabelProvider;
import com.ibm.cic.common.ui.internal.model.ITreeNode;
import com.ibm.cic.ros.ui.internal.model.ContentWrapper;
import com.ibm.cic.ros.ui.internal.model.ROEModelUtils;
import com.ibm.cic.ros.ui.internal.model.ROEProperty;

import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.graphics.Image;

public class ROELabelProvider extends LabelProvider {

	/**
	 * Every image this provider returns comes from this cache; the shown code creates no image
	 * itself.
	 */
	protected ROSAuthorUILabelProvider iconCache;

	private Image repoImage;

	private Image fixImage;

	private Image offeringImage;

	private Image recOfferingImage;

	private Image customOfferingImage;

	private Image recCustomOfferingImage;

	private Image licenseOfferingImage;

	private Image recLicenseOfferingImage;

	private Image contributorImage;

	/**
	 * iconProvider must be non-null, because it is used at once to fetch every fixed image.
	 */
	public ROELabelProvider(ROSAuthorUILabelProvider iconProvider) {
		this.iconCache = iconProvider;
		repoImage = iconCache.get(ROSAuthorUIImages.DESC_REPOSITORY_OBJ);
		fixImage = iconCache.get(ROSAuthorUIImages.DESC_FIX_OBJ);
		offeringImage = iconCache.get(ROSAuthorUIImages.DESC_OFFERING_OBJ);
		// overlay flags: 128 recommended, 2048 custom, 4096 license
		recOfferingImage = iconCache.get(ROSAuthorUIImages.DESC_OFFERING_OBJ,
				128);
		customOfferingImage = iconCache.get(ROSAuthorUIImages.DESC_OFFERING_OBJ,
		                          2048);
		// Flags combine bitwise, so 2048 | 128 asks for a single image carrying both overlays
		// (value 2176).
		recCustomOfferingImage = iconCache.get(ROSAuthorUIImages.DESC_OFFERING_OBJ,
		                             2048 | 128);
		licenseOfferingImage = iconCache.get(ROSAuthorUIImages.DESC_OFFERING_OBJ,
		                              4096);
		recLicenseOfferingImage = iconCache.get(ROSAuthorUIImages.DESC_OFFERING_OBJ,
		                                4096 | 128);

		contributorImage = iconCache.get(ROSAuthorUIImages.DESC_CONTRIBUTOR_OBJ);
	}

	/**
	 * @see LabelProvider#getImage(Object)
	 */
	public Image getImage(Object obj) {
		// These defaults apply when obj is not a tree node: a feature is then drawn as selectable
		// with no flags.
		boolean inTransfer = false;
		boolean isHovered = false;

		ITreeNode node = null;
		if (obj instanceof ITreeNode) {
			node = (ITreeNode) obj;
			// The node is kept so its properties can still be read after obj is replaced by the
			// wrapped model object.
			obj = node.getObject();
		}

		// Tests run in order and the first matching type wins, so an object that is both a
		// repository and an offering gets the repository icon.
		if (obj instanceof IRepository) {
			return repoImage;
		}
		if (obj instanceof IOffering) {
			return getOfferingImage((IOffering)obj);
		}
		if (obj instanceof IFix) {
			return fixImage;
		}
		if (obj instanceof IFeatureBase) {
			if (node != null)
				inTransfer = node.getBoolProperty(ROEProperty.IN_TRANSFER);

			if (node != null)
				isHovered = node.getBoolProperty(ROEProperty.IS_HOVERED);

			// Feature groups add flag 512 to whatever other flags apply.
			boolean isUnselectableNested = obj instanceof IFeatureGroup;

			// A feature is drawn as selectable only when it is not in transfer. Example: a hovered
			// feature group not in transfer gets flags 256 | 512 = 768. The same group in transfer
			// gets the disabled icon, and its flags are ignored.
			return getFeatureKindImage(((IFeatureBase) obj).getKind(),
					!inTransfer,
					(isHovered ? 256 : 0)
							| (isUnselectableNested ? 512
									: 0));
		}
		if (obj instanceof OfferingProperty.VersionedId) {
			return contributorImage;
		}
		// Types not matched above get no icon.
		return null;
	}

	protected Image getOfferingImage(IOffering offering) {
		// A plain IOffering that is not a reference is always shown as not recommended.
		boolean recommended = false;
		if (offering instanceof IOfferingReference) {
			IOfferingReference offeringReference = (IOfferingReference) offering;
			recommended = offeringReference.isRecommended();
		}

		return getOfferingImage(offering, recommended);
	}

	protected Image getOfferingImage(IOffering offering, boolean recommended) {
		// offering type literals: 0 offering, 1 license, 2 custom
		switch (OfferingProperty.getType(offering).getLiteral()) {
			case 0:
				return recommended ? recOfferingImage : offeringImage;
			case 1:
				return recommended ? recLicenseOfferingImage : licenseOfferingImage;
			case 2:
				return recommended ? recCustomOfferingImage : customOfferingImage;
		}
		return null;
	}

	/**
	 * Flags apply only to selectable features; disabled icons always use flag DISABLED. An unmatched
	 * kind returns null.
	 */
	protected Image getFeatureKindImage(FeatureKind featKind,
			boolean isSelectable, int flags) {
		// Each kind is compared by reference with a FeatureKind constant and maps to one enabled
		// and one disabled descriptor.
		if (featKind == FeatureKind.REQUIRED_VISIBLE) {
			if (isSelectable) {
				return iconCache.get(ROSAuthorUIImages.DESC_FK_REQ_VISIBLE,
						flags);
			} else {
				return iconCache.get(ROSAuthorUIImages.DESC_DIS_REQ_VISIBLE,
						AbstractCICLabelProvider.DISABLED);
			}
		}
		if (featKind == FeatureKind.REQUIRED_NOT_VISIBLE) {
			if (isSelectable) {
				return iconCache.get(ROSAuthorUIImages.DESC_FK_REQ_HIDDEN,
						flags);
			} else {
				return iconCache.get(ROSAuthorUIImages.DESC_DIS_REQ_HIDDEN,
						AbstractCICLabelProvider.DISABLED);
			}
		}
		if (featKind == FeatureKind.OPTIONAL_SELECTED) {
			if (isSelectable) {
				return iconCache.get(ROSAuthorUIImages.DESC_FK_OPT_PRESEL,
						flags);
			} else {
				return iconCache.get(ROSAuthorUIImages.DESC_DIS_OPT_PRESEL,
						AbstractCICLabelProvider.DISABLED);
			}
		}
		if (featKind == FeatureKind.OPTIONAL_NOT_SELECTED) {
			if (isSelectable) {
				return iconCache.get(ROSAuthorUIImages.DESC_FK_OPT_UNSEL, flags);
			} else {
				return iconCache.get(ROSAuthorUIImages.DESC_DIS_OPT_UNSEL,
						AbstractCICLabelProvider.DISABLED);
			}
		}
		return null;
	}

	/**
	 * @see LabelProvider#getText(Object)
	 */
	public String getText(Object obj) {
		// Dirty state can only be read from a node, so a bare model object is always labelled as
		// clean.
		boolean dirty = false;

		ITreeNode node = null;
		if (obj instanceof ITreeNode) {
			node = (ITreeNode) obj;
			obj = node.getObject();
		}

		if (obj instanceof IRepositoryGroup) {
			return ((IRepositoryGroup)obj).getName();
		}

		if (obj instanceof IRepository) {
			return ((IRepository) obj).getName();
		}

		// Components are tested before IFeatureBase, so a component gets the component label even
		// if it is also a feature.
		if (ROEModelUtils.isComponent(obj)) {
			if (node != null) {
				dirty = ContentWrapper.isDirty(node);
			}

			// The dirty state is passed on, so the label builder decides how a changed component
			// is shown.
			return ROEModelUtils.createComponentLabel((IContent) obj, dirty);
		}

		if (obj instanceof IFeatureBase) {
			IFeatureBase featGrp = (IFeatureBase) obj;
			// No identity is passed, so only the information name is used, and a missing or empty
			// name gives the placeholder.
			return synthesizeName(featGrp.getInformation(), null);
		}

		if (obj instanceof MissingOfferingPhantom) {
			return "(this repository does not contain any installation packages)";
		}
		if (obj instanceof OfferingProperty.VersionedId) {
			return ((OfferingProperty.VersionedId)obj).getLabel();
		}
		// The fallback names the runtime class, so an unhandled element type shows up in the tree
		// instead of failing silently.
		return "(unexpected element type: " + obj.getClass().getName() + ")";
	}

	/**
	 * Returns the information name, else the identity id, else a placeholder.
	 */
	private String synthesizeName(Information extendedInfo, IIdentity identity) {
		// An empty name is treated like a missing one and falls through to the id, then to the
		// placeholder.
		if (extendedInfo != null) {
			String name = extendedInfo.getName();
			if (name != null && name.length() > 0)
				return name;
		}
		if (identity != null) {
			String id = identity.getId();
			if (id != null && id.length() > 0)
				return id;
		}
		return "(unnamed feature)";
	}

}
