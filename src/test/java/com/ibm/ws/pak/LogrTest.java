/*
 * Checks Logr. initLogger points it at a directory whose pakengine.log receives messages in forms
 * such as "DEBUG: text" and "WARNING: class.method: text", with "EXCP=" followed by the exception
 * message. A log that is already 10 MB at start is renamed to pakengine_<digits>.log and a new one
 * is begun, while a directory that does not exist makes initLogger throw.
 */
package com.ibm.ws.pak;

import static org.junit.jupiter.api.Assertions.*;

import com.ibm.ws.pak.internal.utils.logging.Logr;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.file.Files;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class LogrTest {
    @TempDir
    File dir;

    @Test
    void logsToPakengineLog() throws Exception {
        Logr.initLogger(dir.getPath());
        Logr.debug("hello");
        Logr.warn("LogrTest", "logs", "bad", new Exception("boom"));
        String log = new String(Files.readAllBytes(new File(dir, "pakengine.log").toPath()));
        assertTrue(log.contains("DEBUG: hello"), log);
        assertTrue(log.contains("WARNING: LogrTest.logs: bad") && log.contains("EXCP=boom"), log);
    }

    @Test
    void fullLogIsSetAsideAtStartAndBadLocationRejected() throws Exception {
        RandomAccessFile big = new RandomAccessFile(new File(dir, "pakengine.log"), "rw");
        // 10 MB, large enough for initLogger to set the file aside.
        big.setLength(10L * 1024 * 1024);
        big.close();
        Logr.initLogger(dir.getPath());
        Logr.debug("fresh");
        assertEquals(1, dir.listFiles((d, n) -> n.matches("pakengine_\\d+\\.log")).length);
        assertTrue(new File(dir, "pakengine.log").length() < 1000);
        // The parent "missing" does not exist either, so the path cannot serve as a log directory.
        assertThrows(Exception.class, () -> Logr.initLogger(new File(dir, "missing/deeper").getPath()));
    }
}
