/*
 * Binds UserListAdapter's mLightColor to the grey200 color resource, read through the context of
 * the source passed to bind; unbinding leaves the color as it is.
 */
package au.com.jalsatec.yarn.controller.yarn;

import au.com.jalsatec.yarn.R;

import butterknife.ButterKnife;

public class UserListAdapter$$ViewBinder<T extends UserListAdapter> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    target.mLightColor = finder.getContext(source).getResources().getColor(R.color.grey200);
  }

  @Override public void unbind(T target) {
  }
}
