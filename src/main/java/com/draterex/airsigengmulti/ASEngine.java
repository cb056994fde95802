package com.draterex.airsigengmulti;

import android.content.Context;

import com.shared.cipher.KeyStream;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/***
 * Public entry point of the signature engine. The work is delegated by reflection to internal sensor and action managers.
 */
public class ASEngine {

    private static int checkCounter = 0;
    private static char padChar = 0;
    private static long cipherKey = -4722931893375980349L;
    private static int parityState = 0;
    private static int rotationState = 1;
    private static String decryptString(int stateOffset, char keyMask, String key, String state, String data) {
        parityState = (rotationState + 33) % 128;
        char[] input = data.toCharArray();
        rotationState = (parityState + 43) % 128;
        char[] stateChars = state.toCharArray();
        rotationState = (parityState + 113) % 128;
        char[] keyChars = key.toCharArray();
        char[] keyStream = keyChars.clone();
        char[] stateStream = stateChars.clone();
        keyStream[0] = (char) (keyStream[0] ^ keyMask);
        stateStream[2] = (char) (stateStream[2] + stateOffset);
        char[] result = new char[input.length];
        for(int i=0; i<input.length; i++) {
            rotationState = (parityState + 67) % 128;
            KeyStream.advance(keyStream, stateStream, i);
            result[i] = (char) (input[i] ^ keyStream[(i + 3) % 4] ^ cipherKey);
        }
        return new String(result);
    }

    /***
     * Engine single instance initialized by users
     */
    private static ASEngine sharedInstance;
    private static boolean assertionsDisabled = !ASEngine.class.desiredAssertionStatus();
    private Context context = null;
    private String licenseKey = null;
    private String dbDirectory = null;
    private ExecutorService executor = Executors.newSingleThreadExecutor();
    private Object sensorManager, actionManager, exceptionLogger;
    private ASEngineParameters parameters;

    /**
     * Provided engine parameters
     */
    public enum ASEngineParameters {
        Default(ASEnginePreference.Normal, ASStrength.ASStrengthWeak, 5, 300),
        High_Security(ASEnginePreference.High_Security, ASStrength.ASStrengthNormal, 5, -1),
        Unlock(ASEnginePreference.Unlock, ASStrength.ASStrengthWeakest, 0, 0);

        /**
         * Complexity required of a signature.
         */
        public ASSignatureComplexityRequirement signatureComplexityRequirement = ASSignatureComplexityRequirement.Medium;

        /**
         * The threshold for signature strength in training process.
         */
        public ASStrength trainingPassStrengthThreshold;

        /**
         * The maximum number of failed trials tolerated before blocking.
         */
        public int maxFailedTrialsInARow;

        /**
         * The time in seconds after which the failed trials are reset.
         */
        public int secondsToResetFailedTrialRecord;

        /**
         * Engine preference handed to the internal managers.
         */
        final ASEnginePreference enginePreference;

        ASEngineParameters(ASEnginePreference enginePreference, ASStrength trainingPassStrengthThreshold, int maxFailedTrialsInARow, int secondsToResetFailedTrialRecord) {
            this.enginePreference = enginePreference;
            this.trainingPassStrengthThreshold = trainingPassStrengthThreshold;
            this.maxFailedTrialsInARow = maxFailedTrialsInARow;
            this.secondsToResetFailedTrialRecord = secondsToResetFailedTrialRecord;
        }
    }

    public enum ASEnginePreference {
        Normal,
        High_Security,
        Unlock
    }

    /**
     * Returned to the callers of the synchronous action APIs
     */
    public static class Result {
        public final ASAction action;
        public final ASError error;

        Result(ASAction action, ASError error) {
            this.action = action;
            this.error = error;
        }
    }

    /**
     * The pre-defined gestures.
     */
    public enum ASGesture {
        HEART("", ""),
        CIRCLE("", ""),
        DOWN("", ""),
        ;

        public final String description, gestureName;
        private ASGesture(String description, String gestureName) {
            this.description = description;
            this.gestureName = gestureName;
        }
    }

    /**
     * An action stored by the engine, referred to by its action index.
     */
    public static class ASAction {
        /**
         * the action index for callers to fetch action herein.
         */
        public final int actionIndex;
        /**
         * the name of the action.
         */
        public String action = null;
        /**
         * the thumb position stored with the action.
         */
        public float thumbPositionX = 0, thumbPositionY = 0;
        /**
         * the strength of the trained signature.
         */
        public ASStrength strength = ASStrength.ASStrengthNoData;
        /**
         * the number of signatures still needed before the action can be verified.
         */
        public int numberOfSignatureStillNeedBeforeVerify = -1;

        public boolean isTrained() {
            return strength != ASStrength.ASStrengthNoData && numberOfSignatureStillNeedBeforeVerify == 0;
        }

        static public boolean isValidActionIndex(int actionIndex) {
            return (actionIndex >= 0);
        }

        public ASAction(int actionIndex) throws ASAction.InvalidActionIndexException {
            if(!ASAction.isValidActionIndex(actionIndex))
                throw new ASAction.InvalidActionIndexException();
            this.actionIndex = actionIndex;
        }

        public class InvalidActionIndexException extends Exception {
            private static final long serialVersionUID = -4826034591814033286L;
        }
    }

    /**
     * Signature complexity requirement.
     */
    public enum ASSignatureComplexityRequirement {
        Complex,

        Medium,

        Simple
    }

    /**
     * uses these values to determine the ASStrength of signature
     */
    public enum ASStrength {
        ASStrengthNoData(-1),
        ASStrengthStrongest(0),
        ASStrengthStrong(1),
        ASStrengthNormal(2),
        ASStrengthWeak(3),
        ASStrengthWeakest(4),
        ;

        private int strengthValue;

        ASStrength(int level) {
            this.strengthValue = level;
        }

        public final int getInt() {
            return strengthValue;
        }

        public static ASStrength ValueOf(int level) {
            return (level >= 0 && level <= values().length - 2) ? values()[level + 1] : ASStrengthNoData;
        }

        /**
         * Return the stronger strength of the two.
         *
         * @param l input strength
         * @param r input strength to compare
         * @return If two input strength is equal, return l.
         */
        public static ASStrength Strongest(ASStrength l, ASStrength r) {
            return l.isStrongerOrEqualTo(r) ? l : r;
        }

        /**
         * Return the weaker strength of the two.
         *
         * @param l input strength
         * @param r input strength to compare
         * @return If two strength is equal, return r.
         */
        public static ASStrength Weakest(ASStrength l, ASStrength r) {
            return l.isStrongerOrEqualTo(r) ? r : l;
        }

