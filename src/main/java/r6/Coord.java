/*
 * Mutable integer grid point with value equality, copying and a squared-distance helper.
 */
package r6;

public final class Coord {
    public int x, y;

    public Coord() {
    }

    public Coord(int x, int y) {
        this.x = x;
        this.y = y;
    }

    @Override
    public Coord clone() {
        return new Coord(x, y);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Coord && ((Coord) o).x == x && ((Coord) o).y == y;
    }

    @Override
    public int hashCode() {
        // Packs a point on an 8-wide grid into one int, so (3,2) hashes to 2*8+3 = 19.
        return y * 8 + x;
    }

    public void set(int v) {
        x = y = v;
    }

    public void set(Coord a) {
        x = a.x;
        y = a.y;
    }

    public int getDist(Coord a) {
        // Squared distance with no square root: (0,0) to (3,4) gives 9+16 = 25.
        return (a.x - x) * (a.x - x) + (a.y - y) * (a.y - y);
    }
}
