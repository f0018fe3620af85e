/*
 * Handles clicks on the second of two ID card sample buttons. It dims button A, marks button B as
 * selected, and sets the B-variant sample image that matches the locate code as the background of
 * the image view.
 */
package com.dalveria.tw.view.activity

import android.view.View
import android.widget.Button
import com.facebook.drawee.view.SimpleDraweeView
import com.dalveria.tw.R

internal class IdCardSampleListenerB(
    private val btnCardA: Button,
    private val btnCardB: Button,
    private val locate:String,
    private val ivIdcard: SimpleDraweeView
) : View.OnClickListener {

    override fun onClick(v: View?) {
        // These are the reverse of IdCardSampleListenerA's alpha values, so only one button at a
        // time looks selected.
        btnCardA.alpha = 0.5f
        btnCardB.alpha = 1f

        // The same five string codes as listener A are matched, but they map to the other
        // drawable; for example, "8" shows tw2_id.
        when(locate){
            "8"->{
                ivIdcard.setBackgroundResource(R.drawable.tw2_id)
            }
            "9"->{
                ivIdcard.setBackgroundResource(R.drawable.cn_id)
            }
            "12"->{
                ivIdcard.setBackgroundResource(R.drawable.hk2_id)
            }
            "14"->{
                ivIdcard.setBackgroundResource(R.drawable.mo2_id)
            }
            "50"->{
                ivIdcard.setBackgroundResource(R.drawable.us2_id)
            }
            else->{
                // Unknown codes show no_id, the same fallback that listener A uses.
                ivIdcard.setBackgroundResource(R.drawable.no_id)
            }
        }
    }
}
