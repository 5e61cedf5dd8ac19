// Stands in for the customised libGDX fork (about 0.9.8) the game was written against.
package com.badlogic.gdx;

/** The host: platform type, logging, the render-thread runnable queue, preferences and the fork's platform hooks. */
public interface Application {
	public enum ApplicationType {
		Android, Desktop, Applet, WebGL, iOS
	}

	public ApplicationType getType();

	public void log(String tag, String message);

	public void postRunnable(Runnable runnable);

	public Preferences getPreferences(String name);

	public void exit();

	/** Fork: shows a platform toast; arg is null, a Long or a String depending on the id. */
	public void popToast(int id, Object arg);

	/** Fork: shows a native dialog (text input etc.). */
	public void popOriginalDialog(int id, String arg1, String arg2);

	/** Fork: platform hook by code (rate, share, exit, purchases ...). */
	public void doOtherStuff(int code);

	/** Fork: true when a network connection is available. */
	public boolean checkNetwork();

	/** Fork: free bytes on the storage the art zips unpack to. */
	public long getAvailableMemorySize();

	/** Fork: an id for this device. */
	public String getUniqueId();
}
