package app.browser2;

/**
 * The scanner screen as WebState's camera mode (mode 0) knows it: the album
 * decode results (messages 101 and 102) are handled for it.
 */
public interface CameraCallback {
}
