package viva.reader.system;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.InputStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.Scanner;

import org.junit.After;
import org.junit.Test;

import stubserver.StubServer;

// The setting viva.server: server URLs point at the stand-in when it is set and stay as given when it is not.
public class ConstantTest {

	private final String saved = System.getProperty("viva.server");

	@After
	public void restore() {
		if (saved == null)
			System.clearProperty("viva.server");
		else
			System.setProperty("viva.server", saved);
	}

	@Test
	public void urlsFollowTheProperty() throws Exception {
		String log = "http://log.reader.example/applog/interface/log.jsp";
		System.clearProperty("viva.server");
		assertEquals(log, Constant.host(log));
		assertEquals("http://interface.reader.example/DataService/interface/", freshField("VMAG_SERVICE_PORT"));

		StubServer server = StubServer.start();
		try {
			System.setProperty("viva.server", server.url());
			assertEquals(server.url() + "/applog/interface/log.jsp", Constant.host(log));
			String port = freshField("VMAG_SERVICE_PORT");
			assertEquals(server.url() + "/DataService/interface/", port);
			InputStream in = new URL(port + "getAppVersion.jsp?").openStream();
			assertTrue(new Scanner(in, "UTF-8").useDelimiter("\\A").next().contains("<version"));
			in.close();
		} finally {
			server.stop();
		}
	}

	/** A field of Constant as a class initialised now would hold it (the class reads the property once). */
	private static String freshField(String name) throws Exception {
		ClassLoader loader = new URLClassLoader(new URL[] { Constant.class.getProtectionDomain().getCodeSource().getLocation() }, null);
		return (String) Class.forName(Constant.class.getName(), true, loader).getField(name).get(null);
	}
}
