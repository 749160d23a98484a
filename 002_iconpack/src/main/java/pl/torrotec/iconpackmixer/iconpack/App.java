/*
 * Sets up the shared ImageLoader once when the application starts, so later displayImage calls,
 * such as those in IconAdapter, use these defaults: memory-only caching, unscaled images, four
 * top-priority threads, a weak-reference memory cache and newest-first loading.
 */
package pl.torrotec.iconpackmixer.iconpack;

import android.app.Application;
import android.content.Context;

import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

public class App extends Application {
    @Override
    public void onCreate() {
        super.onCreate();

        final DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(false)
                .imageScaleType(ImageScaleType.NONE);

        Context application = getApplicationContext();

        // Uses the application context rather than an activity, so the singleton does not hold on
        // to an activity after it closes.
        ImageLoaderConfiguration.Builder config = new ImageLoaderConfiguration.Builder(application)
                .defaultDisplayImageOptions(builder.build())
                .threadPriority(Thread.MAX_PRIORITY)
                .threadPoolSize(4)
                .memoryCache(new WeakMemoryCache())
                .tasksProcessingOrder(QueueProcessingType.LIFO);

        // This must run before any displayImage call, and init is done only once per process here.
        ImageLoader.getInstance().init(config.build());
    }
}
