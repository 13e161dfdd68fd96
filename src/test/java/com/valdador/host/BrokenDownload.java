/*
 * Local HTTP server for a download that breaks partway. An accept thread hands each connection to
 * its own daemon thread. That thread skips the request head, announces a chunk of 2 * Sent bytes,
 * writes Sent zero bytes and blocks on a shared latch. drop() releases every blocked answer at
 * once, closing its socket mid-chunk, and close() also stops accepting.
 */
package com.valdador.host;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.CountDownLatch;

/**
 * A download whose network drops partway: on this machine (outside the proxy), each request gets
 * the first 1000 bytes of a longer chunked body, and the connection closes once drop() is called.
 */
public class BrokenDownload implements AutoCloseable {

	public static final int Sent = 1000;
	/**
	 * Port 0 takes any free port, with a backlog of 50, bound to loopback only; url() reports the
	 * address and port actually bound.
	 */
	private final ServerSocket _socket = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
	private final CountDownLatch _drop = new CountDownLatch(1);

	public BrokenDownload() throws IOException {
		Thread accept = new Thread(() -> {
			try {
				// accept throws once close() shuts the server socket, which ends this loop and its
				// thread.
				while (true) {
					Socket s = _socket.accept();
					Thread answer = new Thread(() -> answer(s));
					answer.setDaemon(true);
					answer.start();
				}
			} catch (IOException closed) {
			}
		});
		accept.setDaemon(true);
		accept.start();
	}

	private void answer(Socket s) {
		try (s) {
			BufferedReader head = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.US_ASCII));
			// Reads header lines up to the blank line that ends them; any request body is ignored.
			for (String line = head.readLine(); line != null && !line.isEmpty(); line = head.readLine())
				;
			OutputStream out = s.getOutputStream();
			// The chunk size is 2000 in hex ("7d0"), but only 1000 bytes follow, so a client reads
			// half a chunk and then meets the end of the connection.
			out.write(("HTTP/1.1 200 OK\r\nContent-Type: application/octet-stream\r\nTransfer-Encoding: chunked\r\n\r\n"
					+ Integer.toHexString(2 * Sent) + "\r\n").getBytes(StandardCharsets.US_ASCII));
			out.write(new byte[Sent]);
			out.flush();
			// Holds the connection open until drop(); try-with-resources then closes the socket.
			_drop.await();
		} catch (IOException | InterruptedException e) {
		}
	}

	public String url(String name) {
		return "http://" + _socket.getInetAddress().getHostAddress() + ":" + _socket.getLocalPort() + "/" + name;
	}

	/** Closes the connections, the body unfinished. */
	public void drop() {
		_drop.countDown();
	}

	@Override
	public void close() throws IOException {
		drop();
		// drop comes first so the waiting answers finish; closing the server socket then ends the
		// accept loop.
		_socket.close();
	}
}
