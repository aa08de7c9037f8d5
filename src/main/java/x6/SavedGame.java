/*
 * Read-only row of the games table as GamesDB returns it.
 */
package x6;

import java.util.Date;

public final class SavedGame {
    public final long id;
    public final String player1, player2, notation;
    public final Date date;

    public SavedGame(long id, String player1, String player2, String notation, Date date) {
        this.id = id;
        this.player1 = player1;
        this.player2 = player2;
        this.notation = notation;
        this.date = date;
    }
}
