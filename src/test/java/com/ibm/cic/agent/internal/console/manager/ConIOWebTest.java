package com.ibm.cic.agent.internal.console.manager;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.ibm.cic.agent.core.cmd.CmdLine;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

class ConIOWebTest {

	/** Input posted while a second page request still waits for output reaches the console thread. */
	@Test
	void inputReachesTheConsoleWhileAPageWaits() throws Exception {
		ServerSocket s = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
		int port = s.getLocalPort();
		s.close();
		CmdLine.CL.loadCommandLineData(new String[] { "-webMode", String.valueOf(port) });
		try {
			ConIOWeb io = new ConIOWeb();
			String url = "http://localhost:" + port + "/";
			long end = System.currentTimeMillis() + 30000;
			while (code(url + "none", null) < 0 && System.currentTimeMillis() < end)
				Thread.sleep(200);
			start(() -> code(url + "?token=" + io.m_token, null)); // a page that waits for output
			Thread.sleep(1000);
			FutureTask<String> input = new FutureTask<String>(() -> io.retrieveInput(null, ""));
			start(input::run); // the console thread waits for input
			Thread.sleep(1000);
			start(() -> code(url, "token=" + io.m_token + "&input=A"));
			assertEquals("A", input.get(10, TimeUnit.SECONDS));
		} finally {
			CmdLine.CL.loadCommandLineData(new String[0]);
		}
	}

	private static void start(Runnable r) {
		Thread t = new Thread(r);
		t.setDaemon(true);
		t.start();
	}

	/** The response code of a GET, or of a form post of body; -1 if there was no answer. */
	private static int code(String url, String body) {
		try {
			HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
			c.setConnectTimeout(1000);
			if (body != null) {
				c.setDoOutput(true);
				c.getOutputStream().write(body.getBytes(StandardCharsets.UTF_8));
			}
			return c.getResponseCode();
		} catch (IOException e) {
			return -1;
		}
	}
}
