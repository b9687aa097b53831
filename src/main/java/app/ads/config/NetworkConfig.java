/*
 * Groups an ad config's network accounts: one SdkConfig each for admob, facebook and mopub, and a
 * list of them under mopubs, each filled by ConfigParser from the matching JSON key.
 */
package app.ads.config;

import java.util.List;

public class NetworkConfig {
    public SdkConfig admob;
    public SdkConfig facebook;
    public SdkConfig mopub;
    public List<SdkConfig> mopubs;

    public void setAdmob(SdkConfig admob) {
        this.admob = admob;
    }

    public void setFacebook(SdkConfig facebook) {
        this.facebook = facebook;
    }

    public void setMopub(SdkConfig mopub) {
        this.mopub = mopub;
    }

    public void setMopubs(List<SdkConfig> mopubs) {
        this.mopubs = mopubs;
    }
}
