package app.browser;

import android.animation.ValueAnimator;

// Each step of the page progress animation moves the bar and the host's progress figure.
// Kind 0: the host is a WebViewConfigurator (system engine); kind 1: a WebPageController (X5).
public final class ProgressUpdateListener implements ValueAnimator.AnimatorUpdateListener {

    public final int kind;
    public final Object host;

    public ProgressUpdateListener(int kind, Object host) {
        this.kind = kind;
        this.host = host;
    }

    @Override
    public final void onAnimationUpdate(ValueAnimator animation) {
        // The animator must animate Integer values. A float animator fails this cast.
        int value = (Integer) animation.getAnimatedValue();
        switch (kind) {
            case 0: {
                WebViewConfigurator cfg = (WebViewConfigurator) host;
                // The figure is kept so AnimatorEndListener can tell whether 100 was reached.
                cfg.progressState = value;
                cfg.progressBar.setProgress(value);
                break;
            }
            default: {
                WebPageController controller = (WebPageController) host;
                controller.progress = value;
                controller.progressBar.setProgress(value);
                break;
            }
        }
    }
}
