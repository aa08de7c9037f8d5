package t6;

public interface d_2 {
    void updateMovesListView();
    void endGame(int winner);
}
