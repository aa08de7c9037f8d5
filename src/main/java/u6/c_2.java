package u6;

public abstract class c_2 extends b_2 {
}
