/*
 * Shows a job application form for one Vacature record and sends it either as a direct upload or
 * through the LinkedIn flow. onCreateView loads the Vacature and app view by the ids that
 * newInstance put in the arguments, styles the buttons, and fills name, phone and email from
 * preferences, which PrefsTextWatcher updates as the user types. Picking a CV copies the document
 * into the file AppPrefs.getPersonatoCacheFile returns and stores its extension. ApplySubmitTask
 * later reads that file and extension to post the validated form. Results return on the UI thread
 * as a success or error dialog, and the submitting flag stops uploads from overlapping.
 */
package com.evlalin.steden.ui.fragment;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.cityinformation.grancanaria.android.R;
import com.evlalin.steden.CityApp;
import com.evlalin.steden.api.ApiDataParser;
import com.evlalin.steden.api.ContentApi;
import com.evlalin.steden.data.Vacature;
import com.evlalin.steden.data.VacatureContact;
import com.evlalin.steden.util.AppPrefs;
import com.evlalin.steden.util.Analytics;
import com.evlalin.steden.util.ButtonStyler;
import com.evlalin.steden.util.ClipboardUtils;
import com.evlalin.steden.util.ColorUtils;
import com.evlalin.steden.util.DatabaseHelper;
import com.evlalin.steden.util.LinkedInLogin;
import com.evlalin.steden.util.MimeUtils;
import com.evlalin.steden.util.PrefsTextWatcher;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.Map;

