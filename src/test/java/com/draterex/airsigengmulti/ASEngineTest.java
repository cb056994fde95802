/*
 * Unit tests for the engine's value types and entry points. They cover ASStrength ordering and
 * level stepping, SensorData's gyroscope detection, and ASAction's index check and trained state.
 * They also check the security-level lookup and that initialising the shared instance throws
 * ClassNotFoundException and leaves it null.
 */
package com.draterex.airsigengmulti;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.draterex.airsigengmulti.ASEngine.ASAction;
import com.draterex.airsigengmulti.ASEngine.ASStrength;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class ASEngineTest {
    @Test
    public void strengthOrderWithNoDataNeverStronger() {
        // Index 0 is the strongest level and 4 the weakest; 5 and -1 fall outside that range and
        // both map to NoData.
        assertSame(ASStrength.ASStrengthStrongest, ASStrength.ValueOf(0));
        assertSame(ASStrength.ASStrengthWeakest, ASStrength.ValueOf(4));
        assertSame(ASStrength.ASStrengthNoData, ASStrength.ValueOf(5));
        assertSame(ASStrength.ASStrengthNoData, ASStrength.ValueOf(-1));
        assertSame(ASStrength.ASStrengthStrong, ASStrength.Strongest(ASStrength.ASStrengthStrong, ASStrength.ASStrengthWeak));
        assertSame(ASStrength.ASStrengthWeak, ASStrength.Weakest(ASStrength.ASStrengthStrong, ASStrength.ASStrengthWeak));
        // A step of 5 from Normal overshoots both ends, and the result stops at Weakest or
        // Strongest instead of becoming NoData.
        assertSame(ASStrength.ASStrengthWeakest, ASStrength.ASStrengthNormal.getWeakerLevel(5));
        assertSame(ASStrength.ASStrengthStrongest, ASStrength.ASStrengthNormal.getStrongerLevel(5));
        // NoData stays NoData when it is stepped.
        assertSame(ASStrength.ASStrengthNoData, ASStrength.ASStrengthNoData.getStrongerLevel(1));
        assertTrue(ASStrength.ASStrengthStrong.isStrongerThan(ASStrength.ASStrengthNormal));
        assertFalse(ASStrength.ASStrengthNormal.isStrongerThan(ASStrength.ASStrengthNormal));
        assertTrue(ASStrength.ASStrengthNormal.isStrongerOrEqualTo(ASStrength.ASStrengthNormal));
        // NoData is never stronger than another level, not even equal to itself, so Strongest
        // picks any real level over it.
        assertFalse(ASStrength.ASStrengthNoData.isStrongerThan(ASStrength.ASStrengthWeakest));
        assertFalse(ASStrength.ASStrengthNoData.isStrongerOrEqualTo(ASStrength.ASStrengthNoData));
        assertSame(ASStrength.ASStrengthWeakest, ASStrength.Strongest(ASStrength.ASStrengthNoData, ASStrength.ASStrengthWeakest));
    }

    @Test
    public void gyroscopeDataIsARowStartingWithFour() {
        List<float[]> accelerometer = List.of(new float[] {1, 0.1f, 9.8f});
        // Accelerometer-only rows give no gyroscope flag. Adding a row whose first value is 4 sets
        // the flag, and a null list is accepted and reads as no gyroscope.
        assertFalse(new ASEngine.SensorData(new ArrayList<>(), new ArrayList<>(accelerometer)).hasGyroscope);
        ArrayList<float[]> both = new ArrayList<>(accelerometer);
        both.add(new float[] {4, 0.2f, 0.1f});
        assertTrue(new ASEngine.SensorData(new ArrayList<>(), both).hasGyroscope);
        assertFalse(new ASEngine.SensorData(new ArrayList<>(), (ArrayList<float[]>) null).hasGyroscope);
    }

    @Test
    public void actionsNeedANonNegativeIndexAndAreTrainedWithStrengthAndNoSignaturesLeft() throws Exception {
        // Negative indexes are rejected by the constructor.
        assertThrows(ASAction.InvalidActionIndexException.class, () -> new ASAction(-1));
        ASAction action = new ASAction(0);
        assertFalse(action.isTrained());
        // A new action is untrained; it becomes trained once a strength is set and zero signatures
        // are still needed before verifying.
        action.strength = ASStrength.ASStrengthNormal;
        action.numberOfSignatureStillNeedBeforeVerify = 0;
        assertTrue(action.isTrained());
        // Level 4 looks up High.
        assertSame(ASEngine.ASSignatureSecurityLevel.High, ASEngine.ASSignatureSecurityLevel.valueOfLevel(4));
    }

    @Test
    public void engineCallsFailBecauseTheEngineClassesAreHidden() {
        assertNull(ASEngine.getSharedInstance());
        // With a null context, initSharedInstance is expected to throw ClassNotFoundException.
        // getSharedInstance must return null both before and after the failed call.
        assertThrows(ClassNotFoundException.class,
                () -> ASEngine.initSharedInstance(null, "license", null, ASEngine.ASEngineParameters.Default));
        assertNull(ASEngine.getSharedInstance());
    }
}
