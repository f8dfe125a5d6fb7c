package unnamed;

/**
 * Layout sizes on a 640x1136 design grid, mostly scaled as screen * dimen / 640 for widths or /
 * 1136 for heights. The fields are public static and non-final, so any class can change them at
 * runtime. Integer division truncates, so scaled results can be off by one pixel, and an
 * assignment made later takes effect only for layouts built after it.
 */
public class Dimens {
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
    public static int dimenQ = 46;
    public static int dimenR = 48;
    public static int dimenS = 54;
    public static int dimenT = 76;
    public static int dimenU = 572;
    public static int dimenV = 66;
    public static int dimenW = 5;
    public static int dimenX = 10;
    public static int dimenY = 14;
    public static int dimenZ = 16;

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
    public static int dimenLowAQ = (int) 394;
    public static int dimenLowAR = (int) 256;
    public static int dimenLowAS = (int) 6;
    public static int dimenLowAT = (int) 100;
    /**
     * This is the only float here; any integer division that uses it becomes floating point.
     */
    public static float dimenLowAU = (float) 0.625;
    public static int dimenLowAV = (int) 128;
    public static int dimenLowAW = (int) 178;
    public static int dimenLowAX = (int) 160;
    public static int dimenLowAY = (int) 45;
    public static int dimenLowAZ = (int) 100;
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
     * These two fields are private and are not read anywhere within this class.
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
    public static int dimenLowP = 52;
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
}
