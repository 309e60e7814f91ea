package com.DrareNex.mobile.utils.contact_observer_components

import android.content.Context
import android.database.ContentObserver
import android.net.Uri

import androidx.lifecycle.MutableLiveData

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking

/**
 * Holds the latest value read from the content provider, reloading it on every change under the
 * uri while the LiveData has active observers.
 */
abstract class ContentProviderLiveData<T>(
    private val context: Context,
    private val uri: Uri
) : MutableLiveData<T>() {

    private var observer: ContentObserver? = null

    override fun onActive() {
        // The observer is registered here and not after the load, so onInactive always finds it.
        // A null handler makes onChange run on a binder thread, so runBlocking waits there for
        // the suspend load.
        observer = object : ContentObserver(null) {
            override fun onChange(selfChange: Boolean) {
                runBlocking(Dispatchers.Default) {
                    postValue(getContentProviderValue())
                }
            }
        }
        // true also reports changes to descendant uris.
        context.contentResolver.registerContentObserver(uri, true, observer!!)
        CoroutineScope(Dispatchers.Default).launch {
            // postValue is used because this runs off the main thread.
            postValue(getContentProviderValue())
        }
    }

    override fun onInactive() {
        observer?.let { context.contentResolver.unregisterContentObserver(it) }
    }

    abstract suspend fun getContentProviderValue(): T

}
