package com.soldetra.soldetra;

/**
 * Property ids for data binding. Only _all is referred to by name; the bindings and models use
 * the other ids as literal numbers.
 */
public class BR {
    /** Field id meaning "every property changed". */
    public static final int _all = 0;
}
