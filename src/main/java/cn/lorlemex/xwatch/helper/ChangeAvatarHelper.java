/*
 * Lets the user choose a new avatar from the photo album or the camera, and then crops it to a
 * square bitmap using the system crop screen. showPop or showPopContainDefault shows a bottom menu
 * whose items start the album picker or, after camera permission is granted, the camera. The host
 * activity must pass each of its onActivityResult calls to this class's onActivityResult. A pick
 * or capture result launches the crop activity, and the crop result is handed to an
 * OnCROPResultCallback. The capture and crop steps share one fixed file, capture/head.jpg on
 * external storage.
 */
package cn.lorlemex.xwatch.helper;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.lorlemex.xwatch.AppApplication;
import cn.lorlemex.xwatch.R;
import cn.lorlemex.xwatch.util.DensityUtil;
import cn.lorlemex.xwatch.util.ToastUtil;

import java.io.File;

/**
 * 修改头像相关工具类
 */
public class ChangeAvatarHelper {

    /**
     * These request codes route results through onActivityResult. PICK and IMAGE_CAPTURE lead into
     * a crop, and IMAGE_CROP leads to the callback, so the host activity must not reuse these
     * values for its own requests.
     */
    public static final int REQUEST_CODE_PICK = 1;
    public static final int REQUEST_CODE_IMAGE_CAPTURE = 2;
    public static final int REQUEST_CODE_IMAGE_CROP = 2003;

    /**
     * Only static helpers are offered, so no instance can be created.
     */
    private ChangeAvatarHelper() {
    }

