/*
 * Copies five color values and one string from the app resources into the adapter's fields. It
 * resolves them through the context that the finder gets from the source object. Unbind leaves
 * these fields untouched.
 */
package au.com.jalsatec.yarn.controller.posts;

import android.content.res.Resources;

import au.com.jalsatec.yarn.R;

import butterknife.ButterKnife;

public class PostsAdapter$$ViewBinder<T extends PostsAdapter> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    Resources res = finder.getContext(source).getResources();
    target.mGrey200 = res.getColor(R.color.grey200);
    target.mDefaultText = res.getColor(R.color.default_text);
    target.mReadText = res.getColor(R.color.read_text);
    target.mUpvoteLight = res.getColor(R.color.upvote_light);
    target.mDownvoteLight = res.getColor(R.color.downvote_light);
    target.mDefaultActionKey = res.getString(R.string.default_action_key);
  }

  @Override
  public void unbind(T target) {
  }
}
