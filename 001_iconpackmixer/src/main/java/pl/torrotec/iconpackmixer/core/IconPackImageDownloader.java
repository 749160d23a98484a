package pl.torrotec.iconpackmixer.core;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.AdaptiveIconDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Build;
import android.util.DisplayMetrics;

import com.nostra13.universalimageloader.core.assist.ContentLengthInputStream;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;

public class IconPackImageDownloader
    extends BaseImageDownloader {
    public IconPackImageDownloader(Context context) {
        super(context);
    }

    /**
     * Both branches rasterise to a Bitmap, compress it losslessly to PNG in memory and wrap the
     * bytes in a ContentLengthInputStream, so the loader knows the exact length.
     */
    @Override
    protected InputStream getStreamFromOtherSource(String imageUri, Object extra) {
        ContentLengthInputStream is = null;
        if (imageUri.startsWith("iconPack://")) {
            try {
                // Format: iconPack://<packageName>:<drawableName>
                String v = imageUri.substring("iconPack://".length());
                String packageName = v.substring(0, v.indexOf(":"));
                String iconName = v.substring(v.indexOf(":") + 1);
                ApplicationInfo app = context.getPackageManager().getApplicationInfo(packageName, PackageManager.GET_META_DATA);
                Resources res = context.getPackageManager().getResourcesForApplication(app);

                // getIdentifier returns 0 when the pack has no such drawable, so the check skips
                // it and the stream stays null.
                int resId = res.getIdentifier(iconName, "drawable", packageName);
                if (resId > 0) {
                    Drawable d = res.getDrawable(resId);

                    Bitmap b;
                    // A non-bitmap drawable with no intrinsic size reports -1, so createBitmap
                    // throws and the catch leaves the result null.
                    if (d instanceof BitmapDrawable) {
                        b = ((BitmapDrawable) d).getBitmap();
                    } else {
                        // A vector or adaptive drawable is drawn at its own size.
                        b = Bitmap.createBitmap(d.getIntrinsicWidth(), d.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
                        d.setBounds(0, 0, b.getWidth(), b.getHeight());
                        d.draw(new Canvas(b));
                    }
                    int width = b.getWidth();
                    int height = b.getHeight();
                    int maxSize = 256;

                    // Only the width is compared with the limit, and the height is halved
                    // alongside it to keep the ratio. A 1000x600 bitmap becomes 500x300 and then
                    // 250x150, while 512x512 stops at 256x256.
                    while (width > maxSize) {
                        height /= 2;
                        width /= 2;
                    }
                    Bitmap resized = Bitmap.createScaledBitmap(b, width, height, true);
                    ByteArrayOutputStream bos = new ByteArrayOutputStream();
                    resized.compress(Bitmap.CompressFormat.PNG, 100, bos);
                    byte[] bitmapdata = bos.toByteArray();
                    ByteArrayInputStream bs = new ByteArrayInputStream(bitmapdata);
                    is = new ContentLengthInputStream(bs, bitmapdata.length);

                    // b belongs to the pack's cached drawable, and resized is b itself when no
                    // scaling was needed: only a scaled copy is ours to recycle.
                    if (resized != b) {
                        resized.recycle();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (imageUri.startsWith("packageIcon://")) {
            try {
                String packageName = imageUri.substring("packageIcon://".length());
                ApplicationInfo app = context.getPackageManager().getApplicationInfo(packageName, PackageManager.GET_META_DATA);
                Resources res = context.getPackageManager().getResourcesForApplication(app);

                // Requests the 480 dpi (xxhdpi) variant of the manifest icon. No resizing follows
                // in this branch, so the PNG keeps that drawable's size.
                Drawable d = res.getDrawableForDensity(app.icon, DisplayMetrics.DENSITY_XXHIGH, null);

                Bitmap b = null;

                if ((d instanceof BitmapDrawable)) {
                    b = ((BitmapDrawable) d).getBitmap();
                } else if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) && (d instanceof AdaptiveIconDrawable)) {
                    AdaptiveIconDrawable adaptiveIcon = (AdaptiveIconDrawable) d;

                    // The background is listed first so the LayerDrawable draws it beneath the
                    // foreground, flattening the adaptive icon into one image at the layers'
                    // intrinsic size.
                    Drawable[] layers = {adaptiveIcon.getBackground(), adaptiveIcon.getForeground()};

                    LayerDrawable layerDrawable = new LayerDrawable(layers);

                    b = Bitmap.createBitmap(layerDrawable.getIntrinsicWidth(), layerDrawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
                    Canvas canvas = new Canvas(b);
                    layerDrawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
                    layerDrawable.draw(canvas);
                }


                // b stays null for drawable types other than bitmaps and, on API 26 and above,
                // adaptive icons, which leaves the result null.
                if (b != null) {
                    ByteArrayOutputStream bos = new ByteArrayOutputStream();
                    b.compress(Bitmap.CompressFormat.PNG, 100, bos);
                    byte[] bitmapdata = bos.toByteArray();
                    ByteArrayInputStream bs = new ByteArrayInputStream(bitmapdata);
                    is = new ContentLengthInputStream(bs, bitmapdata.length);

                    // A BitmapDrawable's bitmap is shared through the pack's drawable cache: only the
                    // one drawn here is ours to recycle.
                    if (!(d instanceof BitmapDrawable)) {
                        b.recycle();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return is;
    }
}
