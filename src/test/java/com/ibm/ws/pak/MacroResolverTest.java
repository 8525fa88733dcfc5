/*
 * Checks MacroResolver.resolveMacro against three resolvers registered in
 * framework/macroresolvers.xml: version comparison, HTML bullet lists and path to URI. Macros take
 * the form $NAME{argument}. "$$" yields a literal "$", inner macros resolve before outer ones, and
 * an unknown name, or an argument a resolver cannot use, is left as written.
 */
package com.ibm.ws.pak;

import static com.ibm.ws.pak.PakTestFiles.param;
import static com.ibm.ws.pak.PakTestFiles.write;
import static org.junit.jupiter.api.Assertions.*;

import com.ibm.ws.pak.internal.utils.macroresolvers.ComparingVersionsMacroResolver;
import com.ibm.ws.pak.internal.utils.macroresolvers.FormatStringToHTMLBullet;
import com.ibm.ws.pak.internal.utils.macroresolvers.MacroResolver;
import com.ibm.ws.pak.internal.utils.macroresolvers.PathToFileSystemURIMacroResolver;

import java.io.File;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class MacroResolverTest {
    @TempDir
    File dir;

    @BeforeEach
    void setUp() throws Exception {
        System.setProperty("metadatadirectory", dir.getPath());
        write(new File(dir, "framework/macroresolvers.xml"), "<macroresolvers>"
                + "<macroresolver class='" + ComparingVersionsMacroResolver.class.getName() + "'/>"
                + "<macroresolver class='" + FormatStringToHTMLBullet.class.getName() + "'/>"
                + "<macroresolver class='" + PathToFileSystemURIMacroResolver.class.getName() + "'>" + param("extensiontoschememapping", "JAR;jar://")
                + "</macroresolver></macroresolvers>");
        MacroResolver.cleanCachedMacros();
    }

    private static String resolve(String s) {
        return MacroResolver.resolveMacro(s, null, null);
    }

    @Test
    void resolvesEachMacro() {
        assertEquals("true", resolve("$NIFCOMPARINGVERSIONS{6.1.0.10,7.0;6.1.0.9+}"));
        assertEquals("false", resolve("$NIFCOMPARINGVERSIONS{6.1.0.8,6.1.0.9+}"));
        // Each semicolon-separated item becomes an LI inside a single UL.
        assertEquals("<UL><LI>a</LI><LI>b</LI></UL>", resolve("$NIFFORMATSTRINGTOHTMLBULLET{a;b}"));
        assertEquals("jar:///x/y.jar", resolve("$NIFURI{/x/y.jar}"));
        assertEquals("file:///x/y.txt", resolve("$NIFURI{/x/y.txt}"));
    }

    @Test
    void nestedEscapedAndUnknownMacros() {
        assertEquals("cost $5 <UL><LI>x</LI></UL>", resolve("cost $$5 $NIFFORMATSTRINGTOHTMLBULLET{x}"));
        // The inner bullet macro is resolved, while the unknown outer one keeps its text around
        // the result.
        assertEquals("$NIFUNKNOWN{<UL><LI>x</LI></UL>}", resolve("$NIFUNKNOWN{$NIFFORMATSTRINGTOHTMLBULLET{x}}"));
        // With no ";" separating versions from the requirement, the comparison macro is left
        // unchanged.
        assertEquals("$NIFCOMPARINGVERSIONS{1.0}", resolve("$NIFCOMPARINGVERSIONS{1.0}"));
    }
}
