/*
 * Derives one fixed set of viewing-condition parameters in the static initializer, from Check's
 * luminance, white point and cat02Matrix, and exposes them as the shared DEFAULT. The constructor
 * only stores its ten arguments, so an instance is coherent only when they are derived together as
 * the static block does. rgbFactors is kept by reference, so the final field does not stop its
 * elements from changing.
 */
package app.tasks;

import app.util.Check;

public final class ViewingConditions {
    public final float achromaticResponse;
    public final float adaptationLuminance;
    public final float adaptationLuminanceRoot;
    public final float backgroundLuminance;
    public final float chromaticInduction;
    public static final ViewingConditions DEFAULT;
    public final float nBb;
    public final float nCb;
    public final float[] rgbFactors;
    public final float surroundC;
    public final float zFactor;

    public ViewingConditions(float backgroundLuminance, float achromaticResponse, float nBb, float nCb, float surroundC, float chromaticInduction, float[] rgbFactors, float adaptationLuminance, float adaptationLuminanceRoot, float zFactor) {
        this.backgroundLuminance = backgroundLuminance;
        this.achromaticResponse = achromaticResponse;
        this.nBb = nBb;
        this.nCb = nCb;
        this.surroundC = surroundC;
        this.chromaticInduction = chromaticInduction;
        this.rgbFactors = rgbFactors;
        this.adaptationLuminance = adaptationLuminance;
        this.adaptationLuminanceRoot = adaptationLuminanceRoot;
        this.zFactor = zFactor;
    }

    static {
        float pt = Check.luminance();
        float ct = (float) (Check.luminance() * 63.66197723675813d / 100.0d);
        // k falls toward 0 as ct grows, which shifts fl from the k4f*ct term toward the cube-root
        // term. With ct 0, k is 1 and fl is 0.
        float k = 1.0f / (1.0f + (5.0f * ct));
        float k4f = k * k * k * k;
        float fl = 0.1f * (1.0f - k4f) * (1.0f - k4f) * ((float) Math.cbrt(ct * 5.0d)) + (k4f * ct);
        float bk = pt / Check.whitePoint[1];
        float tmpX = (((Check.whitePoint[0] * Check.cat02Matrix[0][0]) + (Check.whitePoint[1] * Check.cat02Matrix[0][1])) + (Check.whitePoint[2] * Check.cat02Matrix[0][2]));
        float tmpY = (((Check.whitePoint[0] * Check.cat02Matrix[1][0]) + (Check.whitePoint[1] * Check.cat02Matrix[1][1])) + (Check.whitePoint[2] * Check.cat02Matrix[1][2]));
        float tmpZ = (((Check.whitePoint[0] * Check.cat02Matrix[2][0]) + (Check.whitePoint[1] * Check.cat02Matrix[2][1])) + (Check.whitePoint[2] * Check.cat02Matrix[2][2]));
        float surround = 1.0f;
        // surround is fixed at 1.0, which is at least 0.9, so the first branch of each test is
        // taken and surroundC comes to about 0.69.
        float surroundC = ((surround >= 0.9d ? 0.100000046f : 0.12999998f) + (surround >= 0.9d ? 0.59f : 0.525f));
        float degree = 1.0f - ((1.0f / 3.6f) * ((float) Math.exp(((-ct) - 42.0f) / 92.0f)));
        float dFactor = surround * degree;
        // dFactor is clamped to 0..1 before blending; degree itself stays below 1 because the
        // exponential is positive.
        if (((double) dFactor) > 1.0d) {
            dFactor = 1.0f;
        } else if (((double) dFactor) < 0.0d) {
            dFactor = 0.0f;
        }
        float[] rgbFactors = new float[3];
        // Each factor blends 100/tmp with 1 by dFactor. For dFactor 0.5 and tmpX 50, rgbFactors[0]
        // is 2*0.5 + 1 - 0.5 = 1.5.
        rgbFactors[0] = (100.0f / tmpX) * dFactor + 1.0f - dFactor;
        rgbFactors[1] = (100.0f / tmpY) * dFactor + 1.0f - dFactor;
        rgbFactors[2] = (100.0f / tmpZ) * dFactor + 1.0f - dFactor;
        // With bk 1 this gives zFactor 2.48, and the next line gives nCb 0.725.
        float zFactor = 1.48f + ((float) Math.sqrt((double) bk));
        float nCb = 0.725f / ((float) Math.pow((double) bk, 0.2d));
        float[] rgbPrime = {(float) Math.pow((((double) ((rgbFactors[0] * fl) * tmpX)) / 100.0d), 0.42d), (float) Math.pow((((double) ((rgbFactors[1] * fl) * tmpY)) / 100.0d), 0.42d), (float) Math.pow((((double) ((rgbFactors[2] * fl) * tmpZ)) / 100.0d), 0.42d)};
        float aw = ((2.0f * ((400.0f * rgbPrime[0]) / (rgbPrime[0] + 27.13f))) + ((400.0f * rgbPrime[1]) / (rgbPrime[1] + 27.13f))) + (0.05f * ((400.0f * rgbPrime[2]) / (rgbPrime[2] + 27.13f)));
        // The arguments are positional: bk becomes backgroundLuminance and aw*nCb becomes
        // achromaticResponse. nCb fills both nBb and nCb, and surround is stored as
        // chromaticInduction.
        DEFAULT = new ViewingConditions(bk, aw * nCb, nCb, nCb, surroundC, surround, rgbFactors, fl, (float) Math.pow((double) fl, 0.25d), zFactor);
    }
}
