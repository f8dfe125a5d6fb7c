/*
 * Holds sizes as mutable static ints on a 640-wide, 1136-tall reference grid, which callers scale
 * to the real screen as screenWidth * value / 640 or screenHeight * value / 1136. The lettered
 * fields and the descriptively named fields are separate plain values. Changing one never changes
 * another, even where both hold the same number. The float fields hold fractions instead of grid
 * units.
 */
package unnamed;

/**
 * Every field is static and not final, so an assignment anywhere changes the size for all later
 * layout code in the process; pixel values already computed from the old number are not
 * recomputed.
 */
public class Dimens {
    /**
     * Scaling must multiply before dividing: 1136 * 300 / 1136 keeps 300, while dividing first
     * would truncate every value below the reference base to 0.
     */
    public static int dimenA = 300;
    public static int dimenB = 30;
    public static int dimenC = 80;
    public static int dimenD = 60;
    public static int dimenE = 130;
    public static int dimenF = 60;
    public static int dimenG = 98;
    public static int dimenH = 60;
    public static int dimenI = 6;
    public static int dimenJ = 18;
    public static int dimenK = 36;
    public static int dimenL = 34;
    public static int dimenM = 30;
    public static int dimenN = 40;
    public static int dimenO = 52;
    public static int dimenP = 50;
    /**
     * DebugView sizes its square back button from this 46, scaled by screen height.
     */
    public static int dimenQ = 46;
    public static int dimenR = 48;
    /**
     * Height of DebugView's crash button, 54 units scaled by screen height.
     */
    public static int dimenS = 54;
    public static int dimenT = 76;
    public static int dimenU = 572;
    public static int dimenV = 66;
    public static int dimenW = 5;
    public static int dimenX = 10;
    public static int dimenY = 14;
    public static int dimenZ = 16;

    /**
     * Row and title bar height in DebugView, scaled by screen height: 88 pixels on a 1136-tall
     * screen, 176 on a 2272-tall one.
     */
    public static int dimenLowA = 88;
    public static int dimenLowAA = 60;
    public static int dimenLowAB = 12;
    public static int dimenLowAC = 198;
    public static int dimenLowAD = 18;
    public static int dimenLowAE = 14;
    public static int dimenLowAF = 8;
    public static int dimenLowAG = 18;
    public static int dimenLowAH = 20;
    public static int dimenLowAI = 42;
    public static int dimenLowAJ = 30;
    public static int dimenLowAK = 120;
    public static int dimenLowAL = 88;
    public static int dimenLowAM = 104;
    public static int dimenLowAN = 140;
    public static int dimenLowAO = 428;
    public static int dimenLowAP = 126;
    /**
     * The (int) and (float) casts on these literals leave the values unchanged; each field holds
     * exactly the number written.
     */
    public static int dimenLowAQ = (int) 394;
    public static int dimenLowAR = (int) 256;
    public static int dimenLowAS = (int) 6;
    public static int dimenLowAT = (int) 100;
    /**
     * This is the only float among the lettered fields; any integer division that uses it
     * becomes floating point.
     */
    public static float dimenLowAU = (float) 0.625;
    public static int dimenLowAV = (int) 128;
    public static int dimenLowAW = (int) 178;
    public static int dimenLowAX = (int) 160;
    public static int dimenLowAY = (int) 45;
    public static int dimenLowAZ = (int) 100;
    /**
     * The horizontal margin DebugView uses for padding and insets, scaled by screen width: 1080 *
     * 20 / 640 = 33 pixels after truncation.
     */
    public static int dimenLowAa = 20;
    public static int dimenLowAb = 26;
    public static int dimenLowAc = 34;
    public static int dimenLowAd = 30;
    public static int dimenLowAe = 36;
    public static int dimenLowAf = 40;
    public static int dimenLowAg = 45;
    public static int dimenLowAh = 46;
    public static int dimenLowAi = 48;
    public static int dimenLowAj = 54;
    public static int dimenLowAk = 60;
    public static int dimenLowAl = 80;
    public static int dimenLowAm = 110;
    public static int dimenLowAn = 70;
    public static int dimenLowAo = 66;
    public static int dimenLowAp = 72;
    public static int dimenLowAq = 80;
    public static int dimenLowAr = 62;
    public static int dimenLowAs = 84;
    public static int dimenLowAt = 68;
    public static int dimenLowAu = 38;
    public static int dimenLowAv = 62;
    public static int dimenLowAw = 16;
    public static int dimenLowAx = 408;
    public static int dimenLowAy = 305;
    public static int dimenLowAz = 16;

