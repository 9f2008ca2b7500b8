package app.browser;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;
import android.widget.ProgressBar;

// The end of the page progress animation: once the figure has reached 100 the bar is hidden.
// Kind 0: the host is a WebViewConfigurator (system engine); kind 1: a WebPageController (X5).
public final class AnimatorEndListener extends AnimatorListenerAdapter {

    public final int kind;
    public final Object host;

    public AnimatorEndListener(int kind, Object host) {
        this.kind = kind;
        this.host = host;
    }

    @Override
    public final void onAnimationEnd(Animator animation) {
        int progress;
        ProgressBar progressBar;
        // Any kind other than 0 is treated as a WebPageController. A host of another type fails
        // the cast.
        switch (kind) {
            case 0: {
                WebViewConfigurator cfg = (WebViewConfigurator) host;
                progress = cfg.progressState;
                progressBar = cfg.progressBar;
                break;
            }
            default: {
                WebPageController controller = (WebPageController) host;
                progress = controller.progress;
                progressBar = controller.progressBar;
                break;
            }
        }
        // onAnimationEnd also runs after a cancel. A bar stopped short of 100 therefore stays
        // visible.
        if (progress >= 100) {
            progressBar.setVisibility(View.GONE);
        }
    }
}
