/*
 * Keeps one shared registry of app downloads keyed by app id and runs each download as a
 * DownloadTask on MyThreadPoolManager. The task streams the response into a file, appending to it,
 * and reports state and throttled progress to every registered DownloadObserver. Pause and delete
 * work only by changing currentState on the shared DownloadInfo; the running loop checks that
 * field after each read and stops. Because the same DownloadInfo object is kept in
 * mSavedDownloadInfo, a later start can resume from its currentPosition. installApk then opens the
 * finished file with the system package installer.
 */
package im.yixin.sdk.services.manager;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;
import android.util.Log;
import android.view.View;

import im.yixin.sdk.base.utils.IOUtils;
import im.yixin.sdk.services.bean.DownloadInfo;
import im.yixin.sdk.services.bean.InitBean;
import im.yixin.sdk.services.http.DonwLoadHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;

public class DownloadManager implements View.OnClickListener {

    /**
     * Values stored in DownloadInfo.currentState: start methods set WAITING, the task sets
     * DOWNLOADING, SUCCESS or ERROR, pause sets PAUSE and delete sets NONE.
     */
    public static final int STATE_NONE = 0;//初始状态
    public static final int STATE_WAITING = 1;//等待下载
    public static final int STATE_DOWNLOADING = 2;//正在下载
    public static final int STATE_PAUSE = 3;//下载暂停
    public static final int STATE_SUCCESS = 4;//下载成功
    public static final int STATE_ERROR = 5;//下载失败
    public static final int STATE_INSTALLED = 6;//已安装

    private static DownloadManager instance;
    private DownloadObserver mObserver;

    /**
     * Both maps are keyed by app id. Infos outlive their tasks, so progress survives a pause. Each
     * task removes its own entry in its finally block.
     */
    public HashMap<String, DownloadInfo> mSavedDownloadInfo = new HashMap<>();
    public HashMap<String, DownloadTask> mSavedDownloadTask = new HashMap<>();
    private ArrayList<DownloadObserver> observers = new ArrayList<>();

    private DownloadManager() {

    }

    /**
     * Lazily creates the single instance. The lock stops two threads from each building a manager
     * with separate maps and observers.
     */
    public static synchronized DownloadManager getInstance() {//同步锁
        if (instance == null) {
            instance = new DownloadManager();
        }
        return instance;
    }

    /**
     * 注册观察者
     */
    public void registerObserver(DownloadObserver observer) {
        // Duplicates are rejected, so an observer is called only once per event.
        if (observer != null && !observers.contains(observer)) {
            observers.add(observer);
        }
    }

    /**
     * 反注册观察者
     */
    public void unregisterObserver(DownloadObserver observer) {
        if (observer != null && observers.contains(observer)) {
            observers.remove(observer);
        }
    }

    public void notifyDownloadStateChange(DownloadInfo downloadInfo) {
        // Observers run on whatever thread calls notify. For events raised inside DownloadTask.run
        // that is the thread running the task.
        for (int i = 0; i < observers.size(); i++) {
            observers.get(i).onDownloadStateChanged(downloadInfo);
        }
    }

    public void notifyDownloadProgressChange(DownloadInfo downloadInfo) {
        for (int i = 0; i < observers.size(); i++) {
            observers.get(i).onDownloadProgressChanged(downloadInfo);
        }
    }

    public void startDownload(DownloadInfo downloadInfo, Context context) {
        // The id must already be in mSavedDownloadInfo. Unlike the InitBean overload, this one
        // never creates an entry.
        DownloadInfo savedInfo = mSavedDownloadInfo.get(downloadInfo.id);
        savedInfo.currentState = STATE_WAITING;
        notifyDownloadStateChange(savedInfo);
        // A new task is built on every start, and putting it replaces any earlier task stored for
        // the same id.
        DownloadTask downloadTask = new DownloadTask(savedInfo);
        MyThreadPoolManager.getInstance().execute(downloadTask);
        mSavedDownloadTask.put(downloadInfo.id, downloadTask);
    }

    /**
     * 暂停下载
     */
    public void pauseDownload(InitBean appInfo) {
        // Flipping the state is what stops a running task's read loop. The partial file and
        // currentPosition stay, so startDownload can later resume.
        DownloadInfo downloadInfo = mSavedDownloadInfo.get(appInfo.getData().getAppId());
        if (downloadInfo != null) {
            downloadInfo.currentState = STATE_PAUSE;
        }
        DownloadTask downloadTask = mSavedDownloadTask.get(appInfo.getData().getAppId());
        MyThreadPoolManager.getInstance().cancel(downloadTask);

    }

