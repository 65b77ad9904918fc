/*
 * Hex colors that the login message takes for success and for error.
 */
package com.example.dharmandar.myservice.eFootStep;

public class AppColorCodeRepo {
    public static String Success = "#2E7D32";
    public static String Error = "#C62828";
}
