/*
 * Shows a full-screen, non-cancelable password-change dialog. It checks the three fields in a
 * fixed order, and on success sends the new password to the SDK API. The dialog is then handed to
 * the listener, which refreshes the user and decides when to dismiss. A long press on the info
 * view rebuilds an external DrareNexLogger folder from the logger's files and opens a mail chooser
 * with those files attached. The context field set by showDialog is read by every toast, by the
 * file-provider lookup and by each startActivity call, so the other methods depend on showDialog
 * having run first with a non-null context.
 */
package com.DrareNex.mobile.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.DrareNex.mobile.R;
import com.DrareNex.mobile.utils.ColorUtils;
import com.DrareNex.mobile.utils.SpikkoFileProvider;
import com.DrareNex.mobile.utils.Utils;
import com.drarenex.spikko_sdk.Api;
import com.drarenex.spikko_sdk.SpikkoUtils;
import com.drarenex.spikko_sdk.api.OnRequestManagerResponseListener;
import com.drarenex.spikko_sdk.api.models.SpikkoError;
import com.drarenex.spikko_sdk.api.models.UpdateUserDetails;
import com.drarenex.spikko_sdk.api.models.login.LoginRequest;
import com.drarenex.spikko_sdk.api.models.user.UserInfo;
import com.drarenex.spikko_sdk.utils.logger.LoggerUtils;
import com.orhanobut.logger.Logger;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Objects;

public class ChangePasswordDialog {
    private static final String TAG = ChangePasswordDialog.class.getSimpleName();
    /**
     * The click handlers read this field rather than the parameter. A second showDialog call on
     * the same instance therefore redirects the callbacks of an earlier dialog as well.
     */
    private ChangePasswordDialogListener mListener;
    /**
     * Assigned only by showDialog when its context is non-null. The validation toasts, the log and
     * mail helpers, and the permission callbacks all use it.
     */
    private Context context;

