/*
 * Builds and shows the app's pop-up dialogs: confirm/cancel prompts, text notices, a share sheet,
 * loading spinners, two looping-alarm dialogs, a QR card, bottom action sheets, wheel and time
 * pickers, and an IMEI input. Most public builders reject a null or finishing activity, get a
 * window from one of the private factory methods at the end (which fix size, gravity and padding),
 * inflate a layout, and wire each button to close the dialog and call the caller's listener. The
 * dialog is shown before it is returned, and an exception inside the try makes the builder return
 * null. The SOS and companion-alarm dialogs share the static player and write the two flags, so
 * opening one silences the other. The interfaces near the end carry the button callbacks back to
 * callers.
 */
package cn.lorlemex.xwatch.ui.widget;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.os.Build;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.lorlemex.xwatch.AppApplication;
import cn.lorlemex.xwatch.R;
import cn.lorlemex.xwatch.helper.ThemeHelper;
import cn.lorlemex.xwatch.helper.TimeSelectorHelper;
import cn.lorlemex.xwatch.model.Device;
import cn.lorlemex.xwatch.ui.activity.MessageActivity;
import cn.lorlemex.xwatch.util.DensityUtil;
import cn.lorlemex.xwatch.util.MyViewUtils;
import cn.lorlemex.xwatch.util.ResUtil;
import cn.lorlemex.xwatch.util.ToastUtil;

import com.umeng.socialize.Config;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.ArrayList;

public class DialogHelper {

    /**
     * Computed once, when the class loads, by converting 285 dp to pixels through DensityUtil.
     * Every centred dialog that passes it as its width therefore gets the same pixel width.
     */
    public static final int WIDTH_DIALOG = DensityUtil.dip2px(285);

    /**
     * One player is shared by the SOS and companion-alarm dialogs. Opening either one stops and
     * releases whatever the other was playing; closing one stops only the player it started.
     * cancelMusic stops and releases it but leaves the field set, so the field can hold a released
     * player.
     */
    public static MediaPlayer mMusicPlayer;
    /**
     * Gates showSosDialog, which returns null while this is false. It is cleared only after an SOS
     * dialog has been shown. It is set back to true by that dialog's details, cancel and dismiss
     * paths, and when building fails, so at most one SOS dialog is open at a time.
     */
    public static boolean canShowSosDialog = true; // 限制报警铃声

    /**
     * Written only by showSuixingWarnDialog. It becomes true once that dialog shows, and false
     * when the dialog is cancelled, when its image is tapped, or when building fails. That method
     * does not read it before opening.
     */
    public static boolean canShowSuixingDialog = true; // 限制随行铃声

