/*
 * Holds a Dialog, the WheelView shown in it and the list of strings offered, so the three can be
 * passed around together. It only stores them and never puts the data into the wheel.
 */
package cn.lorlemex.xwatch.ui.widget;

import android.app.Dialog;

import java.util.ArrayList;

/**
 * 滚轮对话框：对话框、数据和滚轮放在一起，确定后由调用方从滚轮读取选中项。
 */
public class WheelViewDialog {

    private Dialog mDialog;

    private WheelView mWheelView;

    private ArrayList<String> mDatas;

    public Dialog getDialog() {
        return mDialog;
    }

    public void setDialog(Dialog dialog) {
        this.mDialog = dialog;
    }

    public void setWheelView(WheelView wheelView) {
        this.mWheelView = wheelView;
    }

    public ArrayList<String> getDatas() {
        return mDatas;
    }

    public void setDatas(ArrayList<String> datas) {
        this.mDatas = datas;
    }
}
