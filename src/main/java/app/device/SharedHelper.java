/*
 * Static helpers for a scope app: OpenGL error and shader checks, in-place spectrum windowing and
 * magnitude or dB scaling, byte framing of outgoing device messages, a bounded pool of buffer
 * segments, thread dispatch, and building a Channel from stored settings. Message builders first
 * write fixed header bytes with writeHeader or directly, then the body, and finishMessage or
 * writeUint16 last puts the total length into bytes 1–2. The pool methods share poolHead and
 * poolBytes under the poolLock monitor. getFefConfig and getCalibration lazily create one shared
 * DeviceInfo and one InputController, and buildMeasurementConfig reaches the first through
 * DeviceInfo.lock.
 */
package app.device;

import android.opengl.GLES20;
import android.os.Looper;

import app.billing.AppContextProvider;
import app.billing.BillingGlobals;
import app.channel.Bounds;
import app.channel.Channel;
import app.channel.ChannelId;
import app.channel.InputController;
import app.channel.MeasureType;
import app.channel.ProbeRatio;
import app.channel.ProbeScale;
import app.channel.RangeTable;
import app.channel.TriggerState;
import app.channel.TypeSelection;
import app.channel.TypeStateMap;
import app.collections2.CollectionsKt;
import app.common.Pair;
import app.complex.Complex;
import app.config.protocol.ConfigCodec;
import app.expr.ExprType;
import app.expr.MathExpressionSet;
import kotlin.jvm.functions.Function0;
import app.util.Check;
import app.pool.PoolItem;
import app.scope.AcquisitionMode;
import app.scope.ScopeBase;
import app.scope.ScopeController;
import app.scope.Settings;
import app.scope.SettingsStore;
import app.scope.TimeUtils;
import app.scope.Uint8Value;
import app.scoppy.ui.ScoppyMenuHelper;
import app.spectrum.SpectrumSettings;
import app.text.DirectionDetector;
import app.text.FlagTextCheck;
import app.text.TextCheckConstants;
import util.BackgroundExecutor;
import app.util.ByteUtil;
import app.util.Formats;
import app.util.Logger;

import java.text.Format;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

public final class SharedHelper implements EventCallback, DirectionDetector {

    /**
     * Head of a singly linked free list of recycled segments, linked through next and guarded by
     * poolLock.
     */
    public static PoolItem poolHead;
    /**
     * Bytes held by the free list, counted as 8192 per segment and capped at 65536 by recycle, so
     * at most eight segments are kept.
     */
    public static long poolBytes;
    /**
     * The three feature flags are static and start true, so they are shared by every instance and
     * the accessors below read and write the same values.
     */
    public static boolean featureO;
    public static boolean featureP;
    public static boolean featureQ;
    public static final SharedHelper instanceOne;
    public static final SharedHelper instanceTwo;
    public static final SharedHelper instanceThree;
    public static final SharedHelper instanceFour;
    public static final SharedHelper instanceFive;
    public static final SharedHelper instanceSix;
    /**
     * Used only as a monitor for the pool fields, not as a helper.
     */
    public static final SharedHelper poolLock;
    public static final SharedHelper instanceSeven;
    public static final SharedHelper instanceEight;
    public static final SharedHelper instanceNine;

    static {
        featureO = true;
        featureP = true;
        featureQ = true;
        instanceOne = new SharedHelper();
        instanceTwo = new SharedHelper();
        instanceThree = new SharedHelper();
        instanceFour = new SharedHelper();
        instanceFive = new SharedHelper();
        instanceSix = new SharedHelper();
        poolLock = new SharedHelper();
        instanceSeven = new SharedHelper();
        instanceEight = new SharedHelper();
        instanceNine = new SharedHelper();
    }

    public SharedHelper() {
    }

    /**
     * Returns true and logs a readable name when OpenGL has a pending error; unlisted codes are
     * logged as "Unknown Error".
     */
    public static boolean checkGlError(String str) {
        Check.notNull(str, "funcName");
        // glGetError returns one error flag per call, so further pending errors stay queued for
        // the next check.
        int glGetError = GLES20.glGetError();
        if (glGetError == 0) {
            return false;
        }
        String str2 = "Unknown Error";
        if (glGetError == 1280) {
            str2 = "GL_INVALID_ENUM";
        } else if (glGetError == 1281) {
            str2 = "GL_INVALID_VALUE";
        } else if (glGetError == 1282) {
            str2 = "GL_INVALID_OPERATION";
        } else if (glGetError == 1285) {
            str2 = "GL_OUT_OF_MEMORY";
        } else if (glGetError == 1286) {
            str2 = "GL_INVALID_FRAMEBUFFER_OPERATION";
        }
        Logger.log("a", "GL error in " + str + ": " + str2);
        return true;
    }

