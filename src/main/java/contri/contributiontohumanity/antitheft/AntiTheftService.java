/*
 * Runs a foreground service that watches a locked phone and sounds an alarm when it is pulled from
 * a pocket, unplugged from a charger, moved after lying still, or has its SIM card removed. Sensor
 * callbacks and broadcast receivers only record raw state in fields such as proximityNear,
 * charging and stationary. A main-thread loop on handler polls the lock screen every tickInterval
 * and, on each lock, starts a polling loop per enabled trigger that reads those fields and, once
 * it trips, starts a one-second countdown on theftHandler that ends in triggerAlarm. While the
 * alarm is on, the same main loop drives vibration, flashing and volume, pauses it all during a
 * phone call, resumes it afterwards and tears it down on unlock. A change to any of the four
 * trigger switches in "preferences_file" re-registers listeners and refreshes the foreground
 * notification, or stops the service when none is on.
 */
package contri.contributiontohumanity.antitheft;

import android.Manifest;
import android.app.KeyguardManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraManager;
import android.media.AudioAttributes;
import android.media.AudioFocusRequest;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.PowerManager;
import android.os.Vibrator;
import android.os.VibrationEffect;
import android.service.quicksettings.TileService;
import android.telephony.TelephonyManager;
import android.view.Gravity;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.crashlytics.android.Crashlytics;

/**
 * All state lives in plain fields without locking. Lifecycle callbacks, the receivers and sensor
 * callbacks registered without a handler, and every Handler built here with no Looper argument all
 * run on the main thread, so the polling runnables see each other's writes in order.
 */
public class AntiTheftService extends Service implements SharedPreferences.OnSharedPreferenceChangeListener, SensorEventListener {

	Vibrator vibrator;
	AudioManager audioManager;
	/**
	 * Used only before Marshmallow, where the torch goes through the old Camera API; it is
	 * assigned when the torch is switched on and set back to null once stopped and released.
	 */
	Camera camera;
	SharedPreferences preferences;
	MediaPlayer mediaPlayer;
	/**
	 * The last countdown toast, kept so each one-second step can cancel it before showing the new
	 * remaining time.
	 */
	Toast toast;
	TelephonyManager telephonyManager;

	/**
	 * vibrateDuration is the length of one buzz in ms. tickInterval is the polling period in ms
	 * for the main loop and the detection loops, and ten of them make one countdown step, so
	 * changing it changes every tick-count threshold below in real time.
	 */
	long vibrateDuration = 300, tickInterval = 100;
	/**
	 * Countdown steps before the alarm: activation_time × (1000 / tickInterval / 10). With
	 * tickInterval 100 the factor is 1000/100/10 = 1, so the default of 5 gives five steps of 1000
	 * ms each. The integer division makes the factor 0 for any tickInterval above 100. It is
	 * static, so every instance shares it, and it is recomputed each time a countdown starts.
	 */
	static int activationTicks;
	/**
	 * The alarm_tone preference indexes this array, so it has to stay within 0 to 9; the default 4
	 * picks sound_9.
	 */
	private int[] alarmTones = {R.raw.sound_5, R.raw.sound_6, R.raw.sound_7, R.raw.sound_8, R.raw.sound_9, R.raw.sound_10,
									R.raw.sound_11, R.raw.sound_12, R.raw.sound_13, R.raw.sound_14};
	/**
	 * Carries the main loop posted in onCreate; onDestroy removes its pending callbacks.
	 */
	Handler handler = new Handler();
	// Runs the countdown. A detection while one counts down starts it again from the full time.
	final Handler theftHandler = new Handler();

	/**
	 * Each of these four is non-null exactly while the matching listener or receiver is
	 * registered, and registerListeners and onDestroy use that to decide what to add or remove.
	 */
	private Sensor proximitySensor;
	private Sensor motionSensor;
	private BatteryReceiver batteryReceiver;
	private SimStateReceiver simReceiver;
	private SensorManager sensorManager;

	/**
	 * Cached copies of the four trigger switches, loaded in onStartCommand and compared in
	 * onSharedPreferenceChanged to tell whether a change touched them. The lock-time code reads
	 * its own local copies from the preferences instead.
	 */
	boolean pocketTheftEnabled = false;
	boolean chargingTheftEnabled = false;
	boolean motionTheftEnabled = false;
	boolean simTheftEnabled = false;
	/**
	 * deviceLocked is the last lock state the main loop saw, so it can act on edges only.
	 * proximityNear, charging and stationary are the latest raw readings from the sensor and
	 * battery callbacks.
	 */
	boolean deviceLocked = false;
	boolean proximityNear = false;
	boolean charging = false;
	boolean stationary = false;
	/**
	 * alarmTriggered is set by triggerAlarm or by a countdown step that finds a call active, and
	 * is cleared only on unlock. inCall mirrors whether the audio mode is anything but normal.
	 * flashOn is the torch state last requested.
	 */
	boolean alarmTriggered = false;
	boolean inCall = false;
	boolean flashOn = false;

	/**
	 * Run counters for the detection loops: nearCount, chargingCount and motionCount count ticks
	 * spent in the arming state, while awayCount and notChargingCount count ticks spent out of it
	 * after arming.
	 */
	int nearCount = 0;
	int awayCount = 0;
	int chargingCount = 0;
	int notChargingCount = 0;
	int motionCount = 0;
	/**
	 * alarmVolume is the music-stream level triggerAlarm chose and the loop keeps forcing back,
	 * and originalVolume is the level saved before it. vibratePhase and flashPhase step through 0
	 * to 5 once per tick to pace the pulses, and alarmCounter counts countdown steps up to
	 * activationTicks.
	 */
	int alarmVolume = 0;
	int originalVolume = 0;
	int vibratePhase = 0;
	int flashPhase = 0;
	int alarmCounter = 0;

	/**
	 * Set when a call begins while the alarm is on and tone, vibration and torch have been
	 * stopped. When the main loop then sees the call end, it clears this and calls triggerAlarm
	 * again.
	 */
	boolean callInterrupted = false;

	/**
	 * Brings sensors and receivers in line with the current switches and may be called repeatedly.
	 * Each block registers only when its switch is on and nothing is registered yet, and
	 * unregisters only when the switch is off and something is registered, so a repeat call with
	 * unchanged settings changes nothing. It also fetches the vibrator and audio services the main
	 * loop uses, and onCreate calls it before posting that loop.
	 */
	private void registerListeners() {
		sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);

