/*
 * Adapter for sign-in cells that keeps its own copy of the entries, replaced in full by
 * refreshData. Each holder shows the text "+points" over signDateDesc, with the first line bold
 * and the number enlarged. A signed mark is shown only when isSigned accepts the entry's
 * isSignedIn value, and the text's selected state is set to match.
 */
package cn.welverex.lzm.member.adapter

import android.content.Context
import android.graphics.Typeface
import android.text.SpannableString
import android.text.Spanned
import android.text.style.AbsoluteSizeSpan
import android.text.style.StyleSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import cn.welverex.lzm.common.util.dp2px
import cn.welverex.lzm.common.util.setSvgImage
import cn.welverex.lzm.connector.member.data.SignInfoEntity
import cn.welverex.lzm.member.R
import cn.welverex.lzm.member.const_.isSigned

class SignAdapter(context: Context) : RecyclerView.Adapter<SignAdapter.SignViewHolder>() {

    private val inflater = LayoutInflater.from(context)
    private val dataList = ArrayList<SignInfoEntity>()

    /**
     * Clears and copies the list, so later changes to the caller's list do not affect the adapter
     * until this is called again. Then every row is redrawn.
     */
    fun refreshData(list: List<SignInfoEntity>) {
        dataList.clear()
        dataList.addAll(list)
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
            SignViewHolder(inflater.inflate(R.layout.member_adapter_sign, parent, false))

    override fun getItemCount() = dataList.size

    override fun onBindViewHolder(holder: SignViewHolder, position: Int) {
        holder.bind(dataList[position])
    }

    class SignViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val tvIntegralValue by lazy {
            itemView.findViewById<TextView>(R.id.tvIntegralValue)
        }
        private val ivSigned by lazy {
            itemView.findViewById<ImageView>(R.id.ivSigned)
        }

        init {
            // Reading ivSigned here resolves the lazy view at construction, so the SVG is set once
            // per holder rather than on each bind.
            setSvgImage(ivSigned, R.drawable.connector_svg_signed)
        }

        /**
         * Returns the entity itself through apply; inside the block, points and signDateDesc are
         * the entity's fields.
         */
        fun bind(e: SignInfoEntity) = e.apply {
            val content = "+${points}\n${signDateDesc}"
            // Enlarge the points number and make the first line bold
            val spanable = SpannableString(content).apply {
                // For points 5 the content starts "+5\n", so indexOf gives 2. The size span then
                // covers only "5", and the bold span covers "+5". The newline always exists
                // because the string is built with it.
                setSpan(AbsoluteSizeSpan(itemView.context.dp2px(20)), 1, content.indexOf("\n"), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                setSpan(StyleSpan(Typeface.BOLD), 0, content.indexOf("\n"), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            }
            tvIntegralValue.text = spanable
            val isSign = isSigned(isSignedIn)
            // Visibility is set in both cases so a recycled holder never keeps a mark from an
            // earlier entry.
            ivSigned.visibility = if (!isSign) View.GONE else View.VISIBLE
            // The selected state matches the signed state so any selected-state styling on the
            // text changes with it.
            tvIntegralValue.isSelected = isSign
        }
    }
}
