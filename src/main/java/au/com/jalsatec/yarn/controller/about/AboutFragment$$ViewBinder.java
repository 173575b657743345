/*
 * Binds the about fragment's credit list by id when the view is bound and clears that field on
 * unbind, so the fragment holds no view after its view is destroyed.
 */
package au.com.jalsatec.yarn.controller.about;

import android.view.View;

import au.com.jalsatec.yarn.R;

import butterknife.ButterKnife;

// Generated code from Butter Knife. Do not modify!
public class AboutFragment$$ViewBinder<T extends au.com.jalsatec.yarn.controller.about.AboutFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // This view is required, so the lookup fails with the quoted field name if the layout lacks
    // the id.
    view = finder.findRequiredView(source, R.id.about_credit_list, "field 'mCreditList'");
    target.mCreditList = finder.castView(view, R.id.about_credit_list, "field 'mCreditList'");
  }

  @Override public void unbind(T target) {
    target.mCreditList = null;
  }
}