        /**
         * Return the weaker strength as the input strength
         *
         * @param levels The number of levels we want to know. 0 means only return the same strength. 1 means return the weaker strength.
         * @return Weak strength by N level. If current strength is Weakest, it will stay weakest
         */
        public final ASStrength getWeakerLevel(int levels) {
            if (this == ASStrengthNoData) {
                return ASStrengthNoData;
            }

            int strengthValue = this.getInt() + levels;
            return ASStrength.ValueOf(strengthValue >= 0 ? Math.min(strengthValue, values().length - 2) : 0);
        }

        /**
         * Return the stronger strength as the input strength
         *
         * @param levels The number of levels we want to know. 0 means only return the same strength. 1 means return the stronger strength.
         * @return Strong strength by N level. If current strength is Strongest, it will stay strongest
         */
        public final ASStrength getStrongerLevel(int levels) {
            if (this == ASStrengthNoData) {
                return ASStrengthNoData;
            }

            int strengthValue = this.getInt() - levels;
            return ASStrength.ValueOf(strengthValue >= 0 ? Math.min(strengthValue, values().length - 2) : 0);
        }

        /**
         * is current strength is strong than another strength
         *
         * @param another input another strength for comparison.
         * @return true if strength is greater, and also not equal to noData.
         */
        public final boolean isStrongerThan(ASStrength another) {
            return ((this.getInt() > ASStrengthNoData.getInt()) && (this.getInt() < another.getInt()));
        }

        /**
         * is current strength is strong than another strength
         *
         * @param another input another strength for comparison.
         * @return true if strength is greater or equal to, and also not equal to noData.
         */
        public final boolean isStrongerOrEqualTo(ASStrength another) {
            return ((this.getInt() > ASStrengthNoData.getInt()) && (this.getInt() <= another.getInt()));
        }
    }

    /**
     * Error codes returned by the engine.
     */
    public enum ASError {
        NOT_FOUND(-1, ""),
        INVALID_LICENSE(-2, ""),
        /**
         * The action index given is invalid.
         */
        INVALID_ACTION_INDEX(-3, ""),
        INVALID_USER_ID(-4, ""),
        INVALID_SIGNATURE_DATA(-5, ""),
        SENSOR_UNAVAILABLE(-100, ""),
        /**
         * The sensors were not started before recording.
         */
        SENSOR_NOT_STARTED(-101, ""),
        INTERNET_UNAVAILABLE(-102, ""),
        /**
         * Some sensor cannot be used.
         */
        SENSOR_BROKEN(-103, ""),
        /**
         * The sensors are not accurate.
         */
        SENSOR_NOT_ACCURATE(-104, ""),
        /**
         * The signature is too short.
         */
        TRAINING_INVALID_SHORT_SIGNATURE(-201, ""),
        /**
         * The signature is too long.
         */
        TRAINING_INVALID_LONG_SIGNATURE(-202, ""),
        /**
         * The device is not held in a valid posture.
         */
        TRAINING_INVALID_HOLDING_POSTURE(-203, ""),
        TRAINING_INVALID_FEW_WORDS(-204, ""),
        TRAINING_INVALID_FEW_WRIST(-205, ""),

        /**
         * The signature differs from the first signature.
         */
        TRAINING_DIFFERENT_SIGNATURE(-207, ""),
        /**
         * The second signature does not pass the strength requirement.
         */
        TRAINING_THE_SECOND_SIGNATURE_IS_TOO_DIFFERNT(-209, ""),
        TRAINING_FAILED(-208, ""),

        VERIFY_TOO_MANY_FAILED_TRIALS(-301, ""),
        ;

        public final int code;
        public final String message;
        public Map<String, Object> userData;

        ASError(int errorCode, String errorReason) {
            this.code = errorCode;
            this.message = errorReason;
            this.userData = new HashMap<>();
        }

        public static final String KEY_VERIFY_BLOCKED_SECONDS = "";
        public static final String KEY_VERIFICATION_TIMES_LEFT = "";
        public static final String KEY_SENSOR_ANGULAR_ACCELERATION = "";
        public static final String KEY_SENSOR_MOVEMENT_ACCELERATION = "";

        public static final String KEY_TRAINING_SECURITY_LEVEL = "";
    }

    /**
     * The security level of a signature in the training process.
     */
    public enum ASSignatureSecurityLevel {
        /**
         * None rating
         */
        None(0),

        /**
         * Very poor rating
         */
        Very_Poor(1),

        /**
         * Poor rating
         */
        Poor(2),

        /**
         * Normal rating
         */
        Normal(3),

        /**
         * High rating
         */
        High(4),

        /**
         * Very high rating
         */
        Very_High(5),
        ;

        public final int level;

        ASSignatureSecurityLevel(int level) {
            this.level = level;
        }

        public static ASSignatureSecurityLevel valueOfLevel(int level) {
            return ASSignatureSecurityLevel.values()[level];
        }
    }

    /**
     * SensorData carries signature data: the processed samples and the original sensor rows.
     */
    public static class SensorData implements Serializable {
        private static final long serialVersionUID = -4374032453549858640L;
        public final ArrayList<float[]> processedData, originSensorData;
        public final boolean hasGyroscope;

        public SensorData(ArrayList<float[]> processedData, ArrayList<float[]> originSensorData) {
            this.processedData = processedData;
            this.originSensorData = originSensorData;
            if (this.originSensorData != null && this.originSensorData.size() > 0) {
                boolean hasGyroscope = false;
                // a row whose first value is 4 marks gyroscope data
                for (float[] data : originSensorData)
                    if ((int) data[0] == 4) {
                        hasGyroscope = true;
                        break;
                    }
                this.hasGyroscope = hasGyroscope;
            } else {
                this.hasGyroscope = false;
            }
        }

        public SensorData(ArrayList<float[]> processedData, boolean hasGyroscope) {
            this.processedData = processedData;
            this.originSensorData = null;
            this.hasGyroscope = hasGyroscope;
        }
    }

    /**
     * Creates the shared engine instance.
     *
     * @param context    Android application context
     * @param license    developer key for calling the engine APIs.
     * @param dbDir      the directory for the engine's internal storage.
     * @param parameters engine parameters
     * @throws Throwable the error raised by the internal managers
     */
    public static synchronized ASEngine initSharedInstance(Context context, String license, String dbDir, ASEngineParameters parameters) throws Throwable {
        ASEngine.sharedInstance = new ASEngine(context, license, dbDir, parameters);
        return sharedInstance;
    }

    public static synchronized ASEngine getSharedInstance() {
        return ASEngine.sharedInstance;
    }

