/*
 * Serializable holder for the text on an ad view: a title and a sub-message, both set at
 * construction, and a view version string that stays null until setViewVersion is called. The
 * fields are mutable and unchecked.
 */
package com.lorroto.wogoffwall.setting;

import java.io.Serializable;

public class AdViewSetting implements Serializable {
    private String title;
    private String subMessage;
    private String viewVersion;

    public AdViewSetting(String title, String subMessage) {
        this.title = title;
        this.subMessage = subMessage;
    }

    public String getSubMessage() {
        return subMessage;
    }

    public String getTitle() { return title;}

    public String getViewVersion() { return viewVersion;}

    public void setSubMessage(String subMessage) {
        this.subMessage = subMessage;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setViewVersion(String viewVersion) { this.viewVersion = viewVersion;}

}