    /**
     * Turns the first half of an n-point transform into single-sided amplitudes, stored in each
     * bin's real part; imaginary parts are left as they were.
     */
    public static void normalizeSpectrum(Complex[] complexArr, int i, int i2) {
        float f;
        // The window index selects the gain divisor; indexes other than 0–3 divide by 1.0.
        if (i2 == 0) {
            f = SpectrumSettings.HALF_POWER_GAIN;
        } else if (i2 == 1) {
            f = SpectrumSettings.GAIN_C;
        } else if (i2 == 2) {
            f = SpectrumSettings.GAIN_D;
        } else {
            f = i2 != 3 ? 1.0f : SpectrumSettings.UNITY_GAIN;
        }
        // Only bins 0 to n/2−1 are rewritten; for n = 8 that is bins 0–3.
        int i3 = i / 2;
        for (int i4 = 0; i4 < i3; i4++) {
            Complex complex = complexArr[i4];
            // Example with n = 8 and a bin of real 4, imag 3: magnitude 5, divided by 8 gives
            // 0.625.
            float sqrt = (float) (Math.sqrt((complex.imag * complex.imag) + (complex.real * complex.real)) / i);
            // Every bin but DC is doubled to fold in the mirrored half of the spectrum, so the
            // example bin becomes 1.25 before the gain division.
            if (i4 != 0) {
                sqrt *= 2.0f;
            }
            complex.real = sqrt / f;
        }
    }

    /**
     * Mode 0 writes power in dB through toDbPower, mode 1 voltage in dB through toDbVoltage, and
     * any other mode falls back to the linear result of normalizeSpectrum.
     */
    public static void applyDbScaling(Complex[] complexArr, int i, int i2, int i3) {
        // The offset stays 0 for window indexes other than 0–2, so those get no correction in the
        // dB modes.
        float f = 0.0f;
        if (i3 == 0) {
            if (i2 != 0) {
                if (i2 == 1) {
                    f = -5.35f;
                } else if (i2 == 2) {
                    f = -7.53f;
                }
            } else {
                f = -6.02f;
            }
            // Same magnitude and doubling steps as normalizeSpectrum, but the per-window offset is
            // subtracted after conversion to dB instead of dividing by a gain.
            int i4 = i / 2;
            for (int i5 = 0; i5 < i4; i5++) {
                Complex complex = complexArr[i5];
                float sqrt = (float) (Math.sqrt((complex.imag * complex.imag) + (complex.real * complex.real)) / i);
                if (i5 != 0) {
                    sqrt *= 2.0f;
                }
                complex.real = toDbPower(sqrt) - f;
            }
            return;
        }
        if (i3 == 1) {
            if (i2 != 0) {
                if (i2 == 1) {
                    f = -5.35f;
                } else if (i2 == 2) {
                    f = -7.53f;
                }
            } else {
                f = -6.02f;
            }
            int i6 = i / 2;
            for (int i7 = 0; i7 < i6; i7++) {
                Complex complex2 = complexArr[i7];
                float sqrt2 = (float) (Math.sqrt((complex2.imag * complex2.imag) + (complex2.real * complex2.real)) / i);
                if (i7 != 0) {
                    sqrt2 *= 2.0f;
                }
                complex2.real = toDbVoltage(sqrt2) - f;
            }
            return;
        }
        // Here the window index is passed on as the gain selector.
        normalizeSpectrum(complexArr, i, i2);
    }

    /**
     * Steps a value one tenth of its decade down, never below the decade floor or below i2.
     */
    public static int clampLower(int i, int i2) {
        // i5 is the decade step of the value, i3 the lowest result allowed for that decade
        int i3;
        int i5;
        if (i > 1) {
            if (i > 10) {
                if (i <= 100) {
                    i5 = 10;
                    i3 = 10;
                } else if (i > 1000) {
                    if (i > 10000) {
                        if (i > 100000) {
                            if (i > 1000000) {
                                if (i > 10000000) {
                                    i5 = 10000000;
                                } else {
                                    i5 = 1000000;
                                }
                            } else {
                                i5 = 100000;
                            }
                        } else {
                            i5 = 10000;
                        }
                    } else {
                        i5 = 1000;
                    }
                    i3 = 1;
                } else {
                    i5 = 100;
                    i3 = 100;
                }
            } else {
                i5 = 1;
                i3 = 1;
            }
        } else {
            i5 = 0;
            i3 = 1;
        }
        // Example i = 250: decade 100, step 10, floor 100, giving 240 before the i2 bound. For i =
        // 5 the step is 1, giving 4; for i ≤ 1 the step is 0 and the result is at least 1.
        int max = Math.max(i - (i5 >= 10 ? i5 / 10 : i5), i3);
        return Math.max(max, i2);
    }

    /**
     * Mirror of clampLower: steps one tenth of the decade up, never past the decade's ceiling (i4)
     * or past i2.
     */
    public static int clampUpper(int i, int i2) {
        int i3;
        int i4;
        if (i <= 9) {
            i4 = 10;
            i3 = 1;
        } else if (i <= 99) {
            i3 = 10;
            i4 = 100;
        } else if (i > 999) {
            if (i <= 9999) {
                i3 = 1000;
                i4 = 10000;
            } else if (i <= 99999) {
                i3 = 10000;
                i4 = 100000;
            } else if (i > 999999) {
                if (i <= 9999999) {
                    i3 = 1000000;
                    i4 = 10000000;
                } else if (i > 99999999) {
                    i3 = 100000000;
                    i4 = Integer.MAX_VALUE;
                } else {
                    i3 = 10000000;
                    i4 = 100000000;
                }
            } else {
                i3 = 100000;
                i4 = 1000000;
            }
        } else {
            i3 = 100;
            i4 = 1000;
        }
        // Example i = 250: step 10, ceiling 1000, giving 260 before the i2 bound. For i = 99 the
        // step is 1 and the result is 100, the ceiling.
        int min = Math.min(i + (i3 >= 10 ? i3 / 10 : i3), i4);
        return Math.min(min, i2);
    }

