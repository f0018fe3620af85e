/*
 * Drives a paged message list. getMessage fetches one page, appends it to a running list and
 * publishes that list with an end-of-list flag. Sends, broadcasts and the ON_CREATE event reset
 * paging to the first page and reload. currentPage, mergeMessages and loadGeneration are shared
 * state; each load stamps a generation so only the newest successful reply changes them. After
 * each applied page the server is told all messages are read.
 */
package com.dalveria.tw.viewmodel

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.OnLifecycleEvent
import androidx.lifecycle.ViewModel

import com.dalveria.tw.data.remote.entity.MessageEntity
import com.dalveria.tw.enumeration.MessageOperandType
import com.dalveria.tw.enumeration.MessageType
import com.dalveria.tw.enumeration.StatusCode
import com.dalveria.tw.interfaces.OnCallServerListener
import com.dalveria.tw.repository.interfaces.ServerApiRepository
import com.dalveria.tw.repository.interfaces.DalveriaSharedPreferencesRepository
import com.dalveria.tw.utility.UtilityTools

import java.io.IOException

import timber.log.Timber

class MyMessageViewModel(
    private val serverApiRepository: ServerApiRepository,
    private val dalveriaSharedPreferencesRepository: DalveriaSharedPreferencesRepository
) : ViewModel(), LifecycleObserver {

    val isLoading = MutableLiveData<Boolean>()
    /**
     * The first value is true when the latest page came back empty. The second is the whole
     * accumulated list, not just the latest page.
     */
    val messages = MutableLiveData<Pair<Boolean, List<MessageEntity.Message>>>()
    val failedMessage = MutableLiveData<String>()
    val scrollOnPosition = MutableLiveData<Int>()
    private var isEndMessage = false
    /**
     * The page number sent with the next getMessage call. It advances after each applied
     * successful reply.
     */
    private var currentPage = INIT_START_PAGE
    /**
     * Counts page loads; only the reply to the most recent load is applied.
     */
    private var loadGeneration = 0
    /**
     * Holds every page loaded since the last reset. It is cleared only when getMessage starts with
     * currentPage at INIT_START_PAGE.
     */
    private val mergeMessages = ArrayList<MessageEntity.Message>()
    val broadcastReceiver: BroadcastReceiver =
        object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                Timber.d("action: ${intent.action}")
                // Any broadcast this receiver gets restarts paging, so the next getMessage clears
                // the list and fetches the first page.
                currentPage = INIT_START_PAGE
                getMessage()
            }
        }

    @OnLifecycleEvent(Lifecycle.Event.ON_CREATE)
    fun onCreate() {
        getMessage()
    }

    fun sendMessage(message: String) {
        serverApiRepository.sendMessage(
            MessageType.TEXT,
            message
        ) {
            object : OnCallServerListener {
                override fun onSuccessful(response: String) {
                    // After a successful send, the list is reloaded from the first page.
                    currentPage = INIT_START_PAGE
                    getMessage()
                }

                override fun onFailed(message: String, statusCode: StatusCode) {
                    failedMessage.value = message
                }

                override fun onError() {
                    failedMessage.value = null
                }

            }
        }
    }

    fun sendImage(filePath: String) {
        // getFileStringWithBase64 reads the file before any request is made, so an IOException
        // from it skips the send entirely.
        try {
            serverApiRepository.sendMessage(
                MessageType.IMAGE,
                UtilityTools.getFileStringWithBase64(filePath)
            ) {
                object : OnCallServerListener {
                    override fun onSuccessful(response: String) {
                        currentPage = INIT_START_PAGE
                        getMessage()
                    }

                    override fun onFailed(message: String, statusCode: StatusCode) {
                        failedMessage.value = message
                    }

                    override fun onError() {
                        failedMessage.value = null
                    }

                }
            }
        } catch (ex: IOException) {
            failedMessage.value = null
            Timber.e(ex)
        }
    }

    fun getMessage(messageOperandType: MessageOperandType = MessageOperandType.BEFORE) {
        isLoading.value = true
        if (currentPage == INIT_START_PAGE) mergeMessages.clear()
        // The counter is incremented before the request, so a reply whose captured generation no
        // longer matches belongs to a superseded load.
        val generation = ++loadGeneration
        serverApiRepository.getMessage(
            messageOperandType,
            currentPage
        ) {
            object : OnCallServerListener {
                override fun onSuccessful(response: String) {
                    // A newer load has started since this one; its reply takes over.
                    if (generation != loadGeneration) return
                    val messageEntity = MessageEntity(response)
                    // An empty page ends the list; keep the page number where it was
                    isEndMessage = messageEntity.messages.isEmpty().apply {
                        if (this) if (currentPage > INIT_START_PAGE) currentPage--
                    }
                    mergeMessages.addAll(messageEntity.messages)
                    messages.value = Pair(isEndMessage, mergeMessages)
                    // Only a load that started from the first page and produced messages asks the
                    // view to scroll to position 0.
                    if (currentPage == INIT_START_PAGE && mergeMessages.isNotEmpty())
                        scrollOnPosition.value = 0
                    readAllMessage()
                    currentPage++
                    isLoading.value = false
                }

                override fun onFailed(message: String, statusCode: StatusCode) {
                    isLoading.value = false
                    failedMessage.value = message
                }

                override fun onError() {
                    isLoading.value = false
                    failedMessage.value = null
                }

            }
        }
    }

    fun saveBase64ByJpg(base64: String) {
        dalveriaSharedPreferencesRepository.base64ByJpg = base64
    }

    private fun readAllMessage() {
        serverApiRepository.readAllMessage {
            object : OnCallServerListener {
                override fun onSuccessful(response: String) {}

                override fun onFailed(message: String, statusCode: StatusCode) {}

                override fun onError() {}

            }
        }
    }

    companion object {
        /**
         * The first page number. getMessage clears mergeMessages whenever currentPage equals it.
         */
        private const val INIT_START_PAGE = 1
    }
}
