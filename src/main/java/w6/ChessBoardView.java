/*
 * Draws a chess board on a SurfaceHolder-backed game view and turns touches into moves checked
 * against the legal move list. setBoardSizeFromViewSize derives m_caseSize, m_BoardRect and
 * m_ExtBoardRect from the view size. prepareOfflineDraws then uses those sizes to render the
 * squares and labels into m_wallpaper and to load the piece bitmaps, so it must run after the
 * geometry is set. Each drawPositionToCanvas call composes the wallpaper, highlights, pieces and
 * move hints. onTouch maps screen points through rotateReal and getBoardCoords, grows the current
 * move by matching prefixes of getMoveList, and hands finished moves to the controller. drawMove
 * plays a slide and an optional 180-degree turn.
 */
package w6;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import dorvebex.games.turnBasedGames.chess.android.R;
import dorvebex.games.turnBasedGames.gui.BaseGameStatus;

import java.util.Vector;

import r6.Coord;

import y6.Player;

/**
 * Drawing geometry, bitmaps and the selection are public mutable fields shared by the drawing,
 * touch and animation methods below, so changing one affects all of them.
 */
public final class ChessBoardView extends y6.GameView
{
	/**
	 * Each constant carries a raw resource id; the constructors register values() with
	 * initSoundManager, and drawMove passes constants to playSound.
	 */
	public enum ChessSound implements y6.GameView.Sound
	{
		SLIDE(R.raw.slide),
		MOVE(R.raw.move),
		MOVE_TAKE(R.raw.movetake);

		public int resID;
		ChessSound(int resID) { this.resID = resID; }
		@Override
		public final int getResID()	{ return resID; }
	}
	
	public boolean m_bApplyingMove = false; // set while a move animation is running; available moves are not drawn meanwhile

	public Bitmap m_wallpaper = null;					// board background
	/**
	 * bmpByManType indexes this array directly with the piece id, so piece ids must lie in 0..11
	 * and negative ids are treated as empty squares.
	 */
	public Bitmap[] m_vPieces = new Bitmap[6 * 2];					// pieces (0-5 white , 6-11 black) 
	public Bitmap[] m_vPiecesUpsideDown = new Bitmap[6 * 2];	// upside-down pieces (0-5 white , 6-11 black) (taken from the m_vPieces set)
	/**
	 * The Paint of this one shape is mutated by each highlight method, so each sets its own colour
	 * before drawing and highlightSelectedSquare puts the style back to FILL.
	 */
	public final ShapeDrawable m_rectShape = new ShapeDrawable(new RectShape());			// Rectangle Shape object to draw rectangles of different colors 
	/**
	 * Set only by setBoardSizeFromViewSize; x and y differ in landscape, where the grid is wider
	 * than tall.
	 */
	public PointF m_caseSize = new PointF();					// Size of a square
	/**
	 * A negative coordinate means no selection; highlightSelectedSquare draws only when both parts
	 * are zero or more, and onTouch clears it with set(-1).
	 */
	public Coord m_selectedSquare = new Coord(-1, -1);	// Currently selected case
	public Coord m_drawPos_Square = new Coord(); 	// Loop indexes for drawing the position (created once to avoid reallocations)
	/**
	 * Every grid formula divides by or loops to this value, while the coordinate labels and the
	 * rank and file mapping assume 8.
	 */
	public int m_numEdgeCases = 8; 		// Board size in squares

	/**
	 * The base receives a null controller and a null status, and initAfterConstructor gets no
	 * saved Bundle.
	 */
	public ChessBoardView (Context context) 
	{
		// The context must also implement t6.GameListener, since it is passed as that type.
		super(context, (t6.GameListener)context, null, null);
		initSoundManager(context, ChessSound.values());
		initAfterConstructor(null);
	}

	/**
	 * Same setup as the single-argument constructor, but with an explicit listener, controller and
	 * status, and the Bundle is forwarded to initAfterConstructor.
	 */
	public ChessBoardView(Context context, t6.GameListener main, y6.GameController controller, BaseGameStatus status, Bundle icicle)
	{
		super(context, main, controller, status);
		initSoundManager(context, ChessSound.values());
		initAfterConstructor(icicle);
	}
		
	/**
	 * Forwards with a null message to the three-argument overload.
	 */
	public void traceException (Throwable e, boolean bFatal)
	{
		traceException(e, bFatal, null);
	}
	
	/**
	 * The context must be a u6.GameActivity, since the call is forwarded there.
	 */
	public void traceException (Throwable e, boolean bFatal, String message)
	{
		((u6.GameActivity)getContext()).traceException(e, bFatal, message);
	}

	/**
	 * The base view obtains its game tree through this factory; here it is always a new
	 * ChessGameTree.
	 */
	@Override
	public y6.GameTree createGameTree()
	{
		return new ChessGameTree();
	}
	
	@Override
	public ChessMove getCurrentMove()
	{
		// Created on first access, so this returns a move even before any touch.
		if (super.getCurrentMove() == null)
			setCurrentMove(new ChessMove());
		return (ChessMove)super.getCurrentMove();
	}

	/**
	 * Fetched through ChessPrefs.instance on every call, so the drawing and rotation code reads
	 * the current preferences each time it runs.
	 */
	@Override
	public ChessPrefs getPrefs()
	{
		return ChessPrefs.instance(getContext());
	}
	
	/**
	 * Piece ids 0 and 6 are the pawn slots of the two colours in loadPiecesSet order, so row 0 and
	 * the last row are the two promotion ranks.
	 */
	public boolean promotion(byte idPiece, int numRow)
	{
		// True for piece 6 on row 0 or piece 0 on the last row (7 on an 8-square board).
		if (idPiece == 6 && numRow == 0
			|| idPiece == 0 && numRow == m_numEdgeCases - 1)
			return true;
		return false;
	}
	
	/**
	 * True when "first player is human" and "sides not swapped" agree: a human without swap, or a
	 * computer with swap.
	 */
	public boolean rotateBoardForHumanPlayer()
	{
		// Rotate 180 on X-Y depending on whether the first player is human and on the sides swap

		return (m_gameController.player(0).kind == Player.Kind.Human) == !isSwapSides();
	}

