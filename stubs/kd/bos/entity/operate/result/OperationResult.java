// Host stand-in: the result of an operation.
package kd.bos.entity.operate.result;

import java.util.ArrayList;
import java.util.List;

public class OperationResult {

    private boolean success = true;
    private String message;
    private boolean showMessage = true;
    private final List<Object> successPkIds = new ArrayList<>();
    private final List<OperateErrorInfo> errors = new ArrayList<>();

    /** False when the operation stopped or any bill had an error. */
    public boolean isSuccess() {
        return success && errors.isEmpty();
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public List<Object> getSuccessPkIds() {
        return successPkIds;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setShowMessage(boolean showMessage) {
        this.showMessage = showMessage;
    }

    public List<OperateErrorInfo> getAllErrorOrValidateInfo() {
        return errors;
    }

    @Override
    public String toString() {
        return "success=" + isSuccess() + ", successPkIds=" + successPkIds + ", message=" + message
                + ", errors=" + errors;
    }
}
