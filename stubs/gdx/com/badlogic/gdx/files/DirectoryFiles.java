// Stands in for the customised libGDX fork (about 0.9.8) the game was written against.
package com.badlogic.gdx.files;

import com.badlogic.gdx.Files;

import java.io.File;

/**
 * Files from directories, as on a desktop: internal paths under the assets root (system property gdx.assets.root,
 * default src/main/assets), local paths under the local root (gdx.local.root, default the working directory),
 * external paths under the user's home, absolute paths as they are. A host may set the roots or replace this class.
 */
public class DirectoryFiles implements Files {
	protected File assets_root;
	protected File local_root;
	protected File external_root;

	public DirectoryFiles() {
		this(new File(System.getProperty("gdx.assets.root", "src/main/assets")));
	}

	public DirectoryFiles(File assets_root) {
		this.assets_root = assets_root;
		local_root = new File(System.getProperty("gdx.local.root", "."));
		external_root = new File(System.getProperty("user.home", "."));
	}

	public void setAssetsRoot(File assets_root) {
		this.assets_root = assets_root;
	}

	public void setLocalRoot(File local_root) {
		this.local_root = local_root;
	}

	public void setExternalRoot(File external_root) {
		this.external_root = external_root;
	}

	public FileHandle getFileHandle(String path, FileType type) {
		switch (type) {
		// Internal paths resolve only under assets_root. libGDX's desktop backend falls back to
		// the classpath when an internal file is not found on disk.
		case Internal:
			return new FileHandle(path, type, new File(assets_root, path));
		case Local:
			return new FileHandle(path, type, new File(local_root, path));
		case External:
			return new FileHandle(path, type, new File(external_root, path));
		case Classpath:
			return new FileHandle(path, type, null);
		default:
			return new FileHandle(path, type, new File(path));
		}
	}

	public FileHandle internal(String path) {
		return getFileHandle(path, FileType.Internal);
	}

	public FileHandle external(String path) {
		return getFileHandle(path, FileType.External);
	}

	public FileHandle absolute(String path) {
		return getFileHandle(path, FileType.Absolute);
	}

	public FileHandle local(String path) {
		return getFileHandle(path, FileType.Local);
	}
}