	/**
	 * Runs both animation loops synchronously, locking and posting the surface once per frame, so
	 * the caller is blocked until the slide and any rotation have finished. It reads the mover and
	 * the capture from gs, so gs must still hold the position before the current move is applied.
	 */
	@SuppressWarnings("all")
	@Override
	public void drawMove(BaseGameStatus gs)
	{
		try
		{
			//
			// Animate current move

			if (getCurrentMove() == null)
				return;

			// The animation follows the view's current move, not the game's last move, so the
			// current move must still hold the coordinates being applied.
			Vector<Coord> coord = getCurrentMove().getCoordinates();
			ChessGameStatus gameStatus = (ChessGameStatus)gs;
			
			// With fewer than two coordinates nothing is drawn, and the finally block still clears
			// m_bApplyingMove.
			if (coord.size() >= 2)
			{
				m_bApplyingMove = true;

				byte pieceFrom;		// Piece to move
				Coord coordEnd;		// Square of the taken piece (differs from the destination for en passant)
				boolean bTake;		// If a piece is taken
				
				long duration;										// Milliseconds for animation
				
				// Reads the mover from its start square with the Coord overload of getPiece.
				pieceFrom = gameStatus.getPiece(coord.firstElement());
				int ixX0 = coord.firstElement().x, ixY0 = coord.firstElement().y;
				int ixX1 = coord.lastElement().x, ixY1 = coord.lastElement().y;
				// A clone is taken so that the en passant adjustment below does not change the
				// move's own destination coordinate.
				coordEnd = coord.lastElement().clone();
					
				// getPiece with two ints takes the row (y) first, then the column (x). A negative
				// value is an empty square.
				bTake = gameStatus.getPiece(ixY1, ixX1) >= 0;
				
				// A pawn moving sideways onto an empty square takes en passant the pawn beside its start square
				if (!bTake && (pieceFrom == 0 || pieceFrom == 6)
						&& ixX1 != ixX0)
				{
					// Pieces 0 and 6 are the pawn slots (index 0 of each colour's block in
					// loadPiecesSet). A pawn changing file onto an empty square takes en passant,
					// so the taken pawn sits on the start row in the destination file.
					coordEnd.y = ixY0;
					bTake = true;
				}

				// New status without ghost piece				
				ChessGameStatus gsGhostMoving = new ChessGameStatus(gameStatus);
				// bmpByManType chooses the upright or upside-down bitmap from the current
				// preferences, so the sliding piece matches how the other pieces are drawn.
				Bitmap pieceGhostMoving = bmpByManType(pieceFrom);
				
				// Storing -1 empties the start square, so the cached background holds no copy of
				// the moving piece.
				gsGhostMoving.setPiece(coord.firstElement(), -1);
				// The position without the moving piece is rendered once into a view-sized bitmap.
				// Each frame only blits it and draws the piece on top, so the board is not redrawn
				// per frame. RGB_565 keeps the copy at 2 bytes per pixel, and an OutOfMemoryError
				// here lands in the catch below.
				Bitmap bmpKeepPos = Bitmap.createBitmap(m_nViewWidth, m_nViewHeight, Bitmap.Config.RGB_565);			
				copyGUIPosition2Canvas(new Canvas(bmpKeepPos), gsGhostMoving);

				// Piece movement
				RectF[] drs = {null, null};
				
				// Only the first two coordinates are animated. Each one is mapped through
				// rotateLogical, so the rectangles are in screen space and the slide follows a
				// rotated board.
				for (int i = 0; i < 2; ++i)
				{
					Coord p = rotateLogical(coord.get(i));
					drs[i] = getPieceRect(pieceGhostMoving, p.y, p.x);
				}
				// Duration grows with the square root of getDist between the first two
				// coordinates: a value of 4 gives 500 ms and 16 gives 1000 ms.
				duration		= (long)(250L * Math.sqrt(coord.get(0).getDist(coord.get(1))));

				playSound(ChessSound.SLIDE, .2f);
				
				// Reused for every frame; its size is always the bitmap size, so the piece is
				// blitted unscaled.
				Rect rcDest = new Rect();
				long t0 = SystemClock.elapsedRealtime();
				long dt = 0;
				
				while (dt <= duration)
				{
					// Linear interpolation between the start and end rects. dt is sampled after
					// each frame, so the last drawn frame may stop slightly short of the
					// destination.
					float posInTimeline = (float)dt / duration;
					
					float fx = drs[0].left * (1.0f - posInTimeline) + drs[1].left * posInTimeline;
					float fy = drs[0].top * (1.0f - posInTimeline) + drs[1].top * posInTimeline;
					rcDest.left = (int)fx;
					rcDest.top = (int)fy;
					rcDest.right = rcDest.left + pieceGhostMoving.getWidth();
					rcDest.bottom = rcDest.top + pieceGhostMoving.getHeight();
					
					Canvas cv = null;
					try 
					{
						cv = m_oSurfaceHolder.lockCanvas();
						// When lockCanvas returns null the frame is skipped, but the timer still
						// advances.
						if (cv != null)
						{
							// Draw the original position
							cv.drawBitmap(bmpKeepPos, 0, 0, null);
							// Draw the moving piece
							cv.drawBitmap(pieceGhostMoving, null, rcDest, null);
						}
					} 
					finally
					{
						if (cv != null)
							m_oSurfaceHolder.unlockCanvasAndPost(cv);
					}					
					dt = SystemClock.elapsedRealtime() - t0;
				} 
				// A take plays the capture sound and vibrates 50 ms; other moves vibrate 30 ms.
				playSound(bTake ? ChessSound.MOVE_TAKE : ChessSound.MOVE);
				vibrate(bTake ? 50L : 30L);

				// Rotate position for opponent turns
				
				boolean bPiecesRotation = getPrefs().rotateGfxByTurn() == t6.GamePrefs.Rotation.RotatePieces;
				// Both flags come from the same rotateGfxByTurn value, so at most one of them is
				// true.
				boolean bBoardRotation = getPrefs().rotateGfxByTurn() == t6.GamePrefs.Rotation.RotateBoard;
				// The rotation animation is skipped when rotation is limited to two-player mode
				// and another mode is on, or when neither board nor pieces rotate by turn.
				if (getPrefs().rotateGfxByTurnOnlyIn2PMode() && controller().getGameMode() != y6.GameMode.twoPlayers
						|| (!bPiecesRotation && !bBoardRotation))
					return;
				// A full board turn gets 600 ms; turning only the pieces gets 250 ms.
				duration		= bBoardRotation ? 600L : 250L;
		    	// Black is the fallback when reading the colour resource fails.
		    	int cBack = Color.BLACK;
				try
				{ 
					 // Any failure reading the colour leaves black around the turning board.
					 cBack = androidx.core.content.ContextCompat.getColor(getContext(), R.color.boardRotationBkg); 
				} catch(Exception e) { }
				
				// New status with moved piece
				gsGhostMoving.setPiece(coordEnd, -1);
				// Clearing coordEnd before placing the mover matters. On a normal capture coordEnd
				// is the destination itself, so the reverse order would erase the moved piece. On
				// en passant it removes the pawn beside the start square.
				gsGhostMoving.setPiece(coord.lastElement(), pieceFrom);

				// This bitmap is sized like the view, and its width and height give the pivot for
				// the board rotation below.
				Bitmap bmpMovedPos = Bitmap.createBitmap(m_nViewWidth, m_nViewHeight, Bitmap.Config.RGB_565);
				// Draw the piece on the destination, "executed" move
				Canvas cvMovedPos = new Canvas(bmpMovedPos);
				cvMovedPos.drawBitmap(bmpKeepPos, 0, 0, null);
				cvMovedPos.drawBitmap(pieceGhostMoving, null, drs[1], null);

				// Created once and reset on every frame before the new angle is applied.
				Matrix matrix = new Matrix();  

				// Animation of board rotation
				t0 = SystemClock.elapsedRealtime();
				dt = 0;
				while (dt <= duration) 
				{
					// Accelerate in the first half and decelerate in the second half
					
					float angle;
					float posInTimeline = (float)dt / duration;
					
					// Ease-in/ease-out over 180 degrees: at 0.25 the angle is 22.5, at 0.5 it is
					// 90, at 0.75 it is 157.5 and at 1.0 it is 180.
					if (posInTimeline <= 0.5f)
						angle = 180.0f * (2.0f * posInTimeline * posInTimeline);
					else
						angle = 180.0f * (1.0f - 2.0f * (1.0f - posInTimeline) * (1.0f - posInTimeline));
					
					Canvas cv = null;
					try {
						cv = m_oSurfaceHolder.lockCanvas();
						if (cv != null)
						{
							// In board rotation the matrix set on the canvas turns everything
							// drawn afterwards, wallpaper included. In piece-only rotation the
							// canvas stays untransformed.
							if (bBoardRotation)
							{
								matrix.reset();
								// The pivot is the view centre, since bmpMovedPos has the view's
								// size.
								matrix.preRotate(angle, bmpMovedPos.getWidth() / 2.0f, bmpMovedPos.getHeight() / 2.0f);						
								// The background is filled before the matrix is set, so the whole
								// surface gets cBack, including the corners left bare by the
								// turning board.
								cv.drawColor(cBack);
								cv.setMatrix(matrix);
							}
							// Pieces turn by -angle. Under the board matrix this keeps them
							// upright on screen; without it (piece rotation only) each piece spins
							// in place on its square.
							drawPositionToCanvasRotatingPieces(cv, gsGhostMoving, -angle);								
						}						
					} 
					finally
					{
						if (cv != null)
							m_oSurfaceHolder.unlockCanvasAndPost(cv);
					}					
					dt = SystemClock.elapsedRealtime() - t0;
				} 
			}
		}
		catch (Exception e) 					{ traceException(e, false, "drawMove"); System.gc(); }
		catch (OutOfMemoryError e) 	{ traceException(e, false, "drawMove out-of-memory"); System.gc(); }
		finally
		{
			// Always cleared, also after an early return or an exception, so
			// indicateAvailableMoves draws again.
			m_bApplyingMove = false;
		}
	} 

	
	/**
	 * A regular draw is the rotating variant with an angle of 0, so pieces are drawn upright.
	 */
	@Override
	public void drawPositionToCanvas(Canvas c, BaseGameStatus gs)
	{
		drawPositionToCanvasRotatingPieces(c, gs, 0.0f);
	}

