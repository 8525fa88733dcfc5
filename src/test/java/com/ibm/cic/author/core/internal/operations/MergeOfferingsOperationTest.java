/*
 * Builds two offerings, each with one required hidden group holding one optional selected feature
 * and its own default.profile value, then merges them with MergeOfferingsOperation. The test
 * checks the merged offering: the given id and name, type CUSTOM, and a lineage of two with b
 * second. It also checks that default.profile comes from the first contributor and that there is
 * one ContributedFeatureGroup per contributor, in list order, under the root. Those groups wrap
 * copies of the contributor's groups and features that keep their kinds and point back to the
 * contributor.
 */
package com.ibm.cic.author.core.internal.operations;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import com.ibm.cic.author.core.internal.cicmodel.ContributedFeature;
import com.ibm.cic.author.core.internal.cicmodel.ContributedFeatureGroup;
import com.ibm.cic.common.core.model.CicFactory;
import com.ibm.cic.common.core.model.FeatureKind;
import com.ibm.cic.common.core.model.IFeature;
import com.ibm.cic.common.core.model.IFeatureGroup;
import com.ibm.cic.common.core.model.IOffering;
import com.ibm.cic.common.core.model.Information;
import com.ibm.cic.common.core.model.SimpleIdentity;
import com.ibm.cic.common.core.model.utils.OfferingProperty;
import com.ibm.cic.common.core.repository.RepositoryGroupTest;

import java.io.File;

import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The merge behind the create and modify offering wizards: each contributor's features under a group of its own,
 * its properties kept where an earlier contributor set none, the merged offering custom with the contributors as
 * its lineage.
 */
public class MergeOfferingsOperationTest {

	/** The model's features log through the common core plug-in. */
	@BeforeAll
	public static void startPlatform(@TempDir File area) throws Exception {
		// A @TempDir parameter on a static @BeforeAll method gives one directory for the whole
		// class.
		RepositoryGroupTest.startPlatform(area);
	}

	/**
	 * Builds the tree root, then a group of kind REQUIRED_NOT_VISIBLE, then one feature of kind
	 * OPTIONAL_SELECTED; the distinct kinds let the test check that the copies keep them.
	 */
	private static IOffering offering(String id, String version, String feature, String profile) {
		IOffering offering = CicFactory.getInstance().createOffering(id, version);
		offering.setInformation(new Information(id + " name"));
		IFeatureGroup root = CicFactory.getInstance().createFeatureGroup();
		IFeatureGroup group = CicFactory.getInstance().createFeatureGroup();
		group.setKind(FeatureKind.REQUIRED_NOT_VISIBLE);
		IFeature f = CicFactory.getInstance().createFeature(new SimpleIdentity(feature));
		f.setKind(FeatureKind.OPTIONAL_SELECTED);
		group.addChild(f);
		root.addChild(group);
		offering.setFeatureGroup(root);
		// Each contributor gets a different value, A or B, so the test can see which one the merge
		// keeps.
		offering.getProperties().setProperty("default.profile", profile);
		return offering;
	}

	@Test
	public void mergesEachContributorUnderItsOwnGroup() {
		IOffering a = offering("com.example.a", "1.0.0", "fa", "A");
		IOffering b = offering("com.example.b", "2.0.0", "fb", "B");
		// Contributors are passed in list order, and that order decides the lineage order, the
		// order of the groups and which property value wins.
		MergeOfferingsOperation op = new MergeOfferingsOperation("com.example.m", "3.0.0", "Merged", "3.0", "Me", "d",
				Arrays.asList(new IOffering[] { a, b }));
		// Runs with a null progress monitor.
		op.execute(null);
		IOffering merged = op.getNewOffering();

		assertEquals("com.example.m", merged.getIdentity().getId());
		assertEquals("Merged", merged.getInformation().getName());
		assertSame(OfferingProperty.Type.CUSTOM, OfferingProperty.getType(merged));
		OfferingProperty.VersionedId[] lineage = OfferingProperty.getLineage(merged);
		assertEquals(2, lineage.length);
		assertEquals("com.example.b", lineage[1].identity.getId());
		// Both contributors set default.profile; the first contributor's "A" stays, and b's "B"
		// does not replace it.
		assertEquals("A", merged.getProperties().getProperty("default.profile"));

		List groups = merged.getFeatureGroup().getChildren();
		assertEquals(2, groups.size());
		// The second child of the root belongs to b, the second contributor in the list.
		ContributedFeatureGroup second = (ContributedFeatureGroup) groups.get(1);
		assertSame(b, second.getContributingOffering());
		// the contributor's own group, copied with its kind, holds the contributor's feature
		ContributedFeatureGroup copied = (ContributedFeatureGroup) second.getChildren().get(0);
		assertSame(FeatureKind.REQUIRED_NOT_VISIBLE, copied.getKind());
		ContributedFeature feature = (ContributedFeature) copied.getChildren().get(0);
		assertEquals("fb", feature.getIdentity().getId());
		assertSame(FeatureKind.OPTIONAL_SELECTED, feature.getKind());
		assertSame(b, feature.getContributingOffering());
	}
}
