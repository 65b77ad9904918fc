/*
 * Name of the shared-preferences file whose isLogin flag records a finished login.
 */
package com.example.dharmandar.myservice.eFootStep.utils;

public class CommonMethods {
    public static String myPref = "MyPref";
}