	/**
	 * Draw order is wallpaper, last-move squares, pieces, the enlarged selected square and then
	 * move hints, so later layers paint over earlier ones. m_wallpaper must already exist from
	 * prepareOfflineDraws.
	 */
	public void drawPositionToCanvasRotatingPieces(Canvas c, BaseGameStatus gs, float angleDegrees)
	{
		ChessGameStatus gameStatus = (ChessGameStatus)gs;
		// The wallpaper is drawn at the view origin and already holds the squares and coordinate
		// labels, so no square is redrawn per frame.
		c.drawBitmap(m_wallpaper, 0, 0, null);
		
		highlightLastMoveCases(c, m_rectShape);
		highlightCurrentMove(c, m_rectShape);
		 
		// Current squares with pieces
		
		RectF dr = new RectF();
		// m_drawPos_Square is reused as the loop index. When the board is not rotated,
		// rotateLogical returns this same object, so p is only read and never kept.
		for (m_drawPos_Square.y = 0; m_drawPos_Square.y < m_numEdgeCases; ++m_drawPos_Square.y)
		{
			for (m_drawPos_Square.x = 0; m_drawPos_Square.x < m_numEdgeCases; ++m_drawPos_Square.x)
			{
				// The piece is read at the logical square, and only its screen position goes
				// through rotateLogical.
				byte idPiece = gameStatus.getPiece(m_drawPos_Square);
				Coord p = rotateLogical(m_drawPos_Square);
				
				Bitmap pieceBitmap = bmpByManType(idPiece);
				if (pieceBitmap != null)
				{
					setPieceRect(pieceBitmap, p.y, p.x, dr);
					float left = dr.left;
					float top = dr.top;
					// The canvas moves to the piece corner and dr to the origin, so the rotation
					// pivots on the bitmap centre. Rotate and translate are undone in reverse
					// order to leave the canvas matrix as it was. An angle of 0 draws the piece
					// unrotated.
					dr.offsetTo(0, 0);
					c.translate(left, top);
					c.rotate(angleDegrees, pieceBitmap.getWidth() / 2.0f, pieceBitmap.getHeight() / 2.0f);
					c.drawBitmap(pieceBitmap, null, dr, null);
					c.rotate(-angleDegrees, pieceBitmap.getWidth() / 2.0f, pieceBitmap.getHeight() / 2.0f);
					c.translate(-left, -top);
				}
			}
		}
		
		highlightSelectedSquare(c, m_rectShape);
		indicateAvailableMoves(c);
	}
	
	/**
	 * Paints an enlarged square centred on the selected square, first filled and then outlined,
	 * when the touched-square option is on.
	 */
	private void highlightSelectedSquare(Canvas c, ShapeDrawable rectShape)
	{
		//
		// Highlight touched case

		if (isShowTouched() && m_selectedSquare.x >= 0 && m_selectedSquare.y >= 0)
		{
			// The vertical square size is used for both axes of the inset.
			float cornerIncrement = m_caseSize.y / 2.0f;
			RectF rc = getSquareRect(rotateLogical(m_selectedSquare));
			// A negative inset grows the rectangle by half a square on every side, so a 40x40
			// square becomes 80x80 around the same centre.
			rc.inset(-cornerIncrement, -cornerIncrement);
			Rect r = new Rect(); rc.round(r); rectShape.setBounds(r);
		    
			// The colour at each index belongs to the pass with the same index: the fill colour
			// first, then the outline colour.
			int[] cols = new int[]{R.color.enlargedcell_current_pressed, R.color.enlargedcell_current_pressed_contour};
			for (int i = 0; i < 2; ++i)
			{
				rectShape.getPaint().setStyle(i == 0 ? Paint.Style.FILL : Paint.Style.STROKE);
				rectShape.getPaint().setColor(getContext().getResources().getColor(cols[i])); 
				rectShape.draw(c);
			}
			// m_rectShape is shared with the last-move highlight, which sets only the colour, so
			// the style is put back to FILL.
			rectShape.getPaint().setStyle(Paint.Style.FILL);			
		}
	}
	
	/**
	 * Paints each square of the game's last move with the selected-cell mask and returns true, or
	 * returns false when the option is off, no line exists, or an exception was traced.
	 */
	private boolean highlightLastMoveCases(Canvas c, ShapeDrawable r)
	{
		try
		{
			//
			// Put a color on each case touched by the last move
	
			if (!isShowLastMove() || m_gameController.currentLine() == null || m_gameController.currentLine().size() <= 0)
				return false;
			
			// The current line's last element must be a ChessMove; its coordinates are the squares
			// painted.
			Vector<Coord> coord = ((ChessMove)m_gameController.currentLine().lastElement()).getCoordinates();
			
			r.getPaint().setColor(getContext().getResources().getColor(R.color.cell_selected_mask));
	
			for (Coord a : coord)
			{
				// Skip squares that belong to the current move
				
				boolean bIsInCurrentMove = false;
				
				// do/while(false) lets break skip the search when there is no current move.
				do
				{
					if (getCurrentMove() == null || getCurrentMove().getCoordinates() == null)
						break;
					
					for (Coord ax : getCurrentMove().getCoordinates())
					{
						if (ax.equals(a))
						{
							bIsInCurrentMove = true;
							break;
						}
					}
				} while (false);
		
				if (!bIsInCurrentMove)
				{
					RectF rc = getSquareRect(rotateLogical(a));
					Rect ir = new Rect(); 
					rc.round(ir);
					r.setBounds(ir);
					r.draw(c);
				}
			}
			return true;
		}
		catch (Exception e) { ((u6.GameActivity)getContext()).traceException(e, false); }
		return false;
	}

