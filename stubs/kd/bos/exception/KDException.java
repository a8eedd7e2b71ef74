// Host stand-in: the host's exception, carrying an error code.
package kd.bos.exception;

public class KDException extends RuntimeException {

    public KDException(ErrorCode errorCode, Object... args) {
        super(errorCode.getMessage());
    }
}
