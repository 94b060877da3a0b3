package unnamed;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.net.Uri;
import android.opengl.GLES20;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.RatingBar;
import android.widget.TextView;

import com.lansavan.digitalclocksbatterysavewallpaper.LiveWallpaperSettings;
import com.lansavan.digitalclocksbatterysavewallpaper.OpenGLES2WallpaperService;
import com.lansavan.digitalclocksbatterysavewallpaper.R;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import javax.microedition.khronos.opengles.GL10;

/**
 * The wallpaper renderer.<br /> <br />Provides basic renderer with OpenGL ES2
 * support.
 */
public class WallpaperRenderer extends BaseRenderer {
    /**
     * Preference keys read from string resources in loadStringResources. They stay null until that
     * runs.
     */
    public static String pluginDevKey, aboutKey, versionKey, shareKey, moreKey, backgroundImageKey, fullVersionKey, updateIntervalKey;

    public static Analytics analytics;

	public static float screenWidth, screenHeight;
	/**
	 * -1 means no surface size is recorded yet. resizeScene compares incoming sizes against these.
	 */
	public static int surfaceWidth, surfaceHeight;
	public static ClockController sceneRenderer;
	public static GL10 gl;
	public static float refreshRate;
	/**
	 * Derived from fps in initialize.
	 */
	public static long frameIntervalMs;
	/**
	 * Uptime in whole seconds at init or when the rating dialog was last shown. The modulo by
	 * Long.MAX_VALUE leaves any real uptime unchanged.
	 */
	public static long uptimeSeconds;
	public static long lastTick;
	public static String rateKey;
	public static String fpsKey, backgroundKey,
	backgroundPathKey, clocksSizeKey, clockYKey, clockXKey, transparencyKey,
	invertClockfaceKey, digitsColorKey, timeZoneKey, daylightSavingKey, secondsArrowKey, 
	dateEnabledKey, alarmEnabledKey, batteryLevelKey, timeFormat12Key, clockTypeKey, 
	quickSettingsKey, performanceKey, texturesQualityKey;
	public static WallpaperRenderer instance = null;
	public static boolean surfaceReady = false;
	public static MessageBox logger = null;
    private static String billingKey = null;
    public static BillingHelper billingHelper = null;
    public static List<String> productIds = null;

    // determines whether full version is owned
    public static String fullVersionSku = "full_version";
    public static boolean fullVersionOwned = false;
    public static boolean isPaidVariant = "com.example.digitalclocksbatterysavewallpaper".contains("christmasclocks")
            || "com.example.digitalclocksbatterysavewallpaper".contains("moneyclocks")
            || "com.example.digitalclocksbatterysavewallpaper".contains("chicchicclocks")
            || "com.example.digitalclocksbatterysavewallpaper".contains("ornamentclocks");
    /**
     * An empty string means no purchase was requested. finishBilling resets it to empty.
     */
    public static String pendingSku = "", purchasedSku = "";
    public static LiveWallpaperSettings settingsScreen = null;
    public static Activity activity = null;
    public static byte activeScreen = 0;
    public static boolean billingBusy = false;

    private static AlertDialog.Builder ratingDialogBuilder = null;
    private static AlertDialog ratingDialog = null;

	// Surface-related variables
	public static float aspectRatio = 1;
	public static float scaleX = 1, scaleY = 1;
	public static float touchDownX = 0, touchDownY = 0, touchX = 0, touchY = 0;
	public static boolean touching = false;
	public static long maxTimeValue = Long.MAX_VALUE;
	public static float fps = 30;
	public static long lastFrameTime = 0;
	public static float scrollOffset = 0;
	public static String[] texturePacks = null;
	/**
	 * -1 means the user was never asked, 0 means the dialog was dismissed, and any other value is
	 * the confirmed star count.
	 */
	public static float rating = -1;
	public static float pendingRating = -1;
	public static boolean ratingDialogShown = false;
	public static boolean quickSettingsEnabled = true;
	public static boolean daylightSavingEnabled = true;
	public static boolean keepBackgroundBitmap = false;
	public static boolean needsRestart = false;
	public static int clockType = 0;
	public static boolean needsRedraw = true;
	public static boolean backgroundReloaded = false;
	public static boolean surfaceCreated = false;	
	public static boolean initializing = false;

    public static SettingsStore prefs = null;
    public static ShaderLoader shaders = null;
    private static boolean batteryReceiverRegistered = false;

