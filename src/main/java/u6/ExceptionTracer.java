/*
 * Receives exceptions to report, with a flag telling whether each was fatal.
 */
package u6;

public interface ExceptionTracer {
    void traceException(Exception e, boolean bFatal);
}