    /**
     * Centred two-button prompt that shows a title. It returns null if the activity is null or
     * finishing, or if building throws. Confirm dismisses first and then calls onChooseConfirm.
     * Cancel calls onChooseCancel first and then cancel(), so any cancel listener on the dialog
     * also runs.
     */
    public static Dialog showContactHintDialog(Activity activity, String title, final OnChooseListener onChooseListener, boolean isCanceledOnTouchOutside, boolean cancelable) {
        Dialog mDialog = null;
        // Adding a window for a finishing activity can fail. Returning null here gives callers a
        // value they can test instead of a crash.
        if (activity == null || activity.isFinishing()) return mDialog;
        try {
            mDialog = getDialogByWidthAndHeight(activity, WIDTH_DIALOG, ViewGroup.LayoutParams.WRAP_CONTENT);
            View view = MyViewUtils.inflate(R.layout.dialog_contact_hint);
            TextView mTvTitle = (TextView) view.findViewById(R.id.tv_title);
            TextView mTvCancel = (TextView) view.findViewById(R.id.tv_cancel);
            TextView mTvOk = (TextView) view.findViewById(R.id.tv_ok);

            // Null and empty titles both end up as blank text, so the layout's own placeholder
            // text is always replaced.
            if (TextUtils.isEmpty(title)) {
                mTvTitle.setText("");
            } else {
                mTvTitle.setText(title);
            }

            // mDialog is reassigned in the catch block, so it cannot be captured by the anonymous
            // listeners. This final alias can be.
            final Dialog dialog = mDialog;
            mTvOk.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The dialog is already dismissed when onChooseConfirm runs, so the callback
                    // can open another dialog or finish the activity without this one still on
                    // screen.
                    dialog.dismiss();
                    if (onChooseListener != null) {
                        onChooseListener.onChooseConfirm();
                    }
                }
            });

            mTvCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onChooseListener != null) {
                        onChooseListener.onChooseCancel();
                    }
                    // Uses cancel() rather than dismiss(), so the dialog's cancel listener runs
                    // before the dismiss listener, the same as when the back key closes it.
                    dialog.cancel();
                }
            });

            // cancelable governs the back key, and isCanceledOnTouchOutside governs taps outside
            // the window. A caller can pass false for both to force a button choice.
            mDialog.setCancelable(cancelable);
            mDialog.setCanceledOnTouchOutside(isCanceledOnTouchOutside);
            mDialog.setContentView(view);
            mDialog.show();
        } catch (Exception e) {
            mDialog = null;
        }
        return mDialog;
    }

    /**
     * Full-width sheet pinned to the bottom, holding five share icons. Each icon reports its
     * SHARE_MEDIA constant to the listener and then dismisses the sheet. It returns null if the
     * activity is null or finishing, or if any step throws.
     */
    public static Dialog showShareDialog(final Activity activity, final OnShareIconClickListener onShareIconClickListener) {
        Dialog dialog = null;
        try {
            if(activity==null || activity.isFinishing()){
                return dialog;
            }
            dialog = getDialogByWidthAndHeight(activity, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            View view = MyViewUtils.inflate(R.layout.layout_share_board);
            ImageView ivQQ = (ImageView) view.findViewById(R.id.qq);
            ImageView ivWechat = (ImageView) view.findViewById(R.id.wechat);
            ImageView ivWeibo = (ImageView) view.findViewById(R.id.weibo);
            ImageView ivWechatCircle = (ImageView) view.findViewById(R.id.wechat_circle);
            ImageView ivQzone = (ImageView) view.findViewById(R.id.qzone);
            // Creates a finishable loading dialog, stores it in the share library's Config.dialog
            // and hides it at once, so the library holds a ready, unshown dialog. If
            // showLoadingDialog returns null, the dismiss on the next line throws, and the catch
            // makes this whole method return null.
            Config.dialog = DialogHelper.showLoadingDialog(activity, false, true, true, null);
            Config.dialog.dismiss();

            // Final alias so the five icon listeners can capture the dialog, which the catch block
            // reassigns.
            final Dialog dialog1 = dialog;
            // Unlike the confirm buttons elsewhere, the share listener is called before the sheet
            // is dismissed.
            ivQQ.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onShareIconClickListener != null) {
                        onShareIconClickListener.onShareIconClick(SHARE_MEDIA.QQ);
                    }
                    dialog1.dismiss();
                }
            });

            ivWechat.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onShareIconClickListener != null) {
                        onShareIconClickListener.onShareIconClick(SHARE_MEDIA.WEIXIN);
                    }
                    dialog1.dismiss();
                }
            });

            ivWeibo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onShareIconClickListener != null) {
                        onShareIconClickListener.onShareIconClick(SHARE_MEDIA.SINA);
                    }
                    dialog1.dismiss();
                }
            });

            ivWechatCircle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onShareIconClickListener != null) {
                        onShareIconClickListener.onShareIconClick(SHARE_MEDIA.WEIXIN_CIRCLE);
                    }
                    dialog1.dismiss();
                }
            });

            ivQzone.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onShareIconClickListener != null) {
                        onShareIconClickListener.onShareIconClick(SHARE_MEDIA.QZONE);
                    }
                    dialog1.dismiss();
                }
            });

            // Gravity is set on the window directly here, instead of using
            // getBottomDialogByWidthAndHeight. Together with MATCH_PARENT width, this makes the
            // sheet span the screen along its bottom edge.
            dialog.getWindow().setGravity(Gravity.BOTTOM);
            dialog.setContentView(view);
            dialog.setCancelable(true);
            dialog.setCanceledOnTouchOutside(true);
            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
            dialog = null;
        }
        return dialog;
    }

    /**
     * Shows text only, with no buttons. It closes only through the back key when canBackPressed is
     * true, an outside tap when isCanceledOnTouchOutside is true, or the caller dismissing the
     * returned dialog.
     */
    public static Dialog showOnlyTextDialog(Activity activity, String content, boolean isCanceledOnTouchOutside, boolean canBackPressed) {
        Dialog dialog = null;
        if (activity == null || activity.isFinishing()) return dialog;
        try {
            dialog = getDialogByWidthAndHeight(activity, WIDTH_DIALOG, ViewGroup.LayoutParams.WRAP_CONTENT);
            View view = MyViewUtils.inflate(R.layout.dialog_only_text);
            TextView mTvContent = (TextView) view.findViewById(R.id.tv_content);

            // A null or empty content gives blank text rather than the layout's default.
            if (TextUtils.isEmpty(content)) {
                mTvContent.setText("");
            } else {
                mTvContent.setText(content);
            }

            dialog.setContentView(view);
            dialog.setCancelable(canBackPressed);
            dialog.setCanceledOnTouchOutside(isCanceledOnTouchOutside);
            dialog.show();
        } catch (Exception e) {
            dialog = null;
        }

        return dialog;
    }

    /**
     * Passes null button texts, so the layout's own confirm and cancel labels stay in place.
     */
    public static Dialog showChooseHintDialog(Activity activity, String content, OnChooseListener onChooseListener, boolean isCanceledOnTouchOutside, boolean cancelable) {
        return showChooseHintDialog(activity, content, null, null, onChooseListener, isCanceledOnTouchOutside, cancelable);
    }

    /**
     * Content goes in the tv_title view. The confirm and cancel labels are replaced only when
     * their texts are non-empty, so passing "" keeps the layout's defaults, just as null does.
     */
    public static Dialog showChooseHintDialog(Activity activity, String content, String confirmText, String cancelText, OnChooseListener onChooseListener, boolean isCanceledOnTouchOutside, boolean cancelable) {
        Dialog mDialog = null;
        if (activity == null || activity.isFinishing()) return mDialog;
        try {
            mDialog = getDialogByWidthAndHeight(activity, WIDTH_DIALOG, ViewGroup.LayoutParams.WRAP_CONTENT);
            View view = MyViewUtils.inflate(R.layout.dialog_choose);
            TextView mTvTitle = (TextView) view.findViewById(R.id.tv_title);
            TextView mTvCancel = (TextView) view.findViewById(R.id.tv_cancel);
            TextView mTvOk = (TextView) view.findViewById(R.id.tv_ok);

            if (TextUtils.isEmpty(content)) {
                mTvTitle.setText("");
            } else {
                mTvTitle.setText(content);
            }

            if (!TextUtils.isEmpty(confirmText)) {
                mTvOk.setText(confirmText);
            }

            if (!TextUtils.isEmpty(cancelText)) {
                mTvCancel.setText(cancelText);
            }

            final Dialog dialog = mDialog;
            mTvOk.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The dialog is closed before the confirm callback runs. The cancel path below
                    // reverses that order.
                    dialog.dismiss();
                    if (onChooseListener != null) {
                        onChooseListener.onChooseConfirm();
                    }
                }
            });

            mTvCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onChooseListener != null) {
                        onChooseListener.onChooseCancel();
                    }
                    dialog.cancel();
                }
            });

            // Both close behaviours come from the caller. With both false, only the two buttons or
            // the caller's own dismiss can close it.
            mDialog.setCancelable(cancelable);
            mDialog.setCanceledOnTouchOutside(isCanceledOnTouchOutside);
            mDialog.setContentView(view);
            mDialog.show();
        } catch (Exception e) {
            mDialog = null;
        }
        return mDialog;
    }

    /**
     * Defaults the text alignment to Gravity.LEFT. The resulting dialog can be closed only through
     * its confirm button.
     */
    public static Dialog showTextAndConfirmDialog(Activity activity, String content, OnConfirmListener onConfirmListener) {
        return showTextAndConfirmDialog(activity, content, onConfirmListener, Gravity.LEFT);
    }

    /**
     * Single-button notice. Back and outside taps are both disabled, so the confirm button, which
     * calls the listener and then dismisses, is the only way out besides the caller dismissing it.
     */
    public static Dialog showTextAndConfirmDialog(Activity activity, String content, OnConfirmListener onConfirmListener, int textGravity) {
        Dialog dialog = null;
        if (activity == null || activity.isFinishing()) return dialog;
        try {
            dialog = getDialogByWidthAndHeight(activity, WIDTH_DIALOG, ViewGroup.LayoutParams.WRAP_CONTENT);
            View view = MyViewUtils.inflate(R.layout.dialog_text_and_confirm);
            final Dialog dialog1 = dialog;
            view.findViewById(R.id.tv_confirm).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onConfirmListener != null) {
                        onConfirmListener.onConfirm();
                    }
                    dialog1.dismiss();
                }
            });
            TextView mTvContent = (TextView) view.findViewById(R.id.tv_content);
            // Any Gravity constant works here, for example Gravity.CENTER to centre short
            // messages. The overload above passes Gravity.LEFT.
            mTvContent.setGravity(textGravity);
            if (TextUtils.isEmpty(content)) {
                mTvContent.setText("");
            } else {
                mTvContent.setText(content);
            }
            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);
            dialog.setContentView(view);
            dialog.show();
        } catch (Exception e) {
            dialog = null;
        }

        return dialog;
    }

    /**
     * Same layout as the gravity overload, but with the button label replaced and with back and
     * outside taps allowed to close it. In that case the listener is not called.
     */
    public static Dialog showTextAndConfirmDialog(Activity activity, String content, OnConfirmListener onConfirmListener, String btnText) {
        Dialog dialog = null;
        if (activity == null || activity.isFinishing()) return dialog;
        try {
            dialog = getDialogByWidthAndHeight(activity, WIDTH_DIALOG, ViewGroup.LayoutParams.WRAP_CONTENT);
            View view = MyViewUtils.inflate(R.layout.dialog_text_and_confirm);
            final Dialog dialog1 = dialog;
            view.findViewById(R.id.tv_confirm).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onConfirmListener != null) {
                        onConfirmListener.onConfirm();
                    }
                    dialog1.dismiss();
                }
            });

            TextView tvConfirm = (TextView) view.findViewById(R.id.tv_confirm);
            // btnText is applied without an empty check, so an empty string leaves the button
            // blank instead of keeping the layout's label.
            tvConfirm.setText(btnText);

            TextView mTvContent = (TextView) view.findViewById(R.id.tv_content);
            if (TextUtils.isEmpty(content)) {
                mTvContent.setText("");
            } else {
                mTvContent.setText(content);
            }
            dialog.setCancelable(true);
            dialog.setCanceledOnTouchOutside(true);
            dialog.setContentView(view);
            dialog.show();
        } catch (Exception e) {
            dialog = null;
        }

        return dialog;
    }

    /**
     * Titled notice with one confirm button, which cannot be closed by back or outside taps. The
     * listener runs before the dismiss.
     */
    public static Dialog showTitleTextDialog(Activity activity, String title, String content, OnConfirmListener onConfirmListener) {
        Dialog dialog = null;
        if (activity == null || activity.isFinishing()) return dialog;
        try {
            dialog = getDialogByWidthAndHeight(activity, WIDTH_DIALOG, ViewGroup.LayoutParams.WRAP_CONTENT);
            View view = MyViewUtils.inflate(R.layout.dialog_title_text);
            final Dialog dialog1 = dialog;
            view.findViewById(R.id.tv_confirm).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onConfirmListener != null) {
                        onConfirmListener.onConfirm();
                    }
                    dialog1.dismiss();
                }
            });
            TextView mTvContent = (TextView) view.findViewById(R.id.tv_content);
            TextView mTvHint = (TextView) view.findViewById(R.id.tv_title);
            // An empty title hides the title view entirely (GONE), so no blank gap is left above
            // the content.
            if (TextUtils.isEmpty(title)) {
                mTvHint.setVisibility(View.GONE);
            } else {
                mTvHint.setText(title);
            }
            mTvContent.setGravity(Gravity.LEFT);
            if (TextUtils.isEmpty(content)) {
                mTvContent.setText("");
            } else {
                mTvContent.setText(content);
            }
            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);
            dialog.setContentView(view);
            dialog.show();
        } catch (Exception e) {
            dialog = null;
        }

        return dialog;
    }

    /**
     * When finishable is true, the window comes from getFinishableDialog, where a quick tap in the
     * screen's top-left corner finishes the activity. Otherwise it is a plain LoadingDialog-styled
     * window. The label appears only when loadingText is non-empty.
     */
    public static Dialog showLoadingDialog(Activity activity, boolean cancelable, boolean canceledOnTouchOutside, boolean finishable, String loadingText) {
        Dialog dialog = null;
        if (activity == null || activity.isFinishing()) return dialog;
        try {
            if (!finishable) {
                dialog = getDialogByWidthAndHeight(activity, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, R.style.LoadingDialog);
            } else {
                dialog = getFinishableDialog(activity, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            }
            View view = MyViewUtils.inflate(R.layout.dialog_loading);
            final ImageView imageView = (ImageView) view.findViewById(R.id.iv_loading);
            // The drawable picked for the theme must be an AnimationDrawable. Otherwise the cast
            // after show() throws, the catch makes the method return null, and the dialog already
            // shown stays on screen.
            imageView.setBackgroundResource(ThemeHelper.getMipmapByDefaultMipmap(R.drawable.loading));
            // The loading label is shown only for non-empty text. Otherwise the layout's own
            // visibility for tv_loading applies.
            if (!TextUtils.isEmpty(loadingText)) {
                TextView tvLoading = (TextView) view.findViewById(R.id.tv_loading);
                tvLoading.setVisibility(View.VISIBLE);
                tvLoading.setText(loadingText);
            }

            dialog.setContentView(view);
            dialog.setCancelable(cancelable);
            dialog.setCanceledOnTouchOutside(canceledOnTouchOutside);
            dialog.show();

            // The animation is started from a runnable posted to the image view, not directly.
            // That way it begins after show() has attached the view to a window.
            final AnimationDrawable animationDrawable = (AnimationDrawable) imageView.getBackground();
            imageView.post(new Runnable() {
                @Override
                public void run() {
                    animationDrawable.start();
                }
            });

            dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {

                }
            });
        } catch (Exception e) {
            dialog = null;
        }
        return dialog;
    }

    /**
     * Stops, then releases, the given player. Only whether runnable is non-null matters here;
     * cancelRunnable is always given null. Any exception is swallowed, so calling this twice on the
     * same player is tolerated. That happens when the SOS dialog is cancelled, because the cancel
     * and dismiss listeners both run.
     */
    private static void cancelMusic(Runnable runnable, final MediaPlayer musicPlayer) {
        try {
            if (musicPlayer != null) {
                musicPlayer.stop();
            }

            if (runnable != null) {
                AppApplication.cancelRunnable(null);
            }

            if (musicPlayer != null) {
                musicPlayer.release();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Starts the looping alarm sound and shows the SOS dialog for the given device. It returns
     * null if the activity or device is null, or if an SOS dialog is already open
     * (canShowSosDialog is false). Tapping view-details silences the alarm and opens
     * MessageActivity with the device. Back or any dismiss silences it as well.
     */
    public static Dialog showSosDialog(final Activity activity, final Device device) {
        Dialog result = null;

        if (activity == null || device == null || !canShowSosDialog) return result;
        /*
         * 先释放上一次的铃声
         */
        if (mMusicPlayer != null) {
            // The field may hold a player that cancelMusic has already released. In that case
            // stop() throws, the catch leaves the field set, and the assignment below replaces it
            // anyway.
            try {
                mMusicPlayer.stop();
                mMusicPlayer.release();
                mMusicPlayer = null;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // MediaPlayer.create returns null when the sound cannot be prepared. The first call on it
        // inside the try then throws, the catch runs, and the method returns null with
        // canShowSosDialog reset to true.
        mMusicPlayer = MediaPlayer.create(AppApplication.getInstance(), R.raw.alarm);
        // The dialog's listeners stop this player only, not a newer one that another alarm put in
        // the field.
        final MediaPlayer musicPlayer = mMusicPlayer;
        // Passed to cancelMusic only as a non-null flag. Nothing in this class calls its run().
        final Runnable runnable = new Runnable() {
            @Override
            public void run() {
                if (mMusicPlayer != null) {
                    mMusicPlayer.start();
                }
            }
        };
        try {
            mMusicPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

                @Override
                public void onCompletion(MediaPlayer mp) {
                }
            });

            // On a playback error this dialog's own player is stopped and released. Returning
            // false tells MediaPlayer the error was not handled, so it then calls the completion
            // listener, which is empty.
            mMusicPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    cancelMusic(runnable, musicPlayer);
                    return false;
                }
            });

            // Looping keeps the alarm sounding until one of the dialog's close paths calls
            // cancelMusic.
            mMusicPlayer.setLooping(true);
            mMusicPlayer.start();

            Dialog dialog = getDialogByWidthAndHeight(activity, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, R.style.dialog_sos);
            View view = MyViewUtils.inflate(R.layout.dialog_sos);

            TextView tvHint = (TextView) view.findViewById(R.id.tv_alarm_hint);
            // With no nickname, the format string's placeholder is filled with an empty string, so
            // the hint still renders without a device name.
            if (TextUtils.isEmpty(device.deviceNickName)) {
                tvHint.setText(String.format(ResUtil.getString(R.string.alarm_hint), ""));
            } else {
                tvHint.setText(String.format(ResUtil.getString(R.string.alarm_hint), device.deviceNickName));
            }
            TextView tvViewDetails = (TextView) view.findViewById(R.id.tv_view_details);
            ImageView ivImg = (ImageView) view.findViewById(R.id.iv_img);
            ivImg.setBackgroundResource(R.drawable.alarm);
            // The alarm drawable is cast to AnimationDrawable and started from a post, as in
            // showLoadingDialog. A different drawable type would throw and end in the catch below.
            final AnimationDrawable animationDrawable = (AnimationDrawable) ivImg.getBackground();
            ivImg.post(new Runnable() {
                @Override
                public void run() {
                    animationDrawable.start();
                }
            });

            final Dialog dialog1 = dialog;
            // Resets the gate and silences this player. If the dialog is over MessageActivity,
            // that activity is finished so the newly started one replaces it. The intent carries
            // the device under "data". The dismiss that follows fires onDismiss, which calls
            // cancelMusic a second time on the released player.
            tvViewDetails.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    canShowSosDialog = true;
                    cancelMusic(runnable, musicPlayer);
                    //如果来自消息中心，先关闭当前页面
                    if (activity instanceof MessageActivity) {
                        activity.finish();
                    }
                    Intent intent = new Intent(AppApplication.getInstance(), MessageActivity.class);
                    intent.putExtra("data", device);
                    activity.startActivity(intent);
                    dialog1.dismiss();
                }
            });

            // The back key triggers this listener and then the dismiss listener, so the gate reset
            // and cancelMusic each run twice.
            dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

                @Override
                public void onCancel(DialogInterface dialog) {
                    canShowSosDialog = true;
                    cancelMusic(runnable, musicPlayer);
                }
            });

            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    canShowSosDialog = true;
                    cancelMusic(runnable, musicPlayer);
                }
            });

            // The back key can close the alarm, but taps outside it cannot.
            dialog.setCancelable(true);
            dialog.setCanceledOnTouchOutside(false);
            dialog.setContentView(view);
            dialog.show();

            // The gate is cleared only after show() has succeeded, so a failed build never blocks
            // later SOS dialogs.
            canShowSosDialog = false;
            result = dialog;

        } catch (Exception e) {
            e.printStackTrace();
            // Here the field still refers to the player created above, so this stops the same
            // sound the listeners would. If create() returned null, nothing is stopped.
            cancelMusic(runnable, mMusicPlayer);
            canShowSosDialog = true;
        }

        return result;
    }

    /**
     * 随行叫醒界面
     */
    public static Dialog showSuixingWarnDialog(final Activity activity, String msg) {
        // Same player handling as showSosDialog: it releases the previous player, then creates,
        // loops and starts a new alarm. It has no device text and no check on its flag. Tapping
        // the image, the back key or an outside tap closes it, and every close silences this
        // dialog's player through the dismiss listener.
        Dialog result = null;
        if (activity == null) {
            return result;
        }

        /*
         * 先释放上一次的铃声
         */
        if (mMusicPlayer != null) {
            try {
                mMusicPlayer.stop();
                mMusicPlayer.release();
                mMusicPlayer = null;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        mMusicPlayer = MediaPlayer.create(AppApplication.getInstance(), R.raw.alarm);
        // The dialog's listeners stop this player only, not a newer one that another alarm put in
        // the field.
        final MediaPlayer musicPlayer = mMusicPlayer;
        // As in the SOS dialog, this is only a non-null marker for cancelMusic and is never run in
        // this class.
        final Runnable runnable = new Runnable() {
            @Override
            public void run() {
                if (mMusicPlayer != null) {
                    mMusicPlayer.start();
                }
            }
        };
        try {
            mMusicPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

                @Override
                public void onCompletion(MediaPlayer mp) {
                }
            });

            // A playback error stops and releases this dialog's player but leaves the dialog open.
            // Returning false lets the empty completion listener run too.
            mMusicPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    cancelMusic(runnable, musicPlayer);
                    return false;
                }
            });

            mMusicPlayer.setLooping(true);
            mMusicPlayer.start();

            Dialog dialog = getDialogByWidthAndHeight(activity, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, R.style.dialog_sos);
            View view = MyViewUtils.inflate(R.layout.view_warn);
            ImageView ivImg = (ImageView) view.findViewById(R.id.iv_img_warn);
            ivImg.setBackgroundResource(R.drawable.alarm);
            final AnimationDrawable animationDrawable = (AnimationDrawable) ivImg.getBackground();
            ivImg.post(new Runnable() {
                @Override
                public void run() {
                    animationDrawable.start();
                }
            });

            final Dialog dialog1 = dialog;
            // Tapping the animated image clears canShowSuixingDialog and dismisses. onDismiss then
            // stops the sound.
            ivImg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    canShowSuixingDialog = false;
                    dialog1.dismiss();
                }
            });

            dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

                @Override
                public void onCancel(DialogInterface dialog) {
                    canShowSuixingDialog = false;
                    cancelMusic(runnable, musicPlayer);
                }
            });

            // This listener does not touch the flag, so a caller's own dismiss() leaves
            // canShowSuixingDialog true. Only cancel, an image tap or a failed build set it false.
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    cancelMusic(runnable, musicPlayer);
                }
            });

            dialog.setCancelable(true);
            dialog.setCanceledOnTouchOutside(true);
            dialog.setContentView(view);
            dialog.show();

            // Set true after show() succeeds, the reverse of the SOS gate, which is cleared at
            // this point.
            canShowSuixingDialog = true;
            result = dialog;
        } catch (Exception e) {
            e.printStackTrace();
            cancelMusic(runnable, mMusicPlayer);
            // A failed build silences the player it created and leaves the flag false.
            canShowSuixingDialog = false;
        }

        return result;
    }

    /**
     * Shows a QR bitmap with an "IMEI:" line and a hint. Tapping anywhere on the content closes
     * it. It returns null if the activity is null, the bitmap is null, or building throws. Unlike
     * most builders, it does not reject a finishing activity.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public static Dialog showQrDialog(final Activity activity, Bitmap image, String deviceId) {

        Dialog dialog = null;
        if (activity == null) return dialog;
        try {
            dialog = getDialogByWidthAndHeight(activity, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, R.style.dialog_no_title_style);
            View view = MyViewUtils.inflate(R.layout.dialog_show_qr_image);
            ImageView ivImage = (ImageView) view.findViewById(R.id.iv_image);
            TextView tvHint = (TextView) view.findViewById(R.id.tv_hint);
            TextView tvQrCode = (TextView) view.findViewById(R.id.tv_qr_code);
            // String concatenation turns a null deviceId into the text "IMEI:null".
            tvQrCode.setText("IMEI:" + deviceId);

            tvHint.setText(ResUtil.getString(R.string.show_qr_code_hint));

            if (image != null) {
                ivImage.setImageBitmap(image);

                final Dialog dialog1 = dialog;
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog1.dismiss();
                    }
                });
                dialog.setCancelable(true);
                dialog.setCanceledOnTouchOutside(true);
                dialog.setContentView(view);
                dialog.show();
            } else {
                // With no bitmap, the dialog built above is never shown and is simply dropped, so
                // the caller gets null.
                dialog = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
            dialog = null;
        }

        return dialog;
    }

    /**
     * Full-width bottom sheet with confirm and cancel. There is no activity check here. Anything
     * that throws while building is caught, and null is returned.
     */
    public static Dialog showDeleteDialog(Activity activity, final OnChooseListener onChooseListener) {
        Dialog dialog = null;
        try {
            dialog = getDialogByWidthAndHeight(activity, WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
            // Gravity is set on the window directly instead of through
            // getBottomDialogByWidthAndHeight. The padding and size match that factory.
            dialog.getWindow().setGravity(Gravity.BOTTOM);
            View view = MyViewUtils.inflate(R.layout.dialog_delete);
            TextView mTvCancel = (TextView) view.findViewById(R.id.tv_cancel);
            TextView mTvOk = (TextView) view.findViewById(R.id.tv_confirm);

            final Dialog dialog1 = dialog;
            mTvOk.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Confirm dismisses before the callback. Cancel below calls back first and
                    // then cancel(), which fires any cancel and dismiss listeners.
                    dialog1.dismiss();
                    if (onChooseListener != null) {
                        onChooseListener.onChooseConfirm();
                    }
                }
            });

            mTvCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onChooseListener != null) {
                        onChooseListener.onChooseCancel();
                    }
                    dialog1.cancel();
                }
            });

            dialog.setCancelable(true);
            dialog.setCanceledOnTouchOutside(true);
            dialog.setContentView(view);
            dialog.show();
        } catch (Exception e) {
            dialog = null;
        }

        return dialog;
    }

    /**
     * Same bottom sheet and button order as showDeleteDialog, using the reject-apply layout.
     */
    public static Dialog showRejectApplyDialog(Activity activity, final OnChooseListener onChooseListener) {
        Dialog dialog = null;
        try {
            dialog = getDialogByWidthAndHeight(activity, WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
            dialog.getWindow().setGravity(Gravity.BOTTOM);
            View view = MyViewUtils.inflate(R.layout.dialog_contact_reject_apply);
            TextView mTvCancel = (TextView) view.findViewById(R.id.tv_cancel);
            TextView mTvOk = (TextView) view.findViewById(R.id.tv_confirm);

            final Dialog dialog1 = dialog;
            mTvOk.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog1.dismiss();
                    if (onChooseListener != null) {
                        onChooseListener.onChooseConfirm();
                    }
                }
            });

            mTvCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onChooseListener != null) {
                        onChooseListener.onChooseCancel();
                    }
                    dialog1.cancel();
                }
            });

            dialog.setCancelable(true);
            dialog.setCanceledOnTouchOutside(true);
            dialog.setContentView(view);
            dialog.show();
        } catch (Exception e) {
            dialog = null;
        }

        return dialog;
    }

    /**
     * Bottom sheet offering watch off, restart and cancel. Off and cancel call back first and then
     * dismiss. Restart dismisses first and then calls back. There is no activity check, and
     * cancelability is left at the Dialog defaults.
     */
    public static Dialog showRomoteDialog(Activity activity, final OnRomoteDialogClickListener onRomoteDialogClickListener) {
        Dialog dialog = null;
        try {
            dialog = getBottomDialogByWidthAndHeight(activity, WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
            View view = MyViewUtils.inflate(R.layout.dialog_romote);

            TextView tvWatchOff = (TextView) view.findViewById(R.id.tv_watch_off);
            TextView tvWatchRestart = (TextView) view.findViewById(R.id.tv_watch_restart);
            TextView tvCancel = (TextView) view.findViewById(R.id.tv_cancel);

            final Dialog dialog1 = dialog;
            tvWatchOff.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onRomoteDialogClickListener != null) {
                        onRomoteDialogClickListener.onWatchOffClick();
                    }

                    // The dismiss runs after the callback, inside its own try, so an exception
                    // from dismiss() is logged and does not escape the click handler.
                    try {
                        dialog1.dismiss();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            tvWatchRestart.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        dialog1.dismiss();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    if (onRomoteDialogClickListener != null) {
                        onRomoteDialogClickListener.onWatchRestartClick();
                    }
                }
            });
            tvCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onRomoteDialogClickListener != null) {
                        onRomoteDialogClickListener.onCancelClick();
                    }

                    try {
                        dialog1.dismiss();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            dialog.setContentView(view);
            dialog.show();
        } catch (Exception e) {
            dialog = null;
        }

        return dialog;
    }

    /**
     * Returns a WheelViewDialog holder carrying the shown dialog, the wheel and the data list, so
     * the caller can read the selected item once onChooseConfirm fires. It returns null if the
     * activity is null or finishing, or if building throws.
     */
    public static WheelViewDialog showWheelViewDialog(Activity activity, String title, ArrayList<String> datas, int itemNumber, int defaultSelectIndex, final OnChooseListener onChooseListener) {
        if (activity == null || activity.isFinishing()) return null;
        WheelViewDialog wheelViewDialog = new WheelViewDialog();
        Dialog mDialog = null;
        try {
            mDialog = getBottomDialogByWidthAndHeight(activity, WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
            View view = MyViewUtils.inflate(R.layout.dialog_wheel_view_dialog);
            TextView mTvTitle = (TextView) view.findViewById(R.id.tv_title);
            TextView mTvCancel = (TextView) view.findViewById(R.id.tv_cancel);
            TextView mTvOk = (TextView) view.findViewById(R.id.tv_confirm);
            WheelView wheelView = (WheelView) view.findViewById(R.id.wheel_view);

            if (TextUtils.isEmpty(title)) {
                mTvTitle.setText("");
            } else {
                mTvTitle.setText(title);
            }

            // With null data, the wheel is left with whatever it already holds. The holder still
            // receives the null list below.
            if (datas != null) {
                wheelView.setData(datas);
            }
            // The default index and the visible item count are applied after the data, on the same
            // wheel instance that the holder later exposes.
            wheelView.setDefault(defaultSelectIndex);
            wheelView.setItemNumber(itemNumber);

            final Dialog dialog = mDialog;
            mTvOk.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    if (onChooseListener != null) {
                        onChooseListener.onChooseConfirm();
                    }
                }
            });

            mTvCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onChooseListener != null) {
                        onChooseListener.onChooseCancel();
                    }
                    dialog.cancel();
                }
            });

            mDialog.setContentView(view);
            mDialog.show();

            // The holder is filled only after show() succeeds. If anything throws first, the
            // method returns null instead of a half-built holder.
            wheelViewDialog.setDatas(datas);
            wheelViewDialog.setDialog(mDialog);
            wheelViewDialog.setWheelView(wheelView);
        } catch (Exception e) {
            wheelViewDialog = null;
        }

        return wheelViewDialog;
    }

    /**
     * Bottom sheet with two hour/minute wheel pairs, for example a start and end time, driven by
     * one TimeSelectorHelper. The returned TimeSelectorDialog wraps that helper and the dialog. It
     * is null if the activity is null or building throws.
     */
    public static TimeSelectorDialog showTimeSelectorDialog(Activity activity, String title, String leftTimeTitle, String rightTimeTitle, int itemNumber, final OnChooseListener onChooseListener) {
        if (activity == null) return null;
        TimeSelectorDialog timeSelectorDialog = null;
        Dialog mDialog = null;
        try {
            mDialog = getBottomDialogByWidthAndHeight(activity, WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
            View view = MyViewUtils.inflate(R.layout.dialog_time_selector);
            TextView mTvTitle = (TextView) view.findViewById(R.id.tv_title);
            TextView mTvCancel = (TextView) view.findViewById(R.id.tv_cancel);
            TextView mTvOk = (TextView) view.findViewById(R.id.tv_confirm);
            TextView mTvLeftTimeTitle = (TextView) view.findViewById(R.id.tv_left_time_title);
            TextView mTvRightTimeTitle = (TextView) view.findViewById(R.id.tv_right_time_title);

            if (TextUtils.isEmpty(title)) {
                mTvTitle.setText("");
            } else {
                mTvTitle.setText(title);
            }
            // The left and right column titles are set without an empty check, unlike the main
            // title above.
            mTvLeftTimeTitle.setText(leftTimeTitle);
            mTvRightTimeTitle.setText(rightTimeTitle);

            TimeWheelView wheelViewLeftHour = (TimeWheelView) view.findViewById(R.id.wheel_view_left_hour);
            TimeWheelView wheelViewLeftMinute = (TimeWheelView) view.findViewById(R.id.wheel_view_left_minute);
            TimeWheelView wheelViewRightHour = (TimeWheelView) view.findViewById(R.id.wheel_view_right_hour);
            TimeWheelView wheelViewRightMinute = (TimeWheelView) view.findViewById(R.id.wheel_view_right_minute);

            TimeSelectorHelper timeSelectorHelper = new TimeSelectorHelper(wheelViewLeftHour, wheelViewLeftMinute, wheelViewRightHour, wheelViewRightMinute);
            timeSelectorHelper.setItemNumber(itemNumber);

            mDialog.setContentView(view);
            mDialog.show();

            // The button listeners are attached after show(). Both run on the UI thread, so no
            // click can arrive before they are in place.
            final Dialog dialog = mDialog;
            mTvOk.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    if (onChooseListener != null) {
                        onChooseListener.onChooseConfirm();
                    }
                }
            });

            mTvCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onChooseListener != null) {
                        onChooseListener.onChooseCancel();
                    }
                    dialog.cancel();
                }
            });

            // Built last, so an exception earlier leaves timeSelectorDialog null. Unlike the other
            // builders, this catch does not reset a local to null; it relies on that ordering.
            timeSelectorDialog = new TimeSelectorDialog(timeSelectorHelper, mDialog);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return timeSelectorDialog;
    }

    /**
     * Contact action sheet, WIDTH_DIALOG wide, sitting 20 dp above the bottom edge. Stick,
     * change-to-admin and delete each dismiss and then forward the click, with the tapped view, to
     * their own listener. Cancel only cancels. Returns null if the activity is null or finishing,
     * or on failure.
     */
    public static Dialog showStickContactDialog(Activity activity, boolean isAdmin, String nickname, final View.OnClickListener stickContactClickListener, final View.OnClickListener changeToAdminClickListener, final View.OnClickListener deleteContactClickListener) {
        Dialog dialog = null;
        if (activity == null || activity.isFinishing()) return dialog;
         try {
            // The four-argument factory turns the last argument into bottom padding on the decor
            // view, so the sheet is lifted by 20 dp converted to pixels.
            dialog = getBottomDialogByWidthAndHeight(activity, WIDTH_DIALOG, ViewGroup.LayoutParams.WRAP_CONTENT,DensityUtil.dip2px(20));
            View view = MyViewUtils.inflate(R.layout.dialog_stick);
            TextView tvStickContact = (TextView) view.findViewById(R.id.tv_stick_contact);
            TextView tvChangeToAdmin = (TextView) view.findViewById(R.id.tv_change_to_admin);
            TextView tvDeleteContact = (TextView) view.findViewById(R.id.tv_delete_contact);
            TextView tvCancel = (TextView) view.findViewById(R.id.tv_cancel);

            // nickname is passed to String.format without a null or empty check.
            tvStickContact.setText(String.format(ResUtil.getString(R.string.stick_contact), nickname));

            final Dialog mDialog = dialog;
            tvStickContact.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mDialog.dismiss();
                    if (stickContactClickListener != null) {
                        stickContactClickListener.onClick(v);
                    }
                }
            });

            tvChangeToAdmin.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mDialog.dismiss();
                    if (changeToAdminClickListener != null) {
                        changeToAdminClickListener.onClick(v);
                    }
                }
            });

            // For an admin, the change-to-admin row and the divider above it, line2, are both
            // hidden, so no stray separator is left.
            if (isAdmin) {
                tvChangeToAdmin.setVisibility(View.GONE);
                view.findViewById(R.id.line2).setVisibility(View.GONE);
            }

            tvDeleteContact.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mDialog.dismiss();
                    if (deleteContactClickListener != null) {
                        deleteContactClickListener.onClick(v);
                    }
                }
            });

            tvCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Cancel closes the sheet without calling any of the three listeners.
                    mDialog.cancel();
                }
            });

            dialog.setContentView(view);
            dialog.show();
        } catch (Exception e) {
             e.printStackTrace();
             dialog = null;
        }

        return dialog;
    }

    /**
     * Confirms a call to the given number. An empty phone shows a toast and returns null without
     * building a dialog. The tips row is shown only for non-empty tips.
     */
    public static Dialog showCallDialog(Activity activity, String phone, String tips, final OnChooseListener onChooseListener) {
        Dialog mDialog = null;
        if (activity == null || activity.isFinishing()) return mDialog;

        if (TextUtils.isEmpty(phone)) {
            ToastUtil.shortToast(R.string.no_watch_phone);
            return mDialog;
        }

        try {
            mDialog = getDialogByWidthAndHeight(activity, WIDTH_DIALOG, ViewGroup.LayoutParams.WRAP_CONTENT);
            View view = MyViewUtils.inflate(R.layout.dialog_call);

            TextView tvPhone = (TextView) view.findViewById(R.id.tv_phone);
            tvPhone.setText(phone);

            TextView tvTips = (TextView) view.findViewById(R.id.tv_tips);
            // Visibility is set in both branches, so the result does not depend on the layout's
            // default for tv_tips.
            if (!TextUtils.isEmpty(tips)) {
                tvTips.setText(tips);
                tvTips.setVisibility(View.VISIBLE);
            } else {
                tvTips.setVisibility(View.GONE);
            }

            TextView tvOK = (TextView) view.findViewById(R.id.tv_ok);
            TextView tvCancel = (TextView) view.findViewById(R.id.tv_cancel);

            final Dialog dialog = mDialog;
            tvOK.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Confirm closes the dialog before onChooseConfirm. Cancel calls
                    // onChooseCancel and then cancel().
                    dialog.dismiss();
                    if (onChooseListener != null) {
                        onChooseListener.onChooseConfirm();
                    }
                }
            });

            tvCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onChooseListener != null) {
                        onChooseListener.onChooseCancel();
                    }
                    dialog.cancel();
                }
            });

            mDialog.setContentView(view);
            mDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
            mDialog = null;
        }

        return mDialog;
    }

    /**
     * Fixed 285 by 160 dp dialog with a text field. Confirm passes the entered IMEI text to the
     * listener and closes the dialog. Empty input shows a toast and keeps the dialog open. Returns
     * null if the activity is null or building throws.
     */
    public static Dialog showInputQRCodeDialog(Activity activity, final OnInputDialogConfimListener onInputDialogConfimListener) {
        Dialog dialog = null;
        if (activity == null) return dialog;
        try {
            dialog = getDialogByWidthAndHeight(activity, DensityUtil.dip2px(285), DensityUtil.dip2px(160));
            // The layout is set by resource id, so its views are looked up through
            // dialog.findViewById rather than through an inflated view.
            dialog.setContentView(R.layout.dialog_input_qr_code);
            final EditText etImeiNum = (EditText) dialog.findViewById(R.id.et_imei_num);
            TextView tvConfirm = (TextView) dialog.findViewById(R.id.tv_confirm);

            final Dialog dialog1 = dialog;
            tvConfirm.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The text is not trimmed. Input of three spaces, for example, counts as
                    // non-empty and is passed on as is.
                    if (TextUtils.isEmpty(etImeiNum.getText().toString())) {
                        ToastUtil.shortToast(ResUtil.getString(R.string.please_input_imei_hint));
                    } else {
                        if (onInputDialogConfimListener != null) {
                            onInputDialogConfimListener.onConfirm(etImeiNum.getText().toString());
                        }
                        dialog1.dismiss();
                    }
                }
            });

            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
            dialog = null;
        }

        return dialog;
    }

    /**
     * Core window factory. It creates the dialog with the given style, clears the decor padding
     * and sets the layout size. Width and height can be pixel counts such as WIDTH_DIALOG, or the
     * MATCH_PARENT and WRAP_CONTENT constants.
     */
    private static Dialog getDialogByWidthAndHeight(Activity activity, int width, int height, int style) {
        Dialog dialog = new Dialog(activity, style);
        Window win = dialog.getWindow();
        // Clearing the decor view's padding lets the content take the full width and height set
        // below, with no frame inset from the style.
        win.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams lp = win.getAttributes();
        lp.width = width;
        lp.height = height;
        win.setAttributes(lp);

        return dialog;
    }

    /**
     * Same as the styled factory, fixed to dialog_no_title_style. Most centred prompts in this
     * class use it.
     */
    private static Dialog getDialogByWidthAndHeight(Activity activity, int width, int height) {
        Dialog dialog = new Dialog(activity, R.style.dialog_no_title_style);
        Window win = dialog.getWindow();
        win.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams lp = win.getAttributes();
        lp.width = width;
        lp.height = height;
        win.setAttributes(lp);

        return dialog;
    }

    /**
     * Bottom-anchored variant with no padding. Full-width sheets pass MATCH_PARENT so the content
     * spans the screen along its bottom edge.
     */
    private static Dialog getBottomDialogByWidthAndHeight(Activity activity, int width, int height) {
        Dialog dialog = new Dialog(activity, R.style.dialog_no_title_style);
        Window win = dialog.getWindow();
        win.setGravity(Gravity.BOTTOM);
        win.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams lp = win.getAttributes();
        lp.width = width;
        lp.height = height;
        win.setAttributes(lp);
        return dialog;
    }

    /**
     * Public bottom-anchored variant. Its extra argument is a pixel bottom padding on the decor
     * view, which lifts the content off the screen edge, for example DensityUtil.dip2px(20) in
     * showStickContactDialog.
     */
    public static Dialog getBottomDialogByWidthAndHeight(Activity activity, int width, int height,int bottom) {
        Dialog dialog = new Dialog(activity, R.style.dialog_no_title_style);
        Window win = dialog.getWindow();
        win.setGravity(Gravity.BOTTOM);
        win.getDecorView().setPadding(0, 0, 0, bottom);
        WindowManager.LayoutParams lp = win.getAttributes();
        lp.width = width;
        lp.height = height;
        win.setAttributes(lp);
        return dialog;
    }

    /**
     * Loading-dialog window whose onTouchEvent watches for a short tap in the screen's top-left 50
     * dp square and finishes the given activity when it sees one. Dialog.onTouchEvent receives
     * only touches that no view inside the dialog consumed.
     */
    private static Dialog getFinishableDialog(final Activity activity, int width, int height) {
        Dialog dialog = new Dialog(activity, R.style.LoadingDialog) {
            // -1 marks a press that began outside the corner region. A valid press stores the raw
            // pixel coordinate instead.
            int downRawX = -1;
            int downRawY = -1;

            @Override
            public boolean dispatchTouchEvent(MotionEvent ev) {
                return super.dispatchTouchEvent(ev);
            }

            /**
             * 点击左上角手势，finish Activity
             *
             * @param event
             * @return
             */
            @Override
            public boolean onTouchEvent(MotionEvent event) {

                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // Raw coordinates are relative to the screen, not the dialog. At a density
                        // of 3, the region spans 0 to 150 px on each axis.
                        if (event.getRawX() >= 0 && event.getRawX() <= DensityUtil.dip2px(50)) {
                            downRawX = (int) event.getRawX();
                        } else {
                            downRawX = -1;
                        }

                        // downRawY is recorded only for presses starting within the top 50 dp.
                        if (event.getRawY() >= 0 && event.getRawY() <= DensityUtil.dip2px(50)) {
                            downRawY = (int) event.getRawY();
                        } else {
                            downRawX = -1;
                        }
                        break;

                    case MotionEvent.ACTION_UP:
                        // The release must land on exactly the pixel where the press began. For
                        // example, down and up both at (40, 30) px, 200 ms apart, finish the
                        // activity, while a one-pixel drift does not.
                        if (downRawX != -1 && downRawY != -1) {
                            int upRawX = (int) event.getRawX();
                            int upRawY = (int) event.getRawY();
                            if (downRawX == upRawX && downRawY == upRawY) {
                                // getEventTime minus getDownTime is the press duration in
                                // milliseconds. Only presses shorter than 500 ms count as a tap.
                                if (event.getEventTime() - event.getDownTime() < 500) {
                                    activity.finish();
                                }
                            }
                        }
                        break;
                    default:
                        break;
                }
                // Always deferring to super keeps Dialog's own outside-touch cancel behaviour,
                // whether or not the activity was finished.
                return super.onTouchEvent(event);
            }
        };
        // Same sizing and padding steps as the other factories, applied to this subclassed dialog.
        Window win = dialog.getWindow();
        win.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams lp = win.getAttributes();
        lp.width = width;
        lp.height = height;
        win.setAttributes(lp);

        return dialog;
    }

    /**
     * Called with the text typed into the IMEI field. showInputQRCodeDialog calls it only when
     * that text is non-empty.
     */
    public interface OnInputDialogConfimListener {
        void onConfirm(String imei);
    }

    public interface OnConfirmListener {
        void onConfirm();
    }

    /**
     * In the two-button builders here, onChooseConfirm runs after the dialog is dismissed, and
     * onChooseCancel runs before it is cancelled.
     */
    public interface OnChooseListener {
        void onChooseConfirm();

        void onChooseCancel();
    }

    /**
     * One callback per row of the bottom sheet in showRomoteDialog.
     */
    public interface OnRomoteDialogClickListener {
        void onWatchOffClick();

        void onWatchRestartClick();

        void onCancelClick();
    }

    /**
     * Receives the SHARE_MEDIA constant of the icon tapped in showShareDialog.
     */
    public interface OnShareIconClickListener {
        void onShareIconClick(SHARE_MEDIA shareMedia);
    }

    public interface OnWheelViewSelectListener {
        void onSelected(int index, String item);

        void onSelecting(int index, String item);
    }

    /**
     * Two-button prompt built from dialog_blueth_setting. tips is set without an empty check.
     * Confirm dismisses and then calls back, while close calls back and then cancels. Returns null
     * if the activity is null or finishing, or on failure.
     */
    public static Dialog setBluethDialog(Activity activity, String tips, final OnChooseListener onChooseListener) {
        Dialog dialog = null;
        if (activity == null || activity.isFinishing()) return dialog;
        try {
            dialog = getDialogByWidthAndHeight(activity, WIDTH_DIALOG, ViewGroup.LayoutParams.WRAP_CONTENT);
            View view = MyViewUtils.inflate(R.layout.dialog_blueth_setting);

            TextView tvTips = (TextView) view.findViewById(R.id.tv_blueth_tips);
            tvTips.setText(tips);

            TextView tvOK = (TextView) view.findViewById(R.id.tv_blueth_ok);
            TextView tvClose = (TextView) view.findViewById(R.id.tv_blueth_cancel);

            final Dialog mDialog = dialog;
            tvOK.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mDialog.dismiss();
                    if (onChooseListener != null) {
                        onChooseListener.onChooseConfirm();
                    }
                }
            });
            tvClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onChooseListener != null) {
                        onChooseListener.onChooseCancel();
                    }
                    mDialog.cancel();
                }
            });
            dialog.setContentView(view);
            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
            dialog = null;
        }
        return dialog;
    }

    /**
     * Same layout and button order as setBluethDialog, with both button labels replaced. sure and
     * cancel are set without empty checks, so empty strings leave the buttons blank.
     */
    public static Dialog setDisConnectDialog(Activity activity, String tips, String sure, String cancel, final OnChooseListener onChooseListener) {
        Dialog dialog = null;
        if (activity == null || activity.isFinishing()) return dialog;
        try {
            dialog = getDialogByWidthAndHeight(activity, WIDTH_DIALOG, ViewGroup.LayoutParams.WRAP_CONTENT);
            View view = MyViewUtils.inflate(R.layout.dialog_blueth_setting);

            TextView tvTips = (TextView) view.findViewById(R.id.tv_blueth_tips);
            tvTips.setText(tips);

            TextView tvOK = (TextView) view.findViewById(R.id.tv_blueth_ok);
            TextView tvClose = (TextView) view.findViewById(R.id.tv_blueth_cancel);
            tvOK.setText(sure);
            tvClose.setText(cancel);

            final Dialog mDialog = dialog;
            tvOK.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mDialog.dismiss();
                    if (onChooseListener != null) {
                        onChooseListener.onChooseConfirm();
                    }
                }
            });
            tvClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onChooseListener != null) {
                        onChooseListener.onChooseCancel();
                    }
                    mDialog.cancel();
                }
            });
            dialog.setContentView(view);
            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
            dialog = null;
        }
        return dialog;
    }

    /**
     * Animated watch search dialog with a tip line and a close button. The animation starts from a
     * post after show(). The close button stops the animation, dismisses the dialog and then calls
     * onConfirm. Returns null if the activity is null or finishing, or on failure.
     */
    public static Dialog showFindWatchDialog(Activity activity, boolean cancelable, boolean canceledOnTouchOutside, String loadingText, OnConfirmListener onConfirmListener) {
        Dialog dialog = null;
        if (activity == null || activity.isFinishing()) return dialog;
        try {
            dialog = getDialogByWidthAndHeight(activity, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, R.style.LoadingDialog);
            View view = MyViewUtils.inflate(R.layout.find_watch_dialog_loading);
            final ImageView ivWatch = (ImageView) view.findViewById(R.id.iv_watch);
            TextView tvTip = (TextView) view.findViewById(R.id.tv_tip_watch);
            TextView tvCloseFind = (TextView) view.findViewById(R.id.btn_close_find_watch);

            tvTip.setText(loadingText);
            // The drawable picked for the theme is cast to AnimationDrawable on the next line. Any
            // other type throws there, and the method returns null before anything is shown.
            ivWatch.setBackgroundResource(ThemeHelper.getMipmapByDefaultMipmap(R.drawable.founding));

            final AnimationDrawable animationDrawable = (AnimationDrawable) ivWatch.getBackground();

            final Dialog dialog1 = dialog;
            tvCloseFind.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The animation is stopped before the dismiss, so its frames are not left
                    // running on a closed window.
                    animationDrawable.stop();
                    dialog1.dismiss();
                    onConfirmListener.onConfirm();
                }
            });

            dialog.setContentView(view);
            dialog.setCancelable(cancelable);
            dialog.setCanceledOnTouchOutside(canceledOnTouchOutside);
            dialog.show();

            ivWatch.post(new Runnable() {
                @Override
                public void run() {
                    animationDrawable.start();
                }
            });
        } catch (Exception e) {
            dialog = null;
        }
        return dialog;
    }
}
