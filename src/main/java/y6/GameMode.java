/*
 * Game modes indexed by their declaration order.
 */
package y6;

public enum GameMode {
    analysis, twoPlayers, singlePlayer, bluetooth;

    public static GameMode getMode(int i) {
        // The index is an ordinal, so reordering the constants changes how stored ints decode, and
        // an index out of range throws.
        return values()[i];
    }
}
