/*
 * Empty interface; an implementing view takes on no callbacks at all.
 */
package cn.lorlemex.xwatch.ui.view;

public interface IModifiedNicknameView {
}
