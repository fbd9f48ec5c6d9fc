package com.me.ems.onpremise.uac.api.v1.model;

import java.util.List;

/**
 * Stand-in for the platform's user model: the details of a user being added or changed, only the
 * fields the validators read. A null domain name is a local account; probe scope 0 is all probes,
 * 1 the given probe ids; sdpUser: the help-desk integration brought the user in.
 */
public class UserDetails {
    private Long loginId;
    private String userName;
    private String domainName;
    private String roleName;
    private String emailId;
    private Integer probeScope;
    private List<Long> probeIds;
    private boolean sdpUser;

    public Long getLoginId() {
        return loginId;
    }

    public void setLoginId(Long loginId) {
        this.loginId = loginId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getDomainName() {
        return domainName;
    }

    public void setDomainName(String domainName) {
        this.domainName = domainName;
    }

    public String getRoleName() {
        return roleName;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    public String getEmailId() {
        return emailId;
    }

    public void setEmailId(String emailId) {
        this.emailId = emailId;
    }

    public Integer getProbeScope() {
        return probeScope;
    }

    public void setProbeScope(Integer probeScope) {
        this.probeScope = probeScope;
    }

    public List<Long> getProbeIds() {
        return probeIds;
    }

    public void setProbeIds(List<Long> probeIds) {
        this.probeIds = probeIds;
    }

    public boolean isSdpUser() {
        return sdpUser;
    }

    public void setSdpUser(boolean sdpUser) {
        this.sdpUser = sdpUser;
    }
}