	/**
	 * Returns the touched square if it is the next step of a possible move; otherwise the nearest
	 * next step of a possible move, if close enough, or null.
	 * @param location
	 */
	public Coord getNearestBoardCoord(r6.PointD location)
	{
		// Holds the exact square under the point, used for the exact-hit shortcut; the distance
		// search tracks best_a instead.
		Coord bestCoord = getBoardCoords(location);

		// Compute nearest case comparing against the next steps of the moves matching the current move
		
		int minDist = Integer.MAX_VALUE;
		Coord best_a = null;
		// The candidate search is the same prefix match used by lookForPossibleMove, but it ranks
		// the candidates' next squares by distance.
		for (int ixPoss = 0; ixPoss < getMoveList().size(); ++ixPoss)
		{
			// Only legal moves longer than the entered prefix, and matching it step by step, are
			// candidates. Their next coordinate is what the user may touch.
			if (((ChessMove)getMoveList().get(ixPoss)).getCoordinates().size() > getCurrentMove().getCoordinates().size())
			{
				boolean bMatching = true;
				// Check for coordinate matching over all steps
				
				for (int ixCoord = 0; ixCoord < getCurrentMove().getCoordinates().size(); ++ixCoord)
				{
					if (((ChessMove)getMoveList().get(ixPoss)).getCoordinates().elementAt(ixCoord).equals(getCurrentMove().getCoordinates().elementAt(ixCoord)))
						continue;
					bMatching = false;
					break;
				}
				if (!bMatching)
					continue;
				
				// Index equals the length of the entered prefix, which the size check above keeps
				// within the candidate's coordinates.
				Coord a = ((ChessMove)getMoveList().get(ixPoss)).getCoordinates().elementAt(getCurrentMove().getCoordinates().size());
				// A touch exactly on a candidate square wins at once, before any distance is
				// compared.
				if (a.equals(bestCoord))
					return bestCoord;
				
				// The distance to the candidate centre must stay below caseSize.x * caseSize.y
				// (1600 for 40x40 squares), else null is returned. With no candidates minDist
				// stays Integer.MAX_VALUE and the result is null too.
				int d = (int)(location.getDist2(getScreenCoordsBoardCase(a)));
				if (minDist > d)
				{
					minDist = d;
					best_a = a;
				}
			}
		}
		
		// Only accept the nearest destination if it is close enough to the touched point
		
		if (minDist < m_caseSize.x  * m_caseSize.y)
			return best_a;
		// No candidate close enough, or no candidate at all.
		return null;
	}
	
	/**
	 * Returns the flags of the possible moves whose next step is the touched square
	 * (2: standard move, 1: promotion).
	 * @param touched
	 * @return
	 */
	public char lookForPossibleMove(Coord touched)
	{
		// Value 2 marks a plain move to the square and value 1 a promotion; both may be set (3).
		// onTouch applies directly only on exactly 2.
		if (getMoveList() == null)
			return 0;
		
		// Bits accumulate across all matching moves, so a square reached by both a plain move and
		// a promotion yields 3.
		char flags = 0;
		
		for (int ixPoss = 0; ixPoss < getMoveList().size(); ++ixPoss)
		{
			if (((ChessMove)getMoveList().get(ixPoss)).getCoordinates().size() > getCurrentMove().getCoordinates().size())
			{
				boolean bMatching = true;
				// Check for coordinate matching over all steps
				
				for (int ixCoord = 0; ixCoord < getCurrentMove().getCoordinates().size(); ++ixCoord)
				{
					if (((ChessMove)getMoveList().get(ixPoss)).getCoordinates().elementAt(ixCoord).equals(getCurrentMove().getCoordinates().elementAt(ixCoord)))
						continue;
					bMatching = false;
					break;
				}
				if (!bMatching)
					continue;
				
				Coord a = ((ChessMove)getMoveList().get(ixPoss)).getCoordinates().elementAt(getCurrentMove().getCoordinates().size());
				if (!a.equals(touched))
					continue;
				
				// Case embrace the square: check promotion
				if (((ChessMove)getMoveList().get(ixPoss)).promote() == 0)
					flags |= 2; // standard move
				else
					flags |= 1; // promotion
			}
		}
		// Returns 0 when no legal move continues from the entered prefix to the touched square.
		return flags;
	}
	
	/**
	 * Returns the case touched by location.
	 * @param location
	 */
	public Coord getBoardCoords(r6.PointD location)
	{
		// The touch is scaled to 8 columns and rows and clamped to 0..7, so touches outside the
		// grid map to the nearest edge square. With left 10, width 320 and x 170: 160 * 8 / 320 =
		// 4.
		return new Coord((int)Math.max(0.0, Math.min(m_numEdgeCases - 1, (location.x - m_BoardRect.left) * m_numEdgeCases / m_BoardRect.width())),
				(int)Math.max(0.0, Math.min(m_numEdgeCases - 1, (location.y - m_BoardRect.top) * m_numEdgeCases / m_BoardRect.height())));
	}