    /**
     * Bytes 1 and 2 are left for finishMessage to fill with the length; byte 4 is always b plus 5.
     */
    public static void writeHeader(byte[] bArr, byte b, byte b2) {
        bArr[0] = -1;
        bArr[3] = b;
        bArr[4] = (byte) (b + 5);
        bArr[5] = b2;
    }

    /**
     * On the main thread the runnable runs before this returns; from any other thread it is queued
     * to the main handler and runs later.
     */
    public static void runOnMainThread(Runnable runnable) {
        Check.notNull(runnable, "runnable");
        if (isMainThread()) {
            runnable.run();
        } else {
            BackgroundExecutor.mainHandler.post(runnable);
        }
    }

    public static void sleepQuietly(long j) {
        try {
            Thread.sleep(j);
        } catch (InterruptedException unused) {
            // Re-setting the interrupt flag lets callers still see the interruption, since the
            // sleep itself ends early without throwing.
            Thread.currentThread().interrupt();
        }
    }

    /**
     * Widens a min–max span by half its width below; a null or empty (min ≥ max) span yields 10.0.
     */
    public static float getLowerBound(InputChannel range) {
        if (range == null || range.getMin() >= range.getMax()) {
            return 10.0f;
        }
        // Example min 0, max 4: width 4, so the lower bound is −2 and getUpperBound gives 6.
        return range.getMin() - (range.getMax() - range.getMin()) / 2;
    }

    public static float getUpperBound(InputChannel range) {
        if (range == null || range.getMin() >= range.getMax()) {
            return 10.0f;
        }
        return range.getMax() + (range.getMax() - range.getMin()) / 2;
    }

    /**
     * Checks that bytes from i up to (not including) i2 form well-formed UTF-8, rejecting overlong
     * forms, surrogates and code points above U+10FFFF.
     */
    public static boolean isValidUtf8(byte[] bArr, int i, int i2) {
        // ASCII fast path: non-negative bytes are single-byte characters and need no further
        // checks.
        while (i < i2 && bArr[i] >= 0) {
            i++;
        }
        if (i >= i2) {
            return true;
        }
        while (i < i2) {
            int i3 = i + 1;
            byte b = bArr[i];
            if (b >= 0) {
                i = i3;
            } else {
                // Lead bytes from −32 (0xE0) start three-byte sequences and from −16 (0xF0)
                // four-byte ones; lower negative leads are two-byte leads or stray continuation
                // bytes.
                if (b >= -32) {
                    if (b >= -16) {
                        // A four-byte sequence needs three more bytes in range; otherwise control
                        // drops to the truncated-sequence handling below.
                        if (i3 < i2 - 2) {
                            int i4 = i3 + 1;
                            byte b2 = bArr[i3];
                            // Continuation bytes are at most −65 (0xBF); the shift test rejects
                            // leads above 0xF4 and second bytes that would make an overlong or
                            // out-of-range code point.
                            if (b2 <= -65 && (((b << 28) + (b2 + 112)) >> 30) == 0) {
                                int i5 = i4 + 1;
                                if (bArr[i4] <= -65) {
                                    i = i5 + 1;
                                    if (bArr[i5] <= -65) {
                                        continue;
                                    }
                                }
                            }
                            return false;
                        }
                    } else if (i3 < i2 - 1) {
                        // For lead 0xE0 the second byte must be at least 0xA0 (no overlong form);
                        // for 0xED it must be below 0xA0, which excludes surrogates.
                        int i6 = i3 + 1;
                        byte b3 = bArr[i3];
                        if (b3 <= -65 && ((b != -32 || b3 >= -96) && (b != -19 || b3 < -96))) {
                            i = i6 + 1;
                            if (bArr[i6] <= -65) {
                                continue;
                            }
                        }
                        return false;
                    }
                    // the range ends inside a multi-byte sequence: only a complete state counts as valid
                    // At most two bytes can remain here: the four-byte branch fails with fewer
                    // than three left, and the three-byte branch with fewer than two.
                    int remaining = i2 - i3;
                    // In every branch the low byte of state is the nonzero lead byte or −1, so a
                    // sequence cut off at i2 makes this return false.
                    int state = bArr[i3 - 1];
                    if (remaining == 0) {
                        if (state > -12) {
                            state = -1;
                        }
                    } else if (remaining == 1) {
                        byte next = bArr[i3];
                        state = state <= -12 && next <= -65 ? (next << 8) ^ state : -1;
                    } else if (remaining == 2) {
                        byte next = bArr[i3];
                        byte last = bArr[i3 + 1];
                        state = state <= -12 && next <= -65 && last <= -65 ? (last << 16) ^ (state ^ (next << 8)) : -1;
                    } else {
                        throw new AssertionError();
                    }
                    return state == 0;
                }
                // A two-byte lead at the very end has no continuation byte and fails at once.
                if (i3 >= i2) {
                    return false;
                }
                // Leads 0xC0 and 0xC1 (below −62) would only encode overlong ASCII, and
                // continuation bytes in lead position also land here, so both fail.
                if (b >= -62) {
                    i = i3 + 1;
                    if (bArr[i3] <= -65) {
                        continue;
                    }
                }
                return false;
            }
        }
        return true;
    }

