package com.zenvivo.convenient.app;

/**
 * Link and thumbnail of a shared visitor pass.
 */
public class Defaultcontent {
    public static String url = "https://community-app.example/";
    public static String LOGOURL = "https://community-app.example/files/logo.png";
}
