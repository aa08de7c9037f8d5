/*
 * Player whose Kind is fixed at construction, with a PlayerBar that can be reassigned.
 */
package y6;

public class Player {
    public enum Kind { Human, Computer, Remote }

    public final Kind kind;
    public y6.PlayerBar barPlayer;

    public Player(Kind kind) {
        this.kind = kind;
    }
}
