/*
 * Combines many unrelated roles in one class: an integer kind, fixed at construction, decides what
 * the untyped slots first and second hold and which methods make sense. Kind 14 drives a
 * MediaPlayer built from a PlayerConfig, and kind 15 keeps one SoundPool per set of audio
 * attributes. An instance holding a Context can run a Bluetooth SCO session for recording. Kind 20
 * chains asynchronous steps so each starts after the previous one, and wraps each step in a kind
 * 19 guard that lets it start once. Other kinds compute AES-CMAC, read transport backend metadata,
 * cache service availability, build event stores and relay biometric and task callbacks. Most
 * methods cast the slots to the types their kind stores, so calling a method meant for another
 * kind fails with a ClassCastException.
 */
package app.media

import ai.renlaro.app.R
import analytics.AnalyticsClient
import analytics.AnalyticsFlags
import analytics.AnalyticsLogger
import analytics.AnalyticsService
import analytics.IndexedTask
import analytics.RetryRunnable
import analytics.TriggerRequest
import analytics.TriggerScheduler
import android.content.ComponentName
import android.content.Context
import android.content.pm.PackageManager
import android.content.res.Resources
import android.hardware.biometrics.BiometricPrompt
import android.media.AudioAttributes
import android.media.AudioDeviceInfo
import android.media.AudioDeviceInfo.TYPE_BLUETOOTH_SCO
import android.media.AudioDeviceInfo.TYPE_ECHO_REFERENCE
import android.media.AudioDeviceInfo.TYPE_REMOTE_SUBMIX
import android.media.AudioDeviceInfo.TYPE_TELEPHONY
import android.media.AudioManager
import android.media.MediaPlayer
import android.media.SoundPool
import android.os.BaseBundle
import android.os.Build
import android.os.PowerManager
import android.util.Log
import android.util.SparseIntArray
import audio.AudioConfig
import audio.AudioLogger
import availability.AvailabilityChecker
import backends.CreationContextFactory
import bluetooth.BluetoothScoManager
import bluetooth.ScoDeviceCallback
import callback.Action
import clock.WallClock
import com.google.android.datatransport.cct.CctBackendFactory
import com.google.android.datatransport.runtime.backends.TransportBackendDiscovery
import com.google.common.util.concurrent.ListenableFuture
import common.TaggedObject
import compat.AudioCompat
import crypto.PseudoRandomFunction
import di.InstanceProvider
import errors.Failures
import fips.FipsCheck
import futures.AsyncStep
import futures.CancelledFuture
import futures.CompletedFuture
import futures.FutureOps
import futures.InlineExecutor
import futures.InterruptibleStep
import futures.RunState
import futures.SequencedExecutor
import futures.Settable
import futures.TaskFuture
import helpers.TaggedHolder
import io.flutter.plugins.webviewflutter.SequenceCleanup
import java.lang.reflect.InvocationTargetException
import java.security.InvalidAlgorithmParameterException
import java.security.Provider
import java.util.Arrays
import java.util.Collections
import java.util.Objects
import java.util.concurrent.Executor
import java.util.concurrent.atomic.AtomicReference
import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec
import pending.PendingRegistry
import persistence.DatabaseHelper
import persistence.EventStore
import persistence.StoreConfig
import player.BufferingListener
import player.ErrorListener
import player.PlaybackCompleteListener
import player.PlayerBackend
import player.PlayerConfig
import player.PreparedListener
import player.SeekListener
import player.SoundLoadListener
import player.SoundPoolEntry
import providers.InstanceHolder
import recording.RecordConfig
import services.Ensure
import services.ServiceClient
import source.PlayerSource
import storage.AuthCallback
import storage.StorageState
import tasks.CompleteListener
import tasks.CompletionSource
import tasks.PendingTask
import text.StringUtils

/**
 * Plays one of several roles; [kind] selects which one and decides how
 * [first] and [second] are interpreted.
 */
