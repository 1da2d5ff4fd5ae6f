/*
 * Supplies a RecyclerView holder whose item view is a bare, empty View.
 */
package cn.welverex.lzm.user.adapter.viewholder

import android.content.Context
import android.view.View

import androidx.recyclerview.widget.RecyclerView

class EmptyViewHolder(context: Context) : RecyclerView.ViewHolder(View(context))
