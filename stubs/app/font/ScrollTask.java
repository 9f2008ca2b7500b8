// Stand-in for androidx.core's TypefaceCompatBaseImpl as used before API 24.
package app.font;

import config.AppConfig;

public class ScrollTask extends AppConfig {
}
