package y6;

public class q_2 {
    public enum a_2 { Human, Computer, Remote }

    public final a_2 kind;
    public y6.a_2 barPlayer;

    public q_2(a_2 kind) {
        this.kind = kind;
    }
}