    /**
     * Frames a config message: header, three fixed bytes, the encoded config from offset 9, then
     * finishMessage adds the optional trailer and length.
     */
    public static int buildHeaderMessage(byte[] msgBuffer, ConfigCodec config, int direction) {
        Check.notNull(msgBuffer, "msgBuffer");
        Check.notNull(config, "config");
        ParamValidator.validate(direction, "direction");
        // Direction 1 uses frame byte 91, anything else 62, so byte 4 becomes 96 or 67.
        writeHeader(msgBuffer, direction == 1 ? (byte) 91 : (byte) 62, (byte) 1);
        msgBuffer[6] = (byte) 0;
        // The config kind: DeviceProfile is the only kind, code 1, the same byte 7 as in the
        // frame-90 request (the demo device answers only when it is 1).
        msgBuffer[7] = (byte) 1;
        msgBuffer[8] = (byte) 1;
        // encode receives the start offset 9 and its return is taken as the byte count, so the sum
        // is the offset just past the config data.
        int dataLength = config.encode(9, msgBuffer) + 9;
        return finishMessage(msgBuffer, dataLength, direction);
    }

    /**
     * For direction 1 a trailing byte 86 is appended first, so the stored length includes it; the
     * returned value is the full message length.
     */
    public static int finishMessage(byte[] bArr, int i, int i2) {
        if (i2 == 1) {
            bArr[i] = 86;
            i++;
        }
        Check.notNull(bArr, "buffer");
        // total length goes big-endian into bytes 1 and 2
        bArr[1] = (byte) (i >> 8);
        bArr[2] = (byte) i;
        return i;
    }

