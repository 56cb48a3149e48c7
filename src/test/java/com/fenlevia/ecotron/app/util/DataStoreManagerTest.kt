/*
 * Checks that DataStoreManager hands back what was saved through its LiveData getters, and gives a
 * signed-out UserInfo and empty strings before anything is saved. Saves run in runBlocking, so
 * they finish before the read starts. Each test uses its own machine address, and sync dates are
 * kept apart per address and per kind.
 */
package com.fenlevia.ecotron.app.util

import android.os.Looper
import androidx.lifecycle.LiveData
import com.fenlevia.ecotron.app.data.UserInfo
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class DataStoreManagerTest {

    private val store = DataStoreManager.getInstance(RuntimeEnvironment.getApplication())

    /** The value the LiveData gives once the store has been read, as an observer gets it. */
    private fun <T> LiveData<T>.read(): T {
        // An active observer is what starts the LiveData; it is never removed.
        observeForever {}
        // At most 500 rounds of 10 ms, about five seconds, before failing.
        repeat(500) {
            shadowOf(Looper.getMainLooper()).idle()
            // repeat is inline, so this return leaves read with the first non-null value.
            value?.let { return it }
            Thread.sleep(10)
        }
        throw AssertionError("no value came")
    }

    @Test
    fun signedInUserIsReadBack() {
        // Before any save, the store reads as signed out with empty details.
        assertEquals(UserInfo(isLoggedIn = false, uMobile = "", userRole = "", userId = ""), store.getFromDataStore().read())
        runBlocking { store.saveToDataStore(true, "9876543210", "farmer", "u-42") }
        assertEquals(UserInfo(true, "9876543210", "farmer", "u-42"), store.getFromDataStore().read())
    }

    @Test
    fun tncVersionIsReadBack() {
        assertEquals("", store.getTncVersion().read())
        runBlocking { store.saveTncSyncedVersion("3") }
        assertEquals("3", store.getTncVersion().read())
    }

    @Test
    fun eachKindOfSyncDateIsReadBackForItsMachine() {
        val mac = "AA:BB:CC:DD:EE:01"
        runBlocking {
            store.saveFtSyncedOn(mac, "2026-12-01")
            store.saveParamsSyncedOn(mac, "2026-12-02")
            store.saveRmuFotaSyncedOn(mac, "2026-12-03")
            store.saveDriveFotaSyncedOn(mac, "2026-12-04")
        }
        assertEquals("2026-12-01", store.getFtSyncedOn(mac).read())
        assertEquals("2026-12-02", store.getParamSyncedOn(mac).read())
        assertEquals("2026-12-03", store.getRmuFotaSyncedOn(mac).read())
        assertEquals("2026-12-04", store.getDriveFotaSyncedOn(mac).read())
    }

    @Test
    fun aSyncDateShowsUnderNoOtherMachineOrKind() {
        val mac = "AA:BB:CC:DD:EE:02"
        runBlocking { store.saveRmuFotaSyncedOn(mac, "2026-12-05") }
        // A date saved for one address and kind reads empty for any other.
        assertEquals("", store.getRmuFotaSyncedOn("AA:BB:CC:DD:EE:03").read())
        assertEquals("", store.getFtSyncedOn(mac).read())
        assertEquals("", store.getParamSyncedOn(mac).read())
        assertEquals("", store.getDriveFotaSyncedOn(mac).read())
    }
}
