package com.zalbevia.stegais;

public final class R {

    public static final class attr {
    }

    public static final class color {
        public static final int black = 2131099648;
        public static final int red = 2131099649;
        public static final int white = 2131099650;
    }

    public static final class dimen {
        public static final int activity_horizontal_margin = 2130968576;
        public static final int activity_vertical_margin = 2130968577;
    }

    public static final class drawable {
        public static final int background = 2130837504;
        public static final int blueprogress = 2130837505;
        public static final int ic_launcher = 2130837506;
        public static final int redprogress = 2130837507;
        public static final int roundedbutton = 2130837508;
    }

    public static final class id {
        public static final int aboutAboutTextView = 2131296260;
        public static final int aboutStegaisTextView = 2131296258;
        public static final int aboutVersionTextView = 2131296259;
        public static final int helperRecordView = 2131296297;
        public static final int helperView = 2131296261;
        public static final int hideChooseImageButton = 2131296265;
        public static final int hideHideButton = 2131296271;
        public static final int hideHideTextView = 2131296270;
        public static final int hideHidetextTextView = 2131296273;
        public static final int hideImageChooseCoverImageButton = 2131296279;
        public static final int hideImageChooseImageButton = 2131296283;
        public static final int hideImageCoverView = 2131296281;
        public static final int hideImageHideButton = 2131296286;
        public static final int hideImageHideTextView = 2131296285;
        public static final int hideImageHidetextTextView = 2131296288;
        public static final int hideImageImageView = 2131296287;
        public static final int hideImageProtectionSwitch = 2131296276;
        public static final int hideImageProtectionTextView = 2131296277;
        public static final int hideImageSaveToLibraryButton = 2131296290;
        public static final int hideImageSelectCoverImageHideTextView = 2131296278;
        public static final int hideImageSelectImageHideTextView = 2131296282;
        public static final int hideImageSendEmailButton = 2131296289;
        public static final int hideImageTakeCoverPhotoButton = 2131296280;
        public static final int hideImageTakePhotoButton = 2131296284;
        public static final int hideImageView = 2131296272;
        public static final int hideMessageEditText = 2131296268;
        public static final int hideProgressBar = 2131296269;
        public static final int hideProtectionSwitch = 2131296262;
        public static final int hideProtectionTextView = 2131296263;
        public static final int hideSaveToLibraryButton = 2131296275;
        public static final int hideSelectImageHideTextView = 2131296264;
        public static final int hideSendEmailButton = 2131296274;
        public static final int hideTakePhotoButton = 2131296266;
        public static final int hideTypeTextView = 2131296267;
        public static final int hideVoiceChooseImageButton = 2131296294;
        public static final int hideVoiceHideButton = 2131296303;
        public static final int hideVoiceHideTextView = 2131296302;
        public static final int hideVoiceHidetextTextView = 2131296305;
        public static final int hideVoiceImageView = 2131296304;
        public static final int hideVoicePlayButton = 2131296299;
        public static final int hideVoiceProgressBar = 2131296301;
        public static final int hideVoiceProtectionSwitch = 2131296291;
        public static final int hideVoiceProtectionTextView = 2131296292;
        public static final int hideVoiceRecordButton = 2131296298;
        public static final int hideVoiceSaveToLibraryButton = 2131296307;
        public static final int hideVoiceSelectImageHideTextView = 2131296293;
        public static final int hideVoiceSendEmailButton = 2131296306;
        public static final int hideVoiceStopButton = 2131296300;
        public static final int hideVoiceTakePhotoButton = 2131296295;
        public static final int hideVoiceTypeTextView = 2131296296;
        public static final int iinformationAboutTextView = 2131296310;
        public static final int iinformationStegaisTextView = 2131296308;
        public static final int iinformationVersionTextView = 2131296309;
        public static final int infoChooseImageButton = 2131296312;
        public static final int infoChooseImageTextView = 2131296311;
        public static final int infoInfoTextView = 2131296313;
        public static final int intentFilerHideTextButton = 2131296315;
        public static final int intentFilerHideVoiceButton = 2131296316;
        public static final int intentFilerImageAnalysisButton = 2131296317;
        public static final int intentFilerRevealMessageButton = 2131296314;
        public static final int layout = 2131296257;
        public static final int mainAboutButton = 2131296330;
        public static final int mainChooseTextView = 2131296321;
        public static final int mainHideButton = 2131296322;
        public static final int mainHideVoiceButton = 2131296323;
        public static final int mainIInformationButton = 2131296329;
        public static final int mainInfoButton = 2131296327;
        public static final int mainInfoTextView = 2131296326;
        public static final int mainMottoTextView = 2131296333;
        public static final int mainPrivacyPolicyButton = 2131296332;
        public static final int mainReadTextView = 2131296328;
        public static final int mainRevealButton = 2131296325;
        public static final int mainRevealTextView = 2131296324;
        public static final int mainSoftwareTextView = 2131296320;
        public static final int mainStegaisTextView = 2131296319;
        public static final int mainSupportButton = 2131296331;
        public static final int mainWelcomeTextView = 2131296318;
        public static final int privacyPolicyStegaisTextView = 2131296334;
        public static final int privacyPolicyTextView = 2131296336;
        public static final int privacyPolicyVersionTextView = 2131296335;
        public static final int revealChooseImageButton = 2131296340;
        public static final int revealCopyButton = 2131296347;
        public static final int revealImageView = 2131296343;
        public static final int revealPlayButton = 2131296345;
        public static final int revealProtectionSwitch = 2131296337;
        public static final int revealProtectionTextView = 2131296338;
        public static final int revealRevealTextView = 2131296341;
        public static final int revealRevealbutton = 2131296342;
        public static final int revealRevealedTextView = 2131296344;
        public static final int revealSaveImageButton = 2131296348;
        public static final int revealSelectImageTextView = 2131296339;
        public static final int revealStopButton = 2131296346;
        public static final int scrollView = 2131296256;
        public static final int supportAboutTextView = 2131296351;
        public static final int supportEmailButton = 2131296352;
        public static final int supportStegaisTextView = 2131296349;
        public static final int supportVersionTextView = 2131296350;
        public static final int menu_settings = 2131296353;
    }

