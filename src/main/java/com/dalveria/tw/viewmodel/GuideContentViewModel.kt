/*
 * Loads guide content from the server for a screen to observe. getGuideContent raises isLoading,
 * then asks the repository for the content, using a listener built in the trailing lambda. On
 * every outcome it clears isLoading, then publishes either a parsed GuideContentEntity or a
 * failure message.
 */
package com.dalveria.tw.viewmodel

import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import com.dalveria.tw.data.remote.entity.GuideContentEntity
import com.dalveria.tw.enumeration.StatusCode
import com.dalveria.tw.interfaces.OnCallServerListener
import com.dalveria.tw.repository.interfaces.ServerApiRepository

class GuideContentViewModel(private val serverApiRepository: ServerApiRepository) :
    ViewModel(), LifecycleObserver {
    val isLoading = MutableLiveData<Boolean>()
    val guideContentEntity = MutableLiveData<GuideContentEntity>()
    val failedMessage = MutableLiveData<String>()

    fun getGuideContent() {
        isLoading.value = true
        serverApiRepository.getGuideContent {
            object : OnCallServerListener {
                override fun onSuccessful(response: String) {
                    isLoading.value = false
                    // The raw response string is parsed into a GuideContentEntity here. postValue
                    // may be called from any thread and hands the value to observers later on the
                    // main thread.
                    guideContentEntity.postValue(GuideContentEntity(response))
                }

                override fun onFailed(message: String, statusCode: StatusCode) {
                    isLoading.value = false
                    failedMessage.value = message
                }

                override fun onError() {
                    isLoading.value = false
                    // This path has no message text, so observers of failedMessage receive null
                    // rather than a string.
                    failedMessage.value = null
                }
            }
        }
    }
}
