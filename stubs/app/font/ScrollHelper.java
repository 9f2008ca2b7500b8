// Stand-in for androidx.core's TypefaceCompatApi24Impl: usable when its reflected method was found.
package app.font;

import java.lang.reflect.Method;

import config.AppConfig;

public class ScrollHelper extends AppConfig {

    public static Method fontMethod;
}
