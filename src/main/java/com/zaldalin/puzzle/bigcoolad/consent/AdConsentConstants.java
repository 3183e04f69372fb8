/*
 * Integer codes shared by the consent code: a three-valued consent status and three separate
 * numbering schemes for ad platforms and partners. The same company can carry a different number
 * in each scheme, e.g. Liftoff is 6 in UMPPlatformID, 1423 in UMPPlatformAddtlID and 667 in
 * UMPPlatformVendorID, so a value only means something together with its group.
 */
package com.zaldalin.puzzle.bigcoolad.consent;

public class AdConsentConstants {
    //1 is true(consent), 2 is false(not consent), 0 is unknow.
    public class ConsentStatus {
        public static final int Unknow = 0;
        public static final int Consent = 1;
        public static final int NotConsent = 2;
    }

    public class UMPPlatformID {
        /**
         * None is 0 in every platform group, the same value that Unknow has in ConsentStatus.
         */
        public static final int None = 0;
        public static final int FyberDT = 7;
        public static final int Liftoff = 6;
        public static final int Mintegral = 5;
        public static final int Meta = 4;
        public static final int UnityAds = 3;
        public static final int IronSource = 2;
        public static final int Google = 1;
    }

    public class UMPPlatformAddtlID {
        public static final int None = 0;
        //UnityAds
        public static final int UnityAds = 3234;
        //Liftoff
        public static final int Liftoff = 1423;
        //IronSource
        public static final int IronSource = 2878;
        //Meta
        public static final int Meta = 89;
        //AppLovin
        public static final int AppLovin = 1301;
        //Adjust
        public static final int AdjustGmbH = 2822;
        //Chartboost
        public static final int Chartboost = 2898;
        //BigoAds
        public static final int BigoAds = 16831;
    }

    public class UMPPlatformVendorID {
        public static final int None = 0;
        public static final int Google = 755;
        public static final int Mintegral = 867;
        public static final int Liftoff = 667;
        public static final int Bytedance = 986;
        public static final int Inmobi = 333;
        public static final int FyberDT = 262;

    }
}