    private ASEngine(Context context, String license, String dbDir, ASEngineParameters parameters) throws Throwable {
        this.context = context;
        this.licenseKey = license;
        if (dbDir == null || dbDir.equals("")) dbDir = "";
        else {
            if(!dbDir.substring(dbDir.length()-1).equals(File.separator)) dbDir += File.separator;
            File dir_file = new File(dbDir);
            if(!dir_file.isDirectory()) dir_file.mkdir();
        }
        this.dbDirectory = dbDir;
        this.parameters = parameters;

        try { this.exceptionLogger = ((Class<?>)EngineDataTable.lookupClass(589, (char)0, 27)).getDeclaredConstructor().newInstance(); }
        catch (Throwable e) { throw e.getCause(); }
        try { this.sensorManager = ((Class<?>)EngineDataTable.lookupClass(0, '\ud765', 27)).getDeclaredConstructor(Context.class, (Class<?>)EngineDataTable.lookupClass(589, (char)0, 27)).newInstance(this.context, this.exceptionLogger); }
        catch (Throwable e) { throw e.getCause(); }
        if (this.parameters.enginePreference == ASEnginePreference.Unlock) { try { ((Class<?>)EngineDataTable.lookupClass(0, '\ud765', 27)).getDeclaredMethod("", boolean.class).invoke(this.sensorManager, false); } catch (Throwable e) { throw e.getCause(); } }
        try { this.actionManager = ((Class<?>)EngineDataTable.lookupClass(284, (char)0, 27)).getDeclaredConstructor(Context.class, String.class, String.class, ASEnginePreference.class, (Class<?>)EngineDataTable.lookupClass(589, (char)0, 27)).newInstance(this.context, this.licenseKey, this.dbDirectory, this.parameters.enginePreference, this.exceptionLogger); }
        catch (Throwable e) { throw e.getCause(); }
        try { ((Class<?>)EngineDataTable.lookupClass(284, (char)0, 27)).getDeclaredMethod("", ASSignatureComplexityRequirement.class).invoke(this.actionManager, this.parameters.signatureComplexityRequirement); } catch (Throwable e) { throw e.getCause(); }
        try { ((Class<?>)EngineDataTable.lookupClass(284, (char)0, 27)).getDeclaredMethod("", ASStrength.class).invoke(this.actionManager, this.parameters.trainingPassStrengthThreshold); } catch (Throwable e) { throw e.getCause(); }
        try { ((Class<?>)EngineDataTable.lookupClass(284, (char)0, 27)).getDeclaredMethod("", int.class, int.class).invoke(this.actionManager, this.parameters.maxFailedTrialsInARow, this.parameters.secondsToResetFailedTrialRecord); } catch (Throwable e) { throw e.getCause(); }
    }

    /**
     * Rethrows a throwable without declaring it.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
        throw (T) thrown;
    }

    public boolean isValidLicense() throws Throwable { try { return (Boolean)((Class<?>)EngineDataTable.lookupClass(284, (char)0, 27)).getDeclaredMethod("").invoke(actionManager); } catch (Throwable e) { throw e.getCause(); } }

    /**
     * return the API version.
     *
     * @return the current version of the SDK.
     */
    public static String apiVersion() { return decryptString(-1984098853, '\uf55c', "", "", "").intern(); }

    /**
     * ASEnginePreference
     *
     */
    public ASEnginePreference getEnginePreference() { return parameters.enginePreference; }

    /**
     * @return is the program can successfully record sensors.
     */
    public boolean isSensorAvailable() throws Throwable { try { return (Boolean)((Class<?>)EngineDataTable.lookupClass(0, '\ud765', 27)).getDeclaredMethod("").invoke(sensorManager); } catch (Throwable e) { throw e.getCause(); } }

    /**
     * @return whether the gyroscope is available.
     */
    public boolean isGyroAvailable() throws Throwable { try { return (Boolean)((Class<?>)EngineDataTable.lookupClass(0, '\ud765', 27)).getDeclaredMethod("").invoke(sensorManager); } catch (Throwable e) { throw e.getCause(); } }

    /**
     * @return whether the accelerometer is available.
     */
    public boolean isAccelAvailable() throws Throwable { try { return (Boolean)((Class<?>)EngineDataTable.lookupClass(0, '\ud765', 27)).getDeclaredMethod("").invoke(sensorManager); } catch (Throwable e) { throw e.getCause(); } }

    public interface OnGetActionResultListener { public void onResult(ASAction action, ASError error); }

    /**
     * Gets a specified action with given action index from internal database.
     *
     * @param actionIndex the index of the action to retrieve.
     * @param listener    the callback for receiving the result of this method asynchronously.
     */
    public void getAction(final int actionIndex, final OnGetActionResultListener listener) {
        if (listener == null) {
            parityState = (rotationState + 121) % 128;
            throw new AssertionError(decryptString(1953176715, (char)0, "", "", "").intern());
        }
        final ASEngine engine = this;
        executor.execute(new Runnable() {
            public void run() {
                Result result = engine.getAction(actionIndex);
                listener.onResult(result.action, result.error);
            }
        });
    }

    /**
     * Gets a specified action with given action index from internal database.
     *
     * @param actionIndex the index of the action to retrieve.
     */
    public Result getAction(int actionIndex) {
        try {
            ASAction action = null;
            ASError error = null;
            if (!ASAction.isValidActionIndex(actionIndex)) error = ASError.INVALID_ACTION_INDEX;
            else { try { action = (ASAction)((Class<?>)EngineDataTable.lookupClass(284, (char)0, 27)).getDeclaredMethod("", int.class).invoke(actionManager, actionIndex); } catch (Throwable e) { throw e.getCause(); } if (action == null) error = ASError.NOT_FOUND; }
            return new Result(action, error);
        } catch (Throwable thrown) {
            throw rethrowUnchecked(thrown);
        }
    }

    public interface OnGetAllActionsResultListener { public void onResult(ArrayList<ASAction> actions, ASError error); }

    /**
     * Get all the trained actions from internal database.
     *
     * @param listener the callback for receiving the result of this method asynchronously.
     */
    public void getAllActions(final OnGetAllActionsResultListener listener) {
        if (listener == null) {
            rotationState = (parityState + 87) % 128;
            throw new AssertionError(decryptString(1953176715, (char)0, "", "", "").intern());
        }
        final ASEngine engine = this;
        executor.execute(new Runnable() {
            public void run() {
                try {
                    ArrayList<ASAction> allAction;
                    try { allAction = (ArrayList<ASAction>)((Class<?>)EngineDataTable.lookupClass(284, (char)0, 27)).getMethod("").invoke(engine.actionManager); } catch (Throwable e) { throw e.getCause(); } ASError error = allAction.size() == 0 ? ASError.NOT_FOUND : null;
                    listener.onResult(allAction, error);
                } catch (Throwable thrown) {
                    throw rethrowUnchecked(thrown);
                }
            }
        });
    }

