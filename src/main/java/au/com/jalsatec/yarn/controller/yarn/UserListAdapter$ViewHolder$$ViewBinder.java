package au.com.jalsatec.yarn.controller.yarn;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import au.com.jalsatec.yarn.R;

import butterknife.ButterKnife;

/**
 * Looks up both views by id, and findRequiredView fails if either is missing from the layout,
 * naming the field in its message. unbind nulls both fields so the holder keeps no view
 * references.
 */
public class UserListAdapter$ViewHolder$$ViewBinder<T extends UserListAdapter.ViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = (View) finder.findRequiredView(source, R.id.navigation_user_text, "field 'content'");
    target.content = (TextView) finder.castView(view, R.id.navigation_user_text, "field 'content'");
    view = (View) finder.findRequiredView(source, R.id.navigation_user_icon, "field 'icon'");
    target.icon = (ImageView) finder.castView(view, R.id.navigation_user_icon, "field 'icon'");
  }

  @Override public void unbind(T target) {
    target.content = null;
    target.icon = null;
  }
}
