package pl.torrotec.iconpackmixer;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;

import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

import pl.torrotec.iconpackmixer.core.IconPackImageDownloader;

/**
 * Sets up ImageLoader, with IconPackImageDownloader for the iconPack:// and packageIcon:// URIs,
 * before any screen loads an icon. currentDialog is the premium dialog on screen, if any.
 */
public class App extends Application {
    public static AlertDialog currentDialog;

    @Override
    public void onCreate() {
        super.onCreate();

        final DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(false)
                .imageScaleType(ImageScaleType.NONE);

        Context application = getApplicationContext();

        ImageLoaderConfiguration.Builder config = new ImageLoaderConfiguration.Builder(application)
                .defaultDisplayImageOptions(builder.build())
                .imageDownloader(new IconPackImageDownloader(application))
                .threadPriority(Thread.MAX_PRIORITY)
                .threadPoolSize(4)
                .memoryCache(new WeakMemoryCache())
                .tasksProcessingOrder(QueueProcessingType.LIFO);

        ImageLoader.getInstance().init(config.build());
    }
}
