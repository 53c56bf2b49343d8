/*
 * Holds tunable parameters for driving-event detection, crash detection and trip scoring as
 * string-valued maps. The constructor fills every map with defaults, and Gson @SerializedName
 * annotations bind each field to its JSON key. Values stay strings and are converted on each read
 * by one of the parse helpers. On a bad value these helpers print the NumberFormatException and
 * fall back to zero, an empty or zero-filled array, or a caller-supplied default. Each getter only
 * chooses a map and a key and nothing is cached, so a changed map entry shows on the next read.
 * Crash-detection getters go through getCrashDetectionParams, which rebuilds that map with
 * defaults when it is null.
 */
package unnamed;

import com.google.gson.annotations.SerializedName;

import java.util.HashMap;
import java.util.Map;

public class DetectionConfig {
	
	/**
	 * Public and mutable; the constructor leaves the default "1" in place, and a JSON value under
	 * this key replaces it.
	 */
	@SerializedName("algoParamVersion")
	public String algoParamVersion="1";
	/**
	 * Per-sensor rates keyed by sensor name; created at declaration so the constructor can put
	 * "Accel" and "Gyro" entries, both "30", straight into it.
	 */
	@SerializedName("sensorRates")
	private final Map<String, String> sensorRates =new HashMap<String, String>(2);
	/**
	 * Maps an event type to an array of three threshold strings; being final, it is assigned
	 * exactly once in the constructor, and parseFloatArray turns one entry into a float[].
	 */
	@SerializedName("severityThresholds")
	private final Map<String, String[]> severityThresholds; 
	/**
	 * The Java field coreModules is bound to the JSON key "coreModulesInit", not "coreModules".
	 * Its nested maps stay null unless the constructor or the JSON fills them, which is why
	 * several getters below null-check them.
	 */
	@SerializedName("coreModulesInit")
	private final CoreModules coreModules;
	@SerializedName("scoring")
	private final ScoringConfig scoring;
	/**
	 * Stays null unless loaded JSON supplies "testingParams"; no getter in this class reads it.
	 */
	@SerializedName("testingParams")
	public TestingParams testingParams;
	
		
	/**
	 * Wraps a single string read from the JSON key "string"; the no-arg constructor leaves it
	 * null.
	 */
	public static class TestingParams {
		
		@SerializedName("string")
		private String value;
		
		public TestingParams(){}
	}
	
	
	/**
	 * Groups one string-to-string map per module under the JSON keys GPS, Gyro, Accel,
	 * DistractedDriving and CrashDetection. Its empty constructor leaves every map null, so only
	 * the outer constructor or loaded JSON puts maps in place.
	 */
	public static class CoreModules {
		@SerializedName("GPS")
		private Map<String, String> gps;

		@SerializedName("Gyro")
		private Map<String, String> gyro;
		@SerializedName("Accel")
		private Map<String, String> accel;
		@SerializedName("DistractedDriving")
		private Map<String, String> distractedDriving;
		
		// Crash Detection Data
		@SerializedName("CrashDetection")
		private Map<String, String> crashDetection;

		public CoreModules(){}
	}

	/**
	 * Holds the scalar weights and the comma-separated lookup tables; both maps stay null until
	 * the outer constructor or JSON sets them.
	 */
	public static class ScoringConfig {
		@SerializedName("weights")
		private Map<String, String> weights;
		
		@SerializedName("scoreFunctions")
		private Map<String, String> scoreFunctions;
		
