// Stand-in for the platform's OrgUnitServiceHelper: the root org id is the system property rootOrgId.
package kd.bos.servicehelper.org;

public class OrgUnitServiceHelper {
    public static long getRootOrgId() {
        return Long.parseLong(System.getProperty("rootOrgId"));
    }
}
