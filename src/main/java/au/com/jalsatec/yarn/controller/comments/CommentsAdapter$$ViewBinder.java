/*
 * Reads seven color resources through the context that the finder gets from the source, and stores
 * them in the adapter's color fields. The adapter's constructor starts this by binding against its
 * Activity.
 */
package au.com.jalsatec.yarn.controller.comments;

import android.content.Context;
import android.content.res.Resources;

import au.com.jalsatec.yarn.R;

import butterknife.ButterKnife;

public class CommentsAdapter$$ViewBinder<T extends CommentsAdapter> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    Context context = finder.getContext(source);
    Resources res = context.getResources();
    target.mDefault1 = res.getColor(R.color.default_1);
    target.mDefault2 = res.getColor(R.color.default_2);
    target.mDefault3 = res.getColor(R.color.default_3);
    target.mDefault4 = res.getColor(R.color.default_4);
    target.mGrey200 = res.getColor(R.color.grey200);
    target.mUpvoteLight = res.getColor(R.color.upvote_light);
    target.mDownvoteLight = res.getColor(R.color.downvote_light);
  }

  /**
   * The bound fields are plain color ints that refer to no views or context, so there is nothing
   * to clear here.
   */
  @Override public void unbind(T target) {
  }
}
