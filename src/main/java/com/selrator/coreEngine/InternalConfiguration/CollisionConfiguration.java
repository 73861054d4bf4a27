/*
 * Holds tunable values, each with a built-in default, grouped under the source's own collision,
 * roller coaster and skiing headings. Every field has a getter and a setter, and apart from
 * toString no code here reads or combines the values. Setters store whatever they are given, with
 * no range checks and no checks across fields. Three on/off options are stored as ints and read
 * back as booleans. An instance is mutable and has no synchronization, so callers must coordinate
 * any sharing across threads.
 */
package com.selrator.coreEngine.InternalConfiguration;

public class CollisionConfiguration {


    //collision config
    private float delayBeforeMemsEvent = 4.5f;
    /**
     * Only the defaults keep minSpeedStartMemsEvent (25) below maxSpeedStartMemsEvent (120);
     * nothing in this class enforces that order when either value is overridden.
     */
    private float delayAfterMemsEvent = 4f;
    private float minSpeedStartMemsEvent = 25f;
    private float maxSpeedStartMemsEvent = 120f;
    private double memsWindowDuration = 0.2;
    private int minPointsInMemsWindow = 4;
    private float percentageOfPointsAboveThreshold = 50f;
    private float accelerationMagnitudeThreshold = 1.7f;
    /**
     * The float literal is widened to double, so the stored default is the nearest float to -4.84
     * rather than the nearest double, and it prints with extra digits. beta1 uses a double literal
     * and is stored as written.
     */
    private double beta0 = -4.84f;
    private double beta1 = 2.364f;
    /**
     * The gamma fields are floats while the beta fields are doubles; their getters and setters use
     * the same types, so changing a field's type also changes the public signatures that callers
     * compile against.
     */
    private float gamma0 = -0.965f;
    private float gammaV = -0.115f;
    private float gammaA = -0.995f;

    private float gammaP = 0.5f;

    private float l2NoGps = 0.5f;
    /**
     * t1 and t2 are ints and d1 is a double; the defaults put t1 (30) below t2 (90), but the
     * setters accept any order.
     */
    private int t1 = 30;
    private int t2 = 90;
    private double d1 = 50;


    /**
     * The three "both" defaults rise from low (0.05) through int (0.2) to high (0.95);
     * setPBothLow, setPBothInt and setPBothHigh do not keep that ordering.
     */
    private float pBothLow = 0.05f;
    private float pBothInt = 0.2f;
    private float pBothHigh = 0.95f;

    /**
     * Each low default stays below its matching high (T1: 0.05 < 0.8, T2: 0.1 < 0.95); like every
     * other field here, they can be overridden independently.
     */
    private float pT1Low = 0.05f;
    private float pT1High = 0.8f;
    private float pT2Low = 0.1f;
    private float pT2High = 0.95f;

    private float pNeither = 0.5f;
    /**
     * w1, w2 and w3 start at exactly 0 and stay 0 unless a setter is called.
     */
    private float w1 = 0.0f;
    private float w2 = 0.0f;
    private float w3 = 0.0f;


    /**
     * limitAnomaly and alphaAnomaly are both floats, so setAlphaAnomaly's parameter, although
     * named alpha, writes this field.
     */
    private float limitAnomaly = 2f;
    private float alphaAnomaly = 0.0091f;

    //Roller coaster config
    private int ifAccelMax = 1;//0 false or 1 true
    private float pRollerCoaster = 0.5f;
    /**
     * Stored as an int rather than a boolean; only the exact value 1 counts as on when read back
     * through isIfRollerCoaster.
     */
    private int ifRollerCoaster = 1;//0 false or 1 true

    // skiing conf
    private float skiSpeedThreshold = 25f;
    private int skiSpeedCountThreshold = 15;
    /**
     * This is the only ski threshold with a negative default (-25); keep the sign in mind when
     * overriding it.
     */
    private float skiAltitudeChangeThreshold = -25f;
    private float skiHeadingChangeThreshold = 100f;
    private int skiHeadingChangeCountThreshold = 2;
    private float skiMaxSpeedThreshold = 50f;
    /**
     * Same int-as-flag convention as ifRollerCoaster; isIfSki is true only for 1.
     */
    private int ifSki = 1;  // 0 false or 1 True
    private float pSki = 0.5f;


    public float getGammaV() {
        return gammaV;
    }

    public void setGammaV(float gammaV) {
        this.gammaV = gammaV;
    }

    public void setSkiAltitudeChangeThreshold(float skiAltitudeChangeThreshold) {
        this.skiAltitudeChangeThreshold = skiAltitudeChangeThreshold;
    }

    public float getGammaA() {
        return gammaA;
    }

    public void setGammaA(float gammaA) {
        this.gammaA = gammaA;
    }

    public void setSkiHeadingChangeThreshold(float skiHeadingChangeThreshold) {
        this.skiHeadingChangeThreshold = skiHeadingChangeThreshold;
    }

    public float getGammaP() {
        return gammaP;
    }

    public void setGammaP(float gammaP) {
        this.gammaP = gammaP;
    }

