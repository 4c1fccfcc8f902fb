/*
 * Shows an upgrade screen that downloads an APK through the system DownloadManager and opens the
 * package installer when the download finishes. Each step runs as a message in onHandleMessage.
 * onCreate reads the url, title and content extras and wires the buttons. initDownload then looks
 * up a saved download id for the same url and posts the message that matches that download's
 * current status. While the screen is started, a downloads-table observer and a completion
 * receiver call updateView, which posts progress, error or success messages. downloadState (0
 * ready, 1 downloading, 2 ready to install, 3 failed) sets how the buttons look and what a click
 * does.
 */
package com.fz.gamesdk.activity;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.fz.gamesdk.base.BaseActivity;
import com.fz.gamesdk.extend.util.DownloadManagerPro;
import com.fz.gamesdk.extend.util.LogDebugger;
import com.fz.gamesdk.extend.util.MD5Util;
import com.fz.gamesdk.extend.util.SPUtil;
import com.fz.gamesdk.extend.util.StringUtils;

import java.io.File;
import java.text.DecimalFormat;

public class FZGUpgradeActivity extends BaseActivity {
    /**
     * Byte multipliers used by getAppSize to choose between the M, K and B units.
     */
    public static final int KB_2_BYTE = 1 * 1024;
    public static final int MB_2_BYTE = 1 * 1024 * 1024;

    /**
     * Message codes handled in onHandleMessage and posted by the buttons, the observer, the
     * receiver and initDownload.
     */
    final int MESSAGE_DISMISS = 2002;
    final int MSG_DOWNLOAD_PRE = 1003;
    final int MSG_DOWNLOAD_START = 1004;
    final int MSG_DOWNLOAD_RESUME = 1005;
    final int MSG_DOWNLOAD_SUCCESS = 1006;
    final int MSG_DOWNLOAD_ERROR = 1007;
    final int MSG_DOWNLOAD_PERCENTAGE = 1008;
    final int MSG_DOWNLOAD_RESTART = 1009;

    String title = "";
    String content = "";
    private String url = "";
    /**
     * Button state, written only in onHandleMessage and read by updateBtn and the OK button's
     * click handler.
     */
    private int downloadState = 0;
    private TextView fzg_upgrade_size;
    private TextView fzg_upgrade_pre;
    private ProgressBar fzg_upgrade_progress;
    private TextView fzg_upgrade_ver;
    private Button fzg_btn_restart;
    private Button fzg_btn_update_ok;
    private FrameLayout fzg_frame_btn_padding;

    private DownloadManager downloadManager;
    /**
     * DownloadManager id of the current download, where 0 means none. It is saved together with
     * its url so a reopened screen can pick up the same download.
     */
    long downToken = 0L;
    private DownloadChangeObserver downloadObserver;
    private DownloadManagerPro downloadManagerPro;
    /**
     * Total bytes as reported by DownloadManager, refreshed in updateView; it stays 0 while the
     * total is unknown.
     */
    long fileSize = 0L;
    String filePath = "";
    String fileName = "";

