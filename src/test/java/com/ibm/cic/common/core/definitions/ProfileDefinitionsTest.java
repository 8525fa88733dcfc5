/*
 * ProfileArch pairs 32-bit and 64-bit architecture names and answers whether a name is 64-bit.
 * ProfileLanguageCode converts a comma-separated code string to a set and back.
 * ProfileLanguageUtils maps labels to codes.
 */
package com.ibm.cic.common.core.definitions;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Map;
import java.util.Set;

import org.junit.jupiter.api.Test;

/**
 * Architecture pairs and the language list of profiles.
 */
public class ProfileDefinitionsTest {

	@Test
	public void architecturePairs() {
		// x86 pairs with x86_64 and s390x with s390; mips has no pair here, so it comes back
		// unchanged.
		assertEquals("x86_64", ProfileArch.get64bitArch("x86"));
		assertEquals("s390", ProfileArch.get32bitArch("s390x"));
		assertTrue(ProfileArch.is64bitArch("ppc64"));
		assertFalse(ProfileArch.is64bitArch("ppc"));
		assertEquals("mips", ProfileArch.get64bitArch("mips"));
	}

	@Test
	public void languageCodesAndLabels() {
		// Spaces are trimmed, the empty entry is dropped, and the order is kept, so the string
		// comes back as "en,zh_TW,fr".
		Set<String> codes = ProfileLanguageCode.convertCodeStringToSet(" en, zh_TW,,fr ");
		assertEquals("en,zh_TW,fr", ProfileLanguageCode.convertCodeSetToString(codes));
		assertTrue(ProfileLanguageCode.convertCodeStringToSet(null).isEmpty());

		// both traditional Chinese codes share one label
		Map<String, Set<String>> labels = ProfileLanguageUtils.getLabelLocaleCodeMap();
		assertEquals(Set.of("zh_TW", "zh_HK"), labels.get("Traditional Chinese"));
		// Two codes that share one label give a single label.
		assertEquals(1, ProfileLanguageUtils.getLabelString("zh_HK,zh_TW", true).split(", ").length);
	}
}
