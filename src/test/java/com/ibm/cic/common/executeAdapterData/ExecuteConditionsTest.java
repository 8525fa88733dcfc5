/*
 * Builds a two-level condition tree, an and holding a file check and a not around a second file
 * check, and checks the XML it writes, indented by two spaces for each level.
 */
package com.ibm.cic.common.executeAdapterData;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

import com.ibm.cic.common.executeAdapterData.execAdv.AndExecuteData;
import com.ibm.cic.common.executeAdapterData.execAdv.FileExecuteData;
import com.ibm.cic.common.executeAdapterData.execAdv.NotExecuteData;

class ExecuteConditionsTest {

	@Test
	void nestedConditionsAreWrittenAsXml() {
		AndExecuteData and = new AndExecuteData();
		and.addChild(new FileExecuteData("/opt/app/ready", true));
		NotExecuteData not = new NotExecuteData();
		not.addChild(new FileExecuteData("/opt/app/lock", false));
		and.addChild(not);

		assertEquals(2, and.getConditions().length);
		// Trimming and turning CRLF into LF keep the comparison independent of surrounding
		// whitespace and of the platform line separator.
		assertEquals("<and>\n  <file path='/opt/app/ready' evaluate='true'/>\n  <not>\n    <file path='/opt/app/lock' evaluate='false'/>\n  </not>\n</and>",
				and.toXML(false).trim().replace("\r\n", "\n"));
	}
}