    /**
     * userPassword is the current password that the old-password field must match exactly, and
     * userInfo supplies the user name sent with the update. If context is null, no dialog is built
     * and nothing else happens.
     */
    public void showDialog(Context context, final String userPassword, final UserInfo userInfo, final ChangePasswordDialogListener listener){
        if(context != null) {
            this.context = context;
            final Dialog dialog = new Dialog(context);
            mListener = listener;
            dialog.setContentView(R.layout.dialog_change_pass);
            final EditText oldPassTV = dialog.findViewById(R.id.FPD_oldPass_et);
            final EditText newPassTV = dialog.findViewById(R.id.FPD_newPass_et);
            final EditText confirmNewPassTV = dialog.findViewById(R.id.FPD_confirmPass_et);
            final TextView changePassTV = dialog.findViewById(R.id.DCP_send_pass_tv);
            final ProgressBar progressBar = dialog.findViewById(R.id.DCP_send_pass_pb);
            View infoView = dialog.findViewById(R.id.DCP_info_imb);
            // requireNonNull throws if the dialog has no window. The transparent background lets
            // the layout draw its own shape.
            Objects.requireNonNull(dialog.getWindow()).setBackgroundDrawableResource(android.R.color.transparent);
            // With cancel disabled, back and outside taps do not close the dialog. It stays open
            // until the listener dismisses the dialog it receives.
            dialog.setCancelable(false);
            dialog.show();
            // Sized to fill the screen after the dialog has been shown.
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);

            ColorUtils.getInstance().changeTint((RelativeLayout) dialog.findViewById(R.id.DCP_send_logs_btn));
            dialog.findViewById(R.id.AL_forgot_pass).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mListener.onForgotPasswordClicked();
                }
            });

            dialog.findViewById(R.id.DCP_send_logs_btn).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The checks run in this order, and each one stops the chain after showing its
                    // own error. The order is: all fields non-empty, new equals confirm, old
                    // matches userPassword, then new differs from old. For example, old "a", new
                    // "b" and confirm "c" stops at the second check with the not_the_same toast,
                    // so the old password is never compared.
                    if (isPasswordBeingChanged(oldPassTV, newPassTV, confirmNewPassTV)) {
                        if (passwordsAreTheSame(newPassTV, confirmNewPassTV)) {
                            if(olsPasswordIsCorrect(oldPassTV.getText().toString(), userPassword)) {
                                if (newIsNotLikeOld(oldPassTV.getText().toString(), newPassTV.getText().toString())) {
                                    // The button text is swapped for the spinner while the request
                                    // is pending. It is restored only in onRequestFailed; on
                                    // success the spinner stays until the listener handles the
                                    // dialog.
                                    changePassTV.setVisibility(View.GONE);
                                    progressBar.setVisibility(View.VISIBLE);
                                    UpdateUserDetails updateUserDetails = new UpdateUserDetails();
                                    updateUserDetails.setUserName(userInfo.getUserName());
                                    updateUserDetails.setPassword(newPassTV.getText().toString());
                                    // The request carries only the user name and the new password
                                    // text read at click time.
                                    SpikkoUtils.getInstance().getApi().updateUserDetails(updateUserDetails, new OnRequestManagerResponseListener<Void>() {
                                        @Override
                                        public void onRequestSucceed(Void response) {
                                            mListener.getUserFromServer(dialog);
                                        }

                                        @Override
                                        public void onRequestFailed(SpikkoError error) {
                                            Toast.makeText(context,error.getDescription(),Toast.LENGTH_SHORT).show();
                                            progressBar.setVisibility(View.GONE);
                                            changePassTV.setVisibility(View.VISIBLE);
                                        }
                                    });
                                }
                            }
                        }
                    }
                }
            });

            // Long press on the info button sends the log files by mail
            infoView.setOnLongClickListener(v->{
                // context is cast to Activity here, so the long press requires an Activity
                // context. If permission is not yet granted, nothing more happens here;
                // onRequestPermissionsResultGranted repeats the same copy-then-mail steps.
                if (Utils.isStoragePermissionGranted((Activity) context,6486)) {
                    if (prepareAndCopyLogFiles()) {
                        executeMailIntent();
                    } else {
                        Toast.makeText(context, "Log files couldn't be located", Toast.LENGTH_LONG).show();
                    }
                }
                // Returning false leaves the long press unconsumed, so the view's normal click
                // handling can still follow.
                return false;
            });
        }
    }
    /**
     * Uses case-sensitive String.equals. The toast is shown only when the two are identical, in
     * which case false blocks the update.
     */
    private boolean newIsNotLikeOld(String oldPass,String newPass){
        if(oldPass.equals(newPass)) {
            Toast.makeText(context, R.string.old_password_same_as_new, Toast.LENGTH_SHORT).show();
            return false;
        }else {
            return true;
        }
    }
    /**
     * Exact, case-sensitive comparison of the typed old password against the password passed to
     * showDialog.
     */
    private boolean olsPasswordIsCorrect(String oldPassword,String userPassword){
        if(oldPassword.equals(userPassword)) {
            return true;
        }else {
            Toast.makeText(context, R.string.old_password_not_correct, Toast.LENGTH_SHORT).show();
            return false;
        }
    }
    private boolean passwordsAreTheSame(EditText newPass,EditText confirmNewPass){
        if(newPass.getText().toString().equals(confirmNewPass.getText().toString())){
            return true;
        }else {
            Toast.makeText(context, R.string.not_the_same, Toast.LENGTH_SHORT).show();
            return false;
        }
    }
    /**
     * A null Editable is treated as empty. When any field is empty, all three get their error
     * refreshed, so an error left on a field that is now filled is cleared.
     */
    private boolean isPasswordBeingChanged(EditText oldPass, EditText newPass, EditText confirmNewPass){
        String oldPassword = (oldPass.getText() != null ? oldPass.getText().toString() : "");
        String newPassword = (newPass.getText() != null ? newPass.getText().toString() : "");
        String confirmNewPassword = (confirmNewPass.getText() != null ? confirmNewPass.getText().toString() : "");

        if(!oldPassword.isEmpty() && !newPassword.isEmpty() && !confirmNewPassword.isEmpty()) {
            return true;
        }else {
            setDeitTextError(oldPassword,oldPass);
            setDeitTextError(newPassword,newPass);
            setDeitTextError(confirmNewPassword,confirmNewPass);
            return false;
        }
    }

    /**
     * Passing null to setError removes any error icon and message already shown on the field.
     */
    private void setDeitTextError(String text,EditText editText){
        if(text.isEmpty()){
            editText.setError("Cant be empty");
        }else {
            editText.setError(null);
        }
    }

    /**
     * Rebuilds the DrareNexLogger folder in external storage: creates it if missing, empties it,
     * then copies the current logs in. Returns false if any step fails, including when even one
     * old file cannot be deleted.
     */
    private boolean prepareAndCopyLogFiles() {
        // The folder path is built the same way in executeMailIntent, and both must agree because
        // the mail step attaches whatever this step leaves in the folder.
        File externalDir = Environment.getExternalStorageDirectory();
        if (externalDir != null) {
            String path = externalDir.getAbsolutePath()  + File.separatorChar + "DrareNexLogger";

            File externalLogFolder = new File(path);
            if (!externalLogFolder.exists()) {
                if (!externalLogFolder.mkdirs()) {
                    Logger.e(TAG + ": externalLogFolder couldn't be created");
                    return false;
                }
            }

            // The folder is emptied first so the mail carries only files from this copy. Any file
            // that cannot be deleted aborts the whole preparation.
            if(!deleteOldExternalFilesIfNeeded(externalLogFolder)){
                return false;
            }

            return copyLogFiles(path);
        } else {
            Logger.e(TAG + ": prepareAndCopyLogFiles failed");
            return false;
        }
    }

    /**
     * Returns true if at least one file was copied, even when some copies failed. For example,
     * with 3 log files and 1 IOException, an error is logged and the result is true. With 0 files
     * in the folder the result is false.
     */
    private boolean copyLogFiles(String path) {
        if (LoggerUtils.getBuilder() == null || LoggerUtils.getBuilder().getFolder() == null) {
            Logger.e(TAG + ": copyLogFiles failed");
            return false;
        }

        File file = new File(LoggerUtils.getBuilder().getFolder());
        // listFiles returns null when the path is not a readable directory, which ends in the
        // failure branch below.
        File[] files = file.listFiles();
        if (files != null) {
            int totalFilesInt = files.length;
            int copiedFilesCountInt = 0;

            for (File fileToCopy : files) {
                // Each copy keeps the source file name inside the external folder.
                File destinationFile = new File(path, fileToCopy.getName());
                try {
                    Utils.copy(fileToCopy, destinationFile);
                    copiedFilesCountInt++;
                } catch (IOException e) {
                    Logger.e(e, TAG + ": file couldn't be copied");
                }
            }

            if(totalFilesInt != copiedFilesCountInt){
                Logger.e(TAG + ": not all Log files could be copied");
            }

            return copiedFilesCountInt > 0;
        }
        Logger.e(TAG + ": copyLogFiles failed");
        return false;
    }

    /**
     * Returns true when the folder cannot be listed, treating that as nothing to delete. Otherwise
     * it returns true only if every entry's delete succeeded; a non-empty subdirectory makes
     * delete return false and so fails the whole check.
     */
    private boolean deleteOldExternalFilesIfNeeded(File externalLogFolder) {
        File[] log = externalLogFolder.listFiles();
        if (log != null) {
            int filesToDeleteInt = log.length;
            int deletedFilesCountInt = 0;

            for (File file : log) {
                if (file.delete()) {
                    deletedFilesCountInt++;
                }
            }

            boolean isSuccess = filesToDeleteInt == deletedFilesCountInt;
            if (isSuccess) {
                Logger.d(TAG + ": deleteOldExternalFilesIfNeeded: Success");
            } else {
                Logger.e(TAG + ": deleteOldExternalFilesIfNeeded: Failure");
            }
            return isSuccess;
        }
        Logger.d(TAG + ": deleteOldExternalFilesIfNeeded: Not needed");
        return true;
    }

    /**
     * Reads the same DrareNexLogger folder that prepareAndCopyLogFiles filled. It returns silently
     * if external storage is unavailable.
     */
    void executeMailIntent() {
        File externalDir = Environment.getExternalStorageDirectory();
        if (externalDir == null) {
            return;
        }
        String pathString = externalDir.getAbsolutePath()  + File.separatorChar + "DrareNexLogger";

        Intent intent = new Intent(android.content.Intent.ACTION_SEND_MULTIPLE);
        // The message/rfc822 type limits the chooser to apps that handle email messages.
        intent.setType("message/rfc822");
        intent.putExtra(Intent.EXTRA_EMAIL, new String[]{"support@mail.example"});
        // The subject and body name the user from the stored credentials, not the userInfo passed
        // to showDialog.
        LoginRequest userRequest = Api.getUserNameAndPassFromCredentials();
        intent.putExtra(Intent.EXTRA_SUBJECT, "Spikko logs for user " + userRequest.getUsername());
        intent.putExtra(Intent.EXTRA_TEXT, "Spikko logs for user " + userRequest.getUsername());
        addFiles(pathString, intent);
        // The read-URI permission lets the chosen mail app open the content URIs attached below.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        context.startActivity(Intent.createChooser(intent, "Send mail..."));
    }

    /**
     * Builds one content URI per file through the provider whose authority is the package name
     * plus ".provider". If the folder cannot be listed, no EXTRA_STREAM is added and the mail goes
     * out without attachments.
     */
    private void addFiles(final String pathString, Intent intent) {
        File dir = new File(pathString);
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        ArrayList<Uri> uris = new ArrayList<>();
        for (File file : files) {
            File file2 = new File(pathString + File.separatorChar + file.getName());
            final Uri contentUri = SpikkoFileProvider.getUriForFile(context,
                    context.getApplicationContext().getPackageName() + ".provider",
                    file2);
            uris.add(contentUri);
        }
        intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
    }

    /**
     * Builds a question dialog explaining that debugging needs storage access. Its positive button
     * leads to the app's settings page.
     */
    private void showStorageDialog() {
        QuestionDialog dialog = getStorageDialog();
        dialog.setTitleResId(R.string.debug_warning);
        dialog.setQuestionResId(R.string.debug_needs_storage_access);
        dialog.setPositiveButtonResId(R.string.go_to_settings);
        dialog.setNegativeButtonResId(R.string.cancel);
        dialog.show();
    }

    private QuestionDialog getStorageDialog() {
        return new QuestionDialog(context, new QuestionDialog.QuestionDialogListener() {
            @Override
            public void onQuestionDialogPositiveClicked() {
                // The package-scheme URI opens this app's own details screen in system settings,
                // where the user can grant permissions.
                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                Uri uri = Uri.fromParts("package", context.getPackageName(), null);
                intent.setData(uri);
                context.startActivity(intent);
            }

            @Override
            public void onQuestionDialogNegativeClicked() {
            }
        });
    }

    /**
     * Repeats the long-press branch once storage permission is reported as granted, using the
     * context stored by showDialog.
     */
    public void onRequestPermissionsResultGranted() {
        if (prepareAndCopyLogFiles()) {
            executeMailIntent();
        } else {
            Toast.makeText(context, "Log files couldn't be located", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Shows the same toast as a failed copy, since without permission no logs can be gathered.
     */
    public void onRequestPermissionsResultDenied() {
        Toast.makeText(context, "Log files couldn't be located", Toast.LENGTH_LONG).show();
    }

    public interface ChangePasswordDialogListener{
        void onForgotPasswordClicked();
        /**
         * Receives the still-open dialog after a successful update, leaving dismissal to the
         * implementer.
         */
        void getUserFromServer(Dialog dialog);
    }
}
