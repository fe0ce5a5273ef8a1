package com.prirara.funracecaractivitygames.adapter

import android.content.Context
import android.graphics.Color
import android.text.InputType
import android.util.Log
import android.view.ContextThemeWrapper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.google.android.flexbox.FlexboxLayout
import com.prirara.funracecaractivitygames.R
import com.prirara.funracecaractivitygames.enums.QuizType
import com.prirara.funracecaractivitygames.models.FillInTheBlankModel
import com.prirara.funracecaractivitygames.utility.AppUtility
import com.prirara.funracecaractivitygames.utility.setStyle
import com.zk.administrator.zeitwert.view.customviews.CustomEditText

/**
 * Renders one fill-in-the-blank sentence as items; it reads and advances the cursors blankPosition
 * and charactersPopulated stored in blankModel.blank.
 */
class BlankAdapter(private val mItems: ArrayList<String>,private val mSelectedAnswers: ArrayList<String>,
                   private val quizType: Int,
                   private val blankModel:FillInTheBlankModel,
                   private val context: Context,
                   private val keyboardListener: CustomEditText.KeyboardListener
) : RecyclerView.Adapter<BlankAdapter.FlexBoxViewHolder>() {
    val TAG = "FITB_TAG"

    override fun getItemCount(): Int {
        return mItems.size
    }

    override fun onBindViewHolder(holder: FlexBoxViewHolder, position: Int) {
        // Binding mutates the shared blank cursors and adds views to the layout, so holders are
        // not reused and each bind starts from a freshly inflated row.
        holder.setIsRecyclable(false)
        holder.onBind(position)
    }

    inner class FlexBoxViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val textName: TextView = itemView.findViewById(R.id.text)
        val parentLayout: FlexboxLayout = itemView.findViewById(R.id.parentLayout)

        private fun createEditText() {

            val editText = CustomEditText(
                ContextThemeWrapper(context, R.style.input_white_small_regular)
            )


            editText.setStyle(editText.text.toString(), blankModel.blank.style,true, AppUtility.getBiggerFontSize(editText.context))
            parentLayout.addView(editText)
            editText.setOnKeyboardListener(keyboardListener)
            editText.setRawInputType(InputType.TYPE_CLASS_TEXT)
            editText.setTextIsSelectable(true)

        }

        fun onBind(position: Int) {
            try {
                textName.setStyle("",blankModel.blank.style,true, AppUtility.getBiggerFontSize(textName.context))
                // An item containing underscores is replaced by one CustomEditText per underscore;
                // "c__t" gives two edit boxes.
                if (mItems[position].contains("_")) {
                    parentLayout.removeView(textName)
                    for (p in 0 until mItems[position].length) {
                        if (mItems[position][p] == '_') {
                            createEditText()
                        }
                    }

                    // get blank indices and blank position
                    val blankIndices = blankModel.blank.blankIndices
                    // Indexes letters, answers and inputs; with no blank indices it starts at 0.
                    var letterIndex = blankIndices?.get(blankModel.blank.blankPosition) ?: 0
                    var editText: EditText?

                    // get number of views in parent
                    while (blankModel.blank.charactersPopulated < parentLayout.childCount) {
                        // Map EditText and characters
                        editText = parentLayout.getChildAt(blankModel.blank.charactersPopulated) as? EditText
                        // In learn mode boxes are read-only; selected answers are shown green when
                        // they match the letter and red otherwise, or the correct letter in black
                        // if nothing was selected.
                        if (quizType == QuizType.LEARN.quizType) {
                            editText?.isEnabled = false
                            if (mSelectedAnswers.isNotEmpty()) {
                                editText?.setText(mSelectedAnswers[letterIndex])
                                if (mSelectedAnswers[letterIndex] == blankModel.blank.letters[letterIndex]) {
                                    editText?.setTextColor(context.resources.getColor(R.color.neonGreen))
                                } else {
                                    editText?.setTextColor(context.resources.getColor(R.color.neonRed))
                                }
                            } else {
                                editText?.setText(blankModel.blank.letters[letterIndex])
                                editText?.setTextColor(Color.BLACK)
                            }

                        } else {
                            editText?.setText(blankModel.blank.blankInputs?.get(letterIndex))
                        }

                        blankModel.blank.charactersPopulated++

                        // next letter
                        letterIndex++
                        if (letterIndex >= blankModel.blank.blankInputs!!.size)
                            // Stops once every stored input is used, even if more children remain.
                            break
                    }

                    // reset
                    blankModel.blank.charactersPopulated = 0
                    // Moves on to the next blank group for the following bind, but clamps to the
                    // last group so the index stays within blankIndices.
                    blankModel.blank.blankPosition += 1
                    if (blankModel.blank.blankPosition >= blankModel.blank.blankIndices!!.size && blankModel.blank.blankPosition > 0) {
                        blankModel.blank.blankPosition -= 1
                    }
                }
                // Always the adapter position, whether or not the item had blanks.
                textName.text = mItems[position]

            } catch (e: Exception) {
                // Any indexing failure is logged and the row is left partly filled instead of
                // crashing the list.
                e.printStackTrace()
                Log.e(TAG, "Exception: $e")
            }
        }

    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): FlexBoxViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item, parent, false)
        return FlexBoxViewHolder(view)
    }

}
