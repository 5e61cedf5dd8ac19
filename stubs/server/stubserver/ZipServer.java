/*
 * Stand-in for the art CDN (download/DownloadZipThread.RESOURCE_URL), which cannot be had.
 * Serves, under any path, the zips the client asks for, built in memory from the assets folder
 * and, for the art that the app does not bundle, from stubs/server/art (setting stubserver.art):
 * checksum.zip (checksum.txt: alternate lines of file name and lower-case hex MD5, as
 * DownloadManager and utils/FileCheckSum read it), NNN.zip (images/cards/NNN.png),
 * cN.zip (images/map/cN.png), card.zip (images/card.dat), mapnormal.zip (images/mapnormal.dat).
 */
package stubserver;

import com.ralvanix.cardgame.utils.LogUtils;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.HexFormat;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class ZipServer implements HttpHandler {
	private final HttpServer server;
	private final File assets;
	private final File art = new File(System.getProperty("stubserver.art", "stubs/server/art"));

	public ZipServer(int port, File assets) throws Exception {
		this.assets = assets;
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", this);
		server.start();
	}

	public int getPort() { return server.getAddress().getPort(); }

	public void close() { server.stop(0); }

	@Override
	public void handle(HttpExchange exchange) {
		try {
			String path = exchange.getRequestURI().getPath();
			String name = path.substring(path.lastIndexOf('/') + 1);
			byte[] zip = buildZip(name);
			LogUtils.out("[http] GET " + path + " -> " + (zip == null ? "404" : "200 " + zip.length + " bytes"));
			if (zip == null) {
				exchange.sendResponseHeaders(404, -1);
			} else {
				exchange.getResponseHeaders().set("Content-Type", "application/zip");
				exchange.sendResponseHeaders(200, zip.length);
				OutputStream out = exchange.getResponseBody();
				out.write(zip);
				out.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			exchange.close();
		}
	}

	/**
	 * The zip named by the request, or null when there is no such file.
	 */
	private byte[] buildZip(String name) throws Exception {
		if (!name.endsWith(".zip")) return null;
		String base = name.substring(0, name.length() - 4);
		if (base.equals("checksum")) {
			return zip("checksum.txt", checksumList().getBytes("UTF-8"));
		}
		File file;
		if (base.equals("card") || base.equals("mapnormal")) {
			file = new File(assets, "images/" + base + ".dat");
		} else if (base.matches("\\d{3}")) {
			file = new File(assets, "images/cards/" + base + ".png");
		} else if (base.matches("c\\d+")) {
			file = new File(assets, "images/map/" + base + ".png");
		} else {
			return null;
		}
		if (!file.isFile()) file = new File(art, assets.toPath().relativize(file.toPath()).toString());
		if (!file.isFile()) return null;
		return zip(file.getName(), Files.readAllBytes(file.toPath()));
	}

	/**
	 * Every card and map picture the client may fetch, each as its name and the MD5 of its bytes.
	 */
	private String checksumList() throws Exception {
		StringBuilder list = new StringBuilder();
		for (String folder : new String[] {"images/cards", "images/map"}) for (File root : new File[] {assets, art}) {
			File[] files = new File(root, folder).listFiles();
			if (files == null) continue;
			Arrays.sort(files);
			for (File file : files) {
				String file_name = file.getName();
				if (!file_name.matches("\\d{3}\\.png|c\\d+\\.png")) continue;
				byte[] digest = MessageDigest.getInstance("MD5").digest(Files.readAllBytes(file.toPath()));
				list.append(file_name).append('\n').append(HexFormat.of().formatHex(digest)).append('\n');
			}
		}
		return list.toString();
	}

	private static byte[] zip(String entry_name, byte[] content) throws Exception {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		ZipOutputStream zip = new ZipOutputStream(bytes);
		zip.putNextEntry(new ZipEntry(entry_name));
		zip.write(content);
		zip.closeEntry();
		zip.close();
		return bytes.toByteArray();
	}
}
