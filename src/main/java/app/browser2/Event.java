package app.browser2;

/** A message posted on the app's EventBus: a code and its text. */
public final class Event {
    public final int code;
    /**
     * The constructor leaves this null; the poster sets it when the code carries text.
     */
    public String data;

    public Event(int code) {
        this.code = code;
    }
}