@Suppress("UNCHECKED_CAST")
class MediaPlayerWrapper :
    CompleteListener,
    PseudoRandomFunction,
    AuthCallback,
    InstanceProvider,
    PlayerBackend,
    AsyncStep {

    /**
     * Chosen by the constructor and never changed; the when blocks below branch on it.
     */
    @JvmField
    val kind: Int

    /**
     * Holds kind-specific state whose type each method assumes through a cast.
     */
    @JvmField
    var first: Any? = null

    /**
     * Holds kind-specific state whose type each method assumes through a cast; it is reassigned
     * later for the Bluetooth and backend-registry roles.
     */
    @JvmField
    var second: Any? = null

    /**
     * Kind 14: first keeps the config so start and updateAudioConfig can read rate and owner, and
     * second is a MediaPlayer whose listeners all report back to that config.
     */
    constructor(config: PlayerConfig) {
        kind = 14
        first = config
        second = MediaPlayer().apply {
            setOnPreparedListener(PreparedListener(config))
            setOnCompletionListener(PlaybackCompleteListener(config))
            setOnSeekCompleteListener(SeekListener(config))
            setOnErrorListener(ErrorListener(config))

            // Unlike the other listeners, the buffering listener is built without the config.
            setOnBufferingUpdateListener(BufferingListener())
            setAudioAttributes(config.audioConfig.toAttributes())
        }
    }

    /**
     * Stores the three values as given; submitAsync uses this to build the kind 19 guard around a
     * step.
     */
    constructor(first: Any?, second: Any?, kind: Int, marker: Boolean) {
        this.kind = kind
        this.first = first
        this.second = second
    }

    /**
     * Kinds 12 and 18 keep only the context. Any other kind keeps the Resources and the package
     * that owns a known string resource, so getString can look up names in that package.
     */
    constructor(context: Context, kind: Int) {
        this.kind = kind
        when (kind) {
            12 -> {
                second = null
                // A null second slot is the "not loaded" marker that getBackendFactory checks.
                first = context
            }
            18 -> first = context
            else -> {
                Ensure.notNull(context)
                val resources = context.resources
                first = resources
                second = resources.getResourcePackageName(R.string.common_google_play_services_unknown_issue)
            }
        }
    }

    /**
     * Kind 0: onComplete uses the pair to drop source from the registry once its task finishes.
     */
    constructor(registry: PendingRegistry, source: CompletionSource) {
        kind = 0
        first = source
        Objects.requireNonNull(registry)
        second = registry
    }

    /**
     * Kind 1 builds a toString-style description: add appends name=value entries to the list, and
     * toString prefixes them with the owner's simple class name.
     */
    constructor(owner: Any?) {
        kind = 1
        second = owner
        first = ArrayList<String>()
    }

    /**
     * Kind 7 only stores the client in second and leaves first null.
     */
    constructor(client: AnalyticsClient) {
        kind = 7
        second = client
    }

    /**
     * Kind 16 leaves both slots null. Kind 20 seeds the step chain with an already completed
     * future, so the first submitted step has nothing to wait for. Other kinds get an empty
     * availability cache and the shared checker.
     */
    constructor(kind: Int) {
        this.kind = kind
        when (kind) {
            16 -> {}
            20 -> {
                first = AtomicReference<Any?>(CompletedFuture.EMPTY)
                second = TaggedObject(10)
            }
            else -> {
                val checker = AvailabilityChecker.INSTANCE
                first = SparseIntArray()
                second = checker
            }
        }
    }

    /**
     * Note the argument order: second comes before first.
     */
    constructor(kind: Int, second: Any?, first: Any?) {
        this.kind = kind
        this.first = first
        this.second = second
    }

    /**
     * Kind 11 opens two private preference files: one specific to the given name and one shared by
     * every name.
     */
    constructor(context: Context, name: String) {
        kind = 11
        first = context.getSharedPreferences("FlutterSecureStorageConfiguration:$name", Context.MODE_PRIVATE)
        second = context.getSharedPreferences("FlutterSecureStorageConfiguration", Context.MODE_PRIVATE)
    }

    /**
     * Kind 4 keeps an AES key and the provider that compute passes to Mac.getInstance. The FIPS
     * check runs before the key is stored.
     */
    constructor(key: ByteArray, provider: Provider) {
        kind = 4
        if (!FipsCheck.allows(1)) {
            Failures.fail("Cannot use AES-CMAC in FIPS-mode, as BoringCrypto module is not available")
        }
        first = SecretKeySpec(key, "AES")
        second = provider
    }

    /**
     * Kind 15: second maps each attribute set to its SoundPool entry, filled lazily by
     * ensureSoundPool.
     */
    constructor(logger: AudioLogger) {
        kind = 15
        first = logger
        second = HashMap<AudioAttributes, SoundPoolEntry>()
    }

    /**
     * Kind 14 stops playback. Any other kind tears down the Bluetooth SCO session, if there is
     * one, and clears second so the next startBluetooth builds a fresh manager.
     */
    override fun stop() {
        when (kind) {
            14 -> (second as MediaPlayer).stop()
            else -> {
                val manager = second as BluetoothScoManager?
                if (manager != null) {
                    val audioManager = manager.audioManager
                    // From Android S the communication device API replaces the SCO start and stop
                    // calls, so the older path runs only when SCO is actually on.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                        audioManager.clearCommunicationDevice()
                    } else if (audioManager.isBluetoothScoOn) {
                        audioManager.stopBluetoothSco()
                    }
                    val deviceCallback = manager.deviceCallback
                    // Unregistering and nulling the callback keeps a later stop from unregistering
                    // it twice.
                    if (deviceCallback != null) {
                        audioManager.unregisterAudioDeviceCallback(deviceCallback)
                        manager.deviceCallback = null
                    }
                    manager.listener = null
                    manager.scoRequested = false
                    // The flag guards unregisterReceiver, which throws for a receiver that is not
                    // registered.
                    if (manager.receiverRegistered) {
                        manager.context.unregisterReceiver(manager)
                        manager.receiverRegistered = false
                    }
                }
                second = null
            }
        }
    }

    /**
     * Guard built by submitAsync: first is the SequencedExecutor acting as the run-state flag, and
     * second is the user step.
     */
    override fun call(): ListenableFuture<*> {
        val state = first as SequencedExecutor
        // Runs the wrapped step only once; later attempts get a cancelled future.
        if (!state.compareAndSet(RunState.NOT_RUN, RunState.STARTED)) {
            // Prefers the shared cancelled instance and falls back to a new one when it is null.
            val cancelled = CancelledFuture.INSTANCE
            if (cancelled != null) {
                return cancelled
            }
            return CancelledFuture()
        }
        return (second as AsyncStep).call()
    }

    override fun setLooping(looping: Boolean) {
        (second as MediaPlayer).isLooping = looping
    }

    /**
     * Attributes are reapplied on every call. The wake mode is set only when stayAwake is true and
     * is not cleared when it turns false.
     */
    override fun updateAudioConfig(audioConfig: AudioConfig) {
        val player = second as MediaPlayer
        player.setAudioAttributes(audioConfig.toAttributes())
        if (audioConfig.stayAwake) {
            val context = (first as PlayerConfig).owner.context
            val applicationContext = context.applicationContext
            // The application context is used for the wake lock because it outlives the owner's
            // context.
            player.setWakeMode(
                applicationContext,
                PowerManager.PARTIAL_WAKE_LOCK
            )
        }
    }

    /**
     * Preparation is asynchronous; the PreparedListener set in the constructor hears when it
     * completes.
     */
    override fun prepare() {
        (second as MediaPlayer).prepareAsync()
    }

    override fun onError(error: Exception) {
        (first as AuthCallback).onError(error)
    }

    /**
     * Covers both null (MediaPlayer reported -1) and zero, for example for a live stream.
     */
    override fun isDurationUnknown(): Boolean {
        val duration = getDuration()
        return duration == null || duration == 0
    }

    /**
     * Kind 13 builds a creation context from an injected Context and a shared tagged object. Any
     * other kind builds an EventStore from a provided DatabaseHelper, a new wall clock, default
     * store settings and the second provider.
     */
    override fun get(): Any {
        when (kind) {
            13 -> {
                val context = (first as InstanceHolder).instance as Context
                val shared = (second as TaggedHolder).get() as TaggedObject
                return CreationContextFactory(context, shared)
            }
            else -> {
                val wallClock = WallClock()
                val task = IndexedTask(29)
                val value = (first as InstanceProvider).get()
                val valueProvider = second as InstanceProvider
                val databaseHelper = value as DatabaseHelper
                val defaults = StoreConfig.DEFAULT
                return EventStore(wallClock, task, defaults, databaseHelper, valueProvider)
            }
        }
    }

    /**
     * PlaybackParams is read, changed and written back, so other fields such as pitch stay as they
     * were.
     */
    override fun setRate(rate: Float) {
        (second as MediaPlayer).run {
            playbackParams = playbackParams.setSpeed(rate)
        }
    }

    override fun seekTo(position: Int) {
        (second as MediaPlayer).seekTo(position)
    }

    /**
     * Kind 4 computes an AES-CMAC tag, whose full length is 16 bytes. Other kinds route between
     * two functions by input size.
     */
    override fun compute(input: ByteArray, outputLength: Int): ByteArray {
        when (kind) {
            4 -> {
                // Larger requests are rejected because CMAC cannot produce more than one 16-byte
                // block here.
                if (outputLength > 16) {
                    throw InvalidAlgorithmParameterException("outputLength must not be larger than 16")
                }
                val mac = Mac.getInstance("AESCMAC", second as Provider)
                mac.init(first as SecretKeySpec)
                val result = mac.doFinal(input)
                // Truncates when a shorter output is asked for. For example, outputLength 10
                // returns the first 10 bytes of the 16-byte tag.
                return if (outputLength != result.size) Arrays.copyOf(result, outputLength) else result
            }
            // Short inputs go to the first function, longer ones to the second.
            else -> return if (input.size <= 64) {
                (first as PseudoRandomFunction).compute(input, outputLength)
            } else {
                (second as MediaPlayerWrapper).compute(input, outputLength)
            }
        }
    }

    override fun setVolume(left: Float, right: Float) {
        (second as MediaPlayer).run {
            setVolume(left, right)
        }
    }

    override fun getCurrentPosition(): Int? {
        return (second as MediaPlayer).currentPosition
    }

    /**
     * The builder is sized for name, the equals sign and the text. For example, name "id" with
     * value 7 adds "id=7".
     */
    fun add(value: Any?, name: String) {
        val nameLength = name.length
        val text = value.toString()
        val textLength = text.length
        // A null value is added as the text "null", because toString on a nullable receiver
        // returns that.
        val entry = StringUtils.concat(StringBuilder(nameLength + 1 + textLength), name, "=", text)
        (first as ArrayList<String>).add(entry)
    }

    /**
     * Creates at most one pool per distinct attribute set, with up to 32 simultaneous streams.
     * Repeated calls with equal attributes reuse the existing entry.
     */
    fun ensureSoundPool(audioConfig: AudioConfig) {
        val attributes = audioConfig.toAttributes()
        val pools = second as HashMap<AudioAttributes, SoundPoolEntry>
        if (!pools.containsKey(attributes)) {
            val pool = SoundPool.Builder().setAudioAttributes(attributes).setMaxStreams(32).build()
            (first as AudioLogger).log("Create SoundPool with $attributes")
            val entry = SoundPoolEntry(Objects.requireNonNull(pool))
            // The load listener gets both this wrapper and the entry, so load results can be
            // matched to their pool.
            pool.setOnLoadCompleteListener(SoundLoadListener(this, entry))
            pools[attributes] = entry
        }
    }

    /**
     * Returns a new factory instance on each call for the class mapped to name, or null when
     * nothing is mapped or instantiation fails.
     */
    fun getBackendFactory(name: String): CctBackendFactory? {
        // A null second slot means the metadata has not been read yet. Whatever is read, including
        // an empty map after a failure, is cached here and the metadata is not read again.
        if (second == null) {
            val context = first as Context
            var bundle: BaseBundle?
            try {
                val packageManager = context.packageManager
                if (packageManager == null) {
                    Log.w("BackendRegistry", "Context has no PackageManager.")
                    bundle = null
                } else {
                    // Reads the meta-data declared on the TransportBackendDiscovery service of the
                    // context's own package.
                    val serviceInfo = packageManager.getServiceInfo(
                        ComponentName(context, TransportBackendDiscovery::class.java),
                        PackageManager.GET_META_DATA
                    )
                    if (serviceInfo != null) {
                        bundle = serviceInfo.metaData
                    } else {
                        Log.w("BackendRegistry", "TransportBackendDiscovery has no service info.")
                        bundle = null
                    }
                }
            } catch (e: PackageManager.NameNotFoundException) {
                Log.w("BackendRegistry", "Application info not found.")
                bundle = null
            }
            val backends: Map<String, String>
            if (bundle == null) {
                Log.w("BackendRegistry", "Could not retrieve metadata, returning empty list of transport backends.")
                backends = Collections.emptyMap()
            } else {
                // Entries look like "backend:<name>" -> "<class>,<class>,...".
                val found = HashMap<String, String>()
                for (key in bundle.keySet()) {
                    val value = bundle.get(key)
                    // Non-string values and keys without the prefix are ignored.
                    if (value is String && key.startsWith("backend:")) {
                        // Each non-empty, trimmed comma-separated part becomes a lookup key mapped
                        // to the text after the eight-character "backend:" prefix; that text is
                        // what is later loaded as a class. For example, "backend:a.B" -> "x, y"
                        // yields x -> a.B and y -> a.B, and a repeated part keeps the last key
                        // seen.
                        for (part in value.split(",")) {
                            val trimmed = part.trim()
                            if (trimmed.isNotEmpty()) {
                                found[trimmed] = key.substring(8)
                            }
                        }
                    }
                }
                backends = found
            }
            second = backends
        }
        val className = (second as Map<*, *>)[name] as String? ?: return null
        try {
            // The class must extend CctBackendFactory and have a no-argument constructor. A
            // ClassCastException from asSubclass is not among the caught exceptions.
            return Class.forName(className).asSubclass(CctBackendFactory::class.java)
                .getDeclaredConstructor().newInstance()
        } catch (e: ClassNotFoundException) {
            Log.w("BackendRegistry", "Class $className is not found.", e)
        } catch (e: IllegalAccessException) {
            Log.w("BackendRegistry", "Could not instantiate $className.", e)
        } catch (e: InstantiationException) {
            Log.w("BackendRegistry", "Could not instantiate $className.", e)
        } catch (e: NoSuchMethodException) {
            Log.w("BackendRegistry", "Could not instantiate $className", e)
        } catch (e: InvocationTargetException) {
            Log.w("BackendRegistry", "Could not instantiate $className", e)
        }
        return null
    }

    /**
     * Removes this registration's source so the registry stops tracking a finished task.
     */
    override fun onComplete(task: PendingTask) {
        (second as PendingRegistry).sources.remove(first as CompletionSource)
    }

    /**
     * The cipher comes from the authenticated CryptoObject, so the storage cipher is created only
     * after a successful biometric prompt.
     */
    override fun onSuccess(result: Any?) {
        val authResult = result as BiometricPrompt.AuthenticationResult
        val callback = first as AuthCallback
        try {
            val state = second as StorageState
            state.storageCipher = state.cipherFactory.create(state.options, authResult.cryptoObject.cipher)
            Log.d("FlutterSecureStorage", "Biometric authentication succeeded")
        } catch (e: Exception) {
            Log.e("FlutterSecureStorage", "Failed to initialize storage cipher after authentication", e)
            // On failure, the caller hears only onError and never onSuccess.
            callback.onError(e)
            return
        }
        callback.onSuccess(null)
    }

    fun getString(name: String): String? {
        val packageName = second as String?
        val resources = first as Resources
        // getIdentifier returns 0 when no string with that name exists in the package, and that
        // becomes null here.
        val identifier = resources.getIdentifier(name, "string", packageName)
        if (identifier == 0) {
            return null
        }
        return resources.getString(identifier)
    }

    override fun pause() {
        (second as MediaPlayer).pause()
    }

    /**
     * Calls onReady at once when SCO is not requested, when a non-SCO device is chosen (any
     * earlier SCO session is torn down first), or when a manager already exists. Otherwise it sets
     * up a new SCO session first.
     */
    fun startBluetooth(recordConfig: RecordConfig, onReady: Action) {
        if (!recordConfig.bluetoothSco) {
            onReady.invoke()
            return
        }
        val device = recordConfig.device
        if (device != null && device.type != TYPE_BLUETOOTH_SCO) {
            stop()
            onReady.invoke()
            return
        }
        if (second == null) {
            // Storing the manager in second makes later calls skip setup and lets stop find it.
            val manager = BluetoothScoManager(first as Context)
            second = manager
            val holder = TaggedHolder(26, onReady)
            val callback = holder.value as Action
            // The receiver and the device callback are registered before devices are inspected, so
            // changes that arrive during setup are still seen.
            manager.context.registerReceiver(manager, manager.filter)
            manager.receiverRegistered = true
            manager.listener = holder
            val deviceCallback = ScoDeviceCallback(manager)
            manager.deviceCallback = deviceCallback
            val audioManager = manager.audioManager
            audioManager.registerAudioDeviceCallback(deviceCallback, null)
            val inputs = audioManager.getDevices(AudioManager.GET_DEVICES_INPUTS)
            val sources = ArrayList<AudioDeviceInfo>()
            for (info in inputs) {
                // Skips telephony, remote submix and echo reference inputs.
                if (info.isSource && info.type != TYPE_TELEPHONY && info.type != TYPE_REMOTE_SUBMIX && info.type != TYPE_ECHO_REFERENCE) {
                    sources.add(info)
                }
            }
            val devices = manager.devices
            devices.addAll(sources)
            // With no usable inputs, or no SCO input among them, the callback runs without
            // requesting SCO.
            if (devices.isNotEmpty()) {
                if (devices.none { it.type == TYPE_BLUETOOTH_SCO }) {
                    callback.invoke()
                    return
                }
                // When SCO cannot be used outside a call, the callback runs without requesting
                // SCO.
                if (audioManager.isBluetoothScoAvailableOffCall) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                        // On S and later, the first SCO communication device is selected. If none
                        // is listed yet, SCO is still marked as requested and the callback runs.
                        for (info in audioManager.availableCommunicationDevices) {
                            if (info.type == TYPE_BLUETOOTH_SCO) {
                                AudioCompat.setCommunicationDevice(audioManager, info)
                                manager.scoRequested = true
                                callback.invoke()
                                return
                            }
                        }
                        manager.scoRequested = true
                        callback.invoke()
                        return
                    }
                    // Before S, SCO is started through the legacy API and no callback runs on this
                    // path; the holder stays registered as the manager's listener.
                    if (!audioManager.isBluetoothScoOn) {
                        audioManager.startBluetoothSco()
                    }
                    return
                }
            }
            callback.invoke()
            return
        }
        onReady.invoke()
    }

    /**
     * Requeues the failed trigger and retries with a doubling delay; once the delay exceeds the
     * configured limit it resets the delay to 1 and logs instead of scheduling.
     */
    fun onTriggerRegistrationFailed(error: Throwable) {
        val scheduler = second as TriggerScheduler
        // The scheduler's state is only touched on its worker thread, which this check enforces.
        scheduler.checkOnWorkerThread()
        val service = scheduler.service as AnalyticsService
        scheduler.registering = false
        scheduler.pendingTriggers().add(first as TriggerRequest)
        val limit = AnalyticsFlags.triggerBackoffLimit.get(null) as Int
        // For example, with a limit of 8, retries wait 1, 2, 4 and 8 seconds. When the delay
        // reaches 16, it is reset to 1 and no retry is scheduled by this call.
        if (scheduler.backoffSeconds > limit) {
            scheduler.backoffSeconds = 1
            val logger = service.logger
            AnalyticsService.checkInitialized(logger)
            logger.warning.logArgs(
                AnalyticsLogger.loggable(service.identity().appId()),
                AnalyticsLogger.loggable(error.toString()),
                "registerTriggerAsync failed. May try later. App ID, throwable"
            )
            return
        }
        val logger = service.logger
        AnalyticsService.checkInitialized(logger)
        logger.warning.logMessage(
            "registerTriggerAsync failed. App ID, delay in seconds, throwable",
            AnalyticsLogger.loggable(service.identity().appId()),
            AnalyticsLogger.loggable(scheduler.backoffSeconds.toString()),
            AnalyticsLogger.loggable(error.toString())
        )
        val delaySeconds = scheduler.backoffSeconds
        // One retry runnable is created lazily and reused for later retries.
        if (scheduler.retryTask == null) {
            scheduler.retryTask = RetryRunnable(scheduler, service, 1)
        }
        scheduler.retryTask!!.schedule(delaySeconds * 1000L)
        // Doubles the delay for the next attempt.
        val current = scheduler.backoffSeconds
        scheduler.backoffSeconds = current + current
    }

    /**
     * Resetting before releasing returns the player to its idle state before its native resources
     * are freed.
     */
    override fun release() {
        (second as MediaPlayer).run {
            reset()
            release()
        }
    }

    override fun reset() {
        (second as MediaPlayer).reset()
    }

    /** Runs [step] on [executor] after the previously submitted step has finished. */
    fun submitAsync(step: AsyncStep, executor: Executor): ListenableFuture<*> {
        val taskExecutor = SequencedExecutor(RunState.NOT_RUN)
        taskExecutor.delegate = executor
        taskExecutor.sequencer = this
        // The kind 19 guard shares the executor's run state, so the step runs at most once even if
        // the task is triggered again or cancelled.
        val guardedStep = MediaPlayerWrapper(taskExecutor, step, 19, false)
        val newFuture = Settable()
        val previousFuture = (first as AtomicReference<Any?>).getAndSet(newFuture) as ListenableFuture<*>
        val taskFuture = TaskFuture()
        taskFuture.task = InterruptibleStep(taskFuture, guardedStep)
        previousFuture.addListener(taskFuture, taskExecutor)
        val outputFuture = FutureOps.wrap(taskFuture)
        // The cleanup is attached inline to both the output future and the task future, so it runs
        // whichever finishes or is cancelled first.
        val cleanup = SequenceCleanup(taskFuture, newFuture, previousFuture, outputFuture, taskExecutor, 2)
        val inlineExecutor = InlineExecutor.INSTANCE
        outputFuture.addListener(cleanup, inlineExecutor)
        taskFuture.addListener(cleanup, inlineExecutor)
        return outputFuture
    }

    /**
     * Applies the configured rate through PlaybackParams; a non-zero speed makes a prepared or
     * paused MediaPlayer play.
     */
    override fun start() {
        setRate((first as PlayerConfig).rate)
    }

    /**
     * Caches availability per minimum version. A version with a cached result is answered from the
     * cache, and the lock is taken separately for the read and the update.
     */
    fun getClientAvailability(context: Context, client: ServiceClient): Int {
        Ensure.notNull(context)
        Ensure.notNull(client)
        val minVersion = client.minApkVersion()
        val cache = first as SparseIntArray
        val cached = synchronized(cache) {
            cache.get(minVersion, -1)
        }
        if (cached != -1) {
            return cached
        }
        // SparseIntArray keys are in ascending order. If a larger version is already known to be
        // available (0), the smaller one is reported as 0 too. Otherwise the checker decides, and
        // either result is cached.
        synchronized(cache) {
            var result = 0
            var index = 0
            while (true) {
                if (index >= cache.size()) {
                    result = -1
                    break
                }
                val key = cache.keyAt(index)
                // For example, with {20 -> 0} cached and minVersion 15, key 20 matches and 15 is
                // cached as 0 without calling the checker.
                if (key > minVersion && cache.get(key) == 0) {
                    break
                }
                index++
            }
            if (result == -1) {
                result = (second as AvailabilityChecker).check(context, minVersion)
            }
            cache.put(minVersion, result)
            return result
        }
    }

    override fun toString(): String {
        when (kind) {
            // Builds "Owner{a=1, b=2}" from the owner's simple class name and the entries
            // collected by add, in insertion order.
            1 -> {
                val builder = StringBuilder(100)
                builder.append(second!!.javaClass.simpleName)
                builder.append('{')
                val entries = first as ArrayList<*>
                val size = entries.size
                for (index in 0 until size) {
                    builder.append(entries[index] as String)
                    if (index < size - 1) {
                        builder.append(", ")
                    }
                }
                return builder.append('}').toString()
            }
            // Delegates to the wrapped step, so logs show the user step rather than the guard.
            19 -> return (second as AsyncStep).toString()
            else -> return super.toString()
        }
    }

    override fun getDuration(): Int? {
        // MediaPlayer reports -1 when the duration is not available, which is returned as null.
        return when (val duration = (second as MediaPlayer).duration) {
            -1 -> null
            else -> duration
        }
    }

    /**
     * The player is reset first because a MediaPlayer accepts a new data source only in the idle
     * state.
     */
    override fun setSource(source: PlayerSource) {
        reset()
        source.applyTo(second as MediaPlayer)
    }
}
