/*
 * Test application that gives the app a device-like environment on each creation. It fakes mounted
 * external storage and free space, starts the shared stub server once per JVM and empties it, and
 * sends commons-httpclient's https scheme to the stub port over plain sockets. Tests reach the
 * server through server().
 */
package com.valdador.host;

import android.app.Application;
import android.os.Environment;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.nio.file.Path;

import org.apache.commons.httpclient.params.HttpConnectionParams;
import org.apache.commons.httpclient.protocol.Protocol;
import org.apache.commons.httpclient.protocol.ProtocolSocketFactory;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import stub.StubServer;

/**
 * The app as Robolectric hosts it for tests and the start (robolectric.properties), with what a
 * device gives every app and Robolectric lacks: a mounted SD card and storage that reports free
 * space. Its network is this machine: the stub server (stubs/server) on the port server_url
 * names, emptied for every test; http.proxyHost (surefire's argLine) sends the fixed plain-http
 * hosts to it, and the https calls of commons-httpclient (PayPal's NVP API) go to it as plain http.
 */
public class HostApplication extends Application {

	/**
	 * The http.proxyPort system property gives the port, 18080 when unset, so the proxy and the
	 * stub server use the same one.
	 */
	public static final int StubPort = Integer.getInteger("http.proxyPort", 18080);
	public static final Path Sample = Path.of("stubs/server/content.xml");
	private static StubServer _server;

	/** The stub server, empty at the start of each test. */
	public static StubServer server() {
		return _server;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// The root path reports 1000000 blocks, with 900000 free and 900000 available.
		ShadowStatFs.registerStats("/", 1000000, 900000, 900000);
		try {
			// The field is static, so the server started for the first test's application keeps
			// running for later ones. Robolectric makes a new application per test, and reset
			// empties the server each time.
			if (_server == null)
				_server = StubServer.start(StubPort, Sample);
			_server.reset();
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
		// Every https connection of commons-httpclient opens a plain socket to loopback at
		// StubPort, whatever its host and port. The other overloads drop the local address and
		// params and delegate; 443 stays the scheme's default port.
		Protocol.registerProtocol("https", new Protocol("https", new ProtocolSocketFactory() {
			public Socket createSocket(String host, int port) throws IOException {
				return new Socket(InetAddress.getLoopbackAddress(), StubPort);
			}

			public Socket createSocket(String host, int port, InetAddress local, int localPort) throws IOException {
				return createSocket(host, port);
			}

			public Socket createSocket(String host, int port, InetAddress local, int localPort,
					HttpConnectionParams params) throws IOException {
				return createSocket(host, port);
			}
		}, 443));
	}
}
