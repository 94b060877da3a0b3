package unnamed;

/**
 * Abstract base for NxN matrices
 */
public abstract class AbstractMatrix {

    /**
     * Package-private, so only classes in this package can subclass it.
     */
    AbstractMatrix() {}
}
