/*
 * User-facing status texts, shown by the login screen and sent by SafeService after a failed
 * packet.
 */
package com.example.dharmandar.myservice.eFootStep;

public class MessageRepo {
    public static String No_Internet_Connection = "No internet connection";
    public static String Login_Wait = "Logging in, please wait...";
    public static String Something_Went_Wrong = "Something went wrong, please try again";
    public static String Success_login = "Login successful";
    public static String Invalid_Credentials = "Invalid email or password";
}
