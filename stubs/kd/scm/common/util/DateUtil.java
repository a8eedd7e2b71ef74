// SCM common library replacement: date formatting.
package kd.scm.common.util;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DateUtil {

    public static String date2str(Date date, String pattern) {
        return date == null ? null : new SimpleDateFormat(pattern).format(date);
    }
}
