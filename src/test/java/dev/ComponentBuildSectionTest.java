package dev;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.jupiter.api.Test;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

import com.ibm.cic.dev.core.reports.ies.ComponentBuildSection;

/** The collector report's component section: the features and bundles it records, read back and written. */
class ComponentBuildSectionTest {

	/** A feature and a bundle of one id (read from a saved report, or added) are both kept. */
	@Test
	void aFeatureAndABundleOfOneIdAreBothWritten() throws Exception {
		String xml = "<componentBuild id='c' name='c'><statusLog id='cstatus'/><feature id='a' version='1.0.0'/><bundle id='a' version='1.0.0'/></componentBuild>";
		Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder()
				.parse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)));
		ComponentBuildSection section = new ComponentBuildSection(doc.getDocumentElement());
		section.addFeature("b", "2.0.0");
		section.addBundle("b", "2.0.0");
		Element written = section.toElement(doc);
		assertEquals(2, written.getElementsByTagName("feature").getLength());
		assertEquals(2, written.getElementsByTagName("bundle").getLength());
	}
}
