/*
 * Binds the navigation header's root group, text and logo image by id into the holder, casting
 * each to its field type. unbind sets the three fields to null so the holder drops its views.
 */
package au.com.jalsatec.yarn.controller.yarn;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import au.com.jalsatec.yarn.R;

import butterknife.ButterKnife;

public class NavigationAdapter$HeaderViewHolder$$ViewBinder<T extends NavigationAdapter.HeaderViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // Each lookup is required, and a missing id fails with the quoted field name.
    view = finder.findRequiredView(source, R.id.header_root, "field 'root'");
    target.root = finder.castView(view, R.id.header_root, "field 'root'");
    view = finder.findRequiredView(source, R.id.header_text, "field 'text'");
    target.text = finder.castView(view, R.id.header_text, "field 'text'");
    view = finder.findRequiredView(source, R.id.header_logo, "field 'logo'");
    target.logo = finder.castView(view, R.id.header_logo, "field 'logo'");
  }

  @Override public void unbind(T target) {
    target.root = null;
    target.text = null;
    target.logo = null;
  }
}
