package br.com.brivodex;

/**
 * Coordenadas (X Y Z) da gruta do portal dos amigos, no espaco local da
 * estrutura. 61 (L) x 38 (H) x 58 (P).
 */
final class FriendsPortalLayout {
    /** Template da estrutura. */
    static final String TEMPLATE = "finale/friends_portal";

    private FriendsPortalLayout() {}

    /**
     * Structure size in blocks: width, height, depth.
     */
    static final int[] SIZE = {61, 38, 58};
    static final int SURFACE = 26;
    static final int[] PAD = {35, 0, 53, 14};
    /** Ponto de referencia do cenario. */
    static final int[] REF = {44, 6};
    /** Pontos de amostra do cenario. */
    static final int[][] SAMPLES = {{37, 1}, {51, 1}, {37, 13}, {51, 13}, {44, 6},
        {12, 18}, {48, 18}, {12, 54}, {48, 54}, {30, 36}, {30, 54}, {12, 36}, {48, 36}, {6, 36}, {54, 36}};

    /** Posicao do lectern. */
    static final int[] LECTERN = {26, 4, 36};
    /** Celulas do portal em X local 29-31. */
    static final int[][] PORTAL_CELLS = {{29, 4, 35}, {29, 4, 36}, {29, 4, 37},
        {30, 4, 35}, {30, 4, 36}, {30, 4, 37}, {31, 4, 35}, {31, 4, 36}, {31, 4, 37}};
    /** Posicoes dos baus. */
    static final int[][] CHESTS = {{51, 2, 41}, {52, 2, 41}};
    /** Ponto de salto. */
    static final int[] JUMP_SPOT = {30, 2, 45};

    /** Yaw do jogador no salto. */
    static final float JUMP_YAW = 180f;
    /**
     * Corners of the hall in local coordinates, with HALL_MIN on the low side of every axis.
     */
    static final int[] HALL_MIN = {12, 2, 18};
    static final int[] HALL_MAX = {48, 11, 54};
    /** Posicao alternativa de Caedes. */
    static final int[] CAEDES_FALLBACK = {30, 2, 19};
    /** Topo da escadaria de Caedes. */
    static final int[] CAEDES_STAIR_TOP = {30, 7, 21};
}
