/*
 * Runs a runtime permission request for a caller that starts it for a result. Callers launch it
 * through either static startForResult, which puts the permission names in the intent, and
 * onCreate throws if that extra is absent. Each onResume asks PermissionsChecker whether any
 * permission is still missing, then either requests the missing ones or finishes with
 * RESULT_CANCELED. The shouldCheck flag links the request callback to the next onResume. After a
 * denial it is cleared so the resume that follows the system prompt does not request again, and a
 * dialog then offers to quit with RESULT_QUIT or to open the app's settings page.
 */
package cn.fenletro.hrbp.utils.permissions;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;

import cn.fenletro.hrbp.R;

/**
 * Description: 权限启动申请页面
 */
public class PermissionsActivity extends AppCompatActivity {

    /**
     * Key for the permission array in the launching intent; both onCreate and
     * getRequestedPermissions depend on it.
     */
    private static final String EXTRA_PERMISSION = "com.kjm.app.permission.extra_permission";

    private static final String PACKAGE_PREFIX = "package:";
    /**
     * Code for the internal requestPermissions call only; the caller's own requestCode goes to
     * startActivityForResult and is unrelated.
     */
    public static final int REQUEST_CODE = 0;
    /**
     * Returned when the denied dialog is shown and the page is left without every permission held.
     */
    public static final int RESULT_QUIT = 1;
    /**
     * Equals Activity.RESULT_CANCELED, so a caller sees the platform's cancel code when every
     * permission is held.
     */
    private static final int RESULT_CANCELED = 0;

    private PermissionsChecker checker;
    /**
     * When false, the next onResume skips its check once and resets the flag to true.
     */
    private boolean shouldCheck;

    public static void startForResult(Fragment fragment, int requestCode, String... permission) {
        Intent intent = new Intent(fragment.getActivity(), PermissionsActivity.class);
        intent.putExtra(EXTRA_PERMISSION, permission);
        fragment.startActivityForResult(intent, requestCode);
    }

    public static void startForResult(Activity activity, int requestCode, String... permission) {
        Intent intent = new Intent(activity, PermissionsActivity.class);
        intent.putExtra(EXTRA_PERMISSION, permission);
        ActivityCompat.startActivityForResult(activity, intent, requestCode, null);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Refuses a plain launch, because later steps read the permission array from this extra.
        if (getIntent() == null || !getIntent().hasExtra(EXTRA_PERMISSION)) {
            throw new RuntimeException("PermissionsActivity需要使用静态startActivityForResult方法启动!");
        }

        setContentView(R.layout.activity_permissions);

        checker = new PermissionsChecker(this);
        shouldCheck = true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Trace after a denial: the callback clears the flag, the resume after the prompt only
        // sets it back to true, and a later resume such as returning from settings checks again.
        if (shouldCheck) {
            String[] permissions = getRequestedPermissions();
            if (checker.lacksPermissions(permissions)) {
                requestMissingPermissions(permissions);
            } else {
                // Nothing missing, so the page closes at once with the cancel code.
                cancelAndFinish();
            }
        } else {
            shouldCheck = true;
        }
    }

    private String[] getRequestedPermissions() {
        return getIntent().getStringArrayExtra(EXTRA_PERMISSION);
    }

    private void requestMissingPermissions(String... permissions) {
        ActivityCompat.requestPermissions(this, permissions, REQUEST_CODE);
    }

    private void cancelAndFinish() {
        setResult(RESULT_CANCELED);
        finish();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // A mismatched request code is treated as a denial, and an empty grantResults array passes
        // allGranted, since its loop never returns false.
        if (requestCode == REQUEST_CODE && allGranted(grantResults)) {
            shouldCheck = true;
            cancelAndFinish();
        } else {
            shouldCheck = false;
            showPermissionDeniedDialog();
        }
    }

    private boolean allGranted(@NonNull int[] grantResults) {
        for (int result : grantResults) {
            if (result == PackageManager.PERMISSION_DENIED) {
                return false;
            }
        }
        return true;
    }

    private void showPermissionDeniedDialog() {
        // Set before the dialog, so leaving the page by any route other than a successful later
        // check still reports RESULT_QUIT.
        setResult(RESULT_QUIT);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.help);
        builder.setMessage(R.string.string_help_text);
        builder.setNegativeButton(R.string.quit, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                setResult(RESULT_QUIT);
                finish();
            }
        });
        builder.setPositiveButton(R.string.settings, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The page stays open, so coming back from settings resumes it with shouldCheck
                // true and re-runs the check.
                openAppSettings();
            }
        });
        builder.show();
    }

    private void openAppSettings() {
        Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.setData(Uri.parse(PACKAGE_PREFIX + getPackageName()));
        startActivity(intent);
    }

}
