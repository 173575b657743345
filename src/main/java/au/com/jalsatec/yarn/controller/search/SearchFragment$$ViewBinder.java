/*
 * Binds the search fragment's views and multi-pane flag from the layout. The swipe-refresh root is
 * required, while either post list may be absent. unbind clears only the three view fields, so
 * mMultiPane keeps its value.
 */
package au.com.jalsatec.yarn.controller.search;

import android.content.Context;
import android.view.View;

import au.com.jalsatec.yarn.R;

import butterknife.ButterKnife;

public class SearchFragment$$ViewBinder<T extends SearchFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.posts_root, "field 'mSwipeRefreshLayout'");
    target.mSwipeRefreshLayout = finder.castView(view, R.id.posts_root, "field 'mSwipeRefreshLayout'");
    // With a null fallback, a missing id leaves the field null instead of throwing, which is why
    // the fragment null-checks both lists before using them.
    view = finder.findOptionalView(source, R.id.post_swipe_list, null);
    target.mPostSwipeList = finder.castView(view, R.id.post_swipe_list, "field 'mPostSwipeList'");
    view = finder.findOptionalView(source, R.id.post_list, null);
    target.mPostList = finder.castView(view, R.id.post_list, "field 'mPostList'");
    Context context = finder.getContext(source);
    target.mMultiPane = context.getResources().getBoolean(R.bool.multi_pane);
  }

  @Override public void unbind(T target) {
    target.mSwipeRefreshLayout = null;
    target.mPostSwipeList = null;
    target.mPostList = null;
  }
}
