// Stand-in for androidx.collection's SimpleArrayMap: a plain key/value map.
package collection;

import java.util.HashMap;

public class SimpleArrayMap extends HashMap<Object, Object> {
}
