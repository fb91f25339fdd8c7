package model;

/**
 * One row of the service choice list: a service name and its fixed login URL (may be empty).
 */
public class ServiceEntry {
    private String serviceName;
    private String loginUrl;

    public String getServiceName() {
        return serviceName;
    }

    public void setServiceName(String serviceName) {
        this.serviceName = serviceName;
    }

    public String getLoginUrl() {
        return loginUrl;
    }

    public void setLoginUrl(String loginUrl) {
        this.loginUrl = loginUrl;
    }
}
