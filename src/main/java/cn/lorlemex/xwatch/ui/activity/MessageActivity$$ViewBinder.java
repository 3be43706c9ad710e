/*
 * Fills the three view fields of a MessageActivity and clears them again. bind finds each required
 * view by id in the source, casts it to the field's type and assigns it. unbind sets the same
 * three fields back to null.
 */
package cn.lorlemex.xwatch.ui.activity;

import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;

import cn.lorlemex.superrecyclerview.SuperRecyclerView;
import cn.lorlemex.xwatch.R;
import cn.lorlemex.xwatch.ui.voice.MyChatLayout;

public class MessageActivity$$ViewBinder<T extends MessageActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.recycler_view_message, "field 'mRecyclerViewMessage'");
    target.mRecyclerViewMessage = finder.castView(view, R.id.recycler_view_message, "field 'mRecyclerViewMessage'");
    view = finder.findRequiredView(source, R.id.myChatLayout, "field 'myChatLayout'");
    target.myChatLayout = finder.castView(view, R.id.myChatLayout, "field 'myChatLayout'");
    // android.R.id.content is the platform's content frame, so rootView is the container the
    // activity layout sits in.
    view = finder.findRequiredView(source, android.R.id.content, "field 'rootView'");
    target.rootView = finder.castView(view, android.R.id.content, "field 'rootView'");
  }

  @Override
  public void unbind(T target) {
    target.mRecyclerViewMessage = null;
    target.myChatLayout = null;
    target.rootView = null;
  }
}