    /**
     * get all actions herein.
     *
     * @return an array of ASAction that represents all actions that users have trained.
     */
    public ArrayList<ASAction> getAllActions() throws Throwable { try { return (ArrayList<ASAction>)((Class<?>)EngineDataTable.lookupClass(284, (char)0, 27)).getDeclaredMethod("").invoke(actionManager); } catch (Throwable e) { throw e.getCause(); } }

    public interface OnSetActionsResultListener { public void onResult(ArrayList<ASAction> actions, ASError error); }

    /**
     * Update some action info in internal database.
     *
     * @param actions  a list of actions whose information would be updated.
     * @param listener the callback for receiving the result of this method asynchronously.
     */
    public void setActions(final ArrayList<ASAction> actions, final OnSetActionsResultListener listener) {
        final ASEngine engine = this;
        executor.execute(new Runnable() {
            public void run() {
                try {
                    ASError error = null;
                    for (int idx = 0; idx < actions.size(); idx++) {
                        ASAction action = actions.get(idx);
                        if (!ASAction.isValidActionIndex(action.actionIndex)) error = ASError.INVALID_ACTION_INDEX;
                        else {
                            int actionIdx = action.actionIndex;
                            String actionName = action.action;
                            ASStrength actionStrength = action.strength;
                            if (action.thumbPositionX != 0 || action.thumbPositionY != 0) {
                                Float x = action.thumbPositionX;
                                Float y = action.thumbPositionY;
                                try { ((Class<?>)EngineDataTable.lookupClass(284, (char)0, 27)).getDeclaredMethod("", int.class, String.class, ASStrength.class, Float.class, Float.class).invoke(engine.actionManager, actionIdx, actionName, actionStrength, x, y); } catch (Throwable e) { throw e.getCause(); }
                            } else {
                                try { ((Class<?>)EngineDataTable.lookupClass(284, (char)0, 27)).getMethod("", int.class, String.class, ASStrength.class, Float.class, Float.class).invoke(engine.actionManager, actionIdx, actionName, actionStrength, null, null); } catch (Throwable e) { throw e.getCause(); }
                            }
                            try { action = (ASAction)((Class<?>)EngineDataTable.lookupClass(284, (char)0, 27)).getMethod("", int.class).invoke(engine.actionManager, actionIdx); } catch (Throwable e) { throw e.getCause(); }
                            actions.set(idx, action);
                        }
                    }
                    if (listener != null) listener.onResult(actions, error);
                } catch (Throwable thrown) {
                    throw rethrowUnchecked(thrown);
                }
            }
        });
    }

    public interface OnResetSignatureResultListener { public void onResult(ASAction action, ASError error); }

    /**
     * Reset signature of a given actionIndex herein to untrained status.
     *
     * @param actionIndex the action index whose signature would be reset.
     * @param listener    the callback for receiving the result of this method asynchronously.
     */
    public void resetSignature(final int actionIndex, final OnResetSignatureResultListener listener) {
        final ASEngine engine = this;
        executor.execute(new Runnable() {
            public void run() {
                try {
                    ASAction action = null;
                    ASError error;
                    if (!ASAction.isValidActionIndex(actionIndex))
                        error = ASError.INVALID_ACTION_INDEX;
                    else {
                        try { ((Class<?>)EngineDataTable.lookupClass(284, (char)0, 27)).getDeclaredMethod("", int.class).invoke(engine.actionManager, actionIndex); }
                        catch (Throwable e) { throw e.getCause(); }
                        try { action = (ASAction)((Class<?>)EngineDataTable.lookupClass(284, (char)0, 27)).getMethod("", int.class).invoke(engine.actionManager, actionIndex);
                            error = null; }
                        catch (Throwable e) { throw e.getCause(); }
                    }
                    if (listener != null) listener.onResult(action, error);
                } catch (Throwable thrown) {
                    throw rethrowUnchecked(thrown);
                }
            }
        });
    }

    /**
     * Virtually reset the signature of a given actionIndex.
     *
     * @param actionIndex the action index whose signature would be reset.
     * @param listener    the callback for receiving the result of this method asynchronously.
     */
    public void virtualResetSignature(final int actionIndex, final OnResetSignatureResultListener listener) {
        final ASEngine engine = this;
        executor.execute(new Runnable() {
            public void run() {
                try {
                    ASAction action = null;
                    ASError error;
                    if (!ASAction.isValidActionIndex(actionIndex))
                        error = ASError.INVALID_ACTION_INDEX;
                    else {
                        try { action = (ASAction)((Class<?>)EngineDataTable.lookupClass(284, (char)0, 27)).getDeclaredMethod("", int.class).invoke(engine.actionManager, actionIndex); } catch (Throwable e) { throw e.getCause(); }
                        error = null;
                    }
                    if (listener != null) listener.onResult(action, error);
                } catch (Throwable thrown) {
                    throw rethrowUnchecked(thrown);
                }
            }
        });
    }

    public interface OnDeleteActionResultListener { public void onResult(boolean isValidIndex, ASError error); }

    /**
     * Delete an action given actionIndex from internal database.
     *
     * @param actionIndex the index of action to delete.
     * @param listener    the callback for receiving the result of this method asynchronously.
     */
    public void deleteAction(final int actionIndex, final OnDeleteActionResultListener listener) {
        final ASEngine engine = this;
        executor.execute(new Runnable() {
            public void run() {
                try {
                    boolean isValidIndex = false;
                    ASError error;
                    if (!ASAction.isValidActionIndex(actionIndex))
                        error = ASError.INVALID_ACTION_INDEX;
                    else {
                        try { ((Class<?>)EngineDataTable.lookupClass(284, (char)0, 27)).getMethod("", int.class).invoke(engine.actionManager, actionIndex);
                            isValidIndex = true;
                            error = null; }
                        catch (Throwable e) { throw e.getCause(); }
                    }
                    if (listener != null) listener.onResult(isValidIndex, error);
                } catch (Throwable thrown) {
                    throw rethrowUnchecked(thrown);
                }
            }
        });
    }

    /**
     * Delete an action given actionIndex from internal database.
     *
     * @param actionIndex the index of action to delete.
     * @return the deleted action was a valid or not.
     */
    public boolean deleteAction(int actionIndex) throws Throwable {
        boolean isValidIndex = false;
        if (ASAction.isValidActionIndex(actionIndex)) { try { ((Class<?>)EngineDataTable.lookupClass(284, (char)0, 27)).getDeclaredMethod("", int.class).invoke(actionManager, actionIndex); isValidIndex = true; } catch (Throwable e) { throw e.getCause(); } }
        return isValidIndex;
    }