    public static final class layout {
        public static final int activity_about = 2130903040;
        public static final int activity_hide = 2130903041;
        public static final int activity_hide_image = 2130903042;
        public static final int activity_hide_record = 2130903043;
        public static final int activity_iinformation = 2130903044;
        public static final int activity_info = 2130903045;
        public static final int activity_intentfilter = 2130903046;
        public static final int activity_main = 2130903047;
        public static final int activity_privacy_policy = 2130903048;
        public static final int activity_reveal = 2130903049;
        public static final int activity_support = 2130903050;
    }

    public static final class menu {
        public static final int activity_about = 2131230720;
        public static final int activity_hide = 2131230721;
        public static final int activity_hide_image = 2131230722;
        public static final int activity_hide_record = 2131230723;
        public static final int activity_iinformation = 2131230724;
        public static final int activity_info = 2131230725;
        public static final int activity_main = 2131230726;
        public static final int activity_privacy_policy = 2131230727;
        public static final int activity_reveal = 2131230728;
        public static final int activity_support = 2131230729;
    }

    public static final class string {
        public static final int aboutAboutTextView = 2131165184;
        public static final int aboutStegaisTextView = 2131165185;
        public static final int aboutTitle = 2131165186;
        public static final int app_name = 2131165187;
        public static final int background = 2131165188;
        public static final int hideChooseImageButton = 2131165189;
        public static final int hideHideButton = 2131165190;
        public static final int hideHideTextView = 2131165191;
        public static final int hideImageChooseCoverImageButton = 2131165192;
        public static final int hideImageChooseImageButton = 2131165193;
        public static final int hideImageCoverView = 2131165194;
        public static final int hideImageHideButton = 2131165195;
        public static final int hideImageHideTextView = 2131165196;
        public static final int hideImageImageView = 2131165197;
        public static final int hideImageProtectionTextView = 2131165198;
        public static final int hideImageSaveToLibraryButton = 2131165199;
        public static final int hideImageSelectCoverImageHideTextView = 2131165200;
        public static final int hideImageSelectImageHideTextView = 2131165201;
        public static final int hideImageSendEmailButton = 2131165202;
        public static final int hideImageTakeCoverPhotoButton = 2131165203;
        public static final int hideImageTakePhotoButton = 2131165204;
        public static final int hideImageTitle = 2131165205;
        public static final int hideImageView = 2131165206;
        public static final int hideMessageEditText = 2131165207;
        public static final int hideProtectionTextView = 2131165208;
        public static final int hideSaveToLibraryButton = 2131165209;
        public static final int hideSelectImageHideTextView = 2131165210;
        public static final int hideSendEmailButton = 2131165211;
        public static final int hideTakePhotoButton = 2131165212;
        public static final int hideTitle = 2131165213;
        public static final int hideTypeTextView = 2131165214;
        public static final int hideVoiceChooseImageButton = 2131165215;
        public static final int hideVoiceHideButton = 2131165216;
        public static final int hideVoiceHideTextView = 2131165217;
        public static final int hideVoiceImageView = 2131165218;
        public static final int hideVoicePlayButton = 2131165219;
        public static final int hideVoiceProtectionTextView = 2131165220;
        public static final int hideVoiceRecordButton = 2131165221;
        public static final int hideVoiceSaveToLibraryButton = 2131165222;
        public static final int hideVoiceSelectImageHideTextView = 2131165223;
        public static final int hideVoiceSendEmailButton = 2131165224;
        public static final int hideVoiceStopButton = 2131165225;
        public static final int hideVoiceTakePhotoButton = 2131165226;
        public static final int hideVoiceTitle = 2131165227;
        public static final int hideVoiceTypeTextView = 2131165228;
        public static final int iinformationAboutTextView = 2131165229;
        public static final int iinformationStegaisTextView = 2131165230;
        public static final int iinformationTitle = 2131165231;
        public static final int infoChooseImageButton = 2131165232;
        public static final int infoChooseImageTextView = 2131165233;
        public static final int infoInfoTextView = 2131165234;
        public static final int infoTitle = 2131165235;
        public static final int intentFilerHideText = 2131165236;
        public static final int intentFilerHideVoice = 2131165237;
        public static final int intentFilerImageAnalysis = 2131165238;
        public static final int intentFilerRevealMessage = 2131165239;
        public static final int intentFilerTitle = 2131165240;
        public static final int mainAboutButton = 2131165241;
        public static final int mainChooseTextView = 2131165242;
        public static final int mainHideButton = 2131165243;
        public static final int mainHideImageButton = 2131165244;
        public static final int mainHideVoiceButton = 2131165245;
        public static final int mainIInformationButton = 2131165246;
        public static final int mainInfoButton = 2131165247;
        public static final int mainInfoTextView = 2131165248;
        public static final int mainMottoTextView = 2131165249;
        public static final int mainPrivacyPolicyButton = 2131165250;
        public static final int mainReadTextView = 2131165251;
        public static final int mainRevealButton = 2131165252;
        public static final int mainRevealTextView = 2131165253;
        public static final int mainSoftwareTextView = 2131165254;
        public static final int mainStegaisTextView = 2131165255;
        public static final int mainSupportButton = 2131165256;
        public static final int mainTitle = 2131165257;
        public static final int mainWelcomeTextView = 2131165258;
        public static final int menu_settings = 2131165259;
        public static final int privacyPolicyTextView = 2131165260;
        public static final int privacyPolicyTitle = 2131165261;
        public static final int revealChooseImageButton = 2131165262;
        public static final int revealCopyButton = 2131165263;
        public static final int revealImageView = 2131165264;
        public static final int revealPlayButton = 2131165265;
        public static final int revealProtectionTextView = 2131165266;
        public static final int revealRevealTextView = 2131165267;
        public static final int revealRevealbutton = 2131165268;
        public static final int revealSaveImageButton = 2131165269;
        public static final int revealSelectImageTextView = 2131165270;
        public static final int revealStopButton = 2131165271;
        public static final int revealTitle = 2131165272;
        public static final int stegais_version = 2131165273;
        public static final int supportAboutTextView = 2131165274;
        public static final int supportEmailButton = 2131165275;
        public static final int supportStegaisTextView = 2131165276;
        public static final int supportTitle = 2131165277;
    }

    public static final class style {
        public static final int AppBaseTheme = 2131034112;
        public static final int AppTheme = 2131034113;
        public static final int BlackTheme = 2131034114;
    }
}
