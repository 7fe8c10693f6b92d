/*
 * Exercises MediaPlayerWrapper, which takes a different role depending on its constructor
 * arguments. Its forms here are a media player driver, a sound-pool cache, a Bluetooth SCO router,
 * a biometric unlock callback, an AES-CMAC PRF, a toString builder, an availability check, string
 * and backend-factory lookups, a component provider, a step sequencer, a registry cleaner and a
 * trigger retry scheduler. Each test builds one form over Robolectric shadows and checks its
 * observable effects. The main looper is idled wherever results are posted to it, and global flags
 * such as FipsCheck.fipsOnly are restored within the test.
 */
package app.media

import analytics.AnalyticsLogger
import analytics.AnalyticsService
import analytics.TriggerRequest
import analytics.TriggerScheduler
import android.content.Context
import android.content.pm.PackageInfo
import android.hardware.biometrics.BiometricPrompt
import android.media.AudioDeviceInfo
import android.media.AudioDeviceInfo.TYPE_BLUETOOTH_SCO
import android.media.AudioDeviceInfo.TYPE_BUILTIN_EARPIECE
import android.media.AudioDeviceInfo.TYPE_BUILTIN_MIC
import android.media.AudioDeviceInfo.TYPE_TELEPHONY
import android.media.AudioDeviceInfo.TYPE_USB_DEVICE
import android.media.AudioManager
import android.media.AudioPort
import android.media.MediaPlayer
import android.media.PlaybackParams
import android.os.Bundle
import android.os.Looper
import android.os.SystemClock
import audio.AudioConfig
import audio.AudioLogger
import backends.CreationContextFactory
import bluetooth.BluetoothScoManager
import com.google.android.datatransport.cct.CctBackendFactory
import common.TaggedObject
import components.IndexedFunction
import di.InstanceProvider
import fips.FipsCheck
import futures.AsyncStep
import futures.RunState
import futures.SequencedExecutor
import futures.Settable
import helpers.TaggedHolder
import java.security.InvalidAlgorithmParameterException
import java.time.Duration
import java.util.HexFormat
import javax.crypto.Cipher
import org.bouncycastle.jce.provider.BouncyCastleProvider
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.AudioDeviceInfoBuilder
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowPowerManager
import org.robolectric.shadows.util.DataSource
import org.robolectric.util.ReflectionHelpers.getField
import org.robolectric.util.ReflectionHelpers.setField
import pending.PendingRegistry
import persistence.DatabaseHelper
import persistence.EventStore
import player.PlayerConfig
import player.PlayerOwner
import player.SoundPoolEntry
import providers.InstanceHolder
import recording.RecordConfig
import scheduling.EventContext
import storage.AuthCallback
import storage.StorageState
import tasks.CompletionSource

/** ShadowMediaPlayer lacks playback parameters. */
@Implements(MediaPlayer::class)
class PlaybackParamsShadow : ShadowMediaPlayer() {
    /**
     * Stores whatever params the player sets, so the test can read back the speed the wrapper
     * applied.
     */
    @get:Implementation
    @set:Implementation
    var playbackParams = PlaybackParams()
}

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [PlaybackParamsShadow::class])
class MediaPlayerWrapperTest {
    /**
     * Only its simple name is used, as the prefix in the toString test.
     */
    class Foo

    private val context = RuntimeEnvironment.getApplication()
    private val mainLooper = shadowOf(Looper.getMainLooper())

    // The builder leaves the input role unset.
    private fun input(type: Int) = AudioDeviceInfoBuilder.newBuilder().setType(type).build().also {
        // Setting the port's role to source makes the built device appear as an input.
        setField(getField<Any>(it, "mPort"), "mRole", AudioPort.ROLE_SOURCE)
    }

    /**
     * Records to a.wav in mono at 16000 Hz through device; SCO use is on unless stated otherwise.
     */
    private fun record(device: AudioDeviceInfo?, sco: Boolean = true) = RecordConfig("a.wav", 16000, 1, device, sco)

