// Stands in for ScratchListener of the ScratchCardLayout library (dev.skymansandy.scratchcardlayout),
// which no registry here serves: a small replacement written from the app's calls.
package dev.skymansandy.scratchcardlayout.listener

import dev.skymansandy.scratchcardlayout.ui.ScratchCardLayout

interface ScratchListener {
    /** Called at the first stroke on the cover. */
    fun onScratchStarted()

    /** Called as strokes clear more of the cover, with the cleared share in percent. */
    fun onScratchProgress(scratchCardLayout: ScratchCardLayout, atLeastScratchedPercent: Int)

    /** Called once the cleared share passes the threshold; the whole cover is then removed. */
    fun onScratchComplete()
}
