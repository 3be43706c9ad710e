/*
 * Presenter that only keeps the IModifiedNicknameView given to its constructor in a field.
 */
package cn.lorlemex.xwatch.ui.presenter;

import cn.lorlemex.xwatch.ui.view.IModifiedNicknameView;

public class ModifiedNicknamePresenter {

    private IModifiedNicknameView mIModifiedNicknameView;

    public ModifiedNicknamePresenter(IModifiedNicknameView mIModifiedNicknameView) {
        this.mIModifiedNicknameView = mIModifiedNicknameView;

    }



}
