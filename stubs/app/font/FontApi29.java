// Stand-in for androidx.core's TypefaceCompatApi29Impl.
package app.font;

import config.AppConfig;

public class FontApi29 extends AppConfig {
}
