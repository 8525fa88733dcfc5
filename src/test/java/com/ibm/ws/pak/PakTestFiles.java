/*
 * Test helpers for the pak tests: write creates a UTF-8 file along with its parent directories,
 * param builds a param element from a name and value, and parse reads an XML string into a DOM
 * through SimpleXMLParser.
 */
package com.ibm.ws.pak;

import com.ibm.ws.pak.internal.utils.SimpleXMLParser;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import org.w3c.dom.Document;

/** Writes the metadata files the missing engine would provide. */
final class PakTestFiles {
    static File write(File file, String s) throws IOException {
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), s.getBytes("UTF-8"));
        return file;
    }

    /**
     * The value is placed in single quotes without escaping, so it must not contain a single quote
     * or other XML-special characters.
     */
    static String param(String name, String value) {
        return "<param name='" + name + "' value='" + value + "'/>";
    }

    static Document parse(String xml) throws Exception {
        return new SimpleXMLParser(new ByteArrayInputStream(xml.getBytes("UTF-8"))).getDocument();
    }
}
