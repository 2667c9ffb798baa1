/*
 * Downloads an app update and hands it to the system installer. On start it reads the saved
 * "appConfig" JSON to build the download URL, asks for storage and install permissions, and runs
 * the download off the main thread through TaskRunner, with the progress bar passed in. When the
 * file comes back, it is installed only if it parses as a package archive with this app's own
 * package name; a null result or a foreign archive instead shows a continue button that leads to
 * HomeActivity.
 */
package com.drasazo.boostwsvpn;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.activity.EdgeToEdge;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.FileProvider;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import com.drasazo.boostwsvpn.Models.getDeviceOrCreateModel;
import com.drasazo.boostwsvpn.Utils.GlobalConfig;
import com.drasazo.boostwsvpn.Utils.LongRunner.LongRunningTask;
import com.drasazo.boostwsvpn.Utils.LongRunner.TaskRunner;
import com.drasazo.boostwsvpn.Utils.TracerMonitoring;
import com.google.gson.Gson;

import java.io.File;
import java.util.Objects;

public class UpdateActivity extends AppCompatActivity {

    /**
     * This request code is passed to requestPermissions so a result callback could tell this
     * request apart.
     */
    private static final int REQUEST_EXTERNAL_STORAGE = 1;
    /**
     * All three permissions are requested together whenever the write permission is missing.
     */
    private static final String[] PERMISSION_STORAGE = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.REQUEST_INSTALL_PACKAGES
    };

    ProgressBar progressBarUpdate;
    Button continueBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EdgeToEdge.enable(this);
        setContentView(R.layout.activity_update);
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.main), (v, insets) -> {
            Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
            v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom);
            return insets;
        });

        TracerMonitoring.setTracer(this);
        GlobalConfig globalConfig = new GlobalConfig(UpdateActivity.this);
        Gson gson = new Gson();
        // Expects "appConfig" to have been saved earlier; its settings supply both parts of the
        // download URL.
        getDeviceOrCreateModel currentApp = gson.fromJson(globalConfig.getSharedConfig("appConfig"), getDeviceOrCreateModel.class);
        // The permission request is asynchronous, so the download below starts without waiting for
        // the user's answer.
        verifyStoragePermission(this);
        progressBarUpdate = findViewById(R.id.progressBar);
        continueBtn = findViewById(R.id.continueBtn);

        // The URL joins the base API address and the download path with a slash, e.g. base "A" and
        // path "B" give "A/B".
        new TaskRunner().executeAsync(new LongRunningTask(currentApp.getSettings().getBaseApiUrl() + "/" + currentApp.getSettings().getBaseDownloadUrl(), getApplicationContext(), progressBarUpdate), (downloadedFile) -> {
            // A null result from the task means the download produced no file; the user gets a way
            // back to home instead of an install prompt.
            if (Objects.equals(downloadedFile, null)) {
                runOnUiThread(() -> {
                    continueBtn.setVisibility(View.VISIBLE);
                    continueBtn.setOnClickListener((view) -> {
                        showHomeActivity();
                    });
                    Toast.makeText(UpdateActivity.this, "Ошибка обновления.", Toast.LENGTH_LONG).show();
                });
                return;
            }

            if (downloadedFile.exists()) {
                // An archive that cannot be parsed, or that belongs to another package, is refused
                // with the same fallback as a failed download.
                if (!isOwnPackageArchive(downloadedFile)) {
                    runOnUiThread(() -> {
                        continueBtn.setVisibility(View.VISIBLE);
                        continueBtn.setOnClickListener((view) -> {
                            showHomeActivity();
                        });
                        Toast.makeText(UpdateActivity.this, "Ошибка обновления.", Toast.LENGTH_LONG).show();
                    });
                    return;
                }
                Intent intent = new Intent(Intent.ACTION_INSTALL_PACKAGE);
                // The installer reads the file through a FileProvider content URI, so it needs
                // this read grant to open it.
                intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                intent.setDataAndType(FileProvider
                        .getUriForFile(UpdateActivity.this, "com.drasazo.boostwsvpn.UpdateActivity.provider", downloadedFile),
                        "application/vnd.android.package-archive");
                startActivity(intent);
            }


        });
    }

    /**
     * Checks only WRITE_EXTERNAL_STORAGE, but when that is missing it asks for every entry in
     * PERMISSION_STORAGE at once.
     */
    public static void verifyStoragePermission(Activity activity) {

        int permission = ActivityCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (permission != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(activity, PERMISSION_STORAGE, REQUEST_EXTERNAL_STORAGE );
        }
    }

    /**
     * getPackageArchiveInfo returns null for a file it cannot parse as a package, so both a
     * corrupt download and one with another package name give false.
     */
    private boolean isOwnPackageArchive(File apk) {
        PackageInfo archive = getPackageManager().getPackageArchiveInfo(apk.getAbsolutePath(), 0);
        return archive != null && getPackageName().equals(archive.packageName);
    }

    /**
     * Clears this screen with finish() so Back does not return to the update screen.
     */
    private void showHomeActivity() {
        Intent intent = new Intent();
        intent.setClass(UpdateActivity.this, HomeActivity.class);
        startActivity(intent);
        finish();
    }
}
