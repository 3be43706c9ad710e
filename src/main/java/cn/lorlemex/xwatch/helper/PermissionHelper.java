/*
 * Wraps Dexter runtime-permission requests for audio, camera, phone and location, and reports the
 * outcome through PermissionStatusListener or a caller's own listener. Each request first asks
 * needRequestPermissions; if nothing is missing, which includes every device below API 23, the
 * granted callback runs at once and Dexter is never called. Otherwise the caller's listener is
 * paired in a Dexter composite with a second listener that, on denial, shows a dialog or Snackbar
 * whose Settings button calls openSettingPackage. DefPermissionListener and
 * DefMultiPermissionListener show a rationale dialog whose buttons continue or cancel the Dexter
 * token. While Dexter reports a request ongoing, new requests are dropped with no callback.
 */
package cn.lorlemex.xwatch.helper;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.support.design.widget.Snackbar;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import cn.lorlemex.xwatch.R;
import cn.lorlemex.xwatch.util.ResUtil;

import com.karumi.dexter.Dexter;
import com.karumi.dexter.MultiplePermissionsReport;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionDeniedResponse;
import com.karumi.dexter.listener.PermissionGrantedResponse;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.multi.CompositeMultiplePermissionsListener;
import com.karumi.dexter.listener.multi.EmptyMultiplePermissionsListener;
import com.karumi.dexter.listener.multi.MultiplePermissionsListener;
import com.karumi.dexter.listener.single.CompositePermissionListener;
import com.karumi.dexter.listener.single.EmptyPermissionListener;
import com.karumi.dexter.listener.single.SnackbarOnDeniedPermissionListener;

import java.util.List;

/**
 * 权限请求辅助类
 */
public class PermissionHelper {

    /**
     * Asks for RECORD_AUDIO and WRITE_EXTERNAL_STORAGE as one group, so permissionGranted fires
     * only when both are held and permissionUnGranted when the report shows either missing. The
     * denied-audio title is used as the rationale dialog title, and the rationale message also
     * serves as the Settings Snackbar text.
     */
    public static void requestAudioPermission(final ViewGroup rootView,
                                              final PermissionStatusListener permissionStatusListener) {
        // A null rootView returns at once without any callback, so a caller waiting on
        // permissionStatusListener hears nothing in that case.
        if (rootView != null) {
            requestPermissionsWithSnackBar(
                    rootView,
                    ResUtil.getString(R.string.rationaleMsg_audio),
                    new DefMultiPermissionListener(rootView.getContext(),
                            ResUtil.getString(R.string.title_denied_audio),
                            ResUtil.getString(R.string.rationaleMsg_audio),
                            permissionStatusListener),
                    Manifest.permission.RECORD_AUDIO,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE
            );
        }
    }

    /**
     * On denial the DefPermissionListener toast shows, unless a rationale was shown, and then
     * permissionUnGranted is called.
     */
    public static void requestCameraPermission(final ViewGroup rootView,
                                               final int rationaleMsgResId, int deniedMsgResId,
                                               final PermissionStatusListener permissionStatusListener) {
        if (rootView != null) {
            // The same rationale string feeds both the Settings Snackbar and the rationale dialog,
            // while deniedMsgResId is used only for the denial toast.
            requestPermissionWithSnackBar(
                    rootView,
                    ResUtil.getString(rationaleMsgResId),
                    new DefPermissionListener(rootView.getContext(),
                            ResUtil.getString(R.string.title_permission_camera),
                            ResUtil.getString(rationaleMsgResId),
                            ResUtil.getString(deniedMsgResId)) {
                        // DefPermissionListener leaves onPermissionGranted abstract, so this
                        // anonymous subclass has to supply it; it is also the path taken when the
                        // permission is already held and Dexter is skipped.
                        @Override
                        public void onPermissionGranted(PermissionGrantedResponse response) {
                            if (permissionStatusListener != null) {
                                permissionStatusListener.permissionGranted();
                            }
                        }

                        @Override
                        public void onPermissionDenied(PermissionDeniedResponse response) {
                            // Calling super first keeps the toast, which is shown only if this
                            // listener instance never showed the rationale dialog, before the
                            // caller is told the permission was not granted.
                            super.onPermissionDenied(response);
                            if (permissionStatusListener != null) {
                                permissionStatusListener.permissionUnGranted();
                            }
                        }
                    },
                    Manifest.permission.CAMERA
            );
        }
    }

