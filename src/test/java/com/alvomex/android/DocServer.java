package com.alvomex.android;

import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.imageio.ImageIO;

/** Test helper: a web server on 127.0.0.1 (port 0) that serves the files a test puts in it, 404 for others. */
public final class DocServer implements AutoCloseable {
	private final HttpServer m_server;
	private final Map<String, byte[]> m_files = new ConcurrentHashMap<String, byte[]>();

	public DocServer() throws IOException {
		m_server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		m_server.createContext("/", p_exchange -> {
			byte[] v_data = m_files.get(p_exchange.getRequestURI().getPath());
			if (v_data == null) {
				p_exchange.sendResponseHeaders(404, -1);
			} else {
				p_exchange.sendResponseHeaders(200, v_data.length);
				try (OutputStream v_out = p_exchange.getResponseBody()) {
					v_out.write(v_data);
				}
			}
			p_exchange.close();
		});
		m_server.start();
	}

	/** Serves p_data at p_path (such as "/docs/a.jmm"). */
	public DocServer put(String p_path, byte[] p_data) {
		m_files.put(p_path, p_data);
		return this;
	}

	/** The URL of p_path on this server. */
	public String url(String p_path) {
		return "http://127.0.0.1:" + m_server.getAddress().getPort() + p_path;
	}

	@Override
	public void close() {
		m_server.stop(0);
	}

	/** A URL on 127.0.0.1 where nothing answers (a port just freed). */
	public static String deadUrl(String p_path) throws IOException {
		try (ServerSocket v_socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			return "http://127.0.0.1:" + v_socket.getLocalPort() + p_path;
		}
	}

	/** A PNG image of p_w x p_h pixels of one colour. */
	public static byte[] png(int p_w, int p_h, int p_rgb) {
		try {
			BufferedImage v_img = new BufferedImage(p_w, p_h, BufferedImage.TYPE_INT_RGB);
			for (int x = 0; x < p_w; x++) {
				for (int y = 0; y < p_h; y++) {
					v_img.setRGB(x, y, p_rgb);
				}
			}
			ByteArrayOutputStream v_out = new ByteArrayOutputStream();
			ImageIO.write(v_img, "png", v_out);
			return v_out.toByteArray();
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}
}