    public interface OnDeleteAllActionsResultListener { public void onResult(boolean isSuccessful, ASError error); }

    /**
     * clear all internal data about actions and signatures.
     *
     * @param listener the callback for receiving the result of this method asynchronously.
     */
    public void deleteAllActions(final OnDeleteAllActionsResultListener listener) {
        final ASEngine engine = this;
        executor.execute(new Runnable() {
            public void run() {
                try {
                    try { ((Class<?>)EngineDataTable.lookupClass(284, (char)0, 27)).getMethod("").invoke(engine.actionManager); } catch (Throwable e) { throw e.getCause(); }
                    if (listener != null)
                        listener.onResult(true, null);
                } catch (Throwable thrown) {
                    throw rethrowUnchecked(thrown);
                }
            }
        });
    }

    /**
     * clear all internal data about actions and signatures.
     *
     * @return deleted successfully. (always true)
     */
    public boolean deleteAllActions() throws Throwable { try { ((Class<?>)EngineDataTable.lookupClass(284, (char)0, 27)).getDeclaredMethod("").invoke(actionManager); return true; } catch (Throwable e) { throw e.getCause(); } }

    /**
     * Stops recording and adds the recorded sensor data as a signature of a particular actionIndex.
     *
     * @param actionIndex the index of action for training.
     * @param listener    the callback for receiving the result of this method asynchronously.
     */
    public void completeRecordSensorToTrainAction(final int actionIndex, final OnAddSignaturesResultListener listener) throws Throwable {
        ASError error;
        Object sensorData;
        try {
            try { sensorData = ((Class<?>)EngineDataTable.lookupClass(0, '\ud765', 27)).getDeclaredMethod("").invoke(sensorManager); error = null; }
            catch (Throwable e) { throw e.getCause(); }
        } catch (SensorExceptions.SensorUnavailableException se) { error = ASError.SENSOR_UNAVAILABLE;
            sensorData = null;
        } catch (SensorExceptions.SensorNotStartedException se) { error = ASError.SENSOR_NOT_STARTED;
            sensorData = null;
        } catch (SensorExceptions.SensorNotAccurateException se) { error = ASError.SENSOR_NOT_ACCURATE;
            sensorData = null;
        } catch (SensorExceptions.SensorBrokenException se) {
            error = ASError.SENSOR_BROKEN;
            error.userData.clear();
            if (se.hasDetail) error.userData.put(decryptString(0, '\uf956', "", "", "").intern(), true);
            if (se.isFatal) error.userData.put(decryptString(-1667271978, '\u1089', "", "", "").intern(), true);
            sensorData = null;
        } catch (SensorExceptions.SensorMalfunctionException se) {
            error = ASError.SENSOR_BROKEN;
            error.userData.clear();
            if (se.hasDetail) error.userData.put(decryptString(0, '\uf956', "", "", "").intern(), true);
            if (se.isFatal) { parityState = (rotationState + 99) % 128; error.userData.put(decryptString(-1667271978, '\u1089', "", "", "").intern(), true); }
            sensorData = null;
        }
        if (error != null) { if (listener != null) listener.onResult(null, error, -1, null); }
        else {
            ArrayList validDatas = new ArrayList<>();
            validDatas.add(sensorData);
            this.addSignatures(validDatas, actionIndex, listener);
        }
    }

    public interface OnAddSignaturesResultListener { public void onResult(ASAction action, ASError error, float distance, ASSignatureSecurityLevel securityLevel); }

    /**
     * Add some signatures to a particular action.
     *
     * @param signatures  the sensor data to be added as the signatures.
     * @param actionIndex the index of action for training.
     * @param listener    the callback for receiving the result of this method asynchronously.
     */
    public void addSignatures(final ArrayList<SensorData> signatures, final int actionIndex, final OnAddSignaturesResultListener listener) {
        final ASEngine engine = this;
        executor.execute(new Runnable() {
            public void run() {
                try {
                    ASAction action = null;
                    ASError error = null;
                    float score = -1;
                    ASSignatureSecurityLevel securityLevel = null;
                    if (!ASAction.isValidActionIndex(actionIndex))
                        error = ASError.INVALID_ACTION_INDEX;
                    else if (signatures == null || signatures.size() == 0)
                        error = ASError.INVALID_SIGNATURE_DATA;
                    else {
                        for (int i = 0; i < signatures.size(); i++) {
                            SensorData sensorData = signatures.get(i);
                            ASError validError;
                            float distance;
                            Object newTrainingRecord;
                            try { newTrainingRecord = ((Class<?>)EngineDataTable.lookupClass(284, (char)0, 27)).getMethod("", int.class, SensorData.class).invoke(engine.actionManager, actionIndex, sensorData); } catch (Throwable e) { throw e.getCause(); }
                            action = (ASAction)((Class<?>)EngineDataTable.lookupClass(1356, (char)7995, 29)).getField("").get(newTrainingRecord);
                            validError = (ASError)((Class<?>)EngineDataTable.lookupClass(1356, (char)7995, 29)).getField("").get(newTrainingRecord);
                            if (validError != null) error = validError;
                            distance = ((Class<?>)EngineDataTable.lookupClass(1356, (char)7995, 29)).getDeclaredField("").getFloat(newTrainingRecord);
                            score = distance;
                            securityLevel = (ASSignatureSecurityLevel)((Class<?>)EngineDataTable.lookupClass(1356, (char)7995, 29)).getDeclaredField("").get(newTrainingRecord);
                        }
                    }
                    if (listener != null) listener.onResult(action, error, score, securityLevel);
                } catch (Throwable thrown) {
                    throw rethrowUnchecked(thrown);
                }
            }
        });
    }

    public Result addSignatures(ArrayList<SensorData> signatures, int actionIndex) throws Throwable {
        ASAction returnedAction = null;
        ASError error = null;
        if (!ASAction.isValidActionIndex(actionIndex))
            error = ASError.INVALID_ACTION_INDEX;
        else if (signatures == null || signatures.size() == 0)
            error = ASError.INVALID_SIGNATURE_DATA;
        else {
            for (int i = 0; i < signatures.size(); i++) {
                SensorData sensorData = signatures.get(i);
                Object newTrainingRecord;
                try { newTrainingRecord = ((Class<?>)EngineDataTable.lookupClass(284, (char)0, 27)).getDeclaredMethod("", int.class, SensorData.class).invoke(actionManager, actionIndex, sensorData); } catch (Throwable e) { throw e.getCause(); }
                returnedAction = (ASAction)((Class<?>)EngineDataTable.lookupClass(1356, (char)7995, 29)).getDeclaredField("").get(newTrainingRecord);
                if (((Class<?>)EngineDataTable.lookupClass(1356, (char)7995, 29)).getDeclaredField("").get(newTrainingRecord) != null) error = (ASError)((Class<?>)EngineDataTable.lookupClass(1356, (char)7995, 29)).getField("").get(newTrainingRecord);
            }
        }
        return new Result(returnedAction, error);
    }