    /**
     * Builds a Channel for channel id i2 from stored settings: probe scale, voltage ranges,
     * measurement selections, math expressions, a value derived from range 0, display color and
     * the shared DeviceInfo.
     */
    public static Channel buildMeasurementConfig(ScopeBase scopeBase, boolean z, int i, int i2) {
        RangeTable rangeTable;
        float[] fArr;
        DeviceInfo deviceInfo;

        Check.notNull(scopeBase, "scoppyCtx");
        ScopeController j = ScopeController.companion.getScoppy(scopeBase);
        Settings settings = scopeBase.settings;
        Check.notNull(settings, "settings");
        SettingsStore store = (SettingsStore) settings;
        // Stored probe ids 0, 10, 20 and 9999 map to X1, X10, X100 and CUSTOM; any other id keeps
        // X1. The custom ratio value defaults to NaN when unset.
        int c = (int) store.prefs.getLong(0L, SettingsStore.buildDefaultKey("prbatid", i2));
        float b = store.prefs.getFloat(SettingsStore.buildDefaultKey("prbatval", i2), Float.NaN);
        ProbeRatio probeRatio2 = ProbeRatio.X1;
        switch (c) {
            case 0:
                probeRatio2 = ProbeRatio.X1;
                break;
            case 9999:
                probeRatio2 = ProbeRatio.CUSTOM;
                break;
            case 10:
                probeRatio2 = ProbeRatio.X10;
                break;
            case 20:
                probeRatio2 = ProbeRatio.X100;
                break;
        }
        ProbeScale probeScale2 = new ProbeScale(probeRatio2, b);

        // Analog and math channels load up to eight stored ranges; digital channels get a single
        // 0–1 range.
        if (!ChannelId.isDigital(i2)) {
            SharedHelper companion = RangeTable.uiPoster;
            rangeTable = new RangeTable();
            for (int i3 = 0; i3 < 8; i3++) {
                float f2 = store.getFloat(i, i2, "vr" + i3 + "min");
                float f3 = store.getFloat(i, i2, "vr" + i3 + "max");
                if (!Float.isNaN(f2) && !Float.isNaN(f3)) {
                    // A range is added only when both its min and max are stored; these use a
                    // multiplier of 1.0, unlike the defaults below, which use the probe
                    // multiplier.
                    rangeTable.putScaledRange(i3, new Bounds(f2, f3), 1.0f);
                }
            }
            // Writes the static RangeTable.calibrated flag, so this affects every channel, not
            // just the one being built.
            companion.setVrFlag(store.prefs.getBoolean("noowvr", false));
            boolean empty;
            synchronized (rangeTable) {
                empty = rangeTable.ranges.isEmpty();
            }
            // Only when nothing was stored and i is 203 does channel 0 get a default range of −3
            // to 3, scaled by the probe; otherwise an empty table is passed on.
            if (empty && i == 203) {
                rangeTable.putScaledRange(0, new Bounds(-3.0f, 3.0f), probeScale2.getMultiplier());
            }
        } else {
            rangeTable = new RangeTable();
            rangeTable.putScaledRange(0, new Bounds(0.0f, 1.0f), probeScale2.getMultiplier());
        }
        boolean isAnalogOrMath = ChannelId.isAnalogOrMath(i2);
        ScopeBase host = j.host;
        Settings settings4 = host.settings;
        // The "osms" switch defaults to true for analog or math channels and false for others.
        boolean z3 = ((SettingsStore) settings4).getBoolean(i, i2, "osms", isAnalogOrMath);

        ConcurrentHashMap map = new ConcurrentHashMap<>(MeasureType.values().length);
        Settings settings5 = host.settings;
        map.clear();
        for (MeasureType measureType : MeasureType.values()) {
            // Analog and math channels list measure types whose hasMax is set, digital channels
            // those whose hasAvg is set; each type's stored selection defaults to its hasMin.
            if (ChannelId.isAnalogOrMath(i2) && measureType.hasMax || (ChannelId.isDigital(i2) && measureType.hasAvg)) {
                boolean z4 = ((SettingsStore) settings5).getBoolean(i, i2, "osms-" + measureType.name(), measureType.hasMin);
                map.put(measureType, new TypeSelection(measureType, z4));
            }
        }
        TypeStateMap typeStateMap = new TypeStateMap(z3, map);

        MathExpressionSet mathExpressionSet;
        // Only math channels read stored expressions; other channels keep the defaults from
        // createExpressionSet.
        if (ChannelId.isMath(i2)) {
            Settings mathSettings = j.host.settings;
            mathExpressionSet = ScoppyMenuHelper.createExpressionSet();
            try {
                ExprType none = ExprType.UNARYNONE;
                mathExpressionSet.expr1 = ScoppyMenuHelper.readExpression(mathSettings, i2, 1, none, 0.0f);
                mathExpressionSet.expr2 = ScoppyMenuHelper.readExpression(mathSettings, i2, 2, ExprType.CHANNEL_ANALOG1, 0.0f);
                // Reads run in the order 1, 2, 7, 3, 4, 8, 5, 6, so a failure in one read leaves
                // it and every later slot in this order at its default.
                mathExpressionSet.expr7 = ScoppyMenuHelper.readExpression(mathSettings, i2, 7, ExprType.ADD, 0.0f);
                mathExpressionSet.expr3 = ScoppyMenuHelper.readExpression(mathSettings, i2, 3, none, 0.0f);
                mathExpressionSet.expr4 = ScoppyMenuHelper.readExpression(mathSettings, i2, 4, ExprType.CHANNEL_ANALOG2, 0.0f);
                mathExpressionSet.expr8 = ScoppyMenuHelper.readExpression(mathSettings, i2, 8, none, 0.0f);
                mathExpressionSet.expr5 = ScoppyMenuHelper.readExpression(mathSettings, i2, 5, none, 0.0f);
                mathExpressionSet.expr6 = ScoppyMenuHelper.readExpression(mathSettings, i2, 6, ExprType.CONST, 3.142f);
            } catch (Exception e) {
                // parts that cannot be read keep their defaults
            }
        } else {
            mathExpressionSet = ScoppyMenuHelper.createExpressionSet();
        }

        // Example: a range 0 max of 3.0 gives 3,000,000 / 3 = 1,000,000.
        int abs = Math.abs((int) (rangeTable.getRange(probeScale2, 0).max * 1000000.0f / 3));
        // A result below 1, such as from a max of 0, falls back to 1,000,000.
        int intValue = abs < 1 ? 1000000 : abs;

        boolean isMath = ChannelId.isMath(i2);
        if (isMath && i2 == 4) {
            fArr = Channel.COLOR_GREEN;
        } else if (isMath && i2 == 5) {
            fArr = Channel.COLOR_ORANGE;
        } else {
            // Digital ids are shifted down by 6 before the color lookup, so digital id 7 maps to
            // index 1 and gets cyan; index 3 and unlisted indexes get gray.
            int digitalIndex = ChannelId.isDigital(i2) ? i2 - 6 : i2;
            if (digitalIndex == 0) {
                fArr = Channel.COLOR_YELLOW;
            } else if (digitalIndex == 1) {
                fArr = Channel.COLOR_CYAN;
            } else if (digitalIndex == 2) {
                fArr = Channel.COLOR_GREEN;
            } else if (digitalIndex == 4) {
                fArr = Channel.COLOR_YELLOW;
            } else if (digitalIndex == 5) {
                fArr = Channel.COLOR_CYAN;
            } else if (digitalIndex == 6) {
                fArr = Channel.COLOR_GREEN;
            } else {
                fArr = Channel.COLOR_GRAY;
            }
        }

        // Reuses the single DeviceInfo, creating it from settings on first use.
        deviceInfo = DeviceInfo.lock.getFefConfig(scopeBase);
        return new Channel(i2, i, z, rangeTable, intValue, fArr, typeStateMap, deviceInfo, mathExpressionSet, probeScale2);
    }

    /**
     * Reads the stored hardware values into a DeviceInfo; if any read throws, a zeroed DeviceInfo
     * with a different final value is used instead.
     */
    public static DeviceInfo createFefConfig(ScopeBase scopeBase) {
        DeviceInfo deviceInfo;
        try {
            SettingsStore store = (SettingsStore) scopeBase.settings;
            deviceInfo = new DeviceInfo(0L, (int) store.prefs.getLong(0L, "fefwt"), (int) store.prefs.getLong(0L, "fefwv"), 0, (int) store.prefs.getLong(0L, "fefwvar"), (int) store.prefs.getLong(0L, "fehwflg"),
                    store.prefs.getBoolean("fevhw", false), false, 3187);
        } catch (Exception e) {
            deviceInfo = new DeviceInfo(0L, 0, 0, 0, 0, 0, false, false, 4095);
        }
        // Runs for both the stored and the fallback DeviceInfo.
        BillingGlobals.logger.updateSyncFlag(deviceInfo);
        return deviceInfo;
    }

