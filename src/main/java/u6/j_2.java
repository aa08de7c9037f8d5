package u6;

public interface j_2 {
    void traceException(Exception e, boolean bFatal);
}
