package im.yixin.sdk.services.bean;

import android.content.Context;

import im.yixin.sdk.YxSdk;

import java.io.File;

/**
 * State of one update-package download.
 */
public class DownloadInfo {

    public String id;
    public int currentState;
    public String filePath;
    public int currentPosition;
    public String downloadUrl;
    // total size in bytes
    public String size;
    public String downloadPress;

    public static DownloadInfo createFromAppInfo(InitBean appInfo) {
        InitBean.Data data = appInfo.getData();
        DownloadInfo info = new DownloadInfo();
        info.id = data.getAppId();
        info.downloadUrl = data.getAppDownloadUrl();
        info.size = data.getAppSize();
        info.currentState = 0;
        info.currentPosition = 0;
        // under the app's external files dir, so the FileProvider can share it
        Context context = YxSdk.getInstance().getContext();
        File dir = context.getExternalFilesDir(null);
        if (dir == null) {
            dir = context.getFilesDir();
        }
        info.filePath = new File(dir, info.id + ".apk").getAbsolutePath();
        return info;
    }
}
