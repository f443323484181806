/*
 * Keeps the phone number in memory and the user id and password in preferences for all screens,
 * and passes low-memory signals on to Glide's cache.
 */
package com.valtedex.ppt2_specialsoilder;

import android.support.multidex.MultiDexApplication;

import com.bumptech.glide.Glide;
import com.valtedex.ppt2_specialsoilder.util.PrefsManager;

public class MyApplication extends MultiDexApplication {
    /**
     * Null until setPhone is called; it is not persisted.
     */
    private String savedPhone;
    private PrefsManager prefs;
    public void setPhone(String phone){
        this.savedPhone =phone;
    }

    /**
     * prefs is made in onCreate, so these must not run before the application is created.
     */
    public void saveUserInfo(String user,String pw){
        prefs.putString("i", user);
        prefs.putString("p", pw);
    }
    public String[] getUserInfo(){
        // Returns a fresh two-element array; each missing entry reads as "none".
        String[] user=new String[2];
        user[0]=prefs.getString("i","none");
        user[1]=prefs.getString("p","none");
        return user;
    }
    public String getPhone() {
        return savedPhone;
    }
    @Override
    public void onCreate() {
        super.onCreate();
        prefs=new PrefsManager(this);
    }
    @Override
    public void onLowMemory() {
        super.onLowMemory();
        Glide.get(this).clearMemory();
    }
    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        Glide.get(this).trimMemory(level);
    }
}
