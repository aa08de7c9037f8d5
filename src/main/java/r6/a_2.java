package r6;

public final class a_2 {
    public int x, y;

    public a_2() {
    }

    public a_2(int x, int y) {
        this.x = x;
        this.y = y;
    }

    @Override
    public a_2 clone() {
        return new a_2(x, y);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof a_2 && ((a_2) o).x == x && ((a_2) o).y == y;
    }

    @Override
    public int hashCode() {
        return y * 8 + x;
    }

    public void set(int v) {
        x = y = v;
    }

    public void set(a_2 a) {
        x = a.x;
        y = a.y;
    }

    public int getDist(a_2 a) {
        return (a.x - x) * (a.x - x) + (a.y - y) * (a.y - y);
    }
}
