/*
 * Checks NIFPluginParamOverridePlugin. bootstrapPluginParamOverrides loads override entries from
 * framework/pluginparamoverrides.xml under currentappdirectory, and overrideParamsIfInstructed
 * then applies the entries for a given plugin id to a parameter table. Each entry names a plugin,
 * a parameter and a value; docreate allows adding a parameter the table lacks, noreplace keeps an
 * existing value, and an overrideengaged of "no" leaves the value alone.
 */
package com.ibm.ws.pak;

import static com.ibm.ws.pak.PakTestFiles.param;
import static com.ibm.ws.pak.PakTestFiles.write;
import static org.junit.jupiter.api.Assertions.*;

import com.ibm.ws.pak.internal.NIFPluginParamOverridePlugin;

import java.io.File;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.Vector;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ParamOverrideTest {
    @TempDir
    File dir;

    /**
     * noreplace is written only when given, so the entries without it show the default behaviour.
     */
    private static String override(String plugin, String name, String value, String docreate, String engaged, String noreplace) {
        return "<pluginparamoverride class='" + NIFPluginParamOverridePlugin.class.getName() + "'>" + param("pluginid", plugin)
                + param("paramname", name) + param("paramvalue", value) + param("docreate", docreate) + param("overrideengaged", engaged)
                + (noreplace == null ? "" : param("noreplace", noreplace)) + "</pluginparamoverride>";
    }

    @Test
    void overridesParamsOfTheNamedPlugin() throws Exception {
        System.setProperty("currentappdirectory", dir.getPath());
        write(new File(dir, "framework/pluginparamoverrides.xml"), "<pluginparamoverrides>"
                + override("test.a", "x", "new", "false", "true", null)
                + override("test.a", "created", "c", "true", "true", null)
                + override("test.a", "absent", "c", "false", "true", null)
                + override("test.a", "kept", "new", "false", "true", "true")
                + override("test.a", "off", "new", "false", "no", null)
                + "</pluginparamoverrides>");
        NIFPluginParamOverridePlugin.bootstrapPluginParamOverrides(null);

        // overrideParamsIfInstructed takes a raw Hashtable that maps each parameter name to a
        // Vector of values.
        Hashtable params = new Hashtable();
        for (String key : new String[] { "x", "kept", "off" }) {
            params.put(key, new Vector(Arrays.asList("old")));
        }
        Hashtable result = NIFPluginParamOverridePlugin.overrideParamsIfInstructed("test.a", params, null);
        assertEquals(Arrays.asList("new"), result.get("x"));
        assertEquals(Arrays.asList("c"), result.get("created"));
        // "absent" has docreate false and is not in the input, so it is not added.
        assertFalse(result.containsKey("absent"));
        assertEquals(Arrays.asList("old"), result.get("kept"));
        assertEquals(Arrays.asList("old"), result.get("off"));
        // The input table itself is left unchanged; the overrides appear only in the returned
        // table.
        assertEquals(Arrays.asList("old"), params.get("x"));
        // For a plugin with no overrides, the returned table holds the very same Vector objects as
        // the input.
        assertSame(params.get("x"), NIFPluginParamOverridePlugin.overrideParamsIfInstructed("test.b", params, null).get("x"));
    }
}
