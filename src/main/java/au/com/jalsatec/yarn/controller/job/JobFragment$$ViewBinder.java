/*
 * Connects the fragment's title, text and time fields to the views in its inflated layout, and
 * releases them again. Bind must run before the fields are read, and unbind must run once the view
 * is gone.
 */
package au.com.jalsatec.yarn.controller.job;

import android.view.View;

import au.com.jalsatec.yarn.R;

import butterknife.ButterKnife;

public class JobFragment$$ViewBinder<T extends au.com.jalsatec.yarn.controller.job.JobFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails, naming the quoted field, when source lacks the id, so a layout
    // missing any of these three ids cannot bind.
    view = finder.findRequiredView(source, R.id.job_title, "field 'mPostTitleView'");
    target.mPostTitleView = finder.castView(view, R.id.job_title, "field 'mPostTitleView'");
    view = finder.findRequiredView(source, R.id.job_text, "field 'mPostTextView'");
    target.mPostTextView = finder.castView(view, R.id.job_text, "field 'mPostTextView'");
    view = finder.findRequiredView(source, R.id.job_time, "field 'mPostTimeView'");
    target.mPostTimeView = finder.castView(view, R.id.job_time, "field 'mPostTimeView'");
  }

  @Override public void unbind(T target) {
    target.mPostTitleView = null;
    target.mPostTextView = null;
    target.mPostTimeView = null;
  }
}