public class VacatureApplyFragment
        extends BaseFragment<Vacature>
        implements View.OnClickListener, LinkedInLogin.LoginListener {

    /* Controls */
    private LinearLayout linkedInButton;
    /**
     * Views found by id in onCreateView; they stay null when no Vacature record is found, because
     * all the lookups happen inside that branch.
     */
    private TextView linkedInButtonText;
    private TextView firstNameView;
    private TextView lastNameView;
    private TextView phoneView;
    private TextView emailView;
    private TextView commentsView;
    private TextView cvFileNameView;

    /**
     * Created in each onCreateView with this fragment as its LoginListener.
     */
    private LinkedInLogin linkedInHelper;
    /**
     * Shown only by applyViaLinkedIn, so the direct upload path never shows one; the dialog
     * helpers and onSessionInvalid dismiss it when it is set.
     */
    private ProgressDialog progressDialog;
    /**
     * Set in submitForm and cleared in onApplyResult, so it spans the whole life of one
     * ApplySubmitTask.
     */
    private boolean submitting; /* An upload is running */

    /**
     * Null until onCreateView finds the record; ApplySubmitTask and applyViaLinkedIn read its id,
     * title and apply URL from here.
     */
    private Vacature vacature; /* Source data */
    private VacatureContact contact;

    /**
     * Filled by the generated ViewBinder during ButterKnife.bind and set back to null by
     * ButterKnife.unbind in onDestroyView.
     */
    @Bind(R.id.btnFileSelect) protected Button btnFileSelect;
    @Bind(R.id.btnSolliciteren) protected Button btnSolliciteren;

    /**
     * Stores both ids under fixed keys that onCreateView reads back, with -1 as the default. Both
     * parameters are boxed Longs that putLong unboxes, so a null argument throws.
     */
    public static VacatureApplyFragment newInstance(Long vacaId, Long viewId) {
        VacatureApplyFragment fragment = new VacatureApplyFragment();

        Bundle args = new Bundle();
        args.putLong("com.evlalin.steden.ExtraVacaId", vacaId);
        args.putLong("viewId", viewId);

        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Dismisses the LinkedIn progress dialog if there is one, then shows a non-cancelable alert
     * whose OK button only closes it, so the user stays on the form and can retry.
     */
    private void showApplyError() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }

        new AlertDialog.Builder(getActivity())
                .setCancelable(false)
                .setTitle(R.string.apply_error_title)
        .setMessage(R.string.apply_error_action).setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            }
        }).show();
    }

    /**
     * Works like showApplyError, except that OK also calls goBack on the manager callbacks, so the
     * form closes once the application has gone through.
     */
    private void showApplySuccess() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }

        new AlertDialog.Builder(getActivity())
                .setCancelable(false)
                .setTitle(R.string.apply_success_title)
        .setMessage(R.string.apply_success_action).setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                getManagerCallbacks().goBack();
            }
        })
         .show();
    }


    /**
     * Posts the form off the UI thread. execute passes five strings in this order: first name,
     * last name, phone, email, comments. onPostExecute then hands the Boolean back on the UI
     * thread.
     */
    private class ApplySubmitTask extends AsyncTask<String, Integer, Boolean> {
        protected Boolean sendApplication(String... params) {
            Boolean result;

            try {
                // The stream is opened on the file that onActivityResult copies the picked
                // document into. If no file exists yet, FileInputStream throws and the catch below
                // makes the result false.
                result = ApiDataParser.requestViewData(getAppView(),
                      new FileInputStream(AppPrefs.getPersonatoCacheFile(CityApp.getAppContext())),
                        vacature.getApplyManualUrl(), 0, new ContentApi.ApiCredentials() {

                            public String getApiKey() {
                                return "cv";
                            }

                            // Reads the params by index: phone is index 2 and email is index 3,
                            // which matches the order submitForm passes them in, even though the
                            // keys are put here in a different order.
                            public Map<String, String> addKeyParams(Map<String, String> map) {
                                map.put("item", String.valueOf(vacature.getId()));

                                map.put("first_name", params[0]);
                                map.put("last_name", params[1]);
                                map.put("email", params[3]);
                                map.put("phone", params[2]);
                                map.put("comment", params[4]);

                                return map;
                            }

                            // Returns the stored CV extension with a leading dot rather than a
                            // fixed secret. Example: a stored "pdf" becomes ".pdf", an already
                            // dotted ".doc" stays as it is, and no stored value gives ".bin".
                            public String getApiSecret() {
                                String extension = AppPrefs.getLastExtension(CityApp.getAppContext());

                                if (extension == null) {
                                    extension = ".bin";
                                }

                                if (!extension.startsWith(".")) {
                                    extension = "." + extension;
                                }

                                return extension;
                            }

                            public Map<String, String> addSecretParams(Map<String, String> map) {
                                return map;
                            }

                        }, CityApp.getConfig(), null);
            } catch (FileNotFoundException e) {
                // A missing cache file counts as a failed application, and onApplyResult then
                // shows the error alert.
                result = false;
                e.printStackTrace();
            }

            return result;
        }

        /**
         * Runs on the UI thread through onPostExecute. A null result from requestViewData would
         * throw when unboxed in the if below. Once the user has left the screen, nothing is shown.
         */
        protected void onApplyResult(Boolean result) {
            super.onPostExecute(result);
            // Cleared before the activity check, so a later tap can submit again even when this
            // result is not shown.
            submitting = false;

            if (getActivity() == null) {
                return;
            }

            if (result) {
                // The event label joins title and id with a comma; for example, title "Chef" and
                // id 42 give "Chef,42".
                Analytics.trackEvent(getActivity(), "Solliciteren", "Formulier",
                        String.format("%1$s,%2$s", vacature.getTitle(),vacature.getId()), 0L);
                showApplySuccess();
            } else {
                showApplyError();
            }
        }

        @Override
        protected Boolean doInBackground(String... params) {
            // Runs on a worker thread, so sendApplication must not touch any views.
            return sendApplication(params);
        }

        @Override
        protected void onPostExecute(Boolean result) {
            onApplyResult(result);
        }
    }

    /**
     * Returns a display name for the picked document: the last path segment for file URIs, and the
     * "title" column of the first row for content URIs. Any other scheme, or a null or empty
     * cursor, gives null, and the caller then shows the URI string instead.
     */
    public String getFileName(Uri uri) {
        String result = null;
        String scheme = uri.getScheme();

        if (scheme.equals("file")) {
            result = uri.getLastPathSegment();
        } else if (scheme.equals("content")) {
            String[] projection = { "title" };
            Cursor cursor = getActivity().getContentResolver().query(uri, projection, null, null, null);

            if (cursor != null && cursor.getCount() != 0) {
                int column_index = cursor.getColumnIndexOrThrow(projection[0]);
                // The count check above guarantees a first row, and moveToFirst must run before
                // getString can read it.
                cursor.moveToFirst();
                result = cursor.getString(column_index);
            }

            // Closed on both the empty and the non-empty path.
            if (cursor != null) {
                cursor.close();
            }
        }

        return result;
    }

    @Override
    public void onApplySuccess() {
        showApplySuccess();
    }

    @Override
    public void onApplyError() {
        showApplyError();
    }

    /**
     * Called at the end of onCreateView's setup, and only when the Vacature was found.
     */
    public void onFormBound(View fragmentView) {
        // intentionally empty
    }

    /**
     * A cancelled LinkedIn login is reported with the same alert as a failed upload.
     */
    @Override
    public void onLoginCancelled() {
        showApplyError();
    }

    /**
     * Handles two request codes: 5 is the file picker started in onClick, and 6 closes the form
     * with goBack. Any exception inside is caught and only printed, so a failing picked document
     * leaves the form as it was.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        try {
            if (requestCode == 5) {
                if (data != null) {
                    if (data.getData() != null) {
                        final Uri originalUri = data.getData();

                        String filename = getFileName(originalUri);
                        // Uses the type the picker reported and falls back to asking the content
                        // resolver for the URI's type.
                        String mimeType = data.getType() != null ? data.getType()
                                : getActivity().getContentResolver().getType(originalUri);

                        // The platform table is tried first and MimeUtils second; for example,
                        // application/pdf maps to "pdf". When neither knows the type, nothing is
                        // copied and the label is left unchanged.
                        String extension = MimeTypeMap.getSingleton().getExtensionFromMimeType(mimeType);

                        if (extension == null) {
                            extension = MimeUtils.extensionFromMimeType(mimeType);
                        }

                        if (extension == null) {
                            Toast.makeText(getActivity(),
                                    getString(R.string.unsupported_cv_file_select_filetype_unsupported), Toast.LENGTH_LONG).show();
                        } else {
                            // Saved before the copy, so getApiSecret returns this extension even
                            // if the copy below fails.
                            AppPrefs.saveLastExtension(extension, getActivity());

                            // The dotted form is used only for the label shown to the user; for
                            // example, "pdf" gives ".pdf".
                            String extensionFull = "";

                            if (extension != null) {
                                extensionFull = "." + extension;
                            }

                            InputStream inputStream = getActivity().getContentResolver().openInputStream(originalUri);

                            if (inputStream != null) {
                                // This is the file sendApplication later streams from;
                                // createNewFile creates it only when it does not exist yet.
                                File copyFile = AppPrefs.getPersonatoCacheFile(getActivity());
                                try {
                                    copyFile.createNewFile();
                                    ClipboardUtils.copyStreamToFile(inputStream, copyFile);
                                } catch (Exception e) {
                                    Toast.makeText(getActivity(), getString(R.string.unsupported_cv_file_select_unknownerror2),
                                            Toast.LENGTH_LONG).show();
                                }
                            } else {
                                Toast.makeText(getActivity(), getString(R.string.unsupported_cv_file_select_unknownerror),
                                        Toast.LENGTH_LONG).show();
                            }

                            // The label is the display name plus the dotted extension, so "cv" and
                            // "pdf" give "cv.pdf"; without a name, the full URI string is used.
                            // The label is set whether or not the copy succeeded.
                            if (filename != null) {
                                cvFileNameView.setText(filename + extensionFull);
                            } else {
                                cvFileNameView.setText(originalUri.toString() + extensionFull);
                            }
                        }
                    }
                }
            } else if (requestCode == 6) {
                // For code 6 the form is closed with goBack, whatever value the applied flag has.
                boolean wasApplied = data.getBooleanExtra(
                        "SollicitatieActivity.EXTRA_JOB_APPLIED", false);
                Intent result = new Intent();
                result.putExtra("SollicitatieActivity.EXTRA_JOB_APPLIED", wasApplied);

                getManagerCallbacks().goBack();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View view) {
        // Dispatches by view id for the three controls that onCreateView registers with this
        // fragment as their listener.
        switch (view.getId()) {
            case R.id.btnUseLinkedIn:
                applyViaLinkedIn();
                break;

            case R.id.btnFileSelect:
                try {
                    Intent i = new Intent(Intent.ACTION_GET_CONTENT);
                    i.addCategory(Intent.CATEGORY_OPENABLE);

                    // Any type, narrowed by the picker to the listed alternatives.
                    i.setType("*/*");
                    i.putExtra(Intent.EXTRA_MIME_TYPES, new String[] {"image/*", "application/pdf", "application/x-pdf", "application/acrobat", "applications/vnd.pdf", "text/pdf", "text/x-pdf", "application/msword", "application/vnd.openxmlformats-officedocument.wordprocessingml.document"});
                    // Request code 5 sends the picked document to the copy branch of
                    // onActivityResult.
                    this.startActivityForResult(i, 5);
                } catch (Exception e) {
                    e.printStackTrace();
                    // Reached when no activity can handle the intent or the start fails in some
                    // other way; the user sees a toast instead of a crash.
                    Toast.makeText(getActivity(), getString(R.string.unsupported_cv_file_select), Toast.LENGTH_LONG)
                            .show();
                }

                break;

            case R.id.btnSolliciteren:
                submitForm();
                break;
        }
    }

    /**
     * Order matters: ButterKnife.bind must run before the Vacature branch, which styles
     * btnFileSelect and btnSolliciteren through those bound fields. The app view is set before the
     * Vacature is loaded, because its colors and id are read inside that branch. If no Vacature
     * exists for the id, the view is returned with no listeners and no filled-in fields.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View fragmentView = inflater.inflate(R.layout.fragment_vacature_apply, container, false);
        // LinkedInLogin keeps its state in the app's named preferences, in private mode.
        this.linkedInHelper = new LinkedInLogin(getActivity(), null, this, AppPrefs.getPrefs(getActivity(), CityApp.getConfig().getPreferencesName(), Context.MODE_PRIVATE));
        ButterKnife.bind(this,fragmentView);
        setAppView(CityApp.getDaoSession().getAppViewDao().load(getArguments().getLong("viewId", -1)));
        // Load DB content (from db id)
        Vacature vacature = DatabaseHelper.getDaoSession(getActivity()).getVacatureDao()
                .load(getArguments().getLong("com.evlalin.steden.ExtraVacaId", -1));
        if (vacature != null) {
            this.vacature = vacature;
            this.linkedInHelper.setVacature(this.vacature, getAppView());

            this.contact = this.vacature.getContact();

            // parseColor accepts strings such as "#RRGGBB" and throws IllegalArgumentException on
            // a malformed color.
            int primary = Color.parseColor(getAppView().getTintColor());
            int accent = Color.parseColor(getAppView().getTitleColor());

            ButtonStyler.applyButtonStyle(btnFileSelect, primary, accent);
            ButtonStyler.applyButtonStyleColors(btnSolliciteren, this.getResources().getColor(R.color.apply_job_green), accent, this.getResources().getColor(R.color.apply_job_green), ColorUtils.darkenColor(primary),
                    accent, ColorUtils.darkenColor(primary));

            // Button handlers
            fragmentView.findViewById(R.id.btnFileSelect).setOnClickListener(this);

            this.cvFileNameView = (TextView)fragmentView.findViewById(R.id.cv_filename);
            linkedInButton = (LinearLayout) fragmentView.findViewById(R.id.btnUseLinkedIn);
            linkedInButton.setOnClickListener(this);
            btnSolliciteren.setOnClickListener(this);

            linkedInButtonText = (TextView) fragmentView.findViewById(R.id.btnLinkedInText);
            // The LinkedIn label changes only when a session already exists; otherwise the
            // layout's default text stays.
            if (this.linkedInHelper.isLoggedIn()) {
                this.linkedInButtonText.setText(R.string.solliciteren_met_linkedin);
            }

            // Load text fields
            firstNameView = (TextView) fragmentView.findViewById(R.id.txtFirstName);
            lastNameView = (TextView) fragmentView.findViewById(R.id.txtLastName);
            phoneView = (TextView) fragmentView.findViewById(R.id.txtPhone);
            emailView = (TextView) fragmentView.findViewById(R.id.txtEmail);
            commentsView = (TextView) fragmentView.findViewById(R.id.txtComments);

            // The default is an empty string, so on a first visit these fields are blank; the
            // comments field is neither filled in nor saved.
            firstNameView.setText(AppPrefs.getStringPref("personato.userName", "", getActivity()));
            lastNameView.setText(AppPrefs.getStringPref("personato.userSurname", "", getActivity()));
            phoneView.setText(AppPrefs.getStringPref("personato.userPhone", "", getActivity()));
            emailView.setText(AppPrefs.getStringPref("personato.userEmail", "", getActivity()));

            // The watchers are added after setText, so restoring the saved values does not write
            // them straight back to preferences.
            firstNameView.addTextChangedListener(new PrefsTextWatcher("personato.userName", getActivity()));
            lastNameView.addTextChangedListener(new PrefsTextWatcher("personato.userSurname", getActivity()));
            phoneView.addTextChangedListener(new PrefsTextWatcher("personato.userPhone", getActivity()));
            emailView.addTextChangedListener(new PrefsTextWatcher("personato.userEmail", getActivity()));

            onFormBound(fragmentView);
        }
        try {
            // Tracking errors are swallowed so they cannot stop the screen from showing.
            Analytics.trackScreen(getContext(), getDisplayTitle() + ": " + vacature.getTitle());
        } catch(Exception e) {}
        // The views are bound a second time, after the manual lookups. ButterKnife had already
        // bound them above.
        ButterKnife.bind(this, fragmentView);
        return fragmentView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Runs the generated unbind, which nulls btnFileSelect and btnSolliciteren.
        ButterKnife.unbind(this);
    }

    /* LinkedIn login callbacks */
    @Override
    public void onSessionInvalid() {
        // When the session is invalid, the tokens are cleared and the progress dialog closed before
        // retrying. applyViaLinkedIn then sees the user as logged out and opens the LinkedIn apply
        // screen instead of looping.
        linkedInHelper.clearTokens();
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        applyViaLinkedIn();
    }

    /**
     * Applies via LinkedIn when logged in, otherwise opens the LinkedIn apply screen.
     */
    public void applyViaLinkedIn() {

        // The null check covers a call made before onCreateView has created the helper.
        if (this.linkedInHelper != null && this.linkedInHelper.isLoggedIn()) {
            progressDialog = new ProgressDialog(getActivity());
            progressDialog.setCancelable(false);
            progressDialog.setTitle(R.string.title_solliciteren_linkedin_progress);
            // This dialog stays open until a restoreSession callback leads to showApplyError,
            // showApplySuccess or onSessionInvalid dismissing it.
            progressDialog.show();

            // The outcome arrives later through the listener callbacks, not as a return value.
            this.linkedInHelper.restoreSession();
            // Restore session callback handles the rest
        } else {
            // Open the LinkedIn apply screen
            LinkedInApplyFragment newFragment = LinkedInApplyFragment
                    .newInstance(vacature.getId(), getAppView().getId());
            // The LinkedIn screen gets the same Vacature and app view ids this fragment was opened
            // with.
            getManagerCallbacks().showFragment(newFragment, false);
        }
    }

    public void submitForm() {
        // A tap while an upload is still running starts no second one.
        if (!submitting && this.validateForm()) {
            // Set before the task starts, so it stays true until onApplyResult clears it.
            submitting = true;
            // This order fixes the indices addKeyParams reads: 0 first name, 1 last name, 2 phone,
            // 3 email, 4 comments.
            new ApplySubmitTask().execute(this.firstNameView.getText().toString(),
                    this.lastNameView.getText().toString(),
                    this.phoneView.getText().toString(),
                    this.emailView.getText().toString(),
                    this.commentsView.getText().toString());
        }
    }

    public boolean validateForm() {
        boolean validation = false;

        if (TextUtils.isEmpty(firstNameView.getText())) {
            firstNameView.setError(getString(R.string.input_required_name));
            firstNameView.requestFocus();
        } else {
            firstNameView.setError(null);
            if (TextUtils.isEmpty(lastNameView.getText())) {
                lastNameView.setError(getString(R.string.input_required_surname));
                lastNameView.requestFocus();
            } else {
                lastNameView.setError(null);
                if (TextUtils.isEmpty(phoneView.getText())) {
                    phoneView.setError(getString(R.string.input_required_phonenumber));
                    phoneView.requestFocus();
                } else {
                    phoneView.setError(null);
                    // A phone of three characters or fewer is rejected, so "123" fails and "1234"
                    // passes; only the length is checked, not whether the characters are digits.
                    if (phoneView.getText().length() <= 3) {
                        phoneView.setError(getString(R.string.input_required_phonenumber_fail));
                        phoneView.requestFocus();
                    } else {
                        phoneView.setError(null);
                        if (TextUtils.isEmpty(emailView.getText())) {
                            emailView.setError(getString(R.string.input_required_email));
                            emailView.requestFocus();
                        } else {
                            emailView.setError(null);
                            if (!emailView.getText().toString().contains("@")) {
                                emailView.setError(getString(R.string.input_required_email_at));
                                emailView.requestFocus();
                            } else {
                                emailView.setError(null);
                                if (!emailView.getText().toString().contains(".")) {
                                    emailView.setError(getString(R.string.input_required_email_dot));
                                    emailView.requestFocus();
                                } else {
                                    emailView.setError(null);
                                    // Patterns.EMAIL_ADDRESS is the final and strictest check; the
                                    // earlier checks only give more specific messages.
                                    if (!Patterns.EMAIL_ADDRESS.matcher(emailView.getText()).matches()) {
                                        emailView.setError(getString(R.string.input_required_email_fail));
                                        emailView.requestFocus();
                                    } else {
                                        emailView.setError(null);
                                        validation = true;
                                    }
                                }
                            }
                        }
                    }
                }
            }

        }
        return validation;
    }
}