    public void setPSki(float pSki) {
        this.pSki = pSki;
    }

    public float getLimitAnomaly() {
        return limitAnomaly;
    }

    public void setLimitAnomaly(float limitAnomaly) {
        this.limitAnomaly = limitAnomaly;
    }

    public void setSkiMaxSpeedThreshold(float skiMaxSpeedThreshold) {
        this.skiMaxSpeedThreshold = skiMaxSpeedThreshold;
    }

    public float getAlphaAnomaly() {
        return alphaAnomaly;
    }

    public void setAlphaAnomaly(float alpha) {
        this.alphaAnomaly = alpha;
    }

    public boolean isIfAccelMax() {
        // Any value other than exactly 1 yields false, including 0, 2 and negatives;
        // isIfRollerCoaster and isIfSki follow the same rule.
        return ifAccelMax == 1 ? true : false;
    }

    /**
     * The int is stored as given, without normalizing, so toString prints the raw value (for
     * example 2) even though isIfAccelMax reports false for it.
     */
    public void setIfAccelMax(int ifAccelMax) {
        this.ifAccelMax = ifAccelMax;
    }

    public float getPRollerCoaster() {
        return pRollerCoaster;
    }

    public void setPRollerCoaster(float pAccelMAx) {
        this.pRollerCoaster = pAccelMAx;
    }

    public boolean isIfRollerCoaster() {
        return ifRollerCoaster == 1 ? true : false;
    }

    public void setIfRollerCoaster(int ifRollerCoaster) {
        this.ifRollerCoaster = ifRollerCoaster;
    }

    public float getSkiSpeedThreshold() {
        return skiSpeedThreshold;
    }

    public void setSkiSpeedThreshold(float skiSpeedThreshold) {
        this.skiSpeedThreshold = skiSpeedThreshold;
    }

    public int getSkiSpeedCountThreshold() {
        return skiSpeedCountThreshold;
    }

    public void setSkiSpeedCountThreshold(int skiSpeedCountThreshold) {
        this.skiSpeedCountThreshold = skiSpeedCountThreshold;
    }

    public float getSkiAltitudeChangeThreshold() {
        return skiAltitudeChangeThreshold;
    }

    public float getSkiHeadingChangeThreshold() {
        return skiHeadingChangeThreshold;
    }

    public int getSkiHeadingChangeCountThreshold() {
        return skiHeadingChangeCountThreshold;
    }

    public void setSkiHeadingChangeCountThreshold(int skiHeadingChangeCountThreshold) {
        this.skiHeadingChangeCountThreshold = skiHeadingChangeCountThreshold;
    }

    public boolean isIfSki() {
        return ifSki == 1 ? true : false;
    }

    public void setIfSki(int ifSki) {
        this.ifSki = ifSki;
    }

    public float getPSki() {
        return pSki;
    }


    public float getSkiMaxSpeedThreshold() {
        return skiMaxSpeedThreshold;
    }


    public float getDelayBeforeMemsEvent() {
        return delayBeforeMemsEvent;
    }

    public void setDelayBeforeMemsEvent(float delayBeforeMemsEvent) {
        this.delayBeforeMemsEvent = delayBeforeMemsEvent;
    }

    public float getDelayAfterMemsEvent() {
        return delayAfterMemsEvent;
    }

    public void setDelayAfterMemsEvent(float delayAfterMemsEvent) {
        this.delayAfterMemsEvent = delayAfterMemsEvent;
    }

    public float getMinSpeedStartMemsEvent() {
        return minSpeedStartMemsEvent;
    }

    public void setMinSpeedStartMemsEvent(float minSpeedStartMemsEvent) {
        this.minSpeedStartMemsEvent = minSpeedStartMemsEvent;
    }

    public float getMaxSpeedStartMemsEvent() {
        return maxSpeedStartMemsEvent;
    }

    public void setMaxSpeedStartMemsEvent(float maxSpeedStartMemsEvent) {
        this.maxSpeedStartMemsEvent = maxSpeedStartMemsEvent;
    }

    public double getMemsWindowDuration() {
        return memsWindowDuration;
    }

    public void setMemsWindowDuration(double memsWindowDuration) {
        this.memsWindowDuration = memsWindowDuration;
    }

    public int getMinPointsInMemsWindow() {
        return minPointsInMemsWindow;
    }

    public void setMinPointsInMemsWindow(int minPointsInMemsWindow) {
        this.minPointsInMemsWindow = minPointsInMemsWindow;
    }

    public float getPercentageOfPointsAboveThreshold() {
        return percentageOfPointsAboveThreshold;
    }

    public void setPercentageOfPointsAboveThreshold(float percentageOfPointsAboveThreshold) {
        this.percentageOfPointsAboveThreshold = percentageOfPointsAboveThreshold;
    }

    public float getAccelerationMagnitudeThreshold() {
        return accelerationMagnitudeThreshold;
    }

    public void setAccelerationMagnitudeThreshold(float accelerationMagnitudeThreshold) {
        this.accelerationMagnitudeThreshold = accelerationMagnitudeThreshold;
    }

    public double getBeta0() {
        return beta0;
    }

