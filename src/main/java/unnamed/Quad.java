package unnamed;

/**
 * Four dimensional array
 *
 * Used to store colors in RGBA format
 */
public abstract class Quad<Type> {

    /** Stores quad values (Length == 4) */
    public Type[] values;

    /**
     * Constructor
     */
    Quad() {}

    /**
     * The setters assume values already holds four slots. Subclasses must allocate the array.
     */
    public void setFirst(Type value) { values[0] = value; }

    public void setSecond(Type value) { values[1] = value; }

    public void setThird(Type value) { values[2] = value; }

    public void setFourth(Type value) { values[3] = value; }
}
