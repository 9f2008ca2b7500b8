// Stand-in for androidx.core's TypefaceCompatApi28Impl.
package app.font;

import config.AppConfig;

public class FontApi28 extends AppConfig {
}
