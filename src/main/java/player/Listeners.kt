/*
 * Turns MediaPlayer and SoundPool callbacks into state that other code can see. The four player
 * listeners each pass a fixed event string to PlayerConfig.report, which forwards it to the
 * config's owner; for errors the string carries the error codes. The buffering listener only keeps
 * the latest percentage. SoundLoadListener adds each successfully loaded sample ID to its
 * SoundPoolEntry's shared list, locking on the list itself.
 */
package player

import android.media.MediaPlayer
import android.media.SoundPool
import app.media.MediaPlayerWrapper
import audio.AudioLogger

class PreparedListener(private val config: PlayerConfig) : MediaPlayer.OnPreparedListener {
    override fun onPrepared(mp: MediaPlayer) = config.report("prepared")
}

class PlaybackCompleteListener(private val config: PlayerConfig) : MediaPlayer.OnCompletionListener {
    override fun onCompletion(mp: MediaPlayer) = config.report("completed")
}

class SeekListener(private val config: PlayerConfig) : MediaPlayer.OnSeekCompleteListener {
    override fun onSeekComplete(mp: MediaPlayer) = config.report("seekComplete")
}

class ErrorListener(private val config: PlayerConfig) : MediaPlayer.OnErrorListener {
    /** The error is reported and counts as handled, so MediaPlayer doesn't also report a completion. */
    override fun onError(mp: MediaPlayer, what: Int, extra: Int): Boolean {
        config.report("error what=$what extra=$extra")
        return true
    }
}

class BufferingListener : MediaPlayer.OnBufferingUpdateListener {
    /**
     * Volatile so that a thread other than the callback's sees the latest value; it stays 0 until
     * the first update.
     */
    @JvmField
    @Volatile
    var percent = 0

    override fun onBufferingUpdate(mp: MediaPlayer, percent: Int) {
        this.percent = percent
    }
}

class SoundPoolEntry(@JvmField val pool: SoundPool) {
    @JvmField
    val loadedSamples: MutableList<Int> = ArrayList()
}

/** Records each sample that [entry]'s pool has loaded and logs it to the player's logger. */
class SoundLoadListener(private val player: MediaPlayerWrapper, private val entry: SoundPoolEntry) :
    SoundPool.OnLoadCompleteListener {
    override fun onLoadComplete(pool: SoundPool, sampleId: Int, status: Int) {
        // Status 0 is a successful load; other statuses are only logged.
        if (status == 0) {
            synchronized(entry.loadedSamples) { entry.loadedSamples.add(sampleId) }
        }
        (player.first as AudioLogger).log("Loaded sample $sampleId with status $status")
    }
}
