/*
 * Holds integer offsets, sizes and facing angles for a single structure template as static
 * constants with no behaviour; the private constructor keeps the class from being instantiated.
 */
package br.com.brivodex;

/** Coordenadas fixas do modelo da casa final quando colocado na origem. */
final class FinalHouseLayout {
    static final String TEMPLATE = "finale/final_house";
    static final int[] SIZE = {35, 28, 34}; static final int GROUND = 9;
    static final int[] REF = {22, 16}; static final int[][] SAMPLES = {
            {11,1},{33,1},{11,32},{33,32},{22,16},{11,16}}; static final int[] PAD = {0,0,34,33};
    /**
     * INTERIOR_MIN stays below INTERIOR_MAX in every component (13 < 31, 11 < 20, 3 < 30), so code
     * that treats the pair as box corners gets a non-empty range.
     */
    static final int[] LECTERN = {22,16,12}; static final int[] INTERIOR_MIN = {13,11,3};
    static final int[] INTERIOR_MAX = {31,20,30}; static final int[] DOORSTEP = {1,10,16};
    static final float DOORSTEP_YAW = 270f; static final int[] BALCONY = {11,16,16};
    static final float BALCONY_YAW = 90f;
    private FinalHouseLayout() {}
}