    public static int dimenLowB = 98;
    /**
     * Private, unlike the other fields, so only code inside Dimens can read these two.
     */
    private static int dimenLowBa = 12;
    private static int dimenLowBb = 8;

    public static int dimenLowC = 54;
    public static int dimenLowD = 50;
    public static int dimenLowE = 88;
    public static int dimenLowF = 20;
    public static int dimenLowG = 34;
    public static int dimenLowH = 4;
    public static int dimenLowI = 200;
    public static int dimenLowJ = 16;
    public static int dimenLowK = 18;
    public static int dimenLowL = 10;

    public static int dimenLowM = 30;
    public static int dimenLowN = 4;
    public static int dimenLowO = 16;
    /**
     * Height of DebugView's row toggle, scaled by screen height; with dimenLowQ it gives a 92 by
     * 52 toggle on the reference grid.
     */
    public static int dimenLowP = 52;
    /**
     * Width of DebugView's crash button, scaled by screen width, and of the row toggle, scaled by
     * screen height. The same 92 therefore yields different pixels when the screen's aspect
     * differs from 640:1136: on 720×1600 the button gets 720*92/640 = 103 and the toggle
     * 1600*92/1136 = 129.
     */
    public static int dimenLowQ = 92;
    public static int dimenLowR = 30;
    public static int dimenLowS = 20;

    public static int dimenLowT = 25;
    public static int dimenLowU = 30;
    public static int dimenLowV = 52;
    public static int dimenLowW = 60;
    public static int dimenLowX = 46;
    public static int dimenLowY = 35;
    public static int dimenLowZ = 240;

    // Descriptive sizes on the same 640x1136 grid. Title bars and list rows are 88, like
    // dimenLowA/dimenLowE; icon and back buttons 46, like dimenQ; margins 20, like dimenLowAa.
    public static int titleHeight = 88;
    /**
     * These names group the same few numbers by role, but each field is independent, so resizing
     * every title bar means changing each field that should follow, not just one.
     */
    public static int titleBarHeight = 88;
    public static int titleHeightLand = 88;
    public static int landscapeTitleHeight = 88;
    public static int barHeight = 88;
    public static int rowHeight = 88;
    public static int itemHeight = 88;
    public static int listItemHeight = 88;
    public static int channelItemHeight = 88;
    public static int checkItemHeight = 88;
    public static int buttonHeight = 88;
    public static int dialogButtonHeight = 88;
    public static int menuHeight = 88;
    public static int menuSize = 88;
    public static int footerHeight = 88;
    public static int headerHeight = 88;
    public static int secondBarHeight = 88;
    public static int controlHeightLarge = 88;
    public static int landscapeBarHeight = 88;
    /**
     * Taller than the other bars at 98, the same number as dimenG and dimenLowB.
     */
    public static int bottomBarHeight = 98;
    public static int controlHeightMedium = 80;
    public static int controlHeightSmall = 60;
    public static int editHeight = 80;
    public static int fieldHeight = 80;
    public static int inputHeight = 80;
    public static int dropHeight = 80;
    public static int dropItemHeight = 80;
    public static int dropClickWidth = 80;
    public static int dropFooterHeight = 60;
    public static int lineHeight = 60;
    public static int tipLineHeight = 60;
    public static int textHeight = 60;
    public static int groupTitleHeight = 60;
    public static int shareTextHeight = 60;
    public static int smallBarHeight = 60;
    public static int sliderHeight = 60;
    public static int checkBoxHeight = 60;
    public static int checkBoxWidth = 60;
    public static int versionTextHeight = 50;
    public static int sectionHeight = 40;
    public static int seekBarHeight = 40;
    public static int statusBarHeight = 40;
    public static int pushTipHeight = 160;

