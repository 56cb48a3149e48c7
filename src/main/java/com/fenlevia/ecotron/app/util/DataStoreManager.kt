/*
 * Stores a user's login profile, the synced terms version and per-device sync dates in one
 * Preferences DataStore file named "USER_PROFILE", and exposes each value as LiveData. Each writer
 * is a suspend function that runs a single edit transaction and logs, rather than rethrows, any
 * exception. Each reader maps the shared data flow to one value, uses false or an empty string for
 * an absent key, drops repeated values and converts the result to LiveData. Per-device entries use
 * keys made by appending a fixed suffix to the mac argument, so a save and its matching get must
 * use the same suffix.
 */
package com.fenlevia.ecotron.app.util

import android.content.Context
import android.util.Log
import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.datastore.preferences.preferencesDataStore
import androidx.lifecycle.LiveData
import androidx.lifecycle.asLiveData
import com.fenlevia.ecotron.app.data.UserInfo
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.map

class DataStoreManager(val context: Context) {

    companion object {

        /**
         * Filled on the first getInstance call and kept for the life of the process; the context
         * passed on that first call is the one retained.
         */
        private var instance: DataStoreManager? = null

        val roleKey = stringPreferencesKey("user_role")
        val userIdKey = stringPreferencesKey("user_id")
        val tncVersionKey = stringPreferencesKey("tnc_version")
        val mobileNumberKey = stringPreferencesKey("user_mobile")
        val isLoggedInKey = booleanPreferencesKey("is_logged_in")

        /**
         * Later calls return the cached manager and ignore their context argument.
         */
        fun getInstance(context: Context): DataStoreManager {

            if (instance == null) {
                instance = DataStoreManager(context)
            }
            return instance!!
        }
    }

    /**
     * All reads and writes below go through this delegate, which supplies the DataStore backed by
     * the "USER_PROFILE" file.
     */
    private val Context.dataStore by preferencesDataStore(name = "USER_PROFILE")

    suspend fun saveToDataStore(isLoggedIn: Boolean, uMobile: String, userRole: String, userId: String) {

        try {

            // The four writes are applied as one edit, so a reader sees either the whole old
            // profile or the whole new one.
            context.dataStore.edit { datastore ->
                datastore[isLoggedInKey] = isLoggedIn
                datastore[mobileNumberKey] = uMobile
                datastore[roleKey] = userRole
                datastore[userIdKey] = userId
            }

        } catch (e: Exception) {
            // A failed write is only logged, so the caller cannot tell that the save did not
            // happen.
            Log.d("FET_DS_IO", e.message.toString())
        }
    }

    suspend fun saveTncSyncedVersion(version: String) {

        try {

            context.dataStore.edit { datastore ->
                datastore[tncVersionKey] = version
            }

        } catch (e: Exception) {
            Log.d("FET_DS_IO", e.message.toString())
        }
    }

    suspend fun saveFtSyncedOn(mac: String, date: String) {

        try {

            // For example, mac "AA:BB" produces the key "AA:BBftSync", so each device gets its own
            // entry.
            context.dataStore.edit { datastore ->
                datastore[stringPreferencesKey("$mac" + "ftSync")] = date
            }

        } catch (e: Exception) {
            Log.d("DS_FT_ERROR", e.message.toString())
        }
    }

    suspend fun saveParamsSyncedOn(mac: String, date: String) {

        try {

            context.dataStore.edit { datastore ->

                datastore[stringPreferencesKey("$mac" + "paramSync")] = date
            }

        } catch (e: Exception) {
            Log.d("DS_FT_ERROR", e.message.toString())
        }
    }

    suspend fun saveRmuFotaSyncedOn(mac: String, date: String) {

        try {

            context.dataStore.edit { datastore ->

                datastore[stringPreferencesKey("$mac" + "rmuSync")] = date
            }

        } catch (e: Exception) {
            Log.d("DS_FT_ERROR", e.message.toString())
        }
    }

    suspend fun saveDriveFotaSyncedOn(mac: String, date: String) {

        try {

            context.dataStore.edit { datastore ->

                datastore[stringPreferencesKey("$mac" + "driveSync")] = date
            }

        } catch (e: Exception) {
            Log.d("DS_FT_ERROR", e.message.toString())
        }
    }

    /**
     * The data flow emits whenever any key in the file changes, including the per-device dates.
     */
    fun getFromDataStore(): LiveData<UserInfo> {

        // On a fresh install no keys exist, so the first value is a logged-out UserInfo with empty
        // strings.
        return context.dataStore.data
            .map { datastore ->

                UserInfo(
                    isLoggedIn = datastore[isLoggedInKey] ?: false,
                    uMobile = datastore[mobileNumberKey] ?: "",
                    userRole = datastore[roleKey] ?: "",
                    userId = datastore[userIdKey] ?: "",
                )
            }
            .distinctUntilChanged()
            .asLiveData()
    }

    /**
     * An empty string means no date has been saved for that mac with the "rmuSync" suffix.
     */
    fun getRmuFotaSyncedOn(mac: String): LiveData<String> {

        return context.dataStore.data
            .map { datastore ->

                datastore[stringPreferencesKey("$mac" + "rmuSync")] ?: ""
            }
            .distinctUntilChanged()
            .asLiveData()
    }

    fun getDriveFotaSyncedOn(mac: String): LiveData<String> {

        return context.dataStore.data
            .map { datastore ->

                datastore[stringPreferencesKey("$mac" + "driveSync")] ?: ""
            }
            .distinctUntilChanged()
            .asLiveData()
    }

    /**
     * Must build the same "ftSync" key as saveFtSyncedOn, or it will read an entry that was never
     * written.
     */
    fun getFtSyncedOn(mac: String): LiveData<String> {

        return context.dataStore.data
            .map { datastore ->

                datastore[stringPreferencesKey("$mac" + "ftSync")] ?: ""
            }
            .distinctUntilChanged()
            .asLiveData()
    }

    fun getParamSyncedOn(mac: String): LiveData<String> {

        return context.dataStore.data
            .map { datastore ->

                datastore[stringPreferencesKey("$mac" + "paramSync")] ?: ""
            }
            .distinctUntilChanged()
            .asLiveData()
    }

    /**
     * distinctUntilChanged keeps writes to other keys from re-emitting an unchanged version.
     */
    fun getTncVersion(): LiveData<String> {

        return context.dataStore.data
            .map { datastore ->

                datastore[tncVersionKey] ?: ""
            }
            .distinctUntilChanged()
            .asLiveData()
    }

}
