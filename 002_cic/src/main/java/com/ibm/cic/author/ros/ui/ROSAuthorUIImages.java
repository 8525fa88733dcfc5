/*
 * Loads the plug-in's icons as image descriptors once, when the class is first used: create sets
 * each of the 62 constants from a GIF in the bundle named by ROSUIActivator.PLUGIN_ID, and no
 * constant ends up null. The constants hold descriptors, not images; a caller that makes an Image
 * from one owns that Image and must dispose it. The constants are listed in alphabetical order of
 * their file names.
 */
package com.ibm.cic.author.ros.ui;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.plugin.AbstractUIPlugin;

/**
 * The images of the authoring user interface, from the icons folder of its plug-in.
 */
public class ROSAuthorUIImages {

	/**
	 * Each constant's name is its file name in upper case without the .gif suffix, so
	 * COMPLETION_ERROR comes from icons/completion_error.gif; keeping this rule lets any constant
	 * be traced to its file.
	 */
	public static final ImageDescriptor COMPLETION_ERROR = create("completion_error.gif"); //$NON-NLS-1$
	public static final ImageDescriptor COMPLETION_ERROR_ITEM = create("completion_error_item.gif"); //$NON-NLS-1$
	public static final ImageDescriptor COMPLETION_SUCCESS = create("completion_success.gif"); //$NON-NLS-1$
	public static final ImageDescriptor COMPLETION_SUCCESS_ITEM = create("completion_success_item.gif"); //$NON-NLS-1$
	/**
	 * CREATE_OFF, DEL_PACKAGE, GET_PACKAGES and MOD_PACKAGE each come as a _WIZBAN and _WIZ_BG
	 * pair, while CREATE_EXT_PACKAGE has only the _WIZBAN constant.
	 */
	public static final ImageDescriptor CREATE_EXT_PACKAGE_WIZBAN = create("create_ext_package_wizban.gif"); //$NON-NLS-1$
	public static final ImageDescriptor CREATE_OFF_WIZBAN = create("create_off_wizban.gif"); //$NON-NLS-1$
	public static final ImageDescriptor CREATE_OFF_WIZ_BG = create("create_off_wiz_bg.gif"); //$NON-NLS-1$
	public static final ImageDescriptor DEL_PACKAGE_WIZBAN = create("del_package_wizban.gif"); //$NON-NLS-1$
	public static final ImageDescriptor DEL_PACKAGE_WIZ_BG = create("del_package_wiz_bg.gif"); //$NON-NLS-1$
	/**
	 * The _DIS and _ENA constants come in pairs that share a stem, as DESC_ADD_GROUP here and
	 * DESC_REMOVE_GROUP and DESC_REMOVE_REPOSITORY below; DESC_COPY, DESC_CUT and DESC_PASTE
	 * instead pair a plain constant with a _DIS one.
	 */
	public static final ImageDescriptor DESC_ADD_GROUP_DIS = create("desc_add_group_dis.gif"); //$NON-NLS-1$
	public static final ImageDescriptor DESC_ADD_GROUP_ENA = create("desc_add_group_ena.gif"); //$NON-NLS-1$
	public static final ImageDescriptor DESC_ADD_REPOSITORY_LCL = create("desc_add_repository_lcl.gif"); //$NON-NLS-1$
	public static final ImageDescriptor DESC_CONTRIBUTOR_OBJ = create("desc_contributor_obj.gif"); //$NON-NLS-1$
	public static final ImageDescriptor DESC_COPY = create("desc_copy.gif"); //$NON-NLS-1$
	public static final ImageDescriptor DESC_COPY_DIS = create("desc_copy_dis.gif"); //$NON-NLS-1$
	/**
	 * DESC_COPY_LEFT has both a _DIS and an _ENA constant, while DESC_COPY above pairs its plain
	 * constant with _DIS only.
	 */
	public static final ImageDescriptor DESC_COPY_LEFT_DIS = create("desc_copy_left_dis.gif"); //$NON-NLS-1$
	public static final ImageDescriptor DESC_COPY_LEFT_ENA = create("desc_copy_left_ena.gif"); //$NON-NLS-1$
	public static final ImageDescriptor DESC_CUT = create("desc_cut.gif"); //$NON-NLS-1$
	public static final ImageDescriptor DESC_CUT_DIS = create("desc_cut_dis.gif"); //$NON-NLS-1$
	public static final ImageDescriptor DESC_DELETE_OBJ = create("desc_delete_obj.gif"); //$NON-NLS-1$
	/**
	 * The DIS and FK sets each hold the same four variants, OPT_PRESEL, OPT_UNSEL, REQ_HIDDEN and
	 * REQ_VISIBLE, so the two sets match one for one.
	 */
	public static final ImageDescriptor DESC_DIS_OPT_PRESEL = create("desc_dis_opt_presel.gif"); //$NON-NLS-1$
	public static final ImageDescriptor DESC_DIS_OPT_UNSEL = create("desc_dis_opt_unsel.gif"); //$NON-NLS-1$
	public static final ImageDescriptor DESC_DIS_REQ_HIDDEN = create("desc_dis_req_hidden.gif"); //$NON-NLS-1$
	public static final ImageDescriptor DESC_DIS_REQ_VISIBLE = create("desc_dis_req_visible.gif"); //$NON-NLS-1$
	public static final ImageDescriptor DESC_FEATURE_OBJ = create("desc_feature_obj.gif"); //$NON-NLS-1$
	public static final ImageDescriptor DESC_FIX_OBJ = create("desc_fix_obj.gif"); //$NON-NLS-1$
	public static final ImageDescriptor DESC_FK_OPT_PRESEL = create("desc_fk_opt_presel.gif"); //$NON-NLS-1$
	public static final ImageDescriptor DESC_FK_OPT_UNSEL = create("desc_fk_opt_unsel.gif"); //$NON-NLS-1$
	public static final ImageDescriptor DESC_FK_REQ_HIDDEN = create("desc_fk_req_hidden.gif"); //$NON-NLS-1$
	public static final ImageDescriptor DESC_FK_REQ_VISIBLE = create("desc_fk_req_visible.gif"); //$NON-NLS-1$
	public static final ImageDescriptor DESC_HOR_LCL = create("desc_hor_lcl.gif"); //$NON-NLS-1$
	public static final ImageDescriptor DESC_NEW_FILE_LCL = create("desc_new_file_lcl.gif"); //$NON-NLS-1$
	public static final ImageDescriptor DESC_OFFERING_OBJ = create("desc_offering_obj.gif"); //$NON-NLS-1$
	public static final ImageDescriptor DESC_OPEN_FILE_LCL = create("desc_open_file_lcl.gif"); //$NON-NLS-1$
	public static final ImageDescriptor DESC_PASTE = create("desc_paste.gif"); //$NON-NLS-1$
	public static final ImageDescriptor DESC_PASTE_DIS = create("desc_paste_dis.gif"); //$NON-NLS-1$
	public static final ImageDescriptor DESC_RECOMMENDED = create("desc_recommended.gif"); //$NON-NLS-1$
	public static final ImageDescriptor DESC_REFRESH_LCL = create("desc_refresh_lcl.gif"); //$NON-NLS-1$
	public static final ImageDescriptor DESC_REMOVE_GROUP_DIS = create("desc_remove_group_dis.gif"); //$NON-NLS-1$
	public static final ImageDescriptor DESC_REMOVE_GROUP_ENA = create("desc_remove_group_ena.gif"); //$NON-NLS-1$
	public static final ImageDescriptor DESC_REMOVE_REPOSITORY_DIS = create("desc_remove_repository_dis.gif"); //$NON-NLS-1$
	public static final ImageDescriptor DESC_REMOVE_REPOSITORY_ENA = create("desc_remove_repository_ena.gif"); //$NON-NLS-1$
	public static final ImageDescriptor DESC_REPOSITORY_OBJ = create("desc_repository_obj.gif"); //$NON-NLS-1$
	/**
	 * DESC_SAVE_ALL pairs _DIS with _ENA, while DESC_SAVE_FILE pairs _LCL with _DLCL;
	 * DESC_SAVE_FILE_AS_LCL has no partner.
	 */
	public static final ImageDescriptor DESC_SAVE_ALL_DIS = create("desc_save_all_dis.gif"); //$NON-NLS-1$
	public static final ImageDescriptor DESC_SAVE_ALL_ENA = create("desc_save_all_ena.gif"); //$NON-NLS-1$
	public static final ImageDescriptor DESC_SAVE_FILE_AS_LCL = create("desc_save_file_as_lcl.gif"); //$NON-NLS-1$
	public static final ImageDescriptor DESC_SAVE_FILE_DLCL = create("desc_save_file_dlcl.gif"); //$NON-NLS-1$
	public static final ImageDescriptor DESC_SAVE_FILE_LCL = create("desc_save_file_lcl.gif"); //$NON-NLS-1$
	public static final ImageDescriptor DESC_VER_LCL = create("desc_ver_lcl.gif"); //$NON-NLS-1$
	public static final ImageDescriptor GET_PACKAGES_WIZBAN = create("get_packages_wizban.gif"); //$NON-NLS-1$
	public static final ImageDescriptor GET_PACKAGES_WIZ_BG = create("get_packages_wiz_bg.gif"); //$NON-NLS-1$
	public static final ImageDescriptor MOD_PACKAGE_WIZBAN = create("mod_package_wizban.gif"); //$NON-NLS-1$
	public static final ImageDescriptor MOD_PACKAGE_WIZ_BG = create("mod_package_wiz_bg.gif"); //$NON-NLS-1$
	/**
	 * QUICK_START_COPY, QUICK_START_CREATE_EXT and QUICK_START_DELETE each have a _HOVER variant;
	 * QUICK_START_BG and QUICK_START_PRODUCT_TITLE have none.
	 */
	public static final ImageDescriptor QUICK_START_BG = create("quick_start_bg.gif"); //$NON-NLS-1$
	public static final ImageDescriptor QUICK_START_COPY = create("quick_start_copy.gif"); //$NON-NLS-1$
	public static final ImageDescriptor QUICK_START_COPY_HOVER = create("quick_start_copy_hover.gif"); //$NON-NLS-1$
	public static final ImageDescriptor QUICK_START_CREATE_EXT = create("quick_start_create_ext.gif"); //$NON-NLS-1$
	public static final ImageDescriptor QUICK_START_CREATE_EXT_HOVER = create("quick_start_create_ext_hover.gif"); //$NON-NLS-1$
	public static final ImageDescriptor QUICK_START_DELETE = create("quick_start_delete.gif"); //$NON-NLS-1$
	public static final ImageDescriptor QUICK_START_DELETE_HOVER = create("quick_start_delete_hover.gif"); //$NON-NLS-1$
	public static final ImageDescriptor QUICK_START_PRODUCT_TITLE = create("quick_start_product_title.gif"); //$NON-NLS-1$
	public static final ImageDescriptor WIZARD_BANNER_BG = create("wizard_banner_bg.gif"); //$NON-NLS-1$

	/**
	 * imageDescriptorFromPlugin resolves the path against the bundle's root and returns null when
	 * it cannot find the bundle or the file. The fallback then gives the shared missing image
	 * descriptor, so a misnamed GIF shows the platform's missing-image picture instead of leaving
	 * a null constant. For example, create("desc_copy.gif") looks up icons/desc_copy.gif.
	 */
	private static ImageDescriptor create(String name) {
		ImageDescriptor d = AbstractUIPlugin.imageDescriptorFromPlugin(ROSUIActivator.PLUGIN_ID, "icons/" + name); //$NON-NLS-1$
		return d != null ? d : ImageDescriptor.getMissingImageDescriptor();
	}
}
