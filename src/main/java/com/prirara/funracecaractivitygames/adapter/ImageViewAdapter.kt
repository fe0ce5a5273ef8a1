/*
 * Shows a list of image file paths as rows of image views, one per path. In learn mode, tapping an
 * image sends its position to the callback; in any other mode, taps do nothing. getActiveQuestion
 * finds the position of the path that matches the category's neutral button image.
 */
package com.prirara.funracecaractivitygames.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.recyclerview.widget.RecyclerView

import com.prirara.funracecaractivitygames.R
import com.prirara.funracecaractivitygames.enums.QuizType
import com.prirara.funracecaractivitygames.models.ModuleBlankCategory
import com.prirara.funracecaractivitygames.utility.setImageFromFile

class ImageViewAdapter(
    private val blankCategory: ModuleBlankCategory,
    private val quizType: Int,
    imageList: ArrayList<String>,
    private val callback : (position : Int) -> Unit
) : RecyclerView.Adapter<ImageViewAdapter.ImageViewHolder>() {

    /**
     * The count and every bind read this list, so a new list only shows up on the next layout pass
     * or notify call.
     */
    var mImageList = imageList

    override fun getItemCount(): Int {
        return mImageList.size
    }

    override fun onBindViewHolder(holder: ImageViewHolder, position: Int) {
        holder.onBind(position)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ImageViewHolder {
        val itemView = LayoutInflater.from(parent.context)
            .inflate(R.layout.image, parent, false)
        return ImageViewHolder(itemView)
    }

    inner class ImageViewHolder(
        itemView: View,
    ) : RecyclerView.ViewHolder(itemView) {
        private val image: ImageView = itemView.findViewById(R.id.image)

        fun onBind(position: Int) {
            image.setImageFromFile(mImageList[position], true)
            // Only learn mode makes an image tappable. The callback gets the bound position, not
            // the file path.
            if (quizType == QuizType.LEARN.quizType) {
                image.setOnClickListener {
                    callback(position)
                }
            } else {
                image.setOnClickListener(null)
            }
        }
    }

    /**
     * Compares each path to the neutral button image in a linear scan and returns the first match.
     * It returns -1 when nothing matches or the list is empty; for example, [a, n, n] with neutral
     * image n gives 1.
     */
    fun getActiveQuestion(): Int {
        for (index in mImageList.indices) {
            if (mImageList[index] == blankCategory.neutralButtonImage) return index
        }
        return -1
    }
}