    public interface OnValidateSignatureResultListener { public void onResult(ASError error, Map<String, Object> userData); }

    /**
     * Check the validity of a signature.
     *
     * @param validateData the sensor data to be validated.
     * @param failedReason the list of ASError to check against.
     * @param listener     the callback for receiving the result of this method asynchronously.
     */
    public void validateSignature(final SensorData validateData, final ArrayList<ASError> failedReason, final OnValidateSignatureResultListener listener) {
        if (listener == null) { throw new AssertionError(decryptString(1953176715, (char)0, "", "", "").intern()); }
        final ASEngine engine = this;
        executor.execute(new Runnable() {
            public void run() {
                try {
                    Object result;
                    try { result = ((Class<?>)EngineDataTable.lookupClass(284, (char)0, 27)).getDeclaredMethod("", SensorData.class, ArrayList.class).invoke(engine.actionManager, validateData, failedReason); } catch (Throwable e) { throw e.getCause(); }
                    ASError error;
                    Map<String, Object> userData;
                    error = (ASError)((Class<?>)EngineDataTable.lookupClass(1441, '\uead8', 29)).getDeclaredField("").get(result);
                    userData = (Map<String, Object>)((Class<?>)EngineDataTable.lookupClass(1441, '\uead8', 29)).getDeclaredField("").get(result);
                    listener.onResult(error, userData);
                } catch (Throwable thrown) {
                    throw rethrowUnchecked(thrown);
                }
            }
        });
    }

    public interface OnIdentifySignatureResultListener {
        public void onResult(ASAction action, ASError error);
    }

    /**
     * Stops recording and identifies which action the recorded data is most likely to be.
     *
     * @param targetActionIndexes the action indexes whom it would try to compare.
     * @param listener            the callback for receiving the result of this method asynchronously.
     */
    public void completeRecordSensorToIdentifyAction(final int[] targetActionIndexes, OnIdentifySignatureResultListener listener) throws Throwable {
        if (listener == null) {
            parityState = (rotationState + 11) % 128;
            try {
                try { ((Class<?>)EngineDataTable.lookupClass(0, '\ud765', 27)).getMethod("").invoke(sensorManager); }
                catch (Throwable e) { throw e.getCause(); }
            } catch (Exception e) {
                try { ((Class<?>)EngineDataTable.lookupClass(589, (char)0, 27)).getDeclaredMethod("", Exception.class).invoke(exceptionLogger, e); }
                catch (Throwable e1) { throw e1.getCause(); }
            }
            throw new AssertionError(decryptString(1953176715, (char)0, "", "", "").intern());
        }
        ASError error;
        SensorData sensorData;
        try {
            try { sensorData = (SensorData)((Class<?>)EngineDataTable.lookupClass(0, '\ud765', 27)).getMethod("").invoke(sensorManager); error = null; }
            catch (Throwable e) { throw e.getCause(); }
        } catch (SensorExceptions.SensorUnavailableException se) { error = ASError.SENSOR_UNAVAILABLE;
            sensorData = null;
        } catch (SensorExceptions.SensorNotStartedException se) { error = ASError.SENSOR_NOT_STARTED;
            sensorData = null;
        } catch (SensorExceptions.SensorNotAccurateException se) { error = ASError.SENSOR_NOT_ACCURATE;
            sensorData = null;
        } catch (SensorExceptions.SensorBrokenException se) {
            error = ASError.SENSOR_BROKEN;
            error.userData.clear();
            if (se.hasDetail) error.userData.put(decryptString(0, '\uf956', "", "", "").intern(), true);
            if (se.isFatal) { rotationState = (parityState + 123) % 128; error.userData.put(decryptString(-1667271978, '\u1089', "", "", "").intern(), true); }
            sensorData = null;
        } catch (SensorExceptions.SensorMalfunctionException se) {
            error = ASError.SENSOR_BROKEN;
            error.userData.clear();
            if (se.hasDetail) error.userData.put(decryptString(0, '\uf956', "", "", "").intern(), true);
            if (se.isFatal) { parityState = (rotationState + 93) % 128; error.userData.put(decryptString(-1667271978, '\u1089', "", "", "").intern(), true); }
            sensorData = null;
        }
        if (error != null) { if (listener != null) listener.onResult(null, error); }
        else {
            this.identifySignature(targetActionIndexes, sensorData, listener);
        }
    }

    /**
     * Asynchronously identify which action a signature matches.
     *
     * @param targetActionIndexes the action indexes to choose from.
     * @param sensorData          the sensor data to be matched.
     * @param listener            the callback for receiving the result of this method asynchronously.
     */
    public void identifySignature(final int[] targetActionIndexes, final SensorData sensorData, final OnIdentifySignatureResultListener listener) {
        if (listener != null) {
            final ASEngine engine = this;
            executor.execute(new Runnable() {
                public void run() {
                    Result result = engine.identifySignature(targetActionIndexes, sensorData);
                    listener.onResult(result.action, result.error);
                }
            });
        }
        else { throw new AssertionError(decryptString(1953176715, (char)0, "", "", "").intern()); }
    }

    /**
     * Identify which action a signature matches.
     *
     * @param targetActionIndexes the action indexes to choose from.
     * @param signature           the sensor data to be matched.
     * @return a tuple of action and error.
     */
    public Result identifySignature(int[] targetActionIndexes, SensorData signature) {
        try {
            ASAction action = null;
            ASError errorType = null;
            ASError error = null;
            Object result;
            if (signature != null) {
                try { result = ((Class<?>)EngineDataTable.lookupClass(284, (char)0, 27)).getDeclaredMethod("", int[].class, SensorData.class).invoke(actionManager, targetActionIndexes, signature); } catch (Throwable e) { throw e.getCause(); }
                Object targetActionIndex = ((Class<?>)EngineDataTable.lookupClass(1070, (char)15138, 29)).getDeclaredField("").get(result);
                if (targetActionIndex != null) {
                    int actionIdx = (Integer)((Class<?>)EngineDataTable.lookupClass(1070, (char)15138, 29)).getField("").get(result);
                    try { action = (ASAction)((Class<?>)EngineDataTable.lookupClass(284, (char)0, 27)).getMethod("", int.class).invoke(actionManager, actionIdx); } catch (Throwable e) { throw e.getCause(); }
                }
                else error = ASError.NOT_FOUND;
                if (((Class<?>)EngineDataTable.lookupClass(1070, (char)15138, 29)).getDeclaredField("").get(result) != null) errorType = (ASError)((Class<?>)EngineDataTable.lookupClass(1070, (char)15138, 29)).getField("").get(result);
            } else error = ASError.NOT_FOUND;
            return new Result(action, errorType != null ? errorType : error);
        } catch (Throwable thrown) {
            throw rethrowUnchecked(thrown);
        }
    }

