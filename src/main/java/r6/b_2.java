package r6;

public final class b_2 {
    public double x, y;

    public b_2(double x, double y) {
        this.x = x;
        this.y = y;
    }

    public double getDist2(b_2 p) {
        return (p.x - x) * (p.x - x) + (p.y - y) * (p.y - y);
    }
}
