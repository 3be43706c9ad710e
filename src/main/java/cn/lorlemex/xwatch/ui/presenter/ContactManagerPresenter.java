/*
 * Manages a device's contact list on the server: it promotes a contact to admin and adds, deletes,
 * edits and reorders contacts. Each request is posted through RetrofitUtils, and its result is
 * forwarded to an IContactManagerView. Every public entry except addContact with an image id and
 * modifyContact first fires checkOnLine. That is a separate request that only shows a toast and
 * never stops the main request. Adding or editing with a new avatar is a two-step chain: the
 * bitmap is uploaded with Sys.addImage, and the returned sign is then sent as the contact's
 * headImageId. The view's loading dialog is shown before each request chain starts.
 */
package cn.lorlemex.xwatch.ui.presenter;

import android.graphics.Bitmap;
import android.text.TextUtils;

import cn.lorlemex.xwatch.R;
import cn.lorlemex.xwatch.UserManager;
import cn.lorlemex.xwatch.helper.DeviceManager;
import cn.lorlemex.xwatch.model.WatchContact;
import cn.lorlemex.xwatch.netapi.LorleMexSubscriber;
import cn.lorlemex.xwatch.netapi.RetrofitUtils;
import cn.lorlemex.xwatch.ui.view.IContactManagerView;
import cn.lorlemex.xwatch.util.BitmapUtil;
import cn.lorlemex.xwatch.util.PosterUtil;
import cn.lorlemex.xwatch.util.ResUtil;
import cn.lorlemex.xwatch.util.ToastUtil;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ContactManagerPresenter {

    private IContactManagerView mIContactManagerView;

    public ContactManagerPresenter(IContactManagerView mIContactManagerView) {
        this.mIContactManagerView = mIContactManagerView;
    }


    /**
     * The online check uses DeviceManager.curDevice, not deviceId, and needs curDevice to be
     * non-null.
     */
    public void changeToAdmin(String deviceId, WatchContact watchContact) {
        //先判断是否在线
        checkOnLine();
        JSONObject jsObj = PosterUtil.getParamBuild2();
        try {
            jsObj.put("cmd", "Contact.setAdmin");
            jsObj.put("userId", UserManager.getUserId());
            jsObj.put("deviceId", deviceId);
            jsObj.put("targetUserId", watchContact.userId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        mIContactManagerView.showLoadingDialog();
        // The Boolean body is not inspected, so any successful response counts as success; the
        // same WatchContact is handed back to the view in both callbacks.
        RetrofitUtils.post(jsObj.toString(), new LorleMexSubscriber<Boolean>() {
            @Override
            public void onSucceed(Boolean aBoolean) {
                try {
                    mIContactManagerView.dismissDialog();
                    mIContactManagerView.changeToAdminSucceed(watchContact);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailed(Throwable e) {
                try {
                    mIContactManagerView.dismissDialog();
                    mIContactManagerView.changeToAdminFailure(watchContact);
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
            }
        });
    }

    /***
     * 添加联系人
     * @param avatarBitmap 头像bitmap  可为空，为空不用加载图片了
     * @param deviceId     设备id
     * @param phone         添加联系人的电话
     * @param nickname      添加联系人 显示的昵称
     */
    public void addContact(String deviceId, String nickname, String phone, Bitmap avatarBitmap) {
        //先判断是否在线
        checkOnLine();

        // With an avatar, the image is uploaded first, and the contact is created only after the
        // upload succeeds. Without one, the contact is added directly with an empty image id,
        // which addContact then leaves out of the request.
        if (avatarBitmap != null) {
            mIContactManagerView.showLoadingDialog();
            JSONObject addImageJsObj = PosterUtil.getParamBuild2();
            try {
                addImageJsObj.put("cmd", "Sys.addImage");
                // The bitmap is sent inline as the string produced by BitmapUtil.bitmapToString
                // and labelled as jpg.
                addImageJsObj.put("image", BitmapUtil.bitmapToString(avatarBitmap));
                addImageJsObj.put("imgType", "jpg");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            RetrofitUtils.post(addImageJsObj.toString(), new LorleMexSubscriber<JsonObject>() {
                @Override
                public void onSucceed(JsonObject jsonObject) {
                    // The dialog is dismissed here even though the contact request is still
                    // pending; the follow-up call does not show it again.
                    mIContactManagerView.dismissDialog();
                    // The upload response's sign becomes the new contact's headImageId.
                    String sign = jsonObject.get("sign").getAsString();
                    addContact(deviceId, nickname, phone, sign);
                }

                @Override
                public void onFailed(Throwable e) {
                    try {
                        ToastUtil.shortToast(R.string.save_failed);
                        mIContactManagerView.dismissDialog();
                        // false marks a failure that is not a duplicate; compare the _dup check in
                        // addContact with an image id.
                        mIContactManagerView.addContactFailure(false);
                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }

                }
            });
        } else {
            mIContactManagerView.showLoadingDialog();
            addContact(deviceId, nickname, phone, "");
        }
    }

    /**
     * headImageId is the uploaded image id. When null or empty, no headImageId is sent.
     */
    public void addContact(String deviceId, String nickname, String phone, String headImageId) {
        JSONObject jsObj = PosterUtil.getParamBuild2();
        try {
            jsObj.put("cmd", "Contact.add");
            jsObj.put("userId", UserManager.getUserId());
            jsObj.put("deviceId", deviceId);
            jsObj.put("nickName", nickname);
            jsObj.put("phone", phone);
            if (!TextUtils.isEmpty(headImageId)) {
                jsObj.put("headImageId", headImageId);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RetrofitUtils.post(jsObj.toString(), new LorleMexSubscriber<JsonObject>() {
            @Override
            public void onSucceed(JsonObject jsonObject) {
                try {
                    // A positive _dup count reports an existing contact. For example, _dup 1 leads
                    // to addContactFailure(true), while _dup 0 or a missing field leads to
                    // addContactSucceed.
                    JsonElement dupElement = jsonObject.get("_dup");
                    if (dupElement != null) {
                        int dup = dupElement.getAsInt();
                        if (dup > 0) {
                            mIContactManagerView.addContactFailure(true);
                        } else {
                            mIContactManagerView.addContactSucceed();
                        }
                    } else {
                        mIContactManagerView.addContactSucceed();
                    }
                    // This runs only after a view callback. If reading _dup throws, for instance
                    // because it is not numeric, the catch shows a server-error toast and this
                    // dismiss is skipped.
                    mIContactManagerView.dismissDialog();
                } catch (Exception e) {
                    e.printStackTrace();
                    ToastUtil.shortToast(ResUtil.getString(R.string.server_error));
                }

            }

            @Override
            public void onFailed(Throwable e) {
                try {
                    mIContactManagerView.dismissDialog();
                    mIContactManagerView.addContactFailure(false);
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
            }
        });
    }


    public void delete(String deviceId, WatchContact watchContact) {
        //先判断是否在线
        checkOnLine();
        JSONObject jsObj = PosterUtil.getParamBuild2();
        try {
            jsObj.put("cmd", "Contact.del");
            jsObj.put("userId", UserManager.getUserId());
            jsObj.put("deviceId", deviceId);
            // Deletion targets the contact's contactId, whereas changeToAdmin targets the
            // contact's userId.
            jsObj.put("contactId", watchContact.contactId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        mIContactManagerView.showLoadingDialog();
        // The Integer result is ignored; both callbacks pass the original WatchContact back to the
        // view.
        RetrofitUtils.post(jsObj.toString(), new LorleMexSubscriber<Integer>() {
            @Override
            public void onSucceed(Integer result) {
                try {
                    mIContactManagerView.dismissDialog();
                    mIContactManagerView.deleteSucceed(watchContact);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailed(Throwable e) {
                try {
                    mIContactManagerView.dismissDialog();
                    mIContactManagerView.deleteFailure(watchContact);
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
            }
        });
    }

    /**
     * Edits a contact. With a new avatar, the image is uploaded first, and its sign and imgUrl
     * replace the image id and URL. Otherwise the contact's stored headImageId and headImageUrl
     * are resent. The request uses the separate contactId argument, not watchContact.contactId.
     */
    public void modify(final WatchContact watchContact, final String deviceId, final String contactId, final String nickname, String phone, Bitmap avatarBitmap) {
        //先判断是否在线
        checkOnLine();
        //如果修改头像了 就先上传头像
        if (avatarBitmap != null) {
            mIContactManagerView.showLoadingDialog();
            JSONObject addImageJsObj = PosterUtil.getParamBuild2();
            try {
                addImageJsObj.put("cmd", "Sys.addImage");
                addImageJsObj.put("image", BitmapUtil.bitmapToString(avatarBitmap));
                addImageJsObj.put("imgType", "jpg");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            RetrofitUtils.post(addImageJsObj.toString(), new LorleMexSubscriber<JsonObject>() {
                @Override
                public void onSucceed(JsonObject jsonObject) {
                    // The upload response is expected to carry both sign, which is sent as
                    // headImageId, and imgUrl, which only reaches the view on success.
                    String sign = jsonObject.get("sign").getAsString();
                    String imgUrl = jsonObject.get("imgUrl").getAsString();
                    modifyContact(watchContact, deviceId, contactId, nickname, phone, sign, imgUrl);
                }

                @Override
                public void onFailed(Throwable e) {
                    try {
                        ToastUtil.shortToast(R.string.save_failed);
                        mIContactManagerView.dismissDialog();
                        mIContactManagerView.modifyContactInfoFailure();
                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }

                }
            });
        } else {
            mIContactManagerView.showLoadingDialog();
            // Without a new avatar, the stored image id and URL are resent unchanged, so the
            // picture stays the same.
            modifyContact(watchContact, deviceId, contactId, nickname, phone, watchContact.headImageId, watchContact.headImageUrl);
        }

    }

    /**
     * headImageId is the image id sent as "headImageId". headImageUrl is only passed to
     * modifyContactInfoSucceed.
     */
    public void modifyContact(final WatchContact watchContact, final String deviceId, final String contactId, final String nickname, String phone, String headImageId, final String headImageUrl) {
        JSONObject jsObj = PosterUtil.getParamBuild2();
        try {
            jsObj.put("cmd", "Contact.modify");
            jsObj.put("userId", UserManager.getUserId());
            jsObj.put("deviceId", deviceId);
            jsObj.put("contactId", contactId);
            jsObj.put("nickName", nickname);
            jsObj.put("phone", phone);
            // An empty headImageId is sent as an empty string. A null one leaves the key out,
            // because org.json's put with a null value removes the key.
            jsObj.put("headImageId", headImageId);
            if (!TextUtils.isEmpty(headImageId)) {
                jsObj.put("headImageId", headImageId);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RetrofitUtils.post(jsObj.toString(), new LorleMexSubscriber<JsonObject>() {
            @Override
            public void onSucceed(JsonObject jsonObject) {
                try {
                    // The view receives headImageUrl: the new URL after an upload, or the
                    // contact's existing one otherwise.
                    mIContactManagerView.modifyContactInfoSucceed(headImageUrl);
                    mIContactManagerView.dismissDialog();
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onFailed(Throwable e) {
                try {
                    mIContactManagerView.dismissDialog();
                    mIContactManagerView.modifyContactInfoFailure();
                } catch (Exception e1) {
                    e1.printStackTrace();
                }

            }
        });
    }


    public void updateContact(String deviceId, final List<WatchContact> watchContacts) {
        //先判断是否在线
        checkOnLine();

        JSONArray jsonArray = new JSONArray();
        // A null list sends an empty settingJson array, and the view still receives null on
        // success.
        if (watchContacts != null) {
            // Order values count down from 100 by list position. For example, three contacts get
            // orders 100, 99 and 98, so earlier entries carry higher values. A list of more than
            // 101 contacts reaches zero and then negative orders.
            for (int i = 0; i < watchContacts.size(); i++) {
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("id", watchContacts.get(i).contactId);
                    jsonObject.put("order", 100 - i);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                jsonArray.put(jsonObject);
            }
        }
        if (jsonArray != null) {
            JSONObject jsObj = PosterUtil.getParamBuild2();
            try {
                jsObj.put("cmd", "Contact.setOrderTop");
                jsObj.put("userId", UserManager.getUserId());
                jsObj.put("deviceId", deviceId);
                // putOpt stores the JSONArray as a nested array, unlike the string-valued
                // settingJson sent by the other presenters.
                jsObj.putOpt("settingJson", jsonArray);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            mIContactManagerView.showLoadingDialog();
            RetrofitUtils.post(jsObj.toString(), new LorleMexSubscriber<Boolean>() {
                @Override
                public void onSucceed(Boolean aBoolean) {
                    try {
                        mIContactManagerView.dismissDialog();
                        mIContactManagerView.updateContactSucceed(watchContacts);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }

                @Override
                public void onFailed(Throwable e) {
                    try {
                        mIContactManagerView.dismissDialog();
                        mIContactManagerView.updateContactFailure();
                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }

                }
            });
        }

    }


    /**
     * 判断设备在线情况
     */
    private void checkOnLine() {
        // Needs DeviceManager.curDevice to be non-null. addContact with an image id and
        // modifyContact skip this check; they are also reached from addContact and modify after
        // the check has fired.
        JSONObject jsObj = PosterUtil.getParamBuild2();
        try {
            jsObj.put("cmd", "Control.checkIsOnline");
            jsObj.put("deviceId", DeviceManager.curDevice.deviceId);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        RetrofitUtils.post(jsObj.toString(), new LorleMexSubscriber<Boolean>() {
            @Override
            public void onSucceed(Boolean aBoolean) {
                // The result only drives a toast; no caller waits on it, so the main request
                // always goes out.
                if (!aBoolean) {
                    ToastUtil.shortToast(ResUtil.getString(R.string.device_offline));
                }
            }

            @Override
            public void onFailed(Throwable e) {
                ToastUtil.shortToast(ResUtil.getString(R.string.server_error));
            }
        });
    }


}
