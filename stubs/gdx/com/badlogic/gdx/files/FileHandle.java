// Stands in for the customised libGDX fork (about 0.9.8) the game was written against.
package com.badlogic.gdx.files;

import com.badlogic.gdx.Files.FileType;
import com.badlogic.gdx.Gdx;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UnsupportedEncodingException;

/**
 * A file by path and type. The disk file behind it is given by the Files implementation that made it; a host that keeps
 * internal files elsewhere (Android assets) subclasses this and overrides read, exists, list, isDirectory and length.
 * child, parent and sibling go through Gdx.files, so they get the host's kind of handle.
 */
public class FileHandle {
	protected final String path;
	protected final FileType type;
	protected final File file;

	/** An absolute file. */
	public FileHandle(String path) {
		this(path, FileType.Absolute, new File(path));
	}

	public FileHandle(File file) {
		this(file.getPath(), FileType.Absolute, file);
	}

	/** path as the game names it ('/' separated); file is where it is on disk (may be null if not on disk). */
	public FileHandle(String path, FileType type, File file) {
		this.path = path.replace('\\', '/');
		this.type = type;
		this.file = file;
	}

	public String path() {
		return path;
	}

	public String name() {
		int slash = path.lastIndexOf('/');
		return slash < 0 ? path : path.substring(slash + 1);
	}

	public String extension() {
		String name = name();
		int dot = name.lastIndexOf('.');
		return dot < 0 ? "" : name.substring(dot + 1);
	}

	public String nameWithoutExtension() {
		String name = name();
		int dot = name.lastIndexOf('.');
		return dot < 0 ? name : name.substring(0, dot);
	}

	public FileType type() {
		return type;
	}

	/** The disk file (for Internal files on a host without them on disk, possibly one that does not exist). */
	public File file() {
		return file;
	}

	/** Throws a RuntimeException if the file cannot be read. */
	public InputStream read() {
		// Failures throw a plain RuntimeException, where libGDX throws GdxRuntimeException, so
		// handlers that catch only that type miss them.
		if (type == FileType.Classpath) {
			InputStream in = FileHandle.class.getResourceAsStream("/" + path);
			if (in == null) throw new RuntimeException("File not found: " + path + " (" + type + ")");
			return in;
		}
		try {
			return new FileInputStream(file);
		} catch (IOException e) {
			throw new RuntimeException("Error reading file: " + path + " (" + type + ")", e);
		}
	}

	public Reader reader() {
		return new InputStreamReader(read());
	}

	public Reader reader(String charset) {
		try {
			return new InputStreamReader(read(), charset);
		} catch (UnsupportedEncodingException e) {
			throw new RuntimeException("Error reading file: " + this, e);
		}
	}

	public BufferedReader reader(int buffer_size, String charset) {
		return new BufferedReader(reader(charset), buffer_size);
	}

	public byte[] readBytes() {
		InputStream in = read();
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			int n;
			while ((n = in.read(buffer)) != -1)
				out.write(buffer, 0, n);
			return out.toByteArray();
		} catch (IOException e) {
			throw new RuntimeException("Error reading file: " + this, e);
		} finally {
			try {
				in.close();
			} catch (IOException e) {
			}
		}
	}

	public String readString() {
		// Defaults to UTF-8, whereas libGDX's no-argument readString decodes with the platform's
		// default charset.
		return readString("UTF-8");
	}

	public String readString(String charset) {
		try {
			return new String(readBytes(), charset);
		} catch (UnsupportedEncodingException e) {
			throw new RuntimeException("Error reading file: " + this, e);
		}
	}

	public boolean exists() {
		if (type == FileType.Classpath) return FileHandle.class.getResource("/" + path) != null;
		return file != null && file.exists();
	}

	public boolean isDirectory() {
		return file != null && file.isDirectory();
	}

	public long length() {
		// A Classpath handle has no File, so its length is 0 here, while libGDX measures such a
		// file through its stream.
		return file == null ? 0 : file.length();
	}

	/** The children of a directory (none for a file). */
	public FileHandle[] list() {
		String[] names = file == null ? null : file.list();
		if (names == null) return new FileHandle[0];
		// Names come back sorted here; libGDX keeps the order File.list gives.
		java.util.Arrays.sort(names);
		FileHandle[] result = new FileHandle[names.length];
		for (int i = 0; i < names.length; i++)
			result[i] = child(names[i]);
		return result;
	}

	public FileHandle child(String name) {
		return handle(path.length() == 0 ? name : path + "/" + name);
	}

	public FileHandle sibling(String name) {
		return parent().child(name);
	}

	public FileHandle parent() {
		int slash = path.lastIndexOf('/');
		return handle(slash < 0 ? "" : path.substring(0, slash));
	}

	private FileHandle handle(String new_path) {
		if (Gdx.files != null) return Gdx.files.getFileHandle(new_path, type);
		return new FileHandle(new_path, type, new File(new_path));
	}

	public boolean equals(Object o) {
		if (!(o instanceof FileHandle)) return false;
		FileHandle other = (FileHandle) o;
		return type == other.type && path.equals(other.path);
	}

	public int hashCode() {
		return path.hashCode() * 31 + type.hashCode();
	}

	public String toString() {
		return path;
	}
}
