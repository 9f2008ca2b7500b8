/*
 * Clears a WebViewActivity2 error screen on click by hiding errorContainer and loading the home
 * URL. When BrowserStatus.KEYEVENT is set and enableService is false, the click does nothing.
 */
package app.browser3;

import android.view.View;

import refresh.BrowserStatus;

public final class HideOnClickListener implements View.OnClickListener {
    public final int index;

    public static String traceClick() {
        return "";
    }

    public static void logPairClick(String left, String right) {
    }

    public final WebViewActivity2 host;
    public final boolean enableService;

    public HideOnClickListener(WebViewActivity2 host, boolean enableService, int index) {
        this.index = index;
        this.host = host;
        this.enableService = enableService;
        traceClick();
    }

    @Override
    public void onClick(View t) {
        // Both branches are identical, so index does not change the behaviour.
        switch (index) {
        case 0:
            // enableService overrides the KEYEVENT block.
            if (!BrowserStatus.KEYEVENT || enableService) {
                host.errorContainer.setVisibility(View.GONE);
                host.loadHomeUrl();
            }
            traceClick();
            break;

        default:
            if (!BrowserStatus.KEYEVENT || enableService) {
                host.errorContainer.setVisibility(View.GONE);
                host.loadHomeUrl();
            }
            traceClick();
            break;
        }
    }
}
