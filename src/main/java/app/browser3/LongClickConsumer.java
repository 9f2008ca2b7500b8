package app.browser3;

import android.view.View;

/** OnLongClickListener that consumes the long click; dispatches on a kind id. */
public final class LongClickConsumer implements View.OnLongClickListener {
  public final int kind;
  public LongClickConsumer(int kind) { this.kind = kind; placeholder(); }

  public static void logStub(String name, String value) { }
  public static String placeholder() { return ""; }

  @Override public boolean onLongClick(View view) {
    switch (kind) {
      case 0: return true;
      default: return true;
    }
  }
}