	/**
	 * Ignores input, while still consuming it, unless the base view is waiting for a move. Down,
	 * move and up events grow or reset the current move and end with a redraw; other actions
	 * return false without drawing.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event)
	{
		//
		// Touch listener
		if (!isWaitingForMove())
			return true;
		
		if (getCurrentMove() == null)
			setCurrentMove(new ChessMove());

		// Other actions, such as a cancel, fall through to the final else and return false.
		if (event.getAction() == MotionEvent.ACTION_DOWN 
			|| event.getAction() == MotionEvent.ACTION_UP
			|| event.getAction() == MotionEvent.ACTION_MOVE)
		{
			// On release the highlight is cleared before the release is handled.
			if (event.getAction() == MotionEvent.ACTION_UP)
				m_selectedSquare.set(-1);

			// The touch is mirrored back when the board is drawn rotated, so it maps to logical
			// squares.
			r6.PointD point = rotateReal(new r6.PointD(event.getX(), event.getY()));
			// touchedCoord is the raw square under the finger, while nearestCoord snaps to a legal
			// next step within the distance limit, or is null.
			Coord nearestCoord = null, touchedCoord = getBoardCoords(point);
			
			nearestCoord = getNearestBoardCoord(point);

			// With an empty move, nearestCoord can only be the first square of a legal move,
			// because every legal move is longer than the empty prefix.
			if (getCurrentMove().getCoordinates().size() == 0)
			{
				// First case of a move: select the piece to move
				
				if (nearestCoord == null || event.getAction() != MotionEvent.ACTION_DOWN)
				{
				}
				else
				{
					// A move starts only on ACTION_DOWN at a square getNearestBoardCoord accepts,
					// that is, the first square of some legal move.
					getCurrentMove().clear();
					getCurrentMove().getCoordinates().add(nearestCoord);
					
					m_selectedSquare.set(nearestCoord);
				}
			}
			else 
			{
				//
				// The piece is already selected: on release, complete the move with the nearest possible destination

				if (event.getAction() != MotionEvent.ACTION_UP || getCurrentMove().getCoordinates().lastElement().equals(touchedCoord))
				{
					// Down and move events only move the highlight; a release on the move's last
					// square changes nothing except the redraw below.
					if (event.getAction() == MotionEvent.ACTION_MOVE || event.getAction() == MotionEvent.ACTION_DOWN)
					{							
						// When the selection is unchanged this returns without drawPosition, so
						// drag events over the same square do not redraw.
						if (m_selectedSquare.equals(nearestCoord) || nearestCoord == null && m_selectedSquare.equals(touchedCoord))
							return true;
						if (nearestCoord != null)
							m_selectedSquare.set(nearestCoord);
						else if (touchedCoord != null)
							m_selectedSquare.set(touchedCoord);
						else
							m_selectedSquare.set(-1);
					}							
				}
				else
				{
					// A release away from the last entered square, near a legal next step,
					// completes or extends the move.
					if (!getCurrentMove().getCoordinates().lastElement().equals(touchedCoord) && nearestCoord != null)
					{
						char flags = lookForPossibleMove(nearestCoord);
						// Zero flags leave the current move as it was.
						if (flags > 0)
						{
							getCurrentMove().getCoordinates().add(nearestCoord);
							
							// 2 alone applies the move. 1 or 3 means a promotion is possible and
							// the dialog asks for the piece. The destination is already appended
							// in both cases.
							if (flags == 2)
								m_gameController.applyMove(false);
							else
							{
								final Dialog dialog = new Dialog(getContext());
								dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
								dialog.setContentView(R.layout.promote_selection_dialog);
								// Not cancelable, so the entered move stays pending until a piece
								// is chosen; the click handler sets the promotion and applies the
								// move.
								dialog.setCancelable(false);
								
								int[] btns = {R.id.btnQueen, R.id.btnRook, R.id.btnBishop, R.id.btnKnight};
								// Each value is what setPromote receives for the button at the
								// same index in btns, so keep both arrays in the same order.
								final int[] promotions = {4, 1, 3, 2};
								for (int i = 0; i < 4; ++i)
								{
									final int index = i;
									((Button)dialog.findViewById(btns[i])).setOnClickListener(new View.OnClickListener()
									{
										@Override
										public void onClick(View v)
										{
											try
											{
												getCurrentMove().setPromote(promotions[index]);
												dialog.cancel();
												m_gameController.applyMove(false);
											}
											catch (Exception e) { traceException(e, false, "promotion error"); }
										}
									});
								}
								dialog.show();
							}
						}
					}
					else if (!getCurrentMove().getCoordAt(0).equals(touchedCoord))
					{
						// Another "from" square is selected
						getCurrentMove().clear();
						// With the move cleared, the square is kept as the new start only if it is
						// the first square of a legal move. A null nearest square yields no flags.
						Coord nearest_ = getNearestBoardCoord(point);
						if (lookForPossibleMove(nearest_) > 0)
							getCurrentMove().getCoordinates().add(nearest_);
					}
				}
			}
		}
		else
			return false;

		// Reached after every handled down, move or up event except the unchanged-selection
		// shortcut.
		drawPosition();
		return true;
	}
	
	/**
	 * Marks every legal move's start square with a dot, traces the legal paths from the entered
	 * start square, and draws the current move on top. It draws nothing while a move is animating.
	 */
	private void indicateAvailableMoves(Canvas c)
	{
		//
		// Put a circle on each square with a movable piece
		
		if (!isShowAvailableMoves() || m_bApplyingMove)
			return;
		
		// A new Paint is built on each call, and its stroke width also serves as the dot radius.
		Paint paint = new Paint();							
		paint.setAntiAlias(true);
		// The ARGB alpha 0xbb lets the board show through the dots.
		paint.setColor(0xbb22ff11);
		// With 40 px squares the stroke is 40/32 + 1 = 2.25 px, so the dots have a 2.25 px radius.
		paint.setStrokeWidth(m_caseSize.y / 32.0f + 1.0f);
		paint.setStyle(Paint.Style.FILL_AND_STROKE);
		paint.setStrokeJoin(Paint.Join.ROUND);
		paint.setStrokeCap(Paint.Cap.ROUND);
		
		if (!m_bApplyingMove)
		{
			// Every legal move's first square gets a dot, and moves from the selected square are
			// also drawn as paths.
			for (int ixCoord = 0; ixCoord < getMoveList().size(); ++ixCoord)
			{
				// Start squares shared by several legal moves are drawn once per move at the same
				// spot.
				Coord a = ((ChessMove)getMoveList().get(ixCoord)).getCoordinates().elementAt(0);
				r6.PointD p = getScreenCoordsBoardCase(rotateLogical(a));
				c.drawCircle((float)p.x, (float)p.y, paint.getStrokeWidth(), paint);
					
				// Legal paths are drawn as complete moves, so each ends with a shortened line and
				// an end dot.
				if (getCurrentMove().getCoordinates().size() > 0)
				{
					if (!a.equals(getCurrentMove().getCoordinates().elementAt(0)))
						continue;
					indicateMove(c, ((ChessMove)getMoveList().get(ixCoord)).getCoordinates(), true, paint);			
				}
			}
		}

		// Lines of current move
		
		paint.setColor(getContext().getResources().getColor(R.color.cell_current_mask));
		// setColor takes the resource's alpha, so it is forced back to opaque for the current
		// move's line.
		paint.setAlpha(255);
		// Width is caseSize.y / 16 with a floor of 1, which is 2.5 px for 40 px squares.
		paint.setStrokeWidth(Math.max(m_caseSize.y / 16.0f, 1.0f));
		indicateMove(c, getCurrentMove().getCoordinates(), isCompleteMove(), paint);
	}	

	/**
	 * Shortens one axis of a line's end point; indicateMove calls it separately for x and for y.
	 */
	private double reduceFromCenter(double originalCoord, double origDestCoord)
	{
		if (originalCoord == origDestCoord)
			return origDestCoord;
		
		double destCoord = origDestCoord;
		
		// The end point is pulled back toward the previous point by max(1, caseSize.y / 8). With
		// 40 px squares the delta is 5, so a line from 100 to 180 ends at 175. Equal coordinates
		// stay put.
		int delta = (int)Math.max(1.0f, m_caseSize.y / 8.0f);
		if (originalCoord < destCoord)
			destCoord -= delta;
		else
			destCoord += delta;
		// The result is truncated to a whole pixel.
		return (int)destCoord;
	}

	/**
	 * Draws a dot at the first centre and a line to each following centre, all mapped through
	 * rotateLogical; a single coordinate gives only the dot.
	 */
	private void indicateMove(Canvas c, Vector<Coord> coord, boolean compMove, Paint paint)
	{
		r6.PointD pLast = null;
		if (coord == null || coord.size() == 0)
			return;
		for (int i = 0; i < coord.size(); ++i)
		{
			// Each point is a fresh object from getScreenCoordsBoardCase, so shortening it does
			// not affect the coordinates in the move.
			r6.PointD pNew = getScreenCoordsBoardCase(rotateLogical(coord.elementAt(i)));
			if (pLast != null)
			{
				// Only the last step of a complete move gets the shortened end and an end dot.
				if (compMove && i == coord.size() - 1)
				{
					pNew.x = reduceFromCenter(pLast.x, pNew.x);							
					pNew.y = reduceFromCenter(pLast.y, pNew.y);							
					c.drawCircle((float)pNew.x, (float)pNew.y, paint.getStrokeWidth(), paint);
				}
				c.drawLine((float)pLast.x, (float)pLast.y, (float)pNew.x, (float)pNew.y, paint);
			}
			else
				c.drawCircle((float)pNew.x, (float)pNew.y, paint.getStrokeWidth(), paint);
			pLast = pNew;
		}
	}
	
