/*
 * Holds the app's server addresses as static strings. API endpoints are appended to MainURL, which
 * reads its system property once when the class loads, and web pages are appended to MainURLOther;
 * two social links stand alone.
 */
package com.example.dharmandar.myservice.eFootStep;

public class ResourceRepo {
    public static String MainURLOther = "https://www.stepguard.example/";

    // the system property "stepguard.server" points the app at another server
    public static String MainURL = System.getProperty("stepguard.server", "https://www.stepguard.example/api/webapi/");
    /**
     * Static fields initialise in textual order, so these must stay below MainURL; placed above
     * it, they would be built from null.
     */
    public static String WebURL = MainURL + "Authenticate/MobileLogin/";
    public static String PacketSentURL = MainURL + "PacketReciever/RecievePacket";
    public static String CommandGetURL = MainURL + "ControlTimeOut/ControlStatusUpdate";

    public static String RegisterURL = MainURLOther + "Account/Login";
    public static String FAQURL = MainURLOther + "FAQ/Index";
    public static String TermsOfUse = MainURLOther + "TermsOfUse/Index";
    public static String ForgotURL = MainURLOther + "Account/ForgotPassword";

    public static String facebook = "https://www.facebook.com/StepGuard-000000000000000/";
    public static String twitter = MainURLOther + "FAQ/Index";
    public static String youtube = "https://www.youtube.com/channel/EXAMPLE_CHANNEL_ID";
}
