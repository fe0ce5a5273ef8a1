/*
 * Builds an on-screen keyboard, drawing each label in a list as a button. A press passes the key's
 * position to the callback, and the caller maps it back to the label. Backspace and the two
 * caps-lock arrows get larger text, and those keys plus the keyboard-switch key get tooltips.
 */
package com.prirara.funracecaractivitygames.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button

import androidx.appcompat.widget.TooltipCompat
import androidx.recyclerview.widget.RecyclerView

import com.prirara.funracecaractivitygames.R
import com.prirara.funracecaractivitygames.helper.Styles

/**
 * The order of mKeys sets each key's position, and the callback reports exactly that position.
 */
class KeyboardAdapter(
    private val mKeys: ArrayList<String>,
    private val context: Context,
    private val callback : (position : Int) -> Unit
) : RecyclerView.Adapter<KeyboardAdapter.ViewHolder>() {

    override fun getItemCount(): Int {
        return mKeys.size
    }

    override fun onBindViewHolder(holder: KeyboardAdapter.ViewHolder, position: Int) {
        holder.onBind(position)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): KeyboardAdapter.ViewHolder {
        val itemView = LayoutInflater.from(parent.context)
            .inflate(R.layout.key, parent, false)
        return ViewHolder(itemView)
    }

    inner class ViewHolder(
        itemView: View
    ) : RecyclerView.ViewHolder(itemView) {
        private val keyBtn: Button = itemView.findViewById(R.id.btn_key)

        fun onBind(position: Int) {
            keyBtn.text = mKeys[position]
            // The three arrow symbols get 32 and every other label gets 24, the keyboard-switch
            // symbol included. Both values pass through convertPixelsToDp with this context before
            // being set as textSize.
            if (mKeys[position] == "←" || mKeys[position] == "⇪" || mKeys[position] == "⬆") {
                keyBtn.textSize = Styles().convertPixelsToDp(32, context)
            } else {
                keyBtn.textSize = Styles().convertPixelsToDp(24, context)
            }
            // Plain keys clear the tooltip, so a recycled button that once showed a symbol key
            // does not keep it.
            if (mKeys[position] == "←") TooltipCompat.setTooltipText(keyBtn, "Backspace")
            else if (mKeys[position] == "⇪" || mKeys[position] == "⬆") TooltipCompat.setTooltipText(
                keyBtn,
                "Caps lock"
            )
            else if (mKeys[position] == "⌨") TooltipCompat.setTooltipText(
                keyBtn,
                "Switch Keyboard"
            )
            else TooltipCompat.setTooltipText(keyBtn, null)
            // The listener is set again on every bind, so a recycled button reports its new
            // position rather than the one it was first bound to.
            keyBtn.setOnClickListener {
                callback(position)
            }
        }
    }
}