    public void setBeta0(double beta0) {
        this.beta0 = beta0;
    }

    public double getBeta1() {
        return beta1;
    }

    public void setBeta1(double beta1) {
        this.beta1 = beta1;
    }

    public float getGamma0() {
        return gamma0;
    }

    public void setGamma0(float gamma0) {
        this.gamma0 = gamma0;
    }

    public float getL2NoGps() {
        return l2NoGps;
    }

    public void setL2NoGps(float l2NoGps) {
        this.l2NoGps = l2NoGps;
    }

    public int getT1() {
        return t1;
    }

    public void setT1(int t1) {
        this.t1 = t1;
    }

    public int getT2() {
        return t2;
    }

    public void setT2(int t2) {
        this.t2 = t2;
    }

    public double getD1() {
        return d1;
    }

    public void setD1(double d1) {
        this.d1 = d1;
    }

    public float getPBothLow() {
        return pBothLow;
    }

    public void setPBothLow(float pBothLow) {
        this.pBothLow = pBothLow;
    }

    public float getPBothInt() {
        return pBothInt;
    }

    public void setPBothInt(float pBothInt) {
        this.pBothInt = pBothInt;
    }

    public float getPBothHigh() {
        return pBothHigh;
    }

    public void setPBothHigh(float pBothHigh) {
        this.pBothHigh = pBothHigh;
    }


    public float getPT1Low() {
        return pT1Low;
    }

    public void setPT1Low(float pT1Low) {
        this.pT1Low = pT1Low;
    }

    public float getPT1High() {
        return pT1High;
    }

    public void setPT1High(float pT1High) {
        this.pT1High = pT1High;
    }

    public float getPT2Low() {
        return pT2Low;
    }

    public void setPT2Low(float pT2Low) {
        this.pT2Low = pT2Low;
    }

    public float getPT2High() {
        return pT2High;
    }

    public void setPT2High(float pT2High) {
        this.pT2High = pT2High;
    }

    public float getPNeither() {
        return pNeither;
    }

    public void setPNeither(float pNeither) {
        this.pNeither = pNeither;
    }

    public float getW1() {
        return w1;
    }

    public void setW1(float w1) {
        this.w1 = w1;
    }

    public float getW2() {
        return w2;
    }

    public void setW2(float w2) {
        this.w2 = w2;
    }

    public float getW3() {
        return w3;
    }

    public void setW3(float w3) {
        this.w3 = w3;
    }


    @Override
    public String toString() {
        // Lists every field, each name followed by its current value. Because the left operand is
        // already a String, '}' and '\n' are appended as characters instead of being summed as
        // ints, so the text ends with a closing brace and a newline.
        return "CollisionConfiguration{" +
                "delayBeforeMemsEvent=" + delayBeforeMemsEvent +
                ", delayAfterMemsEvent=" + delayAfterMemsEvent +
                ", minSpeedStartMemsEvent=" + minSpeedStartMemsEvent +
                ", maxSpeedStartMemsEvent=" + maxSpeedStartMemsEvent +
                ", memsWindowDuration=" + memsWindowDuration +
                ", minPointsInMemsWindow=" + minPointsInMemsWindow +
                ", percentageOfPointsAboveThreshold=" + percentageOfPointsAboveThreshold +
                ", accelerationMagnitudeThreshold=" + accelerationMagnitudeThreshold +
                ", beta0=" + beta0 +
                ", beta1=" + beta1 +
                ", gamma0=" + gamma0 +
                ", gammaV=" + gammaV +
                ", gammaA=" + gammaA +
                ", gammaP=" + gammaP +
                ", l2NoGps=" + l2NoGps +
                ", t1=" + t1 +
                ", t2=" + t2 +
                ", d1=" + d1 +
                ", pBothLow=" + pBothLow +
                ", pBothInt=" + pBothInt +
                ", pBothHigh=" + pBothHigh +
                ", pT1Low=" + pT1Low +
                ", pT1High=" + pT1High +
                ", pT2Low=" + pT2Low +
                ", pT2High=" + pT2High +
                ", pNeither=" + pNeither +
                ", w1=" + w1 +
                ", w2=" + w2 +
                ", w3=" + w3 +
                ", limitAnomaly=" + limitAnomaly +
                ", alphaAnomaly=" + alphaAnomaly +
                ", ifAccelMax=" + ifAccelMax +
                ", pRollerCoaster=" + pRollerCoaster +
                ", ifRollerCoaster=" + ifRollerCoaster +
                ", skiSpeedThreshold=" + skiSpeedThreshold +
                ", skiSpeedCountThreshold=" + skiSpeedCountThreshold +
                ", skiAltitudeChangeThreshold=" + skiAltitudeChangeThreshold +
                ", skiHeadingChangeThreshold=" + skiHeadingChangeThreshold +
                ", skiHeadingChangeCountThreshold=" + skiHeadingChangeCountThreshold +
                ", skiMaxSpeedThreshold=" + skiMaxSpeedThreshold +
                ", ifSki=" + ifSki +
                ", pSki=" + pSki +
                '}' + '\n';
    }
}