	/**
	 * The mirror is its own inverse, and it is chosen anew on each call because
	 * rotateBoardForHumanPlayer reads the current preferences and players.
	 */
	public Coord rotateLogical(Coord a)
	{
		// Mirrors both axes, so with 8 squares (0, 1) becomes (7, 6). Without rotation the same
		// object is returned.
		if (rotateBoardForHumanPlayer())
			return new Coord(m_numEdgeCases - 1 - a.x, m_numEdgeCases - 1 - a.y);
		else
			return a;
	}
	
	/**
	 * The touch counterpart of rotateLogical: it mirrors the screen point under the same
	 * condition, so getBoardCoords on the result yields logical squares.
	 */
	public r6.PointD rotateReal(r6.PointD p)
	{
		// Mirrors a screen point inside m_BoardRect: with left 10 and width 320, x 50 becomes 320
		// - 40 + 10 = 290.
		if (rotateBoardForHumanPlayer())
			return new r6.PointD(m_BoardRect.width() - (p.x - m_BoardRect.left) + m_BoardRect.left, m_BoardRect.height() - (p.y - m_BoardRect.top) + m_BoardRect.top);
		else
			return p;
	}

	/**
	 * True when some legal move has the same size as the current move and the same coordinates in
	 * the same order; false for an empty move list.
	 */
	public boolean isCompleteMove()
	{
		// The loop compares ChessMove.size() and then coordinates up to that count, so that size
		// must match the number of coordinates.
		for (int ixMove = 0; ixMove < getMoveList().size(); ++ixMove)
		{
			// Complete only if a legal move has the same size and the same coordinates in the same
			// order.
			if (((ChessMove)getMoveList().get(ixMove)).size() != getCurrentMove().size())
				continue;
			
			boolean bCompleteMove = true;
			for (int ixCheck = 0; ixCheck < getCurrentMove().size(); ++ixCheck)
			{
				if (((ChessMove)getMoveList().get(ixMove)).getCoordinates().elementAt(ixCheck).equals(getCurrentMove().getCoordinates().elementAt(ixCheck)))					
					continue;

				bCompleteMove = false;
				break;
			}
			if (bCompleteMove)
				return true;
		}
		return false;
	}

	/**
	 * Returns the square centre in unrotated screen space; callers apply rotateLogical first when
	 * needed.
	 */
	public r6.PointD getScreenCoordsBoardCase(Coord a)
	{
		// Square centre: for left 10, width 320 and x 3 this is 10 + 7 * 320 / 8 / 2 = 150.
		return new r6.PointD(m_BoardRect.left + (a.x * 2 + 1.0) * m_BoardRect.width() / m_numEdgeCases / 2, 
			m_BoardRect.top + (a.y * 2 + 1.0) * m_BoardRect.height() / m_numEdgeCases / 2);
	}

	/**
	 * Its result is not used by drawPositionToCanvasRotatingPieces, so it has no effect on
	 * drawing.
	 */
	private boolean highlightCurrentMove(Canvas c, ShapeDrawable r)
	{
		// Draws nothing; only tells whether a move is being entered
		try
		{
			if (getCurrentMove() != null && getCurrentMove().size() > 0)
			{
				return true;
			}
			return false;
		}
		catch (Exception e) { ((u6.GameActivity)getContext()).traceException(e, false); }
		return false;
	}
	
	/**
	 * Draws the move from AnalyzeMove as a thick complete path, drawing nothing when there is
	 * none.
	 */
	@SuppressWarnings("unused")
	private void showAnalyzedMove(Canvas c)
	{
		// The controller result must be a ChessMove for this cast.
		ChessMove m = (ChessMove)m_gameController.AnalyzeMove();
		if (m == null)
			return;
		
		// Lines are a quarter thicker than the squares' one-eighth, with rounded joins and caps.
		Paint paint = new Paint();
		paint.setStyle(Paint.Style.FILL_AND_STROKE);
		paint.setStrokeJoin(Paint.Join.ROUND);
		paint.setStrokeCap(Paint.Cap.ROUND);
		paint.setAlpha(221);
		paint.setColor(0xffff9922);
		paint.setStrokeWidth(m_caseSize.y / 8.0f);
		
		indicateMove(c, m.getCoordinates(), true, paint);
	}
	
	/**
	 * Draws text with an outline in the background colour behind it; posX and posY are the text
	 * baseline position.
	 */
	public void drawTextBackground(Canvas canvas, String strToDraw, int posX, int posY, Paint mainPaint, int colBackground)
	{
		Paint backP = new Paint(mainPaint); 
		backP.setColor(colBackground);
		// The background colour is stamped at every offset within ±n pixels to form an outline:
		// text size 32 gives n = 2 and 25 background draws.
		int nNormStrokeWidth = Math.max(1, (int)mainPaint.getTextSize() / 16);
		for (int x = posX - nNormStrokeWidth; x <= posX + nNormStrokeWidth; ++x)
			for (int y = posY - nNormStrokeWidth; y <= posY + nNormStrokeWidth; ++y)
				canvas.drawText(strToDraw, x, y, backP);			
		canvas.drawText(strToDraw, posX, posY, mainPaint);
	}

	/**
	 * The Coord overload passes y as the row and x as the column.
	 */
	public RectF getSquareRect(Coord a)
	{
		return getSquareRect(a.y, a.x);
	}

	/**
	 * Rectangles are unrotated grid cells; callers pass the result of rotateLogical when the board
	 * may be turned.
	 */
	public RectF getSquareRect(int row, int col)
	{
		float left = m_BoardRect.left + col * m_caseSize.x;
		float top = m_BoardRect.top + row * m_caseSize.y;
		return new RectF(left, top, left + m_caseSize.x, top + m_caseSize.y);
	}
	
	/**
	 * rotateBoardForHumanPlayer calls this override, so under RotateBoard the mirroring used by
	 * rotateLogical, rotateReal and bmpByManType follows the player to move.
	 */
	@Override
	public boolean isSwapSides()
	{
		// The base setting is inverted only when the board rotates by turn and the two-player
		// limit does not apply. The player to move must also be non-human, or player 1 in
		// two-player mode.
		if (getPrefs().rotateGfxByTurnOnlyIn2PMode() && controller().getGameMode() != y6.GameMode.twoPlayers
			|| getPrefs().rotateGfxByTurn() != t6.GamePrefs.Rotation.RotateBoard
			|| m_gameController.player(gameStatus().getPlayerToMove()).kind == Player.Kind.Human
					&& (controller().getGameMode() != y6.GameMode.twoPlayers || gameStatus().getPlayerToMove() != 1))
			return super.isSwapSides();
		return !super.isSwapSides();
	}

