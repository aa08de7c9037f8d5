package dorvebex.games.turnBasedGames.chess;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import w6.k_2;
import y6.n_2;

@RunWith(RobolectricTestRunner.class)
public class EngineTest {
    private final ChessEngine engine = new ChessEngine(0, "src/main/assets/book/opening.db");

    {
        new Thread(engine).start();
    }

    @After
    public void exit() {
        engine.exits();
    }

    private k_2 play(String moves) {
        k_2 status = new k_2();
        ArrayList<n_2> list = new ArrayList<>();
        for (String move : moves.isEmpty() ? new String[0] : moves.split(" ")) {
            engine.setStatus(status, -1);
            engine.computeMoveList(list, status);
            n_2 legal = list.stream().filter(m -> m.toString().equals(move)).findFirst().orElseThrow();
            status.applyMove(legal);
        }
        engine.setStatus(status, status.getPlayerToMove());
        return status;
    }

    private String best() {
        engine.setComputing(true, false);
        return engine.getMove(null).toString();
    }

    @Test
    public void startPositionHasTwentyMovesAndABookAnswer() {
        play("");
        assertEquals(20, engine.computeMoveList(new ArrayList<>(), null));
        play("e2e4");
        assertTrue(List.of("e7e5", "c7c5", "e7e6", "c7c6").contains(best()));
    }
}
