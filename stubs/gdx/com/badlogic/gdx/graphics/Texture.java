// Stands in for the customised libGDX fork (about 0.9.8) the game was written against.
package com.badlogic.gdx.graphics;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;
import java.util.Iterator;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.stream.ImageInputStream;

/** An image file. Its size is read from the file; the pixels are read when first drawn. */
public class Texture {
	private FileHandle file;
	private BufferedImage image;
	private int width;
	private int height;

	public Texture(String internal_path) {
		this(Gdx.files.internal(internal_path));
	}

	public Texture(FileHandle file) {
		this.file = file;
		readSize();
	}

	public Texture(BufferedImage image) {
		this.image = image;
		width = image.getWidth();
		height = image.getHeight();
	}

	/**
	 * Only the image header is read here, so a broken pixel stream fails at first draw. libGDX
	 * decodes and uploads every pixel in the constructor.
	 */
	private void readSize() {
		InputStream in = file.read();
		try {
			ImageInputStream iis = ImageIO.createImageInputStream(in);
			Iterator<ImageReader> readers = ImageIO.getImageReaders(iis);
			if (!readers.hasNext()) throw new RuntimeException("Not an image: " + file);
			ImageReader reader = readers.next();
			reader.setInput(iis);
			width = reader.getWidth(0);
			height = reader.getHeight(0);
			reader.dispose();
		} catch (IOException e) {
			throw new RuntimeException("Couldn't read image: " + file, e);
		} finally {
			try {
				in.close();
			} catch (IOException e) {
			}
		}
	}

	/** The pixels, as ARGB. */
	public BufferedImage getImage() {
		if (image == null) {
			InputStream in = file.read();
			try {
				BufferedImage read = ImageIO.read(in);
				if (read == null) throw new RuntimeException("Not an image: " + file);
				image = new BufferedImage(read.getWidth(), read.getHeight(), BufferedImage.TYPE_INT_ARGB);
				image.createGraphics().drawImage(read, 0, 0, null);
			} catch (IOException e) {
				throw new RuntimeException("Couldn't read image: " + file, e);
			} finally {
				try {
					in.close();
				} catch (IOException e) {
				}
			}
		}
		return image;
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}

	/** Fork: the image's own size (nothing is padded here, so the same as getWidth). */
	public int getOriginalWidth() {
		return width;
	}

	/** Fork: the image's own size (nothing is padded here, so the same as getHeight). */
	public int getOriginalHeight() {
		return height;
	}

	public FileHandle getFile() {
		return file;
	}

	public void dispose() {
		// Only drops the cached pixels; a file-backed texture reads them again on the next
		// getImage, whereas libGDX deletes the GL texture.
		image = null;
	}

	public String toString() {
		return file == null ? super.toString() : file.toString();
	}
}