		public ScoringConfig(){}
	}
	
	
	/**
	 * Builds the full default configuration, and the order of steps matters. coreModules must be
	 * assigned before initCrashDetectionDefaults runs, because that method writes into
	 * coreModules.crashDetection and would throw a NullPointerException on a null coreModules.
	 * Each final map field gets exactly one assignment here, as Java requires for final fields.
	 */
	public DetectionConfig() {
	
		super();
		
		sensorRates.put("Accel",  "30" );
		sensorRates.put("Gyro",   "30" );
		
		// Each threshold array holds three values; getAccelThresholds later turns
		// {"0.2","0.4","0.45"} into {0.2f, 0.4f, 0.45f}.
		severityThresholds = new HashMap<String, String[]>(4);
		severityThresholds.put("Accel", new String[]{ "0.2","0.4","0.45"});
		severityThresholds.put("Brake", new String[]{ "0.2","0.4","0.45"});
		severityThresholds.put("Corner",new String[]{ "0.2","0.4","0.45"});
		
		// ExSpeed uses whole-number thresholds (75, 85, 90) rather than the fractional ones above,
		// but parseFloatArray reads both kinds the same way.
		severityThresholds.put("ExSpeed", new String[]{ "75","85","90"});
		
		
		
		coreModules = new CoreModules(); 
		// Every GPS value with a getter is read with parseInt, even where the key starts with f.
		// So "-5" parses to -5, while a value such as "80.5" would throw inside Integer.parseInt
		// and read as 0.
		coreModules.gps=new HashMap<String, String>(7); 
		coreModules.gps.put("fExSpdGpsTreshInMphs","80"); 	//in mph
		coreModules.gps.put("fAccCandGpsTresh",   "5" );
		coreModules.gps.put("fBrkCandGpsTresh", "-5" );
		coreModules.gps.put("fMinAngle",   "60");
		coreModules.gps.put("fLegDistanceM",   "50" );
		coreModules.gps.put("nMaxValidGPSAccuracy",  "50");
		coreModules.gps.put("nMinSpeedForLegDistCalcMPH", "3");
		
		// Passive Mode specific
		coreModules.gps.put("isPassiveModeSupported", "1");
		
		coreModules.gps.put("stayInPassiveConditionSamplesCount", "4");
		coreModules.gps.put("checkPassiveConditionTimeInterval", "6");
		coreModules.gps.put("checkForValidLocationAtLeast", "2");
		coreModules.gps.put("checkSwitchToPassiveTime", "180");
		coreModules.gps.put("nPassiveGPSAccuracy", "201");

		// The key "fMaxnAngleDeg" is spelled exactly as getMaxAngleDeg looks it up; renaming only
		// one side makes that getter return 0.
		coreModules.gyro=    new HashMap<String, String>(3); 
		coreModules.gyro.put("fMinAngleDeg",       "70");
		coreModules.gyro.put("fMaxnAngleDeg",     "120");
		coreModules.gyro.put("nnDeltaAngleDurMsec","2000");
		// The two G thresholds are read with parseFloat, so "0.25" gives 0.25f, while
		// nnMinTimeBetweenEventsMsec is read with parseInt and gives 5000.
		coreModules.accel = new HashMap<String, String>(3); 
		coreModules.accel.put("fAccTreshInG",          "0.25");
		coreModules.accel.put("fBrkTreshInG",          "0.25");
		coreModules.accel.put("nnMinTimeBetweenEventsMsec","5000");
		
		// getExtensionMsec and getCosThreshold fall back to these same values, 30000 and 0.08, but
		// only when this map or its key is absent.
		coreModules.distractedDriving = new HashMap<String, String>(2); 
		coreModules.distractedDriving.put("nnExtentionMSec","30000");
		coreModules.distractedDriving.put("fTreshOfCos",       "0.08");
		
		
		// The crash defaults live in a separate method so getCrashDetectionParams can rebuild the
		// map later if it becomes null.
		initCrashDetectionDefaults();
		
		scoring = new ScoringConfig(); 	
		scoring.weights = new HashMap<String, String>(15);
		// The five highway safety weights add up to 1.0 (0.2 + 0.1 + 0.0 + 0.7 + 0).
		scoring.weights.put("accScoreSafetyWeightHighway","0.2"); 	// Highway classification
		scoring.weights.put("brkScoreSafetyWeightHighway","0.1"); 	// Highway classification
		scoring.weights.put("crnScoreSafetyWeightHighway","0.0");
		
		scoring.weights.put("exSpeedScoreSafetyWeightHighway","0.7"); 	// Highway classification
		scoring.weights.put("lowSpeedScoreSafetyWeightHighway","0");
		
		// The five city safety weights also add up to 1.0 (0.4 + 0.5 + 0.1 + 0 + 0).
		scoring.weights.put("accScoreSafetyWeightCity","0.4"); 	// City classification
		scoring.weights.put("brkScoreSafetyWeightCity","0.5"); 	// City classification
		scoring.weights.put("crnScoreSafetyWeightCity","0.1");
		
		scoring.weights.put("exSpeedScoreSafetyWeightCity","0");
		scoring.weights.put("lowSpeedScoreSafetyWeightCity","0"); 	// City classification
		
		
		// The five gas weights add up to 1.0 as well (0.2 + 0 + 0 + 0.3 + 0.5).
		scoring.weights.put("accScoreGasWeight","0.2");
		scoring.weights.put("brkScoreGasWeight","0");
		scoring.weights.put("crnScoreGasWeight","0");
		scoring.weights.put("exSpeedScoreGasWeight","0.3");
		scoring.weights.put("lowSpeedScoreGasWeight","0.5");
		
		
		scoring.weights.put("phoneCallScoreWeight","0.2");
		scoring.weights.put("distractedDrivingScoreWeight","0.3");
		// relativeRiskFactorForCall sits in the weights map but holds a factor of 2 rather than a
		// share; every entry in this map is read with parseFloat.
		scoring.weights.put("relativeRiskFactorForCall","2");
		
		
		// Each table is stored as one comma-separated string. parseFloatList splits and parses it
		// into a new float[] on every getter call.
		scoring.scoreFunctions = new HashMap<String, String>(10);
		
		scoring.scoreFunctions.put("accScoreHiwayTable", "180.171,180.171,180.171,180.171,180.171,180.171,180.171,180.171,180.171,180.171,180.171,180.171,180.171,180.171,9.009,8.922,8.835,8.748,8.662,8.575,8.488,8.401,8.315,8.228,8.168,8.108,8.048,7.988,7.928,7.867,7.807,7.747,7.687,7.627,7.560,7.494,7.427,7.360,7.294,7.227,7.160,7.093,7.027,6.941,6.855,6.769,6.683,6.598,6.512,6.426,6.306,6.186,6.066,5.946,5.826,5.675,5.525,5.375,5.225,5.025,4.825,4.624,4.424,4.224,4.024,3.724,3.423,3.123,2.823,2.522,2.222,1.622,1.441,1.261,1.171,1.081,0.991,0.901,0.811,0.721,0.631,0.541,0.480,0.420,0.360,0.324,0.288,0.252,0.216,0.180,0.162,0.144,0.126,0.108,0.090,0.072,0.054,0.036,0.018,0.000" );
		scoring.scoreFunctions.put("brkScoreHiwayTable", "225.250,225.250,225.250,225.250,225.250,225.250,225.250,225.250,225.250,225.250,225.250,225.250,225.250,225.250,10.887,10.812,10.737,10.662,10.587,10.512,10.437,10.362,10.286,10.203,10.120,10.036,9.953,9.869,9.786,9.702,9.619,9.536,9.452,9.369,9.285,9.202,9.118,9.035,8.952,8.868,8.785,8.678,8.570,8.463,8.356,8.248,8.141,8.034,7.846,7.659,7.471,7.283,7.133,6.983,6.833,6.682,6.532,6.282,6.032,5.781,5.406,5.031,4.655,4.280,3.904,3.529,3.154,2.778,2.027,1.802,1.577,1.352,1.239,1.126,1.014,0.901,0.826,0.751,0.676,0.601,0.526,0.451,0.394,0.338,0.282,0.225,0.209,0.193,0.177,0.161,0.145,0.129,0.113,0.097,0.080,0.064,0.048,0.032,0.016,0.000" );
		scoring.scoreFunctions.put("crnScoreHiwayTable", "1817.658,1817.658,1817.658,1817.658,1817.658,1817.658,1817.658,1817.658,1817.658,1817.658,1817.658,1817.658,1817.658,1817.658,1817.658,1817.658,1817.658,1817.658,1817.658,1817.658,1817.658,1817.658,1817.658,1817.658,90.883,83.006,82.456,81.905,81.354,80.803,80.252,79.702,79.151,78.600,78.049,77.498,76.948,76.274,75.601,74.928,74.255,73.581,72.908,72.235,71.562,70.889,70.215,69.542,68.869,68.196,67.523,66.849,66.176,65.503,64.830,63.618,62.406,61.194,59.983,58.771,57.256,55.742,54.227,52.712,51.197,49.683,48.168,46.653,43.624,40.594,38.575,36.555,34.536,31.506,28.477,25.447,22.418,19.388,16.359,14.541,12.724,10.906,10.300,9.694,9.088,8.179,7.271,6.362,5.453,4.999,4.544,4.090,3.635,3.272,2.908,2.545,2.181,1.818,0.909,0.000" );
		scoring.scoreFunctions.put("exSpeedScoreHiwayTable", "300.000,300.000,300.000,300.000,300.000,300.000,300.000,300.000,300.000,300.000,300.000,300.000,300.000,300.000,300.000,300.000,300.000,300.000,300.000,5.142,5.053,4.964,4.875,4.786,4.697,4.662,4.628,4.594,4.560,4.525,4.491,4.457,4.422,4.388,4.354,4.320,4.285,4.251,4.217,4.183,4.148,4.114,4.080,4.045,4.011,3.968,3.925,3.883,3.840,3.797,3.754,3.711,3.668,3.583,3.497,3.411,3.325,3.257,3.188,3.120,3.051,2.983,2.868,2.754,2.640,2.468,2.297,2.183,2.068,1.954,1.783,1.611,1.440,1.268,0.926,0.874,0.823,0.720,0.617,0.566,0.514,0.463,0.411,0.377,0.343,0.309,0.274,0.240,0.206,0.185,0.165,0.144,0.123,0.103,0.086,0.069,0.051,0.034,0.017,0.000" );
		scoring.scoreFunctions.put("lowSpeedScoreHiwayTable", "2056.490,2056.490,2056.490,2056.490,2056.490,2056.490,2056.490,2056.490,2056.490,2056.490,2056.490,2056.490,2056.490,2056.490,2056.490,2056.490,2056.490,2056.490,2056.490,102.825,101.042,99.260,97.478,95.695,93.913,93.228,92.542,91.857,91.171,90.486,89.800,89.115,88.429,87.744,87.058,86.373,85.687,85.002,84.316,83.631,82.945,82.260,81.574,80.889,80.203,79.346,78.489,77.632,76.776,75.919,75.062,74.205,73.348,71.634,69.921,68.207,66.493,65.122,63.751,62.380,61.009,59.638,57.353,55.068,52.783,49.356,45.928,43.643,41.358,39.073,35.646,32.218,28.791,25.363,18.508,17.480,16.452,14.395,12.339,11.311,10.282,9.254,8.226,7.540,6.855,6.169,5.484,4.798,4.113,3.702,3.290,2.879,2.468,2.056,1.714,1.371,1.028,0.685,0.343,0.000" );
		
		scoring.scoreFunctions.put("accScoreCityTable", "200.190,200.190,200.190,200.190,200.190,200.190,200.190,200.190,200.190,12.757,12.034,11.311,10.732,10.299,10.009,9.913,9.817,9.720,9.624,9.528,9.431,9.335,9.238,9.142,9.075,9.009,8.942,8.875,8.808,8.742,8.675,8.608,8.541,8.475,8.401,8.326,8.252,8.178,8.104,8.030,7.956,7.882,7.807,7.712,7.617,7.521,7.426,7.331,7.235,7.140,7.007,6.873,6.740,6.606,6.473,6.306,6.139,5.972,5.805,5.583,5.361,5.138,4.916,4.693,4.471,4.137,3.804,3.470,3.136,2.803,2.469,1.802,1.602,1.401,1.301,1.201,1.101,1.001,0.901,0.801,0.701,0.601,0.534,0.467,0.400,0.360,0.320,0.280,0.240,0.200,0.180,0.160,0.140,0.120,0.100,0.080,0.060,0.040,0.020,0.000" );
		scoring.scoreFunctions.put("brkScoreCityTable", "250.278,250.278,250.278,250.278,250.278,250.278,250.278,250.278,250.278,12.514,12.430,12.347,12.264,12.180,12.097,12.013,11.930,11.847,11.763,11.680,11.596,11.513,11.429,11.337,11.244,11.151,11.059,10.966,10.873,10.781,10.688,10.595,10.502,10.410,10.317,10.224,10.132,10.039,9.946,9.854,9.761,9.642,9.522,9.403,9.284,9.165,9.046,8.927,8.718,8.509,8.301,8.092,7.925,7.759,7.592,7.425,7.258,6.980,6.702,6.424,6.007,5.590,5.172,4.755,4.338,3.921,3.504,3.087,2.253,2.002,1.752,1.502,1.377,1.251,1.126,1.001,0.918,0.834,0.751,0.667,0.584,0.501,0.438,0.375,0.313,0.250,0.232,0.215,0.197,0.179,0.161,0.143,0.125,0.107,0.089,0.072,0.054,0.036,0.018,0.000" );
		scoring.scoreFunctions.put("crnScoreCityTable", "1817.658,1817.658,1817.658,1817.658,1817.658,1817.658,1817.658,1817.658,1817.658,1817.658,1817.658,1817.658,1817.658,1817.658,1817.658,1817.658,1817.658,1817.658,1817.658,96.700,95.638,94.300,93.000,91.130,90.883,83.006,82.456,81.905,81.354,80.803,80.252,79.702,79.151,78.600,78.049,77.498,76.948,76.274,75.601,74.928,74.255,73.581,72.908,72.235,71.562,70.889,70.215,69.542,68.869,68.196,67.523,66.849,66.176,65.503,64.830,63.618,62.406,61.194,59.983,58.771,57.256,55.742,54.227,52.712,51.197,49.683,48.168,46.653,43.624,40.594,38.575,36.555,34.536,31.506,28.477,25.447,22.418,19.388,16.359,14.541,12.724,10.906,10.300,9.694,9.088,8.179,7.271,6.362,5.453,4.999,4.544,4.090,3.635,3.272,2.908,2.545,2.181,1.818,0.909,0.000" );
		scoring.scoreFunctions.put("exSpeedScoreCityTable", "300.000,300.000,300.000,300.000,300.000,300.000,300.000,300.000,300.000,300.000,300.000,300.000,300.000,300.000,6.346,6.061,5.793,5.544,5.321,5.142,5.053,4.964,4.875,4.786,4.697,4.662,4.628,4.594,4.560,4.525,4.491,4.457,4.422,4.388,4.354,4.320,4.285,4.251,4.217,4.183,4.148,4.114,4.080,4.045,4.011,3.968,3.925,3.883,3.840,3.797,3.754,3.711,3.668,3.583,3.497,3.411,3.325,3.257,3.188,3.120,3.051,2.983,2.868,2.754,2.640,2.468,2.297,2.183,2.068,1.954,1.783,1.611,1.440,1.268,0.926,0.874,0.823,0.720,0.617,0.566,0.514,0.463,0.411,0.377,0.343,0.309,0.274,0.240,0.206,0.185,0.165,0.144,0.123,0.103,0.086,0.069,0.051,0.034,0.017,0.000" );
		scoring.scoreFunctions.put("lowSpeedScoreCityTable", "2089.314,2089.314,2089.314,2089.314,2089.314,2089.314,2089.314,2089.314,2089.314,2089.314,2089.314,2089.314,2089.314,2089.314,2089.314,2089.314,2089.314,2089.314,2089.314,104.466,102.655,100.844,99.033,97.223,95.412,94.716,94.019,93.323,92.626,91.930,91.233,90.537,89.840,89.144,88.448,87.751,87.055,86.358,85.662,84.965,84.269,83.573,82.876,82.180,81.483,80.613,79.742,78.872,78.001,77.130,76.260,75.389,74.519,72.778,71.037,69.296,67.554,66.162,64.769,63.376,61.983,60.590,58.269,55.947,53.626,50.144,46.661,44.340,42.018,39.697,36.215,32.733,29.250,25.768,18.804,17.759,16.715,14.625,12.536,11.491,10.447,9.402,8.357,7.661,6.964,6.268,5.572,4.875,4.179,3.761,3.343,2.925,2.507,2.089,1.741,1.393,1.045,0.696,0.348,0.000" );
		// Several fields in this table and the next start with a space, as in " 0.577".
		// Float.parseFloat ignores leading and trailing whitespace, so these parse the same as
		// fields without it.
		scoring.scoreFunctions.put("phoneCallTable", "1.000,1.000,1.000,1.000,1.000,1.000,1.000,1.000,1.000,1.000,1.000,1.000,1.000,1.000,1.000,0.600,0.595,0.591,0.586,0.582, 0.577,0.572,0.568,0.563,0.558,0.554,0.549,0.545,0.540,0.535, 0.531,0.526,0.522,0.517,0.512,0.508,0.503,0.498,0.494,0.489, 0.485,0.480,0.475,0.471,0.466,0.462,0.457,0.452,0.448,0.443, 0.438,0.434,0.429,0.425,0.420,0.415,0.411,0.406,0.402,0.397, 0.392,0.388,0.383,0.378,0.374,0.369,0.365,0.360,0.355,0.351, 0.346,0.342,0.337,0.332,0.328,0.323,0.318,0.314,0.309,0.305, 0.300,0.288,0.276,0.263,0.251,0.239,0.227,0.214,0.202,0.190, 0.178,0.166,0.153,0.141,0.129,0.117,0.104,0.092,0.080,0.040, 0.000" );
		scoring.scoreFunctions.put("phoneUseTable", "1.000,1.000,1.000,1.000,1.000,1.000,1.000,1.000,1.000,1.000, 1.000,1.000,1.000,1.000,1.000,0.500,0.495,0.491,0.486,0.482, 0.477,0.472,0.468,0.463,0.458,0.454,0.449,0.445,0.440,0.435, 0.431,0.426,0.422,0.417,0.412,0.408,0.403,0.398,0.394,0.389, 0.385,0.380,0.375,0.371,0.366,0.362,0.357,0.352,0.348,0.343, 0.338,0.334,0.329,0.325,0.320,0.315,0.311,0.306,0.302,0.297, 0.292,0.288,0.283,0.278,0.274,0.269,0.265,0.260,0.255,0.251, 0.246,0.242,0.237,0.232,0.228,0.223,0.218,0.214,0.209,0.205, 0.200,0.192,0.183,0.175,0.167,0.158,0.150,0.142,0.133,0.125, 0.117,0.108,0.100,0.092,0.083,0.075,0.067,0.058,0.050,0.025, 0.000" );		
		
	}
	
