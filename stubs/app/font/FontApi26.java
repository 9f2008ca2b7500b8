// Stand-in for androidx.core's TypefaceCompatApi26Impl.
package app.font;

import config.AppConfig;

public class FontApi26 extends AppConfig {
}
