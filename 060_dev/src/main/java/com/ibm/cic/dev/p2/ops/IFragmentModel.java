/*
 * Bundle model for a fragment, adding its host bundles and locales.
 */
package com.ibm.cic.dev.p2.ops;

public interface IFragmentModel extends IBundleModel {
	IBundleModel[] getBundleHosts();
	String[] getLocales();
}
