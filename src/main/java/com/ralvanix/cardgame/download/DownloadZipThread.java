/*
 * Downloads one zip into the SD card directory and unpacks it there, on its own thread. run()
 * records the outcome in flag: 0 while working, 1 on success, -1 if every URL failed, -2 if
 * unzipping failed. DownloadManager polls that flag together with the id given at construction.
 * UnZipFile is static and is also used to restore files from zips already on disk, checking each
 * entry against the target directory before writing it.
 */
package com.ralvanix.cardgame.download;

import com.badlogic.gdx.Gdx;
import com.ralvanix.cardgame.DoodleHelper;
import com.ralvanix.cardgame.dialog.DialogDownloadError;
import com.ralvanix.cardgame.utils.LogUtils;
import com.ralvanix.cardgame.utils.SDCardUtils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class DownloadZipThread extends Thread {

    private String file_name;
    private OnDownloadComplete listener;

    /**
     * Written by the worker thread and read by the polling thread through getStatusFlag.
     */
    private int flag;
    private int unique_id;
    /**
     * When false, run() also dismisses a dialog through DoodleHelper once it finishes.
     */
    private boolean all_in_one = false;
    private boolean show_download_error = false;

    public DownloadZipThread(int unique_id, String file_name, boolean all_in_one, boolean show_download_error) {
        this.unique_id = unique_id;
        this.file_name = file_name;
        this.all_in_one = all_in_one;
        this.show_download_error = show_download_error;
    }

    public int getUniqueId() {
        return unique_id;
    }

    public int getStatusFlag() {
        return flag;
    }

    public interface OnDownloadComplete {
        void complete(int download_result);
    }

    /**
     * Returns this so it can be chained onto the constructor before start().
     */
    public DownloadZipThread setOnDownloadCompleteListener(OnDownloadComplete listener) {
        this.listener = listener;
        return this;
    }

    @Override
    public void run() {
        LogUtils.out("download start:" + file_name);

        // Stays 0 through both download and unzip, so a poller sees work in progress until the
        // final value is set.
        flag = 0;
        if (DownloadZipFile() == true) {
            if (UnZipFile(file_name) == true) {
                flag = 1;
            } else {
                flag = -2;
            }
        } else {
            flag = -1;
        }

        LogUtils.out("download end. (<0 means error, 1 means success): " + flag);

        // The listener and dialog calls run on this worker thread; an exception from them is
        // caught, and the flag already set stays the result.
        try {
            if (listener != null) {
                listener.complete(flag);
            }

            if (!all_in_one) {
                DoodleHelper.getInstance().dismissDialog(19);
            }

            if (flag < 0 && show_download_error) {
                LogUtils.out("download error:" + flag);
                DialogDownloadError dialog = (DialogDownloadError)DoodleHelper.getInstance().getDialog(35);
                dialog.init(file_name);
                DoodleHelper.getInstance().showDialog(35, false, false);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } 
    }

    /**
     * Tries each base in RESOURCE_URL in order with file_name appended. It stops at the first one
     * whose body is fully copied to SDCARD_DIR plus file_name, and returns false if none succeeds.
     */
    public boolean DownloadZipFile() {
        boolean flag = false;
        HttpURLConnection con = null;
        OutputStream output = null;
        InputStream input = null;

        try {
          //========= set download path   ========

          if (!SDCardUtils.checkFileExits(SDCardUtils.SDCARD_DIR)) {
              File dirfile = new File(SDCardUtils.SDCARD_DIR);
              // mkdir creates only the last level of the path.
              dirfile.mkdir();
          }

          for (int idx = 0; idx < RESOURCE_URL.length; ++idx) {
              URL url = new URL(RESOURCE_URL[idx] + file_name);
              LogUtils.out("setup httpurl connection");

              try {

                  con = (HttpURLConnection) url.openConnection();
                  LogUtils.out("====open connection ");
                  con.setReadTimeout(25000);
                  con.setConnectTimeout(25000);
                  ///========save path============
                  String zip_path = SDCardUtils.SDCARD_DIR + file_name;
                  File zippath = new File(zip_path);

                  // available_size is a budget that shrinks by each chunk written. When a chunk
                  // exceeds what remains, a toast is shown but the write still goes ahead.
                  long available_size = Gdx.app.getAvailableMemorySize();
                  try {
                      // Any earlier copy of the zip is deleted and recreated, so the new body
                      // starts from an empty file.
                      if(zippath.exists()) {
                          zippath.delete();
                          zippath = new File(zippath.getAbsolutePath());
                      }
                      zippath.createNewFile();
                  } catch (Exception e) {
                      e.printStackTrace();
                  }
                  output = new FileOutputStream(zippath);

                  input = new BufferedInputStream(con.getInputStream());

                  byte data[] = new byte[8092];

                  int count;

                  while ((count = input.read(data)) != -1) {
                      if(available_size < count) {
                          Gdx.app.popToast(10005, null);
                      }
                      output.write(data, 0, count);
                      available_size -= count;
                  }
                  output.flush();

                  LogUtils.out("=== download complete success! ");

                  flag = true;
                  // Leaves the mirror loop; the finally block still runs first, closing the
                  // connection and streams.
                  break;
              } catch (Exception e) {
                  e.printStackTrace();
              } finally {
                  con.disconnect();

                  if (output != null) {
                      output.close();
                  }

                  if (input != null) {
                      input.close();
                  }
              }
          }
      } catch (Exception e) {
          // Reached when building a URL or closing a stream throws; no further mirror is tried
          // after that.
          e.printStackTrace();
          flag = false;
      }

      return flag;

    }

    /**
     * Extracts SDCARD_DIR plus file_name into SDCARD_DIR, keeping entry paths and overwriting
     * existing files. Returns true only if at least one file entry was written with no exception,
     * so an empty or directory-only zip yields false.
     */
    public static boolean UnZipFile(String file_name) {
        boolean flag = false;

        try {
            if (!SDCardUtils.checkFileExits(SDCardUtils.SDCARD_DIR)) {
                File dirfile = new File(SDCardUtils.SDCARD_DIR);
                LogUtils.out("" + dirfile.getAbsolutePath());
                dirfile.mkdir();
            }

            ZipInputStream in = null;
            try {
                in = new ZipInputStream(new FileInputStream(SDCardUtils.SDCARD_DIR + file_name));

                // Each entry's canonical path is compared with this canonical base, so a name
                // resolving outside the directory aborts the whole unzip.
                File baseDir = new File(SDCardUtils.SDCARD_DIR).getCanonicalFile();

                ZipEntry currentZipEntry;

                while ((currentZipEntry = in.getNextEntry()) != null) {
                    String fileName = currentZipEntry.getName();

                    File tempFile = new File(SDCardUtils.SDCARD_DIR + fileName);

                    if (!isInsideDir(baseDir, tempFile)) {
                        throw new IOException("zip entry outside target directory: " + fileName);
                    }

                    if (!tempFile.getParentFile().exists()) {
                        tempFile.getParentFile().mkdir();
                    }

                    if (currentZipEntry.isDirectory()) {
                        if (!tempFile.exists()) {
                            tempFile.mkdir();
                        }
                    } else {
                        if (!tempFile.exists()) {

                            tempFile.createNewFile();

                        }

                        // Write file
                        FileOutputStream foutput = new FileOutputStream(tempFile);

                        int count;

                        byte[] buffer = new byte[1024];

                        // in.read returns only the current entry's data and gives -1 at its end,
                        // so each output file receives exactly one entry.
                        while ((count = in.read(buffer)) != -1) {
                            foutput.write(buffer, 0, count);
                        }

                        foutput.flush();

                        foutput.close();

                        flag = true;
                    }
                }
            } catch (Exception e) {
              e.printStackTrace();
              // The finally block still closes the zip stream before this false is returned.
              return false;
            } finally {
                if (in != null) {
                    in.close();
                }
            }

            LogUtils.out("unzip file success! " + SDCardUtils.SDCARD_DIR + file_name);
        } catch (Exception e) {
            e.printStackTrace();
            flag = false;
        }
        return flag;
    }

    /**
     * True when the target's canonical path equals the base or starts with the base plus a
     * separator. The separator stops a sibling such as "/sd/game2" from matching the base
     * "/sd/game". baseDir must already be canonical, as UnZipFile passes it.
     */
    private static boolean isInsideDir(File baseDir, File target) throws IOException {
        String basePath = baseDir.getPath();
        String targetPath = target.getCanonicalPath();
        if (targetPath.equals(basePath)) {
            return true;
        }
        String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
        return targetPath.startsWith(prefix);
    }

    /**
     * Mirror bases tried in order, each overridable by a system property. File names are appended
     * directly, so each base must end with '/'.
     */
    public static final String[] RESOURCE_URL = {
            System.getProperty("cardgame.cdn_url1", "https://cdn1.example/cardgame/"),
            System.getProperty("cardgame.cdn_url2", "https://cdn2.example/cardgame/")
    };
}
