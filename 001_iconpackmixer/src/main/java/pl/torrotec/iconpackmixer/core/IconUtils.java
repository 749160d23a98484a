/*
 * Groups helpers used around export and purchase: saving an icon Bitmap as a PNG under the app's
 * external files folder, showing the premium dialog whose button starts a purchase through
 * BillingManager with a lazily decrypted key, deleting a file tree, and decoding Base64. The two
 * action strings name local broadcasts, and PngExporter sends showDoneAction after a successful
 * PNG export.
 */
package pl.torrotec.iconpackmixer.core;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.widget.Button;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;

import pl.torrotec.iconpackmixer.App;
import pl.torrotec.iconpackmixer.R;
import pl.torrotec.iconpackmixer.model.IconPackInfo;
import pl.torrotec.iconpackmixer.model.XorCipher;

public class IconUtils {
    public static String showDoneAction = "BROADCAST_SHOW_DONE";
    public static String newIconpackAction = "BROADCAST_NEW_ICONPACK";
    private static String cachedKey = null;

    // Returns the export folder the PNG was written to, or null on failure.
    public static File saveIconPng(Context context, Bitmap icon, IconPackInfo iconPackInfo) {
        File folder = null;
        try {
            // Any invalid input jumps to the catch, so a null, recycled or unlabeled icon yields
            // null in the same way an I/O failure does.
            if ((icon == null) || (icon.isRecycled()) || (iconPackInfo == null) || (TextUtils.isEmpty(iconPackInfo.getAppLabel()))) {
                throw new Exception();
            }

            folder = new File(context.getExternalFilesDir(null) + "/export/png/");
            if (!folder.exists()) {
                folder.mkdirs();
            }

            // The name is built from the label and the current millisecond, for example
            // icon_Phone_<millis>.png. The caller gets the folder, not this file.
            File file = new File(folder, "icon_" + iconPackInfo.getAppLabel() + "_" + System.currentTimeMillis() + ".png");
            if (!file.exists()) {
                file.createNewFile();
            }

            ByteArrayOutputStream bos = new ByteArrayOutputStream();

            icon.compress(Bitmap.CompressFormat.PNG, 100, bos);

            // The PNG is built fully in memory first. The stream opened without append replaces
            // any existing content.
            try (FileOutputStream fos = new FileOutputStream(file, false)) {
                fos.write(bos.toByteArray());
            }
        } catch (Exception e) {
            e.printStackTrace();
            folder = null;
        }
        return folder;
    }

    public static String getCachedKey() {
        // The key is decrypted on first use and kept for the life of the process, so later calls
        // reuse the same string.
        if (cachedKey == null) {
            cachedKey = XorCipher.decrypt("");
        }
        return cachedKey;
    }

    public static void showPremiumDialog(final Activity activity, final BillingManager billingManager) {
        // Dismisses whichever dialog App tracks so only one is on screen, then records this one in
        // its place.
        if ((App.currentDialog != null) && (App.currentDialog.isShowing())) {
            App.currentDialog.dismiss();
            App.currentDialog = null;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setView(R.layout.dialog_premium);
        builder.setPositiveButton(R.string.support_author, null);
        builder.setNegativeButton(R.string.close, null);
        AlertDialog alert = builder.create();
        alert.show();
        App.currentDialog = alert;
        // getButton returns the button only after show(). Setting its listener directly replaces
        // the dialog's own handler, so a tap starts the purchase without closing the dialog.
        Button button = alert.getButton(AlertDialog.BUTTON_POSITIVE);

        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (billingManager != null) {
                    billingManager.launchPurchase(IconUtils.getCachedKey(), activity);
                }
            }
        });
    }

    public static void deleteRecursively(File file) {
        // Children are deleted first because File.delete fails on a non-empty directory.
        if (file.isDirectory()) {
            for (File child : file.listFiles()) {
                deleteRecursively(child);
            }
        }
        file.delete();
    }

    public static byte[] decodeBase64(String str) {
        return Base64.decode(str, Base64.DEFAULT);
    }
}