    /**
     * To verify if two input are possibly the same gesture.
     *
     * @param gesture1 the first gesture.
     * @param gesture2 the second gesture.
     * @return the result is possibly the same gesture or not.
     */
    public boolean isTwoGestureSimilar(SensorData gesture1, SensorData gesture2) throws Throwable { try { return (Boolean)((Class<?>)EngineDataTable.lookupClass(284, (char)0, 27)).getDeclaredMethod("", SensorData.class, SensorData.class).invoke(actionManager, gesture1, gesture2); } catch (Throwable e) { throw e.getCause(); } }

    public boolean isCustomGestureExisted(String namespace, SensorData gesture) throws Throwable { try { return (Boolean)((Class<?>)EngineDataTable.lookupClass(284, (char)0, 27)).getDeclaredMethod("", String.class, SensorData.class).invoke(actionManager, namespace, gesture); } catch (Throwable e) { throw e.getCause(); } }

    /**
     * Registers custom gesture data under a namespace.
     *
     * @param signatures
     * @param namespace
     * @param gestureIndex
     */
    public void setCustomGesture(ArrayList<SensorData> signatures, String namespace, String gestureIndex) throws Throwable { try { ((Class<?>)EngineDataTable.lookupClass(284, (char)0, 27)).getDeclaredMethod("", ArrayList.class, String.class, String.class).invoke(actionManager, signatures, namespace, gestureIndex); } catch (Throwable e) { throw e.getCause(); } }

    public interface OnCustomGestureRecognizingResultListener {
        public void onResult(String gestureName, float distance, ASError error);
    }

    /**
     * Identifies which registered custom gesture the data matches.
     *
     * @param namespace
     * @param gestureNames
     * @param gestureData
     * @param listener
     */
    public void identifyCustomGesture(final String namespace, final ArrayList<String> gestureNames, final SensorData gestureData, final OnCustomGestureRecognizingResultListener listener) {
        if (!assertionsDisabled) {
            rotationState = (parityState + 29) % 128;
            if (listener == null) throw new AssertionError(decryptString(0, '\u09e1', "", "", "").intern());
        }
        if (listener != null) {
            final ASEngine engine = this;
            executor.execute(new Runnable() {
                public void run() {
                    try {
                        float distance = 0;
                        String gestureName = null;
                        if (gestureData != null) {
                            Object result;
                            try { result = ((Class<?>)EngineDataTable.lookupClass(284, (char)0, 27)).getDeclaredMethod("", String.class, ArrayList.class, SensorData.class).invoke(engine.actionManager, namespace, gestureNames, gestureData); } catch (Throwable e) { throw e.getCause(); }
                            if (result != null) {
                                gestureName = (String)((Class<?>)EngineDataTable.lookupClass(1126, (char)0, 29)).getDeclaredField("").get(result);
                                distance = ((Class<?>)EngineDataTable.lookupClass(1126, (char)0, 29)).getDeclaredField("").getFloat(result);
                            }
                        }
                        listener.onResult(gestureName, distance, null);
                    } catch (Throwable thrown) {
                        throw rethrowUnchecked(thrown);
                    }
                }
            });
        }
    }

    public interface OnGeneralRecognizingResultListener {
        public void onResult(boolean match, float distance, ASError error);
    }

    /**
     * Recognizes whether the data matches a pre-defined gesture.
     *
     * @param gesture
     * @param gestureData
     * @param listener
     */
    public void recognizeGeneralGesture(final ASGesture gesture, final ArrayList<float[]> gestureData, final OnGeneralRecognizingResultListener listener) {
        if (!assertionsDisabled) {
            rotationState = (parityState + 107) % 128;
            if (listener == null) throw new AssertionError(decryptString(0, '\u09e1', "", "", "").intern());
        }
        if (listener != null) {
            final ASEngine engine = this;
            executor.execute(new Runnable() {
                public void run() {
                    try {
                        boolean isGesture = false;
                        float distance = 0;
                        if (gesture != null) {
                            String name = gesture.gestureName;
                            try { distance = (Float)((Class<?>)EngineDataTable.lookupClass(284, (char)0, 27)).getDeclaredMethod("", String.class, String.class, ArrayList.class).invoke(engine.actionManager, "", name, gestureData); } catch (Throwable e) { throw e.getCause(); }
                        }
                        isGesture = (distance >= 1);
                        listener.onResult(isGesture, distance, null);
                    } catch (Throwable thrown) {
                        throw rethrowUnchecked(thrown);
                    }
                }
            });
        }
    }

    public interface OnMultipleGestureRecognizingResultListener {
        public void onResult(ASGesture gestureName, float distance1, float distance2, ASError error);
    }

    /**
     * Recognizes which of the given pre-defined gestures the data matches.
     *
     * @param gestureNameList the gestures to test.
     * @param gestureData     the gesture data.
     * @param listener        a listener for checking the recognition result.
     */
    public void multipleRecognizeGesture(final ArrayList<ASGesture> gestureNameList, final ArrayList<float[]> gestureData, final OnMultipleGestureRecognizingResultListener listener) {
        if (!assertionsDisabled && listener == null) {
            throw new AssertionError(decryptString(0, '\u09e1', "", "", "").intern());
        }
        if (listener != null) {
            final ASEngine engine = this;
            executor.execute(new Runnable() {
                public void run() {
                    try {
                        ASGesture gesture = null;
                        float distance1 = 0, distance2 = 0;
                        ArrayList<String> gestureNames;
                        if (gestureNameList != null && gestureNameList.size() > 0) {
                            gestureNames = new ArrayList<String>();
                            for (ASGesture listed : gestureNameList)
                                gestureNames.add(listed.gestureName);
                        }
                        else gestureNames = null;
                        Object result;
                        try { result = ((Class<?>)EngineDataTable.lookupClass(284, (char)0, 27)).getDeclaredMethod("", String.class, ArrayList.class, ArrayList.class).invoke(engine.actionManager, "", gestureNames, gestureData); } catch (Throwable e) { throw e.getCause(); }
                        if (result != null) {
                            Object predictedGesture = ((Class<?>)EngineDataTable.lookupClass(1211, (char)0, 29)).getDeclaredField("").get(result);
                            for (ASGesture g : ASGesture.values()) {
                                if (g.gestureName.equals(predictedGesture)) {
                                    gesture = g;
                                    break;
                                }
                            }
                            distance1 = ((Class<?>)EngineDataTable.lookupClass(1211, (char)0, 29)).getDeclaredField("").getFloat(result);
                            distance2 = ((Class<?>)EngineDataTable.lookupClass(1211, (char)0, 29)).getDeclaredField("").getFloat(result);
                            listener.onResult(gesture, distance1, distance2, null);
                        }
                        else {
                            listener.onResult(null, 0, 0, ASError.NOT_FOUND);
                        }
                    } catch (Throwable thrown) {
                        throw rethrowUnchecked(thrown);
                    }
                }
            });
        }
    }