    /**
     * Lays out an 8-byte header, one byte per channel, two 32-bit fields, then the payload, and
     * writes the total length to bytes 1–2.
     */
    public static int buildMessage(byte[] msgBuffer, long timeNs, List channelIds, List voltageRangeIds, boolean fast, byte[] payload, int payloadLength) {
        Check.notNull(msgBuffer, "msgBuffer");
        Check.notNull(channelIds, "channelIds");
        Check.notNull(voltageRangeIds, "voltageRangeIds");
        int fixedHeaderLen = 0 + 8;
        int dataStart = fixedHeaderLen;
        msgBuffer[0] = (byte) -1;
        msgBuffer[3] = (byte) 61;
        msgBuffer[4] = (byte) 66;
        msgBuffer[5] = (byte) 1;
        // Byte 6 is 19 when fast is set, otherwise 3.
        msgBuffer[6] = (byte) ((fast ? (byte) 19 : (byte) 3) & 255);
        // Only the low four bits of the channel count are kept, so 16 channels would be written as
        // 0 while 16 channel bytes still follow.
        msgBuffer[7] = (byte) (channelIds.size() & 15);
        int chanIdx = 0;
        // An empty channel list gives a last index of −1, so the loop is skipped and the fields
        // start at offset 8; voltageRangeIds must have at least as many entries as channelIds.
        int lastIdx = kotlin.collections.CollectionsKt.getLastIndex(channelIds);
        if (0 <= lastIdx) {
            while (true) {
                // channel id in the low nibble, voltage range id in the high nibble
                int combinedByte = ((((Number) channelIds.get(chanIdx)).intValue() & 15) | ((((Number) voltageRangeIds.get(chanIdx)).intValue() << 4) & 240)) & 255;
                fixedHeaderLen = dataStart + 1;
                msgBuffer[dataStart] = (byte) combinedByte;
                if (chanIdx == lastIdx) {
                    break;
                }
                chanIdx++;
                dataStart = fixedHeaderLen;
            }
            dataStart = fixedHeaderLen;
        }
        // The period from TimeUtils.toPeriod is divided by 1000 and truncated to a 32-bit int.
        ByteUtil.writeInt32(msgBuffer, (int) (TimeUtils.toPeriod(timeNs) / 1000), dataStart);
        ByteUtil.writeInt32(msgBuffer, -1, dataStart + 4);
        CollectionsKt.copyBytesInto(dataStart + 8, 0, payloadLength, payload, msgBuffer);
        // Example: two channels and a 10-byte payload put channel bytes at 8 and 9, the fields at
        // 10 and 14, the payload at 18, and give a length of 28.
        int finalLength = dataStart + 8 + payloadLength;
        ByteUtil.writeUint16(msgBuffer, finalLength, 1);
        return finalLength;
    }

    /**
     * Writes a 13-byte command block at offset i and returns 13, the number of bytes written, so
     * callers can advance their offset.
     */
    public static int writeCommandHeader(byte[] bArr, int i, AcquisitionMode acquisitionMode, TriggerState triggerState, int i2) {
        ByteUtil.writeUint8(bArr, acquisitionMode.value, i);
        int triggerChannelId = triggerState.getPosition();
        if (ChannelId.isDigital(triggerChannelId)) {
            // Digital trigger channels are sent with ids reduced by 6, the same shift used for
            // digital colors in buildMeasurementConfig.
            triggerChannelId -= 6;
        }
        int i3 = i + 1;
        ByteUtil.writeUint8(bArr, triggerChannelId, i3);
        int i4 = i + 2;
        ByteUtil.writeUint8(bArr, triggerState.getEdge().code, i4);
        int i5 = i + 3;
        ByteUtil.writeUint16(bArr, (short) i2, i5);
        int i6 = i + 5;
        ByteUtil.writeUint32(bArr, 0L, i6);
        ByteUtil.writeUint32(bArr, 0L, i + 9);
        return (i + 13) - i;
    }

    /**
     * Formats a value with an SI prefix and unit; i sets precision, with fewer decimals as the
     * scaled value grows, and z adds "+" before non-negative values.
     */
    public static String formatWithUnit(float f, int i, String str, boolean z) {
        Check.notNull(str, "unit");
        float abs = Math.abs(f);
        // The prefix and the divisor on the next line must use the same thresholds; zero takes no
        // prefix and a divisor of 1.
        String str2 = abs == 0.0f ? "" : ((double) abs) < 1.0E-6d ? "n" : ((double) abs) < 0.001d ? "\u00b5" : abs < 1.0f ? "m" : abs < 1000.0f ? "" : abs < 1000000.0f ? "k" : abs < 1.0E9f ? "M" : abs < 1.0E12f ? "G" : "T";
        float f2 = abs == 0.0f ? 1.0f : ((double) abs) < 1.0E-6d ? 1.0E-9f : ((double) abs) < 0.001d ? 1.0E-6f : abs < 1.0f ? 0.001f : abs < 1000.0f ? 1.0f : abs < 1.0E6f ? 1000.0f : abs < 1.0E9f ? 1.0E6f : abs < 1.0E12f ? 1.0E9f : 1.0E12f;
        float f3 = abs / f2;
        // Example f = 0.0025, i = 2: prefix "m", scaled value 2.5, which is below 10, so
        // Formats.oneDecimal is used before "m" and the unit are appended.
        Format format = f3 < 10.0f ? i == 1 ? Formats.noDecimals : i == 2 ? Formats.oneDecimal : i == 3 ? Formats.twoDecimals : Formats.threeDecimals : f3 < 100.0f ? (i == 1 || i == 2) ? Formats.noDecimals : i == 3 ? Formats.oneDecimal : Formats.twoDecimals : i == 1 ? Formats.noDecimals : i == 2 ? Formats.noDecimals : i == 3 ? Formats.noDecimals : Formats.oneDecimal;
        // The sign is taken from f and reapplied to the scaled magnitude, since the prefix choice
        // used the absolute value.
        return (z && f >= 0.0f ? "+" : "") + format.format(Float.valueOf(f < 0.0f ? f3 * (-1.0f) : f3)) + str2 + str;
    }

