// Stands in for the customised libGDX fork's Android backend (about 0.9.8) the game was written against.
package com.badlogic.gdx.backends.android;

import android.content.res.AssetManager;

import com.badlogic.gdx.files.DirectoryFiles;
import com.badlogic.gdx.files.FileHandle;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

/** Internal files come from the app's assets; local ones from its files folder, external ones from external storage. */
public class AndroidFiles extends DirectoryFiles {
	private final AssetManager assets;

	public AndroidFiles(AssetManager assets, File local_root, File external_root) {
		super((File) null);
		this.assets = assets;
		setLocalRoot(local_root);
		setExternalRoot(external_root);
	}

	@Override
	public FileHandle getFileHandle(String path, FileType type) {
		if (type == FileType.Internal) return new AssetFileHandle(path);
		return super.getFileHandle(path, type);
	}

	/** An internal file, read from the assets. */
	private class AssetFileHandle extends FileHandle {
		AssetFileHandle(String path) {
			// Internal handles here carry no File, so file() gives null for them. In libGDX every
			// handle holds a File built from its path.
			super(path, FileType.Internal, null);
		}

		@Override
		public InputStream read() {
			try {
				return assets.open(path);
			} catch (IOException e) {
				throw new RuntimeException("File not found: " + path + " (Internal)", e);
			}
		}

		@Override
		public boolean exists() {
			try {
				assets.open(path).close();
				return true;
			} catch (IOException e) {
				return isDirectory();
			}
		}

		@Override
		public boolean isDirectory() {
			try {
				String[] names = assets.list(path);
				return names != null && names.length > 0;
			} catch (IOException e) {
				return false;
			}
		}

		@Override
		public long length() {
			try {
				InputStream in = assets.open(path);
				long length = 0;
				byte[] buffer = new byte[8192];
				int n;
				while ((n = in.read(buffer)) != -1)
					length += n;
				in.close();
				return length;
			} catch (IOException e) {
				return 0;
			}
		}

		@Override
		public FileHandle[] list() {
			try {
				String[] names = assets.list(path);
				FileHandle[] result = new FileHandle[names == null ? 0 : names.length];
				for (int i = 0; i < result.length; i++)
					result[i] = child(names[i]);
				return result;
			} catch (IOException e) {
				return new FileHandle[0];
			}
		}
	}
}
