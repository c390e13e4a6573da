package com.fenrelio.speedx;

/**
 * State shared by the launcher, the rest service and the ad screen. A missing value is "".
 */
final class Com_Shephertz_App_Context {

    private Com_Shephertz_App_Context() {
    }

    /** 1 image, 2 text, 3 video, 4 html, 5 flash. */
    static byte bit_Add_Type = 0;
    /** Starts true so a failure before the rest service runs leads to the game. */
    static boolean bol_Error_Msg = true;
    static boolean bol_Service_Completed = false;
    static boolean bol_Ad_Clicked = false;
    /** Milliseconds a non-video ad stays up; the tracker's zTimeout replaces it. */
    static int service_Time_Out = 10000;
    /** Milliseconds before a video ad shows its Skip button. */
    static int skip_Time_Out = 5000;
    static String str_Ad_creative_Url = "";
    static String str_Ad_Supportive_Url = "";
    static String str_Go_ToAdd_Url = "";
    static String str_Zapak_AdClick_Url = "";
    static String str_Zapak_Impression_Url = "";
    static String str_Zapak_Pixel_Url = "";
    static String zapakActivityTrackerURL;
}
