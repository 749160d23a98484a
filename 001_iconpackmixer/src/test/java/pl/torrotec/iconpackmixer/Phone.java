package pl.torrotec.iconpackmixer;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.content.FileProvider;
import android.view.MotionEvent;
import android.view.View;
import android.support.v7.widget.RecyclerView;

import com.android.vending.billing.BillingService;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.androidannotations.api.BackgroundExecutor;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowPackageManager;

import pl.torrotec.iconpackmixer.core.BillingManager;
import pl.torrotec.iconpackmixer.core.SingletonBillingManager;
import pl.torrotec.iconpackmixer.core.SingletonIconSelection;

/**
 * The Robolectric phone for the mixer's tests: installs apps and the icon packs that the build makes
 * from src/test/packs, starts the mixer and waits for its background work.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public abstract class Phone {
    static final String ADW_THEMES = "org.adw.launcher.THEMES";
    static final String GO_THEMES = "com.gau.go.launcherex.theme";

    static PackageManager pm() {
        return RuntimeEnvironment.getApplication().getPackageManager();
    }

    /** An app with a launcher activity PKG.Main. */
    static void installApp(String pkg, String label) {
        ApplicationInfo app = new ApplicationInfo();
        app.packageName = pkg;
        app.nonLocalizedLabel = label;
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = app;
        shadowOf(pm()).installPackage(info);
        ComponentName main = new ComponentName(pkg, pkg + ".Main");
        shadowOf(pm()).addActivityIfNotPresent(main);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(pm()).addIntentFilterForActivity(main, filter);
    }

    /** Installs an icon pack APK whose activity answers the launcher theme action. */
    static void installPack(File apk, String pkg, String label, String action) throws Exception {
        AssetManager assets = AssetManager.class.newInstance();
        assets.addAssetPath(apk.getAbsolutePath());
        Resources own = RuntimeEnvironment.getApplication().getResources();
        Resources res = new Resources(assets, own.getDisplayMetrics(), own.getConfiguration());
        ApplicationInfo app = new ApplicationInfo();
        app.packageName = pkg;
        app.nonLocalizedLabel = label;
        app.sourceDir = apk.getAbsolutePath();
        app.icon = res.getIdentifier("ic_launcher", "drawable", pkg);
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = app;
        shadowOf(pm()).installPackage(info);
        ShadowPackageManager.resources.put(pkg, res);
        ResolveInfo resolve = new ResolveInfo();
        resolve.activityInfo = new ActivityInfo();
        resolve.activityInfo.packageName = pkg;
        resolve.activityInfo.name = pkg + ".Main";
        resolve.activityInfo.applicationInfo = app;
        shadowOf(pm()).addResolveInfoForIntent(new Intent(action), resolve);
    }

    static void installPack(String name, String action) throws Exception {
        installPack(new File("target/packs/" + name + ".apk"), "com.example." + name, "Pack " + name, action);
    }

    static MainActivity_ start() {
        MainActivity_ activity = Robolectric.buildActivity(MainActivity_.class).setup().get();
        idle();
        return activity;
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
    }

    /** Runs the main looper until the condition holds, while background threads work. */
    static void waitUntil(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            idle();
            Thread.sleep(10);
        }
        idle();
        if (!condition.getAsBoolean()) {
            throw new AssertionError("timed out");
        }
    }

    static <T extends Fragment> T page(MainActivity_ activity, Class<T> type) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return type.cast(fragment);
            }
        }
        throw new AssertionError(type);
    }

    /** The row at an adapter position, scrolled into view. */
    static View row(RecyclerView list, int position) {
        list.scrollToPosition(position);
        idle();
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    static void tap(View view) {
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        idle();
    }

    /** Frames come with the clock, so that the welcome logo's endless animation lets the looper idle. */
    @Before
    public void pauseFrames() {
        ShadowChoreographer.setPaused(true);
        ShadowChoreographer.setFrameDelay(Duration.ofMillis(15));
    }

    @After
    public void resetApp() throws Exception {
        ImageLoader.getInstance().destroy();
        BackgroundExecutor.setExecutor(BackgroundExecutor.DEFAULT_EXECUTOR);
        BillingService.setPurchased(BillingManager.PREMIUM_SKU, false);
        for (Class<?> singleton : new Class<?>[] {SingletonIconSelection.class, SingletonBillingManager.class}) {
            Field instance = singleton.getDeclaredField("instance_");
            instance.setAccessible(true);
            instance.set(null, null);
        }
        App.currentDialog = null;
        // FileProvider keeps each authority's roots, which name the previous test's folders.
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
    }
}