	/**
	 * Converts the string array stored under k into floats, one per element. A missing key or an
	 * empty array yields new float[3], three zeros, not an empty array. An element that fails to
	 * parse prints its stack trace and stays 0.0f while the rest still convert, so
	 * {"0.2","x","0.45"} gives {0.2f, 0.0f, 0.45f}.
	 */
	public final float[] parseFloatArray(Map<String, String[]> map, String k) {
		String[] value = map.get(k);
		if (value != null && value.length>0) {
			float[] values = new float[value.length];
			for (int i = 0; i < value.length; i++) {
				try {
					values[i] = Float.parseFloat(value[i]);
				} catch (NumberFormatException e) {
					e.printStackTrace();
				}
			}
			return values;
		}
		return new float[3];
	}
	
	
	/**
	 * Returns 0.0f both for a missing key and for a value that fails to parse, so a caller cannot
	 * tell either case from a stored "0". The map must be non-null, since map.get is called
	 * without a check.
	 */
	public final float parseFloat(Map<String, String> map, String k) {
		String value = map.get(k);
		if (value != null) {
			try {
				return Float.parseFloat(value);
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
		}
		return 0.0f;
	}
	
	/**
	 * Splits the value on commas and parses each piece, so "1.0,x,0.5" gives {1.0f, 0.0f, 0.5f}: a
	 * bad piece is logged and left at zero. A missing key returns a zero-length array, unlike
	 * parseFloatArray's three zeros, so a caller that indexes into the result must check its
	 * length.
	 */
	public float[] parseFloatList(Map<String, String> map, String k) {
		String value = map.get(k);
		if (value != null) {
			String[] arr = value.split(",");
			float[] values = new float[arr.length];
			for (int i = 0; i < arr.length; i++) {
				try {
					values[i] = Float.parseFloat(arr[i]);
				} catch (NumberFormatException e) {
					e.printStackTrace();
				}
			}
			return values;
		}
		return new float[0];
	}
	
	/**
	 * Works like parseFloat, except that def is returned both for a missing key and for an
	 * unparseable value.
	 */
	public final float parseFloatOr(Map<String, String> map, String k, float def) {
		String value = map.get(k);
		if (value != null) {
			try {
				return Float.parseFloat(value);
			} catch (NumberFormatException e) {
				e.printStackTrace();
				return def;
			}
		}
		return def;
	}
	
	/**
	 * The only helper that accepts a null map, which it treats like a missing key; any miss or
	 * parse failure gives 0. Integer.parseInt rejects decimals, so a stored "5.0" reads as 0.
	 */
	public final int parseInt(Map<String, String> map, String k) {
		String value = map == null ? null : map.get(k);
		if (value != null) {
			try {
				return Integer.parseInt(value);
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
		}
		return 0;
	}
	
	/**
	 * Returns def on a missing key or a parse failure. The map must be non-null, which
	 * getCrashDetectionParams guarantees for every caller below.
	 */
	public final int parseIntOr(Map<String, String> map, String k, int def) {
		String value = map.get(k);
		if (value != null) {
			try {
				return Integer.parseInt(value);
			} catch (NumberFormatException e) {
				e.printStackTrace();
				return def;
			}
		}
		return def;
	}
	
	/**
	 * The key starts with f but the value goes through parseInt; the default "60" gives 60.
	 */
	public int getMinAngle(){
		return parseInt(coreModules.gps, "fMinAngle");
	}
	public int getExSpdGpsThreshInMphs() {
		return parseInt(coreModules.gps, "fExSpdGpsTreshInMphs");
	}
	public int getAccCandGpsThresh() {
		return parseInt(coreModules.gps, "fAccCandGpsTresh");
	}
	
	public int getBrkCandGpsThresh() {
		return parseInt(coreModules.gps, "fBrkCandGpsTresh");
	}
	
	public int getLegDistanceM() {
		return parseInt(coreModules.gps, "fLegDistanceM");
	}
	
	/**
	 * wake_lock_enabled is not among the constructor's GPS defaults, so this is false unless
	 * loaded JSON supplies "1". Any other value, including one that fails to parse, also gives
	 * false.
	 */
	public boolean isWakeLockEnabled() {
		return parseInt(coreModules.gps, "wake_lock_enabled") == 1;
	}
	
	/**
	 * A missing key, a stored "0" and an unparseable value all read as 0, and each becomes 2 here.
	 * A stored negative such as "-1" is not caught and comes back as -1.
	 */
	public int getAcquireWakeLockAfterSec() {
		int seconds = parseInt(coreModules.gps, "acquire_wake_lock_after_sec");
		if (seconds == 0) {
			return 2;
		}
		return seconds;
	}
	
	public int getMinSpeedForLegDistCalcMph() {
		return parseInt(coreModules.gps, "nMinSpeedForLegDistCalcMPH");
	}
	
	public int getMaxValidGpsAccuracy() {
		return parseInt(coreModules.gps, "nMaxValidGPSAccuracy");
	}

	/**
	 * True only for the integer 1: the default "1" gives true, while "true" fails to parse and
	 * gives false.
	 */
	public boolean isPassiveModeSupported() {
		return parseInt(coreModules.gps, "isPassiveModeSupported") == 1;
	}
	
	public int getStayInPassiveConditionSamplesCount() {
		return parseInt(coreModules.gps, "stayInPassiveConditionSamplesCount");
	}
	
	public int getCheckPassiveConditionTimeInterval() {
		return parseInt(coreModules.gps, "checkPassiveConditionTimeInterval");
	}
	
	public int getCheckForValidLocationAtLeast() {
		return parseInt(coreModules.gps, "checkForValidLocationAtLeast");
	}
	
	public int getCheckSwitchToPassiveTime() {
		return parseInt(coreModules.gps, "checkSwitchToPassiveTime");
	}
	
	/**
	 * Reads the key spelled "fMaxnAngleDeg"; the default gives 120, and getMinAngleDeg's default
	 * gives 70.
	 */
	public int getMaxAngleDeg() {
		return parseInt(coreModules.gyro, "fMaxnAngleDeg");
	}
	public int getMinAngleDeg() {
		return parseInt(coreModules.gyro, "fMinAngleDeg");
	}
	
	public int getDeltaAngleDurMsec() {
		return parseInt(coreModules.gyro, "nnDeltaAngleDurMsec");
	}
	
	/**
	 * parseFloat keeps the fraction, so the default "0.25" gives 0.25f where parseInt would have
	 * given 0.
	 */
	public float getAccThreshInG() {
		return parseFloat(coreModules.accel, "fAccTreshInG");
	}
	
	public float getBrkThreshInG() {
		return parseFloat(coreModules.accel, "fBrkTreshInG");
	}
	
	/**
	 * Falls back to 0.08 only when the map or the key is absent. A key that is present but
	 * unparseable still yields parseFloat's 0.0f, not 0.08.
	 */
	public float getCosThreshold() {
		if (coreModules.distractedDriving != null && coreModules.distractedDriving.containsKey("fTreshOfCos")) {
			return parseFloat(coreModules.distractedDriving, "fTreshOfCos");
		}
		return 0.08f;
	}
	
	public int getMinTimeBetweenEventsMsec() {
		return parseInt(coreModules.accel, "nnMinTimeBetweenEventsMsec");
	}
	
	/**
	 * A missing map or key gives 30000, but a present value that fails to parse gives parseInt's
	 * 0.
	 */
	public int getExtensionMsec() {
		if (coreModules.distractedDriving != null && coreModules.distractedDriving.containsKey("nnExtentionMSec")) {
			return parseInt(coreModules.distractedDriving, "nnExtentionMSec");
		}
		return 30000;
	}
	
	/**
	 * With the defaults this returns {0.2f, 0.4f, 0.45f}; a missing "Accel" key gives three zeros.
	 */
	public float[] getAccelThresholds(){
		return parseFloatArray(severityThresholds, "Accel");
	}
	
	public float[] getBrakeThresholds(){
		return parseFloatArray(severityThresholds, "Brake");
	}

	/**
	 * Replaces the crash map with a new map of defaults, which throws away any values already
	 * loaded into it. The getters below pass their own fallbacks, equal to these defaults, so
	 * changing a default here also needs the matching getter's fallback changed.
	 */
	public final void initCrashDetectionDefaults()
	{
		// Init default values in case config will not contain updated values
		coreModules.crashDetection = new HashMap<String, String>();
		coreModules.crashDetection.put("post_decel_decision_window_len_sec", "30");
		coreModules.crashDetection.put("almost_full_stop_mph", "2");
		coreModules.crashDetection.put("trip_max_speed_bypass_duration_sec", "300");
		coreModules.crashDetection.put("max_speed_low_thresh_for_car_mph", "25");
		coreModules.crashDetection.put("min_decel_last_speed_before_mph", "20");
		coreModules.crashDetection.put("crash_speed_diff_thresh_mph", "-8");
		coreModules.crashDetection.put("crash_min_speed_before_mph", "15");
		coreModules.crashDetection.put("gps_min_accuracy_m", "50");
		coreModules.crashDetection.put("gps_min_decel_delta_t_msec", "750");
		coreModules.crashDetection.put("gps_max_decel_delta_t_msec", "3000");
		coreModules.crashDetection.put("decel_group_max_dur_sec", "8");
		coreModules.crashDetection.put("crash_offset_for_max_speed_after_sec", "9");
		coreModules.crashDetection.put("decel_acc_lookback_msec", "8000");
		coreModules.crashDetection.put("decel_acc_lookforward_msec", "2000");
		coreModules.crashDetection.put("impact_detector_max_gap_msec", "30");
		coreModules.crashDetection.put("impact_iceberg_mag_thresh_g", "3");
		coreModules.crashDetection.put("min_impact_duration_msec", "35");
		coreModules.crashDetection.put("max_impact_duration_msec", "300");
		coreModules.crashDetection.put("min_impact_acc_mag_max_g", "5.0");
		coreModules.crashDetection.put("pre_decel_acc_mag_min_high_thresh_g", "1.0");
		coreModules.crashDetection.put("decel_post_decel_speed_in_window_thresh_mph", "10");
		coreModules.crashDetection.put("decel_dist_to_end_of_window_thresh_meters", "60");
		coreModules.crashDetection.put("decel_time_to_near_full_stop_thresh_sec", "8");
		coreModules.crashDetection.put("decel_time_to_full_stop_thresh_sec", "10");
		coreModules.crashDetection.put("impact_agg_decel_min_meters_per_s", "3.5");
		coreModules.crashDetection.put("impact_agg_decel_max_meters_per_s", "40");
		coreModules.crashDetection.put("gps_last_speed_before_lookback_msec", "3000");
		coreModules.crashDetection.put("imu_log_lookback_sec", "40");
		coreModules.crashDetection.put("imu_log_duration_sec", "60");
		coreModules.crashDetection.put("baro_log_lookback_sec", "40");
		coreModules.crashDetection.put("baro_log_duration_sec", "60");
		coreModules.crashDetection.put("crash_acc_freq", "50");
		coreModules.crashDetection.put("crash_gyro_freq", "15");
		coreModules.crashDetection.put("crash_baro_freq", "5");
		}
	
	
	/**
	 * spd_int_reduct_sec has no constructor default, so this returns 0 unless loaded JSON supplies
	 * the key.
	 */
	public int getSpdIntReductSec() {
		if (coreModules.distractedDriving != null && coreModules.distractedDriving.containsKey("spd_int_reduct_sec")) {
			return parseInt(coreModules.distractedDriving, "spd_int_reduct_sec");
		}
		return 0;
	}
	
	/**
	 * Like getSpdIntReductSec, this key has no default, so the result is 0 unless JSON supplies it
	 * or the stored value is non-zero.
	 */
	public int getSpdIntMinLenSec() {
		if (coreModules.distractedDriving != null && coreModules.distractedDriving.containsKey("spd_int_min_len_sec")) {
			return parseInt(coreModules.distractedDriving, "spd_int_min_len_sec");
		}
		return 0;
	}
	
	// Restores the defaults when the map is missing
	public final Map<String, String> getCrashDetectionParams() {
		// When the map is null, for example after JSON without a CrashDetection key has been
		// loaded, this refill keeps the parseIntOr callers below from calling get on null.
		if (coreModules.crashDetection == null) {
			initCrashDetectionDefaults();
		}
		return coreModules.crashDetection;
	}
	
	/**
	 * Each crash getter fetches the map again and reparses its string on every call; the fallback
	 * 3000 matches the default set in initCrashDetectionDefaults.
	 */
	public int getGpsLastSpeedLookbackMsec() {
		return parseIntOr(getCrashDetectionParams(), "gps_last_speed_before_lookback_msec", 3000);
	}
	
	public int getDecelPostDecelSpeedInWindowThreshMph() {
		return parseIntOr(getCrashDetectionParams(), "decel_post_decel_speed_in_window_thresh_mph", 10);
	}
	
	public int getTripMaxSpeedBypassDurationSec() {
		return parseIntOr(getCrashDetectionParams(), "trip_max_speed_bypass_duration_sec", 300);
	}
	
	public int getDecelDistToEndOfWindowThreshMeters() {
		return parseIntOr(getCrashDetectionParams(), "decel_dist_to_end_of_window_thresh_meters", 60);
	}
	
	public int getDecelTimeToNearFullStopThreshSec() {
		return parseIntOr(getCrashDetectionParams(), "decel_time_to_near_full_stop_thresh_sec", 8);
	}
	
	public int getAlmostFullStopMph() {
		return parseIntOr(getCrashDetectionParams(), "almost_full_stop_mph", 2);
	}
	
	public int getDecelTimeToFullStopThreshSec() {
		return parseIntOr(getCrashDetectionParams(), "decel_time_to_full_stop_thresh_sec", 10);
	}
	
	/**
	 * Read as a float because the default "3.5" has a fraction; parseIntOr would reject it and
	 * return only its fallback.
	 */
	public float getImpactAggDecelMinMetersPerS() {
		return parseFloatOr(getCrashDetectionParams(), "impact_agg_decel_min_meters_per_s", 3.5f);
	}
	
	/**
	 * The max counterpart is read as an int, so a stored value such as "40.5" fails to parse and
	 * falls back to 40.
	 */
	public int getImpactAggDecelMaxMetersPerS() {
		return parseIntOr(getCrashDetectionParams(), "impact_agg_decel_max_meters_per_s", 40);
	}
	
	public int getCrashMinSpeedBeforeMph() {
		return parseIntOr(getCrashDetectionParams(), "crash_min_speed_before_mph", 15);
	}
	
	public int getMinDecelLastSpeedBeforeMph() {
		return parseIntOr(getCrashDetectionParams(), "min_decel_last_speed_before_mph", 20);
	}
	
	public int getMaxSpeedLowThreshForCarMph() {
		return parseIntOr(getCrashDetectionParams(), "max_speed_low_thresh_for_car_mph", 25);
	}

	public int getDecelGroupMaxDurSec() {
		return parseIntOr(getCrashDetectionParams(), "decel_group_max_dur_sec", 8);
	}
	
	public int getDecelAccLookbackMsec() {
		return parseIntOr(getCrashDetectionParams(), "decel_acc_lookback_msec", 8000);
	}
	
	public int getDecelAccLookforwardMsec() {
		return parseIntOr(getCrashDetectionParams(), "decel_acc_lookforward_msec", 2000);
	}
	
	/**
	 * Read with parseFloatOr because the default string is "5.0", which Integer.parseInt rejects.
	 */
	public float getMinImpactAccMagMaxG() {
		return parseFloatOr(getCrashDetectionParams(), "min_impact_acc_mag_max_g", 5.0f);
	}

	public float getPreDecelAccMagMinHighThreshG() {
		return parseFloatOr(getCrashDetectionParams(), "pre_decel_acc_mag_min_high_thresh_g", 1.0f);
	}
	
	/**
	 * The only negative crash default: "-8" parses to -8, and the fallback is -8 as well.
	 */
	public int getCrashSpeedDiffThreshMph() {
		return parseIntOr(getCrashDetectionParams(), "crash_speed_diff_thresh_mph", -8);
	}
	
	/**
	 * The stored default is the integer string "3", but it is read as a float and gives 3.0f.
	 */
	public float getImpactIcebergMagThreshG() {
		return parseFloatOr(getCrashDetectionParams(), "impact_iceberg_mag_thresh_g", 3.0f);
	}
	
	public int getMaxImpactDurationMsec() {
		return parseIntOr(getCrashDetectionParams(), "max_impact_duration_msec",300);
	}
	
	public int getMinImpactDurationMsec() {
		return parseIntOr(getCrashDetectionParams(), "min_impact_duration_msec", 35);
	}

	public int getImpactDetectorMaxGapMsec() {
		return parseIntOr(getCrashDetectionParams(), "impact_detector_max_gap_msec", 30);
	}
	
	public int getGpsMaxDecelDeltaTMsec() {
		return parseIntOr(getCrashDetectionParams(), "gps_max_decel_delta_t_msec", 3000);
	}

	public int getGpsMinDecelDeltaTMsec() {
		return parseIntOr(getCrashDetectionParams(), "gps_min_decel_delta_t_msec", 750);
	}
	
	public int getGpsMinAccuracyM() {
		return parseIntOr(getCrashDetectionParams(), "gps_min_accuracy_m", 50);
	}
	
	public int getPostDecelDecisionWindowLenSec() {
		return parseIntOr(getCrashDetectionParams(), "post_decel_decision_window_len_sec", 30);
	}

	public int getCrashOffsetForMaxSpeedAfterSec() {
		return parseIntOr(getCrashDetectionParams(), "crash_offset_for_max_speed_after_sec", 9);
	}


	/**
	 * The baro and IMU log windows use the same pair of defaults: 40 seconds of lookback and 60
	 * seconds of duration.
	 */
	public int getBaroLogLookbackSec() {
		return parseIntOr(getCrashDetectionParams(), "baro_log_lookback_sec", 40);
	}
	

	public int getImuLogLookbackSec() {
		return parseIntOr(getCrashDetectionParams(), "imu_log_lookback_sec", 40);
	}
	public int getBaroLogDurationSec() {
		return parseIntOr(getCrashDetectionParams(), "baro_log_duration_sec", 60);
	}
	
	public int getImuLogDurationSec() {
		return parseIntOr(getCrashDetectionParams(), "imu_log_duration_sec", 60);
	}
	
	/**
	 * Crash sampling frequencies default to 50 for accel, 15 for gyro and 5 for baro, each read
	 * with parseIntOr.
	 */
	public int getCrashAccFreq() {
		return parseIntOr(getCrashDetectionParams(), "crash_acc_freq", 50);
	}
	public int getCrashGyroFreq() {
		return parseIntOr(getCrashDetectionParams(), "crash_gyro_freq", 15);
	}
	
	public int getCrashBaroFreq() {
		return parseIntOr(getCrashDetectionParams(), "crash_baro_freq", 5);
	}
	
	/**
	 * Each table getter parses the whole string again and returns a fresh array, so a caller can
	 * change the result without touching the stored table.
	 */
	public float[] getAccScoreCityTable(){
		return parseFloatList(scoring.scoreFunctions,"accScoreCityTable");
	}
	
	public float[] getBrkScoreCityTable(){
		return parseFloatList(scoring.scoreFunctions,"brkScoreCityTable");
	}
	
	public float[] getAccScoreHiwayTable(){
		return parseFloatList(scoring.scoreFunctions,"accScoreHiwayTable");
	}
	
	public float[] getBrkScoreHiwayTable(){
		return parseFloatList(scoring.scoreFunctions,"brkScoreHiwayTable");
	}
	
	public float[] getCrnScoreHiwayTable(){
		return parseFloatList(scoring.scoreFunctions,"crnScoreHiwayTable");
	}
	
	public float[] getCrnScoreCityTable(){
		return parseFloatList(scoring.scoreFunctions,"crnScoreCityTable");
	}
	
	public float[] getExSpeedScoreHiwayTable(){
		return parseFloatList(scoring.scoreFunctions,"exSpeedScoreHiwayTable");
	}
	
	public float[] getLowSpeedScoreHiwayTable(){
		return parseFloatList(scoring.scoreFunctions,"lowSpeedScoreHiwayTable");
	}
	
	public float[] getExSpeedScoreCityTable(){
		return parseFloatList(scoring.scoreFunctions,"exSpeedScoreCityTable");
	}	
	
	public float[] getLowSpeedScoreCityTable(){
		return parseFloatList(scoring.scoreFunctions,"lowSpeedScoreCityTable");
	}
	
	public float[] getPhoneUseTable(){
		return parseFloatList(scoring.scoreFunctions,"phoneUseTable");
	}
	
	public float[] getPhoneCallTable(){
		return parseFloatList(scoring.scoreFunctions,"phoneCallTable");
	}
	
	/**
	 * Weight getters return 0.0f for a missing key, the same result as a stored "0" such as
	 * crnScoreSafetyWeightHighway.
	 */
	public float getAccScoreSafetyWeightHighway() {
		return parseFloat(scoring.weights, "accScoreSafetyWeightHighway");
	}
	
	public float getBrkScoreSafetyWeightHighway() {
		return parseFloat(scoring.weights, "brkScoreSafetyWeightHighway");
	}
	
	public float getCrnScoreSafetyWeightHighway() {
		return parseFloat(scoring.weights, "crnScoreSafetyWeightHighway");
	}
	
	public float getExSpeedScoreSafetyWeightHighway() {
		return parseFloat(scoring.weights, "exSpeedScoreSafetyWeightHighway");
	}
	
	public float getLowSpeedScoreSafetyWeightHighway() {
		return parseFloat(scoring.weights, "lowSpeedScoreSafetyWeightHighway");
	}
	
	public float getAccScoreSafetyWeightCity() {
		return parseFloat(scoring.weights, "accScoreSafetyWeightCity");
	}
	
	public float getBrkScoreSafetyWeightCity() {
		return parseFloat(scoring.weights, "brkScoreSafetyWeightCity");
	}
	
	public float getLowSpeedScoreSafetyWeightCity() {
		return parseFloat(scoring.weights, "lowSpeedScoreSafetyWeightCity");
	}
	
	public float getCrnScoreSafetyWeightCity() {
		return parseFloat(scoring.weights, "crnScoreSafetyWeightCity");
	}
	
	public float getExSpeedScoreSafetyWeightCity() {
		return parseFloat(scoring.weights, "exSpeedScoreSafetyWeightCity");
	}
	
	public float getAccScoreGasWeight() {
		return parseFloat(scoring.weights, "accScoreGasWeight");
	}
	
	public float getBrkScoreGasWeight() {
		return parseFloat(scoring.weights, "brkScoreGasWeight");
	}
	
	public float getLowSpeedScoreGasWeight() {
		return parseFloat(scoring.weights, "lowSpeedScoreGasWeight");
	}
	
	public float getCrnScoreGasWeight() {
		return parseFloat(scoring.weights, "crnScoreGasWeight");
	}
	
	public float getExSpeedScoreGasWeight() {
		return parseFloat(scoring.weights, "exSpeedScoreGasWeight");
	}
	
	/**
	 * The phone-call and distracted-driving weights (0.2 and 0.3) add up to 0.5, unlike the three
	 * five-weight groups, each of which adds up to 1.0.
	 */
	public float getPhoneCallScoreWeight() {
		return parseFloat(scoring.weights, "phoneCallScoreWeight");
	}
	
	public float getDistractedDrivingScoreWeight() {
		return parseFloat(scoring.weights, "distractedDrivingScoreWeight");
	}
	
	/**
	 * Read from the weights map like the rest; the default "2" gives 2.0f.
	 */
	public float getRelativeRiskFactorForCall() {
		return parseFloat(scoring.weights, "relativeRiskFactorForCall");
	}
}
