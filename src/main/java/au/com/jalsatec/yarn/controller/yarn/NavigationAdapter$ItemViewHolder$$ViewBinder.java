/*
 * Binds a navigation item row's text view and divider by id into its holder. unbind sets both
 * fields to null.
 */
package au.com.jalsatec.yarn.controller.yarn;

import android.view.View;
import android.widget.TextView;

import au.com.jalsatec.yarn.R;

import butterknife.ButterKnife;

public class NavigationAdapter$ItemViewHolder$$ViewBinder<T extends NavigationAdapter.ItemViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.navigation_text, "field 'text'");
    target.text = finder.castView(view, R.id.navigation_text, "field 'text'");
    view = finder.findRequiredView(source, R.id.navigation_divider, "field 'divider'");
    // No cast is needed because the divider field is typed as View.
    target.divider = view;
  }

  @Override public void unbind(T target) {
    target.text = null;
    target.divider = null;
  }
}
