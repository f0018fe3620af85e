/*
 * Exposes the picture string saved in preferences, reading it once on the ON_CREATE lifecycle
 * event. MyMessageViewModel.saveBase64ByJpg writes the same base64ByJpg property.
 */
package com.dalveria.tw.viewmodel

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.OnLifecycleEvent
import androidx.lifecycle.ViewModel

import com.dalveria.tw.repository.interfaces.DalveriaSharedPreferencesRepository

class PictureBrowseViewModel(private val dalveriaSharedPreferencesRepository: DalveriaSharedPreferencesRepository) :
    ViewModel(), LifecycleObserver {
    val base64ByJpg = MutableLiveData<String>()

    @OnLifecycleEvent(Lifecycle.Event.ON_CREATE)
    fun onCreate() {
        base64ByJpg.value = dalveriaSharedPreferencesRepository.base64ByJpg
    }
}