    @Test
    fun playerReportsEventsAndDrivesMediaPlayer() {
        val events = ArrayList<String>()
        val owner = object : PlayerOwner {
            override val context: Context = RuntimeEnvironment.getApplication()
            override fun onPlayerEvent(player: PlayerConfig, event: String) { events.add(event) }
        }
        // The 1.5 in the config is the playback speed, which appears in the params once playback
        // starts.
        val wrapper = MediaPlayerWrapper(PlayerConfig(owner, AudioConfig(1, 2, false), 1.5f))
        val player = wrapper.second as MediaPlayer
        val shadow = shadowOf(player)
        // MediaPlayer accepts a new source only after a reset.
        for (duration in listOf(-1, 0, 5000)) {
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("$duration"), ShadowMediaPlayer.MediaInfo(duration, 0))
            wrapper.setSource { it.setDataSource("$duration") }
            wrapper.prepare()
            mainLooper.idle()
            // A negative duration reads as null. Both -1 and 0 count as unknown, while 5000 does
            // not.
            assertEquals(duration.takeIf { it >= 0 }, wrapper.getDuration())
            assertEquals(duration < 5000, wrapper.isDurationUnknown())
        }
        wrapper.start()
        wrapper.seekTo(1200)
        wrapper.setVolume(0.5f, 0.25f)
        wrapper.setLooping(true)
        mainLooper.idle()
        val state = listOf(player.playbackParams.speed, wrapper.getCurrentPosition(), shadow.leftVolume, shadow.rightVolume, player.isLooping)
        assertEquals(listOf(1.5f, 1200, 0.5f, 0.25f, true), state)
        shadow.invokeCompletionListener()
        shadow.invokeErrorListener(1, 2)
        // Dropping the two earliest events leaves the final preparation, followed by the seek,
        // completion and error events in order.
        assertEquals(listOf("prepared", "seekComplete", "completed", "error what=1 extra=2"), events.drop(2))
        val speech = AudioConfig(16, 1, true)
        wrapper.updateAudioConfig(speech)
        // Changing the audio config reapplies its attributes to the live player.
        assertEquals(speech.toAttributes(), shadow.audioAttributes)
        assertNotNull(ShadowPowerManager.getLatestWakeLock())
        // Each call is followed by a snapshot of the shadow's state, so the three states line up
        // with pause, stop and release.
        val states = listOf(wrapper::pause, wrapper::stop, wrapper::release).map { it(); shadow.state.name }
        assertEquals(listOf("PAUSED", "STOPPED", "END"), states)
    }

    @Test
    fun soundPoolPerAttributesRecordsLoads() {
        val lines = ArrayList<String>()
        val wrapper = MediaPlayerWrapper(AudioLogger { lines.add(it) })
        // The two usage-1 configs are equal, so only two pools are created and logged.
        for (usage in listOf(1, 1, 5)) wrapper.ensureSoundPool(AudioConfig(usage, 2, usage == 5))
        val pools = wrapper.second as Map<*, *>
        assertEquals(listOf(2, 2), listOf(pools.size, lines.count { it.startsWith("Create SoundPool with") }))
        // Pools are keyed by audio attributes rather than by the config object.
        val entry = pools[AudioConfig(1, 2, false).toAttributes()] as SoundPoolEntry
        val sample = entry.pool.load("a.wav", 1)
        // Reporting the load as done adds the sample to the entry's loaded list and logs it with
        // status 0.
        shadowOf(entry.pool).notifyPathLoaded("a.wav", true)
        assertEquals(listOf(sample), entry.loadedSamples)
        assertEquals("Loaded sample $sample with status 0", lines.last())
    }

    @Test
    fun bluetoothScoContinuesOrRoutesAndStopsOnce() {
        val audioManager = context.getSystemService(AudioManager::class.java)!!
        val sco = input(TYPE_BLUETOOTH_SCO)
        var ready = 0
        // Snapshots the ready calls, the registered receivers and the current communication
        // device.
        fun state() = listOf(ready, shadowOf(context).registeredReceivers.size, audioManager.communicationDevice)
        val wrapper = MediaPlayerWrapper(context, 18)
        shadowOf(audioManager).setInputDevices(listOf(input(TYPE_BUILTIN_MIC)))
        // With SCO off, no device, or a USB device, ready is called at once, and no receiver or
        // routing is set up.
        for (config in listOf(record(null, false), record(null), record(input(TYPE_USB_DEVICE)))) wrapper.startBluetooth(config) { ready++ }
        assertEquals(listOf(3, 0, null), state())
        shadowOf(audioManager).setInputDevices(listOf(input(TYPE_TELEPHONY), sco))
        shadowOf(audioManager).setAvailableCommunicationDevices(listOf(input(TYPE_BUILTIN_EARPIECE), sco))
        // SCO must be available off call, and the SCO device must be both an input and a
        // communication device, before routing happens.
        shadowOf(audioManager).setIsBluetoothScoAvailableOffCall(true)
        wrapper.startBluetooth(record(sco)) { ready++ }
        // Routing to SCO registers one receiver, sets the communication device and calls ready.
        assertEquals(listOf(4, 1, sco), state())
        assertEquals(setOf(sco), (wrapper.second as BluetoothScoManager).devices)
        // A second stop changes nothing: the receiver count goes back to 0 and the device is
        // cleared only once.
        repeat(2) { wrapper.stop() }
        assertEquals(listOf(4, 0, null), state())
    }

    @Test
    fun unlockBuildsTheStorageCipher() {
        val reports = ArrayList<Any?>()
        val callback = object : AuthCallback {
            override fun onSuccess(result: Any?) { reports.add("success") }
            override fun onError(error: Exception) { reports.add(error) }
        }
        val cipher = Cipher.getInstance("AES")
        val result = BiometricPrompt.AuthenticationResult(BiometricPrompt.CryptoObject(cipher), 2)
        // The factory receives the options and the unlocked cipher; the test returns both so it
        // can check them.
        val state = StorageState({ options, unlocked -> listOf(options["name"], unlocked) }, mapOf("name" to "vault"))
        MediaPlayerWrapper(callback, state, 2, false).onSuccess(result)
        // The cipher comes from the authentication result's crypto object.
        assertEquals(listOf("vault", cipher), state.storageCipher)
        val failure = IllegalStateException()
        val failing = MediaPlayerWrapper(callback, StorageState({ _, _ -> throw failure }, emptyMap()), 2, false)
        // When the factory throws, onSuccess reports that exception through onError instead of
        // success.
        failing.onSuccess(result)
        failing.onError(failure)
        assertEquals(listOf("success", failure, failure), reports)
    }

    @Test
    fun aesCmacLimitsOutputAndPrfSplitsAt64Bytes() {
        val hex = HexFormat.of()
        val key = hex.parseHex("2b7e151628aed2a6abf7158809cf4f3c")
        val provider = BouncyCastleProvider()
        val prf = MediaPlayerWrapper(key, provider)
        val tag = hex.parseHex("bb1d6929e95937287fa37d129b756746")
        // A 16-byte output gives the whole expected tag for an empty message.
        assertArrayEquals(tag, prf.compute(ByteArray(0), 16))
        // A shorter output is the leading bytes of the same tag.
        assertArrayEquals(tag.copyOf(10), prf.compute(ByteArray(0), 10))
        // Asking for more than 16 bytes throws rather than padding the output.
        assertThrows(InvalidAlgorithmParameterException::class.java) { prf.compute(ByteArray(0), 17) }
        val other = MediaPlayerWrapper(ByteArray(16), provider)
        for ((size, expected) in listOf(64 to prf, 65 to other)) {
            // Kind 5 uses prf for inputs of up to 64 bytes and other for longer ones, as shown by
            // 64 matching prf and 65 matching other.
            assertArrayEquals(expected.compute(ByteArray(size), 16), MediaPlayerWrapper(5, other, prf).compute(ByteArray(size), 16))
        }
        FipsCheck.fipsOnly = true
        val refusal = runCatching { MediaPlayerWrapper(key, provider) }.exceptionOrNull()
        // The flag is restored before asserting, so a failed check cannot leave FIPS-only mode on
        // for later tests.
        FipsCheck.fipsOnly = false
        assertTrue(refusal is IllegalStateException)
    }

    @Test
    fun toStringListsAddedValues() {
        val helper = MediaPlayerWrapper(Foo())
        helper.add(3, "x")
        helper.add("y", "z")
        // Each add takes its value first and its name second, and the result is prefixed with the
        // simple class name.
        assertEquals("Foo{x=3, z=y}", helper.toString())
    }

    @Test
    fun availabilityIsCachedPerMinimum() {
        val wrapper = MediaPlayerWrapper(0)
        fun ask(minimum: Int) = wrapper.getClientAvailability(context) { minimum }
        // Without the services package, a minimum of 100 answers 1.
        assertEquals(1, ask(100))
        val packageManager = shadowOf(context.packageManager)
        val services = "com.google.android.gms"
        packageManager.installPackage(PackageInfo().apply { packageName = services; versionCode = 200 })
        // After installing version 200, the earlier answer for 100 is reused. 150 answers 0
        // because the version suffices, and 300 answers 2 because it is too old.
        assertEquals(listOf(1, 0, 2), listOf(ask(100), ask(150), ask(300)))
        packageManager.deletePackage(services)
        // Even with the package removed, a minimum of 120 still answers 0.
        assertEquals(0, ask(120))
    }

    @Test
    fun getStringFindsStringsByName() {
        val strings = MediaPlayerWrapper(context, 0)
        assertEquals("Google Play services has an unknown issue.", strings.getString("common_google_play_services_unknown_issue"))
        // Unknown names return null instead of throwing.
        assertNull(strings.getString("no_such_string"))
    }

    @Test
    fun backendFactoryFromMetaDataReadOnce() {
        val registry = MediaPlayerWrapper(context, 12)
        assertTrue(registry.getBackendFactory("cct") is CctBackendFactory)
        assertNull(registry.getBackendFactory("other"))
        val service = context.packageManager.getPackageInfo(context.packageName, 4).services!!.single()
        service.metaData = Bundle().apply { putString("backend:no.such.Factory", "cct") }
        shadowOf(context.packageManager).addOrUpdateService(service)
        // The metadata change does not affect this registry, because it read the factories once,
        // earlier.
        assertTrue(registry.getBackendFactory("cct") is CctBackendFactory)
        // A fresh registry reads the new metadata, which maps cct to a class that cannot be
        // loaded, so it returns null.
        assertNull(MediaPlayerWrapper(context, 12).getBackendFactory("cct"))
    }

    @Test
    fun getBuildsEventStoreOrCreationContext() {
        val packageName = InstanceProvider { context.packageName }
        // Kind 3 builds an EventStore from the package-name provider and the database helper.
        val store = MediaPlayerWrapper(3, packageName, InstanceProvider { DatabaseHelper(context) }).get() as EventStore
        assertSame(packageName, store.packageName)
        store.getDatabase().execSQL("INSERT INTO transport_contexts (backend_name, priority) VALUES ('cct', 1)")
        // Inside a transaction, IndexedFunction(1) lists the stored contexts.
        assertEquals("cct", (store.inTransaction(IndexedFunction(1)) as List<EventContext>).single().backendName)
        val shared = TaggedObject(10)
        // Kind 13 builds a factory holding the application context and the object tagged in the
        // holder.
        val creation = MediaPlayerWrapper(13, TaggedHolder(0, shared), InstanceHolder(context)).get()
        assertTrue(creation is CreationContextFactory && creation.context === context && creation.shared === shared)
    }

    @Test
    fun sequencedStepsRunInOrderAndOnce() {
        val order = ArrayList<String>()
        val sequencer = MediaPlayerWrapper(20)
        fun submit(name: String, future: Settable) =
            sequencer.submitAsync({ order.add(name); future }, { order.add("run"); it.run() })
        val (first, second) = List(2) { Settable() }
        // Step a starts immediately; b, c and d wait until the step before them finishes.
        submit("a", first)
        submit("b", second)
        val skipped = submit("c", Settable())
        submit("d", first)
        assertEquals(listOf("run", "a"), order)
        first.setException(Exception())
        // Step c is cancelled before its turn, so it never runs. d runs after b is cancelled even
        // though its future has already finished.
        skipped.cancel(false)
        second.cancel(false)
        assertEquals(listOf("run", "a", "run", "b", "run", "d"), order)
        val guarded = MediaPlayerWrapper(SequencedExecutor(RunState.NOT_RUN), AsyncStep { order.add("e"); first }, 19, false)
        // The first call runs the step and returns its future.
        assertSame(first, guarded.call())
        // Later calls return a cancelled future without running the step again.
        assertTrue(guarded.call().isCancelled)
        assertEquals(1, order.count { it == "e" })
    }

    @Test
    fun completedSourceLeavesRegistry() {
        val registry = PendingRegistry()
        val (source, other) = List(2) { CompletionSource() }
        registry.sources.addAll(listOf(source, other))
        // Only the source whose task completed leaves the registry.
        MediaPlayerWrapper(registry, source).onComplete(source.task)
        assertEquals(setOf(other), registry.sources)
    }

    @Test
    fun triggerRetriesBackOffThenReset() {
        val service = AnalyticsService(AnalyticsLogger("Analytics"), AnalyticsService.Identity("app"), Looper.getMainLooper())
        val request = TriggerRequest("trigger")
        val delays = ArrayList<Long>()
        var failedAt = 0L
        val scheduler = TriggerScheduler(service) {
            // Each retry receives exactly the failed request, and the delay is measured from the
            // moment of failure.
            assertEquals(listOf(request), it)
            delays.add(SystemClock.uptimeMillis() - failedAt)
        }
        val wrapper = MediaPlayerWrapper(6, scheduler, request)
        repeat(5) {
            failedAt = SystemClock.uptimeMillis()
            wrapper.onTriggerRegistrationFailed(Exception())
            // An hour of idle time lets any scheduled retry run before the next failure.
            mainLooper.idleFor(Duration.ofHours(1))
        }
        // Delays double from one second to eight, and the fifth failure schedules no retry.
        assertEquals(listOf(1000L, 2000, 4000, 8000), delays)
        // The request is still pending and the backoff is back at 1 second after giving up.
        assertEquals(listOf(listOf(request), 1), listOf(scheduler.pendingTriggers(), scheduler.backoffSeconds))
        assertTrue("May try later" in ShadowLog.getLogsForTag("Analytics").last().msg)
    }
}