    /**
     * Asks for CALL_PHONE, READ_PHONE_STATE and PROCESS_OUTGOING_CALLS together; any one of the
     * three still missing after the check yields permissionUnGranted.
     */
    public static void requestPhonePermission(final ViewGroup rootView,
                                              final PermissionStatusListener permissionStatusListener) {
        if (rootView != null) {
            requestPermissionsWithSnackBar(
                    rootView,
                    ResUtil.getString(R.string.rationaleMsg_phone),
                    new DefMultiPermissionListener(rootView.getContext(),
                            ResUtil.getString(R.string.title_denied_phone),
                            ResUtil.getString(R.string.rationaleMsg_phone),
                            permissionStatusListener),
                    Manifest.permission.CALL_PHONE,
                    Manifest.permission.READ_PHONE_STATE,
                    Manifest.permission.PROCESS_OUTGOING_CALLS
            );
        }
    }

    /**
     * Requests fine and coarse location together with WRITE_EXTERNAL_STORAGE and READ_PHONE_STATE,
     * so a user who grants location but refuses storage still gets permissionUnGranted.
     */
    public static void requestLocationPermission(final ViewGroup rootView,
                                                 final PermissionStatusListener permissionStatusListener) {
        if (rootView != null) {
            requestPermissionsWithSnackBar(
                    rootView,
                    ResUtil.getString(R.string.rationaleMsg_location),
                    new DefMultiPermissionListener(rootView.getContext(),
                            ResUtil.getString(R.string.title_permission_location),
                            ResUtil.getString(R.string.rationaleMsg_location),
                            permissionStatusListener),
                    Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.ACCESS_COARSE_LOCATION,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.READ_PHONE_STATE
            );
        }
    }

