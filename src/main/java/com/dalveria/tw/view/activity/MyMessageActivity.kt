/*
 * Runs a chat-style message screen in which the user sends text or a cropped picture and browses
 * earlier messages, with all data held by MyMessageViewModel. initView wires the clicks, the list
 * and four LiveData observers, then adds the view model as a lifecycle observer and registers its
 * broadcast receiver, which onDestroy unregisters. Scrolling to the end of the list asks the view
 * model for more messages, and the crop screen's result comes back through onActivityResult to be
 * sent as an image. Tapping a message stores its picture through the view model and opens
 * PictureBrowseActivity.
 */
package com.dalveria.tw.view.activity

import android.app.Activity
import android.app.ActivityOptions
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.RelativeLayout
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.canhub.cropper.CropImage
import com.canhub.cropper.CropImageView
import com.dalveria.tw.R
import com.dalveria.tw.data.remote.entity.MessageEntity
import com.dalveria.tw.extension.showSnackBar
import com.dalveria.tw.utility.UtilityTools
import com.dalveria.tw.view.adapter.MyMessageRecyclerViewAdapter
import com.dalveria.tw.viewmodel.MyMessageViewModel
import org.koin.androidx.viewmodel.ext.android.viewModel
import timber.log.Timber

class MyMessageActivity : BaseActivity() {
    companion object {
        private const val PICTURE_COMPRESS_QUALITY = 70

        /**
         * Set true in onStart and false in onStop, so it reads true only while this screen is
         * visible. Being a companion var, it can be read without an instance.
         */
        var isActive = false
    }

    private lateinit var linearLayoutManager: LinearLayoutManager
    private lateinit var myMessageRecyclerViewAdapter: MyMessageRecyclerViewAdapter
    private val myMessageViewModel by viewModel<MyMessageViewModel>()

    /**
     * The !! makes a null loading value throw instead of being ignored.
     */
    private val isLoadingObserver = object : Observer<Boolean> {
        override fun onChanged(isLoading: Boolean?) {
            findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isRefreshing = isLoading!!
        }
    }

    /**
     * The Boolean shows the no-more-messages view, and that view being shown is also what stops
     * onScrollListener from asking for further pages.
     */
    private val messagesObserver = object : Observer<Pair<Boolean, List<MessageEntity.Message>>> {
        override fun onChanged(messagePair: Pair<Boolean, List<MessageEntity.Message>>?) {
            messagePair!!.let {
                findViewById<LinearLayout>(R.id.viewNoMoreMessage).visibility = if (it.first) View.VISIBLE else View.GONE
                myMessageRecyclerViewAdapter.setMessages(it.second)
            }
        }
    }

    private val failedMessageObserver = object : Observer<String> {
        override fun onChanged(message: String?) {
            showMsg(message ?: getString(R.string.common_str_system_error))
        }
    }

    /**
     * Smooth-scrolls to whatever position the view model publishes; a null position throws through
     * the !!.
     */
    private val scrollOnPositionObserver = object : Observer<Int> {
        override fun onChanged(position: Int?) {
            position!!.let {
                findViewById<RecyclerView>(R.id.recyclerView).smoothScrollToPosition(it)
            }
        }
    }

    /**
     * Picks the action by comparing the clicked view with the two views found by id. Both are
     * registered in initView.
     */
    private val onClickListener = object : View.OnClickListener {
        override fun onClick(view: View?) {
            val editTextMessage = findViewById<EditText>(R.id.editTextMessage)

            when (view) {
                findViewById<AppCompatImageView>(R.id.imageViewChoicePicture) -> {
                    // The crop screen reports back in onActivityResult under
                    // CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE.
                    CropImage.activity()
                        .setGuidelines(CropImageView.Guidelines.ON)
                        .setOutputCompressQuality(PICTURE_COMPRESS_QUALITY)
                        .start(this@MyMessageActivity)
                }

                findViewById<AppCompatImageView>(R.id.imageViewSubmit) -> {
                    UtilityTools.hideKeyboard(this@MyMessageActivity)

                    val message = editTextMessage.text.toString().trim()

                    // trim means input made only of spaces sends nothing and leaves the field as
                    // typed; the field is cleared only after a send.
                    if (message.isNotEmpty()) {
                        myMessageViewModel.sendMessage(message)
                        editTextMessage.setText("")
                    }
                }
            }
        }
    }

    private val onItemClickListener = object : MyMessageRecyclerViewAdapter.OnItemClickListener {
        override fun onItemClick(position: Int, message: MessageEntity.Message) {
            Timber.d("position: $position")
            // The picture goes to the view model before the transition starts, and the intent
            // carries no extras.
            myMessageViewModel.saveBase64ByJpg(message.getImageByBase64())

            val options = ActivityOptions.makeSceneTransitionAnimation(this@MyMessageActivity).toBundle()
            val intent = Intent(this@MyMessageActivity, PictureBrowseActivity::class.java)

            startActivity(intent, options)
        }
    }

