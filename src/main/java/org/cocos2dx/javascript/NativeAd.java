/*
 * Plain holder for five package-private text fields of a native ad.
 */
package org.cocos2dx.javascript;

public class NativeAd {
    public NativeAd() {
    }
    String desc;
    String title;
    String img_url;
    String logo_url;
    String icon;
}
