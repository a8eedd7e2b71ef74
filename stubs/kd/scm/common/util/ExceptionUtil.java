// SCM common library replacement: error texts.
package kd.scm.common.util;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.entity.operate.result.OperateErrorInfo;

public class ExceptionUtil {

    public static String getErrorInfoDetails(List<OperateErrorInfo> infos) {
        return infos.stream().map(OperateErrorInfo::getMessage).collect(Collectors.joining("\n"));
    }

    public static String getStackTrace(Throwable e) {
        StringWriter out = new StringWriter();
        e.printStackTrace(new PrintWriter(out));
        return out.toString();
    }
}
