/*
 * Checks for app updates, downloads the new APK and hands it to the system installer.
 * autoCheckUpdateFromServer asks the server at most once per day and stores the reply in the
 * "Version" preferences. When an update is needed and the device is on Wi-Fi, it also starts a
 * silent download. autoCheckAppUpdateFromLocal reads that stored reply and shows the update dialog
 * when enough time has passed, or on every call for a forced update. downloadPackage streams the
 * file to app-specific external storage and allows one download at a time through the static
 * isDownloading flag. It opens the installer only if the APK's signing certificates match the
 * running app's. init must be called first, since the checks and the download use the stored
 * context and preferences.
 */
package cn.lorlemex.xwatch.helper;

import android.app.Activity;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.lorlemex.net.NetClient;
import cn.lorlemex.net.retrofitutil.GsonUtil;
import cn.lorlemex.net.retrofitutil.HttpNetUtil;
import cn.lorlemex.net.retrofitutil.SchedulersCompat;
import cn.lorlemex.xwatch.R;
import cn.lorlemex.xwatch.model.VersionModel;
import cn.lorlemex.xwatch.netapi.LorleMexSubscriber;
import cn.lorlemex.xwatch.netapi.RetrofitUtils;
import cn.lorlemex.xwatch.netapi.base.FileService;
import cn.lorlemex.xwatch.util.DeviceUtil;
import cn.lorlemex.xwatch.util.LogUtil;
import cn.lorlemex.xwatch.util.PosterUtil;
import cn.lorlemex.xwatch.util.ToastUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.HashSet;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import rx.Subscriber;

public class VersionUpdateHelper {
    /**
     * Set when a download starts and reset by success, failure, completion or error. While set, it
     * blocks new downloads and the local update dialog.
     */
    public static boolean isDownloading = false;

    /**
     * 5 * 60 * 1000 = 300000 ms, the gap between local dialog prompts.
     */
    private static final long INTERVAL_AUTO_CHECK_LOCAL = 5 * 60 * 1000;
    /**
     * 24 * 60 * 60 * 1000 = 86400000 ms, the gap between server checks.
     */
    private static final long INTERVAL_AUTO_CHECK_SERVER = 24 * 60 * 60 * 1000;

    private static SharedPreferences versionSP;
    private static Context context;

    /**
     * Only the first context passed is kept and later calls are ignored; until then versionSP and
     * context are null.
     */
    public static void init(Context context) {
        if (VersionUpdateHelper.context == null) {
            VersionUpdateHelper.context = context;
            versionSP = context.getSharedPreferences("Version", Context.MODE_PRIVATE);
        }
    }

    public static void autoCheckUpdateFromServer(final AutoCheckListener checkListener) {

        // A missing timestamp reads as 0, so the first call always queries the server. The time is
        // saved before the request, so a failed request still waits a full day. For example, with
        // a check saved at T, a call at T + 23 h does nothing.
        long lastCheckServerTime = versionSP.getLong("lastCheckServer", 0);
        // When the interval has not passed, checkListener is never called.
        if (System.currentTimeMillis() - lastCheckServerTime >= INTERVAL_AUTO_CHECK_SERVER) {
            versionSP.edit().putLong("lastCheckServer", System.currentTimeMillis()).apply();
            JSONObject paramBuild = PosterUtil.getParamBuild2();
            try {
                paramBuild.put("cmd", "Sys.checkUpdate");
                paramBuild.put("deviceId", DeviceUtil.getIMEI(context));
                paramBuild.put("platform", "1");
                paramBuild.put("pid", "1");
                paramBuild.put("versionCode", DeviceUtil.getAppVersion(context));
            } catch (JSONException e) {
                e.printStackTrace();
            }

            RetrofitUtils.post(paramBuild.toString(), new LorleMexSubscriber<VersionModel>() {
                @Override
                public void onSucceed(VersionModel versionModel) {
                    // The reply is stored even when null, which clears the saved model. The silent
                    // download (isAuto true, no progress notification) needs both needUpdate and
                    // Wi-Fi. checkFinished fires on success and on failure alike.
                    storeVersionModelIntoSP(versionSP, versionModel);
                    if (versionModel != null && versionModel.needUpdate() && HttpNetUtil.INSTANCE.isWifi()) {
                        downloadPackage(versionModel.getDownloadLink(), true);
                    }
                    if (checkListener != null) {
                        checkListener.checkFinished();
                    }
                }

                @Override
                public void onFailed(Throwable e) {
                    if (checkListener != null) {
                        checkListener.checkFinished();
                    }
                }
            });
        }
    }

