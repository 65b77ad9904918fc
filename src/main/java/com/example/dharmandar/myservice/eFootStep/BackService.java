package com.example.dharmandar.myservice.eFootStep;

public class BackService {
    // extras of SafeService's "com.example.sampleuser.ProtectorService" broadcast
    public static String Message = "Message";
    public static String Servercontent = "Servercontent";
}
