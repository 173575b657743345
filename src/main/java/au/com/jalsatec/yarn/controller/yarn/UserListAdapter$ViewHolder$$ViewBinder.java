/*
 * Wires a ViewHolder's content and icon fields to the navigation_user_text and
 * navigation_user_icon views found in the given source, and clears both fields on unbind.
 */
package au.com.jalsatec.yarn.controller.yarn;

import android.view.View;

import au.com.jalsatec.yarn.R;

import butterknife.ButterKnife;

public class UserListAdapter$ViewHolder$$ViewBinder<T extends UserListAdapter.ViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // The quoted field name is what ButterKnife puts in its error when the required view is
    // absent.
    view = finder.findRequiredView(source, R.id.navigation_user_text, "field 'content'");
    target.content = finder.castView(view, R.id.navigation_user_text, "field 'content'");
    view = finder.findRequiredView(source, R.id.navigation_user_icon, "field 'icon'");
    target.icon = finder.castView(view, R.id.navigation_user_icon, "field 'icon'");
  }

  @Override public void unbind(T target) {
    target.content = null;
    target.icon = null;
  }
}
