/*
 * Shows a form for posting a discussion or link, pre-filled from arguments on first creation or
 * from saved state on restore. Each time the view is created it starts fetching an authorisation
 * token, which arrives in onTaskComplete. submit sends at once if the token is present and both
 * fields are filled; if the token is missing, it shows a progress dialog and sets submitPending.
 * onTaskComplete then sends the deferred submission or shows a toast. The radio group sets
 * submissionType, and the text hint follows it.
 */
package au.com.jalsatec.yarn.controller.submit;

import android.app.ProgressDialog;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.URLUtil;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import au.com.jalsatec.yarn.R;
import au.com.jalsatec.yarn.model.SubmissionType;
import au.com.jalsatec.yarn.util.AnalyticsManager;
import au.com.jalsatec.yarn.util.AsyncTaskCompleteListener;
import au.com.jalsatec.yarn.util.SharedPreferencesManager;
import au.com.jalsatec.yarn.util.hn.DownloadSubmissionAuthTask;
import au.com.jalsatec.yarn.util.hn.SubmitTask;
import au.com.jalsatec.yarn.util.widget.HintTextInputLayout;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import timber.log.Timber;

public class SubmitFragment extends Fragment implements AsyncTaskCompleteListener<String> {

    @Bind(R.id.submit_type) RadioGroup mTypeGroup;
    @Bind(R.id.submit_title_input_layout) HintTextInputLayout mTitleInputLayout;
    @Bind(R.id.submit_title) TextView mTitleText;
    @Bind(R.id.submit_body_input_layout) HintTextInputLayout mBodyInputLayout;
    @Bind(R.id.submit_body) TextView mBodyText;
    @Bind(R.id.submit_discussion) RadioButton mDiscussionButton;
    @Bind(R.id.submit_link) RadioButton mLinkButton;

    /**
     * Starts as a discussion to match the form's initial selection; it changes only through the
     * radio group or shared URL content.
     */
    private int submissionType = SubmissionType.DISCUSSION;
    /**
     * Null or empty until the token task reports back; submit checks it with TextUtils.isEmpty,
     * which covers both cases.
     */
    private String authToken = null;
    /**
     * Set only when submit runs without a token, and cleared once the token arrives with the view
     * still present, so the deferred post is attempted at most once.
     */
    private boolean submitPending = false;
    /**
     * Assigned only alongside submitPending, so it is non-null whenever onTaskComplete dismisses
     * it.
     */
    private ProgressDialog progressDialog;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_submit, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        ButterKnife.bind(this, view);

        // Fetch the authorisation token needed for submitting
        // The token is fetched again each time the view is created. A submit tapped before it
        // arrives is deferred through submitPending.
        new DownloadSubmissionAuthTask(getActivity(), this).execute();

        mTypeGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                onTypeChanged(group, checkedId);
            }
        });

        applyThemeColors();

        // Rebuilds the host activity's options menu for this screen.
        getActivity().supportInvalidateOptionsMenu();

        if (savedInstanceState == null) {
            AnalyticsManager.getInstance(getActivity()).trackScreen(this.getClass());

            // Check if we've been created with pre-filled content
            if (getArguments() != null) {
                // Pre-filling happens only when a title is supplied; content alone is ignored.
                if (getArguments().containsKey("title")) {
                    Timber.d(getArguments().getString("title"));
                    mTitleText.setText(getArguments().getString("title"));
                    String content = getArguments().getString("content");
                    mBodyText.setText(content);
                    // Shared content that is a valid URL makes this a link post
                    // instead of a discussion.
                    if (URLUtil.isValidUrl(content)) {
                        submissionType = SubmissionType.LINK;
                        mDiscussionButton.setChecked(false);
                        mLinkButton.setChecked(true);
                    }
                }
            }
        } else {
            // Restores the text saved by onSaveInstanceState under the same keys. submissionType
            // itself is not saved, so after a restore it is DISCUSSION until the radio group
            // reports a change.
            mTitleText.setText(savedInstanceState.getString("title"));
            mBodyText.setText(savedInstanceState.getString("content"));
        }
    }

    final void onTypeChanged(RadioGroup group, int checkedId) {
        // Any checked id other than the discussion button counts as a link, so the two-button
        // group maps onto exactly two types.
        submissionType = (checkedId == R.id.submit_discussion) ? SubmissionType.DISCUSSION : SubmissionType.LINK;
        if (submissionType == SubmissionType.DISCUSSION) {
            mBodyInputLayout.setHint("Text");

        } else {
            mBodyInputLayout.setHint("URL");
        }
    }

    @SuppressWarnings("unused")
    @OnClick(R.id.submit_button)
    public void submit(View view) {
        String title = mTitleText.getText().toString();
        String content = mBodyText.getText().toString();
        if (TextUtils.isEmpty(title)) {
            mTitleInputLayout.setError("Required");
        }
        if (TextUtils.isEmpty(content)) {
            mBodyInputLayout.setError("Required");
        }

        // Three outcomes: token present and both fields filled sends now. Token missing defers,
        // even with empty fields, and onTaskComplete rechecks them later. Token present with a
        // field empty only shows the Required errors.
        if (!TextUtils.isEmpty(authToken) && !TextUtils.isEmpty(title) && !TextUtils.isEmpty(content)) {
            new SubmitTask(getActivity(), submissionType, title, content, authToken).execute();
        } else if (TextUtils.isEmpty(authToken)) {
            // The indeterminate dialog stays up until onTaskComplete dismisses it.
            progressDialog = ProgressDialog.show(getActivity(), "Submitting", "Downloading authorisation keys", true);
            submitPending = true;
        }
    }

    @Override
    public void onDestroyView() {
        ButterKnife.unbind(this);
        super.onDestroyView();
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        savedInstanceState.putString("title", mTitleText.getText().toString());
        savedInstanceState.putString("content", mBodyText.getText().toString());
    }

    @Override
    public void onTaskComplete(String result) {
        // The token is stored even when nothing is pending, so a later tap on submit sends at
        // once.
        authToken = result;
        // The bound views are gone once the view is destroyed, and a submission is sent only once.
        if (submitPending && mTitleText != null) {
            submitPending = false;
            String title = mTitleText.getText().toString();
            String content = mBodyText.getText().toString();
            if (!TextUtils.isEmpty(title) && !TextUtils.isEmpty(content)) {
                new SubmitTask(getActivity(), submissionType, title, content, authToken).execute();
            } else if (TextUtils.isEmpty(title) || TextUtils.isEmpty(content)) {
                // This toast covers a pending submit whose title or content was still empty when
                // the token arrived.
                Toast.makeText(getActivity(), "Submission requires title and content", Toast.LENGTH_SHORT).show();
            }
            progressDialog.dismiss();
        }
    }

    private void applyThemeColors() {
        String themePref = SharedPreferencesManager.getInstance(getActivity()).getString(getResources().getString(R.string.theme_key));
        // Both dark themes need white labels and hints to stay readable on their dark backgrounds.
        if (themePref.equalsIgnoreCase("night") || themePref.equalsIgnoreCase("amoled")) {
            mDiscussionButton.setTextColor(Color.WHITE);
            mLinkButton.setTextColor(Color.WHITE);
            mBodyText.setHintTextColor(Color.WHITE);
            mTitleText.setHintTextColor(Color.WHITE);
        }
    }

}
