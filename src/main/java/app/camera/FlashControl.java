package app.camera;

import java.lang.reflect.Method;

/**
 * The old platform flash service the scanner switches off when it lets the camera go.
 * Current Android has no such public service: hardwareService stays null and the flash
 * is driven through the camera parameters (CameraActivity.toggleFlash).
 */
public final class FlashControl {

    /** The platform flash service, when there is one. */
    public static Object hardwareService;

    /** Its setFlashlightEnabled(boolean) method. */
    public static Method setFlashEnabledMethod;

    private FlashControl() {
    }

    /** Calls the method on the target; a failing call is ignored and gives null. */
    public static Object invoke(Method method, Object target, Object[] args) {
        // With no method there is no service, so nothing is called.
        if (method == null) {
            return null;
        }
        try {
            return method.invoke(target, args);
        } catch (ReflectiveOperationException | RuntimeException e) {
            return null;
        }
    }
}