    /**
     * Square icon and button sizes of 46 units, the same number as dimenQ.
     */
    public static int backButtonSize = 46;
    public static int backIconSize = 46;
    public static int returnButtonSize = 46;
    public static int titleButtonSize = 46;
    public static int iconSize = 46;
    public static int iconWidth = 46;
    public static int listIconSize = 46;
    public static int statusIconSize = 46;
    public static int textSizeCaption = 46;
    public static int iconDimen = 40;
    public static int checkBoxSize = 40;
    public static int checkIconSize = 40;
    public static int thumbSize = 40;
    public static int arrowSize = 18;
    public static int buttonSize = 80;
    public static int buttonWidth = 80;
    public static int fishEyeButtonSize = 80;
    public static int progressImageSize = 80;
    public static int smallButtonSize = 60;
    public static int playIconSize = 60;
    public static int allSwitchSize = 100;
    public static int switchWidth = 100;
    /**
     * switchWidth and switchHeight hold 100 and 52, whereas DebugView's row toggle uses dimenLowQ
     * (92) by dimenLowP (52).
     */
    public static int switchHeight = 52;
    public static int switchSpacing = 80;
    public static int logoSize = 120;
    public static int channelSize = 100;
    public static int statusCircleSize = 16;
    public static int pageIndicatorSize = 12;
    public static int indicatorSize = 10;
    public static int dotRadius = 8;
    /**
     * If scaled like the rest, a 2-unit value shrinks fast: 568 * 2 / 1136 = 1, and any screen
     * under 568 tall truncates it to 0.
     */
    public static int separatorHeight = 2;
    public static int gesturePadSize = 500;
    public static int thumbnailWidth = 180;
    public static int thumbnailHeight = 120;
    public static int itemSize = 200;
    public static int boxHeight = 200;
    public static int titleTextHeight = 200;
    public static int baseItemWidth = 140;
    public static int itemSpace = 150;
    public static int channelBoxWidth = 120;
    public static int sideBarWidth = 100;
    public static int sliderWidth = 400;
    public static int updateIconWidth = 400;
    public static int basePanelHeight = 300;
    public static int contentHeight = 600;
    public static int aboutBackgroundHeight = 440;
    public static int logoTop = 150;
    public static int qrCodeTop = 100;

    /**
     * Most margins and paddings here are 20 units, matching dimenLowAa; in this group only
     * titleButtonInset, at 21, is not a multiple of 10.
     */
    public static int margin = 20;
    public static int marginBase = 20;
    public static int marginLand = 20;
    public static int baseMargin = 20;
    public static int baseMarginTop = 20;
    public static int horizontalMargin = 20;
    public static int rightMargin = 20;
    public static int returnMargin = 20;
    public static int buttonMargin = 20;
    public static int dialogPadding = 20;
    public static int padding = 20;
    public static int paddingSize = 20;
    public static int spacing = 20;
    public static int itemSpacing = 20;
    public static int itemMargin = 20;
    public static int listMargin = 20;
    public static int menuPadding = 20;
    public static int dropPadding = 20;
    public static int radarPadding = 20;
    public static int inputPadding = 20;
    public static int textPadding = 20;
    public static int textMargin = 20;
    public static int checkTopMargin = 20;
    public static int tipTopMargin = 20;
    public static int titleTopMargin = 20;
    public static int titleTop = 20;
    public static int bottomMargin = 20;
    public static int buttonGap = 20;
    public static int dividerMargin = 20;
    public static int shareTextSpacing = 20;
    public static int fishEyeButtonLeft = 20;
    public static int titleButtonInset = 21;
    public static int sideMargin = 30;
    public static int titleMargin = 30;
    public static int dialogMargin = 30;
    public static int messagePadding = 30;
    public static int progressPadding = 30;
    public static int gestureSideMargin = 40;
    public static int marginUnit = 40;
    public static int pushTipMargin = 40;
    public static int iconMargin = 10;
    public static int iconPadding = 10;
    public static int channelSpacing = 10;
    public static int gap = 10;
    public static int shadowWidth = 10;
    public static int controlBarOffset = 100;

    // Shares of the screen's short side.
    public static float channelListWidthRatio = 0.3f;
    public static float landscapePanelRatio = 0.4f;
    public static float landscapeWidthRatio = 0.5f;
    public static float panelWidthRatio = 0.5f;
}
