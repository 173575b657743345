/*
 * Binds the navigation user-list content's LinearListView and divider by id into the holder.
 * unbind sets both fields to null.
 */
package au.com.jalsatec.yarn.controller.yarn;

import android.view.View;

import au.com.jalsatec.yarn.R;

import butterknife.ButterKnife;

import com.linearlistview.LinearListView;

public class NavigationAdapter$ContentViewHolder$$ViewBinder<T extends NavigationAdapter.ContentViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.user_list, "field 'list'");
    target.list = finder.castView(view, R.id.user_list, "field 'list'");
    view = finder.findRequiredView(source, R.id.user_divider, "field 'divider'");
    // The divider field is a plain View, so the found view is stored without a cast.
    target.divider = view;
  }

  @Override public void unbind(T target) {
    target.list = null;
    target.divider = null;
  }
}
