/*
 * Checks FeatureInfoImpl's visible flag, both when it is taken from a live feature and when a
 * record is read back without the flag.
 */
package com.ibm.cic.agent.internal.core.history.impl;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ibm.cic.common.core.model.IFeature;
import com.ibm.cic.common.core.model.SimpleIdentity;

import java.lang.reflect.Proxy;

import org.junit.jupiter.api.Test;

class FeatureInfoImplTest {

	/**
	 * A dynamic proxy stands in for IFeature; it answers getIdentity and isVisible, and any other
	 * method returns null.
	 */
	private static IFeature feature(final boolean visible) {
		return (IFeature) Proxy.newProxyInstance(IFeature.class.getClassLoader(), new Class[] { IFeature.class },
				(proxy, method, args) -> {
					switch (method.getName()) {
					case "getIdentity": return new SimpleIdentity("com.example.feature");
					case "isVisible": return visible;
					default: return null;
					}
				});
	}

	@Test
	void recordsWhetherTheFeatureIsVisible() {
		// Each call builds a record from a feature, and the record must report the flag the
		// feature gave.
		assertTrue(new FeatureInfoImpl(feature(true)).isVisible());
		assertFalse(new FeatureInfoImpl(feature(false)).isVisible());
	}

	@Test
	void aRecordWithoutTheFlagCountsAsVisible() {
		// history written before the flag existed holds only id and name
		FeatureInfoImpl read = new FeatureInfoImpl();
		read.addAttribute("id", "com.example.feature");
		assertTrue(read.isVisible());
	}
}