    /**
     * 删除下载
     */
    public void deleteDownload(DownloadInfo downloadInfo) {
        if (downloadInfo != null) {
            DownloadTask downloadTask = mSavedDownloadTask.get(downloadInfo.id);
            MyThreadPoolManager.getInstance().cancel(downloadTask);
            mSavedDownloadInfo.remove(downloadInfo.id);
            mSavedDownloadTask.remove(downloadInfo.id);
            // If a task is running on this same object, its loop exits and its STATE_NONE branch
            // deletes the file. Observers are notified even when downloadInfo is null.
            downloadInfo.currentState = STATE_NONE;
        }
        notifyDownloadStateChange(downloadInfo);
    }

    /**
     * 暂停下载
     */
    public void pauseDownload(DownloadInfo downloadInfo) {

        DownloadInfo savedInfo = mSavedDownloadInfo.get(downloadInfo.id);
        if (savedInfo != null) {
            savedInfo.currentState = STATE_PAUSE;
        }
        DownloadTask downloadTask = mSavedDownloadTask.get(downloadInfo.id);
        MyThreadPoolManager.getInstance().cancel(downloadTask);

    }

    /**
     * 开始下载
     */
    public void startDownload(InitBean initBean, Context context) {
        // Reuses the stored info when present, so a resumed download keeps its currentPosition
        // instead of starting over.
        DownloadInfo downloadInfo = mSavedDownloadInfo.get(initBean.getData().getAppId());
        if (downloadInfo == null) {
            downloadInfo = DownloadInfo.createFromAppInfo(initBean);
            mSavedDownloadInfo.put(initBean.getData().getAppId(), downloadInfo);
        }
        downloadInfo.currentState = STATE_WAITING;
        notifyDownloadStateChange(downloadInfo);
        DownloadTask downloadTask = new DownloadTask(downloadInfo);
        MyThreadPoolManager.getInstance().execute(downloadTask);
        mSavedDownloadTask.put(initBean.getData().getAppId(), downloadTask);
    }

    public class DownloadTask implements Runnable {

        private DownloadInfo mDownloadInfo;

        public DownloadTask(DownloadInfo downloadInfo) {
            mDownloadInfo = downloadInfo;
        }

        @Override
        public void run() {
            mDownloadInfo.currentState = STATE_DOWNLOADING;
            notifyDownloadStateChange(mDownloadInfo);

            InputStream inputStream = null;
            FileOutputStream outputStream = null;
            long perTime = 0L;//上次通知下载进度的时间
            File file = new File(mDownloadInfo.filePath);
            try {
                // Resumes only if the file on disk matches the recorded position. Example:
                // currentPosition 5000 with a 5000-byte file requests url?range=5000 and appends.
                // A 4800-byte file is deleted, and the download restarts from 0.
                if (file.exists() && file.length() == mDownloadInfo.currentPosition && mDownloadInfo.currentPosition != 0) {
                    inputStream = DonwLoadHelper.download(mDownloadInfo.downloadUrl + "?range=" + mDownloadInfo.currentPosition, mDownloadInfo);
                } else {
                    file.delete();//删除文件
                    mDownloadInfo.currentPosition = 0;
                    inputStream = DonwLoadHelper.download(mDownloadInfo.downloadUrl, mDownloadInfo);
                }

                if (inputStream == null) {
                    Log.e("JFAPP_TAG", "失败2");
                    mDownloadInfo.currentState = DownloadManager.STATE_ERROR;
                    notifyDownloadStateChange(mDownloadInfo);
                    file.delete();//删除文件
                    return;
                }

                if (inputStream == null) {
                    Log.e("JFAPP_TAG", "失败");
                    mDownloadInfo.currentState = DownloadManager.STATE_ERROR;
                    notifyDownloadStateChange(mDownloadInfo);
                    file.delete();//删除文件
                    return;
                }
                // Append mode is what lets resumed bytes follow the existing file content.
                outputStream = new FileOutputStream(file, true);
                byte[] buffer = new byte[1024];

                while (true) {
                    int len = inputStream.read(buffer);
                    // State is checked after read, so a chunk read just as a pause lands is
                    // dropped unwritten. currentPosition is not advanced for it, which keeps file
                    // length equal to currentPosition for the next resume.
                    if (len == -1 || mDownloadInfo.currentState != DownloadManager.STATE_DOWNLOADING) {
                        break;
                    }
                    outputStream.write(buffer, 0, len);
                    outputStream.flush();
                    mDownloadInfo.currentPosition += len;
                    mDownloadInfo.downloadPress = getTextPress(mDownloadInfo.currentPosition, mDownloadInfo.size);
                    // Progress is sent at most once per second. The exception is when
                    // currentPosition equals size, so the final full-size update is always sent.
                    // perTime starts at 0, so the first chunk always notifies.
                    if (System.currentTimeMillis() - perTime < 1000 && mDownloadInfo.currentPosition != Integer.parseInt(mDownloadInfo.size)) {//每隔1秒更新一次下载进度
                        continue;
                    }
                    perTime = System.currentTimeMillis();

                    notifyDownloadProgressChange(mDownloadInfo);
                }
                // Success is judged by file length against size, not by end of stream. It is
                // checked before the pause and delete cases, so a file that completed just as it
                // was paused still counts as SUCCESS.
                if (file.length() == Long.parseLong(mDownloadInfo.size)) {
                    mDownloadInfo.currentState = STATE_SUCCESS;
                    notifyDownloadStateChange(mDownloadInfo);
                } else if (mDownloadInfo.currentState == STATE_PAUSE) {
                    notifyDownloadStateChange(mDownloadInfo);
                } else if (mDownloadInfo.currentState == STATE_NONE) {
                    notifyDownloadStateChange(mDownloadInfo);
                    file.delete();//删除文件
                } else {
                    // Any other early stop, such as the stream ending short, is treated as
                    // failure, and the partial file is removed.
                    Log.e(file.length() + "", "=======" + Long.parseLong(mDownloadInfo.size));
                    mDownloadInfo.currentState = STATE_ERROR;
                    notifyDownloadStateChange(mDownloadInfo);
                    file.delete();//删除文件
                }
            } catch (Exception e) {
                Log.e("JFAPP_TAG", "" + e.getMessage());
                e.printStackTrace();
                // Any exception, including a non-numeric size, ends in ERROR and deletes the file,
                // so the next start begins from zero.
                mDownloadInfo.currentState = STATE_ERROR;//错误状态
                notifyDownloadStateChange(mDownloadInfo);
                file.delete();//删除文件
            } finally {
                IOUtils.close(outputStream);
                IOUtils.close(inputStream);
                // Streams are closed and the task entry removed on every exit path, including the
                // early returns above.
                mSavedDownloadTask.remove(mDownloadInfo.id);
            }
        }
    }

