/*
 * Connects the submit form's views and its button to a SubmitFragment. bind fills each view field
 * from the layout by id and routes clicks on the submit button to the fragment's submit method.
 * unbind clears those fields so the fragment no longer refers to destroyed views.
 */
package au.com.jalsatec.yarn.controller.submit;

import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import au.com.jalsatec.yarn.R;
import au.com.jalsatec.yarn.util.widget.HintTextInputLayout;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

public class SubmitFragment$$ViewBinder<T extends au.com.jalsatec.yarn.controller.submit.SubmitFragment> implements ButterKnife.ViewBinder<T> {
  /**
   * Each findRequiredView looks the view up in source by id, and the quoted description names the
   * field or method in the error raised when the id is missing. castView then converts it to the
   * field's type.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.submit_type, "field 'mTypeGroup'");
    target.mTypeGroup = finder.<RadioGroup>castView(view, R.id.submit_type, "field 'mTypeGroup'");
    view = finder.findRequiredView(source, R.id.submit_title_input_layout, "field 'mTitleInputLayout'");
    target.mTitleInputLayout = finder.<HintTextInputLayout>castView(view, R.id.submit_title_input_layout, "field 'mTitleInputLayout'");
    view = finder.findRequiredView(source, R.id.submit_title, "field 'mTitleText'");
    target.mTitleText = finder.<TextView>castView(view, R.id.submit_title, "field 'mTitleText'");
    view = finder.findRequiredView(source, R.id.submit_body_input_layout, "field 'mBodyInputLayout'");
    target.mBodyInputLayout = finder.<HintTextInputLayout>castView(view, R.id.submit_body_input_layout, "field 'mBodyInputLayout'");
    view = finder.findRequiredView(source, R.id.submit_body, "field 'mBodyText'");
    target.mBodyText = finder.<TextView>castView(view, R.id.submit_body, "field 'mBodyText'");
    view = finder.findRequiredView(source, R.id.submit_discussion, "field 'mDiscussionButton'");
    target.mDiscussionButton = finder.<RadioButton>castView(view, R.id.submit_discussion, "field 'mDiscussionButton'");
    view = finder.findRequiredView(source, R.id.submit_link, "field 'mLinkButton'");
    target.mLinkButton = finder.<RadioButton>castView(view, R.id.submit_link, "field 'mLinkButton'");
    // The button is not kept in a field; it is only given a listener. DebouncingOnClickListener
    // drops repeated clicks that arrive in quick succession, so a double tap calls submit once.
    view = finder.findRequiredView(source, R.id.submit_button, "method 'submit'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View clickedView) {
        target.submit(clickedView);
      }
    });
  }

  /**
   * The button's click listener is not removed, only the fields are nulled. A null mTitleText is
   * what SubmitFragment's task callback uses to tell that the view is gone.
   */
  @Override public void unbind(T target) {
    target.mTypeGroup = null;
    target.mTitleInputLayout = null;
    target.mTitleText = null;
    target.mBodyInputLayout = null;
    target.mBodyText = null;
    target.mDiscussionButton = null;
    target.mLinkButton = null;
  }
}