    /**
     * 请求权限 声明权限未被授权或请求，并跳出弹窗
     *
     * @param context            上下文
     * @param deniedTitle        权限拒绝标题
     * @param deniedMsg          权限拒绝消息
     * @param permissionListener 权限请求监听器
     * @param permission         权限
     */
    public static void requestPermissionWithDialog(
            final Context context,
            final String deniedTitle,
            final String deniedMsg,
            PermissionListener permissionListener,
            String permission) {
        // A null context, null listener or empty permission string returns without calling the
        // listener at all.
        if (context != null && permissionListener != null && !TextUtils.isEmpty(permission)) {
            if (!needRequestPermission(context, permission)) {
                // The granted response is built by hand so the listener receives the same
                // onPermissionGranted callback whether or not Dexter actually ran.
                permissionListener.onPermissionGranted(new PermissionGrantedResponse(new PermissionRequest(permission)));
            } else {
                // When Dexter already has a request running, this call is dropped silently; the
                // listener is never invoked, so callers must not block waiting for it.
                if (!Dexter.isRequestOngoing()) {
                    // Only onPermissionDenied is overridden; the empty base class ignores grant
                    // and rationale callbacks, leaving those to the caller's listener.
                    EmptyPermissionListener dialogOnDeniedPermissionListener = new EmptyPermissionListener() {
                        @Override
                        public void onPermissionDenied(PermissionDeniedResponse response) {
                            super.onPermissionDenied(response);

                            new AlertDialog.Builder(context)
                                    .setTitle(deniedTitle)
                                    .setMessage(deniedMsg)
                                    .setPositiveButton(R.string.setting, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                            // Dismissing first keeps the dialog from lingering
                                            // behind the settings screen that openSettingPackage
                                            // starts in a new task.
                                            openSettingPackage(context);
                                        }
                                    })
                                    .setIcon(R.mipmap.ic_launcher)
                                    .show();
                        }
                    };
                    // The composite forwards each Dexter callback to both the caller's listener
                    // and the dialog listener, so the caller still handles grants and rationale
                    // while denial additionally raises the Settings dialog.
                    CompositePermissionListener compositePermissionListener = new CompositePermissionListener(permissionListener, dialogOnDeniedPermissionListener);
                    Dexter.checkPermission(compositePermissionListener, permission);
                }
            }
        }
    }

    /**
     * 请求权限 声明权限未被授权或请求，并跳出弹窗
     *
     * @param context            上下文
     * @param deniedTitle        权限拒绝标题
     * @param deniedMsg          权限拒绝消息
     * @param permissionListener 权限请求监听器
     * @param permissions        权限
     */
    public static void requestPermissionsWithDialog(
            final Context context,
            final String deniedTitle,
            final String deniedMsg,
            final DefMultiPermissionListener permissionListener,
            String... permissions) {
        // Invalid input, meaning a null context or listener or a null or empty array, returns with
        // no callback.
        if (context != null && permissionListener != null && permissions != null && permissions.length != 0) {
            if (!needRequestPermissions(context, permissions)) {
                // The already-granted path skips DefMultiPermissionListener.onPermissionsChecked
                // and calls its status listener directly, so a listener built with a null
                // PermissionStatusListener hears nothing here.
                PermissionStatusListener permissionStatusListener = permissionListener.getPermissionStatusListener();
                if (permissionStatusListener != null) {
                    permissionStatusListener.permissionGranted();
                }
            } else {
                // As with the single-permission form, a request made while Dexter is busy is
                // discarded without any callback.
                if (!Dexter.isRequestOngoing()) {
                    MultiplePermissionsListener dialogOnDeniedPermissionListener = new EmptyMultiplePermissionsListener() {
                        @Override
                        public void onPermissionsChecked(MultiplePermissionsReport report) {
                            super.onPermissionsChecked(report);
                            // The dialog appears when at least one permission in the report was
                            // denied, even if the others were granted; in that same case
                            // DefMultiPermissionListener reports permissionUnGranted, because not
                            // all were granted.
                            if (report.getDeniedPermissionResponses() != null &&
                                    report.getDeniedPermissionResponses().size() > 0) {
                                new AlertDialog.Builder(context)
                                        .setTitle(deniedTitle)
                                        .setMessage(deniedMsg)
                                        .setPositiveButton(R.string.setting, new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                dialog.dismiss();
                                                openSettingPackage(context);
                                            }
                                        })
                                        .setIcon(R.mipmap.ic_launcher)
                                        .show();
                            }
                        }
                    };
                    CompositeMultiplePermissionsListener compositePermissionListener =
                            new CompositeMultiplePermissionsListener(permissionListener, dialogOnDeniedPermissionListener);
                    Dexter.checkPermissions(compositePermissionListener, permissions);
                }
            }
        }
    }

    /**
     * 请求权限 声明权限未被授权或请求，并跳出 Snackbar 提示框
     *
     * @param rootView             拥有 Snackbar 的 View
     * @param settingRemindMsg     设置提示文本
     * @param permissionListener   权限请求监听器
     * @param permission           权限
     */
    public static void requestPermissionWithSnackBar(final ViewGroup rootView,
                                                     final String settingRemindMsg,
                                                     PermissionListener permissionListener,
                                                     String permission) {
        // Guard mirrors requestPermissionWithDialog: null view, null listener or empty permission
        // means no request and no callback.
        if (rootView != null && permissionListener != null && !TextUtils.isEmpty(permission)) {
            if (!needRequestPermission(rootView.getContext(), permission)) {
                permissionListener.onPermissionGranted(new PermissionGrantedResponse(new PermissionRequest(permission)));
            } else {
                if (!Dexter.isRequestOngoing()) {
                    // This Snackbar belongs to SnackbarOnDeniedPermissionListener and appears only
                    // after a denial; its Settings action opens this app's details page through
                    // the view's context.
                    SnackbarOnDeniedPermissionListener snackbarOnDeniedPermissionListener = SnackbarOnDeniedPermissionListener.Builder.with(rootView, settingRemindMsg)
                            .withButton(R.string.setting, new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    openSettingPackage(rootView.getContext());
                                }
                            })
                            .build();
                    // Both listeners receive every callback, so the caller's listener decides what
                    // grant and rationale do while the Snackbar listener only reacts to denial.
                    CompositePermissionListener compositePermissionListener = new CompositePermissionListener(permissionListener, snackbarOnDeniedPermissionListener);
                    Dexter.checkPermission(compositePermissionListener, permission);
                }
            }
        }
    }

    /**
     * 请求权限 声明权限未被授权或请求，并跳出 Snackbar 提示框
     *
     * @param rootView             拥有 Snackbar 的 View
     * @param settingRemindMsg     设置提示文本
     * @param permissionListener   权限请求监听器
     * @param permissions          需要请求的权限
     */
    public static void requestPermissionsWithSnackBar(final ViewGroup rootView,
                                                      final String settingRemindMsg,
                                                      DefMultiPermissionListener permissionListener,
                                                      String... permissions) {
        if (rootView != null && permissionListener != null &&
                permissions != null && permissions.length != 0) {
            // If the context is usable and every permission is held, the status listener is told
            // permissionGranted immediately and no Snackbar or rationale can appear.
            if (!needRequestPermissions(rootView.getContext(), permissions)) {
                PermissionStatusListener permissionStatusListener = permissionListener.getPermissionStatusListener();
                if (permissionStatusListener != null) {
                    permissionStatusListener.permissionGranted();
                }
            } else {
                if (!Dexter.isRequestOngoing()) {
                    MultiplePermissionsListener dialogOnDeniedPermissionListener = new EmptyMultiplePermissionsListener() {
                        @Override
                        public void onPermissionsChecked(MultiplePermissionsReport report) {
                            super.onPermissionsChecked(report);
                            // Unlike the single-permission variant, the Snackbar here comes from
                            // showSettingRemindSnackBar, which shows nothing when settingRemindMsg
                            // is empty even though permissions were denied.
                            if (report.getDeniedPermissionResponses() != null &&
                                    report.getDeniedPermissionResponses().size() > 0) {
                                showSettingRemindSnackBar(rootView, settingRemindMsg);
                            }
                        }
                    };
                    CompositeMultiplePermissionsListener compositePermissionListener =
                            new CompositeMultiplePermissionsListener(permissionListener, dialogOnDeniedPermissionListener);
                    Dexter.checkPermissions(compositePermissionListener, permissions);
                }
            }
        }
    }

    /**
     * 是否需要请求权限
     *
     * @param context    上下文
     * @param permission 需要请求的权限
     * @return 是否需要请求权限
     */
    public static boolean needRequestPermission(Context context, String permission) {
        // The single permission is passed on as a one-element varargs array, so the rules of
        // needRequestPermissions apply unchanged.
        return needRequestPermissions(context, permission);
    }

    /**
     * 是否需要请求权限
     *
     * @param context     上下文
     * @param permissions 需要请求的权限
     * @return 是否需要请求权限
     */
    public static boolean needRequestPermissions(Context context, String... permissions) {
        // Returns true as soon as one non-empty permission is not granted and stops looking. Below
        // API 23 permissions are granted at install time, so the result there is false, as it is
        // for a null context or an empty array. Example: on API 23 with {"", CAMERA} and CAMERA
        // denied, the empty entry is skipped and CAMERA sets the result to true.
        boolean result = false;
        // 当 API >= 23 时
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (context != null && permissions != null && permissions.length != 0) {
                for (String permission : permissions) {
                    if (!TextUtils.isEmpty(permission) &&
                            ContextCompat.checkSelfPermission(context, permission)
                                    != PackageManager.PERMISSION_GRANTED) {
                        result = true;
                        break;
                    }
                }
            }
        }
        return result;
    }

    /**
     * 在Snackbar中显示提示语句，点击"设置"按钮后跳转到App的设置页面
     *
     * @param rootView             Snackbar的父类视图
     * @param remindMsgId          提示文本
     */
    public static void showSettingRemindSnackBar(final ViewGroup rootView,
                                                 final int remindMsgId) {
        // Resolves the string resource and delegates to the String overload, which performs the
        // null and empty checks.
        showSettingRemindSnackBar(rootView, ResUtil.getString(remindMsgId));
    }

    /**
     * 在Snackbar中显示提示语句，点击"设置"按钮后跳转到App的设置页面
     *
     * @param rootView             Snackbar的父类视图
     * @param remindMsg            提示文本
     */
    public static void showSettingRemindSnackBar(final ViewGroup rootView,
                                                 final String remindMsg) {
        // A null view or empty message shows nothing, so callers cannot rely on the Snackbar
        // appearing.
        if (rootView != null && !TextUtils.isEmpty(remindMsg)) {
            // LENGTH_LONG gives the user time to reach the Settings action before the Snackbar
            // hides itself.
            Snackbar snackbar = Snackbar.make(rootView, remindMsg, Snackbar.LENGTH_LONG);
            snackbar.setAction(R.string.setting, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openSettingPackage(rootView.getContext());
                }
            });
            snackbar.show();
        }
    }

    /**
     * 打开设置页面
     */
    private static void openSettingPackage(Context context) {
        // The package: URI built from getPackageName points the application-details screen at this
        // app, where the user can change permissions by hand.
        final Intent myAppSettings = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + context.getPackageName()));
        myAppSettings.addCategory(Intent.CATEGORY_DEFAULT);
        // NEW_TASK lets startActivity succeed when the context is not an Activity; a null context
        // would fail at getPackageName, and every caller here passes one the request methods have
        // already checked.
        myAppSettings.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(myAppSettings);
    }

    /**
     * Redeclares Dexter's three single-permission callbacks under a package-private type, so the
     * single-permission request methods and DefPermissionListener share one listener type.
     */
    interface PermissionListener extends com.karumi.dexter.listener.single.PermissionListener {
        @Override
        void onPermissionDenied(PermissionDeniedResponse response);

        @Override
        void onPermissionGranted(PermissionGrantedResponse response);

        @Override
        void onPermissionRationaleShouldBeShown(PermissionRequest permission, PermissionToken token);
    }

    /**
     * Supplies the rationale dialog and denial toast for one permission; subclasses must implement
     * onPermissionGranted, as requestCameraPermission does.
     */
    public static abstract class DefPermissionListener implements PermissionListener {

        Context context;
        private String rationaleTitle;
        private String rationaleMsg;
        private String deniedMsg;
        /**
         * Set when the rationale dialog is shown and never reset, so every later denial delivered
         * to the same instance skips the toast.
         */
        private boolean isPermissionRationaleShouldBeShown = false;

        DefPermissionListener(Context context,
                              String rationaleTitle,
                              String rationaleMsg,
                              String deniedMsg) {
            this.context = context;
            this.rationaleTitle = rationaleTitle;
            this.rationaleMsg = rationaleMsg;
            this.deniedMsg = deniedMsg;
        }

        @Override
        public void onPermissionDenied(PermissionDeniedResponse response) {
            if (!isPermissionRationaleShouldBeShown) {
                Toast.makeText(context, deniedMsg, Toast.LENGTH_SHORT).show();
            }
        }

        /**
         * The JELLY_BEAN_MR1 target covers setOnDismissListener on AlertDialog.Builder, which only
         * exists from API 17.
         */
        @Override
        @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
        public void onPermissionRationaleShouldBeShown(PermissionRequest permission, final PermissionToken token) {
            isPermissionRationaleShouldBeShown = true;
            // Dexter waits on the token: OK continues to the system prompt and Cancel cancels it.
            // The dismiss listener also cancels, so closing the dialog by back press or an outside
            // touch still resolves the token.
            new AlertDialog.Builder(context)
                    .setTitle(rationaleTitle)
                    .setMessage(rationaleMsg)
                    .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            token.cancelPermissionRequest();
                        }
                    })
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            token.continuePermissionRequest();
                        }
                    })
                    .setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            token.cancelPermissionRequest();
                        }
                    })
                    .show();
        }
    }

    /**
     * permissionUnGranted is called when the check is not fully granted.
     */
    public interface PermissionStatusListener {
        void permissionGranted();

        void permissionUnGranted();
    }

    /**
     * Maps a multi-permission report to PermissionStatusListener and shows the same kind of
     * rationale dialog as DefPermissionListener, but it never shows a denial toast.
     */
    public static class DefMultiPermissionListener implements MultiplePermissionsListener {

        private Context context;
        private String rationaleTitle;
        private String rationaleMsg;
        private PermissionStatusListener permissionStatusListener;

        DefMultiPermissionListener(Context context,
                                   String rationaleTitle,
                                   String rationaleMsg,
                                   PermissionStatusListener permissionStatusListener) {
            this.context = context;
            this.rationaleTitle = rationaleTitle;
            this.rationaleMsg = rationaleMsg;
            this.permissionStatusListener = permissionStatusListener;
        }

        @Override
        public void onPermissionsChecked(MultiplePermissionsReport report) {
            if (permissionStatusListener != null) {
                // A null report counts as not granted and leads to permissionUnGranted; a null
                // status listener makes the whole callback a no-op.
                if (report != null && report.areAllPermissionsGranted()) {
                    permissionStatusListener.permissionGranted();
                } else {
                    permissionStatusListener.permissionUnGranted();
                }
            }
        }

        @Override
        @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
        public void onPermissionRationaleShouldBeShown(List<PermissionRequest> permissions,
                                                       final PermissionToken token) {
            // One dialog is shown for the whole list of permissions needing a rationale, using the
            // title and message fixed at construction rather than per-permission text.
            new AlertDialog.Builder(context)
                    .setTitle(rationaleTitle)
                    .setMessage(rationaleMsg)
                    .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            token.cancelPermissionRequest();
                        }
                    })
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            token.continuePermissionRequest();
                        }
                    })
                    .setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            token.cancelPermissionRequest();
                        }
                    })
                    .show();
        }

        /**
         * Read by the request methods so an already-granted result can be reported without going
         * through Dexter.
         */
        public PermissionStatusListener getPermissionStatusListener() {
            return permissionStatusListener;
        }
    }


}
