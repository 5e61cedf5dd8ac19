/*
 * Shows and hides one shared Android ProgressDialog for code running on the libGDX render thread.
 * show counts each request and posts the dialog setup to the UI thread. dismiss records that
 * count, passes through the render thread to the UI thread, and hides the dialog only if no show
 * arrived in between. destroy dismisses and drops the shared dialog at once on the calling thread.
 */
package com.ralvanix.cardgame;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;

import java.util.concurrent.atomic.AtomicInteger;

import com.badlogic.gdx.Gdx;
import com.ralvanix.cardgame.utils.LogUtils;

public class NativeProgressDialog {
	private static ProgressDialog pd;
	/**
	 * Counts show calls; dismiss compares this count with its own snapshot and never decrements
	 * it.
	 */
	private static final AtomicInteger showCount = new AtomicInteger();
	
	public static void show(String message) {
		show(message, null, true);
	}
	
	public static void destroy() {
		try{
			if(pd != null){
				pd.dismiss();
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		pd = null;
	}
	
	public static void show(final String message, final Runnable runnable, final boolean isCancelable) {
		showCount.incrementAndGet();
		// Gdx.app must be an Android Activity here, so this works only on the Android backend.
		final Activity context = (Activity)Gdx.app;
		context.runOnUiThread(new Runnable() {
			public void run() {
				if(pd == null) {
					pd = new ProgressDialog(context);
					pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
					pd.setCanceledOnTouchOutside(false);
				}
				// Each show replaces the cancel listener, so cancelling runs only the latest
				// runnable.
				pd.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						if(runnable!=null){
							runnable.run();
						}
					}
				});
				pd.setMessage(message);
				pd.setCancelable(isCancelable);
				pd.show();
			}
		});
		
		 LogUtils.out("NativeProgressDialog: " + message);
	}

	public static void dismiss() {
		final Activity context = (Activity)Gdx.app;	
		final int seen = showCount.get();
		// Going through the render thread first orders the dismiss after work already posted
		// there. A show() made after this call is not hidden. The dialog is kept for reuse.
		Gdx.app.postRunnable(new Runnable() {
			@Override
			public void run() {
				context.runOnUiThread(new Runnable() {
					public void run() {
						if(seen == showCount.get() && pd !=null && pd.isShowing()) {
							pd.dismiss();
						}
					}
				});
			}
		});
		
	}
}
