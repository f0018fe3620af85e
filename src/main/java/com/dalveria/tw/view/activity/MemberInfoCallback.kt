/*
 * Handles the member info server response for MemberAuthActivity. The body is parsed into a
 * MemberInfoEntity and passed to the activity. After that, the front and back ID card images, each
 * only when its path is non-empty, are fetched as bitmaps with Glide and saved on the activity as
 * Base64 strings. The two fetches run independently and can finish in either order, so either
 * field may still be unset when onSuccessful returns. Failed and erroring calls are not acted on.
 */
package com.dalveria.tw.view.activity

import android.graphics.Bitmap
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.dalveria.tw.data.remote.entity.MemberInfoEntity
import com.dalveria.tw.enumeration.StatusCode
import com.dalveria.tw.extension.encodeBase64
import com.dalveria.tw.interfaces.OnCallServerListener
import timber.log.Timber

internal class MemberInfoCallback(
    private val factory: MemberInfoCallbackFactory
) : OnCallServerListener {

    override fun onSuccessful(response: String) {
        val memberInfo = MemberInfoEntity(response)

        // The activity is updated before any image fetch starts, so its member data never waits on
        // the downloads.
        factory.activity.updateMemberInfo(memberInfo)

        // load idCard front
        if (memberInfo.memberVerifying.frontPath.isNotEmpty()) {
            // Calling asBitmap and then submit() loads the image into a detached target, so
            // nothing is drawn and only the listener below uses the bitmap.
            with(Glide.with(factory.activity).asBitmap()) {
                load(memberInfo.memberVerifying.frontPath).addListener(object :
                    RequestListener<Bitmap> {
                    override fun onLoadFailed(
                        e: GlideException?,
                        model: Any?,
                        target: Target<Bitmap>?,
                        isFirstResource: Boolean
                    ): Boolean {
                        Timber.e(e)
                        // Returning false lets Glide continue its normal failure handling, and
                        // frontIdCardBase64 keeps its previous value.
                        return false
                    }

                    override fun onResourceReady(
                        resource: Bitmap,
                        model: Any?,
                        target: Target<Bitmap>?,
                        dataSource: DataSource?,
                        isFirstResource: Boolean
                    ): Boolean {
                        // This runs after the bitmap is ready, which can be well after
                        // onSuccessful has returned.
                        factory.activity.frontIdCardBase64 = resource.encodeBase64()
                        return false
                    }
                }).submit()
            }
        }

        // load idCard back
        if (memberInfo.memberVerifying.backPath.isNotEmpty()) {
            // This follows the same flow as the front image but writes to backIdCardBase64, and
            // the two requests do not depend on each other.
            with(Glide.with(factory.activity).asBitmap()) {
                load(memberInfo.memberVerifying.backPath).addListener(object :
                    RequestListener<Bitmap> {
                    override fun onLoadFailed(
                        e: GlideException?,
                        model: Any?,
                        target: Target<Bitmap>?,
                        isFirstResource: Boolean
                    ): Boolean {
                        Timber.e(e)
                        return false
                    }

                    override fun onResourceReady(
                        resource: Bitmap,
                        model: Any?,
                        target: Target<Bitmap>?,
                        dataSource: DataSource?,
                        isFirstResource: Boolean
                    ): Boolean {
                        factory.activity.backIdCardBase64 = resource.encodeBase64()
                        return false
                    }
                }).submit()
            }
        }
    }

    /**
     * A failed member info call leaves the activity's member data and Base64 fields as they were.
     */
    override fun onFailed(message: String, statusCode: StatusCode) {

    }

    override fun onError() {

    }
}