	/**
	 * Must run after setBoardSizeFromViewSize, because the wallpaper size, the square bounds, the
	 * label size and the piece size all come from m_ExtBoardRect, m_BoardRect and m_caseSize.
	 */
	@Override
	public void prepareOfflineDraws()
	{
		//
		// Allocate the board background bitmap (squares and coordinates) and load the pieces bitmaps
		
		if (m_wallpaper != null)
			m_wallpaper.recycle();
		
		// Old bitmaps are recycled and the references dropped before new ones are allocated, so no
		// recycled bitmap is drawn.
		m_wallpaper = null;
		
		// Both arrays have the same length, so one loop clears them together.
		for (int i = 0; i < m_vPieces.length; ++i)
		{
			if (m_vPieces[i] != null)
				m_vPieces[i].recycle();
			if (m_vPiecesUpsideDown[i] != null)
				m_vPiecesUpsideDown[i].recycle();
			m_vPieces[i] = null;
			m_vPiecesUpsideDown[i] = null;
		}
		System.gc();
				
		Canvas c = new Canvas();		
		// The wallpaper covers the outer rect, including the margin around the grid.
		c.setBitmap(m_wallpaper = Bitmap.createBitmap(m_ExtBoardRect.width(), m_ExtBoardRect.height(), Bitmap.Config.RGB_565));
		c.drawColor(0xff49350a);
		
		// The board type selects the texture and the square colours, and the pieces type selects
		// the resource name prefix.
		byte nWallpaper = getPrefs().getBoardType();
		byte nPieces = getPrefs().getPiecesType();
		Bitmap bmpWallpaper = null;
		
		// These plain colours stay in use when the board type matches no case below.
		int[] cols = new int[] { R.color.cell_light_plain, R.color.cell_dark_plain };
		
		try
		{
			int resIDBoardBkg;
			resIDBoardBkg = 0;
			// resIDBoardBkg stays 0 for unmatched types, so no texture is decoded.
			switch (nWallpaper)
			{
			case 0:
				cols = new int[] { R.color.cell_light_walnut_dark, R.color.cell_dark_walnut_dark }; 
				resIDBoardBkg = R.drawable.walnut_dark;
				break;
			case 1:
				cols = new int[] { R.color.cell_light_marmo_green, R.color.cell_dark_marmo_green };
				resIDBoardBkg = R.drawable.marmo_green;
				break;
			case 2:
				cols = new int[] { R.color.cell_light_water, R.color.cell_dark_water }; 
				resIDBoardBkg = R.drawable.water;
				break;
			case 3: 
				cols = new int[] { R.color.cell_light_wood2, R.color.cell_dark_wood2 }; 
				resIDBoardBkg = R.drawable.wood2;
				break;
			}
			// Board types outside 0..3, or a texture that fails to decode, fall back to a gray
			// fill with the plain square colours.
			if (resIDBoardBkg > 0)
			{
				try
				{
					// The texture is stretched over the whole outer rect, and the squares are then
					// painted over it.
					Bitmap bmp = BitmapFactory.decodeResource(getContext().getResources(), resIDBoardBkg);
					c.drawBitmap(bmp, null, m_ExtBoardRect, null);
					bmpWallpaper = bmp;
				}
				catch (Exception e) { }
			}
			if (bmpWallpaper == null)
				c.drawColor(Color.GRAY);
		}
		catch (Exception e) { traceException(e, false, "Exception decoding background/colors"); }

		// Labels are 30% of the square width: 12 px for 40 px squares.
		int textSizeFont = (int)(m_caseSize.x * 0.3);
		
		Paint paintText = new Paint();
		paintText.setTextSize(textSizeFont);
		paintText.setColor(Color.YELLOW);
		
		ShapeDrawable rectShape = new ShapeDrawable(new RectShape());

		// Draw board				

		for (int row = 0; row < m_numEdgeCases; ++row)
		{
			for (int col = 0; col < m_numEdgeCases; ++col)
			{
				// Squares with equal row and column parity take cols[0], so (0, 0) gets the first
				// colour.
				if (row % 2 == col % 2)
					rectShape.getPaint().setColor(getContext().getResources().getColor(cols[0]));
				else
					rectShape.getPaint().setColor(getContext().getResources().getColor(cols[1]));
				// Bounds are truncated to whole pixels, so fractional square sizes such as 59.125
				// px alternate between 59 and 60 pixel cells.
				rectShape.setBounds((int)(col * m_caseSize.x + m_BoardRect.left), 
						(int)(row * m_caseSize.y + m_BoardRect.top), 
						(int)((col + 1) * m_caseSize.x + m_BoardRect.left), 
						(int)((row + 1) * m_caseSize.y + m_BoardRect.top));
				rectShape.draw(c);
			}
			
			if (getPrefs().showCoordinates())
			{
				// One pass per row labels a file along the top and a rank along the left. Normally
				// row 0 gives 'a' and '8'; when player 0 is not human it gives 'h' and '1'.
				int nd = row;
				if (m_gameController.player(0).kind != Player.Kind.Human)
					nd = m_numEdgeCases - 1 - nd;
				// File letter along the top edge
				
				String strCoordinate = String.valueOf((char)('a' + nd));
				
				// Letters sit one pixel inside the grid's left and top edges, with the baseline
				// one text height plus one pixel below the top.
				drawTextBackground(c, strCoordinate
						, (int)((row) * m_caseSize.x + m_BoardRect.left + 1)
						, m_BoardRect.top + textSizeFont + 1, paintText, Color.BLACK);
				
				// Rank number along the left edge
				
				strCoordinate = String.valueOf((char)('8' - nd));
				
				drawTextBackground(c, strCoordinate
						, m_BoardRect.left + 1
						, (int)((row + 1) * m_caseSize.y + m_BoardRect.top - 2)
						, paintText, Color.BLACK);
			}
		}
		
		// Names are built as "cp" plus the pieces type, and loadPiecesSet adds the colour and type
		// suffixes.
		loadPiecesSet("cp" + String.valueOf(nPieces));
		// Offline drawings are current again until setBoardSizeFromViewSize sets the flag.
		m_bToDraw = false;
		
		System.gc();
	}
		
	/**
	 * Looks up a drawable by name in the app package and decodes it sampled to 90% of a square.
	 */
	public Bitmap loadSinglePiece(String strResName)
	{
		// Pieces are requested at 90% of a square, and setPieceRect centres whatever size comes
		// back.
		int pieceWidth	= (int)(m_caseSize.x * 0.9);
		int pieceHeight	= (int)(m_caseSize.y * 0.9);

		// getIdentifier returns 0 when no drawable has that name.
		int resourceId = getContext().getResources().getIdentifier(strResName, "drawable", getContext().getPackageName());
		
		return b7.BitmapUtils.decodeSampledBitmapFromResource(getContext().getResources(), resourceId, pieceWidth, pieceHeight, true);			
	}

	/**
	 * Allocating wrapper around setPieceRect; the drawing loop calls setPieceRect directly with a
	 * reused rect instead.
	 */
	public RectF getPieceRect(Bitmap bmp, int row, int col)
	{
		RectF rc = new RectF();
		setPieceRect(bmp, row, col, rc);
		return rc;
	}

	/**
	 * Centres the bitmap in the unrotated cell at row and col: a 36 px bitmap in a 40 px square is
	 * offset by 2 px on each side.
	 */
	public void setPieceRect(Bitmap bmp, int row, int col, RectF rc)
	{
		// A bitmap larger than the square gives a negative offset, so it overlaps its neighbours
		// evenly.
		float px = m_BoardRect.left + col * m_caseSize.x + (m_caseSize.x - bmp.getWidth()) / 2;
		float py = m_BoardRect.top + row * m_caseSize.y + (m_caseSize.y - bmp.getHeight()) / 2;
		rc.set(px, py, px + bmp.getWidth(), py + bmp.getHeight());
	}
	
