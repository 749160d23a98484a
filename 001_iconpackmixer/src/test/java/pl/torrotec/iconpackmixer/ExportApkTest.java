package pl.torrotec.iconpackmixer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static pl.torrotec.iconpackmixer.ConfirmTest.confirmPage;
import static pl.torrotec.iconpackmixer.ConfirmTest.startWithSelection;
import static pl.torrotec.iconpackmixer.SelectIconsTest.pixel;
import static pl.torrotec.iconpackmixer.SelectIconsTest.selectList;
import static pl.torrotec.iconpackmixer.SelectIconsTest.selected;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.provider.Settings;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import java.io.File;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import pl.torrotec.iconpackmixer.core.IconPackExporter;
import pl.torrotec.iconpackmixer.core.SingletonIconSelection;
import pl.torrotec.iconpackmixer.model.IconPackInfo;

public class ExportApkTest extends Phone {
    static final String PACK = "pl.torrotec.iconpackmixer.iconpack";

    static String run(String... command) throws Exception {
        Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
        String output = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        assertEquals(output, 0, process.waitFor());
        return output;
    }

    /** Selects pack A's mail icon and pack B's browser icon and saves, unpaid. */
    static File save(MainActivity_ activity) throws Exception {
        tap(row(selectList(activity), 5));
        confirmPage(activity).findViewById(R.id.buttonMix).performClick();
        waitUntil(() -> activity.findViewById(R.id.layoutDone).getVisibility() == View.VISIBLE);
        return new File(activity.getExternalFilesDir(null), "iconpack/iconpack.apk");
    }

    @Test
    public void saveBuildsSignedPackThatInstallsAndScansBackExactly() throws Exception {
        shadowOf(pm()).setCanRequestPackageInstalls(false);
        MainActivity_ activity = startWithSelection();
        File apk = save(activity);
        assertTrue(run("apksigner", "verify", "--verbose", apk.getPath()).contains("Verified using v2 scheme (APK Signature Scheme v2): true"));
        assertTrue(run("aapt", "dump", "badging", apk.getPath()).contains("package: name='" + PACK + "'"));

        ShadowActivity.IntentForResult settings = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, settings.intent.getAction());
        assertEquals(IconPackExporter.UNKNOWN_SOURCES_REQUEST, settings.requestCode);
        shadowOf(pm()).setCanRequestPackageInstalls(true);
        shadowOf(activity).receiveResult(settings.intent, Activity.RESULT_OK, null);
        Intent install = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_INSTALL_PACKAGE, install.getAction());
        assertEquals("content://pl.torrotec.iconpackmixer.provider/iconpack/iconpack.apk", install.getDataString());

        shadowOf(pm()).removeResolveInfosForIntent(new Intent(ADW_THEMES), "com.example.packa");
        shadowOf(pm()).removeResolveInfosForIntent(new Intent(GO_THEMES), "com.example.packb");
        installPack(apk, PACK, "My Icon Pack", ADW_THEMES);
        activity.finish();
        RecyclerView list = selectList(start());
        waitUntil(() -> list.getAdapter() != null);
        // top, [Alpha Mail] icon_0, [Browser] icon_1, bottom
        assertEquals(6, list.getAdapter().getItemCount());
        ImageView mail = row(list, 2).findViewById(R.id.imageView);
        ImageView browser = row(list, 4).findViewById(R.id.imageView);
        waitUntil(() -> mail.getDrawable() != null && browser.getDrawable() != null);
        assertEquals(Color.rgb(30, 136, 229), pixel(mail));
        assertEquals(Color.rgb(67, 160, 71), pixel(browser));
    }

    @Test
    public void withInstallPermissionInstallsAtOnceAndFailedBuildShowsError() throws Exception {
        shadowOf(pm()).setCanRequestPackageInstalls(true);
        MainActivity_ activity = startWithSelection();
        save(activity);
        Intent install = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_INSTALL_PACKAGE, install.getAction());
        assertTrue((install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);

        IconPackInfo gone = new IconPackInfo();
        gone.setName("icon");
        gone.setPackageName("com.example.gone");
        gone.setIconPackPackageName("com.example.uninstalled");
        SingletonIconSelection.getInstance_(activity).select(gone);
        confirmPage(activity).findViewById(R.id.buttonMix).performClick();
        String error = activity.getString(R.string.error_export_apk);
        waitUntil(() -> error.equals(String.valueOf(shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).getMessage())));
        assertEquals(3, selected(activity).size());
    }
}
