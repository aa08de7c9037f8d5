/*
 * Double-precision point whose getDist2 returns the squared distance, for example 25 from (0,0) to
 * (3,4).
 */
package r6;

public final class PointD {
    public double x, y;

    public PointD(double x, double y) {
        this.x = x;
        this.y = y;
    }

    public double getDist2(PointD p) {
        return (p.x - x) * (p.x - x) + (p.y - y) * (p.y - y);
    }
}
