/*
 * Stand-in for the ADTECH mobile SDK's AdtechAdConfiguration: the placement an ad view asks for
 * (application, network, subnetwork, alias, domain).
 */
package com.adtech.mobilesdk.publisher.configuration;

public class AdtechAdConfiguration {

    private final String appName;
    private int networkId;
    private int subnetworkId;
    private String alias;
    private String domain;

    public AdtechAdConfiguration(String appName) {
        this.appName = appName;
    }

    public void setNetworkId(int networkId) {
        this.networkId = networkId;
    }

    public void setSubnetworkId(int subnetworkId) {
        this.subnetworkId = subnetworkId;
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }

    public void setDomain(String domain) {
        this.domain = domain;
    }

    @Override
    public String toString() {
        return appName + " " + networkId + "/" + subnetworkId + " " + alias + "@" + domain;
    }
}
