/*
 * Binds the fragment's swipe refresh layout and details list by id from the given source, casting
 * each into its field. unbind clears both fields so the fragment stops referencing the views.
 */
package au.com.jalsatec.yarn.controller.user;

import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.ListView;

import au.com.jalsatec.yarn.R;

import butterknife.ButterKnife;

public class UserFragment$$ViewBinder<T extends UserFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // The root view with id user_root is the refresh layout itself.
    view = finder.findRequiredView(source, R.id.user_root, "field 'mSwipeRefreshLayout'");
    target.mSwipeRefreshLayout = finder.castView(view, R.id.user_root, "field 'mSwipeRefreshLayout'");
    view = finder.findRequiredView(source, R.id.user_details_list, "field 'mDetailsList'");
    target.mDetailsList = finder.castView(view, R.id.user_details_list, "field 'mDetailsList'");
  }

  @Override public void unbind(T target) {
    target.mSwipeRefreshLayout = null;
    target.mDetailsList = null;
  }
}