    public static BroadcastReceiver batteryReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            ClockScene.setBatteryLevel(BatteryParser.getBatteryLevel(context, intent));
        }
    };

    File backgroundFile;

    public float scrollX = 0f;
    public float lastScrollX = 0f;

    private float touchSlop = 10.0f;
    private boolean scrolling = false;
    public long lastTapTime = 0;

    /**
     * appContext must be assigned before initialize, which reads resources and preferences through
     * it. instance is published only after initialization.
     */
    public WallpaperRenderer(Context context) {
		appContext = context;
        initialize();
        instance = this;
	}

	/**
	 * loadStringResources must run before any prefs read below, because every preference key is
	 * null until it does. appContext must already be set.
	 */
	public void initialize() {
		initializing = true;
		AppContextHolder.context = appContext;
		logger = new MessageBox("ExampleRenderer", appContext);
		logger.log("ExampleRenderer: onInit()", false);

		//analytics initialization
		analytics = Analytics.getInstance(appContext);

        DisplayMetrics metrics = appContext.getResources().getDisplayMetrics();
        screenWidth = metrics.widthPixels;
        screenHeight = metrics.heightPixels;

		WindowManager wm = (WindowManager) appContext.getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		// Replaces the field default with a tenth of the screen width, e.g. 108 px on a 1080 px
		// wide screen.
		touchSlop = screenWidth / 10;
        refreshRate = display.getRefreshRate();

		// Power-saving default frame rate
		fps = 5;

		AppSettings.enableDefaults();
		loadStringResources();

        prefs = new SettingsStore(appContext);

		sceneRenderer = new ClockController();

		fps = prefs.getFloat(performanceKey, fps);
		rating = prefs.getFloat(rateKey, rating);

        BackgroundSettings.textureQuality = prefs.getFloat(texturesQualityKey, BackgroundSettings.textureQuality);
		BackgroundSettings.loadBackgroundType(true);
		BackgroundSettings.setTextureIndex(prefs.getInteger(backgroundImageKey, BackgroundSettings.getTextureIndex()));
        BackgroundSettings.setBackgroundPath(prefs.getString(backgroundPathKey, BackgroundSettings.getBackgroundPath()));
        BackgroundSettings.loadBackgroundColor(true);
        BackgroundSettings.needsReload = false;
        clockType = prefs.getInteger(clockTypeKey, clockType);
		ClockSettings.setScale(prefs.getFloat(clocksSizeKey, ClockSettings.scale));
		ClockSettings.setFadeAmount(prefs.getFloat(transparencyKey, ClockSettings.fadeAmount));
		ClockSettings.setInvertColors(prefs.getBoolean(invertClockfaceKey, ClockSettings.invertColors));
		ClockSettings.setSecondsMode(prefs.getInteger(secondsArrowKey, ClockSettings.secondsMode).byteValue());
		ClockSettings.showDayAndMonth = prefs.getBoolean(dateEnabledKey, ClockSettings.showDayAndMonth);
		ClockSettings.showAlarm = prefs.getBoolean(alarmEnabledKey, ClockSettings.showAlarm);
		ClockSettings.showBattery = prefs.getBoolean(batteryLevelKey, ClockSettings.showBattery);
        setBatteryReceiverEnabled(ClockSettings.showBattery);
		ClockSettings.showAmPm = prefs.getBoolean(timeFormat12Key, ClockSettings.showAmPm);

		ClockSettings.loadColorSource(1, true);
		ClockSettings.loadColorValue(1, true);

		// An empty stored zone means following the device's current default zone.
		String timeZone = prefs.getString(timeZoneKey, "");
		if (timeZone.length() == 0) {
			Calendar calendar = Calendar.getInstance();
            ClockController.clock.setTimeZone(calendar.getTimeZone());
		} else {
            ClockController.clock.setTimeZoneId(timeZone);
		}
		ClockSettings.setOffset(prefs.getFloat(clockXKey, ClockSettings.offsetX), prefs.getFloat(clockYKey, ClockSettings.offsetY));
		ClockSettings.updateOffsets();
		quickSettingsEnabled = prefs.getBoolean(quickSettingsKey, quickSettingsEnabled);
		daylightSavingEnabled = prefs.getBoolean(daylightSavingKey, daylightSavingEnabled);
        fullVersionOwned = true;

		// Converts frames per second into a delay between frames, e.g. fps 5 gives 200 ms. A
		// negative fps gives 0. fps 0 divides to Infinity, and the long cast turns that into
		// Long.MAX_VALUE.
		frameIntervalMs = fps < 0 ? 0 : (long) (1000.0f / fps);

        surfaceWidth = -1;
        surfaceHeight = -1;
		// Both lists share one try, so if the first listing throws, the second is skipped too.
		try {
            ClockSettings.setPackNames(appContext.getAssets().list("textures/packs"));
            BackgroundSettings.setTextureNames(appContext.getAssets().list("textures/background"));
		} catch (IOException e) {
			e.printStackTrace();
		}

        ClockSettings.loadPackList(prefs);

        // "plugin_package" is a one-shot value. It is applied once and then removed, so later
        // starts do not reselect the pack.
        String pluginPackage = prefs.getString("plugin_package", null);
		if (pluginPackage != null) {
            ClockSettings.selectPackByPackage(pluginPackage);
			// Clear temporary variable from preferences
			prefs.remove("plugin_package");
		}

		uptimeSeconds = (SystemClock.uptimeMillis()/1000L) % maxTimeValue;
		logger.log("end onInit()", false);
		initializing = false;
		needsRestart = false;

        // the billing key is stored with its parts reordered
        billingKey = AppConstants.publicKey.substring(49, 89) +
                AppConstants.publicKey.substring(0, 49) + AppConstants.publicKey.substring(97);

        // The product list holds the full version first, then every pack whose price is neither
        // "free" nor "full". billingKey and productIds must both be set before startBilling runs.
        productIds = new ArrayList<String>();
        productIds.add(fullVersionSku);
        for (PackInfo pack : ClockSettings.packs) {
            if (!pack.price.equals("free") && !pack.price.equals("full")) {
                productIds.add(pack.packName);
            }
        }
        startBilling();
	}

	@Override
	void drawScene(GL10 glUnused, int frameNumber) {
		// Nothing is drawn while settings are loading or before initScene has finished building GL
		// resources.
		if(initializing || !surfaceReady) {
			return;
	    }

		// The GL context was lost, so shaders, renderers and the background texture are rebuilt
		// before drawing.
		if (OpenGLES2WallpaperService.destroyed) {
			logger.log("onDrawFrame(): NeedToReload", false);
			sceneRenderer.execute(shaders);
			sceneRenderer.prepareRenderers();
            BackgroundSettings.applyBackground();
			OpenGLES2WallpaperService.destroyed = false;
			backgroundReloaded = true;
		} else if (BackgroundSettings.needsReload) {
			logger.log("onDrawFrame(): Background.NeedToReload", false);
            if (BackgroundSettings.getBackgroundPath().length() > 0) {
				if (backgroundFile == null)
					backgroundFile = new File(BackgroundSettings.getBackgroundPath());
				if (backgroundFile.canRead()) {
                    BackgroundSettings.applyBackground();
                    BackgroundSettings.needsReload = false;
					backgroundReloaded = true;
				}
			} else {
                BackgroundSettings.applyBackground();
                BackgroundSettings.needsReload = false;
				backgroundReloaded = true;
			}
		}

		if (needsRestart) {
			logger.log("onDrawFrame(): NeedToRestart", false);
			sceneRenderer.execute(shaders);
			sceneRenderer.prepareRenderers();
            BackgroundSettings.applyBackground();
			needsRestart = false;
			backgroundReloaded = true;
		}

		sceneRenderer.draw();
	}

	@Override
	void resizeScene(GL10 glUnused, int width, int height) {
		needsRedraw = true;
		if (prefs.getString(timeZoneKey, "").length() == 0) {
			Calendar calendar = Calendar.getInstance();
            ClockController.clock.setTimeZone(calendar.getTimeZone());
		}
		logger.log("onSurfaceChanging()", false);
		sceneRenderer.updateProjections();
		// A repeated call with an unchanged size skips recomputing scale and offsets. initScene
		// resets the size to -1, so the first call after a new surface always recomputes.
		if (surfaceReady && width == surfaceWidth && height == surfaceHeight) {
			// Surface changed but already handled
			logger.logWarning("Surface changed but already handled", false);
		} else {
			surfaceWidth = width;
			surfaceHeight = height;
			// The shorter side maps to 1 and the longer side to the ratio. Portrait 1080x1920
			// gives 0.5625, so scaleX 1 and scaleY about 1.78. Landscape 1920x1080 gives scaleX
			// about 1.78 and scaleY 1.
			aspectRatio = (float) surfaceWidth / surfaceHeight;
			if (aspectRatio < 1) {
				scaleX = 1.0f;
				scaleY = 1.0f / aspectRatio;
			} else {
				scaleX = aspectRatio;
				scaleY = 1.0f;
			}

			// Fit the clock face into the surface
			ClockSettings.setUserScale(Math.min(scaleX / ClockScene.getClockfaceWidth(),
                    scaleY / ClockScene.getClockfaceHeight()));
			ClockSettings.updateOffsets();
			OpenGLES2WallpaperService.destroyed = false;
		}
	}

	@Override
	void initScene(GL10 config) {
		logger.log("onSurfaceCreated()", false);
		gl = config;
		// Reset size
		surfaceWidth = -1;
		surfaceHeight = -1;
		aspectRatio = 1;
		scaleX = 1;
		scaleY = 1;
		needsRedraw = true;
		logger.log("onSurfaceCreated(): !SurfaceCreated == true", false);

		// Load effects
		shaders = new ShaderLoader(appContext);
		logger.log("onSurfaceCreated(): loadEffects", false);
        ShaderRegistry.registerShaders();
		shaders.loadShaders("shaders");

		// prepare scene
		sceneRenderer.execute(shaders);

		logger.log("onSurfaceCreated(): Background.change()", false);
        // An unreadable background file sets needsReload, which makes drawScene retry
        // loading it every frame until the file can be read.
        if (BackgroundSettings.getBackgroundPath().length() > 0) {
			backgroundFile = new File(BackgroundSettings.getBackgroundPath());
			if (backgroundFile.canRead()) {
                BackgroundSettings.refreshBackground();
			} else {
                BackgroundSettings.needsReload = true;
			}
		} else {
            BackgroundSettings.refreshBackground();
		}

        ClockSettings.reloadPackAssets();
		sceneRenderer.prepareRenderers();

		surfaceReady = true;
		surfaceCreated = true;

		// Alpha blending
		GLES20.glEnable(GLES20.GL_BLEND);
		GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
	}

    /**
     * Unregisters the battery receiver only if it is registered, because unregistering an unknown
     * receiver throws.
     */
    public void release() {
        BackgroundSettings.texture.releaseAll();
        // unregister battery receiver
        if(batteryReceiverRegistered) {
            appContext.unregisterReceiver(batteryReceiver);
            batteryReceiverRegistered = false;
        }
    }

	public void onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				touching = true;
				touchX = event.getX();
				touchY = event.getY();

				if(quickSettingsEnabled) {
                    // A second touch counts as a quick tap when it comes within 200 ms of the last
                    // ACTION_UP and within touchSlop of where that finger lifted. It opens
                    // settings unless the clock face consumed the touch.
                    if (SystemClock.uptimeMillis() - lastTapTime < 200 && Math.abs(touchX - touchDownX) < touchSlop && Math.abs(touchY - touchDownY) < touchSlop) {
                        boolean clockPressed = ClockController.handleTouch(touchX, touchY);
                        if (!clockPressed) {
                            // gesture is tap
                              ActivityLauncher.start(appContext, LiveWallpaperSettings.class);
                        }
                    }
                }

				touchDownX = touchX;
				touchDownY = touchY;
				lastScrollX = scrollX;
				break;
			case MotionEvent.ACTION_MOVE:
				if(!scrolling) {
					// Drag distance as a fraction of screen width, e.g. a 540 px drag to the left
					// on a 1080 px screen gives 0.5.
					scrollX = (touchDownX - event.getX()) / appContext.getResources().getDisplayMetrics().widthPixels;
				}
				touchX = event.getX();
				touchY = event.getY();
				break;
			case MotionEvent.ACTION_UP:
				touching = false;
				// The lift position is kept as the reference point for the next quick-tap check.
				touchDownX = touchX = event.getX();
				touchDownY = touchY = event.getY();
				if(!scrolling) {
					scrollX = 0;
				}
				lastScrollX = scrollX;
				lastTapTime = SystemClock.uptimeMillis();
				break;
		}
	}

    /**
     * Scrolling is latched on the first offset other than 0 or 0.5 and is never cleared. From then
     * on scrollX follows the launcher offset, and touch dragging no longer changes it.
     */
    public void onOffsetsChanged(float xOffset, float yOffset, float xOffsetStep, float yOffsetStep, int xPixelOffset, int yPixelOffset) {
        if(!scrolling && xOffset != 0 && xOffset != 0.5f) {
            scrolling = true;
        }
        if(scrolling) {
            scrollX = xOffset;
			needsRedraw = true;
        }
    }

    public static void loadStringResources() {
		Resources resources = appContext.getResources(); 
		rateKey = resources.getString(R.string.prefRated);
        clocksSizeKey = resources.getString(R.string.prefClocksSize);
        transparencyKey = resources.getString(R.string.prefTransparency);
        invertClockfaceKey = resources.getString(R.string.prefInvertClockface);
        timeZoneKey = resources.getString(R.string.prefTimeZone);
        daylightSavingKey = resources.getString(R.string.prefDaylightSavingTime);
        secondsArrowKey = resources.getString(R.string.prefSecondsArrowEnabled);
        dateEnabledKey = resources.getString(R.string.prefDateEnabled);
        alarmEnabledKey = resources.getString(R.string.prefAlarmEnabled);
        batteryLevelKey = resources.getString(R.string.prefBatteryLevelEnabled);
        timeFormat12Key = resources.getString(R.string.prefTimeFormat12HoursEnabled);
		clockXKey = resources.getString(R.string.prefClockXPosition);
		clockYKey = resources.getString(R.string.prefClockYPosition);
		fpsKey = resources.getString(R.string.prefFPS);
        backgroundKey = resources.getString(R.string.prefBackground);
		digitsColorKey = resources.getString(R.string.prefDigitsColor);
		backgroundImageKey = resources.getString(R.string.prefBackgroundImage);
		backgroundPathKey = resources.getString(R.string.prefBackgroundPath);
		clockTypeKey = resources.getString(R.string.prefClockType);
        quickSettingsKey = resources.getString(R.string.prefQuickSettings);
        performanceKey = resources.getString(R.string.prefPerformance);
        texturesQualityKey = resources.getString(R.string.prefTexturesQuality);
        pluginDevKey = resources.getString(R.string.prefPluginDev);
        aboutKey = resources.getString(R.string.prefAbout);
        versionKey = resources.getString(R.string.prefVersion);
        shareKey = resources.getString(R.string.prefShare);
        moreKey = resources.getString(R.string.prefMore);
        fullVersionKey = resources.getString(R.string.prefFullVersion);
        updateIntervalKey = resources.getString(R.string.prefUpdateInterval);
    }

    /**
     * Only activeScreen 1 (the settings screen) is refreshed; other values are ignored.
     */
    public static void notifySettingsChanged() {
        switch (activeScreen) {
            case 1:
                if (settingsScreen != null) {
                    ((LiveWallpaperSettings) activity).refreshPreferences();
                }
                break;
            default:
                break;
        }
    }

    /**
     * One analytics event is logged when the dialog is shown and another when Buy is tapped.
     */
    public static AlertDialog showBuyFullDialog(Activity activity) {
        AlertDialog.Builder builder = logger.createDialogBuilder(appContext.getString(R.string.full_version_dialog_title),
                appContext.getString(R.string.full_version_dialog_text), activity);
        builder.setCancelable(true);
        builder.setPositiveButton(appContext.getString(R.string.buy_word), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                // Analytics event
                    Bundle bundle = new Bundle();
                    bundle.putString("item_id", "full_version");
                    bundle.putString("item_name", "Buy FULL clicked in showBuyFullDialog()");
                    bundle.putString("item_category", "interaction");
                    analytics.logEvent("view_item", bundle);
                if(isPaidVariant) {
                    pendingSku = fullVersionSku;
                    startBilling();
                } else {
                    openStorePage(appContext.getString(R.string.full_id), appContext);
                }
            }
        });

        builder.setNegativeButton(appContext.getString(R.string.cancel_word), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });
        // Analytics event
			Bundle bundle = new Bundle();
			bundle.putString("item_id", "full_version");
			bundle.putString("item_name", "showBuyFullDialog() clicked");
			bundle.putString("item_category", "interaction");
			analytics.logEvent("view_item", bundle);
        return builder.show();
    }

    /**
     * Returns null if the layout fails to inflate. The view is set after create, on the dialog
     * itself.
     */
    public static AlertDialog showBuyPackDialog(final Activity activity) {
        AlertDialog dialog = null;
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        LayoutInflater inflater = LayoutInflater.from(activity);
        final View layout = inflater.inflate(R.layout.pack_buying_dialog, null);
        if (layout != null) {
            builder.setCancelable(true);
            builder.setPositiveButton(appContext.getString(R.string.more_word), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                    dialog.dismiss();
                    WallpaperRenderer.showBuyFullDialog(activity);
                }
            });
            dialog = builder.create();
            dialog.setView(layout);
            final AlertDialog dialog1 = dialog;
            layout.findViewById(R.id.buyClocksButton).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog1.dismiss();
                    startBilling();
                }
            });
            dialog.show();
        }
        return dialog;
    }

    /**
     * The chooser starts only if some activity handles ACTION_SEND. The share event is logged
     * either way.
     */
    public static void shareApp(Context context) {
        Intent sharingIntent = new Intent(Intent.ACTION_SEND);
        sharingIntent.setType("text/plain");
        sharingIntent.putExtra(Intent.EXTRA_SUBJECT, appContext.getString(R.string.shared_name));
        sharingIntent.putExtra(Intent.EXTRA_TEXT, appContext.getString(R.string.shared_text) + " " + "https://play.google.com/store/apps/details?id=" + "com.example.digitalclocksbatterysavewallpaper");
        Intent shareIntent = Intent.createChooser(sharingIntent, appContext.getString(R.string.sharewith));
        shareIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT | Intent.FLAG_ACTIVITY_NEW_TASK);
        if (sharingIntent.resolveActivity(context.getPackageManager()) != null) {
            context.startActivity(shareIntent);
        }
        // Analytics event
        Bundle bundle = new Bundle();
        bundle.putString("content_type", "app_link");
        bundle.putString("item_id", "com.example.digitalclocksbatterysavewallpaper");
        analytics.logEvent("share", bundle);
    }

    public static void openStorePage(String link, Context context) {
        String url;
        try {
            context.getPackageManager().getPackageInfo("com.android.vending", 0);
            url = "market://" + link;
        } catch (Exception e) {
            url = "https://play.google.com/store/apps/" + link;
        }
        Intent goMarket = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        goMarket.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT | Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(goMarket);
        } catch (ActivityNotFoundException e) {
            logger.logError("Android Market is not installed", true);
            url = "https://play.google.com/store/apps/" + link;
            Intent marketIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            marketIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT | Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(marketIntent);
        }
        // Analytics event
            Bundle bundle = new Bundle();
            bundle.putString("item_id", "goGooglePlay");
            bundle.putString("item_name", link);
            bundle.putString("item_category", "interaction");
            analytics.logEvent("view_item", bundle);
    }

    public static void openRatingPage() {
        // Analytics event
            Bundle bundle = new Bundle();
            bundle.putString("item_id", "rating");
            // Buckets the stored rating for analytics, e.g. -1 gives "none", 0 gives "1", 3.5
            // gives "4", and anything above 4 gives "5".
            bundle.putString("item_name", rating < 0 ? "none" : (rating <= 1 ? "1" : (rating <= 2 ? "2" : (rating <= 3 ? "3" : (rating <= 4 ? "4" : "5")))));
            bundle.putString("item_category", "interaction");
            analytics.logEvent("view_item", bundle);
        String url = "https://play.google.com/store/apps/details?id=com.example.digitalclocksbatterysavewallpaper";
        try {
            appContext.getPackageManager().getPackageInfo("com.android.vending", 0);
            url = "market://details?id=com.example.digitalclocksbatterysavewallpaper";
        } catch (Exception ignored) {
        }
        Intent goMarket = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        goMarket.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT | Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            appContext.startActivity(goMarket);
        } catch (ActivityNotFoundException e) {
            logger.logError("Android Market is not installed", true);
            try {
                Intent marketIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.example.digitalclocksbatterysavewallpaper"));
                marketIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT | Intent.FLAG_ACTIVITY_NEW_TASK);
                appContext.startActivity(marketIntent);
            } catch (Exception e1) {
            }
        }
    }

    /**
     * Tries the Gmail compose activity first. Any exception falls back to a generic ACTION_SEND
     * intent.
     */
    public static void sendFeedbackEmail() {
        try {
            Intent feedbackIntent = new Intent(Intent.ACTION_VIEW);
            feedbackIntent.setClassName("com.google.android.gm", "com.google.android.gm.ComposeActivityGmail");
            feedbackIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{appContext.getString(R.string.email)});
            feedbackIntent.setData(Uri.parse(appContext.getString(R.string.email)));
            feedbackIntent.putExtra(Intent.EXTRA_SUBJECT, appContext.getString(R.string.app_name));
            feedbackIntent.setType("plain/text");
            feedbackIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT | Intent.FLAG_ACTIVITY_NEW_TASK);
            feedbackIntent.putExtra(Intent.EXTRA_TEXT, appContext.getString(R.string.emailmessage));
            appContext.startActivity(feedbackIntent);
        } catch (Exception ex) {
            Intent sendEmailIntent = new Intent(Intent.ACTION_SEND);
            sendEmailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{appContext.getString(R.string.email)});
            sendEmailIntent.putExtra(Intent.EXTRA_SUBJECT, appContext.getString(R.string.app_name));
            sendEmailIntent.putExtra(Intent.EXTRA_TEXT, appContext.getString(R.string.emailmessage));
            sendEmailIntent.setType("plain/text");
            sendEmailIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT | Intent.FLAG_ACTIVITY_NEW_TASK);
            appContext.startActivity(sendEmailIntent);
        }
    }

    /**
     * Returns null when the logger has no activity to attach the dialog to. A dismissal without a
     * confirmation stores rating 0, so the value is at least 0 from then on, and openRatingPage
     * reports it as "1".
     */
    public static AlertDialog showRatingDialog() {
        AlertDialog dialog = null;
        if (logger.getActivity() != null) {
            try {
                ratingDialogBuilder = new AlertDialog.Builder(logger.getActivity());
                LayoutInflater inflater = LayoutInflater.from(logger.getActivity());
                final View layout = inflater.inflate(R.layout.rank_app, null);
                if (layout == null) {
                    return dialog;
                }
                ratingDialogBuilder.setView(layout);
                RatingBar ratingBar = layout.findViewById(R.id.ratingBar);
                ratingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
                    @Override
                    public void onRatingChanged(RatingBar ratingBar, float ratingValue, boolean fromUser) {
                        pendingRating = ratingValue;
                        // Ratings of 4 stars or more lead to the store page, lower ones to
                        // feedback email. With half-star steps, 3.5 goes to email and 4.0 to the
                        // store.
                        showAfterRatingDialog(ratingDialogBuilder, pendingRating > 3.9);
                    }
                });
            } catch (Exception e) {
                logger.logError(e.getMessage(), true);
            }
            ratingDialogBuilder.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    // A confirmation has cleared ratingDialogShown and stored its rating.
                    if (ratingDialogShown) {
                        rating = 0;
                        prefs.putFloat(rateKey, rating);
                    }
                }
            });
            ratingDialogBuilder.create();
            ratingDialog = ratingDialogBuilder.show();
            ratingDialogShown = true;
            uptimeSeconds = (SystemClock.uptimeMillis()/1000L) % maxTimeValue;
            dialog = ratingDialog;
        }
        return dialog;
    }

    public static void showAfterRatingDialog(AlertDialog.Builder rankDialogBuilder, boolean goodRating) {
        try {
            LayoutInflater inflater = LayoutInflater.from(logger.getActivity());
            View layout = inflater.inflate(R.layout.after_rank_app, null);
            if (layout != null) {
                rankDialogBuilder.setView(layout);
                if (goodRating) {
                    TextView textView = layout.findViewById(R.id.confirmActionTextView);
                    textView.setText(appContext.getString(R.string.confirmation_googleplay));
                    rankDialogBuilder.setPositiveButton(appContext.getString(R.string.confirm), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            // The chosen rating is stored only when the user confirms. Cancelling
                            // leaves the 0 written by the dismiss listener.
                            rating = pendingRating;
                            prefs.putFloat(rateKey, rating);
                            openRatingPage();
                            ratingDialog.dismiss();
                            ratingDialog = null;
                            ratingDialogShown = false;
                        }
                    });
                } else {
                    TextView textView = layout.findViewById(R.id.confirmActionTextView);
                    textView.setText(appContext.getString(R.string.email_suggestions));
                    rankDialogBuilder.setPositiveButton(appContext.getString(R.string.write_email), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            sendFeedbackEmail();
                            rating = pendingRating;
                            prefs.putFloat(rateKey, rating);
                            ratingDialog.dismiss();
                            ratingDialog = null;
                            ratingDialogShown = false;
                        }
                    });
                }
                ratingDialogBuilder.show();
            }
        } catch (Exception e) {
            logger.logError(e.getMessage(), true);
        }
    }

    /**
     * Disposes any existing helper first, so only one billing session is alive. billingBusy stays
     * true until finishBilling runs, and every exit path below ends there. With pendingSku empty,
     * the session only re-syncs pack ownership and never starts a purchase flow.
     */
    public static void startBilling(){
        billingBusy = true;
        // destroy previous
        disposeBilling();

        // create a new helper
        billingHelper = new BillingHelper(appContext, billingKey);

        // debug logging off
        billingHelper.enableDebugLogging(false);

        // setup listener
        BillingHelper.OnIabSetupFinishedListener mSetupFinishedListener
                = new BillingHelper.OnIabSetupFinishedListener() {
            @Override
            public void onIabSetupFinished(IabResult result) {
                if (!result.isSuccess()) {
                    // Oh noes, there was a problem.
                    logger.log("Problem setting up In-app Billing: " + result, true);
                    finishBilling();
                    return;
                }

                // Have we been disposed of in the meantime? If so, quit.
                if (billingHelper == null) {
                    logger.log("m_Helper == null", true);
                    finishBilling();
                    return;
                }

                BillingHelper.QueryInventoryFinishedListener finishedListener =
                        new BillingHelper.QueryInventoryFinishedListener() {
                    @Override
                    public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
                        if (!isPaidVariant) {
                            if(pendingSku.equals(fullVersionSku)){
                                finishBilling();
                                return;
                            }
                        }
                        if (result.isFailure()) {
                            logger.log("Error inventory processing: " + result.getMessage(), false);
                            if (pendingSku.length() > 0) {
                                logger.showMessage(appContext.getResources().getString(R.string.error_word), appContext.getResources().getString(R.string.error_connection_word));
                            }
                            finishBilling();
                        } else {
                            boolean packsStateChanged = false;
                            // Ownership of paid packs is re-read from the inventory on every
                            // session. A pack not bought gets its price replaced by the store's
                            // localized price string. The "free" and "full" checks skip packs that
                            // are not sold separately.
                            if (!fullVersionOwned) {
                                for (PackInfo pack : ClockSettings.packs) {
                                    if (pack.price.equals("free") || pack.price.equals("full"))
                                        continue;
                                    Purchase ownedPurchase = inventory.getPurchase(pack.packName);
                                    boolean bought = inventory.hasPurchase(pack.packName)
                                            && verifyPurchase(pack.packName, ownedPurchase);
                                    if (!bought) {
                                        SkuDetails packInfo = inventory.getSkuDetails(pack.packName);
                                        if (packInfo != null) {
                                            pack.price = packInfo.getPrice();
                                        }
                                    }
                                    // The "has_<packName>" flag is written only when ownership
                                    // actually flips, and the settings screen is notified once per
                                    // session.
                                    if (pack.unlocked != bought) {
                                        pack.unlocked = bought;
                                        prefs.putBoolean("has_" + pack.packName, pack.unlocked);
                                        packsStateChanged = true;
                                    }
                                    logger.log(pack.packName + " is " + (pack.unlocked ? "bought" : "not bought"), false);
                                }
                            }
                            if (packsStateChanged) {
                                notifySettingsChanged();
                            }
                            // If the requested sku is already owned, the user gets a message
                            // instead of a second purchase flow.
                            if (pendingSku.length() > 0) {
                                if (inventory.hasPurchase(pendingSku)) {
                                    boolean full = pendingSku.equals(fullVersionSku);
                                    if (full) {
                                        fullVersionOwned = true;
                                    }
                                    if (!packsStateChanged) {
                                        notifySettingsChanged();
                                    }
                                    String message = inventory.getSkuDetails(pendingSku).getTitle() + appContext.getResources().getString(R.string.already_purchased);
                                    logger.showMessage(appContext.getResources().getString(R.string.error_word), message);
                                    logger.logError(message, false);
                                    finishBilling();
                                } else {
                                    // launch an in-app purchase
                                    final BillingHelper.OnIabPurchaseFinishedListener purchaseFinishedListener = new BillingHelper.OnIabPurchaseFinishedListener() {
                                        @Override
                                        public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
                                            logger.log("Purchase finished: " + result + ", purchase: " + purchase, false);

                                            // Have we been disposed of in the meantime?  If so, quit.
                                            if (billingHelper == null) {
                                                logger.log("Billing helper is not exist", true);
                                                finishBilling();
                                                return;
                                            }
                                            if (result.isFailure()) {
                                                logger.log("Error purchasing: " + result,
                                                        !result.getMessage().contains("User canceled"));
                                                finishBilling();
                                                return;
                                            }
                                            // The purchase is checked against pendingSku, the sku
                                            // that was requested, not the one the result reports.
                                            if (!verifyPurchase(pendingSku, purchase)) {
                                                logger.logError("Error purchasing. Authenticity verification failed", true);
                                                finishBilling();
                                                return;
                                            }

                                            logger.log("Purchase successful!", false);
                                            String boughtSku = purchase.getSku();
                                            if (boughtSku.equals(fullVersionSku)) {
                                                fullVersionOwned = true;
                                                prefs.putBoolean(updateIntervalKey, fullVersionOwned);
                                                logger.log(appContext.getResources().getString(R.string.congrats_message), false);
                                                logger.showMessage(appContext.getResources().getString(R.string.congrats_title), appContext.getResources().getString(R.string.congrats_message));
                                                ClockSettings.loadPackList(prefs);
                                            } else {
                                                for (PackInfo pack : ClockSettings.packs) {
                                                    if (pack.price.equals("free") || pack.price.equals("full"))
                                                        continue;
                                                    if (boughtSku.equals(pack.packName)) {
                                                        pack.unlocked = true;
                                                        prefs.putBoolean(pack.packName, true);
                                                        prefs.putBoolean("has_" + pack.packName, true);
                                                        logger.log(pack.packName + " is " + pack.unlocked, false);
                                                        logger.showMessage(appContext.getResources().getString(R.string.congrats_title), appContext.getResources().getString(R.string.congrats_buying_currency));
                                                        break;
                                                    }
                                                }
                                            }
                                            // Finish request
                                            finishBilling();
                                        }
                                    };

                                    // get developer payload
                                    String currency = "com.example.digitalclocksbatterysavewallpaper_" + pendingSku;

                                    // purchase
                                    billingHelper.launchPurchaseFlow(activity, pendingSku, 10001,
                                            purchaseFinishedListener, currency);
                                }
                            } else {
                                finishBilling();
                            }
                        }
                    }
                };

                logger.log("Setup successful. Querying inventory", false);

                billingHelper.queryInventoryAsync(true, productIds, finishedListener);
            }
        };
        billingHelper.startSetup(mSetupFinishedListener);
    }

    /**
     * Always clears the pending request, drops the helper and refreshes the settings screen,
     * whichever way the session ended.
     */
    public static void finishBilling() {
        pendingSku = "";
        billingBusy = false;
        disposeBilling();
        notifySettingsChanged();
    }

    /**
     * Accepts a purchase only if its developer payload equals the package name, an underscore and
     * the sku, e.g. "com.example.digitalclocksbatterysavewallpaper_full_version". This is the same
     * string startBilling passes to launchPurchaseFlow. A null payload counts as a mismatch.
     */
    public static boolean verifyPurchase(String packId, Purchase purchase){
        boolean result = true;
        if(!"com.example.digitalclocksbatterysavewallpaper".contains("analogclocksbatterysavewallpaper") && !"com.example.digitalclocksbatterysavewallpaper".contains("vegetarianclockswallpaper")) {
            String devePayload = purchase.getDeveloperPayload();
            if (devePayload == null || !devePayload.equals("com.example.digitalclocksbatterysavewallpaper_" + packId)) {
                result = false;
            }
            if(!result) {
                Log.e("Wallpaper", "Verifying of purchase is invalid!");
            }
        }
        return result;
    }

    /**
     * Safe to call repeatedly; the second call finds the helper null and does nothing.
     */
    public static void disposeBilling() {
        if (billingHelper != null) {
            billingHelper.dispose();
            billingHelper = null;
        }
    }

    /**
     * ACTION_BATTERY_CHANGED is sticky, so registerReceiver returns the last battery intent at
     * once. The level is shown immediately instead of waiting for the next change. Disabling when
     * nothing is registered does nothing.
     */
    public static void setBatteryReceiverEnabled(boolean enabled) {
        // register receiver that handles battery changes
        if (enabled) {
            Intent intent = appContext.registerReceiver(batteryReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
            batteryReceiverRegistered = true;
            ClockScene.setBatteryLevel(BatteryParser.getBatteryLevel(appContext, intent));
        }
        // or unregister
        else if (batteryReceiverRegistered) {
            appContext.unregisterReceiver(batteryReceiver);
            batteryReceiverRegistered = false;
        }
    }

    /**
     * Unlike setBatteryReceiverEnabled, this registers only when the battery display is on. It
     * does not read the current level right away.
     */
    public void setBatteryListening(boolean enabled) {
        // register receiver that handles battery changes
        if (enabled) {
            if (ClockSettings.showBattery) {
                appContext.registerReceiver(batteryReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
                batteryReceiverRegistered = true;
            }
        }
        // or unregister
        else if (batteryReceiverRegistered) {
            appContext.unregisterReceiver(batteryReceiver);
            batteryReceiverRegistered = false;
        }
    }
}
