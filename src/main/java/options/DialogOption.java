package options;

/**
 * An option handed to DialogBuilder's option constructors; the builder keeps it in its params
 * array and reads nothing from it.
 */
public final class DialogOption {
}