    @Override
    protected void onHandleMessage(Message msg) {
        switch (msg.what) {
            case MESSAGE_DISMISS:
                sendMessage(3);
                finish();
                break;
            case MSG_DOWNLOAD_PRE:
                downloadState = 0;
                updateBtn();
                break;
            case MSG_DOWNLOAD_START:
                downloadState = 1;
                updateBtn();
                // startDown either enqueues a new request or resumes and refreshes the existing
                // one.
                startDown();
                break;
            case MSG_DOWNLOAD_RESUME:
                downloadState = 1;
                updateBtn();
                if (downloadManagerPro != null) {
                    try {
                        // A failure to resume is only printed, and the screen stays in the
                        // downloading state.
                        downloadManagerPro.resumeDownload(downToken);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;
            case MSG_DOWNLOAD_SUCCESS:
                downloadState = 2;
                updateBtn();
                // When success is posted straight from initDownload, no progress update has set
                // fileSize yet. The total is then read directly from index 1 of getBytesAndStatus,
                // the same index updateView uses.
                if (fileSize < 1) {
                    int[] bytesAndStatus1 = downloadManagerPro.getBytesAndStatus(downToken);
                    fileSize = bytesAndStatus1[1];
                }
                fzg_upgrade_size.setText(fileSize + "/" + fileSize);
                fzg_upgrade_pre.setText("100%");
                fzg_upgrade_progress.setProgress(100);

                // If the finished file no longer exists, the id is cleared and the screen goes
                // back to state 0, so the next click enqueues a fresh download.
                String apkFile = downloadManagerPro.getFileName(downToken);
                File file = new File(apkFile);

                LogDebugger.println("MSG_DOWNLOAD_SUCCESS " + file.getAbsolutePath());
                if (file.exists()) {
                    try {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        // Uri.fromFile of the APK with the package-archive MIME type hands the
                        // file to the system installer; launch failures are only printed.
                        intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
                        mctx.startActivity(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    downToken = 0L;
                    sendMessage(MSG_DOWNLOAD_PRE);
                }
                break;
            case MSG_DOWNLOAD_ERROR:
                // The error text is shown only when an id exists. The failed entry is then removed
                // from DownloadManager.
                if (downToken > 0) {
                    try {
                        showToast("" + downloadManagerPro.getErrorCodeStr(downToken));
                        downloadManager.remove(downToken);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // State 3 makes the OK button post MSG_DOWNLOAD_RESTART.
                downloadState = 3;
                updateBtn();
                break;
            case MSG_DOWNLOAD_PERCENTAGE:
                downloadState = 1;
                updateBtn();
                // The message posted by initDownload for a running or pending download carries no
                // obj, so only the buttons change here; the numbers arrive later through
                // updateView.
                if (msg.obj != null) {
                    DownloadObj obj = (DownloadObj) msg.obj;
                    // Shows raw byte counts, for example 524288/1048576 beside 50%.
                    fzg_upgrade_size.setText(obj.downSize + "/" + fileSize);
                    fzg_upgrade_pre.setText(obj.downPer + "%");
                    fzg_upgrade_progress.setProgress(obj.downPer);
                }
                break;
            case MSG_DOWNLOAD_RESTART:
                LogDebugger.println("MSG_DOWNLOAD_RESTART downToken " + downToken);

                try {
                    if (downToken > 0) {
                        try {
                            downloadManager.remove(downToken);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // With the id at 0, startDown takes its enqueue branch whatever the old entry's
                // status was.
                downToken = 0L;
                startDown();
                break;
            default:
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = this.getIntent();
        if (intent != null) {
            url = intent.getStringExtra("url");
            content = intent.getStringExtra("content");
            title = intent.getStringExtra("title");
        }

        // The content extra goes into the fzg_upgrade_title view, and the title extra goes into
        // fzg_upgrade_ver.
        TextView fzg_upgrade_content = (TextView) findViewById(getRId("fzg_upgrade_title"));
        fzg_upgrade_content.setText(content);

        fzg_upgrade_size = (TextView) findViewById(getRId("fzg_upgrade_size"));
        fzg_upgrade_pre = (TextView) findViewById(getRId("fzg_upgrade_pre"));
        fzg_upgrade_progress = (ProgressBar) findViewById(getRId("fzg_upgrade_progress"));
        fzg_upgrade_ver = (TextView) findViewById(getRId("fzg_upgrade_ver"));
        fzg_upgrade_ver.setText(title);

        // A maximum of 100 lets the percentages from getNotiPercent be set on the bar directly.
        fzg_upgrade_progress.setMax(100);

        fzg_btn_update_ok = (Button) findViewById(getRId("fzg_btn_update_ok"));
        fzg_btn_restart = (Button) findViewById(getRId("fzg_btn_restart"));

        fzg_btn_update_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // While downloading (state 1) a click does nothing; updateBtn also makes the
                // button unclickable in that state.
                if (downloadState == 0) {
                    sendMessage(MSG_DOWNLOAD_START);
                } else if (downloadState == 1) { // 下载中
                } else if (downloadState == 2) { // 安装
                    sendMessage(MSG_DOWNLOAD_SUCCESS);
                } else if (downloadState == 3) { // 继续下载
                    sendMessage(MSG_DOWNLOAD_RESTART);
                }
            }
        });
        // Restart drops the current download and enqueues a new one. updateBtn shows this button
        // only in state 2.
        fzg_btn_restart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendMessage(MSG_DOWNLOAD_RESTART);
            }
        });

        fzg_frame_btn_padding = (FrameLayout) findViewById(getRId("fzg_frame_btn_padding"));

        try {
            // The observer is bound to mHandler, so its onChange runs on that handler's thread;
            // onStart registers it.
            downloadObserver = new DownloadChangeObserver();
        } catch (Exception e) {
            LogDebugger.exception(e);
        }

        // Runs last because the messages it posts update the views bound above.
        initDownload();
    }

    @Override
    public void onStart() {
        super.onStart();
        try {
            // ACTION_DOWNLOAD_COMPLETE is broadcast for every download, so onReceive filters by
            // id.
            IntentFilter mIntentFilter = new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
            mIntentFilter.setPriority(Integer.MAX_VALUE);
            registerReceiver(completeReceiver, mIntentFilter);

            // With notifyForDescendants set to true, a change to any row under CONTENT_URI,
            // including progress changes, triggers updateView.
            getContentResolver()
                    .registerContentObserver(DownloadManagerPro.CONTENT_URI, true, downloadObserver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    void initDownload() {
        downloadManager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
        downloadManagerPro = new DownloadManagerPro(downloadManager);

        // filePath is relative to the external public storage root. fileName is the MD5 of the
        // url, so each url gets its own file name.
        filePath = "FZG_SDK/download";
        fileName = MD5Util.md5(url) + ".apk";
        // Returns the saved id only when the saved url equals this url, otherwise 0.
        downToken = getDownToken(this, url);

        int status = downloadManagerPro.getStatusById(downToken);
        LogDebugger.println("initDownload downToken " + downToken + " status " + status);
        // DownloadManager status values are PENDING 1, RUNNING 2, PAUSED 4, SUCCESSFUL 8 and
        // FAILED 16. The else branch covers no saved id or a status below PENDING.
        if (downToken != 0 && status >= DownloadManager.STATUS_PENDING) { // 已在下载
            if (status == DownloadManager.STATUS_PAUSED) { // 已暂停，恢复下载
                sendMessage(MSG_DOWNLOAD_RESUME);
            } else if (status == DownloadManager.STATUS_RUNNING || status == DownloadManager.STATUS_PENDING) { // 正在下载
                sendMessage(MSG_DOWNLOAD_PERCENTAGE);
            } else if (status == DownloadManager.STATUS_SUCCESSFUL) { // 下载成功，开始安装
                sendMessage(MSG_DOWNLOAD_SUCCESS);
            } else if (status == DownloadManager.STATUS_FAILED) { // 下载失败
                sendMessage(MSG_DOWNLOAD_ERROR);
            }
        } else {
            sendMessage(MSG_DOWNLOAD_PRE);
        }
    }

    /**
     * Does nothing until initDownload has created downloadManagerPro.
     */
    void startDown() {
        if (downloadManagerPro != null) {
            int status = downloadManagerPro.getStatusById(downToken);
            LogDebugger.println("downToken " + downToken + " status " + status);
            // Enqueues a new request when there is no id or the id's status is below
            // STATUS_PENDING.
            if (downToken == 0 || status < DownloadManager.STATUS_PENDING) {
                File folder = new File(filePath + File.pathSeparator + fileName);
                if (!folder.exists() || !folder.isDirectory()) {
                    folder.mkdirs();
                }
                DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));

                request.setDestinationInExternalPublicDir(filePath, fileName);
                request.setTitle("有更新");
                request.setDescription("下载");
                request.setVisibleInDownloadsUi(true);
                // The system notification is hidden, so progress is shown only on this screen.
                request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_HIDDEN);

                // 设置文件类型
                request.setMimeType("application/vnd.android.package-archive");
                downToken = downloadManager.enqueue(request);
                // Saves the new id with its url, replacing any earlier pair.
                setDownToken(mctx, url, downToken);
            } else {
                // For an existing entry, a paused download is resumed, and updateView then posts
                // its current progress or result.
                if (status == DownloadManager.STATUS_PAUSED) {
                    downloadManagerPro.resumeDownload(downToken);
                }
                updateView();
            }
        }
    }

    /**
     * Applies the look for downloadState. Only state 3 sets the text color.
     */
    private void updateBtn() {
        if (downloadState == 0) { // 预更新
            fzg_btn_update_ok.setClickable(true);
            fzg_btn_update_ok.setBackgroundResource(getDrawableId("fzg_btn_ok"));
            fzg_btn_update_ok.setText(getStringId("fzg_str_update_start"));
            fzg_frame_btn_padding.setVisibility(View.GONE);
            fzg_btn_restart.setVisibility(View.GONE);
        } else if (downloadState == 1) { // 更新中
            fzg_btn_update_ok.setClickable(false);
            fzg_btn_update_ok.setBackgroundResource(getDrawableId("fzg_btn_cancel"));
            fzg_btn_update_ok.setText(getStringId("fzg_str_updateing"));
            fzg_frame_btn_padding.setVisibility(View.GONE);
            fzg_btn_restart.setVisibility(View.GONE);
        } else if (downloadState == 2) { // 安装
            fzg_btn_update_ok.setClickable(true);
            fzg_btn_update_ok.setBackgroundResource(getDrawableId("fzg_btn_ok"));
            fzg_btn_update_ok.setText(getStringId("fzg_str_update_install"));
            // The restart button and its padding frame are visible only in state 2.
            fzg_frame_btn_padding.setVisibility(View.VISIBLE);
            fzg_btn_restart.setVisibility(View.VISIBLE);
        } else if (downloadState == 3) { // 继续更新
            fzg_btn_update_ok.setClickable(true);
            fzg_btn_update_ok.setBackgroundResource(getDrawableId("fzg_btn_ok"));
            fzg_btn_update_ok.setText(getStringId("fzg_str_update_go_on"));
            fzg_btn_update_ok.setTextColor(getResources().getColor(getColorId("fzg_color_white")));
            fzg_frame_btn_padding.setVisibility(View.GONE);
            fzg_btn_restart.setVisibility(View.GONE);
        }
    }

    /**
     * Only one url and id pair is stored, so a different url yields 0 and starts a fresh download.
     */
    public long getDownToken(Context ctx, String url) {
        String downUrl = SPUtil.getSP(ctx, "SP_KEY_DOWN_URL", "");
        if (!StringUtils.isNull(downUrl) && downUrl.equals(url)) {
            return SPUtil.getSP(ctx, "SP_KEY_DOWN_TOKEN", 0L);
        }
        return 0L;
    }

    public void setDownToken(Context ctx, String url, long downToken) {
        SPUtil.setSP(ctx, "SP_KEY_DOWN_URL", url);
        SPUtil.setSP(ctx, "SP_KEY_DOWN_TOKEN", downToken);
    }

    /**
     * getBytesAndStatus returns the downloaded bytes, the total bytes and the status, in that
     * order. The status picks a progress, error or success message.
     */
    public void updateView() {
        if (downloadManagerPro != null) {
            LogDebugger.println("downToken " + downToken);
            int[] bytesAndStatus = downloadManagerPro.getBytesAndStatus(downToken);
            int status = bytesAndStatus[2];
            LogDebugger.println("status " + bytesAndStatus[0] + " " + bytesAndStatus[1] + " " + bytesAndStatus[2]);
            if (isDownloading(status)) {
                // A negative total means the size is not known yet, so 0 bytes and 0% are posted.
                if (bytesAndStatus[1] < 0) {
                    fileSize = 0L;
                    DownloadObj obj = new DownloadObj();
                    obj.url = url;
                    obj.downSize = 0L;
                    obj.downPer = 0;
                    sendMessage(MSG_DOWNLOAD_PERCENTAGE, obj);
                } else {
                    fileSize = bytesAndStatus[1];

                    DownloadObj obj = new DownloadObj();
                    obj.url = url;
                    obj.downSize = bytesAndStatus[0];
                    if (bytesAndStatus[0] < 1) {
                        obj.downSize = 0L;
                    }
                    // For example, 300000 of 1200000 bytes gives 25.
                    obj.downPer = getNotiPercent(bytesAndStatus[0], bytesAndStatus[1]);
                    sendMessage(MSG_DOWNLOAD_PERCENTAGE, obj);
                }
            } else if (status == DownloadManager.STATUS_FAILED) {
                // A failed download posts the error message.
                sendMessage(MSG_DOWNLOAD_ERROR);
            } else if (status == DownloadManager.STATUS_SUCCESSFUL) {
                // A successful download posts the success message, which opens the installer.
                sendMessage(MSG_DOWNLOAD_SUCCESS);
            }
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Unregisters what onStart registered.
        try {
            if (completeReceiver != null) {
                unregisterReceiver(completeReceiver);
            }
            if (downloadObserver != null) {
                getContentResolver().unregisterContentObserver(downloadObserver);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Refreshes the progress whenever the downloads content provider reports a change.
     */
    class DownloadChangeObserver extends ContentObserver {

        public DownloadChangeObserver() {
            super(mHandler);
        }

        @Override
        public void onChange(boolean selfChange) {
            updateView();
        }

    }

    // 接受下载完成广播
    private final BroadcastReceiver completeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The id is -1 when the extra is missing.
            long completeDownloadId = intent.getLongExtra(
                    DownloadManager.EXTRA_DOWNLOAD_ID, -1);
            // Broadcasts for other downloads are ignored.
            if (completeDownloadId == downToken) {
                updateView();
                if (downloadManagerPro != null) {
                    int status = downloadManagerPro.getStatusById(downToken);

                    if (status == DownloadManager.STATUS_SUCCESSFUL) {
                        // updateView has posted it already: the installer opens once.
                        removeMessages(MSG_DOWNLOAD_SUCCESS);
                        sendMessage(MSG_DOWNLOAD_SUCCESS);
                    }
                }
            }
        }
    };

    public static CharSequence getAppSize(long size) {
        // For example, 1572864 gives 1.5M, 2048 gives 2K, 512 gives 512B, and a size of 0 or less
        // gives 0M.
        if (size <= 0) return "0M";
        if (size >= MB_2_BYTE) {
            return new StringBuilder(16).append(DOUBLE_DECIMAL_FORMAT.format((double) size / MB_2_BYTE))
                    .append("M");
        } else if (size >= KB_2_BYTE) {
            return new StringBuilder(16).append(DOUBLE_DECIMAL_FORMAT.format((double) size / KB_2_BYTE))
                    .append("K");
        } else {
            return String.valueOf(size).concat("B");
        }
    }

    /**
     * Prints up to two decimals and drops trailing zeros, so 1.50 becomes 1.5.
     */
    final static DecimalFormat DOUBLE_DECIMAL_FORMAT = new DecimalFormat("0.##");

    /**
     * Payload of MSG_DOWNLOAD_PERCENTAGE.
     */
    class DownloadObj {
        public String url = "";
        public long downSize = 0L;
        public int downPer = 0;
    }

    /**
     * The result is truncated, so 999 of 1000 gives 99. It is 0 when either count is 0 or less,
     * and 100 when the downloaded bytes exceed the total.
     */
    public static int getNotiPercent(long downloadedBytes, long totalBytes) {
        int temp = 0;
        if (downloadedBytes > 0 && totalBytes > 0) {
            if (downloadedBytes > totalBytes) {
                temp = 100;
            } else {
                temp = (int) (((double) downloadedBytes / totalBytes) * 100);
            }
        }
        return temp;
    }

    public static boolean isDownloading(int downloadManagerStatus) {
        // Paused and pending downloads count as downloading, so updateView shows progress for
        // them.
        return (downloadManagerStatus == DownloadManager.STATUS_RUNNING || downloadManagerStatus
                == DownloadManager.STATUS_PAUSED || downloadManagerStatus
                == DownloadManager.STATUS_PENDING);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is consumed, so it does not close the screen.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