    /**
     * 显示popwindow
     */
    public static void showPop(final Activity mActivity, View parent) {
        // Every call inflates its own menu view and builds a new PopupWindow, so nothing is shared
        // between two shown menus.
        final View mPopupHeadView = View.inflate(AppApplication.getInstance(),
                R.layout.popup_portrait_cut_menu, null);
        // The window is MATCH_PARENT in both directions, so it covers the whole screen. The menu's
        // position inside it is set by the layout.
        final PopupWindow mHeadPopup = new PopupWindow(mPopupHeadView,
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, false);

        TextView mTvAlbumGetPic = (TextView) mPopupHeadView
                .findViewById(R.id.tv_album_get_pic);
        // Each menu action dismisses the popup before it starts anything else. If the album intent
        // cannot be started, startPick returns false and a toast is shown.
        mTvAlbumGetPic.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                mHeadPopup.dismiss();
                if (!startPick(mActivity))
                    ToastUtil.shortToast(R.string.invoking_pick_failure);
            }
        });

        TextView mTvTakePhoto = (TextView) mPopupHeadView
                .findViewById(R.id.tv_take_photo);

        // This view from inside the popup, not the activity's view, is what PermissionHelper
        // receives for the camera request.
        final ViewGroup rootView = (ViewGroup) mPopupHeadView.findViewById(R.id.root_view);

        mTvTakePhoto.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mHeadPopup.dismiss();
                // On grant, the camera is started through startImageCapture. Denial does nothing
                // here, and any exception while launching ends in the capture-failure toast.
                PermissionHelper.requestCameraPermission(rootView, R.string.rationaleMsg_camera_portrait, R.string.deniedMsg_camera_portrait, new PermissionHelper.PermissionStatusListener() {
                    @Override
                    public void permissionGranted() {
                        try {
                            startImageCapture(mActivity);
                        } catch (Exception e) {
                            ToastUtil.shortToast(R.string.invoking_image_capture_failure);
                        }
                    }

                    @Override
                    public void permissionUnGranted() {

                    }
                });
            }
        });

        // 关闭popupwinwow
        TextView mCancle = (TextView) mPopupHeadView
                .findViewById(R.id.tv_cancel);
        mCancle.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mHeadPopup.dismiss();
            }
        });

        // 点击back也可关闭
        mHeadPopup.setBackgroundDrawable(new BitmapDrawable());
        // With a background set, outside touches and focus let a tap outside the menu, or the back
        // key, dismiss it. Focus is set before showAtLocation so that it applies to this showing.
        mHeadPopup.setOutsideTouchable(true);
        mHeadPopup.setFocusable(true);

        // The popup is anchored to the bottom of the window that holds parent, with no offset.
        mHeadPopup.showAtLocation(parent, Gravity.BOTTOM, 0, 0);
    }

    /**
     * 显示popwindow
     */
    public static void showPopContainDefault(final Activity mActivity, View parent, final View.OnClickListener defaultAvatarClickListener) {
        // Behaves like showPop, but also shows a default-avatar item whose click is handed to the
        // caller.
        final View mPopupHeadView = View.inflate(AppApplication.getInstance(),
                R.layout.popup_portrait_cut_menu, null);
        final PopupWindow mHeadPopup = new PopupWindow(mPopupHeadView,
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, false);

        TextView tvDefaultAvatar = (TextView) mPopupHeadView
                .findViewById(R.id.tv_default_avatar);
        TextView tvDefaultAvatarline = (TextView) mPopupHeadView
                .findViewById(R.id.tv_default_avatar_line);
        // Both the default-avatar item and its divider line are made visible here. showPop never
        // touches them, so there they keep the layout's visibility.
        tvDefaultAvatarline.setVisibility(View.VISIBLE);
        tvDefaultAvatar.setVisibility(View.VISIBLE);

        tvDefaultAvatar.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                mHeadPopup.dismiss();
                // With a null listener, tapping the default-avatar item only closes the menu.
                if (defaultAvatarClickListener != null) {
                    defaultAvatarClickListener.onClick(v);
                }
            }
        });

        TextView mTvAlbumGetPic = (TextView) mPopupHeadView
                .findViewById(R.id.tv_album_get_pic);
        mTvAlbumGetPic.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                mHeadPopup.dismiss();
                if (!startPick(mActivity))
                    ToastUtil.shortToast(R.string.invoking_pick_failure);
            }
        });

        TextView mTvTakePhoto = (TextView) mPopupHeadView
                .findViewById(R.id.tv_take_photo);
        final ViewGroup rootView = (ViewGroup) mPopupHeadView.findViewById(R.id.root_view);

        mTvTakePhoto.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mHeadPopup.dismiss();
                PermissionHelper.requestCameraPermission(rootView, R.string.rationaleMsg_camera_portrait, R.string.deniedMsg_camera_portrait, new PermissionHelper.PermissionStatusListener() {
                    @Override
                    public void permissionGranted() {
                        try {
                            startImageCapture(mActivity);
                        } catch (Exception e) {
                            ToastUtil.shortToast(R.string.invoking_image_capture_failure);
                        }
                    }

                    @Override
                    public void permissionUnGranted() {

                    }
                });
            }
        });

        // 关闭popupwinwow
        TextView mCancle = (TextView) mPopupHeadView
                .findViewById(R.id.tv_cancel);
        mCancle.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                mHeadPopup.dismiss();
            }
        });

        // 点击back也可关闭
        mHeadPopup.setBackgroundDrawable(new BitmapDrawable());
        mHeadPopup.setOutsideTouchable(true);
        mHeadPopup.setFocusable(true);

        mHeadPopup.showAtLocation(parent, Gravity.BOTTOM, 0, 0);
    }

    /**
     * 选择照片
     */
    private static boolean startPick(Activity activity) {
        // Returns true once startActivityForResult returns without throwing. For example, if no
        // gallery app handles the intent, the exception is caught and false is returned.
        boolean result = false;
        try {
            // 调用系统相册
            Intent mIntent = new Intent(Intent.ACTION_PICK, null);
            mIntent.setDataAndType(
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
            activity.startActivityForResult(mIntent, REQUEST_CODE_PICK);
            result = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 启动拍照
     */
    private static boolean startImageCapture(Activity activity) {
        // Returns false without starting the camera when storage is removed or the capture
        // directory is missing. Each of these cases shows its own toast first.
        boolean result = false;
        try {
            // 1.开启拍照
            Intent mIntent = new Intent(
                    MediaStore.ACTION_IMAGE_CAPTURE);
            // 2.判断存储卡是否可用，存储照片文件
            String mState = Environment.getExternalStorageState();
            // Only MEDIA_REMOVED is rejected here. Other states, such as unmounted, go on and are
            // caught by the directory check below.
            if (Environment.MEDIA_REMOVED.equals(mState)) {
                ToastUtil.shortToast(R.string.find_storage_path_failure);
                return result;
            }

            // 3.创建File对象
            File mCaptureFile = new File(Environment
                    .getExternalStorageDirectory() + "/capture/head.jpg");
            File mPictureDir = new File(Environment
                    .getExternalStorageDirectory() + "/capture/");

            // 3.1.存放照片的文件目录
            if (!mPictureDir.exists())
                mPictureDir.mkdirs();

            // mkdirs is checked through exists() afterwards, so a directory that was already there
            // or was just created both pass.
            if (!mPictureDir.exists()) {
                ToastUtil.shortToast(R.string.create_storage_path_failure);
                return result;
            }
            // 4.设置MediaStore.EXTRA_OUTPUT存储路径
            Uri tmpUri = Uri.fromFile(mCaptureFile);
            // EXTRA_OUTPUT makes the camera write its photo to capture/head.jpg, the same path
            // cropPhoto rebuilds after the capture result. Each capture overwrites the previous
            // file.
            mIntent.putExtra(MediaStore.EXTRA_OUTPUT, tmpUri);
            // 5.启动拍照
            activity.startActivityForResult(mIntent, REQUEST_CODE_IMAGE_CAPTURE);
            result = true;
        } catch (Exception e) {
            ToastUtil.shortToast(R.string.invoking_image_capture_failure);
        }
        return result;
    }

    /**
     * 裁剪照片
     */
    private static boolean cropPhoto(Activity activity, int requestCode, int resultCode, Intent data,
                                     int defWidth, int defHeight) {
        // A result code other than RESULT_OK, for example a cancelled picker, leaves result false
        // and launches no crop. Any other request code also returns false.
        boolean result = false;
        switch (requestCode) {
            case REQUEST_CODE_PICK: // 相册选择后直接裁剪
                // For a pick, the image Uri is read from the returned intent's data.
                if (resultCode == Activity.RESULT_OK) {
                    Uri mPickUri = data.getData();
                    result = cropPhoto(activity, mPickUri, defWidth, defHeight);
                }
                break;
            case REQUEST_CODE_IMAGE_CAPTURE: // 拍照保存后裁剪
                if (resultCode == Activity.RESULT_OK) {
                    // For a capture, the Uri is rebuilt from the fixed file path, because the
                    // photo was written there through EXTRA_OUTPUT.
                    File mCaptureFile = new File(Environment
                            .getExternalStorageDirectory() + "/capture/head.jpg");
                    result = cropPhoto(activity, Uri.fromFile(mCaptureFile), defWidth, defHeight);
                }
                break;
        }
        return result;
    }

    /**
     * 获取裁剪图片
     */
    private static void getCROPResult(Activity activity, int requestCode,
                                      int resultCode, Intent data, OnCROPResultCallback onCROPResultCallback) {
        // The result code is not checked. The bitmap is read from the "data" extra, which is
        // filled because the crop was launched with return-data set to true.
        Bundle mBundle = null;
        Bitmap mBitmap = null;
        if (data != null)
            mBundle = data.getExtras();
        if (mBundle != null) {
            mBitmap = mBundle.getParcelable("data");
        }
        // The callback receives null when there was no intent, no extras or no "data" entry, for
        // example when the crop screen returns without data.
        if (onCROPResultCallback != null)
            onCROPResultCallback.callback(mBitmap);
    }

    /**
     * 开启裁剪界面
     */
    private static boolean cropPhoto(Activity activity, Uri uri, int defWidth,
                                     int defHeight) {
        // Returns true unless building or starting the crop intent throws. Starting the crop
        // activity counts as success, whatever the user does later.
        boolean result = true;
        try {
            // Each side is clamped to at most 350 pixels. For example, a width of 500 and a height
            // of 200 become an output of 350 by 200.
            if (defWidth > 350)
                defWidth = 350;
            if (defHeight > 350)
                defHeight = 350;
            // 调用系统裁剪功能
            Intent intent = new Intent("com.android.camera.action.CROP");
            // The crop screen receives the source image Uri, with a 1:1 aspect ratio and a fixed
            // output size set below.
            intent.setDataAndType(uri, "image/*");
            // 设置裁剪属性
            intent.putExtra("crop", "true");
            // 设置裁剪图片的宽高比例,这里设置为1：1
            intent.putExtra("aspectX", 1);
            intent.putExtra("aspectY", 1);
            // 设置裁剪图片的大小
            if (defWidth == 0 || defHeight == 0) {
                // If either side is 0 after clamping, both sides fall back to 150. For example, a
                // width of 500 and a height of 0 give 150 by 150, not 350 by 0.
                intent.putExtra("outputX", 150);
                intent.putExtra("outputY", 150);
            } else {
                intent.putExtra("outputX", defWidth);
                intent.putExtra("outputY", defHeight);
            }
            // 是否将数据返回intent
            intent.putExtra("return-data", true);
            // 5.启动裁剪界面
            activity.startActivityForResult(intent, REQUEST_CODE_IMAGE_CROP);
        } catch (Exception e) {
            // A failure to start the crop activity is reported only through this false return
            // value.
            result = false;
        }
        return result;
    }

    /**
     * Receives the cropped bitmap, or null when no bitmap came back.
     */
    public interface OnCROPResultCallback {
        void callback(Bitmap cropBitmap);
    }

    /**
     * defWidth and defHeight are in dp. Each is converted with DensityUtil.dip2px before cropPhoto
     * applies its clamp, and the pixel values are what the crop intent receives. Request codes not
     * known to this class are ignored, so the host can pass every result through unchanged.
     */
    public static void onActivityResult(Activity activity, int defWidth, int defHeight, int requestCode, int resultCode, Intent data, OnCROPResultCallback onCROPResultCallback) {
        switch (requestCode) {
            case REQUEST_CODE_PICK: // 相册选择后直接裁剪
                ChangeAvatarHelper.cropPhoto(activity, requestCode, resultCode, data, DensityUtil.dip2px(defWidth), DensityUtil.dip2px(defHeight));
                break;
            case REQUEST_CODE_IMAGE_CAPTURE: // 拍照保存后裁剪
                ChangeAvatarHelper.cropPhoto(activity, requestCode, resultCode, data, DensityUtil.dip2px(defWidth), DensityUtil.dip2px(defHeight));
                break;
            // The crop result only reaches the callback. The bitmap is not stored anywhere by this
            // class.
            case REQUEST_CODE_IMAGE_CROP: // 获取裁剪照片
                ChangeAvatarHelper.getCROPResult(activity, requestCode, resultCode, data, onCROPResultCallback);
                break;
        }
    }
}
