// Stand-in for androidx.core's FontRequestWorker: its typeface cache, executor, pending replies and fetch.
package provider;

import android.content.Context;

import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import androidx.collection.LruCache;
import androidx.collection.SimpleArrayMap;

public final class FontRequestWorker {

    public static final LruCache cache = new LruCache(16);
    public static final ThreadPoolExecutor executor =
            new ThreadPoolExecutor(0, 1, 10000, TimeUnit.MILLISECONDS, new LinkedBlockingDeque<>());
    public static final Object lock = new Object();
    public static final SimpleArrayMap pendingReplies = new SimpleArrayMap();

    public static FontFetchResult request(String id, Context context, FontRequest request, int style) {
        // Returns an empty result without fetching, unlike androidx, which queries the font
        // provider.
        return new FontFetchResult();
    }
}