    public static void autoCheckAppUpdateFromLocal(final Activity activity) {
        // Does nothing while a download runs. With no stored model, it only stamps the check time.
        if (!isDownloading) {
            VersionModel appVersionBean = getAppVersionFromSP(versionSP);
            if (appVersionBean == null) {
                versionSP.edit().putLong("lastCheckAppLocal", System.currentTimeMillis()).apply();
            } else {
                long lastCheckTime = versionSP.getLong("lastCheckAppLocal", 0);

                // A forced update ("1") prompts on every call. Otherwise the elapsed time must
                // reach 300000 ms: with a last check at T, a call at T + 4 min does nothing and
                // one at T + 5 min prompts. The stamp is updated even when no update is needed.
                if ("1".equals(appVersionBean.getForceUpdate()) || System.currentTimeMillis() - lastCheckTime >= INTERVAL_AUTO_CHECK_LOCAL) {
                    versionSP.edit().putLong("lastCheckAppLocal", System.currentTimeMillis()).apply();
                    if (appVersionBean.needUpdate()) {
                        showUpdateDialog(activity, appVersionBean);
                    }
                }
            }
        }
    }

    private static void showUpdateDialog(Activity activity, final VersionModel  appVersionBean) {
        // A null activity or model shows nothing.
        if (activity == null || appVersionBean == null) {
            return;
        }
        final Dialog dialog = new Dialog(activity, R.style.dialog_no_title_style);
        View view = View.inflate(activity, R.layout.dialog_choose_def, null);

        final TextView mTvTitle = (TextView) view.findViewById(R.id.tv_title);
        final TextView mTvSubtitle = (TextView) view.findViewById(R.id.tv_subtitle);
        final TextView mTvDesc = (TextView) view.findViewById(R.id.tv_desc);
        mTvDesc.setMovementMethod(ScrollingMovementMethod.getInstance());
        RelativeLayout mRLCancel = (RelativeLayout) view.findViewById(R.id.rl_cancel);
        TextView mTvCancel = (TextView) view.findViewById(R.id.tv_cancel);
        final TextView mTvConfirm = (TextView) view.findViewById(R.id.tv_confirm);

        checkAndSetText(mTvTitle, "智能手表升级");
        checkAndSetText(mTvSubtitle, "最新版本号:" + appVersionBean.getVersionName());
        checkAndSetText(mTvDesc, appVersionBean.getComment());
        checkAndSetText(mTvConfirm, "升级");

        // A forced update hides the cancel row. Together with the non-cancelable setting below,
        // this leaves confirm as the only button and blocks back and outside touches.
        if ("1".equals(appVersionBean.getForceUpdate())) {
            mRLCancel.setVisibility(View.GONE);
        }

        mTvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        mTvConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The description text doubles as state. On Wi-Fi, confirm downloads at once. Off
                // Wi-Fi, the first tap clears title and subtitle and shows the data-usage warning.
                // A second tap, now matching that warning, downloads anyway.
                if ("检测到您未处于WiFi环境,将消耗较多流量,是否继续下载".equals(mTvDesc.getText().toString())) {
                    downloadPackage(appVersionBean.getDownloadLink(), false);
                    dialog.dismiss();
                } else if (HttpNetUtil.INSTANCE.isWifi()) {
                    downloadPackage(appVersionBean.getDownloadLink(), false);
                    dialog.dismiss();
                } else {
                    checkAndSetText(mTvTitle, "");
                    checkAndSetText(mTvSubtitle, "");
                    checkAndSetText(mTvDesc, "检测到您未处于WiFi环境,将消耗较多流量,是否继续下载");
                }
            }
        });

        dialog.addContentView(view, new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.MATCH_PARENT));
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(!"1".equals(appVersionBean.getForceUpdate()));
        dialog.show();
    }

    private static void checkAndSetText(TextView textView, String string) {
        // A null view is skipped, and empty or null text hides the view instead of leaving a blank
        // line.
        if (textView != null) {
            if (TextUtils.isEmpty(string)) {
                textView.setVisibility(View.GONE);
            } else {
                textView.setVisibility(View.VISIBLE);
                textView.setText(string);
            }
        }
    }


    public static void downloadPackage(final String appUrl, final boolean isAuto) {

        // Ignored when the URL is empty or a download is already running. Manual downloads (isAuto
        // false) show progress under notification id 32 and cancel it on success; auto downloads
        // show none.
        if (!TextUtils.isEmpty(appUrl) && !isDownloading) {
            isDownloading = true;
            final NotificationManager notifyManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            final NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context);
            mBuilder.setContentTitle("更新")
                    .setContentText("Downloading")
                    .setSmallIcon(R.mipmap.ic_launcher);

            // Each callback resets isDownloading. For both auto and manual downloads, succeed
            // opens the saved file with ACTION_VIEW and the package-archive MIME type, which
            // brings up the system installer.
            final APKDownloadListener apkDownloadListener = new APKDownloadListener() {
                @Override
                public void succeed(String path) {
                    isDownloading = false;

                    if (!isAuto) {
                        notifyManager.cancel(32);
                    }
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.setDataAndType(Uri.fromFile(new File(path)), "application/vnd.android.package-archive");
                    context.startActivity(intent);
                }

                @Override
                public void progress(long progress, long total) {
                    if (!isAuto) {
                        // Both byte counts are cast to int for the notification progress bar.
                        mBuilder.setProgress((int) total, (int) progress, false);
                        notifyManager.notify(32, mBuilder.build());
                    }
                    LogUtil.i("downloadPackage  progress = " + progress + ";" + "total = " + total);
                }

                @Override
                public void failed() {
                    // A failure shows a short retry toast to the user.
                    ToastUtil.shortToast("下载失败,稍后重试");
                    isDownloading = false;
                }
            };

            FileService fileService = NetClient.getInstance().create(FileService.class);
            // The body is written to disk inside onNext. onError reports through the same
            // listener, so the failure toast appears there too.
            fileService.downloadFile(appUrl)
                    .compose(SchedulersCompat.<ResponseBody>applyIoSchedulers())
                    .subscribe(new Subscriber<ResponseBody>() {
                        @Override
                        public void onCompleted() {
                            isDownloading = false;
                        }

                        @Override
                        public void onError(Throwable e) {
                            isDownloading = false;
                            apkDownloadListener.failed();
                        }

                        @Override
                        public void onNext(ResponseBody responseBody) {
                            writeResponseBodyToDisk(context, responseBody, apkDownloadListener);
                        }
                    });
        }
    }

    private static boolean writeResponseBodyToDisk(Context context, ResponseBody body, APKDownloadListener apkDownloadListener) {
        // Each download gets a fresh file named after the current time in milliseconds, so
        // downloads do not overwrite each other.
        String apkPath = context.getExternalFilesDir(null) + File.separator + System.currentTimeMillis() + ".apk";
        try {
            File apkFile = new File(apkPath);
            if (apkFile.exists()) {
                apkFile.delete();
            }

            InputStream inputStream = null;
            OutputStream outputStream = null;

            try {
                // Copies the body in 4096-byte chunks and reports the running total after each
                // write. For example, a 10000-byte body read in full buffers reports 4096, 8192,
                // then 10000.
                byte[] fileReader = new byte[4096];

                long fileSize = body.contentLength();
                long fileSizeDownloaded = 0;

                inputStream = body.byteStream();
                outputStream = new FileOutputStream(apkFile);

                while (true) {
                    int read = inputStream.read(fileReader);

                    if (read == -1) {
                        break;
                    }

                    outputStream.write(fileReader, 0, read);

                    fileSizeDownloaded += read;

                    if (apkDownloadListener != null) {
                        apkDownloadListener.progress(fileSizeDownloaded, fileSize);
                    }
                }

                // The output is flushed, closed and set to null before the signature check, so the
                // archive is complete on disk and the finally block does not close it again.
                outputStream.flush();
                outputStream.close();
                outputStream = null;

                // An APK whose signatures differ from the installed app's is deleted and reported
                // as a failure, so the installer never opens for it.
                if (!hasSameSignatures(context, apkPath)) {
                    apkFile.delete();
                    if (apkDownloadListener != null) {
                        apkDownloadListener.failed();
                    }
                    return false;
                }

                if (apkDownloadListener != null) {
                    apkDownloadListener.succeed(apkPath);
                }
                return true;
            } catch (IOException e) {
                if (apkDownloadListener != null) {
                    apkDownloadListener.failed();
                }
                return false;
            } finally {
                if (inputStream != null) {
                    inputStream.close();
                }

                if (outputStream != null) {
                    outputStream.close();
                }
            }
        } catch (IOException e) {
            if (apkDownloadListener != null) {
                apkDownloadListener.failed();
            }
            return false;
        }
    }

    private static boolean hasSameSignatures(Context context, String apkPath) {
        // Compares the archive's and the installed package's signatures as HashSets, so order and
        // duplicates do not matter. An unreadable archive, missing or empty archive signatures,
        // missing installed signatures, or any exception gives false.
        try {
            PackageManager pm = context.getPackageManager();
            PackageInfo archive = pm.getPackageArchiveInfo(apkPath, PackageManager.GET_SIGNATURES);
            PackageInfo installed = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
            if (archive == null || archive.signatures == null || archive.signatures.length == 0
                    || installed == null || installed.signatures == null) {
                return false;
            }
            return new HashSet<Signature>(Arrays.asList(archive.signatures))
                    .equals(new HashSet<Signature>(Arrays.asList(installed.signatures)));
        } catch (Exception e) {
            return false;
        }
    }

    public static void storeVersionModelIntoSP(SharedPreferences sharedPreferences, VersionModel versionModel) {
        // A null model is stored as an empty string instead of removing the key; commit writes
        // synchronously.
        if (sharedPreferences == null) {
            return;
        }
        SharedPreferences.Editor editor = sharedPreferences.edit();
        if (versionModel == null) {
            editor.putString("app", "");
        } else {
            editor.putString("app", GsonUtil.toJson(versionModel));
        }
        editor.commit();
    }

    public static VersionModel getAppVersionFromSP(SharedPreferences sharedPreferences) {
        // Reads back the JSON stored under "app" by storeVersionModelIntoSP; a null preferences
        // object gives null.
        if (sharedPreferences == null) {
            return null;
        }
        String versionJson = sharedPreferences.getString("app", "");
        return GsonUtil.fromJson(versionJson, VersionModel.class);
    }


    /**
     * Callbacks for one APK download; progress receives the bytes written so far and the body's
     * reported length.
     */
    public interface APKDownloadListener {
        void succeed(String path);

        void progress(long progress, long total);//已完成的，总的

        void failed();
    }

    /**
     * Called once when a server check finishes, whether it succeeded or failed.
     */
    public interface AutoCheckListener {
        void checkFinished();
    }
}
