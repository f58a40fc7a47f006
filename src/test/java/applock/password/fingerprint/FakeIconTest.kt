/*
 * Checks the icon chooser screen against the package manager. Clicking one of three rows must
 * leave only that row's launcher alias enabled, disable the other two and move the tick to that
 * row. Opening the screen must tick whichever alias is already enabled. The lists aliases, rows
 * and ticks are kept in the same order, so one index picks out an alias, its row and its tick.
 */
package applock.password.fingerprint

import android.content.ComponentName
import android.content.pm.PackageManager
import android.view.View
import applock.applocker.lockapps.fingerprint.lock.R
import applock.password.fingerprint.activity.FakeAppIconActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class FakeIconTest : AppTestSupport() {
    /**
     * Index 0 is the default alias, 1 the calculator and 2 the clock, in the same order as rows
     * and ticks.
     */
    private val aliases = listOf("default", "calculator", "clock").map { ComponentName(app, "applock.password.fingerprint.$it") }
    private val rows = listOf(R.id.defaultLayout, R.id.calculatorLayout, R.id.clockLayout)
    private val ticks = listOf(R.id.defaultSelectView, R.id.calculatorSelectView, R.id.clockSelectView)

    private fun open() = Robolectric.buildActivity(FakeAppIconActivity::class.java).setup().get()

    /** The ticks' visibility with only the [chosen]th shown. */
    private fun onlyTick(chosen: Int) = List(3) { if (it == chosen) View.VISIBLE else View.INVISIBLE }

    @Test
    fun eachIconEnablesItsAliasDisablesTheOthersAndMovesTheTick() {
        val screen = open()
        // The order 1, 2, 0 makes every click move away from the previous choice and ends on the
        // default, so no click finds its state already set.
        for (chosen in listOf(1, 2, 0)) {
            screen.findViewById<View>(rows[chosen]).performClick()
            // For chosen = 2 the expected states are [DISABLED, DISABLED, ENABLED].
            val enabled = List(3) { if (it == chosen) PackageManager.COMPONENT_ENABLED_STATE_ENABLED else PackageManager.COMPONENT_ENABLED_STATE_DISABLED }
            assertEquals(enabled, aliases.map { app.packageManager.getComponentEnabledSetting(it) })
            assertEquals(onlyTick(chosen), ticks.map { screen.findViewById<View>(it).visibility })
        }
    }

    @Test
    fun openingTicksTheEnabledIcon() {
        for (chosen in 0..2) {
            // The states are set before the screen exists, so the tick can only come from what the
            // screen reads when it opens.
            aliases.forEachIndexed { i, alias ->
                val state = if (i == chosen) PackageManager.COMPONENT_ENABLED_STATE_ENABLED else PackageManager.COMPONENT_ENABLED_STATE_DISABLED
                app.packageManager.setComponentEnabledSetting(alias, state, PackageManager.DONT_KILL_APP)
            }
            // A new activity is built for each round.
            val screen = open()
            assertEquals(onlyTick(chosen), ticks.map { screen.findViewById<View>(it).visibility })
        }
    }
}
