/*
 * Runs a resource download session that reads checksum.txt from SDCardUtils.SDCARD_DIR into a
 * queue of file name and checksum pairs, then fetches each entry's zip one at a time through
 * DownloadZipThread. If the list can't be read, or a fresh one is forced, checksum.zip is fetched
 * first. When that thread finishes, update() parses the list again and starts the queue. The
 * caller runs startDownload once and then polls update() until it returns 100 or -1. Meanwhile
 * progress over total_count gives the percentage.
 */
package com.ralvanix.cardgame.download;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.utils.Array;
import com.ralvanix.cardgame.utils.FileCheckSum;
import com.ralvanix.cardgame.utils.LogUtils;
import com.ralvanix.cardgame.utils.SDCardUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

public class DownloadManager {

    /**
     * These ids are given to download threads so that update() can tell the checksum-list
     * download, which rebuilds the queue when done, from an ordinary file download.
     */
    private static final int FILE_CHECKSUM = -1;
    private static final int FILE_NORMAL = 1;

    private static DownloadManager instance = null;

    /**
     * Creates the shared instance on the first call; later calls return the same object.
     */
    public static DownloadManager getInstance() {
        if (instance == null) {
            instance = new DownloadManager();
        }

        return instance;
    }

    private DownloadManager() {
    };

    /**
     * Returns true when checksum.txt can't be parsed, or when a listed file with a checksum is
     * missing or mismatched and can't be restored from a zip of the same base name. An entry whose
     * png fails but whose zip unzips counts as present. Entries without a checksum are never
     * checked.
     */
    public boolean needDownload() {
        if (!loadDownloadTaskFromFile()) {
            return true;
        }

        for (int i = 0; i < loadQueue.size; ++i) {
            Node node = loadQueue.get(i);
            if (node.checksum != null) {
                String file_png = SDCardUtils.SDCARD_DIR + node.file_name;
                if (!SDCardUtils.checkFileExits(file_png) || !FileCheckSum.Check(file_png, node.checksum)) {
                    // Swaps the last four characters for ".zip", so "cards/a.png" becomes
                    // "cards/a.zip"; a name shorter than four characters makes substring throw.
                    String file_zip = node.file_name.substring(0, node.file_name.length() - 4) + ".zip";
                    if (!SDCardUtils.checkFileExits(SDCardUtils.SDCARD_DIR + file_zip) || !(DownloadZipThread.UnZipFile(file_zip))) {
                        // The queue is emptied before reporting; startDownload fills it again from
                        // checksum.txt.
                        loadQueue.clear();
                        LogUtils.out("file need download:" + node.file_name);
                        return true;
                    } else {
                        LogUtils.out("althrough png not exist, but zip found instead, unzip it");
                    }
                }
            }
        }

        return false;
    }

    /**
     * Because of the short-circuit, loadDownloadTaskFromFile only runs, and refills the queue,
     * when force_download_checksum is false. A failed read then also falls back to downloading
     * checksum.zip.
     */
    public void startDownload(boolean force_download_checksum) {
        download_thread = null;

        progress = 0;

        if (force_download_checksum || !loadDownloadTaskFromFile()) {
            download_thread =  new DownloadZipThread(FILE_CHECKSUM, "checksum.zip", true, true);
            download_thread.start();
        } else {
            downloadFromQueue();
        }
    }

    public int getDownloadProgress() {
        return progress;
    }

    public int getDownloadTotalCount() {
        return total_count;
    }

    /**
     * Polled repeatedly; returns 0 to 100 as a percentage, or -1 on error. A thread status of 0
     * means still running. When the checksum thread finishes, the list is parsed again, progress
     * is reset and the first file is started. For example, with total_count 4 and progress 3,
     * (300f / 4) gives 75.
     */
    public int update() {
        if (download_thread == null) {
            if (loadQueue.size == 0) {
                return 100;
            } else {
                downloadFromQueue();
            }
        }

        // downloadFromQueue may have skipped an already verified file without starting a thread,
        // so the percentage is reported and the next call moves on.
        if (download_thread == null) {
            return (int)((progress * 100f) / total_count);
        } else {
            int flag = download_thread.getStatusFlag();
            if (flag == 0) {
                return (int)((progress * 100f) / total_count);
            } else if (flag < 0) { //download error
                LogUtils.out("download error!");
                return -1;
            } else {
                int thredid = download_thread.getUniqueId();
                // The finished thread is dropped so the next update() call starts the following
                // queued file.
                download_thread = null;

                LogUtils.out("===threadid: " + thredid);

                if (thredid == FILE_CHECKSUM) { //finish download checksum, generate downloadqueue
                    if (!loadDownloadTaskFromFile()) { //parse checksum.txt failed
                        LogUtils.out("download error!");
                        return -1;
                    } else {
                        progress = 0;
                        downloadFromQueue();
                        return 0;
                    }
                } else {
                    if (loadQueue.size == 0) {
                        return 100;
                    } else {
                        downloadFromQueue();
                        return (int)((progress * 100f) / total_count);
                    }
                }
            }
        }
    }