    public void installApk(String path, Context context) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            Uri uriForFile = FileProvider.getUriForFile(
                    context, context.getPackageName() + ".fileProvider", new File(path));
            intent.setDataAndType(uriForFile, "application/vnd.android.package-archive");
        } else {
            // Before N the raw file URI is used. NEW_TASK allows starting the installer from a
            // non-Activity context.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setDataAndType(Uri.fromFile(new File(path)), "application/vnd.android.package-archive");
        }
        context.startActivity(intent);
    }


    /**
     * 下载进度文本：已下载大小/总大小
     */
    public String getTextPress(int currentPosition, String size) {
        // Builds "downloaded/total" text. Example: currentPosition 1572864 with size "5242880"
        // gives "1.50MB/5.00MB", and 512000 gives "500.00KB/…". size must parse as an int.
        String text;
        DecimalFormat format = new DecimalFormat("0.00");
        if (currentPosition >= 1024 * 1024) {
            text = format.format(currentPosition / (1024 * 1024f)) + "MB/";
        } else {
            text = format.format(currentPosition / 1024f) + "KB/";
        }
        if (Integer.parseInt(size) >= 1024 * 1024) {
            text += format.format(Integer.parseInt(size) / (1024 * 1024f)) + "MB";
        } else {
            text += format.format(Integer.parseInt(size) / 1024f) + "KB";
        }
        return text;
    }

    //下载速度
    public String getNetSpeed(int netSpeed) {
        // Uses the same thresholds with a per-second suffix. Example: 2048 gives "2.00KB/S", and
        // 3145728 gives "3.00MB/S".
        String text;
        DecimalFormat format = new DecimalFormat("0.00");
        if (netSpeed >= 1024 * 1024) {
            text = format.format(netSpeed / (1024 * 1024f)) + "MB/S";
        } else {
            text = format.format(netSpeed / 1024f) + "KB/S";
        }
        return text;
    }

    /**
     * Callbacks may arrive on a task's thread rather than the registering thread. Both receive the
     * shared DownloadInfo object itself.
     */
    public interface DownloadObserver {

        /**
         * 下载状态改变了
         */
        void onDownloadStateChanged(DownloadInfo downloadInfo);

        /**
         * 下载进度改变了
         */
        void onDownloadProgressChanged(DownloadInfo downloadInfo);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {

        }

    }
}
