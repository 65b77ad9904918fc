package com.example.dharmandar.myservice.eFootStep;

public class AppPrefrenceRepo {
    // the file that keeps the server's login reply, and that reply's keys
    public static String FileName = "LoginDetails";
    public static String UID = "UID";
    public static String DeviceId = "DeviceId";
}
