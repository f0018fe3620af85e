/*
 * Handles clicks on the first of two ID card sample buttons. It marks button A as selected and
 * button B as dimmed, then sets the A-variant sample image that matches the locate code as the
 * background of the image view.
 */
package com.dalveria.tw.view.activity

import android.view.View
import android.widget.Button
import com.facebook.drawee.view.SimpleDraweeView
import com.dalveria.tw.R

internal class IdCardSampleListenerA(
    private val btnCardA: Button,
    private val btnCardB: Button,
    private val locate:String,
    private val ivIdcard: SimpleDraweeView
) : View.OnClickListener {

    override fun onClick(v: View?) {
        // Alpha 1 and 0.5 show which button is selected, and IdCardSampleListenerB sets the
        // opposite pair.
        btnCardA.alpha = 1f
        btnCardB.alpha = 0.5f

        // locate is compared as a string, and codes "8", "9", "12", "14" and "50" each have an
        // image; for example, "12" shows hk_id.
        when(locate){
            "8"->{
                ivIdcard.setBackgroundResource(R.drawable.tw_id)
            }
            "9"->{
                ivIdcard.setBackgroundResource(R.drawable.cn2_id)
            }
            "12"->{
                ivIdcard.setBackgroundResource(R.drawable.hk_id)
            }
            "14"->{
                ivIdcard.setBackgroundResource(R.drawable.mo_id)
            }
            "50"->{
                ivIdcard.setBackgroundResource(R.drawable.us_id)
            }
            else->{
                // Any other code falls back to the no_id image.
                ivIdcard.setBackgroundResource(R.drawable.no_id)
            }
        }
    }
}
