package y6;

public enum l_2 {
    analysis, twoPlayers, singlePlayer, bluetooth;

    public static l_2 getMode(int i) {
        return values()[i];
    }
}
