package unnamed;

/**
 * Base of the bitmap helpers.
 */
public abstract class BitmapHelperBase {
}
