package com.zalbevia.stegais;

/**
 * Immutable holder: all four values are fixed by the constructor and there are no setters.
 */
public class DCTCoefficient {

    // Coefficient itself, i.e. its value.
    private int ci;

    // Row index of a block.
    private int by;

    // Column index of a block.
    private int bx;

    // Index of a coefficient in a block.
    private int bi;


    /**
     * Constructor.
     * */
    public DCTCoefficient(int ciToSet, int byToSet, int bxToSet, int biToSet) {
        ci = ciToSet;
        by = byToSet;
        bx = bxToSet;
        bi = biToSet;
    }

    /*
     * Get methods
     */
    public int getCi() {
        return ci;
    }

    public int getBy() {
        return by;
    }

    public int getBx() {
        return bx;
    }

    public int getBi() {
        return bi;
    }

}