    public interface OnPredefineRecognizingResultListener {
        public void onResult(String gestureName, Float distance1, Float distance2, ASError error);
    }

    /**
     * Recognizes which of the named gestures the data matches.
     *
     * @param namespace    the namespace of the gestures.
     * @param gestureNames the gesture names to test.
     * @param gestureData  the gesture data.
     * @param listener     a listener for checking the recognition result.
     */
    public void recognizePredefineGesture(final String namespace, final ArrayList<String> gestureNames, final ArrayList<float[]> gestureData, final OnPredefineRecognizingResultListener listener) {
        if (!assertionsDisabled && listener == null) {
            throw new AssertionError(decryptString(0, '\u09e1', "", "", "").intern());
        }
        if (listener != null) {
            final ASEngine engine = this;
            executor.execute(new Runnable() {
                public void run() {
                    try {
                        Object result;
                        try { result = ((Class<?>)EngineDataTable.lookupClass(284, (char)0, 27)).getMethod("", String.class, ArrayList.class, ArrayList.class).invoke(engine.actionManager, namespace, gestureNames, gestureData); } catch (Throwable e) { throw e.getCause(); }
                        if (result == null) listener.onResult(null, null, null, ASError.NOT_FOUND);
                        else {
                            String gestureName;
                            float distance1, distance2;
                            gestureName = (String)((Class<?>)EngineDataTable.lookupClass(1211, (char)0, 29)).getField("").get(result);
                            distance1 = ((Class<?>)EngineDataTable.lookupClass(1211, (char)0, 29)).getField("").getFloat(result);
                            distance2 = ((Class<?>)EngineDataTable.lookupClass(1211, (char)0, 29)).getField("").getFloat(result);
                            listener.onResult(gestureName, distance1, distance2, null);
                        }
                    } catch (Throwable thrown) {
                        throw rethrowUnchecked(thrown);
                    }
                }
            });
        }
    }

    public interface EngineInsideEventListener {
        void log(int level, String tag, String message);

        void logException(Exception exception);
    }

    public static class FailedTrialInfo {
        /**
         * seconds of blocking after failed trials
         */
        public final int secondsForBlockingFailedTrial;
        /**
         * the number of trials available before getting blocked.
         */
        public final int countsOfTrialsAvailableBeforeBlocked;

        public FailedTrialInfo(int secondsForBlockingFailedTrial, int countsOfTrialsAvailableBeforeBlocked) {
            this.secondsForBlockingFailedTrial = secondsForBlockingFailedTrial;
            this.countsOfTrialsAvailableBeforeBlocked = countsOfTrialsAvailableBeforeBlocked;
        }
    }

    public FailedTrialInfo getFailedTrialInfo(int[] targetActionIndexes) throws Throwable { try { return (FailedTrialInfo)((Class<?>)EngineDataTable.lookupClass(284, (char)0, 27)).getDeclaredMethod("", int[].class).invoke(actionManager, targetActionIndexes); } catch (Throwable e) { throw e.getCause(); } }

    public void resetFailedTrialHistory(int actionIndex) throws Throwable { try { ((Class<?>)EngineDataTable.lookupClass(284, (char)0, 27)).getDeclaredMethod("", int.class).invoke(actionManager, actionIndex); } catch (Throwable e) { throw e.getCause(); } }

    /**
     * Start sensors in the Android phone.
     */
    public void startSensors() throws Throwable { try { ((Class<?>)EngineDataTable.lookupClass(0, '\ud765', 27)).getDeclaredMethod("").invoke(sensorManager); } catch (Throwable e) { throw e.getCause(); } }

    /**
     * Start sensors in the Android phone.
     *
     * @param lowEnergyMode whether to start the sensors in low energy mode.
     */
    public void startSensors(Boolean lowEnergyMode) throws Throwable { try { ((Class<?>)EngineDataTable.lookupClass(0, '\ud765', 27)).getDeclaredMethod("", Boolean.class).invoke(sensorManager, lowEnergyMode); } catch (Throwable e) { throw e.getCause(); } }

    /**
     * Stop sensors in your Android phone.
     */
    public void stopSensors() throws Throwable { try { ((Class<?>)EngineDataTable.lookupClass(0, '\ud765', 27)).getDeclaredMethod("").invoke(sensorManager); } catch (Throwable e) { throw e.getCause(); } }

    public interface OnSensorEventListener { public void startWriting(); }

    /**
     * Start recording sensor data. It should be called after startSensors().
     *
     * @param listener the callback notified about the recording.
     */
    public void startRecordingSensor(OnSensorEventListener listener) throws Throwable { try { ((Class<?>)EngineDataTable.lookupClass(0, '\ud765', 27)).getDeclaredMethod("", OnSensorEventListener.class).invoke(sensorManager, listener); } catch (Throwable e) { throw e.getCause(); } }

    /**
     * Stop recording sensor data. Return the SensorData.
     *
     * @return sensor data recorded until calling stopRecordingSensor, or null if recording failed with an exception, which is handed to the exception logger.
     */
    public SensorData stopRecordingSensor() throws Throwable { SensorData sensorData; try { try { sensorData = (SensorData)((Class<?>)EngineDataTable.lookupClass(0, '\ud765', 27)).getMethod("").invoke(sensorManager); } catch (Throwable e) { throw e.getCause(); } } catch (Exception e) { try { ((Class<?>)EngineDataTable.lookupClass(589, (char)0, 27)).getMethod("", Exception.class).invoke(exceptionLogger, e); sensorData = null; } catch (Throwable e1) { throw e1.getCause(); } } return sensorData; }

    /**
     * Turns the adaptive learning of signatures off or on.
     *
     * @param disable Whether to turn off adaptive learning.
     */
    public void setDisableAdaptLearning(boolean disable) throws Throwable { try { ((Class<?>)EngineDataTable.lookupClass(284, (char)0, 27)).getDeclaredMethod("", boolean.class).invoke(actionManager, disable); } catch (Throwable e) { throw e.getCause(); } }
}
