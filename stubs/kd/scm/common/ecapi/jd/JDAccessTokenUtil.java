// JD mall stand-in: the access token of a tenant.
package kd.scm.common.ecapi.jd;

public class JDAccessTokenUtil {

    public static String getAccessTokenByKD(String tenantId) {
        return tenantId == null || tenantId.isEmpty() ? null : "jd-token-" + tenantId;
    }
}