    private val onScrollListener = object : RecyclerView.OnScrollListener() {
        override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
            super.onScrolled(recyclerView, dx, dy)

            // itemCount is compared with a one-based last visible position. With 20 items and last
            // visible index 19, 19 + 1 = 20 matches, so another page is requested.
            val totalItemCount = recyclerView.layoutManager!!.itemCount
            val lastVisibleItem = linearLayoutManager.findLastVisibleItemPosition() + 1

            // Skips loading while a request is in progress, shown by the spinner, or once the
            // no-more view says the list is complete.
            if (totalItemCount == lastVisibleItem && !findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isRefreshing
                && !findViewById<LinearLayout>(R.id.viewNoMoreMessage).isShown) {
                Timber.d("Load more message. $totalItemCount, $lastVisibleItem")

                myMessageViewModel.getMessage()
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_my_message)

        Timber.d("onCreate()")

        initView()
    }

    override fun onStart() {
        super.onStart()

        isActive = true
    }

    override fun onStop() {
        super.onStop()

        isActive = false
    }

    override fun onDestroy() {
        Timber.d("onDestroy()")
        // Unregisters the receiver registered in initView before super.onDestroy runs.
        unregisterReceiver(myMessageViewModel.broadcastReceiver)

        super.onDestroy()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        Timber.d("requestCode: $requestCode, resultCode: $resultCode")

        // Only the crop request is handled; other request codes fall through with no action.
        when (requestCode) {
            CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE -> {
                when(resultCode) {
                    Activity.RESULT_OK -> {
                        // imgPath stays null when there is no result or it gives no file path, and
                        // then nothing is sent.
                        var imgPath: String? = null
                        val result = CropImage.getActivityResult(data)
                        Timber.d("url: ${result?.uriContent}, path: ${result?.getUriFilePath(this)}")

                        result?.let {
                            imgPath = it.getUriFilePath(this)
                        }

                        imgPath?.let {
                            myMessageViewModel.sendImage(it)
                        }
                    }

                    // Cropping errors get a snackbar; any other result code, such as a cancel, is
                    // only logged.
                    CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE -> {
                        Timber.w("Crop image activity result code($resultCode).")

                        findViewById<RelativeLayout>(R.id.snackbar_layout)
                            .showSnackBar(getString(R.string.common_str_cropping_error))
                    }

                    else -> {
                        Timber.w("Crop image activity result code($resultCode).")
                    }
                }
            }
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            // The action bar up arrow, enabled in initView, behaves like the back button.
            android.R.id.home -> {
                onBackPressed()
                true
            }

            else -> {
                super.onOptionsItemSelected(item)
            }
        }
    }

    private fun initView() {
        setTitle(R.string.common_str_mymessage)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        findViewById<AppCompatImageView>(R.id.imageViewChoicePicture).setOnClickListener(onClickListener)
        findViewById<AppCompatImageView>(R.id.imageViewSubmit).setOnClickListener(onClickListener)

        // Pull-to-refresh is disabled, so the layout serves only as the loading spinner driven by
        // isLoadingObserver.
        findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).apply {
            setColorSchemeResources(R.color.colorPrimary)
            isEnabled = false
        }

        // reverseLayout puts position 0 at the bottom, so the highest positions, the ones the
        // scroll check waits for, sit at the top of the list.
        linearLayoutManager = LinearLayoutManager(this).apply {
            reverseLayout = true
        }

        findViewById<RecyclerView>(R.id.recyclerView).apply {
            layoutManager = linearLayoutManager

            // The item listener is set on the adapter before the adapter is attached to the list.
            myMessageRecyclerViewAdapter = MyMessageRecyclerViewAdapter().apply {
                onItemClickListener = this@MyMessageActivity.onItemClickListener
            }

            adapter = myMessageRecyclerViewAdapter

            addOnScrollListener(onScrollListener)
        }

        myMessageViewModel.isLoading.observe(this, isLoadingObserver)
        myMessageViewModel.messages.observe(this, messagesObserver)
        myMessageViewModel.failedMessage.observe(this, failedMessageObserver)
        myMessageViewModel.scrollOnPosition.observe(this, scrollOnPositionObserver)

        // Lets the view model receive this activity's lifecycle events.
        lifecycle.addObserver(myMessageViewModel)

        // RECEIVER_NOT_EXPORTED keeps the receiver from getting broadcasts from other apps; only
        // the PUSH_ACTION_CUSTOMER_SERVICE action is matched.
        ContextCompat.registerReceiver(this, myMessageViewModel.broadcastReceiver, IntentFilter().apply {
            addAction("PUSH_ACTION_CUSTOMER_SERVICE")
        }, ContextCompat.RECEIVER_NOT_EXPORTED)
    }
}
