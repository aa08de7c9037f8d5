/*
 * Tests the chess engine directly, with no screen: move generation, opening-book replies, search,
 * end detection and draw offers. Each test gets a fresh engine running on its own thread, which is
 * stopped after the test. Positions are built with play, which replays coordinate moves by
 * matching each one against the engine's legal move list.
 */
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

import w6.ChessGameStatus;
import y6.Move;

@RunWith(RobolectricTestRunner.class)
public class EngineTest {
    /**
     * Reads the opening book straight from the source assets folder, relative to the directory the
     * tests run in.
     */
    private final ChessEngine engine = new ChessEngine(0, "src/main/assets/book/opening.db");

    {
        // JUnit builds a new instance for each test, so each test starts its own engine thread.
        new Thread(engine).start();
    }

    @After
    public void exit() {
        engine.exits();
    }

    private ChessGameStatus play(String moves) {
        ChessGameStatus status = new ChessGameStatus();
        ArrayList<Move> list = new ArrayList<>();
        // The isEmpty check matters: "".split(" ") gives one empty token, which would match no
        // legal move and make orElseThrow fail.
        for (String move : moves.isEmpty() ? new String[0] : moves.split(" ")) {
            engine.setStatus(status, -1);
            engine.computeMoveList(list, status);
            // A move that is not legal in the current position has no match, so orElseThrow fails
            // the test at that token.
            Move legal = list.stream().filter(m -> m.toString().equals(move)).findFirst().orElseThrow();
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
        // With a null status the engine counts moves for the position last set by play; the
        // starting position gives 20.
        assertEquals(20, engine.computeMoveList(new ArrayList<>(), null));
        play("e2e4");
        // Any of four book replies to e2e4 is accepted.
        assertTrue(List.of("e7e5", "c7c5", "e7e6", "c7c6").contains(best()));
    }

    @Test
    public void findsMateInOneAndReportsMateAndStalemate() {
        play("e2e4 e7e5 f1c4 b8c6 d1h5 g8f6");
        assertEquals("h5f7", best());
        play("e2e4 e7e5 f1c4 b8c6 d1h5 g8f6 h5f7");
        // Codes as asserted: after the mating h5f7 the result is 1, the long line that ends in
        // stalemate gives 2, and a game still in progress gives 0.
        assertEquals(1, engine.checkWinDrawLose(false));
        play("e2e3 a7a5 d1h5 a8a6 h5a5 h7h5 h2h4 a6h6 a5c7 f7f6 c7d7 e8f7 d7b7 d8d3 b7b8 d3h7 b8c8 f7g6 c8e6");
        assertEquals(2, engine.checkWinDrawLose(false));
        play("e2e4");
        assertEquals(0, engine.checkWinDrawLose(false));
    }

    @Test
    public void movesCastleAndTakeEnPassant() {
        ChessGameStatus status = play("e2e4 g8f6 e4e5 d7d5 e5d6");
        // e5d6 takes en passant: d5 reads -1, empty, and d6 now holds the white pawn.
        assertEquals(-1, status.getPiece(Play.square("d5")));
        assertEquals(0, status.getPiece(Play.square("d6")));
        status = play("g1f3 g8f6 g2g3 g7g6 f1g2 f8g7 e1g1");
        // e1g1 castles short: the rook lands on f1 and h1 is left empty.
        assertEquals(1, status.getPiece(Play.square("f1")));
        assertEquals(5, status.getPiece(Play.square("g1")));
        assertEquals(-1, status.getPiece(Play.square("h1")));
        ArrayList<Move> list = new ArrayList<>();
        play("g1f3 g8f6 g2g3 g7g6 f1g2 f8g7 h1g1 b8c6 g1h1 c6b8");
        // The position matches the one before castling, but the rook went h1g1 and back, so
        // castling is no longer generated.
        engine.computeMoveList(list, null);
        assertFalse(list.toString().contains("e1g1"));
    }

    @Test
    public void acceptsADrawOnlyWhenNotAhead() {
        ChessGameStatus status = play("e2e4 e7e5 d1h5 d8g5 h5g5");
        // play passed the side to move as the second setStatus argument: 1 after five plies, when
        // Black has just lost its queen, and the draw is accepted. Passing 0 instead makes it
        // refuse.
        assertTrue(engine.isDrawAcceptable(0));
        engine.setStatus(status, 0);
        assertFalse(engine.isDrawAcceptable(0));
    }
}
