// Stand-in for androidx.collection's LruCache (the platform's does the same).
package collection;

public class LruCache extends android.util.LruCache<Object, Object> {

    public LruCache(int maxSize) {
        super(maxSize);
    }
}
