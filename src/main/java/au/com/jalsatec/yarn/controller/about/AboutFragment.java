/*
 * Builds the about screen: a list whose header shows HTML credit text and whose rows name the
 * libraries used. Each row added to the adapter has a matching Notice added to notices at the same
 * index. Tapping a row opens a licenses dialog for that Notice. Views are bound in onViewCreated
 * and unbound in onDestroyView.
 */
package au.com.jalsatec.yarn.controller.about;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import au.com.jalsatec.yarn.R;
import au.com.jalsatec.yarn.util.AnalyticsManager;
import au.com.jalsatec.yarn.util.widget.HtmlTextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import de.psdev.licensesdialog.LicensesDialog;
import de.psdev.licensesdialog.licenses.ApacheSoftwareLicense20;
import de.psdev.licensesdialog.licenses.MITLicense;
import de.psdev.licensesdialog.model.Notice;

import java.util.ArrayList;
import java.util.List;

public class AboutFragment extends Fragment
  implements AdapterView.OnItemClickListener {

  /**
   * Holds the notices in the same order as the adapter rows; onItemClick relies on index i of this
   * list matching credit row i.
   */
  private final List<Notice> notices = new ArrayList<>();
  @Bind(R.id.about_credit_list) ListView mCreditList;

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
    Bundle savedInstanceState) {
    // Init view
    return inflater.inflate(R.layout.fragment_about, container);
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    // Bind views
    ButterKnife.bind(this, view);

    // Inflate header
    LayoutInflater headerInflater =
      LayoutInflater.from(getActivity());
    // The list is passed only to supply layout params, and the header is not attached here,
    // because addHeaderView attaches it.
    View headerView =
      headerInflater.inflate(R.layout.list_header_about, mCreditList, false);

    // Configure header
    TextView aboutText =
      ButterKnife.findById(headerView, R.id.about_text);
    aboutText.setText(
      Html.fromHtml("Created by Alex Placeholder"
        + "<br /><a href=\"http://author.example\">http://author.example</a>")
    );
    // Html.fromHtml turns the anchor into a link span, and the shared movement method from
    // HtmlTextView is set to handle touches on the header text that holds it.
    aboutText.setMovementMethod(
      HtmlTextView.LocalLinkMovementMethod.getSharedInstance()
    );

    // Configure about list
    final ArrayAdapter<String> creditAdapter =
      new ArrayAdapter<>(
        getActivity(),
        android.R.layout.simple_list_item_1);
    // Each adapter add is paired with a notices add in the same order; adding, removing or
    // reordering one without the other shifts every later tap onto the wrong license.
    creditAdapter.add("Butterknife");
    notices.add(
      new Notice("Butterknife",
      "http://jakewharton.github.io/butterknife/",
      "Copyright 2013 Sam Placeholder",
      new ApacheSoftwareLicense20())
    );
    creditAdapter.add("Circle Image View");
    notices.add(
      new Notice("Circle Image View",
        "https://github.com/hdodenhof/CircleImageView",
        "Copyright 2014 Robin Placeholder",
        new ApacheSoftwareLicense20())
    );
    creditAdapter.add("Jsoup");
    notices.add(
      new Notice("Jsoup",
        "http://jsoup.org/",
        "Copyright © 2009 - 2014 Casey Placeholder (casey@mail.example)",
        new MITLicense())
    );
    creditAdapter.add("List View Animations");
    notices.add(
      new Notice("List View Animations",
        "http://nhaarman.github.io/ListViewAnimations/",
        "Copyright 2014 Drew Placeholder",
        new ApacheSoftwareLicense20())
    );
    creditAdapter.add("Linear List View");
    notices.add(
      new Notice("Linear List View",
        "https://github.com/frankiesardo/LinearListView",
        "Copyright 2012 Jamie Placeholder",
        new ApacheSoftwareLicense20())
    );
    creditAdapter.add("Licenses Dialog");
    notices.add(
      new Notice("Licenses Dialog",
        "http://psdev.de",
        "Copyright 2013 Morgan Placeholder <morgan@mail.example>",
        new ApacheSoftwareLicense20())
    );
    creditAdapter.add("Pretty Time");
    notices.add(
      new Notice("Pretty Time",
        "http://www.ocpsoft.org/prettytime/",
        "Copyright 2011 Taylor Placeholder",
        new ApacheSoftwareLicense20())
    );
    creditAdapter.add("Timber");
    notices.add(
      new Notice("Timber",
        "http://jakewharton.github.io/timber/",
        "Copyright 2013 Sam Placeholder",
        new ApacheSoftwareLicense20())
    );
    creditAdapter.add("Moshi");
    notices.add(
      new Notice("Moshi",
        "https://github.com/square/moshi",
        "Copyright 2015 Square, Inc",
        new ApacheSoftwareLicense20())
    );
    creditAdapter.add("OkHttp");
    notices.add(
      new Notice("OkHttp",
        "http://square.github.io/okhttp/",
        "Copyright 2014 Square, Inc",
        new ApacheSoftwareLicense20())
    );

    // Add header to list view; it is not a credit, so it cannot be selected
    mCreditList.addHeaderView(headerView, null, false);
    // Assign adapter to about
    mCreditList.setAdapter(creditAdapter);
    // Assign click listener to about
    mCreditList.setOnItemClickListener(this);

    // A null bundle means a fresh creation rather than a restore, so the screen is tracked once
    // and not again when the view is rebuilt from saved state.
    if (savedInstanceState == null) {
      // Analytics
      AnalyticsManager.getInstance(getActivity()).trackScreen(getClass());
    }
  }

  @Override
  public void onDestroyView() {
    // ButterKnife unbind
    ButterKnife.unbind(this);

    // Unbinding clears mCreditList before the superclass tears the view down.
    super.onDestroyView();
  }

  /**
   * The header occupies list position 0, so credits start at 1: tapping the first credit gives
   * position 1 and notices.get(0). The header was added as not selectable, so taps on it do not
   * reach this method.
   */
  @Override
  public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    // Offset by one for the header view
    new LicensesDialog
      .Builder(getActivity())
      .setNotices(notices.get(position - 1))
      .build()
      .show();
  }

}
