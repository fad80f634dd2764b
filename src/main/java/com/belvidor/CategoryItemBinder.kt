/*
 * Fills a category tile with its name and image. When the layout has a content container, it sizes
 * that container to half the display width at a 3:2 width-to-height ratio, so a 1080-pixel-wide
 * display gives 540 by 360. The view's context must be an Activity or the cast fails.
 */
package com.belvidor

import android.app.Activity
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.belvidor.api.MyJobItemModel

object CategoryItemBinder : Function2<View, MyJobItemModel, Unit> {

    override fun invoke(view: View, item: MyJobItemModel) {
        view.findViewById<TextView>(R.id.tv_catText).text = item.itemName
        view.findViewById<ImageView>(R.id.iv_catImg).setImageResource(item.itemDrawable)
        if (view.findViewById<LinearLayout>(R.id.ll_content) != null){
            val display = (view.context as Activity).windowManager.defaultDisplay
            view.findViewById<LinearLayout>(R.id.ll_content).layoutParams.width = display.width/2
            view.findViewById<LinearLayout>(R.id.ll_content).layoutParams.height = (display.width/2)*2/3
        }
    }
}
