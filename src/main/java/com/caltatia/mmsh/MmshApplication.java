/*
 * Sets up process-wide state once when the app starts. It publishes the Application object through
 * a static field, configures the shared image loader with a disk cache on external storage,
 * creates a main-thread Handler and installs the crash handler. Other code reaches these through
 * getInstance() and getHandler(), which return null if called before onCreate has run.
 */
package com.caltatia.mmsh;

import android.app.Application;
import android.content.Context;
import android.os.Environment;
import android.os.Handler;

import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

import java.io.File;

public class MmshApplication extends Application {

    /**
     * Assigned in onCreate, so it is null until the Application has been created.
     */
    public static MmshApplication instance;

    public Context context;

    /**
     * Created in onCreate, which runs on the main thread, so work posted to this Handler runs on
     * the UI thread.
     */
    public Handler handler;

    @Override
    public void onCreate() {
        super.onCreate();

        instance = this;

        // Configures the loader before any activity is created, because the loader must be
        // initialised before it is first used.
        initImageLoader();
        handler = new Handler();
        context = getApplicationContext();
        CrashHandler.create(this);
    }

    public Handler getHandler() {
        return handler;
    }

    /**
     * Evaluated once, when the class loads, to a fixed ImageCache folder nested under the external
     * storage root.
     */
    public static final String DEFAULT_CACHE_FOLDER = Environment
            .getExternalStorageDirectory().getAbsolutePath()
            + File.separator
            + "keegoo"
            + File.separator + "mmsh" + File.separator + "ImageCache";

    private void initImageLoader() {
        // LIFO loads the most recently requested images first, and the worker threads run one step
        // below normal priority. Cached files are named by MD5 hash, and the unlimited disk cache
        // never evicts by size.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
                getApplicationContext()).denyCacheImageMultipleSizesInMemory()
                .threadPriority(Thread.NORM_PRIORITY - 1)
                .denyCacheImageMultipleSizesInMemory()
                .discCache(new UnlimitedDiskCache(new File(DEFAULT_CACHE_FOLDER)))
                .discCacheFileNameGenerator(new Md5FileNameGenerator())
                .tasksProcessingOrder(QueueProcessingType.LIFO).build();

        ImageLoader.getInstance().init(config);

    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        // Asks the runtime for a garbage collection when the system reports low memory.
        System.gc();
    }

    public static MmshApplication getInstance() {
        return instance;
    }
}
