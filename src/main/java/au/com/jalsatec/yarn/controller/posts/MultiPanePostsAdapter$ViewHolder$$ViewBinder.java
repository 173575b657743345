/*
 * Attaches a list row's info line, title and selected indicator to a ViewHolder, and nulls them on
 * unbind. The ViewHolder constructor binds each inflated row, so every row layout must contain all
 * three ids.
 */
package au.com.jalsatec.yarn.controller.posts;

import android.view.View;

import au.com.jalsatec.yarn.R;

import butterknife.ButterKnife;

public class MultiPanePostsAdapter$ViewHolder$$ViewBinder<T extends au.com.jalsatec.yarn.controller.posts.MultiPanePostsAdapter.ViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.post_other_info, "field 'otherInfo'");
    target.otherInfo = finder.castView(view, R.id.post_other_info, "field 'otherInfo'");
    view = finder.findRequiredView(source, R.id.post_title, "field 'title'");
    target.title = finder.castView(view, R.id.post_title, "field 'title'");
    // The cast targets a ViewGroup field, so post_selected must be a ViewGroup in each layout.
    view = finder.findRequiredView(source, R.id.post_selected, "field 'selectedIndicator'");
    target.selectedIndicator = finder.castView(view, R.id.post_selected, "field 'selectedIndicator'");
  }

  @Override public void unbind(T target) {
    target.otherInfo = null;
    target.title = null;
    target.selectedIndicator = null;
  }
}
