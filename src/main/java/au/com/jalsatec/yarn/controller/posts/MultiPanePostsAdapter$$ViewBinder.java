/*
 * Loads five colour resources through the context of the source into the adapter's int fields.
 * Bind touches no views. Unbind is empty because plain int colour values hold no views or other
 * references that would need clearing.
 */
package au.com.jalsatec.yarn.controller.posts;

import android.content.Context;
import android.content.res.Resources;

import au.com.jalsatec.yarn.R;

import butterknife.ButterKnife;

public class MultiPanePostsAdapter$$ViewBinder<T extends au.com.jalsatec.yarn.controller.posts.MultiPanePostsAdapter> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    Context context = finder.getContext(source);
    Resources res = context.getResources();
    target.mGrey200 = res.getColor(R.color.grey200);
    target.mDefaultText = res.getColor(R.color.default_text);
    target.mReadText = res.getColor(R.color.read_text);
    target.mUpvoteLight = res.getColor(R.color.upvote_light);
    target.mDownvoteLight = res.getColor(R.color.downvote_light);
  }

  @Override public void unbind(T target) {
  }
}
