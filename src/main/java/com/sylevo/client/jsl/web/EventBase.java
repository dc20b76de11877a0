/*
 * Carries a relative page path and its cookie from CourseDetailActivity to BaseWebActivity.onEvent
 * through EventBus; the one-argument constructor leaves the cookie null.
 */
package com.sylevo.client.jsl.web;

public class EventBase {
    private String url;
    private String cookie;

    public EventBase(String url) {
        this.url = url;
    }

    public EventBase(String url, String cookie) {
        this.url = url;
        this.cookie = cookie;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getCookie() {
        return cookie;
    }

    public void setCookie(String cookie) {
        this.cookie = cookie;
    }
}
