// Host stand-in: a business error shown to the user.
package kd.bos.exception;

public class KDBizException extends KDException {

    public KDBizException(ErrorCode errorCode, Object... args) {
        super(errorCode, args);
    }

    public KDBizException(String message) {
        super(new ErrorCode("BizException", message));
    }
}