		// pocket_theft defaults to true, while the other three switches default to false; every
		// read of these keys uses the same defaults.
		if (preferences.getBoolean("pocket_theft", true) && proximitySensor == null) {
			proximitySensor = sensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);
			sensorManager.registerListener(this, proximitySensor, SensorManager.SENSOR_DELAY_NORMAL);
		} else {
			if (proximitySensor != null && !preferences.getBoolean("pocket_theft", true)) {
				sensorManager.unregisterListener(this, proximitySensor);
				proximitySensor = null;
			}
		}

		if (preferences.getBoolean("motion_theft", false) && motionSensor == null) {
			// Linear acceleration already excludes gravity. If the device lacks that sensor, the
			// raw accelerometer is used instead, and onSensorChanged subtracts gravity from its
			// readings.
			motionSensor = sensorManager.getDefaultSensor(Sensor.TYPE_LINEAR_ACCELERATION);

			if (motionSensor == null)
				motionSensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);

			sensorManager.registerListener(this, motionSensor, SensorManager.SENSOR_DELAY_NORMAL);
		} else {
			if (motionSensor != null && !preferences.getBoolean("motion_theft", false)) {
				sensorManager.unregisterListener(this, motionSensor);
				motionSensor = null;
			}
		}

		if (preferences.getBoolean("charging_theft", false) && batteryReceiver == null) {
			batteryReceiver = new BatteryReceiver();
			// ACTION_BATTERY_CHANGED is a sticky broadcast, so registering delivers the current
			// status at once, and charging is correct before the first lock.
			IntentFilter filter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
			registerReceiver(batteryReceiver, filter);
		} else {
			if (batteryReceiver != null && !preferences.getBoolean("charging_theft", false)) {
				unregisterReceiver(batteryReceiver);
				batteryReceiver = null;
			}
		}

		if (preferences.getBoolean("sim_theft", false) && simReceiver == null) {
			simReceiver = new SimStateReceiver();
			IntentFilter filter = new IntentFilter("android.intent.action.SIM_STATE_CHANGED");
			registerReceiver(simReceiver, filter);
		} else {
			if (simReceiver != null && !preferences.getBoolean("sim_theft", false)) {
				unregisterReceiver(simReceiver);
				simReceiver = null;
			}
		}

		vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
		audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		telephonyManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
	}

	/**
	 * Only records whether the phone is on power. Both charging and full count as plugged in, and
	 * an intent without a status gives -1, which reads as not charging.
	 */
	final class BatteryReceiver extends BroadcastReceiver {

		@Override
		public final void onReceive(Context context, Intent intent) {
			if (Intent.ACTION_BATTERY_CHANGED.equals(intent.getAction())) {
				int status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
				charging = status == BatteryManager.BATTERY_STATUS_CHARGING || status == BatteryManager.BATTERY_STATUS_FULL;
			}
		}
	}

	/**
	 * Starts the countdown directly when the SIM reports ABSENT while the phone is locked, with
	 * none of the arm-then-trip stages the other triggers need. A removal while unlocked is
	 * ignored.
	 */
	final class SimStateReceiver extends BroadcastReceiver {
		public SimStateReceiver() {
		}

		@Override
		public final void onReceive(Context context, Intent intent) {
			String action = intent.getAction();

			if ("android.intent.action.SIM_STATE_CHANGED".equals(action)) {
				String simState = intent.getStringExtra("ss");

				if ("ABSENT".equals(simState)) {
					// sim card removed
					if (deviceLocked) {
						// Recomputed here so a changed activation_time applies to this countdown;
						// with the defaults it equals 5.
						activationTicks = preferences.getInt("activation_time", 5) * (int) (1000 / tickInterval / 10);
						alarmCounter = 0;
						// Drops any countdown step already queued, so only one runnable advances
						// alarmCounter.
						theftHandler.removeCallbacksAndMessages(null);
						// One countdown step per second. With activationTicks 5, the first run
						// moves alarmCounter from 0 to 1 and shows 4 seconds, the next runs show
						// 3, 2 and 1, the fifth reaches 5 and shows nothing, and the sixth, 5 s
						// after the first, finds 5 == 5 and calls triggerAlarm. It still reposts,
						// but the following run sees alarmTriggered and stops. With
						// activationTicks 0 the very first run rings.
						Runnable theftRunnable = new Runnable() {
							@Override
							public final void run() {
								if (!alarmTriggered && deviceLocked) {
									// A call at any step marks the alarm as triggered without
									// sounding it and ends the countdown. The main loop then
									// treats it as a call-interrupted alarm and calls triggerAlarm
									// once the call ends.
									if (inCall)
										alarmTriggered = true;
									else {
										if (alarmCounter == activationTicks) {
										    triggerAlarm();
                                        } else {
                                            alarmCounter++;
                                        }

									    theftHandler.postDelayed(this, tickInterval * 10L);

                                        if (toast != null) {
                                            toast.cancel();
                                        }
										// No toast on the step that reaches activationTicks,
										// because the alarm rings on the following step.
										if (activationTicks != alarmCounter) {
                                            toast = Toast.makeText(AntiTheftService.this, "Unlock or alarm will ring in " +
                                                    (activationTicks - alarmCounter) + " seconds", Toast.LENGTH_SHORT);
                                            toast.show();
                                        }
									}
								}
							}
						};
						PowerManager pm = (PowerManager) getSystemService(POWER_SERVICE);
						// Keeps the screen awake for the countdown plus five seconds: (5 + 5) ×
						// 1000 = 10000 ms with the defaults. The product is computed in int and
						// then widened to long.
						long timeout = (activationTicks + 5) * 1000;
						// FULL_WAKE_LOCK with ACQUIRE_CAUSES_WAKEUP turns the screen on when
						// acquired, and the timed acquire releases the lock by itself when the
						// timeout runs out.
						@SuppressWarnings ("deprecation")
						PowerManager.WakeLock wl = pm.newWakeLock(
								PowerManager.FULL_WAKE_LOCK
										| PowerManager.ACQUIRE_CAUSES_WAKEUP, "TAG: AntiTheft");

						wl.acquire(timeout);
						// post runs the first step on the next main-thread turn rather than after
						// a full second.
						theftHandler.post(theftRunnable);
					}
				}
			}
		}

	}

    /**
     * Starts the alarm: marks and persists it, starts a looping tone at the chosen volume if ring
     * mode is on, and opens OwnerActivity. Vibration and flashing are not started here; the main
     * loop drives them on its next ticks while alarmTriggered holds. A second call after a phone
     * call saves the current volume again and creates a new player.
     */
    final void triggerAlarm() {
        alarmTriggered = true;

        // Written with apply(), so it commits asynchronously; the unlock path writes false to the
        // same key.
        preferences.edit().putBoolean("is_alarm_blown", alarmTriggered).apply();

        if (preferences.getBoolean("alarm_mode_ring", true)) {
            originalVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
            // alarm_volume is stored in steps of five percent, so the default 20 means 100
            // percent.
            int percentVolume = preferences.getInt("alarm_volume", 20) * 5;
            int minVolume = 0;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                minVolume = audioManager.getStreamMinVolume(AudioManager.STREAM_MUSIC);
            }
            // Maps the percentage onto the stream's range. Example: min 0, max 15 and alarm_volume
            // 10 give 50 percent, so 0 + 15 × 0.5 = 7.5, which the int cast truncates to 7. Before
            // Android P the minimum is taken as 0.
            alarmVolume = (int) (minVolume +
                    (audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC) - minVolume) * (percentVolume / 100F));
            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, alarmVolume, 0);
            audioManager.setSpeakerphoneOn(true);
            // Focus is requested with the builder API on Oreo and later and with the older stream
            // call before it. The result is not checked, so the tone starts either way.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                AudioAttributes audioAttributes = new AudioAttributes.Builder()
                        .setUsage(AudioAttributes.USAGE_MEDIA)
                        .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                        .build();
                AudioFocusRequest audioFocusRequest = new AudioFocusRequest
                        .Builder(AudioManager.AUDIOFOCUS_GAIN)
                        .setAudioAttributes(audioAttributes)
                        .build();
                audioManager.requestAudioFocus(audioFocusRequest);
            }
            else
                audioManager.requestAudioFocus(null, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);

            // Looping keeps the tone playing until the unlock path or the call path stops and
            // releases it.
            mediaPlayer = MediaPlayer.create(this, alarmTones[preferences.getInt("alarm_tone", 4)]);
            mediaPlayer.setLooping(true);
            mediaPlayer.start();
        }

        // NEW_TASK is required to start an activity from a service context.
        Intent intent = new Intent(AntiTheftService.this, OwnerActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

	/**
	 * Started-only service; returning null refuses any bind.
	 */
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	/**
	 * Loads preferences and listeners, then starts the main loop that reposts itself every
	 * tickInterval for the service's life. Each tick handles one of three cases, a lock edge, an
	 * unlock edge, or the running alarm while the state is unchanged, and then checks the call
	 * state. The end of a call restarts the detection loops if the phone is still locked and no
	 * alarm is on.
	 */
	@Override
	public void onCreate() {
		super.onCreate();

		KeyguardManager keyguardManager = (KeyguardManager) getSystemService(KEYGUARD_SERVICE);
		// The extra sentence appears only when the phone is unlocked at start, since detection
		// begins only with the next lock.
		Toast startToast = Toast.makeText(this, "Anti theft active." + (keyguardManager.isDeviceLocked() ? "" :
				" Theft will be alarmed when phone is locked."),
				Toast.LENGTH_SHORT);

		// Centers the text when the toast view has the standard message TextView.
		TextView v = startToast.getView().findViewById(android.R.id.message);

		if (v != null)
			v.setGravity(Gravity.CENTER);

		startToast.show();

		preferences = getSharedPreferences("preferences_file", MODE_PRIVATE);
		preferences.registerOnSharedPreferenceChangeListener(this);
		activationTicks = preferences.getInt("activation_time", 5) * ((int) (1000 / tickInterval / 10));

		// Comes after preferences is assigned, because registerListeners reads the switches from
		// it.
		registerListeners();

		handler.post(new Runnable() {
			@Override
			public void run() {
				KeyguardManager keyguardManager = (KeyguardManager) getSystemService(KEYGUARD_SERVICE);
				// The lock state is polled rather than listened to, and comparing it with
				// deviceLocked turns each poll into an edge or no change.
				boolean locked = keyguardManager.isDeviceLocked();

				// On a lock edge, each enabled trigger gets its own two-stage loop on a fresh
				// Handler. Stage one waits for its arming condition to hold for a run of ticks,
				// then returns without reposting and starts stage two. Stage two watches for the
				// condition to break and then starts the countdown. Every loop stops, without
				// reposting, once the phone unlocks, the alarm fires or a call starts.
				if (locked && !deviceLocked) {
					deviceLocked = true;
					
					// These locals shadow the fields of the same names and are read fresh at each
					// lock.
					boolean pocketTheftEnabled = preferences.getBoolean("pocket_theft", true);
					boolean chargingTheftEnabled = preferences.getBoolean("charging_theft", false);
					boolean motionTheftEnabled = preferences.getBoolean("motion_theft", false);
					
					if (pocketTheftEnabled) {
						nearCount = 0;
						Handler pocketHandler = new Handler();
						pocketHandler.post(new Runnable() {
							@Override
							public final void run() {
								if (deviceLocked && !alarmTriggered && !inCall) {
									// Arms after proximityNear holds for six ticks in a row.
									// nearCount goes from 0 to 5 on the first five, and the sixth
									// finds 5, about 0.5 to 0.6 s in all. A single far reading
									// resets the count.
									if (proximityNear) {
										if (nearCount == 5) {
											nearCount = 0;
											
											Toast.makeText(AntiTheftService.this, "Pocket theft detection active", Toast.LENGTH_SHORT).show();
											
											awayCount = 0;
											Handler pocketHandlerInternal = new Handler();
											pocketHandlerInternal.post(new Runnable() {
												@Override
												public final void run() {
													if (deviceLocked && !alarmTriggered && !inCall) {
														// Trips when awayCount has reached 10 consecutive
														// far ticks, checked on the next tick, about one
														// second out of the pocket. A near reading resets
														// awayCount, so briefly uncovering the sensor does
														// nothing.
														if (awayCount == 10) {
															// Same countdown start as in SimStateReceiver: a
															// fresh activationTicks, the counter at zero, any
															// queued step removed, then a wake lock and the
															// first step.
															activationTicks = preferences.getInt("activation_time", 5) * (int) (1000 / tickInterval / 10);
															alarmCounter = 0;
															theftHandler.removeCallbacksAndMessages(null);
															Runnable theftRunnable = new Runnable() {
																@Override
																public final void run() {
																	if (!alarmTriggered && deviceLocked) {
                                                                        if (inCall)
                                                                            alarmTriggered = true;
                                                                        else {
                                                                            if (alarmCounter == activationTicks) {
                                                                                triggerAlarm();
                                                                            } else {
                                                                                alarmCounter++;
                                                                            }

                                                                            theftHandler.postDelayed(this, tickInterval * 10L);

                                                                            if (toast != null) {
                                                                                toast.cancel();
                                                                            }
                                                                            if (activationTicks != alarmCounter) {
                                                                                toast = Toast.makeText(AntiTheftService.this, "Unlock or alarm will ring in " +
                                                                                        (activationTicks - alarmCounter) + " seconds", Toast.LENGTH_SHORT);
                                                                                toast.show();
                                                                            }
                                                                        }
																	}
																}
															};
															PowerManager pm = (PowerManager) getSystemService(POWER_SERVICE);
															long timeout = (activationTicks + 5) * 1000;
															@SuppressWarnings ("deprecation")
															PowerManager.WakeLock wl = pm.newWakeLock(
																	PowerManager.FULL_WAKE_LOCK
																			| PowerManager.ACQUIRE_CAUSES_WAKEUP, "TAG: AntiTheft");

															wl.acquire(timeout);
															theftHandler.post(theftRunnable);
														} else {
															if (!proximityNear)
																awayCount++;
															else
																awayCount = 0;

															// Stage two repolls every tickInterval until it
															// trips, and it does not repost after starting the
															// countdown.
															pocketHandlerInternal.postDelayed(this, tickInterval);
														}
													}
												}
											});
											// Returning here without reposting ends stage one, so
											// the pocket check arms again only at the next lock or
											// after a call.
											return;
										} else {
										    nearCount++;
                                        }
									} else
										nearCount = 0;

									pocketHandler.postDelayed(this, tickInterval);
								}
							}
						});
					}
					
					if (chargingTheftEnabled) {
						chargingCount = 0;
						Handler chargingHandler = new Handler();
						chargingHandler.post(new Runnable() {
							@Override
							public final void run() {
								if (deviceLocked && !alarmTriggered && !inCall) {
									if (charging) {
										// Arms once charging has held for eleven ticks
										// (chargingCount 0 to 10, then the check), about one
										// second on the cable.
										if (chargingCount == 10) {
											chargingCount = 0;
											
											Toast.makeText(AntiTheftService.this, "Charging theft detection active", Toast.LENGTH_SHORT).show();
											
											notChargingCount = 0;
											Handler chargingHandlerInternal = new Handler();
											chargingHandlerInternal.post(new Runnable() {
												@Override
												public final void run() {
													if (deviceLocked && !alarmTriggered && !inCall) {
														// Trips after ten more consecutive ticks off power,
														// and plugging back in resets notChargingCount.
														// charging changes only when a battery broadcast
														// arrives, so the count runs from the last status
														// change.
														if (notChargingCount == 10) {
															// Here the cast is on tickInterval rather than on
															// the quotient; with tickInterval 100 both give
															// 1000/100/10 = 1.
															activationTicks = preferences.getInt("activation_time", 5) * (1000 / (int) tickInterval / 10);
															alarmCounter = 0;
															theftHandler.removeCallbacksAndMessages(null);
															Runnable theftRunnable = new Runnable() {
																@Override
																public final void run() {
																	if (!alarmTriggered && deviceLocked) {
                                                                        if (inCall)
                                                                            alarmTriggered = true;
                                                                        else {
                                                                            if (alarmCounter == activationTicks) {
                                                                                triggerAlarm();
                                                                            } else {
                                                                                alarmCounter++;
                                                                            }

                                                                            theftHandler.postDelayed(this, tickInterval * 10L);

                                                                            if (toast != null) {
                                                                                toast.cancel();
                                                                            }

                                                                            if (activationTicks != alarmCounter) {
                                                                                toast = Toast.makeText(AntiTheftService.this, "Unlock or alarm will ring in " +
                                                                                        (activationTicks - alarmCounter) + " seconds", Toast.LENGTH_SHORT);
                                                                                toast.show();
                                                                            }
                                                                        }
																	}
																}
															};
															PowerManager pm = (PowerManager) getSystemService(POWER_SERVICE);
															long timeout = (activationTicks + 5) * 1000;
															@SuppressWarnings ("deprecation")
															PowerManager.WakeLock wl = pm.newWakeLock(
																	PowerManager.FULL_WAKE_LOCK
																			| PowerManager.ACQUIRE_CAUSES_WAKEUP, "TAG: AntiTheft");

															
															wl.acquire(timeout);
															theftHandler.post(theftRunnable);
														} else {
															if (!charging)
																notChargingCount++;
															else
																notChargingCount = 0;

															chargingHandlerInternal.postDelayed(this, tickInterval);
														}
													}
												}
											});
											return;
										} else
											chargingCount++;
									} else
										chargingCount = 0;

									chargingHandler.postDelayed(this, tickInterval);
								}
							}
						});
					}
					
					if (motionTheftEnabled) {
						motionCount = 0;
						final Handler motionHandler = new Handler();
						motionHandler.post(new Runnable() {
							@Override
							public void run() {
								if (deviceLocked && !alarmTriggered && !inCall) {
									// Arms once stationary has held for 21 ticks in a row; any
									// movement tick resets motionCount.
									if (stationary) {
										if (motionCount == 20) { // 2 seconds
											motionCount = 0;
											Toast.makeText(AntiTheftService.this, "Motion theft detection active", Toast.LENGTH_SHORT).show();
											final Handler motionHandlerInternal = new Handler();
											motionHandlerInternal.post(new Runnable() {
												@Override
												public void run() {
													if (deviceLocked && !alarmTriggered && !inCall) {
														// Stage two has no run counter, so a single reading
														// that clears stationary starts the countdown.
														if (!stationary) {
															activationTicks = preferences.getInt("activation_time", 5) * (int) (1000 / tickInterval / 10);
															alarmCounter = 0;
															theftHandler.removeCallbacksAndMessages(null);
															Runnable theftRunnable = new Runnable() {
																@Override
																public void run() {
																	if (!alarmTriggered && deviceLocked) {
                                                                        if (inCall)
                                                                            alarmTriggered = true;
                                                                        else {
                                                                            if (alarmCounter == activationTicks) {
                                                                                triggerAlarm();
                                                                            } else {
                                                                                alarmCounter++;
                                                                            }

                                                                            theftHandler.postDelayed(this, tickInterval * 10L);

                                                                            if (toast != null) {
                                                                                toast.cancel();
                                                                            }
                                                                            if (activationTicks != alarmCounter) {
                                                                                toast = Toast.makeText(AntiTheftService.this, "Unlock or alarm will ring in " +
                                                                                        (activationTicks - alarmCounter) + " seconds", Toast.LENGTH_SHORT);
                                                                                toast.show();
                                                                            }
                                                                        }
																	}
																}
															};
															PowerManager pm = (PowerManager) getSystemService(POWER_SERVICE);
															long timeout = (activationTicks + 5) * 1000;
															@SuppressWarnings ("deprecation")
															PowerManager.WakeLock wl = pm.newWakeLock(
																	PowerManager.FULL_WAKE_LOCK
																			| PowerManager.ACQUIRE_CAUSES_WAKEUP,
																	"TAG: AntiTheft");
															
															wl.acquire(timeout);
															theftHandler.post(theftRunnable);
														} else
															motionHandlerInternal.postDelayed(this, tickInterval);
													}
												}
											});
											return;
										} else
											motionCount++;
									} else
										motionCount = 0;

									motionHandler.postDelayed(this, tickInterval);
								}
							}
						});
					}
				} else if (!locked && deviceLocked) {
					// Clearing deviceLocked makes every detection loop and any countdown stop at
					// its next run.
					deviceLocked = false;

                    // With the alarm on, the unlock undoes what triggerAlarm and the pattern
                    // started: the flag is cleared and persisted, the volume restored, the speaker
                    // turned off, vibration cancelled, the torch turned off and the player
                    // released. The phases reset so the next alarm starts with a pulse and a
                    // flash.
                    if (alarmTriggered) {
                        alarmTriggered = false;
                        callInterrupted = false;

                        preferences.edit().putBoolean("is_alarm_blown", alarmTriggered).apply();

					    // Restored only in ring mode, since only then did triggerAlarm save
					    // originalVolume.
					    if (preferences.getBoolean("alarm_mode_ring", true))
					        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, originalVolume, 0);

					    audioManager.setSpeakerphoneOn(false);
					    vibrator.cancel();
					    vibratePhase = 0;
					    flashPhase = 0;
                        try {
                            // flashOn is false by the time of the branch below, so from
                            // Marshmallow on it turns off the torch of the first camera in
                            // getCameraIdList, and before Marshmallow it stops and releases the
                            // held camera, if any.
                            if (flashOn) {
                                flashOn = false;
                                try {
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                        CameraManager cameraManager = (CameraManager) getSystemService(CAMERA_SERVICE);
                                        try {
                                            cameraManager.setTorchMode(cameraManager.getCameraIdList()[0], flashOn);
                                        } catch (CameraAccessException e) {
                                            Crashlytics.logException(e);
                                        }
                                    } else if (flashOn) {
                                        camera = Camera.open();
                                        Camera.Parameters params = camera.getParameters();
                                        params.setFlashMode(flashOn ? Camera.Parameters.FLASH_MODE_TORCH : Camera.Parameters.FLASH_MODE_OFF);
                                        camera.setParameters(params);
                                        camera.startPreview();
                                    } else if (camera != null) {
                                        camera.stopPreview();
                                        camera.release();
                                        camera = null;
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // Nulling the player after release lets triggerAlarm and onDestroy tell
                        // that no tone is playing.
                        try {
                            if (mediaPlayer != null) {
                                mediaPlayer.stop();
                                mediaPlayer.release();
                                mediaPlayer = null;
                            }
                        } catch (Exception e) {
                            Crashlytics.logException(e);
                        }
                    }
				} else if (alarmTriggered) {
				    // A call pauses the alarm once: vibration, torch and tone stop and the volume
				    // returns to originalVolume. callInterrupted keeps this from repeating on
				    // every tick of the call.
				    if (inCall && !callInterrupted) {
				        callInterrupted = true;
				        vibrator.cancel();
                        if (flashOn) {
                            flashOn = false;
                            try {
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                    CameraManager cameraManager = (CameraManager) getSystemService(CAMERA_SERVICE);
                                    try {
                                        cameraManager.setTorchMode(cameraManager.getCameraIdList()[0], flashOn);
                                    } catch (CameraAccessException e) {
                                        Crashlytics.logException(e);
                                    }
                                } else {
                                    // flashOn is false here, so before Marshmallow this branch
                                    // stops and releases the held camera.
                                    if(flashOn) {
                                        camera = Camera.open();
                                        Camera.Parameters params = camera.getParameters();
                                        params.setFlashMode(flashOn ? Camera.Parameters.FLASH_MODE_TORCH : Camera.Parameters.FLASH_MODE_OFF);
                                        camera.setParameters(params);
                                        camera.startPreview();
                                    } else if (camera != null) {
                                        camera.stopPreview();
                                        camera.release();
                                        camera = null;
                                    }
                                }
                            } catch(Exception e) {
                                e.printStackTrace();
                            }
                        }
                        try {
                            if (mediaPlayer != null) {
                                mediaPlayer.stop();
                                mediaPlayer.release();
                                mediaPlayer = null;
                                // triggerAlarm() saves the volume again when the call ends.
                                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, originalVolume, 0);
                            }
                        } catch (Exception e) {
                            Crashlytics.logException(e);
                        }
                    } else if (!inCall && callInterrupted) {
				        callInterrupted = false;

                        // Restarts the tone and reopens OwnerActivity; vibration and flashing
                        // resume from the next tick, since callInterrupted is now false.
                        triggerAlarm();
                    } else if (!callInterrupted) {
                        // Every tick forces the music volume back to alarmVolume, so a change made
                        // with the volume keys is undone within one tick.
                        if (preferences.getBoolean("alarm_mode_ring", true))
                            if (audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) != alarmVolume)
                                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, alarmVolume, 0);

                        if (preferences.getBoolean("alarm_mode_vibrate", true)) {
                            // vibratePhase runs from 0 to 5, so a 300 ms buzz starts every sixth
                            // tick, giving 300 ms on and 300 ms off with tickInterval 100. On Oreo
                            // and later the one-shot uses amplitude 255, the maximum.
                            if (vibratePhase == 0) {
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                    vibrator.vibrate(VibrationEffect.createOneShot(vibrateDuration, 255));
                                } else {
                                    vibrator.vibrate(vibrateDuration);
                                }
                            }

                            vibratePhase++;

                            if (vibratePhase == 6) {
                                vibratePhase = 0;
                            }
                        }

                        // The flash step runs only with camera permission granted and flash mode
                        // on; otherwise flashPhase stays where it is.
                        if (ContextCompat.checkSelfPermission(AntiTheftService.this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                            if (preferences.getBoolean("alarm_mode_flash", false)) {
                                // flashPhase 0 turns the torch on and 3 turns it off, over a
                                // six-tick cycle of 300 ms on and 300 ms off. Before Marshmallow
                                // each on step opens the camera again and each off step stops and
                                // releases it.
                                if (flashPhase == 0) {
                                    flashOn = true;
                                    try {
                                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                            CameraManager cameraManager = (CameraManager) getSystemService(CAMERA_SERVICE);
                                            try {
                                                cameraManager.setTorchMode(cameraManager.getCameraIdList()[0], flashOn);
                                            } catch (CameraAccessException e) {
                                                Crashlytics.logException(e);
                                            }
                                        } else {
                                            if(flashOn) {
                                                camera = Camera.open();
                                                Camera.Parameters params = camera.getParameters();
                                                params.setFlashMode(flashOn ? Camera.Parameters.FLASH_MODE_TORCH : Camera.Parameters.FLASH_MODE_OFF);
                                                camera.setParameters(params);
                                                camera.startPreview();
                                            } else if (camera != null) {
                                                camera.stopPreview();
                                                camera.release();
                                                camera = null;
                                            }
                                        }
                                    } catch(Exception e) {
                                        e.printStackTrace();
                                    }
                                } else if (flashPhase == 3) {
                                    flashOn = false;
                                    try {
                                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                            CameraManager cameraManager = (CameraManager) getSystemService(CAMERA_SERVICE);
                                            try {
                                                cameraManager.setTorchMode(cameraManager.getCameraIdList()[0], flashOn);
                                            } catch (CameraAccessException e) {
                                                Crashlytics.logException(e);
                                            }
                                        } else {
                                            if (flashOn) {
                                                camera = Camera.open();
                                                Camera.Parameters params = camera.getParameters();
                                                params.setFlashMode(flashOn ? Camera.Parameters.FLASH_MODE_TORCH : Camera.Parameters.FLASH_MODE_OFF);
                                                camera.setParameters(params);
                                                camera.startPreview();
                                            } else if (camera != null) {
                                                camera.stopPreview();
                                                camera.release();
                                                camera = null;
                                            }
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }

                                flashPhase++;

                                if (flashPhase == 6) {
                                    flashPhase = 0;
                                }
                            }
                        }
                    }
                }

				// Any audio mode other than normal counts as a call. The detection loops stop by
				// themselves when they see inCall, so when the mode returns to normal while the
				// phone is locked and no alarm is on, they are started again below; nothing else
				// would restart them before the next lock.
				if (!inCall && audioManager != null && audioManager.getMode() != AudioManager.MODE_NORMAL) {
					inCall = true;
				} else if (inCall && audioManager != null && audioManager.getMode() == AudioManager.MODE_NORMAL) {
					inCall = false;
					
					if (deviceLocked && !alarmTriggered) {
						// Same setup as at the lock edge: each enabled trigger starts over from
						// its unarmed stage with its run counter reset.
						boolean pocketTheftEnabled = preferences.getBoolean("pocket_theft", true);
						boolean chargingTheftEnabled = preferences.getBoolean("charging_theft", false);
						boolean motionTheftEnabled = preferences.getBoolean("motion_theft", false);

						if (pocketTheftEnabled) {
							nearCount = 0;
							Handler pocketHandler = new Handler();
							pocketHandler.post(new Runnable() {
								@Override
								public final void run() {
									if (deviceLocked && !alarmTriggered && !inCall) {
										if (proximityNear) {
											if (nearCount == 5) {
												nearCount = 0;

												Toast.makeText(AntiTheftService.this, "Pocket theft detection active", Toast.LENGTH_SHORT).show();

												awayCount = 0;
												Handler pocketHandlerInternal = new Handler();
												pocketHandlerInternal.post(new Runnable() {
													@Override
													public final void run() {
														if (deviceLocked && !alarmTriggered && !inCall) {
															if (awayCount == 10) {
																activationTicks = preferences.getInt("activation_time", 5) * (int) (1000 / tickInterval / 10);
                                                                alarmCounter = 0;
																theftHandler.removeCallbacksAndMessages(null);
																Runnable theftRunnable = new Runnable() {
																	@Override
																	public final void run() {
																		if (!alarmTriggered && deviceLocked) {
                                                                            if (inCall)
                                                                                alarmTriggered = true;
                                                                            else {
                                                                                if (alarmCounter == activationTicks) {
                                                                                    triggerAlarm();
                                                                                } else {
                                                                                    alarmCounter++;
                                                                                }

                                                                                theftHandler.postDelayed(this, tickInterval * 10L);

                                                                                if (toast != null) {
                                                                                    toast.cancel();
                                                                                }
                                                                                if (activationTicks != alarmCounter) {
                                                                                    toast = Toast.makeText(AntiTheftService.this, "Unlock or alarm will ring in " +
                                                                                            (activationTicks - alarmCounter) + " seconds", Toast.LENGTH_SHORT);
                                                                                    toast.show();
                                                                                }
                                                                            }
																		}
																	}
																};
																PowerManager pm = (PowerManager) getSystemService(POWER_SERVICE);
																long timeout = (activationTicks + 5) * 1000;
																@SuppressWarnings ("deprecation")
																PowerManager.WakeLock wl = pm.newWakeLock(
																		PowerManager.FULL_WAKE_LOCK
																				| PowerManager.ACQUIRE_CAUSES_WAKEUP, "TAG: AntiTheft");

																wl.acquire(timeout);
																theftHandler.post(theftRunnable);
															} else {
															    if (!proximityNear)
                                                                    awayCount++;
                                                                else
                                                                    awayCount = 0;

																pocketHandlerInternal.postDelayed(this, tickInterval);
															}
														}
													}
												});
												return;
											} else
												nearCount++;
										} else
											nearCount = 0;

										pocketHandler.postDelayed(this, tickInterval);
									}
								}
							});
						}

						if (chargingTheftEnabled) {
							chargingCount = 0;
							Handler chargingHandler = new Handler();
							chargingHandler.post(new Runnable() {
								@Override
								public final void run() {
									if (deviceLocked && !alarmTriggered && !inCall) {
										if (charging) {
											if (chargingCount == 10) {
												chargingCount = 0;

												Toast.makeText(AntiTheftService.this, "Charging theft detection active", Toast.LENGTH_SHORT).show();

												notChargingCount = 0;
												Handler chargingHandlerInternal = new Handler();
												chargingHandlerInternal.post(new Runnable() {
													@Override
													public final void run() {
														if (deviceLocked && !alarmTriggered && !inCall) {
															if (notChargingCount == 10) {
																activationTicks = preferences.getInt("activation_time", 5) * (1000 / (int) tickInterval / 10);
                                                                alarmCounter = 0;
																theftHandler.removeCallbacksAndMessages(null);
																Runnable theftRunnable = new Runnable() {
																	@Override
																	public final void run() {
																		if (!alarmTriggered && deviceLocked) {
                                                                            if (inCall)
                                                                                alarmTriggered = true;
                                                                            else {
                                                                                if (alarmCounter == activationTicks) {
                                                                                    triggerAlarm();
                                                                                } else {
                                                                                    alarmCounter++;
                                                                                }

                                                                                theftHandler.postDelayed(this, tickInterval * 10L);

                                                                                if (toast != null) {
                                                                                    toast.cancel();
                                                                                }
                                                                                if (activationTicks != alarmCounter) {
                                                                                    toast = Toast.makeText(AntiTheftService.this, "Unlock or alarm will ring in " +
                                                                                            (activationTicks - alarmCounter) + " seconds", Toast.LENGTH_SHORT);
                                                                                    toast.show();
                                                                                }
                                                                            }
																		}
																	}
																};
																PowerManager pm = (PowerManager) getSystemService(POWER_SERVICE);
																long timeout = (activationTicks + 5) * 1000;
																@SuppressWarnings ("deprecation")
																PowerManager.WakeLock wl = pm.newWakeLock(
																		PowerManager.FULL_WAKE_LOCK
																				| PowerManager.ACQUIRE_CAUSES_WAKEUP, "TAG: AntiTheft");


																wl.acquire(timeout);
																theftHandler.post(theftRunnable);
															} else {
															    if (!charging)
                                                                    notChargingCount++;
                                                                else
                                                                    notChargingCount = 0;

																chargingHandlerInternal.postDelayed(this, tickInterval);
															}
														}
													}
												});
												return;
											} else
												chargingCount++;
										} else
											chargingCount = 0;

										chargingHandler.postDelayed(this, tickInterval);
									}
								}
							});
						}

						if (motionTheftEnabled) {
							motionCount = 0;
							final Handler motionHandler = new Handler();
							motionHandler.post(new Runnable() {
								@Override
								public void run() {
									if (deviceLocked && !alarmTriggered && !inCall) {
										if (stationary) {
											if (motionCount == 20) { // 2 seconds
												motionCount = 0;
												Toast.makeText(AntiTheftService.this, "Motion theft detection active", Toast.LENGTH_SHORT).show();
												final Handler motionHandlerInternal = new Handler();
												motionHandlerInternal.post(new Runnable() {
													@Override
													public void run() {
														if (deviceLocked && !alarmTriggered && !inCall) {
															if (!stationary) {
																activationTicks = preferences.getInt("activation_time", 5) * (int) (1000 / tickInterval / 10);
                                                                alarmCounter = 0;
																theftHandler.removeCallbacksAndMessages(null);
																Runnable theftRunnable = new Runnable() {
																	@Override
																	public void run() {
																		if (!alarmTriggered && deviceLocked) {
                                                                            if (inCall)
                                                                                alarmTriggered = true;
                                                                            else {
                                                                                if (alarmCounter == activationTicks) {
                                                                                    triggerAlarm();
                                                                                } else {
                                                                                    alarmCounter++;
                                                                                }

                                                                                theftHandler.postDelayed(this, tickInterval * 10L);

                                                                                if (toast != null) {
                                                                                    toast.cancel();
                                                                                }
                                                                                if (activationTicks != alarmCounter) {
                                                                                    toast = Toast.makeText(AntiTheftService.this, "Unlock or alarm will ring in " +
                                                                                            (activationTicks - alarmCounter) + " seconds", Toast.LENGTH_SHORT);
                                                                                    toast.show();
                                                                                }
                                                                            }
																		}
																	}
																};
																PowerManager pm = (PowerManager) getSystemService(POWER_SERVICE);
																long timeout = (activationTicks + 5) * 1000;
																@SuppressWarnings ("deprecation")
																PowerManager.WakeLock wl = pm.newWakeLock(
																		PowerManager.FULL_WAKE_LOCK
																				| PowerManager.ACQUIRE_CAUSES_WAKEUP,
																		"TAG: AntiTheft");

																wl.acquire(timeout);
																theftHandler.post(theftRunnable);
															} else
																motionHandlerInternal.postDelayed(this, tickInterval);
														}
													}
												});
												return;
											} else
												motionCount++;
										} else
											motionCount = 0;

										motionHandler.postDelayed(this, tickInterval);
									}
								}
							});
						}
					}
				}

                // Reposted after both the lock and the call checks, so each pass covers both. Only
                // onDestroy removes it.
                handler.postDelayed(this, tickInterval);
			}
		});

		// The flag is persisted by triggerAlarm(). A service created again while it is still set
		// resumes ringing right away, as if locked, so the first tick stops it if it is unlocked.
		if (preferences.getBoolean("is_alarm_blown", false)) {
			deviceLocked = true;
			triggerAlarm();
		}
	}

	/**
	 * Undoes onCreate and onStartCommand: stops the main loop, drops the preference listener,
	 * sensors and receivers, stops the tone, records the service as inactive and asks the
	 * quick-settings tile to refresh.
	 */
	@Override
	public void onDestroy() {
		handler.removeCallbacksAndMessages(null);
		preferences.unregisterOnSharedPreferenceChangeListener(this);

		// unregisterListener(this) with no sensor argument removes this listener from every sensor
		// at once.
		if (proximitySensor != null || motionSensor != null)
			sensorManager.unregisterListener(this);

		if (batteryReceiver != null)
			unregisterReceiver(batteryReceiver);

		if (simReceiver != null)
			unregisterReceiver(simReceiver);

		// A service stopped mid-alarm silences the tone here, but is_alarm_blown is left as it is,
		// so the next onCreate rings again.
		try {
			if (mediaPlayer != null) {
				mediaPlayer.stop();
				mediaPlayer.release();
			}
		} catch (Exception e) {
			Crashlytics.logException(e);
		}

		// Pairs with the true written in onStartCommand.
		getSharedPreferences("preferences_file", MODE_PRIVATE).edit().putBoolean("anti_theft_active", false).apply();

        // From Android N, asks the system to let the tile service update, so the tile can pick up
        // the new anti_theft_active value.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
            TileService.requestListeningState(getApplicationContext(), new ComponentName("contri.contributiontohumanity.antitheft", "contri.contributiontohumanity.antitheft.AntiTheftTileService"));
	}

	@Override
	public final void onAccuracyChanged(Sensor sensor, int accuracy) {

	}
    
    /**
     * Turns raw readings into the proximityNear and stationary flags. The polling loops read these
     * every tick, so only the latest reading counts.
     */
    @Override
    public final void onSensorChanged(SensorEvent event) {
        if (event.sensor.getType() == Sensor.TYPE_PROXIMITY) {
            // A distance between -4 and 4 counts as near; any other value is far.
            if (event.values[0] >= -4 && event.values[0] <= 4)
                //near
                proximityNear = true;
            else
                proximityNear = false;
        } else if (event.sensor.getType() == Sensor.TYPE_LINEAR_ACCELERATION) {
            // Magnitude of the three axes, √(x² + y² + z²). Example: (0.3, 0.4, 0.5) gives √0.5 ≈
            // 0.71, below 0.8, so stationary.
            float sensorMagnitude =
                    (float) Math.sqrt(event.values[0] * event.values[0] +
                                              event.values[1] * event.values[1] +
                                              event.values[2] * event.values[2]);
            
            // Above 0.8 m/s² counts as moving. At or below it the phone is stationary again at
            // once, so stationary follows each single reading.
            if (sensorMagnitude > 0.8F)
                stationary = false;
            else if (!stationary)
                stationary = true;
        } else if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
            // The raw accelerometer includes gravity, so 9.81 is subtracted from the magnitude and
            // the remainder is judged in either direction. Examples: (0, 3, 10) gives √109 − 9.81
            // ≈ 10.44 − 9.81 = 0.63, still stationary; (0, 0, 11) gives 1.19, moving.
            float sensorMagnitude =
                    (float) (Math.sqrt(event.values[0] * event.values[0] +
                                       event.values[1] * event.values[1] +
                                       event.values[2] * event.values[2]) -
                             9.81F);
    
            if (Math.abs(sensorMagnitude) > 0.8F)
                stationary = false;
            else if (!stationary)
                stationary = true;
        }
    }

    /**
     * Acts only when one of the four switches differs from the cached fields, so writes to other
     * keys, such as is_alarm_blown from triggerAlarm, fall through. With all four off the service
     * stops itself; otherwise listeners are brought in line and the notification is replaced with
     * the new text.
     */
    @Override
    public final void onSharedPreferenceChanged(SharedPreferences preferences, String key) {
        if (pocketTheftEnabled != preferences.getBoolean("pocket_theft", true) ||
                chargingTheftEnabled != preferences.getBoolean("charging_theft", false) ||
                motionTheftEnabled != preferences.getBoolean("motion_theft", false) ||
                simTheftEnabled != preferences.getBoolean("sim_theft", false)) {
            String title = "Phone is protected";
            StringBuilder description = new StringBuilder();
            int enabledCount = 0;
            // The cache is refreshed before the text is built, so the next change is compared
            // against these values.
            pocketTheftEnabled = preferences.getBoolean("pocket_theft", true);
            chargingTheftEnabled = preferences.getBoolean("charging_theft", false);
            motionTheftEnabled = preferences.getBoolean("motion_theft", false);
            simTheftEnabled = preferences.getBoolean("sim_theft", false);
            if (pocketTheftEnabled)
                enabledCount++;
    
            if (chargingTheftEnabled)
                enabledCount++;
    
            if (motionTheftEnabled)
                enabledCount++;
            if (simTheftEnabled)
                enabledCount++;
    
            if (pocketTheftEnabled) {
                description.append("Pocket");
        
                // enabledCount counts the items still to be written, which joins them as "A, B and
                // C". For example, Pocket, Motion and Sim Card gives "Pocket, Motion and Sim Card".
                // Sim Card is always last, so it never needs a separator.
                if (--enabledCount == 1)
                    description.append(" and ");
                else if(enabledCount != 0)
                    description.append(", ");
            }
    
            if (chargingTheftEnabled) {
                description.append("Charging");
        
                if (--enabledCount == 1)
                    description.append(" and ");
                else if(enabledCount != 0)
                    description.append(", ");
            }

            if (motionTheftEnabled) {
                description.append("Motion");

                // With only Motion on, the count drops from 1 to 0 and nothing is appended, giving
                // "Motion theft protection active."
                if (--enabledCount == 1)
                    description.append(" and ");
                else if(enabledCount != 0)
                    description.append(", ");
            }

            if (simTheftEnabled) {
                description.append("Sim Card");
            }

            description.append(" theft protection active.");

            // Checked after the text is built, and with all four off the text is discarded.
            if (!pocketTheftEnabled && !chargingTheftEnabled && !motionTheftEnabled && !simTheftEnabled) {
                stopSelf();
            } else {

                // A tap on this notification opens MainActivity directly, while a tap on the one
                // from onStartCommand goes through AntiTheftReceiver.
                Intent notificationIntent = new Intent(this, MainActivity.class);
                PendingIntent pendingIntent =
                        PendingIntent.getActivity(this, 0, notificationIntent, 0);

                Intent stopIntent = new Intent();
                stopIntent.setClass(getApplicationContext(), AntiTheftReceiver.class);
                stopIntent.setAction("action_stop");
                // The Turn off button broadcasts action_stop to AntiTheftReceiver.
                PendingIntent stopPendingIntent = PendingIntent.getBroadcast(this, 1, stopIntent, 0);

                // Brings sensors and receivers in line with the new switches while the service
                // keeps running.
                registerListeners();

                Notification notification =
                        new NotificationCompat.Builder(this, "Anti Theft")
                                .setContentTitle(title)
                                .setContentText(description.toString())
                                .setSmallIcon(R.drawable.ic_security)
                                .setContentIntent(pendingIntent)
                                .addAction(0, "Turn off", stopPendingIntent)
                                .build();

                // notify with id 1000 replaces the notification that startForeground posted under
                // the same id.
                getSystemService(NotificationManager.class).notify(1000, notification);
            }
        }
    }

	/**
	 * Runs on every start request: it loads the switches into the cached fields, builds the same
	 * joined text as onSharedPreferenceChanged and moves the service to the foreground with it. It
	 * does not check that any switch is on; with all four off the text is just " theft protection
	 * active.".
	 */
	@Override
	public final int onStartCommand(final Intent intent, int flags, int startId) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Channels are needed from Oreo on. Creating one again with an existing id keeps the
            // existing channel, so this can run on each start.
            NotificationChannel serviceChannel = new NotificationChannel(
                    "Anti Theft",
                    "Anti theft",
                    NotificationManager.IMPORTANCE_HIGH);
            getSystemService(NotificationManager.class).createNotificationChannel(serviceChannel);
        }

		String title = "Phone is protected";
		StringBuilder description = new StringBuilder();
		int enabledCount = 0;

		SharedPreferences sharedPreferences = getSharedPreferences("preferences_file", MODE_PRIVATE);
		pocketTheftEnabled = sharedPreferences.getBoolean("pocket_theft", true);
		chargingTheftEnabled = sharedPreferences.getBoolean("charging_theft", false);
		motionTheftEnabled = sharedPreferences.getBoolean("motion_theft", false);
		simTheftEnabled = sharedPreferences.getBoolean("sim_theft", false);
		
		if (pocketTheftEnabled)
			enabledCount++;
		
		if (chargingTheftEnabled)
			enabledCount++;
		
		if (motionTheftEnabled)
			enabledCount++;
		
		if (simTheftEnabled)
			enabledCount++;
		
		if (pocketTheftEnabled) {
			description.append("Pocket");

			// Example with Pocket and Charging on: enabledCount starts at 2, Pocket drops it to 1
			// and appends " and ", Charging drops it to 0 and appends nothing, giving "Pocket and
			// Charging theft protection active."
			if (--enabledCount == 1)
				description.append(" and ");
			else if(enabledCount != 0)
				description.append(", ");
		}
		
		if (chargingTheftEnabled) {
			description.append("Charging");

			if (--enabledCount == 1)
				description.append(" and ");
			else if(enabledCount != 0)
				description.append(", ");
		}

		if (motionTheftEnabled) {
            description.append("Motion");

            if (--enabledCount == 1)
                description.append(" and ");
            else if(enabledCount != 0)
                description.append(", ");
        }

		if (simTheftEnabled) {
		    description.append("Sim Card");
        }
		
		description.append(" theft protection active.");

        // A tap sends an action_open_app broadcast to AntiTheftReceiver rather than opening an
        // activity directly.
        Intent notificationIntent = new Intent();
        notificationIntent.setClass(getApplicationContext(), AntiTheftReceiver.class);
        notificationIntent.setAction("action_open_app");
        PendingIntent pendingIntent = PendingIntent.getBroadcast(this, 0, notificationIntent, 0);

		Intent stopIntent = new Intent();
		stopIntent.setClass(getApplicationContext(), AntiTheftReceiver.class);
		stopIntent.setAction("action_stop");
		PendingIntent stopPendingIntent = PendingIntent.getBroadcast(this, 1, stopIntent, 0);

		Notification notification = new NotificationCompat.Builder(this, "Anti Theft")
										.setContentTitle(title)
										.setContentText(description.toString())
										.setSmallIcon(R.drawable.ic_security)
										.setContentIntent(pendingIntent)
										.addAction(0, "Turn off", stopPendingIntent)
										.build();
		
		// Id 1000 is the one onSharedPreferenceChanged later replaces.
		startForeground(1000, notification);
		// Marks the service as running for readers of anti_theft_active; onDestroy and
		// onTaskRemoved write false.
		getSharedPreferences("preferences_file", MODE_PRIVATE).edit().putBoolean("anti_theft_active", true).apply();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
            TileService.requestListeningState(getApplicationContext(), new ComponentName("contri.contributiontohumanity.antitheft", "contri.contributiontohumanity.antitheft.AntiTheftTileService"));

	   return super.onStartCommand(intent, flags, startId);
	}

	/**
	 * When the app's task is removed, records the service as inactive and refreshes the tile; it
	 * does not stop the service itself.
	 */
	@Override
	public void onTaskRemoved(Intent rootIntent) {
		getSharedPreferences("preferences_file", MODE_PRIVATE).edit().putBoolean("anti_theft_active", false).apply();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
            TileService.requestListeningState(getApplicationContext(), new ComponentName("contri.contributiontohumanity.antitheft", "contri.contributiontohumanity.antitheft.AntiTheftTileService"));
	}
}