    /**
     * Multiplies the real parts of the first n samples by a window chosen by index 0–2; imaginary
     * parts are not touched, and other indexes leave the data unchanged.
     */
    public static void applyWindowFunction(Complex[] complexArr, int i, int i2) {
        switch (i2) {
            case 0:
                for (int i3 = 0; i3 < i; i3++) {
                    double sin = Math.sin((i3 * 3.141592653589793d) / i);
                    complexArr[i3].real *= sin * sin;
                }
                return;
            case 1:
                for (int i4 = 0; i4 < i; i4++) {
                    // Cases 1 and 2 divide by n−1, so their window reaches both ends at k = 0 and
                    // k = n−1, while case 0 divides by n.
                    double d = 0.53836d - (Math.cos((i4 * 6.283185307179586d) / (i - 1)) * 0.46164d);
                    complexArr[i4].real *= d;
                }
                return;
            case 2:
                for (int i5 = 0; i5 < i; i5++) {
                    double d2 = i - 1;
                    double cos = (0.42323d - (0.49755d * Math.cos((6.283185307179586d * i5) / d2))) + (0.07922d * Math.cos((12.566370614359172d * i5) / d2));
                    complexArr[i5].real *= cos;
                }
                return;
            default:
                return;
        }
    }

    /**
     * Pops the free-list head under the lock and detaches it; when the list is empty a new segment
     * is allocated outside the lock.
     */
    public static final PoolItem obtainPoolItem() {
        synchronized (poolLock) {
            PoolItem poolItem = poolHead;
            if (poolItem != null) {
                poolHead = poolItem.next;
                poolItem.next = null;
                poolBytes -= 8192;
                return poolItem;
            }
        }
        return new PoolItem();
    }

    /**
     * The segment must already be detached (next and prev null); shared segments are never pooled.
     */
    public static final void recycle(PoolItem poolItem) {
        if (!(poolItem.next == null && poolItem.prev == null)) {
            throw new IllegalArgumentException("Failed requirement.".toString());
        }
        if (poolItem.shared) {
            return;
        }
        synchronized (poolLock) {
            long j = poolBytes;
            long j2 = 8192;
            long j3 = j + j2;
            long j4 = 65536;
            // A segment that would push the pool past 65536 bytes is not linked in and is left for
            // the garbage collector.
            if (j3 <= j4) {
                poolBytes = j3;
                poolItem.next = poolHead;
                // Resetting limit and pos makes a reused segment read as empty.
                poolItem.limit = 0;
                poolItem.pos = 0;
                poolHead = poolItem;
            }
        }
    }

    public static boolean isMainThread() {
        return Looper.getMainLooper().getThread() == Thread.currentThread();
    }

    /**
     * Compiles source of shader type i and returns its handle, or null after logging the info log
     * and deleting the failed shader.
     */
    public static Integer compileShader(String str, int i) {
        int glCreateShader = GLES20.glCreateShader(i);
        GLES20.glShaderSource(glCreateShader, str);
        checkGlError("glShaderSource");
        GLES20.glCompileShader(glCreateShader);
        checkGlError("glCompileShader");
        int[] iArr = {0};
        GLES20.glGetShaderiv(glCreateShader, GLES20.GL_COMPILE_STATUS, iArr, 0);
        // Compile status is queried explicitly because glCompileShader does not necessarily raise
        // a GL error when the source fails to compile.
        if (iArr[0] == 0) {
            Logger.log("a", "Error compiling shader");
            Logger.log("a", GLES20.glGetShaderInfoLog(glCreateShader));
            GLES20.glDeleteShader(glCreateShader);
            return null;
        }
        return Integer.valueOf(glCreateShader);
    }

    public SharedHelper(Object obj) {
    }

    public SharedHelper(long j) {
        CollectionsKt.mapOf(
                new Pair(0, kotlin.collections.CollectionsKt.emptyList()),
                new Pair(1, kotlin.collections.CollectionsKt.listOf(0)),
                new Pair(2, kotlin.collections.CollectionsKt.listOf(new Integer[]{0, 1})),
                new Pair(3, kotlin.collections.CollectionsKt.listOf(new Integer[]{0, 1, 2})),
                new Pair(4, kotlin.collections.CollectionsKt.listOf(new Integer[]{0, 1, 2, 3})));

        CollectionsKt.mapOf(
                new Pair(0, kotlin.collections.CollectionsKt.emptyList()),
                new Pair(1, kotlin.collections.CollectionsKt.listOf(0)),
                new Pair(2, kotlin.collections.CollectionsKt.listOf(new Integer[]{0, 1})),
                new Pair(3, kotlin.collections.CollectionsKt.listOf(new Integer[]{0, 0, 0})),
                new Pair(4, kotlin.collections.CollectionsKt.listOf(new Integer[]{0, 0, 0, 0})));
    }