	/**
	 * A new surface size replaces the view size, the board geometry is recomputed from it, and the
	 * position is redrawn.
	 */
	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int w, int h)   
	{
		m_nViewWidth = w;
		m_nViewHeight = h;
		// This call sets m_bToDraw, marking the offline bitmaps stale.
		setBoardSizeFromViewSize();
		drawPosition();
	}
	
	/**
	 * Chooses, for a piece id, the upright or the upside-down bitmap according to the rotation
	 * preference, the game mode and the player to move.
	 */
	public Bitmap bmpByManType(int man)
	{
		// Negative ids are empty squares and have no bitmap.
		if (man < 0)
			return null;

		// When rotation is limited to two-player mode and another mode is active, pieces are
		// always upright.
		if (getPrefs().rotateGfxByTurnOnlyIn2PMode() && controller().getGameMode() != y6.GameMode.twoPlayers)
			return m_vPieces[man];
		else
		{
			// Under FixOpponent, white pieces are upside-down when the board is not rotated and
			// black ones when it is.
			t6.GamePrefs.Rotation rotate = getPrefs().rotateGfxByTurn();		
			
			// Opponent's pieces are always shown upside-down
			if (rotate == t6.GamePrefs.Rotation.FixOpponent
				&& (!rotateBoardForHumanPlayer() && man < 6
					|| rotateBoardForHumanPlayer() && man >= 6))
			return m_vPiecesUpsideDown[man];
					
			// Rotate by turn: pieces are upside-down depending on whose move is currently played
			if (rotate == t6.GamePrefs.Rotation.RotatePieces)
				if (gameStatus().getPlayerToMove() == 1 && controller().getGameMode() == y6.GameMode.twoPlayers
						|| m_gameController.player(gameStatus().getPlayerToMove()).kind != Player.Kind.Human)
				return m_vPiecesUpsideDown[man];
					
			return m_vPieces[man];
		}			
	}

	/**
	 * Loads the white set into slots 0-5 and the black set into 6-11, each with a turned copy, and
	 * returns false if any piece fails.
	 */
	public boolean loadPiecesSet(String strPiecesSet)
	{
		try
		{
			String[] cn = new String[] {"w", "b"};
			String[] tn = new String[] {"p", "r", "n", "b", "q", "k"};
			
			// createBitmap with this matrix turns each piece about its centre area into a new
			// bitmap of the same size, so the rotation needs no pivot.
			Matrix matrix = new Matrix();  
			matrix.preRotate(180);
			
			for (int c = 0; c < 2; ++c)
			{
				String prefix = strPiecesSet + "_" + cn[c] + "_";
				for (int i = 0; i < 6; ++i)
				{
					Bitmap bmp = loadSinglePiece(prefix + tn[i]);
					// Slots are colour * 6 + type in the order p, r, n, b, q, k, so 0-5 are white
					// and 6-11 black. Names take the form "cp3_w_q".
					m_vPieces[c * 6 + i] = bmp;
					// The upside-down copy is the same bitmap turned 180 degrees. Any failure
					// stops loading and returns false, leaving later slots as they were.
					m_vPiecesUpsideDown[c * 6 + i] = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), matrix, true);
				}
			}
		} catch (Exception e) 
		{
			traceException(e, false, "Load Piece Set");
			return false;
		}
		return true;
	}
	
	/**
	 * Measures the view from the offered specs, then fits it to the board, so the reported size is
	 * the board's outer rect.
	 */
	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) 
	{
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		
		int widthSize = View.MeasureSpec.getSize(widthMeasureSpec);			

		int heightMode = View.MeasureSpec.getMode(heightMeasureSpec);
		int heightSize = View.MeasureSpec.getSize(heightMeasureSpec);			
		
		// The width is taken as offered, whatever its mode.
		m_nViewWidth = widthSize;

		// EXACTLY, or no desired height, takes the offered height. AT_MOST caps the desired height
		// by it; otherwise the desired height is used. setBoardSizeFromViewSize may then shrink
		// both values before they are reported.
		if (heightMode == View.MeasureSpec.EXACTLY || desiredHeight() <= 0)
			m_nViewHeight = heightSize;
		else
		{
			if (heightMode == View.MeasureSpec.AT_MOST)
				m_nViewHeight = Math.min(desiredHeight(), heightSize);
			else
				m_nViewHeight = desiredHeight();
		}
		
		setBoardSizeFromViewSize();
		// Reports the sizes after setBoardSizeFromViewSize has shrunk them to the board's outer
		// rect.
		setMeasuredDimension(m_nViewWidth, m_nViewHeight);
	}

	/**
	 * Computes the square size, the outer rect and the centred grid rect from m_nViewWidth and
	 * m_nViewHeight, then shrinks the view size to the outer rect.
	 */
	@Override
	public void setBoardSizeFromViewSize()
	{
		// The grid height is bounded by the shorter side, so the board always fits in both
		// dimensions.
		int minDim = Math.min(m_nViewWidth, m_nViewHeight);
		int maxDim = Math.max(m_nViewWidth, m_nViewHeight);
		int boardWidth = minDim;
		
		// In landscape the board area widens up to 10% beyond the height, never past the view
		// width. The grid height still follows minDim.
		if (m_nViewWidth > m_nViewHeight)
		{
			// In landscape views the board area may be slightly wider than tall
			
			boardWidth = Math.min(maxDim, (int)(m_nViewHeight * 1.1f));
		}

		final float MINIMUM_BOARD_MARGIN = 2;
		// Worked example: a 480x800 portrait view gives minDim 480 and boardWidth 480. The margin
		// is max(6, 480/64 = 7) = 7, so the grid is 473x473 with 59.125 px squares. The outer rect
		// is 480x480 and the grid starts at (480-473)/2 = 3. An 800x480 landscape view gives
		// boardWidth min(800, 528) = 528, a 520x473 grid and 65 x 59.125 px squares.
		PointF newSize = new PointF(boardWidth - Math.max((int)MINIMUM_BOARD_MARGIN * 3, boardWidth / 64), 
				minDim - Math.max((int)MINIMUM_BOARD_MARGIN * 3, minDim / 64));

		m_caseSize.set(newSize.x / m_numEdgeCases, newSize.y / m_numEdgeCases);
		
		// The outer rect always starts at the view origin, and the wallpaper is allocated to its
		// size.
		m_ExtBoardRect.set(0, 0, boardWidth, minDim);

		m_BoardRect.left = (int)((m_ExtBoardRect.width() - newSize.x) / 2);
		m_BoardRect.top = (int)((m_ExtBoardRect.height() - newSize.y) / 2);
		m_BoardRect.right = (int)(m_BoardRect.left + newSize.x);
		m_BoardRect.bottom = (int)(m_BoardRect.top + newSize.y);
		
		// The view is bound to the board size
		
		m_nViewWidth = m_ExtBoardRect.width();
		m_nViewHeight = m_ExtBoardRect.height();

		// Marks the offline drawings stale; prepareOfflineDraws clears the flag after rebuilding
		// them.
		m_bToDraw = true;
	}

	/**
	 * nOpeningRefGamePositions is not used, and the general dialog receives null as its second
	 * argument.
	 */
	@Override
	public void winnerDialog(int winner, int nOpeningRefGamePositions)
	{
		super.winnerDialogGeneral(winner, null);
	}

	/**
	 * Applies the view's current move to the given status, creating an empty ChessMove first when
	 * none exists.
	 */
	@Override
	public void applyMoveToGameStatus(BaseGameStatus status)
	{
		status.applyMove(getCurrentMove());
	}
}
