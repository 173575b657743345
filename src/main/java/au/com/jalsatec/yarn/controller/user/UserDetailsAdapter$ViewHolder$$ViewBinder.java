/*
 * Binds a user detail row's views into its holder: bind looks up the title, content and image
 * views by id in the source and casts each into its field. unbind sets all three fields back to
 * null so the holder stops referencing the views.
 */
package au.com.jalsatec.yarn.controller.user;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import au.com.jalsatec.yarn.R;

import butterknife.ButterKnife;

public class UserDetailsAdapter$ViewHolder$$ViewBinder<T extends UserDetailsAdapter.ViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // Each lookup is required, and a missing id fails with the quoted field name.
    view = finder.findRequiredView(source, R.id.user_title, "field 'title'");
    target.title = finder.castView(view, R.id.user_title, "field 'title'");
    view = finder.findRequiredView(source, R.id.user_content, "field 'content'");
    target.content = finder.castView(view, R.id.user_content, "field 'content'");
    view = finder.findRequiredView(source, R.id.user_image, "field 'image'");
    target.image = finder.castView(view, R.id.user_image, "field 'image'");
  }

  @Override public void unbind(T target) {
    target.title = null;
    target.content = null;
    target.image = null;
  }
}
