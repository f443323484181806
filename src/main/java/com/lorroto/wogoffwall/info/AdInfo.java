/*
 * Holds one advertised app entry: its display name, icon and download addresses, an action string,
 * the target package name, a reward count and a download state. The state is a plain int that is
 * normally one of the three STATE_ constants. The six-argument constructor starts it at
 * STATE_WAIT, while the seven-argument form stores whatever it is given without checking it. Every
 * field has a getter and setter, so the object is mutable and carries no validation.
 */
package com.lorroto.wogoffwall.info;

public class AdInfo {
    /**
     * Download state values kept in state, in progress order: waiting (0), downloading (1),
     * downloaded (2).
     */
    public static final int STATE_WAIT = 0;

    public static final int STATE_DOWNLOADING = 1;

    public static final int STATE_DOWNLOADED = 2;

    private String name;

    private String iconUrl;

    private String downUrl;

    private String action;

    private String packageName;

    private int reward;

    /**
     * Normally one of the STATE_ constants, though nothing here rejects other ints.
     */
    private int state;

    public AdInfo(String name, String iconUrl, String downUrl, String action, String packageName, int reward) {
        this.name = name;
        this.iconUrl = iconUrl;
        this.downUrl = downUrl;
        this.action = action;
        this.packageName = packageName;
        this.reward = reward;
        this.state = STATE_WAIT;
    }

    /**
     * Used when the state is already known, e.g. passing STATE_DOWNLOADED (2) for an entry whose
     * download has finished.
     */
    public AdInfo(String name, String iconUrl, String downUrl, String action, String packageName, int reward, int state) {
        this.name = name;
        this.iconUrl = iconUrl;
        this.downUrl = downUrl;
        this.action = action;
        this.packageName = packageName;
        this.reward = reward;
        this.state = state;
    }

    public String getAction() {
        return action;
    }

    public String getDownUrl() {
        return downUrl;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public String getName() {
        return name;
    }

    public String getPackageName() {
        return packageName;
    }

    public int getReward() {
        return reward;
    }


    public int getState() {
        return state;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public void setDownUrl(String downUrl) {
        this.downUrl = downUrl;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public void setReward(int reward) {
        this.reward = reward;
    }

    public void setState(int state) {
        this.state = state;
    }

}
