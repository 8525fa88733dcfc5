/*
 * Checks the value behaviour of proxy settings and credential requests: a proxy without a host
 * counts as no proxy, equal objects work as map keys, and a credential request reports host and
 * port as its location.
 */
package com.ibm.cic.common.downloads;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.Test;

class ProxyAndCredentialTest {

	/**
	 * Builds an HTTP or SOCKS proxy, setting the protocol key and the useSocks flag together so
	 * they agree.
	 */
	private static ProxyInfo proxy(String host, int port, boolean socks) {
		ProxyInfo pi = new ProxyInfo();
		pi.setProtocol(socks ? ProxyProtocol.SOCKS.getKey() : ProxyProtocol.HTTP.getKey());
		pi.setHost(host);
		pi.setPort(port);
		pi.setUseSocks(socks);
		return pi;
	}

	@Test
	void proxyWithoutHostMeansDirectConnection() {
		assertTrue(ProxyInfo.NO_PROXY.isNoProxy());
		assertFalse(proxy("proxy", 8080, false).isNoProxy());
	}

	@Test
	void equalProxiesFindTheSameMapEntry() {
		Map map = new HashMap();
		// The lookup uses a fresh but equal instance, so it only succeeds if equals and hashCode
		// agree on host, port and protocol.
		map.put(proxy("proxy", 8080, false), "answered");
		assertEquals("answered", map.get(proxy("proxy", 8080, false)));
		assertNotEquals(proxy("proxy", 8080, false), proxy("proxy", 8080, true));
		assertNotEquals(proxy("proxy", 8080, false), proxy("proxy", 3128, false));
	}

	@Test
	void credentialRequestLocationAndEquality() {
		CredentialRequested a = new CredentialRequested("basic", "host", 8080, "realm", Boolean.TRUE);
		assertEquals("host:8080", a.getLocation());
		// A port of -1 leaves the port out of the location, giving just the host.
		assertEquals("host", new CredentialRequested("basic", "host", -1, "realm", null).getLocation());
		assertEquals(a, new CredentialRequested("basic", "host", 8080, "realm", Boolean.TRUE));
		// The last argument takes part in equality: TRUE and FALSE make two different requests.
		assertNotEquals(a, new CredentialRequested("basic", "host", 8080, "realm", Boolean.FALSE));
	}
}
