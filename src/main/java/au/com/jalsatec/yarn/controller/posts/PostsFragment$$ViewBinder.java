/*
 * Binds the PostsFragment view fields after its layout is inflated and reads the multi_pane
 * boolean resource into mMultiPane. unbind clears the view fields but leaves mMultiPane as it was.
 */
package au.com.jalsatec.yarn.controller.posts;

import android.view.View;

import au.com.jalsatec.yarn.R;

import butterknife.ButterKnife;

public class PostsFragment$$ViewBinder<T extends PostsFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.posts_root, "field 'mSwipeRefreshLayout'");
    target.mSwipeRefreshLayout = finder.castView(view, R.id.posts_root, "field 'mSwipeRefreshLayout'");
    // Only posts_root is a required lookup. Each layout may hold just one of the two lists, so
    // either list field can end up null. onViewCreated picks its list by testing which of them is
    // non-null.
    view = finder.findOptionalView(source, R.id.post_swipe_list, null);
    target.mPostSwipeList = finder.castView(view, R.id.post_swipe_list, "field 'mPostSwipeList'");
    view = finder.findOptionalView(source, R.id.post_list, null);
    target.mPostList = finder.castView(view, R.id.post_list, "field 'mPostList'");
    target.mMultiPane = finder.getContext(source).getResources().getBoolean(R.bool.multi_pane);
  }

  @Override public void unbind(T target) {
    target.mSwipeRefreshLayout = null;
    target.mPostSwipeList = null;
    target.mPostList = null;
  }
}
