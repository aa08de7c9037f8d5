package w6;

public final class h_2 extends y6.m_2 {
}