    /**
     * Scales the amplitude by RMS_FACTOR, squares it, multiplies by 1000/50 and takes 10·log10;
     * for a scaled amplitude of 1 that gives 10·log10(20) ≈ 13.0.
     */
    public static float toDbPower(float f) {
        float f2 = f * SpectrumSettings.RMS_FACTOR;
        return Check.log10(f2 * f2 * 1000.0f / 50.0f) * 10;
    }

    /**
     * The try covers only the submission, so a rejected submission is logged instead of thrown
     * back to the caller.
     */
    public static void postSafely(Function0 task) {
        try {
            BackgroundExecutor.executor.execute(() -> task.invoke());
        } catch (Exception e) {
            Logger.log("a", "TU[35]: " + e);
        }
    }

    public static void executeSafely(Runnable runnable) {
        try {
            BackgroundExecutor.executor.execute(runnable);
        } catch (Exception e) {
            Logger.log("a", "TU[35]: " + e);
        }
    }

    /**
     * Takes 20·log10 of the scaled amplitude times 1000; a scaled amplitude of 1 gives 60.
     */
    public static float toDbVoltage(float f) {
        return Check.log10(f * SpectrumSettings.RMS_FACTOR * 1000) * 20;
    }

    /**
     * Writes a count byte, capped at 8, then the low byte of each of the first items; returns the
     * offset after the last byte written.
     */
    public static int writeItems(byte[] bArr, int i, ArrayList arrayList) {
        // Example: ten items at offset 5 write 8 at byte 5 and items at bytes 6–13, returning 14;
        // an empty list writes 0 and returns i + 1.
        int iMin = Math.min(arrayList.size(), 8);
        int i2 = i + 1;
        bArr[i] = (byte) (iMin & 255);
        for (int i3 = 0; i3 < iMin; i3++) {
            bArr[i2] = (byte) (((Uint8Value) arrayList.get(i3)).value & 255);
            i2++;
        }
        return i2;
    }

    @Override
    public void onEvent() {
    }

    public synchronized void flush() {
    }

    public synchronized void setFeatureQ(boolean z) {
        featureQ = z;
    }

    public synchronized boolean isFeatureP() {
        return featureP;
    }

    public synchronized void setFeatureP(boolean z) {
        featureP = z;
    }

    /**
     * Writes the static RangeTable.calibrated flag, shared by every RangeTable user.
     */
    public synchronized void setVrFlag(boolean z) {
        RangeTable.calibrated = z;
    }

    public synchronized boolean isVrFlag() {
        return RangeTable.calibrated;
    }

    public synchronized boolean isFeatureO() {
        return featureO;
    }

    public synchronized void setFeatureO(boolean z) {
        featureO = z;
    }

    /**
     * True while any of the three static flags is set; all three start true.
     */
    public synchronized boolean isAnyFeatureEnabled() {
        return featureO || featureP || featureQ;
    }

    public synchronized boolean isFeatureQ() {
        return featureQ;
    }

    /**
     * Returns 1 for the first strong left-to-right character (or LRE/LRO mark), 0 for
     * right-to-left, Arabic or RLE/RLO, and 2 if none is found within the first i characters.
     */
    @Override
    public int detectDirection(CharSequence charSequence, int i) {
        int i2 = i + 0;
        int direction = 2;
        // Neutral characters keep the result at 2, so scanning continues; example "12ab" skips the
        // digits and stops at 'a' with 1.
        for (int i3 = 0; i3 < i2 && direction == 2; i3++) {
            byte directionality = Character.getDirectionality(charSequence.charAt(i3));
            if (directionality == 0) {
                direction = 1;
            } else if (directionality == 1 || directionality == 2) {
                direction = 0;
            } else {
                switch (directionality) {
                    case 14:
                    case 15:
                        direction = 1;
                        break;
                    case 16:
                    case 17:
                        direction = 0;
                        break;
                    default:
                        direction = 2;
                        break;
                }
            }
            FlagTextCheck flag = TextCheckConstants.OFF;
        }
        return direction;
    }

    /**
     * Double-checked lazy creation: the unlocked read serves the common case, and the read inside
     * the lock keeps two threads from both creating a DeviceInfo.
     */
    public DeviceInfo getFefConfig(ScopeBase scopeBase) {
        Check.notNull(scopeBase, "scoppyCtx");
        DeviceInfo deviceInfo = DeviceInfo.instance;
        if (deviceInfo != null) {
            return deviceInfo;
        }
        synchronized (this) {
            DeviceInfo deviceInfo2 = DeviceInfo.instance;
            DeviceInfo result = deviceInfo2;
            if (deviceInfo2 == null) {
                result = createFefConfig(scopeBase);
                DeviceInfo.instance = result;
            }
            return result;
        }
    }

    public InputController getCalibration(ScopeBase scopeBase) {
        Check.notNull(scopeBase, "scoppyCtx");
        InputController inputController = InputController.current;
        if (inputController == null) {
            // Same pattern as getFefConfig: the second read under the lock means only one
            // InputController is created and stored in InputController.current.
            synchronized (this) {
                InputController inputController2 = InputController.current;
                InputController inputController3 = inputController2;
                if (inputController2 == null) {
                    inputController3 = new InputController(scopeBase);
                    InputController.current = inputController3;
                }
                inputController = inputController3;
            }
        }
        return inputController;
    }
}