    //check if each files are downloaded okay, or try to recover if possible
    public int checkFile(int index) {
        // Callers can walk the queue by feeding each result back as the next index. It returns
        // index + 1 after a file passes or is restored from its zip, -2 after emptying the queue
        // when it can't be, and -1 once index leaves the queue's range.
        if (index >= 0 && index < loadQueue.size) {
            Node node = loadQueue.get(index);
            if (node.checksum != null) {
                String file_png = SDCardUtils.SDCARD_DIR + node.file_name;
                if (!SDCardUtils.checkFileExits(file_png) || !FileCheckSum.Check(file_png, node.checksum)) {
                    String file_zip = node.file_name.substring(0, node.file_name.length() - 4) + ".zip";
                    if (!SDCardUtils.checkFileExits(SDCardUtils.SDCARD_DIR + file_zip) || !(DownloadZipThread.UnZipFile(file_zip))) {
                        loadQueue.clear();
                        return -2; //file download failed, need to download again
                    }
                }
            }

            return index + 1; //point to next index to check
        }

        return -1; //no need to check, return immediately
    }

    /**
     * If the head file already exists with a matching checksum, it is dropped and counted without
     * starting a thread. Otherwise its zip, named by replacing everything after the last '.',
     * starts downloading. progress counts dequeued files, so it rises when a download starts, not
     * when it ends.
     */
    private void downloadFromQueue() {
        if (loadQueue.size > 0) {
            Node node = loadQueue.get(0);
            if (node.checksum != null) {
                String file = SDCardUtils.SDCARD_DIR + node.file_name;
                if (SDCardUtils.checkFileExits(file) && FileCheckSum.Check(file, node.checksum)) {
                    LogUtils.out(node.file_name + " file already downloaded, don't need redownload!");
                    loadQueue.removeIndex(0);
                    progress++;
                    LogUtils.out("1===progress: " + progress + "  " + total_count + "  " + loadQueue.size);

                    return;
                }
            }
            
            loadQueue.removeIndex(0);
            download_thread = new DownloadZipThread(FILE_NORMAL, node.file_name.substring(0, node.file_name.lastIndexOf('.')) + ".zip", true, true);
            download_thread.start();
            progress++;

            LogUtils.out(node.file_name + "2===progress: " + progress + "  " + total_count + "  " + loadQueue.size);
        }
    }

    private static class Node {
        String file_name;
        String checksum;
    }

    private DownloadZipThread download_thread;

    /**
     * Pending entries in checksum.txt order; each download removes the head.
     */
    final Array<Node> loadQueue = new Array<Node>();

    private int progress = 0;

    /**
     * Kept at 1 or more so the percentage divisions in update() never divide by zero.
     */
    private int total_count = 1;

    /**
     * Reads checksum.txt as alternating lines, a file name followed by its checksum. An odd
     * trailing name gets a null checksum, which the checks treat as nothing to verify. On a read
     * error it returns false and keeps whatever entries were read before the error.
     */
    public boolean loadDownloadTaskFromFile() {
        loadQueue.clear();

        FileHandle file_handler = Gdx.files.absolute(SDCardUtils.SDCARD_DIR + "checksum.txt");
        boolean flag = false;
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new InputStreamReader(file_handler.read()), (int)64);

            String file_name, checksum;

            while ((file_name = reader.readLine()) != null) {
                checksum = reader.readLine();

                Node node = new Node();
                node.file_name = file_name;
                node.checksum = checksum;
                loadQueue.add(node);
            }

            reader.close();
            flag = true;
        } catch (Exception e) {
           e.printStackTrace();
        } finally {
           if (reader != null) {
              try {
                 reader.close();
              } catch (IOException e) { }
           }
        }

        total_count = loadQueue.size;
        LogUtils.out("=== total_count:" + total_count);
        if (total_count == 0) {
            total_count = 1;
        }

        return flag;
    }
}
