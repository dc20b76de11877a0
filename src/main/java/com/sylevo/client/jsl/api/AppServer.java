/*
 * Builds request URLs by appending path to the server.url system property, or to SERVER_URL when
 * that property is unset.
 */
package com.sylevo.client.jsl.api;

/**
 * 服务器地址，系统属性 server.url 可指向别的服务器
 */
public class AppServer {
    public static final String SERVER_URL = "https://learning.example";

    public static String getServerUrl(String path) {
        return System.getProperty("server.url", SERVER_URL) + path;
    }
}
